// Stand-in for the Cloud Firestore library (com.google.firebase.firestore), written for this project.
package com.google.firebase.firestore;

/**
 * Returned by addSnapshotListener. After remove() the listener gets no more events, not even ones
 * already posted.
 */
public interface ListenerRegistration {
    void remove();
}
