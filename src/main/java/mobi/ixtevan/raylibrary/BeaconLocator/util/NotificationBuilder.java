/*
 * Wraps a NotificationCompat.Builder held in mBuilder behind chainable setters that each change it
 * and return this, so calls can be strung together before show. show gets the NotificationManager
 * on first use and keeps it, gives the notification an empty content intent when none was set,
 * then posts it under the given id.
 */
package mobi.ixtevan.raylibrary.BeaconLocator.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

public class NotificationBuilder {
    private android.support.v4.app.NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    private Context mContext;

    public NotificationBuilder(Context context) {
        super();
        // Only the application context is kept; resources and the notification service are looked
        // up from it.
        mContext = context.getApplicationContext();
    }

    public android.support.v4.app.NotificationCompat.Builder getBuilder() {
        return mBuilder;
    }

    public NotificationBuilder setLargeIcon(Bitmap icon) {
        mBuilder.setLargeIcon(icon);
        return this;
    }

    public NotificationBuilder setLargeIcon(int icon) {
        // Decodes the drawable resource id into a Bitmap through the app's resources and passes it
        // to the Bitmap overload.
        return setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), icon));
    }

    public NotificationBuilder setRingtone(String soundUri) {
        // A null uri leaves the builder's sound unchanged; any other string is parsed as a Uri.
        if (soundUri != null) {
            mBuilder.setSound(Uri.parse(soundUri));
        }

        return this;
    }

    public NotificationBuilder setVibration() {
        return setVibration(null);
    }

    public NotificationBuilder setVibration(long v[]) {
        // A null or empty pattern becomes {500, 500}: in Android's vibrate pattern the first value
        // is the delay before vibrating and the second the vibration length, both in milliseconds.
        if (v == null || v.length == 0) {
            v = new long[]{500, 500};
        }

        mBuilder.setVibrate(v);
        return this;
    }

    public NotificationBuilder setLedActive() {
        // Blue light, on for 1000 ms then off for 1000 ms.
        mBuilder.setLights(Color.BLUE, 1000, 1000);
        return this;
    }

    public NotificationBuilder setIcon(int icon) {
        mBuilder.setSmallIcon(icon);
        return this;
    }

    public NotificationBuilder setMessage(String message) {
        mBuilder.setContentText(message);
        return this;
    }

    public NotificationBuilder setTicker(String ticker) {
        mBuilder.setTicker(ticker);
        return this;
    }

    public NotificationBuilder setIndeterminate() {
        // With indeterminate set to true, the max and progress values of 0 are ignored and an
        // indeterminate bar is shown.
        mBuilder.setProgress(0, 0, true);
        return this;
    }

    public NotificationBuilder setOngoing() {
        mBuilder.setOngoing(true);
        return this;
    }

    public NotificationBuilder show() {
        // Uses id 0, so each call posts over the same notification.
        return show(0);
    }

    public NotificationBuilder show(long id) {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // build() runs here only to read whether a content intent is already set; the notification
        // actually posted is built again below.
        if (mBuilder.build().contentIntent == null) {
            // Fall back to an empty content intent when none was set
            mBuilder.setContentIntent(PendingIntent.getActivity(mContext, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT));
        }

        // The long id is cast to int, so ids outside the int range keep only their low 32 bits and
        // can collide.
        mNotificationManager.notify((int) id, mBuilder.build());
        return this;
    }

    public NotificationBuilder createNotification(final int icon, final String title, final PendingIntent pending) {
        return this;
    }
}
