package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database, which needs the Firebase backend: a small working
 * replacement that holds the JSON tree of the file named by the system property
 * "firebase.database" and delivers its values and children to listeners on the main thread.
 * Without that setting the database stays offline and no listener is called.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
