// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid, not served in a form that fits): the
// device's Instance ID token, made when first asked for and kept until deleteInstanceId(). Firebase would then tell the
// app's FirebaseInstanceIdService (INSTANCE_ID_EVENT); here whoever deletes it delivers that event.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }

    /**
     * Forgets the token; the next getToken() makes a new one.
     */
    public synchronized void deleteInstanceId() {
        token = null;
    }
}
