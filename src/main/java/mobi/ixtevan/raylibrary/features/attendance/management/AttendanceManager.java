package mobi.ixtevan.raylibrary.features.attendance.management;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.os.RemoteException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.data.api.requests.attendance.CheckinCheckoutApiAccess;
import mobi.ixtevan.raylibrary.data.api.responses.ApiResponse;
import mobi.ixtevan.raylibrary.data.beacon.AttendanceBeacon;
import mobi.ixtevan.raylibrary.data.beacon.RayBeaconProvider;
import mobi.ixtevan.raylibrary.data.cache.SharedPreferencesCache;
import mobi.ixtevan.raylibrary.data.location.RayLocationProvider;
import mobi.ixtevan.raylibrary.data.location.geofencing.configuration.RayGeofenceTrackingConfig;
import mobi.ixtevan.raylibrary.data.location.geofencing.model.RayGeofence;
import mobi.ixtevan.raylibrary.data.location.geofencing.model.RayGeofenceEvent;
import mobi.ixtevan.raylibrary.data.system_permissions.RayPermissionsUtility;
import mobi.ixtevan.raylibrary.features.attendance.settings.AttendanceSettings;
import mobi.ixtevan.raylibrary.features.attendance.settings.AttendanceSettingsStore;
import mobi.ixtevan.raylibrary.utils.DateTimeHelper;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;
import mobi.ixtevan.raylibrary.utils.logs.SendNotificationUtility;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class manages the whole Auto-Tracking and Checkin and Checkout mechanism.
 * <p>
 * <p>
 * This class supports automatic handling of tracking required locations using the device GPS.
 * It also handles sending the tracked location data to a server if the option is enabled from the server.
 * This class handles several scenarios:
 * <p>
 * <p>
 * - Geofence enter/exit events corresponding to defined locations.
 * - AutoCheckin configuration change during tracking.
 * - Device Permissions revoked during tracking.
 * - Device Location Settings disabled during tracking.
 * - Device reboot.
 * <p>
 * This class is totally independent from the UI Layer.
 */
public class AttendanceManager {

    private class GeofenceEventComparator implements Comparator<RayGeofenceEvent> {
        @Override
        public int compare(RayGeofenceEvent event1, RayGeofenceEvent event2) {
            // Comparing instead of subtracting avoids long overflow, so a plain ascending
            // timestamp order is kept for any values.
            long event1TimeStamp = event1.getTimestamp();
            long event2TimeStamp = event2.getTimestamp();
            if (event1TimeStamp > event2TimeStamp) {
                return 1;
            } else if (event1TimeStamp < event2TimeStamp) {
                return -1;
            } else {
                return 0;
            }
        }
    }


    public class Cache extends SharedPreferencesCache {
        private final String KEY_LAST_EVENT = "last_event";
        private final String KEY_PENDING_EVENTS = "pending_events";
        private final String KEY_REQUIRED_GEOFENCE_LIST = "required_geofence_list";

        @Override
        protected String getName() {
            // The store name is fixed as "AttendanceManagerCache", so every Cache instance reads
            // and writes the same preferences.
            return AttendanceManager.class.getSimpleName() + Cache.class.getSimpleName();
        }


        private Cache(Context context) {
            super(context);
        }

        private List<RayGeofence> getRequiredGeofences() {
            String list = getString(KEY_REQUIRED_GEOFENCE_LIST, null);

            if (list == null) {
                return null;
            }

            try {
                List<RayGeofence> geofenceList = new ArrayList<>();
                JSONArray arr = new JSONArray(list);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject object = arr.getJSONObject(i);
                    RayGeofence geofence = new RayGeofence(object);
                    geofenceList.add(geofence);
                }
                return geofenceList;
            } catch (Exception ex) {
                // A missing or unparsable list both come back as null. A corrupt cache then counts
                // as changed, and the list is cached and tracked again.
                return null;
            }
        }

        private void storeRequiredGeofences(List<RayGeofence> list) {
            JSONArray arr = new JSONArray();
            for (RayGeofence geofence : list) {
                arr.put(geofence.getJSON());
            }
            // The whole list replaces the stored one, so an empty list stores "[]", not null.
            storeString(KEY_REQUIRED_GEOFENCE_LIST, arr.toString());
        }

        private void storeLatestGeofenceEventReceived(RayGeofenceEvent event) {
            if (event != null && event.getId() != null) {
                // The raw geofence ID is the preference key, so latest events share one store with
                // the list keys above. Storing again for the same ID overwrites the previous
                // event.
                storeString(event.getId(), event.getJSONString());
            }

        }

        private RayGeofenceEvent getLatestGeofenceEventReceived(String geofenceID) {
            if (geofenceID != null) {
                String geofenceEventString = getString(geofenceID, null);
                if (geofenceEventString != null) {
                    try {
                        JSONObject geofenceEventJSON = new JSONObject(geofenceEventString);
                        return new RayGeofenceEvent(geofenceEventJSON);
                    } catch (Exception e) {
                        return null;
                    }
                }
            }

            return null;
        }

