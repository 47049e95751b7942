/*
 * Queues geofence transition intents as background work and, on the worker thread, turns each one
 * into a GeofencingEvent. The event and the intent's "timestamp" extra then go to a new
 * RayLocationProvider used as a GeofencingTracker. Callers go through the static enqueueWork, and
 * JobIntentService later calls onHandleWork for each queued intent.
 */
package mobi.ixtevan.raylibrary.data.location.geofencing.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import com.google.android.gms.location.GeofencingEvent;

import mobi.ixtevan.raylibrary.data.location.RayLocationProvider;
import mobi.ixtevan.raylibrary.data.location.geofencing.behavior.GeofencingTracker;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;

public class GeofenceTransitionIntentService extends JobIntentService {

    private static final String TAG = GeofenceTransitionIntentService.class.getSimpleName();
    /**
     * One fixed job id for all work of this service, since JobIntentService expects the same id
     * each time for the same class.
     */
    private static final int JOB_ID = 32435678;

    public static void enqueueWork(Context context, Intent intent) {

        LogDisplayer.getInstance().displayLogMessage(TAG, "enqueueWork called");
        enqueueWork(context, GeofenceTransitionIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        LogDisplayer.getInstance().displayLogMessage(TAG, "onHandleWork called, new geofence event received");

        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        // Intents without a "timestamp" extra are only logged and dropped, even though the event
        // was already parsed.
        if(intent.hasExtra("timestamp")) {

            // A fresh provider is built per event, so no tracker state carries over between events
            // through this reference.
            GeofencingTracker geofencingTracker = new RayLocationProvider();
            long timestamp = intent.getLongExtra("timestamp", 0);
            LogDisplayer.getInstance().displayLogMessage(TAG, "intentservice timestamp + " + timestamp);
            geofencingTracker.onGeofencingEventReceived(this.getApplicationContext(), geofencingEvent, timestamp);
        }
    }
}
