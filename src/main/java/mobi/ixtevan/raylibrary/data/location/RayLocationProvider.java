/*
 * Registers geofences with Google Play services' geofencing client and turns the transitions it
 * reports into RayGeofenceEvent broadcasts. trackGeofences can first remove every geofence tied to
 * the shared broadcast PendingIntent. It then turns each RayGeofence into two platform geofences:
 * one at its own radius reporting entry and exit, and a 1500 m ring whose id ends in "large"
 * reporting exit only. Registration and removal both use the same PendingIntent aimed at
 * GeofenceBroadcastReceiver. onGeofencingEventReceived maps each incoming GeofencingEvent to
 * events stamped with the caller's timestamp and hands them to RayGeofenceDispatcher. The class
 * holds no fields beyond its tag, and each call fetches a fresh client.
 */
package mobi.ixtevan.raylibrary.data.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.raylibrary.data.location.geofencing.behavior.GeofencingTracker;
import mobi.ixtevan.raylibrary.data.location.geofencing.configuration.RayGeofenceTrackingConfig;
import mobi.ixtevan.raylibrary.data.location.geofencing.dispatch.RayGeofenceDispatcher;
import mobi.ixtevan.raylibrary.data.location.geofencing.model.RayGeofence;
import mobi.ixtevan.raylibrary.data.location.geofencing.model.RayGeofenceEvent;
import mobi.ixtevan.raylibrary.data.location.geofencing.receivers.GeofenceBroadcastReceiver;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;

public class RayLocationProvider implements GeofencingTracker {

    private static final String TAG = RayLocationProvider.class.getSimpleName();

    public RayLocationProvider() {
    }

    /**
     * No client is cached; every add and remove asks LocationServices for one tied to the given
     * context.
     */
    private GeofencingClient getGeofencingClient(Context context) {
        return LocationServices.getGeofencingClient(context);
    }

