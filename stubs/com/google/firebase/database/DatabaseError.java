// Stand-in for Firebase Realtime Database (com.google.firebase.database, not served): a read that
// was not answered with data (here: the shipped database file could not be read).
package com.google.firebase.database;

public class DatabaseError {
    DatabaseError() {
    }
}
