// Stand-in for Cloud Firestore's DocumentReference (see FirebaseFirestore): names one stored document.
package com.google.firebase.firestore;

public class DocumentReference {
    private final CollectionReference collection;
    private final String id;

    DocumentReference(CollectionReference collection, String id) {
        this.collection = collection;
        this.id = id;
    }
}
