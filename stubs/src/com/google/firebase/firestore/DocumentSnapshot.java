// Stand-in for the Cloud Firestore library (com.google.firebase.firestore), written for this project.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * A copy of one document as it was when read. A missing document has no data: exists() is false
 * and getData()/toObject() return null. Whole numbers read back as Long, others as Double.
 */
public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    @Nullable
    public Map<String, Object> getData() {
        return data == null ? null : DocumentValues.copyMap(data);
    }

    public boolean contains(@NonNull String field) {
        return data != null && data.containsKey(field);
    }

    @Nullable
    public Object get(@NonNull String field) {
        return data == null ? null : DocumentValues.copy(data.get(field));
    }

    @Nullable
    public String getString(@NonNull String field) {
        return (String) get(field);
    }

    @Nullable
    public Boolean getBoolean(@NonNull String field) {
        return (Boolean) get(field);
    }

    @Nullable
    public Long getLong(@NonNull String field) {
        Number value = (Number) get(field);
        return value == null ? null : value.longValue();
    }

    /**
     * Builds the object through its no-argument constructor (private ones too), then fills each
     * stored field through its setter or, without one, the field of that name.
     */
    @Nullable
    public <T> T toObject(@NonNull Class<T> valueType) {
        return data == null ? null : DocumentValues.toObject(data, valueType);
    }
}
