// Stand-in for com.google.firebase.iid.FirebaseInstanceIdService (firebase-iid, not served in a form that fits).
// Nothing delivers token refreshes here, so onTokenRefresh() is never called by the stand-in.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /**
     * Called when the Instance ID token has changed.
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
