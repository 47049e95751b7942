// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid, not served in a form that fits).
// No FirebaseApp is ever initialized here, so getInstance() throws IllegalStateException as the real one does
// without a FirebaseApp.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                + "Make sure to call FirebaseApp.initializeApp(Context) first.");
    }

    public String getToken() {
        return null;
    }
}
