/*
 * Routes incoming broadcasts to the attendance manager singleton: geofence event batches, location
 * provider changes and device boot are each forwarded to a matching AttendanceManager callback.
 * Every broadcast is dropped unless the stored preferences report the attendance feature, and that
 * check runs before the intent is even inspected.
 */
package mobi.ixtevan.raylibrary.features.attendance.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.data.location.geofencing.model.RayGeofenceEvent;
import mobi.ixtevan.raylibrary.features.attendance.management.AttendanceManager;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;

public class AttendanceEventsBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = AttendanceEventsBroadcastReceiver.class.getSimpleName();

    /**
     * Custom action for geofence event batches; the other two reuse the system boot-completed and
     * location-providers-changed actions, so this one receiver handles all three.
     */
    public static final String BROADCAST_GEOFENCE_EVENT = "com.example.mvpgeofence.data.location.geofencing.BROADCAST_GEOFENCE_EVENT";
    public static final String BROADCAST_BOOT_COMPLETE_EVENT = Intent.ACTION_BOOT_COMPLETED;
    public static final String BROADCAST_LOCATION_SETTING_EVENT = LocationManager.PROVIDERS_CHANGED_ACTION;

    /**
     * Extras key under which a geofence broadcast carries its parcelable list of RayGeofenceEvent.
     */
    public static String ARG_LIST_EVENTS = "geofenceEventList";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "onReceive called");
        if(!S.prefs.getHasAttendanceFeature()){
            LogDisplayer.getInstance().displayLogMessage(TAG, "app does not have attendance");
            return;
        }

        if (intent == null || intent.getAction() == null) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "Intent null or action null");
            return;
        }

        String action = intent.getAction();
        LogDisplayer.getInstance().displayLogMessage(TAG, "Intent action = " + action);

        // Actions other than the three constants fall through with nothing done beyond the log
        // line.
        if (BROADCAST_GEOFENCE_EVENT.equals(action)) {
            handleGeofenceEventReceived(context, intent.getExtras());
        } else if(BROADCAST_LOCATION_SETTING_EVENT.equals(action)){
            handleLocationSettingsChanged(context);
        } else if(BROADCAST_BOOT_COMPLETE_EVENT.equals(action)){
            handleBootEventReceived(context);
        }
    }

    private void handleLocationSettingsChanged(Context context){
        LogDisplayer.getInstance().displayLogMessage(TAG, "handleLocationSettingsChanged called");
        AttendanceManager.getInstance().onLocationSettingsChanged(context);
    }

    /**
     * Forwards the whole list in one call, so the manager sees a batch rather than single events.
     */
    private void handleGeofenceEventReceived(Context context, Bundle bundle) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "handleGeofenceEventReceived called");

        if (bundle == null || !bundle.containsKey(ARG_LIST_EVENTS)) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "Bundle object either null or does not contain extras");
            return;
        }
        ArrayList<RayGeofenceEvent> events = bundle.getParcelableArrayList(ARG_LIST_EVENTS);
        // getParcelableArrayList returns null when the value under the key is not a parcelable
        // list, hence this second check; a present but empty list passes and is forwarded with
        // size 0.
        if (events == null) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "Events received empty");
            return;
        }

        LogDisplayer.getInstance().displayLogMessage(TAG, "Events received size: "+events.size());
        for(RayGeofenceEvent geofenceEvent : events){
            LogDisplayer.getInstance().displayLogMessage(TAG, "Event :"+ geofenceEvent.toString());
        }
        LogDisplayer.getInstance().displayLogMessage(TAG, "Inform AttendanceManager about events");

        AttendanceManager.getInstance().onGeofenceEventReceived(context, events);
    }

    /**
     * Delegates the work after a restart to the manager; nothing is read from the boot intent
     * itself.
     */
    private void handleBootEventReceived(Context context){
        LogDisplayer.getInstance().displayLogMessage(TAG, "handleBootEventReceived called");

        AttendanceManager.getInstance().onDeviceReboot(context);
    }

}
