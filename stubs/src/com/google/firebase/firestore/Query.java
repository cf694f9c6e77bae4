// Stand-in for the Cloud Firestore library (com.google.firebase.firestore), written for this project.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The documents directly inside one collection that pass every filter. Without a filter they come
 * ordered by id; with whereGreaterThanOrEqualTo they come ordered by the first filtered field,
 * then by id.
 */
public class Query {
    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<String> fields;
    private final List<Object> lowerBounds;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, Collections.<String>emptyList(), Collections.emptyList());
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<String> fields, List<Object> lowerBounds) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.fields = fields;
        this.lowerBounds = lowerBounds;
    }

    /**
     * Keeps the documents whose field holds a value of the same kind (text, number or boolean)
     * that is not below the given one. Documents without the field are left out.
     */
    @NonNull
    public Query whereGreaterThanOrEqualTo(@NonNull String field, @NonNull Object value) {
        List<String> newFields = new ArrayList<>(fields);
        List<Object> newBounds = new ArrayList<>(lowerBounds);
        newFields.add(field);
        newBounds.add(DocumentValues.toStore(value));
        return new Query(firestore, collectionPath, newFields, newBounds);
    }

    @NonNull
    public Task<QuerySnapshot> get() {
        return firestore.getQuery(this);
    }

    @NonNull
    public ListenerRegistration addSnapshotListener(@NonNull EventListener<QuerySnapshot> listener) {
        return firestore.addQueryListener(this, listener);
    }

    boolean matches(Map<String, Object> data) {
        if (data == null)
            return false;
        for (int i = 0; i < fields.size(); i++) {
            Object value = data.get(fields.get(i));
            Integer order = compareValues(value, lowerBounds.get(i));
            if (order == null || order < 0)
                return false;
        }
        return true;
    }

    int compareDocuments(String idA, Map<String, Object> dataA, String idB, Map<String, Object> dataB) {
        if (!fields.isEmpty()) {
            Integer order = compareValues(dataA.get(fields.get(0)), dataB.get(fields.get(0)));
            if (order != null && order != 0)
                return order;
        }
        return idA.compareTo(idB);
    }

    // null when the two values are not of the same kind
    private static Integer compareValues(Object a, Object b) {
        if (a instanceof String && b instanceof String)
            return ((String) a).compareTo((String) b);
        if (a instanceof Long && b instanceof Long)
            return ((Long) a).compareTo((Long) b);
        if (a instanceof Number && b instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Boolean && b instanceof Boolean)
            return ((Boolean) a).compareTo((Boolean) b);
        return null;
    }
}
