package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database (see FirebaseDatabase): a path in the tree.
 */
public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path);
    }
}
