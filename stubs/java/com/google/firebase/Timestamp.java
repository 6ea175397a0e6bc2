// Stand-in for Firebase's Timestamp (the Firestore SDK is not served by the registry).
package com.google.firebase;

import java.util.Date;

public class Timestamp {
    private final Date date;

    public Timestamp(Date date) {
        this.date = date;
    }
}
