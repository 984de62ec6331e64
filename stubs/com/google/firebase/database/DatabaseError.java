/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): why a read failed.
 */
package com.google.firebase.database;

public class DatabaseError {

    private final Throwable cause;

    DatabaseError(Throwable cause) {
        this.cause = cause;
    }

    public DatabaseException toException() {
        return new DatabaseException(cause);
    }
}
