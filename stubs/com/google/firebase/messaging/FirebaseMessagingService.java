// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging, not served in a form that
// fits): started with the MESSAGING_EVENT action and the message's data as extras, as Firebase starts it when a push
// message arrives, it hands the message to onMessageReceived. Nothing delivers push messages here but whoever starts it.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /**
     * Called when a message is received.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && MESSAGING_EVENT.equals(intent.getAction()) && intent.getExtras() != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
