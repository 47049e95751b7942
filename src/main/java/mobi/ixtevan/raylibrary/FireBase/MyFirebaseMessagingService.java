/*
 * Receives Firebase Cloud Messaging messages, logs their data payload and hands it, wrapped in a
 * RayFCMMessage, to the shared RayNotificationHandler instance.
 */
package mobi.ixtevan.raylibrary.FireBase;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import mobi.ixtevan.raylibrary.notifications_management.RayNotificationHandler;
import mobi.ixtevan.raylibrary.notifications_management.model.RayFCMMessage;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private final String LOG_TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages are forwarded only when the data map is non-null; the notification part of the
        // message is never read here.
        if (remoteMessage.getData() != null) {
            LogDisplayer.getInstance().displayLogMessage(LOG_TAG, "onMessageReceived called, " + remoteMessage.getData().toString());
            RayFCMMessage rayFCMMessage = new RayFCMMessage(remoteMessage.getData());
            RayNotificationHandler nManager = RayNotificationHandler.getInstance();
            nManager.onIncomingMessageReceived(rayFCMMessage);
        }
    }
}
