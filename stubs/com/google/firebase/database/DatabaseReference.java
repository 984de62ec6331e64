/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a query on the
 * whole of one path.
 */
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path, null, Integer.MAX_VALUE);
    }
}
