// Stand-in for Cloud Firestore (its SDK is not served by the registry, and its server can't be
// reached): a document store that keeps each collection's documents on the device, in memory.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final Map<String, CollectionReference> collections = new HashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public synchronized CollectionReference collection(String path) {
        return collections.computeIfAbsent(path, name -> new CollectionReference());
    }
}
