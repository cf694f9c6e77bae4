// Stand-in for the Cloud Firestore library (com.google.firebase.firestore), written for this project.
package com.google.firebase.firestore;

import androidx.annotation.Nullable;

/**
 * Receives the snapshots of a document or a query: once on registration and again after every
 * change, on the main thread.
 */
public interface EventListener<T> {
    void onEvent(@Nullable T value, @Nullable FirebaseFirestoreException error);
}
