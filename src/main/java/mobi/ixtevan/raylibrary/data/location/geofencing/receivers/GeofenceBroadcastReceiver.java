package mobi.ixtevan.raylibrary.data.location.geofencing.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.ixtevan.raylibrary.utils.DateTimeHelper;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;

/**
 * Receives the geofence transitions of the geofencing client, stamps them with the time they were
 * received and hands them over to {@link GeofenceTransitionIntentService}.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = GeofenceBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "onReceive called");
        intent.putExtra("timestamp", DateTimeHelper.getCurrentTimestampSec());
        GeofenceTransitionIntentService.enqueueWork(context, intent);
    }
}
