// Stand-in for the Cloud Firestore library (com.google.firebase.firestore), written for this project.
package com.google.firebase.firestore;

/**
 * serverTimestamp() is a marker: the store replaces it with the time of the write, in
 * milliseconds since the epoch, stored as a Long.
 */
public final class FieldValue {
    private static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
