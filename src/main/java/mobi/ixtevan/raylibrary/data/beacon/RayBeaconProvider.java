package mobi.ixtevan.raylibrary.data.beacon;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.raylibrary.BeaconLocator.util.PreferencesUtil;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.DomainBeaconsHandler;
import mobi.ixtevan.raylibrary.data.beacon.behavior.BeaconRangeDetector;
import mobi.ixtevan.raylibrary.data.system_permissions.RayPermissionsUtility;
import mobi.ixtevan.raylibrary.object.RayBeacon;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.bluetooth.BluetoothHelper;
import mobi.ixtevan.raylibrary.utils.location.SystemLocationHelper;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

/**
 * Detects the domain's beacons with AltBeacon. startRanging first fetches the defined beacons.
 * checkRequiredSettings then checks permission, bluetooth and location before the manager is set
 * up and bound. Once connected, each scan result is matched against the defined beacons and sent
 * to the listener sorted. Every state change goes through updateStatus.
 */
public class RayBeaconProvider implements BeaconRangeDetector, BeaconConsumer, RangeNotifier {
    private static final String TAG = RayBeaconProvider.class.getSimpleName();

    // Beacon layout for Ray beacons
    public static final String BEACON_FILTER = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    private final Context context;
    /**
     * May be null; updateStatus and broadcastDetectedBeacons check it before every call.
     */
    private final OnCallbackListener callbackListener;

    private Status currentStatus = Status.NOT_CONNECTED;
    private BeaconManager beaconManager;
    private Region region;
    private ArrayList<RayBeacon> listDefinedBeacons = new ArrayList<>();
    private boolean receiverRegistered = false;


    public RayBeaconProvider(Context context, OnCallbackListener callbackListener) {
        this.context = context;
        this.callbackListener = callbackListener;
        // the domain's beacons (RayBeacon) are parsed in the region of this id, before setRangingConfiguration runs
        S.prefs.saveRegionID(PreferencesUtil.getDefaultRegionName(context));
        // Reports NOT_CONNECTED to the listener at once, even though the field already starts with
        // that value.
        updateStatus(Status.NOT_CONNECTED);
    }

    /**
     * Checks permissions, bluetooth and location before starting beacon detection
     **/
    private void checkRequiredSettings() {

        if (!RayPermissionsUtility.checkIfPermissionsGranted(context, ACCESS_COARSE_LOCATION)) {
            updateStatus(Status.PERMISSIONS_REQUIRED);
            return;
        }

        // Registered before the bluetooth and location checks so that turning either one on later
        // runs this method again. When permission is missing, no receiver is registered and
        // nothing re-checks.
        registerBroadcastReceiver();
        SystemLocationHelper.LocationState currentLocationState = SystemLocationHelper.getCurrentLocationState(context);

        // Must come before the two single checks; otherwise, with both off, only BLUETOOTH_OFF
        // would be reported.
        if (!BluetoothHelper.getBluetoothState() && currentLocationState.equals(SystemLocationHelper.LocationState.NONE)) {
            updateStatus(Status.BLUETOOTH_AND_LOCATION_DISABLED);
            return;
        }

        if (!BluetoothHelper.getBluetoothState()) {
            updateStatus(Status.BLUETOOTH_OFF);
            return;
        }

        if (currentLocationState.equals(SystemLocationHelper.LocationState.NONE)) {
            updateStatus(Status.LOCATION_DISABLED);
            return;
        }

        // Reached only when permission, bluetooth and location all pass. Every matching broadcast
        // from the receiver leads back here.
        initialize();
    }

    /**
     * Initialize Beacon detection
     */
    private void initialize() {
        updateStatus(Status.CONNECTING);
        setupBeaconManager();
    }

