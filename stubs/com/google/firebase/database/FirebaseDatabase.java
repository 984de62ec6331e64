/*
 * Stand-in for the Firebase Realtime Database client, which no reachable registry serves. The
 * cloud database is replaced by a JSON file: the system property "firebase.database.file", by
 * default the sample stubs/database.json.
 */
package com.google.firebase.database;

public class FirebaseDatabase {

    public static FirebaseDatabase getInstance() {
        // A new object each call; Firebase returns one shared instance.
        return new FirebaseDatabase();
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
