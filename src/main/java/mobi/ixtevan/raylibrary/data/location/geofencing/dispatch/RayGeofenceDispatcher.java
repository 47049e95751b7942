/*
 * Delivers a batch of geofence events to the attendance receiver as a single broadcast, with the
 * list carried as a parcelable extra under the receiver's own key.
 */
package mobi.ixtevan.raylibrary.data.location.geofencing.dispatch;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.data.location.geofencing.model.RayGeofenceEvent;
import mobi.ixtevan.raylibrary.features.attendance.receiver.AttendanceEventsBroadcastReceiver;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;

public class RayGeofenceDispatcher {

    private static final String TAG = RayGeofenceDispatcher.class.getSimpleName();

    public void sendGeofenceBroadcast(Context context, ArrayList<RayGeofenceEvent> geofenceEvent) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "dispatching geofence event");
        // The intent names its component, so only AttendanceEventsBroadcastReceiver in this app
        // gets it. The action string travels along but does not pick the receiver.
        Intent intent = new Intent(context, AttendanceEventsBroadcastReceiver.class);
        intent.setAction("com.example.mvpgeofence.data.location.geofencing.BROADCAST_GEOFENCE_EVENT");
        // The list is parcelled through RayGeofenceEvent.writeToParcel, so every event needs a
        // non-null type. An empty list is still sent.
        intent.putParcelableArrayListExtra(AttendanceEventsBroadcastReceiver.ARG_LIST_EVENTS, geofenceEvent);
        context.sendBroadcast(intent);
    }

}
