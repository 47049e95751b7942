/*
 * Contract for registering geofences and for taking platform geofencing events back.
 * trackGeofences registers a list, optionally after clearing earlier ones, and
 * onGeofencingEventReceived turns an event into app-level events carrying the given timestamp.
 */
package mobi.ixtevan.raylibrary.data.location.geofencing.behavior;

import android.content.Context;

import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

import mobi.ixtevan.raylibrary.data.location.geofencing.configuration.RayGeofenceTrackingConfig;
import mobi.ixtevan.raylibrary.data.location.geofencing.model.RayGeofence;

public interface GeofencingTracker {
    void trackGeofences(Context context, List<RayGeofence> geofences, RayGeofenceTrackingConfig config, boolean shouldReset);

    void onGeofencingEventReceived(Context context, GeofencingEvent event, long timestamp);
}
