/*
 * Stand-in for the Firebase Realtime Database (not served): one in-memory tree per process with
 * only the members this app calls. The drivers' side is played by whoever writes its nodes.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    /**
     * Firebase exposes no public constructor here.
     */
    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
