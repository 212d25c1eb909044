package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database (see FirebaseDatabase): the file-backed tree never
 * cancels a listener.
 */
public class DatabaseError {
}
