/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase).
 */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    DatabaseException(Throwable cause) {
        super(cause);
    }
}
