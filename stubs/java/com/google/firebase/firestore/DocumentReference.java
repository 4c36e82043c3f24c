/*
 * Stand-in for Cloud Firestore (not served), with only the members this app calls: documents
 * are kept in memory, and set returns a real play-services Task.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public Task<Void> set(Object data) {
        // Stores the live object, while Firestore copies its fields at the moment set is called.
        firestore.documents.put(path, data);
        return Tasks.forResult(null);
    }

    /** The object last set here, or null. */
    public Object getData() {
        return firestore.documents.get(path);
    }
}
