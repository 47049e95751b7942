/*
 * Posts a message as a low-importance notification titled with the app's label. On Android 8.0 and
 * later it first creates the notification channel it needs.
 */
package mobi.ixtevan.raylibrary.utils.logs;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import mobi.ixtevan.raylibrary.R;

/**
 * Shows debug messages (e.g. received geofence events) as system notifications.
 */
public class SendNotificationUtility {

    private static final String CHANNEL_ID = "debug";
    private static final String CHANNEL_NAME = "Debug";

    public static void sendNotification(Context context, String message) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        // On API level 26 (Android O), the display of notifications requires a channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not add a second one, so this can run on
            // every call.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

        // Big text style shows the whole message when the notification is expanded, and auto
        // cancel removes it once tapped. The id cast below keeps the low 32 bits of the clock, so
        // the id changes from one millisecond to the next.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setShowWhen(true)
                .setAutoCancel(true);

        // every message gets its own notification
        notificationManager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
