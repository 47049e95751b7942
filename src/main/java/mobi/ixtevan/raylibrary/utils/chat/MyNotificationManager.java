/*
 * Sends notify, cancel and cancelAll to the platform NotificationManager when the old flag is
 * true, and to the support-library NotificationManagerCompat otherwise; the flag is fixed at
 * construction.
 */
package mobi.ixtevan.raylibrary.utils.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.support.v4.app.NotificationManagerCompat;

import mobi.ixtevan.raylibrary.utils.S;

public class MyNotificationManager {
	
	private NotificationManagerCompat mNotificationManager;
	private NotificationManager mNotificationManager_old;
	private boolean old;

	/**
	 * Each call uses only the manager that old selects, so the other one is never touched.
	 */
	public MyNotificationManager(NotificationManager manager_old, NotificationManagerCompat manager, boolean old)
	{
		this.mNotificationManager_old = manager_old;
		this.mNotificationManager = manager;
		this.old = old;
	}
	
	public void cancelAll()
	{
		if (old)
			mNotificationManager_old.cancelAll();
		else
			mNotificationManager.cancelAll();
	}
	public void notify(int notifyId, Notification notification)
	{
        // Only posting is gated by isNotificationsEnabled; cancel and cancelAll still run when it
        // returns false.
        if(S.prefs.isNotificationsEnabled()) {
            if (old)
                mNotificationManager_old.notify(notifyId, notification);
            else
                mNotificationManager.notify(notifyId, notification);
        }
	}
	public void cancel(int notifyId)
	{
		if (old)
			mNotificationManager_old.cancel(notifyId);
		else
			mNotificationManager.cancel(notifyId);
	}
}