    /**
     * Creates a BeaconManager with AltBeacon library
     **/
    private void setupBeaconManager() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "setupBeaconManager");

        beaconManager = BeaconManager.getInstanceForApplication(context);
        // In AltBeacon layout syntax, bytes 2-3 must equal 0215. id1 is the 16 bytes at 4-19 and
        // is compared as a UUID in checkIfDefinedBeacon. id2 and id3 are two bytes each and are
        // compared as ints. Byte 24 is the power used for distance. getInstanceForApplication
        // returns one shared manager, so this parser is added to that shared list each time this
        // runs.
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(BEACON_FILTER));

        setRangingConfiguration();
    }

    /**
     * Set a configuration for detecting beacons
     */
    private void setRangingConfiguration() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "setRangingConfiguration");

        // Region with the default name and no identifiers, so any beacon matches
        region = new Region(PreferencesUtil.getDefaultRegionName(getApplicationContext()), null, null, null);
        // Same id the constructor saved, since both come from getDefaultRegionName.
        S.prefs.saveRegionID(region.getUniqueId());

        // Scan cycle of 2100 ms; each cycle ends in one didRangeBeaconsInRegion call.
        beaconManager.setForegroundScanPeriod(2100L);

        // Bind to BeaconService
        beaconManager.bind(this);
    }


    /**
     * Start beacon detection
     */
    @Override
    public void startRanging() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "startRanging");


        // Nothing is scanned yet. Only a non-empty list of domain beacons leads on to the settings
        // checks and binding.
        getDomainBeacons();
    }

    /**
     * OnStop beacon detection
     */
    @Override
    public void stopRanging() {

        LogDisplayer.getInstance().displayLogMessage(TAG, "stopRanging");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the flag guards it.
        if (receiverRegistered) {
            context.unregisterReceiver(broadcastReceiver);
            receiverRegistered = false;
        }
        try {
            // beaconManager stays null when a settings check stopped before setup. A
            // RemoteException is ignored, and the status still becomes NOT_CONNECTED.
            if (beaconManager != null) {
                beaconManager.stopRangingBeaconsInRegion(region);
            }
        } catch (RemoteException e) {
        }

        updateStatus(Status.NOT_CONNECTED);
    }


    /**
     * These BeaconConsumer methods hand binding of the library's service to the context given at
     * construction.
     */
    @Override
    public Context getApplicationContext() {
        return context;
    }

    @Override
    public void unbindService(ServiceConnection connection) {
        context.unbindService(connection);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int i) {
        return context.bindService(intent, connection, i);
    }


    @Override
    public void onBeaconServiceConnect() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "onBeaconServiceConnect");

        // Update status
        updateStatus(Status.CONNECTED);

        // Remove RangeNotifier
        beaconManager.removeRangeNotifier(this);
        // Add RangeNotifier
        beaconManager.addRangeNotifier(this);
        // The notifier was removed before being added, so a repeated connect leaves a single
        // registration and each scan is delivered once. CONNECTED has already been reported, so a
        // failure here follows it with CONNECTION_FAILED.
        try {
            // Start Detecting Beacons
            beaconManager.startRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            updateStatus(Status.CONNECTION_FAILED);
        }
    }

    /**
     * Beacons detected
     */
    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        // Runs once per scan cycle even when nothing is seen. An empty list is still sent to the
        // listener.
        LogDisplayer.getInstance().displayLogMessage(TAG, "didRangeBeaconsInRegion, size=" + beacons.size());

        // Ray beacons found in this scan
        ArrayList<RayBeacon> rayBeaconList = new ArrayList<>();

        // If there are detected beacon with BeaconManager
        if (beacons.size() > 0) {
            // Not sure they're ray beacons
            for (Beacon beacon : beacons) {

                LogDisplayer.getInstance().displayLogMessage(TAG, "sensed a beacon not for sure RAY");

                // For each defined Ray domain beacon
                for (RayBeacon rayBeacon : listDefinedBeacons) {
                    // Check if it's a Ray beacon
                    RayBeacon newRayBeacon = checkIfDefinedBeacon(rayBeacon, beacon);
                    // If it is, add it to list
                    if (newRayBeacon != null) {
                        // A detected beacon matching several defined entries is added once for
                        // each match.
                        rayBeaconList.add(newRayBeacon);
                    }
                }
            }
        }

        // Broadcast new Beacons
        broadcastDetectedBeacons(rayBeaconList);

    }

    /**
     * Register BroadcastReceiver.
     */
    private void registerBroadcastReceiver() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "registerBroadcastReceiver");
        // checkRequiredSettings runs on every setting change, so this keeps a single registration.
        if (receiverRegistered) {
            return;
        }

        IntentFilter anIntentFilter = new IntentFilter();
        anIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        anIntentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        context.registerReceiver(broadcastReceiver, anIntentFilter);
        receiverRegistered = true;
    }

    /**
     * Sets the service status to the one passed in and broadcast that value
     */
    private void updateStatus(Status status) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "updateStatus " + status.name());

        currentStatus = status;
        if (callbackListener != null) {
            callbackListener.onStatusChange(status);
        }
    }

    /**
     * Broadcast detected beacons since they already passed all the filter
     **/
    private void broadcastDetectedBeacons(ArrayList<RayBeacon> rayBeaconArrayList) {

        // Sorted in place with RayBeacon's own ordering before the listener receives it.
        if (callbackListener != null && rayBeaconArrayList != null) {
            // If Ray beacons are not null
            Collections.sort(rayBeaconArrayList);
            callbackListener.onBeaconsInRange(rayBeaconArrayList);
        }
    }

    /**
     * Checks if detected beacon is actually the one saved in the domain
     */
    private RayBeacon checkIfDefinedBeacon(RayBeacon potentialDefinedBeacon, Beacon detectedBeacon) {

        // Each defined beacon's region must carry all three identifiers, or this comparison fails.
        // The result keeps the defined id, name and region but takes its distance from this
        // detection.
        if (potentialDefinedBeacon.getRegion().getId1().toUuid().equals(detectedBeacon.getId1().toUuid())
                && (potentialDefinedBeacon.getRegion().getId2().toInt() == detectedBeacon.getId2().toInt())
                && (potentialDefinedBeacon.getRegion().getId3().toInt() == detectedBeacon.getId3().toInt())) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "detected a ray beacon");
            RayBeacon rayBeacon = new RayBeacon(potentialDefinedBeacon.getId(), potentialDefinedBeacon.getDisplayName(), potentialDefinedBeacon.getRegion(), detectedBeacon.getDistance());
            return rayBeacon;
        }

        return null;

    }

    /**
     * -----------------------------------------------------------------
     * BroadcastReceiver to handle location and bluetooth options changes
     * -----------------------------------------------------------------
     */

    /**
     * Receiver to capture changes in bluetooth and location settings
     * It reevaluates state for location and bluetooth
     **/
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            LogDisplayer.getInstance().displayLogMessage(TAG, "BroadcastReceiver onReceive");

            // Actions are compared only after this null guard.
            if (intent.getAction() == null) {
                LogDisplayer.getInstance().displayLogMessage(TAG, "intent action null");
                return;
            }

            String action = intent.getAction();
            LogDisplayer.getInstance().displayLogMessage(TAG, "intent action = " + action);

            // Both actions lead to the same full re-check, which may report a disabled state or
            // set up and bind again.
            if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                RayBeaconProvider.this.checkRequiredSettings();
            } else if (action.equalsIgnoreCase(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                RayBeaconProvider.this.checkRequiredSettings();
            }
        }
    };


    /**
     * -----------------------------------------------------------------
     * Interfaces for Callback
     * -----------------------------------------------------------------
     */

    /**
     * Listener for callback of 1)detected beacons 2)service state status
     */
    public interface OnCallbackListener {

        /**
         * Status for service has changed
         *
         * @param status New status
         */
        void onStatusChange(Status status);

        /**
         * Beacons detected in range
         *
         * @param beaconList the list of beacons that has been detected
         */
        void onBeaconsInRange(ArrayList<RayBeacon> beaconList);

    }

    /**
     * -----------------------------------------------------------------
     * BEACON STATUS ENUM
     * -----------------------------------------------------------------
     */

    // Status for the service
    public enum Status {
        NOT_CONNECTED, // Not connected to the service (i.e. not bound/connected to service when status was asked)
        BLUETOOTH_ON, // Bluetooth was turned on
        BLUETOOTH_OFF, // Bluetooth was turned off
        LOCATION_ENABLED, // Location was turned on
        LOCATION_DISABLED, // Location was turned off
        BLUETOOTH_AND_LOCATION_DISABLED, // Bluetooth and location were both turned off
        CONNECTED, // Connected to the service
        CONNECTING, // In the process of connecting
        /**
         * Location permission is missing; the checks stop before the receiver is registered.
         */
        PERMISSIONS_REQUIRED,
        /**
         * Fetching the domain beacons failed, or ranging could not start after connecting.
         */
        CONNECTION_FAILED,
        /**
         * The domain returned a null or empty beacon list, so scanning is never set up.
         */
        NO_BEACONS;
    }

    /**
     * -----------------------------------------------------------------
     * DOMAIN BEACONS
     * -----------------------------------------------------------------
     */

    private void getDomainBeacons() {

        FooPetition beaconPetition = Petition.getDomainBeacons(context).setPetitionListener(new PetitionListener(null) {
            @Override
            public void onSuccessful(Object response, boolean nextCall) {

                // The petition's response is cast without a check, so it must be a
                // DomainBeaconsHandler.
                DomainBeaconsHandler handler = (DomainBeaconsHandler) response;
                listDefinedBeacons = handler.getBeacons();

                // The list is replaced before this check. A null or empty result reports
                // NO_BEACONS and the settings are not checked.
                if (listDefinedBeacons == null || listDefinedBeacons.isEmpty()){
                    updateStatus(Status.NO_BEACONS);
                    return;
                }
                // The defined beacons are saved, go on with the settings checks
                checkRequiredSettings();

            }

            @Override
            public void onFailed() {
                // All three failure callbacks report CONNECTION_FAILED, so the listener cannot
                // tell them apart.
                updateStatus(Status.CONNECTION_FAILED);
                return;
            }

            @Override
            public void onRequestError(Inquiry<String> responseError) {
                updateStatus(Status.CONNECTION_FAILED);
                return;
            }

            @Override
            public void onConnectionNotAvailable(Inquiry<String> connectionNotAvailable) {
                updateStatus(Status.CONNECTION_FAILED);
                return;
            }

        });
        beaconPetition.setShouldCache(true, true);
        beaconPetition.run();
    }
}
