// Stand-in for Cloud Firestore's DocumentReference (see FirebaseFirestore): names one stored document.
package com.google.firebase.firestore;

public class DocumentReference {
    private final String id;

    DocumentReference(String id) {
        this.id = id;
    }
}
