// Stand-in for the Cloud Firestore library (com.google.firebase.firestore), written for this project.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An in-memory document store for this process. It starts from the class-path resource
 * com/google/firebase/firestore/seed.json, an object whose keys are document paths
 * ("Settings/Application") and whose values are the documents' fields.
 * Tasks complete at once; snapshot listeners are called on the main thread, once when registered
 * and again after every write that changes what they watch.
 */
public class FirebaseFirestore {
    private static final String TAG = "FirebaseFirestore";
    private static final String SEED_RESOURCE = "seed.json";
    private static FirebaseFirestore instance;

    private final Map<String, Map<String, Object>> documents = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FirebaseFirestoreSettings settings;

    private FirebaseFirestore() {
        loadSeed();
    }

    @NonNull
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null)
            instance = new FirebaseFirestore();
        return instance;
    }

    /**
     * Settings here are only stored and can be replaced at any time, whereas Cloud Firestore
     * throws IllegalStateException once the instance has been used.
     */
    public synchronized void setFirestoreSettings(@NonNull FirebaseFirestoreSettings settings) {
        this.settings = settings;
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    private void loadSeed() {
        try (InputStream in = FirebaseFirestore.class.getResourceAsStream(SEED_RESOURCE)) {
            if (in == null) {
                Log.w(TAG, "No " + SEED_RESOURCE + " on the class path, the store starts empty");
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0)
                bytes.write(buffer, 0, read);
            JSONObject seed = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            Iterator<String> paths = seed.keys();
            while (paths.hasNext()) {
                String path = paths.next();
                documents.put(path, DocumentValues.fromJson(seed.getJSONObject(path)));
            }
            Log.d(TAG, "Seeded " + documents.size() + " documents");
        } catch (IOException | JSONException e) {
            Log.e(TAG, "Cannot read " + SEED_RESOURCE, e);
        }
    }

    synchronized Task<DocumentSnapshot> getDocument(String path) {
        return Tasks.forResult(documentSnapshot(path));
    }

    synchronized Task<QuerySnapshot> getQuery(Query query) {
        return Tasks.forResult(querySnapshot(query));
    }

    synchronized Task<Void> setDocument(String path, Map<String, Object> data, boolean merge) {
        Map<String, Object> old = documents.get(path);
        Map<String, Object> updated = data;
        if (merge && old != null) {
            updated = DocumentValues.copyMap(old);
            DocumentValues.merge(updated, data);
        }
        write(path, old, updated);
        return Tasks.forResult(null);
    }

    synchronized Task<Void> updateDocument(String path, Map<String, Object> data) {
        Map<String, Object> old = documents.get(path);
        if (old == null)
            return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + path));
        Map<String, Object> updated = DocumentValues.copyMap(old);
        // Each key replaces a whole top-level field, so a dotted key such as "a.b" becomes one
        // field with that name, rather than updating the nested field b as Cloud Firestore does.
        updated.putAll(data);
        write(path, old, updated);
        return Tasks.forResult(null);
    }

    synchronized Task<Void> deleteDocument(String path) {
        write(path, documents.get(path), null);
        return Tasks.forResult(null);
    }

    synchronized ListenerRegistration addDocumentListener(String path, EventListener<DocumentSnapshot> listener) {
        Registration registration = new Registration(path, null, listener, null);
        registrations.add(registration);
        post(registration);
        return registration;
    }

    synchronized ListenerRegistration addQueryListener(Query query, EventListener<QuerySnapshot> listener) {
        Registration registration = new Registration(null, query, null, listener);
        registrations.add(registration);
        post(registration);
        return registration;
    }

    private void write(String path, Map<String, Object> old, Map<String, Object> updated) {
        if (updated == null)
            documents.remove(path);
        else
            documents.put(path, updated);
        if (old == null ? updated == null : old.equals(updated))
            return;
        String collectionPath = path.substring(0, Math.max(path.lastIndexOf('/'), 0));
        for (Registration registration : registrations) {
            if (path.equals(registration.documentPath))
                post(registration);
            else if (registration.query != null && registration.query.collectionPath.equals(collectionPath)
                    && (registration.query.matches(old) || registration.query.matches(updated)))
                post(registration);
        }
    }

    // The snapshot is taken now; the listener gets it later on the main thread.
    private void post(Registration registration) {
        if (registration.documentListener != null) {
            DocumentSnapshot snapshot = documentSnapshot(registration.documentPath);
            mainHandler.post(() -> {
                if (registration.active)
                    registration.documentListener.onEvent(snapshot, null);
            });
        } else {
            QuerySnapshot snapshot = querySnapshot(registration.query);
            mainHandler.post(() -> {
                if (registration.active)
                    registration.queryListener.onEvent(snapshot, null);
            });
        }
    }

    private DocumentSnapshot documentSnapshot(String path) {
        Map<String, Object> data = documents.get(path);
        return new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1),
                data == null ? null : DocumentValues.copyMap(data));
    }

    private QuerySnapshot querySnapshot(Query query) {
        String prefix = query.collectionPath + "/";
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            String path = entry.getKey();
            if (path.startsWith(prefix) && path.indexOf('/', prefix.length()) < 0 && query.matches(entry.getValue()))
                ids.add(path.substring(prefix.length()));
        }
        ids.sort((a, b) -> query.compareDocuments(a, documents.get(prefix + a), b, documents.get(prefix + b)));
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (String id : ids)
            result.add(new QueryDocumentSnapshot(id, DocumentValues.copyMap(documents.get(prefix + id))));
        return new QuerySnapshot(result);
    }

    private final class Registration implements ListenerRegistration {
        final String documentPath;
        final Query query;
        final EventListener<DocumentSnapshot> documentListener;
        final EventListener<QuerySnapshot> queryListener;
        volatile boolean active = true;

        Registration(String documentPath, Query query, EventListener<DocumentSnapshot> documentListener,
                     EventListener<QuerySnapshot> queryListener) {
            this.documentPath = documentPath;
            this.query = query;
            this.documentListener = documentListener;
            this.queryListener = queryListener;
        }

        @Override
        public void remove() {
            synchronized (FirebaseFirestore.this) {
                active = false;
                registrations.remove(this);
            }
        }
    }
}
