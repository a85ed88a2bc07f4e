// Stand-in for Firebase Realtime Database's DatabaseError (see FirebaseDatabase.java).
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message);
    }
}
