// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging, not served in a form that
// fits). Nothing delivers push messages here; onMessageReceived is called only by whoever drives the service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /**
     * Called when a message is received.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
