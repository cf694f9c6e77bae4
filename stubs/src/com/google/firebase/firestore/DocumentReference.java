// Stand-in for the Cloud Firestore library (com.google.firebase.firestore), written for this project.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.util.Map;

/**
 * One document path, such as "Users/a@b.fr" or "Users/a@b.fr/Devices/42". Writes go to the
 * in-memory store of FirebaseFirestore and wake the listeners of the document and of its
 * collection.
 */
public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    @NonNull
    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    @NonNull
    public Task<DocumentSnapshot> get() {
        return firestore.getDocument(path);
    }

    /**
     * Replaces the whole document with the fields of data: a Map, or an object read through its
     * getters and public fields.
     */
    @NonNull
    public Task<Void> set(@NonNull Object data) {
        return firestore.setDocument(path, DocumentValues.toStoreMap(data), false);
    }

    @NonNull
    public Task<Void> set(@NonNull Object data, @NonNull SetOptions options) {
        return firestore.setDocument(path, DocumentValues.toStoreMap(data), true);
    }

    /**
     * Replaces the named fields and keeps the others. Fails when the document does not exist.
     */
    @NonNull
    public Task<Void> update(@NonNull Map<String, Object> data) {
        return firestore.updateDocument(path, DocumentValues.toStoreMap(data));
    }

    @NonNull
    public Task<Void> delete() {
        return firestore.deleteDocument(path);
    }

    @NonNull
    public ListenerRegistration addSnapshotListener(@NonNull EventListener<DocumentSnapshot> listener) {
        return firestore.addDocumentListener(path, listener);
    }
}
