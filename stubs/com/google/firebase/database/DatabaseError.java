// Stand-in for Firebase Realtime Database (com.google.firebase.database, not served): why a read
// was not answered with data (here: the shipped database file could not be read).
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