        private List<RayGeofenceEvent> getPendingEvents() {
            String list = getString(KEY_PENDING_EVENTS, null);

            if (list == null) {
                return null;
            }

            try {
                List<RayGeofenceEvent> eventList = new ArrayList<>();
                JSONArray arr = new JSONArray(list);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject pk = arr.getJSONObject(i);
                    RayGeofenceEvent obj = new RayGeofenceEvent(pk);
                    eventList.add(obj);
                }
                return eventList;
            } catch (Exception ex) {
                // On a parse failure the queue reads as empty, and storePendingGeofenceEvent
                // starts a new list that overwrites the unreadable one.
                return null;
            }
        }

        private void storePendingEvents(List<RayGeofenceEvent> list) {
            JSONArray arr = new JSONArray();
            // Events are stored in the order given. storePendingEvents in the outer class sorts
            // them before calling this.
            for (RayGeofenceEvent event : list) {
                arr.put(event.getJSON());
            }
            storeString(KEY_PENDING_EVENTS, arr.toString());
        }

        private void removePendingEvents() {
            remove(KEY_PENDING_EVENTS);
        }

        private void removeRequiredGeofences() {
            remove(KEY_REQUIRED_GEOFENCE_LIST);
        }

        private void removeLatestEvents(List<RayGeofence> geofenceList) {
            // Only the given IDs are removed. Latest events stored under other keys are left.
            for (int i = 0; i < geofenceList.size(); i++) {
                remove(geofenceList.get(i).getId());
            }
        }
    }

    private static final String TAG = AttendanceManager.class.getSimpleName();

    /**
     * This enum contains the tracking states of the Auto-Tracking mechanism
     * <p>
     * <p>
     * <p>
     * This enum contains the following values:
     * <p>
     * <p>
     * <p>
     * TRACKING_DISABLED: Attendance Auto-Tracking Feature is disabled
     * <p>
     * TRACKING_EVENTS: Attendance Tracking Events are being tracked
     * <p>
     * TRACKING_NOTHING: Attendance Tracking Events is disabled
     */
    public enum TrackingState {
        TRACKING_DISABLED,
        TRACKING_EVENTS,
        TRACKING_NOTHING
    }

    /**
     * This enum contains the syncing states of the Auto-Tracking mechanism
     * <p>
     * <p>
     * <p>
     * This enum contains the following values:
     * <p>
     * SYNCING_EVENTS: Sync operation in progress
     * <p>
     * SYNCED: Local cache and server are in sync
     * <p>
     * SYNCING_FAILED: Sync operation failed
     */
    public enum SyncingState {
        SYNCING_EVENTS,
        SYNCED,
        SYNCING_FAILED,
    }

    /**
     * This inner interface contains the callback methods required to recieve signal about any state change
     */
    public interface OnCallbackListener {
        /**
         * This method is called when the syncing state changes.
         *
         * @param currentState New syncing state
         */
        void onSyncStateChanged(SyncingState currentState);

        /**
         * This method is called when the tracking state changes.
         *
         * @param currentState New tracking state
         */
        void onTrackingStateChanged(TrackingState currentState);
    }


    /**
     * The instance is created eagerly when the class loads, and its constructor reads S.prefs.
     * S.prefs must be usable before the first access to AttendanceManager.
     */
    private static final AttendanceManager manager = new AttendanceManager();


    private SyncingState currentSyncingState = SyncingState.SYNCED;
    private TrackingState currentTrackingState = TrackingState.TRACKING_DISABLED;

    private List<OnCallbackListener> listCallbackListeners = new ArrayList<>();
    private CompositeDisposable compositeDisposableSync = new CompositeDisposable();

    private boolean notificationsOn;


    private AttendanceManager() {
        // The flag is read once here. After that only activateNotifications changes it, toggling
        // the in-memory value and persisting it.
        this.notificationsOn = S.prefs.getNotificationsOn();
    }

    /**
     * This method is used to get the AttendanceManager singleton
     *
     * @return AttendanceManager singleton instance
     */
    public static AttendanceManager getInstance() {
        return manager;
    }

    /**
     * This method is used to initialize the AttendanceManager instance.
     *
     * @param context Contains the Application Context
     */
    public void init(Context context) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "init called");
        // On init, we check if there are any pending geofences tracked with events, carry on the sync / tracking of them
        initializeTracking(context, true);
        syncPendingGeofenceEvents(context);
    }

    /**
     * This method is used to check if the required permissions to start Auto-Tracking are granted.
     *
     * @return True if the fine location permission is granted
     */
    private boolean checkPermissions(Context context) {
        // this method checks the required permissions to start the attendance tracking.
        return RayPermissionsUtility.checkIfPermissionsGranted(context,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * This method is called when the required permissions are changed.
     */
    public void onPermissionsChanged(Context context) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "onPermissionsChanged");
        if (checkPermissions(context)) {
            // if the required permissions are granted, then initialize tracking
            initializeTracking(context, true);
        } else {
            // if the required permissions are revoked, then stop tracking
            stopGeofencing(context);
        }
    }

    /**
     * This method is called when the user changes the location settings / app permissions
     */
    public void onLocationSettingsChanged(Context context) {

        LogDisplayer.getInstance().displayLogMessage(TAG, "onLocationSettingsChanged called");

        if (checkPermissions(context)) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "Location permission is granted");

            LocationManager service = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            boolean enabledGPS = service
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean enabledWiFi = service
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            LogDisplayer.getInstance().displayLogMessage(TAG, "Location settings: GPS " + enabledGPS + ", NETWORK " + enabledWiFi);

            // Only the network provider decides between restarting and stopping. The GPS flag is
            // only logged.
            if (enabledWiFi) {
                // If the required location service is enabled, then initialize geofencing
                LogDisplayer.getInstance().displayLogMessage(TAG, "Location enabled, restart geofencing");
                restartTracking(context);
            } else {
                // If the required location service is disabled, then stop geofencing
                LogDisplayer.getInstance().displayLogMessage(TAG, "Location disabled, stop geofencing");
                stopGeofencing(context);
                // Losing location also checks the user out and clears pending events, while
                // onPermissionsChanged only stops geofencing.
                forceCheckout(context);
            }
        } else {
            // If required permissions are not granted, then stop geofencing
            LogDisplayer.getInstance().displayLogMessage(TAG, "Location permission is not granted, stop geofencing");
            stopGeofencing(context);
            forceCheckout(context);
        }
    }

    /**
     * This method is called when the device reboots
     */
    public void onDeviceReboot(Context context) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "onDeviceReboot called");
        // After a reboot, tracking restarts with a hard reset when location is on, and otherwise
        // forces a checkout.
        onLocationSettingsChanged(context);
    }

    /**
     * This method gets the attendance settings of the active domain from the AttendanceSettingsStore
     *
     * @return AttendanceSettings object, or null if there is no active domain
     */
    private AttendanceSettings getAttendanceSettings(Context context) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "getAttendanceSettings called");

        String activeDomainID = DomainManager.getActiveDomainId();

        if (activeDomainID == null) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "domain ID null, break");
            // if the domainID is null, the this is not an Attendance enabled session. break.
            updateTrackingState(TrackingState.TRACKING_DISABLED);
            return null;
        }

        return new AttendanceSettingsStore().getAttendanceSettings(context, activeDomainID);
    }

    /**
     * This method is called to initialize Auto-Tracking. THIS METHOD ASSUMES THAT PERMISSIONS ARE GRANTED
     * This method initializes geofence tracking according to the attendance settings.
     * The parameter mHardResetMode specifies whether or not geofence tracking should reset.
     *
     * @param context Contains the Application context
     * @param mHardResetMode Defines whether or not to reset geofence tracking if it started before
     */
    private void initializeTracking(Context context, boolean mHardResetMode) {

        LogDisplayer.getInstance().displayLogMessage(TAG, "initializeTracking called");

        // get attendance settings
        AttendanceSettings settings = getAttendanceSettings(context);

        if (settings != null) {

            LogDisplayer.getInstance().displayLogMessage(TAG, "settings is not null");

            // This is an attendance-enabled session
            // Required geofences are read from the settings, then tracked by OS

            List<RayGeofence> rayGeofences = settings.getListGeofences();
            // A null or empty settings list leaves the cached list and any earlier registration as
            // they were.
            if (rayGeofences != null && !rayGeofences.isEmpty()) {
                // Handle fetched geofences
                handleRequiredGeofences(context, rayGeofences, mHardResetMode);
                // The state becomes TRACKING_EVENTS even when nothing is re-registered because the
                // list matched the cache.
                updateTrackingState(TrackingState.TRACKING_EVENTS);
            } else {
                updateTrackingState(TrackingState.TRACKING_NOTHING);
            }

            // The attendance beacons in range are kept for the manual check-in
            ArrayList<AttendanceBeacon> attendanceBeacons = settings.getAttendanceBeacons();
            if (attendanceBeacons != null && !attendanceBeacons.isEmpty()) {
                // This runs on every initializeTracking call, including repeated init and
                // permission-granted calls.
                monitorAttendanceBeacons(context, attendanceBeacons);
            }

        } else {

            LogDisplayer.getInstance().displayLogMessage(TAG, "settings is null");

            // This is a non-attendance session, do nothing
            updateTrackingState(TrackingState.TRACKING_DISABLED);
        }
    }

    /**
     * This method is called to restart Auto-Tracking. The geofences from the settings are always
     * tracked again, whether or not they changed from the cached list.
     *
     * @param context Contains the Application context
     */
    private void restartTracking(Context context) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "restartTracking");

        // get attendance settings
        AttendanceSettings settings = getAttendanceSettings(context);

        if (settings != null) {

            LogDisplayer.getInstance().displayLogMessage(TAG, "settings is not null");

            // This is an attendance-enabled session
            // Required geofences are read from the settings, then tracked by OS

            List<RayGeofence> rayGeofences = settings.getListGeofences();
            if (rayGeofences != null && !rayGeofences.isEmpty()) {

                // Unlike initializeTracking, this always registers with a hard reset and leaves
                // the cached list and beacon monitoring as they were.
                trackGeofences(context, rayGeofences, true);
                updateTrackingState(TrackingState.TRACKING_EVENTS);

            } else {
                updateTrackingState(TrackingState.TRACKING_NOTHING);
            }


        } else {

            LogDisplayer.getInstance().displayLogMessage(TAG, "settings is null");

            // This is a non-attendance session, do nothing
            updateTrackingState(TrackingState.TRACKING_DISABLED);
        }
    }

    /**
     * This method handle the required geofences from the settings
     * This method checks if the fetched geofences are changed from the cached geofences
     * If new geofences are found, this method caches the new geofence list and performs Auto-Tracking according to the new geofences
     *
     * @param context Contains the Application context
     * @param requiredGeofences Contains the geofences from the settings
     * @param mHardResetMode Defines whether or not to reset geofence tracking if it started before
     */
    private void handleRequiredGeofences(Context context, final List<RayGeofence> requiredGeofences, boolean mHardResetMode) {

        LogDisplayer.getInstance().displayLogMessage(TAG, "handleRequiredGeofences");

        // This method performs autotracking on the required geofences
        if (checkIfGeofenceListChanged(context, requiredGeofences)) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "geofence list changed from cached list");
            // if the required geofence tracking list has changed
            // update the geofence list cache
            cacheRequiredGeofences(context, requiredGeofences);
            // track the new geofence list
            trackGeofences(context, requiredGeofences, mHardResetMode);
        }

    }

    /**
     * This method check if the geofence list from the settings is different from geofence list cached
     *
     * @param context Contains the Application context
     * @param requiredGeofences Contains the geofences from the settings
     * @return True if the 2 geofence lists are different
     *         False if the 2 geofence lists are the same
     */
    private boolean checkIfGeofenceListChanged(Context context, final List<RayGeofence> requiredGeofences) {
        // retrieve previously cached geofence list from shared preferences
        List<RayGeofence> cachedGeofences = getRequiredGeofencesFromCache(context);
        return compareGeofenceLists(cachedGeofences, requiredGeofences);
    }

    /**
     * This method compares two given geofence lists and returns if they are the same or different
     *
     * @param listA  The first geofence list to be compared
     * @param listB The second geofence list to be compared
     * @return True if the 2 geofence lists are different
     *         False if the 2 geofence lists are the same
     */
    private boolean compareGeofenceLists(final List<RayGeofence> listA, final List<RayGeofence> listB) {

        if (listA == null && listB == null) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "compareGeofenceLists, both lists == null");
            // If both lists are null, they are exactly the same
            return false;
        } else if (listA == null) {
            // if listA is null and listB is not NULL, then they are different
            LogDisplayer.getInstance().displayLogMessage(TAG, "compareGeofenceLists, cached list == null");
            return true;
        } else if (listA.size() != listB.size()) {
            // Lists of different sizes are different
            LogDisplayer.getInstance().displayLogMessage(TAG, "compareGeofenceLists, cached list size = " + listA.size() + ", fetchedGeofences list size: " + listB.size());
            return true;
        }

        // compare the 2 geofence lists, return the result
        // if the 2 lists have same size and equal items, then they are exactly same
        for (RayGeofence geofence : listA) {
            if (!listB.contains(geofence)) {
                LogDisplayer.getInstance().displayLogMessage(TAG, "compareGeofenceLists, fetched list has different items than cached list.");
                return true;
            }
        }
        LogDisplayer.getInstance().displayLogMessage(TAG, "compareGeofenceLists, both lists are the same");
        return false;
    }

    /**
     * This method starts Auto-Tracking with a given geofence list via RayLocationProvider Module
     *
     * @param context Contains the Application context
     * @param rayGeofences Contains the list of geofences to be tracked
     * @param mHardResetMode Defines whether or not to reset geofence tracking if it started before
     */
    private void trackGeofences(Context context, final List<RayGeofence> rayGeofences, boolean mHardResetMode) {

        LogDisplayer.getInstance().displayLogMessage(TAG, "trackGeofences");

        // This method tracks geofences from the given geofence list, using the Location provider
        // track the new geofence list
        RayGeofenceTrackingConfig config = getGeofenceTrackingConfig();
        RayLocationProvider provider = new RayLocationProvider();
        provider.trackGeofences(context, rayGeofences, config, mHardResetMode);

    }

    /**
     * This method monitors the attendance beacons with the app's BeaconManager (AltBeacon), as RayBeaconProvider does for doors
     *
     * @param context Contains the Application context
     * @param attendanceBeacons Contains the beacons from the settings, each monitored in a region with its ID
     */
    private void monitorAttendanceBeacons(final Context context, final List<AttendanceBeacon> attendanceBeacons) {

        LogDisplayer.getInstance().displayLogMessage(TAG, "monitorAttendanceBeacons");

        final BeaconManager beaconManager = BeaconManager.getInstanceForApplication(context);
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(RayBeaconProvider.BEACON_FILTER));
        beaconManager.bind(new BeaconConsumer() {
            @Override
            public void onBeaconServiceConnect() {
                // Removing before adding keeps one registration of the shared notifier when bind
                // connects more than once, so each enter or exit is recorded once.
                beaconManager.removeMonitorNotifier(beaconMonitorNotifier);
                beaconManager.addMonitorNotifier(beaconMonitorNotifier);
                try {
                    for (AttendanceBeacon beacon : attendanceBeacons) {
                        // The region's unique ID is the beacon ID and is what the notifier stores.
                        // The null first identifier matches any UUID with this major and minor.
                        beaconManager.startMonitoringBeaconsInRegion(new Region(beacon.getBeaconID(), null,
                                Identifier.fromInt(beacon.getMajor()), Identifier.fromInt(beacon.getMinor())));
                    }
                } catch (RemoteException e) {
                    LogDisplayer.getInstance().displayLogMessage(TAG, "startMonitoringBeaconsInRegion failed");
                }
            }

            @Override
            public Context getApplicationContext() {
                return context.getApplicationContext();
            }

            @Override
            public void unbindService(ServiceConnection connection) {
                context.getApplicationContext().unbindService(connection);
            }

            @Override
            public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
                return context.getApplicationContext().bindService(intent, connection, flags);
            }
        });
    }

    /**
     * This notifier keeps the IDs of the attendance beacons in range in the beacon events: entering adds, leaving removes
     */
    private final MonitorNotifier beaconMonitorNotifier = new MonitorNotifier() {
        @Override
        public void didEnterRegion(Region region) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "didEnterRegion " + region.getUniqueId());
            // This read-modify-write of the stored set is keyed by region unique ID. Entering
            // twice keeps one entry, and leaving an unknown region changes nothing.
            HashSet<String> beaconEvents = S.prefs.getBeaconEvents();
            beaconEvents.add(region.getUniqueId());
            S.prefs.saveBeaconEvents(beaconEvents);
        }

        @Override
        public void didExitRegion(Region region) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "didExitRegion " + region.getUniqueId());
            HashSet<String> beaconEvents = S.prefs.getBeaconEvents();
            beaconEvents.remove(region.getUniqueId());
            S.prefs.saveBeaconEvents(beaconEvents);
        }

        @Override
        public void didDetermineStateForRegion(int state, Region region) {
        }
    };

    /**
     * This method stops geofence tracking
     *
     * @param context Contains the Application context
     */
    private void stopGeofencing(Context context) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "stopGeofencing");
        // This miethod stops geofence tracking using Location provider
        RayLocationProvider provider = new RayLocationProvider();
        provider.stopAllGeofenceTracking(context);
        // The state becomes TRACKING_NOTHING even if tracking was disabled before, and listeners
        // are notified.
        updateTrackingState(TrackingState.TRACKING_NOTHING);
    }

    // Geofence Events

    /**
     * This method is called when a geofence event is received.
     * This method checks if the recieved event is valid then proceeds with storing it, queueing it
     * And attempting a sync operation. A valid event is defined as an entry / exit event where:
     *
     * - The event has a corresponding registered geofence.
     * - The event is not duplicated.
     * @param context Contains the Application context
     * @param events Contains an array list of received events.
     */
    public void onGeofenceEventReceived(Context context, ArrayList<RayGeofenceEvent> events) {

        LogDisplayer.getInstance().displayLogMessage(TAG, "onGeofenceEventReceived");

        for (int i = 0; i < events.size(); i++) {

            RayGeofenceEvent event = events.get(i);

            String mEventID = event.getId();

            if (event.getId().contains("large")) {

                LogDisplayer.getInstance().displayLogMessage(TAG, "got a LARGE geofence with type: " + event.getType());

                // String.replace removes every occurrence, so "gate1large" becomes "gate1" for the
                // registration check only. The duplicate check and the stored latest event below
                // still use the full ID, so such events are tracked apart from the plain ID.
                mEventID = mEventID.replace("large", "");
            }

            // check if the geofence event received has a valid ID. Invalid ID means that the geofence event is not from this app
            if (checkGeofenceEventID(context, mEventID)) {

                LogDisplayer.getInstance().displayLogMessage(TAG, "geofence event received with registered ID");

                // The event is judged against the last accepted event with the same ID. For
                // example, ENTER, ENTER, EXIT gives accepted, dropped, accepted.
                if (checkPreviousGeofenceStatus(context, event.getId(), event.getType())) {

                    LogDisplayer.getInstance().displayLogMessage(TAG, "geofence received is a new event");

                    if(notificationsOn) {
                        SendNotificationUtility.sendNotification(context, context.getString(R.string.get_geo_v1_type_v2, event.getId(), event.getType()));
                    }


                    // if the event is valid, then handle the received event
                    storeLatestGeofenceEventReceived(context, event);
                    queueEvent(context, event, false);

                } else {
                    LogDisplayer.getInstance().displayLogMessage(TAG, "geofence received is a OLD event");
                }
            }
        }
    }

    /**
     * This method checks if the received geofence event is duplicated by comparing the event status with the cached (previous) event status.
     * If the statuses are different, the received event is new / valid
     * Otherwise, the event is duplicated and is invalid
     * @param context Contains the Application context
     * @param geofenceID Contains the geofence ID of the received geofence event
     * @param type Contains the event type of the received geofence event (ENTER / EXIT)
     * @return True if the event is new / valid
     *         False if the event is duplicated / invalid
     */
    private boolean checkPreviousGeofenceStatus(Context context, String geofenceID, RayGeofenceEvent.Type type) {

        LogDisplayer.getInstance().displayLogMessage(TAG, "checkPreviousGeofenceStatus");

        // get last event received with the given geofence event
        RayGeofenceEvent lastEventReceivedWithID = getLatestGeofenceEventReceived(context, geofenceID);

        // With no stored history the first event must be ENTER. An EXIT for a geofence never
        // entered is dropped.
        if (lastEventReceivedWithID == null) {
            // the given event is valid only if it is an enter event, check the event type
            return type == RayGeofenceEvent.Type.ENTER;
        }

        // if not the first event, check if the previous event type is different than the new event type
        // if it is different then the new event is valid
        // otherwise, it is invalid
        return lastEventReceivedWithID.getType() != type;
    }

    /**
     * This method checks with the enetered geofence event ID is registered geofence or not
     * @param context Contains the Application context
     * @param geofaceID Contains the geofence ID to check
     * @return True if the geofence ID is registered, otherwise return false
     */
    private boolean checkGeofenceEventID(Context context, String geofaceID) {

        LogDisplayer.getInstance().displayLogMessage(TAG, "checkGeofenceEventID");

        // This method checks if the given eventID corresponds to a required geofence

        if (geofaceID == null || geofaceID.equals("")) {
            return false;
        }

        // The check is against the cached list, not the current settings. Until a list is cached,
        // or after logout clears it, every event is ignored.
        List<RayGeofence> requiredGeofences = getCache(context).getRequiredGeofences();
        if (requiredGeofences != null) {
            ArrayList<String> listGeofenceIDs = getListOfGeofenceIDs(requiredGeofences);
            return listGeofenceIDs.contains(geofaceID);
        } else {
            // if no required geofenes are found, ignore current received event
            return false;
        }
    }

    /**
     * This method forms and returns a string array list of geofence IDs from a given geofence list
     * @param requiredGeofences Contains the geofence list to form array list of IDs from
     * @return String array list containing geofence IDs
     */
    private ArrayList<String> getListOfGeofenceIDs(final List<RayGeofence> requiredGeofences) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "getListOfGeofenceIDs");

        ArrayList<String> geofenceIDs = new ArrayList<>();
        for (int index = 0; index < requiredGeofences.size(); index++) {
            geofenceIDs.add(requiredGeofences.get(index).getId());
        }

        return geofenceIDs;
    }

    /**
     * This method is called when the user logs out from the app
     * If the attendance feature is enabled, this method stops geofence tracking, clears the cached
     * required geofences and performs a force checkout
     */
    public void onLogout(Context context) {

        // Clearing the required list means the next initializeTracking finds no cache, sees a
        // change, and registers the geofences again.
        if (S.prefs.getHasAttendanceFeature()) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "onLogout ");
            // Stop geofencing
            stopGeofencing(context);

            // clear required geofences from cache
            clearRequiredGeofences(context);

            // This runs after the list is cleared. It reads the settings again to clear latest
            // events, and it does so only while a domain is still active.
            forceCheckout(context);
        }

    }

    // Syncing

    /**
     * This method performs a force checkout operation.
     * This method clears all pending events and create a check-out event then enqueues it to be checked out.
     */
    private void forceCheckout(Context context) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "forceCheckout");
        clearEventsQueue(context);
        long timeStamp = DateTimeHelper.getCurrentTimestampSec();
        // The checkout event has a null ID, so the cache never stores it as a latest event, and no
        // geofence's duplicate check ever sees it.
        RayGeofenceEvent checkoutEvent = new RayGeofenceEvent(null, RayGeofenceEvent.Type.EXIT, timeStamp);
        // forceQueue stores the checkout even when auto-checkin is off, but
        // syncPendingGeofenceEvents only sends events when the mode is 1. Otherwise the event
        // stays pending until a later sync runs under mode 1.
        queueEvent(context, checkoutEvent, true);
    }

    /**
     * This method removes all pending events that require sync, and terminates all valid sync operations/
     * This method is called to clear any sync operation that is not valid anymore
     */
    private void clearEventsQueue(Context context) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "clearEventsQueue");
        // Disposing the running request comes first so its success callback can't fire afterwards
        // and call removePendingEvent(0) on the fresh queue, which would drop the checkout event
        // queued below.
        stopSyncOperation();
        // clear pending events
        clearPendingEvents(context);
        // clear latest events
        clearLatestEvents(context);
    }

    /**
     * This method enqueues a given geofence event to be synced with the server
     * @param context Contains the application context
     * @param event Contains the RayGeofenceEvent object to be queues
     * @param forceQueue Used to force queue a given event in case of Force Checkout operations only
     */
    private void queueEvent(Context context, RayGeofenceEvent event, boolean forceQueue) {

        LogDisplayer.getInstance().displayLogMessage(TAG, "queueEvent");

        if (context == null) {
            return;
        }
        if (event == null) {
            return;
        }
        AttendanceSettings settings = getAttendanceSettings(context);

        // Operator precedence makes this (settings present and auto-checkin mode 1) OR forceQueue,
        // so a forced event is stored and may start a sync even with no settings or with
        // auto-checkin off.
        if (settings != null && settings.getAutoCheckinMode() == 1 || forceQueue) {

            // This is an attendance-enabled AND auto checkin enabled session
            LogDisplayer.getInstance().displayLogMessage(TAG, "settings is not null");

            // Store geofence event in cache (queue)
            storePendingGeofenceEvent(context, event);


            // if the app is not currently syncing any event, then call syncing method as soon as possible
            // if the app is currently syncing an event, the queued event is synced after the current one succeeds
            if (currentSyncingState != SyncingState.SYNCING_EVENTS) {
                syncPendingGeofenceEvents(context);
            }
        }
    }

    /**
     * This method initiates the sync operation for geofence events cached in preferences
     * The sync operation is performed according to the AutoCheckin configiration in the attendance settings
     * Any sync failure is reported through the syncing state, no action is required from the UI Layer
     * @param context Contains the Application context
     */
    private void syncPendingGeofenceEvents(Context context) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "syncPendingGeofenceEvents called");

        if (context == null) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "context null");
            return;
        }

        // This method performs sync operations on pending geofence event list

        AttendanceSettings settings = getAttendanceSettings(context);

        if (settings != null && settings.getAutoCheckinMode() == 1) {
            callCheckinOutOnEvent(context);
        }

    }

    /**
     * This method is called by syncPendingGeoofenceEvents method to perform sync operation of the oldest pending geofence event.
     * @param context Contains the Application context
     */
    private void callCheckinOutOnEvent(final Context context) {
        // get pending geofence events
        List<RayGeofenceEvent> listEvents = getCachedPendingEvents(context);

        // An unreadable queue is treated like an empty one and reports SYNCED.
        if (listEvents == null || listEvents.isEmpty()) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "List of cached events empty, return");
            // if there are no pending events, stop sync operation
            updateSyncingState(SyncingState.SYNCED);
            return;
        }

        LogDisplayer.getInstance().displayLogMessage(TAG, "Pending events in cache available, proceed with sync");

        // use RxJava and RxAndroid to handle the threading of an async http request
        updateSyncingState(SyncingState.SYNCING_EVENTS);

        // The head is the oldest pending event because storePendingEvents keeps the queue sorted
        // by timestamp.
        RayGeofenceEvent eventToSync = listEvents.get(0);
        CheckinCheckoutApiAccess checkinCheckoutApiAccess = new CheckinCheckoutApiAccess();
        // The event type goes out as its enum ordinal, so reordering the constants of
        // RayGeofenceEvent.Type changes what the server receives. The request runs on a new
        // thread, and both callbacks, including the state updates and listener notifications, run
        // on the main thread.
        compositeDisposableSync.add(checkinCheckoutApiAccess.requestCheckinCheckout(eventToSync.getType().ordinal(), 1, eventToSync.getTimestamp(), 1, null, eventToSync.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) throws Exception {
                        LogDisplayer.getInstance().displayLogMessage(TAG, "syncPendingGeofenceEvent onSuccess");
                        onGeofenceEventSynced(context);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogDisplayer.getInstance().displayLogMessage(TAG, "syncPendingGeofenceEvent onError");
                        // On failure the event stays at the head of the queue and nothing retries
                        // here. The next queueEvent or init sends the same oldest event again,
                        // because SYNCING_FAILED is not SYNCING_EVENTS.
                        updateSyncingState(SyncingState.SYNCING_FAILED);
                    }
                }));
    }

    /**
     * This method terminates any running sync operations
     */
    private void stopSyncOperation() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "stopSyncOperation");
        compositeDisposableSync.clear();
        // The state only drops to SYNCED if a request was running, so a SYNCING_FAILED state
        // survives clearing.
        if (currentSyncingState == SyncingState.SYNCING_EVENTS) {
            updateSyncingState(SyncingState.SYNCED);
        }
    }

    /**
     * This method is called when a pending event is successfully synced.
     * This method removes the pending event that has been synced from the cache
     * @param context Contains the Application context
     */
    private void onGeofenceEventSynced(Context context) {

        LogDisplayer.getInstance().displayLogMessage(TAG, "onGeofenceEventSynced called");

        if (context == null) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "context null");
            return;
        }
        // This method is called when a single geofence event is synced with the server, Event has a success status
        // Remove the first pending geofence event, which is the one just synced
        removePendingEvent(context, 0);
        // This repeats until the queue is empty, then callCheckinOutOnEvent reports SYNCED.
        syncPendingGeofenceEvents(context);
    }

    // Storage mechanism

    /**
     * This method fetches the latest event per registered geofence from cache
     * Events are fetched from cache by geofence ID
     * @param context Contains the Application context
     * @return A Map object containing geofence ID as a key and latest geofence event with the key geofence ID as value
     */
    public Map<String, RayGeofenceEvent> getGeofenceEventMap(Context context) {

        // store required geofence events in a map for usage in the UI
        AttendanceSettings settings = getAttendanceSettings(context);
        Map<String, RayGeofenceEvent> geofenceEventMap = new HashMap<>();

        // Returns null, not an empty map, when there are no settings or no geofences. It returns
        // an empty map when none of the geofences has a stored event.
        if (settings == null) {
            return null;
        }

        List<RayGeofence> rayGeofences = settings.getListGeofences();
        if (rayGeofences == null || rayGeofences.isEmpty()) {
            return null;
        }


        // fill the map with the most recent geofence list
        for (int i = 0; i < rayGeofences.size(); i++) {
            RayGeofence g = rayGeofences.get(i);
            // get the latest event with the given ID
            RayGeofenceEvent event = getLatestGeofenceEventReceived(context, g.getId());
            if (event != null) {
                // Only events stored under the exact settings ID appear, keyed by that ID.
                geofenceEventMap.put(g.getId(), event);
            }
        }
        return geofenceEventMap;
    }

    /**
     * This method returns an instance of the Cache inner class
     * @param context Contains the Application context
     * @return An instance of Cache inner class
     */
    private Cache getCache(Context context) {
        // A new Cache is made on each call. All state lives in the preferences, so instances never
        // hold differing data.
        return new Cache(context);
    }

    /**
     * This method retrieve previously cached geofence list from shared preferences
     * @param context Contains the Application context
     * @return RayGeofence list previously cached
     */
    private List<RayGeofence> getRequiredGeofencesFromCache(Context context) {
        return getCache(context).getRequiredGeofences();
    }

    /**
     * This method is called to cache a given RayGeofence list
     * @param context Contains the Application context
     * @param requiredGeofences Contains the RayGeofence list to cache
     */
    private void cacheRequiredGeofences(Context context, List<RayGeofence> requiredGeofences) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "cahcing new geofence list");
        // This method caches the given geofence list in shared prefs
        getCache(context).storeRequiredGeofences(requiredGeofences);
    }

    /**
     * This method fetchs the latest event recieved from a given geofence from cache
     * @param context Contains the Application context
     * @param rayGeofenceID Contains the regisstered geofence ID
     * @return Latest RayGeofenceEvent object with the given geofce ID
     */
    public RayGeofenceEvent getLatestGeofenceEventReceived(Context context, String rayGeofenceID) {
        return getCache(context).getLatestGeofenceEventReceived(rayGeofenceID);
    }

    /** This method caches a given RayGeofenceEvent object
     *
     * @param context Contains the Application context
     * @param event Contains the geofence event to cache
     */
    public void storeLatestGeofenceEventReceived(Context context, RayGeofenceEvent event) {
        getCache(context).storeLatestGeofenceEventReceived(event);
    }

    /**
     * This method caches a a given geofence event for later sync to server
     * @param context Contains the Application context
     * @param event Contains the geofence event to be synced to server
     */
    private void storePendingGeofenceEvent(Context context, RayGeofenceEvent event) {
        List<RayGeofenceEvent> listEvents = getCachedPendingEvents(context);

        // A missing or unreadable queue starts a new list with just this event.
        if (listEvents == null) {
            // if there are no pending events right now, store the current event in a new list
            listEvents = new ArrayList<>();
        }

        // add the new event to the list of pending events
        listEvents.add(event);
        // store the updayed list of pending events
        storePendingEvents(context, listEvents);
    }

    /**
     * This method fetches the list of pending geofence events waiting for sync from cache
     * @param context Contains the Application context
     * @return List<RayGeofenceEvent> List of pending geofence events
     */
    public List<RayGeofenceEvent> getCachedPendingEvents(Context context) {
        // this method fetches the pending geofence event list from shared prefs
        return getCache(context).getPendingEvents();
    }

    /**
     * This method caches a given list of geofence events to be synced with the server
     * @param context Contains the Application context
     * @param events List<RayGeofenceEvent> of pending geofence events
     */
    private void storePendingEvents(Context context, List<RayGeofenceEvent> events) {
        // Sorting oldest first in place keeps index 0 as the event callCheckinOutOnEvent sends and
        // removePendingEvent(0) drops. Collections.sort is stable, so events with equal timestamps
        // keep their queue order.
        Collections.sort(events, new GeofenceEventComparator());
        // this method caches pending events
        getCache(context).storePendingEvents(events);
    }

    /**
     * This method removes a pending event from the cache after successfully synced with the server
     * @param context Contains the Application context
     * @param index Contains the index of the pending event to be removed
     */
    private void removePendingEvent(Context context, int index) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "removePendingEvent called, index=" + index);

        // This method removes a previously stored pending event from Shared Prefs, using a specified index
        // get the list of pending events
        List<RayGeofenceEvent> listEvents = getCachedPendingEvents(context);
        // An out-of-range index or a missing queue is ignored, so a second removal after an
        // emptied queue does nothing.
        if (listEvents == null || listEvents.size() <= index) {
            // if the list of pending events is empty or if the specified pending event is not found, break
            return;
        }
        // remove specified pending event
        listEvents.remove(index);

        // store the new pending event list
        storePendingEvents(context, listEvents);

    }

    /**
     * This method removes all cached pending geofence events
     * Used to terminate any syncing operations and clears all pending events from cache
     * @param context Contains the Application context
     */
    public void clearPendingEvents(Context context) {
        getCache(context).removePendingEvents();
    }

    /**
     * This method removes all cached required geofence list
     * Used to stop auto-tracking and terminate syncing operations
     * @param context Contains the Application context
     */
    public void clearRequiredGeofences(Context context) {
        getCache(context).removeRequiredGeofences();
    }

    /**
     * This method removes all latest geofence events cached
     * for the geofences listed in the attendance settings
     * @param context Contains the Application context
     */
    public void clearLatestEvents(Context context) {
        AttendanceSettings settings = getAttendanceSettings(context);

        if (settings == null) {
            return;
        }

        // Only IDs from the current settings are cleared. Latest events stored under other IDs,
        // such as geofences dropped from the settings or IDs containing "large", stay cached.
        List<RayGeofence> geofenceList = settings.getListGeofences();
        if (geofenceList != null && !geofenceList.isEmpty()) {
            getCache(context).removeLatestEvents(geofenceList);
        }
    }

    // Accessors

    /**
     * This method generates a geofence tracking configaution according to the required strategy
     * This configiration is used to start Auto-Tracking via Location Provider Module
     * @return RayGeofenceTrackingConfig object specifying the configuration of Auto-Tracking
     */
    private RayGeofenceTrackingConfig getGeofenceTrackingConfig() {
        RayGeofenceTrackingConfig config = new RayGeofenceTrackingConfig.RayGeofenceTrackingConfigBuilder()
                .addGeofenceSpec(1)
                .build();
        return config;
    }

    /**
     * This method subscribes an implementation of the inner interface to be notified with state changes of Auto-Tracking
     * @param listener An implementation of the OnCallbackListener inner interface
     */
    public void subscribe(OnCallbackListener listener) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "subscribe");
        // A listener added twice is kept once, so it is notified once per change.
        if (listener != null && !listCallbackListeners.contains(listener)) {
            // add listener to list if a valid listener is given
            listCallbackListeners.add(listener);
        }
    }

    /**
     * This method unsubscribes an implementation of the inner interface from state change notifications
     * @param listener An implementation of the OnCallbackListener inner interface
     */
    public void unsubscribe(OnCallbackListener listener) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "unsubscribe");
        // Removing a listener that was never added does nothing.
        if (listener != null) {
            // remove listener from the list
            listCallbackListeners.remove(listener);
        }
    }

    /**
     * This method is called to update the public syncing state and notify changes to subscribers
     * @param state SyncingState object
     */
    private void updateSyncingState(SyncingState state) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "updateSyncingState: " + state.name());

        this.currentSyncingState = state;
        // notify all callback listeners
        for (OnCallbackListener listener : listCallbackListeners) {
            listener.onSyncStateChanged(this.currentSyncingState);

        }
    }

    /**
     * This method is called to update the public tracking state and notify changes to subscribers
     * @param state TrackingState object
     */
    private void updateTrackingState(TrackingState state) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "updateTrackingState: " + state.name());

        this.currentTrackingState = state;
        // notify all callback listeners
        for (OnCallbackListener listener : listCallbackListeners) {
            listener.onTrackingStateChanged(this.currentTrackingState);
        }
    }

    /**
     * This method returns the current syncing state of Auto-Tracking
     * @return SyncingState object specifying the current syncing state
     */
    public SyncingState getSyncingState() {
        return this.currentSyncingState;
    }

    /**
     * This method returns the ccurrent tracking state of Auto-Tracking
     * @return TrackingState object specifying the current tracking state
     */
    public TrackingState getTrackingState() {
        return currentTrackingState;
    }

    public void activateNotifications(){
        // This inverts the current value instead of setting one, so calling it twice restores the
        // original setting.
        this.notificationsOn = !this.notificationsOn;
        S.prefs.setNotificationsOn(this.notificationsOn);
    }
}
