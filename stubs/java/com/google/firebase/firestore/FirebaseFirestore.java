/*
 * Stand-in for Cloud Firestore (not served), with only the members this app calls: documents
 * are kept in memory, and set returns a real play-services Task.
 */
package com.google.firebase.firestore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    final Map<String, Object> documents = new ConcurrentHashMap<>();

    /**
     * Needs no FirebaseApp here, while Firestore's getInstance throws without one.
     */
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }
}
