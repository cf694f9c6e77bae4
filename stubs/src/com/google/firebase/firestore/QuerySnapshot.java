// Stand-in for the Cloud Firestore library (com.google.firebase.firestore), written for this project.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.List;

/**
 * The documents a query matched, in the query's order.
 */
public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final List<QueryDocumentSnapshot> documents;

    QuerySnapshot(List<QueryDocumentSnapshot> documents) {
        this.documents = documents;
    }

    @NonNull
    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return documents.iterator();
    }
}