    /**
     * With shouldReset true the removal is issued before the add. Both calls return Tasks that
     * nobody reads, so the add is not held back until the removal finishes.
     */
    @Override
    public void trackGeofences(Context context, List<RayGeofence> geofences, RayGeofenceTrackingConfig config, boolean shouldReset) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "tracking geofences with RESEt : " + shouldReset);

        if (shouldReset) {
            stopAllGeofenceTracking(context);
        }
        requestGeofenceTracking(context, geofences, config);
    }

    /**
     * Every geofence added by this class shares one PendingIntent, so this removes the regular and
     * the "large" geofences alike.
     */
    public void stopAllGeofenceTracking(Context context) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "stopAllGeofenceTracking");

        getGeofencingClient(context).removeGeofences(generateGeofencePendingIntent(context));
    }

    //
    // Geofence generation and request handling
    //

    private boolean requestGeofenceTracking(Context context, List<RayGeofence> geofences, RayGeofenceTrackingConfig config) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "requestGeofenceTracking");
        // A null context or list returns false before anything is built or sent.
        if (context == null || geofences == null) {
            return false;
        }
        // Each RayGeofence yields two entries. Three inputs become six platform geofences, for
        // example ids "gate" and "gatelarge" for an input with id "gate".
        List<Geofence> geofencesGoingToGCM = new ArrayList<>();
        for (RayGeofence raygeofence : geofences) {
            geofencesGoingToGCM.add(generateGeofence(raygeofence));
            geofencesGoingToGCM.add(generateLargeGeofence(raygeofence));
        }

        // Only SecurityException is turned into false. A true result means the request was handed
        // to the client, not that the service accepted it, and trackGeofences ignores the result
        // anyway.
        try {
            GeofencingRequest request = generateGeofencingRequest(geofencesGoingToGCM, config);
            PendingIntent pendingIntent = generateGeofencePendingIntent(context);
            getGeofencingClient(context).addGeofences(request, pendingIntent);
        } catch (SecurityException securityException) {
            // Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission.
            return false;
        }
        return true;
    }

    /**
     * The RayGeofence id becomes the request id, which later returns as the event id. The fence
     * uses the RayGeofence's own centre and radius in metres, never expires, and reports both
     * entry and exit.
     */
    private Geofence generateGeofence(RayGeofence geofence) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "generateGeofence");
        return new Geofence.Builder()
                .setRequestId(geofence.getId())
                .setCircularRegion(geofence.getLatitude(),
                        geofence.getLongitude(),
                        geofence.getRadius())
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                        Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
    }

    /**
     * Same centre with a fixed 1500 m radius, reporting exit only. The "large" suffix keeps its
     * request id distinct from the inner fence, so its events carry ids such as "gatelarge".
     */
    private Geofence generateLargeGeofence(RayGeofence geofence) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "generateLargeGeofence");
        return new Geofence.Builder()
                .setRequestId(geofence.getId() + "large")
                .setCircularRegion(geofence.getLatitude(),
                        geofence.getLongitude(),
                        1500)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
    }

    /**
     * The config's spec bitmask becomes the initial trigger, which decides what fires at
     * registration for fences the device is already in. With INITIAL_TRIGGER_ENTER, such a fence
     * reports ENTER at once. Returns null when either argument is null.
     */
    private GeofencingRequest generateGeofencingRequest(List<Geofence> geofences, RayGeofenceTrackingConfig config) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "generateGeofencingRequest");
        if (geofences == null || config == null) {
            return null;
        }
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.addGeofences(geofences);
        builder.setInitialTrigger(config.getSpec());
        return builder.build();
    }

    /**
     * An explicit receiver intent with request code 0 gives the same PendingIntent on every call.
     * That is what lets removeGeofences in stopAllGeofenceTracking match what addGeofences
     * registered. FLAG_UPDATE_CURRENT keeps reusing that one intent.
     */
    private PendingIntent generateGeofencePendingIntent(Context context) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "generateGeofencePendingIntent");
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    //
    // Geofence event handling
    //

    @Override
    public void onGeofencingEventReceived(Context context, GeofencingEvent event, long timestamp) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "onGeofencingEventReceived with timestamp " + timestamp);
        // A null triggering list ends handling without any broadcast.
        List<Geofence> receivedGeofences = event.getTriggeringGeofences();
        if (receivedGeofences == null) {
            return;
        }
        ArrayList<RayGeofenceEvent> events = new ArrayList<>();
        // All geofences in one event share the event's transition, so each gets the same type and
        // the caller's timestamp. Null entries are skipped, and an empty list still sends an empty
        // broadcast.
        for (Geofence geofence : receivedGeofences) {
            if (geofence == null) {
                continue;
            }
            String geofenceId = geofence.getRequestId();
            RayGeofenceEvent.Type geofenceEventState = getGeofenceEventState(event.getGeofenceTransition());
            RayGeofenceEvent geofenceEvent = new RayGeofenceEvent(geofenceId, geofenceEventState, timestamp);
            events.add(geofenceEvent);
        }
        dispatchGeofenceEvents(context, events);
    }

    private void dispatchGeofenceEvents(Context context, ArrayList<RayGeofenceEvent> events) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "dispatchGeofenceEvents");
        // A fresh dispatcher per batch is enough because it carries no state between sends.
        RayGeofenceDispatcher store = new RayGeofenceDispatcher();
        store.sendGeofenceBroadcast(context, events);
    }

    private long getCurrentTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Only the ENTER and EXIT codes map to their own types. Any other value, dwell or otherwise,
     * becomes DWELL, so UNKNOWN is never produced here.
     */
    private RayGeofenceEvent.Type getGeofenceEventState(int transitionId) {
        switch (transitionId) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                return RayGeofenceEvent.Type.ENTER;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return RayGeofenceEvent.Type.EXIT;
            default:
                return RayGeofenceEvent.Type.DWELL;
        }
    }
}
