/*
 * Ranges iBeacon-layout frames through the AltBeacon library and reports, each scan cycle, which
 * of a caller-supplied list of known beacons are in range. Callers set a delegate and the known
 * beacons, then call setUpBeacons, which adds the layout parser, fixes the scan timing and binds
 * to the beacon service. Once the service connects, ranging starts on a region with no
 * identifiers, and matching against the known list happens in the range callback. Each callback
 * rebuilds one shared list of matches, keeps at most three, and hands it to the delegate.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import mobi.ixtevan.raylibrary.BeaconLocator.util.PreferencesUtil;
import mobi.ixtevan.raylibrary.object.BeaconInformation;
import mobi.ixtevan.raylibrary.object.RayBeacon;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class DoorBeaconManager implements BeaconConsumer
{

    private static final String TAG = DoorBeaconManager.class.getSimpleName();
    /**
     * In the library's layout syntax: match bytes 2-3 against 0215, read identifiers from bytes
     * 4-19, 20-21 and 22-23, and read measured power from byte 24.
     */
    private static final String BEACON_FILTER = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";
    private BeaconManager mBeaconManager;
    private Region mRegion;
    private Context mContext;
    /**
     * One list reused across callbacks: it is cleared at the start of each cycle, and the same
     * object is passed to the delegate every time.
     */
    private ArrayList<BeaconInformation> maxThreeDoorBeacons = new ArrayList<BeaconInformation>();
    private ArrayList<RayBeacon> rayBeacons = new ArrayList<RayBeacon>();
    private DoorBeaconDelegate doorBeaconDelegate;

    public DoorBeaconManager(Context context){
        this.mContext = context;
    }

    public void setDelegate(DoorBeaconDelegate doorBeaconDelegate){
        this.doorBeaconDelegate = doorBeaconDelegate;
    }

    /**
     * Call after setDelegate, because the range callback calls the delegate without a null check.
     */
    public void setUpBeacons() {

        LogDisplayer.getInstance().displayLogMessage(TAG, "setUpBeacons");
        mBeaconManager = BeaconManager.getInstanceForApplication(mContext);
        mBeaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout(BEACON_FILTER));

        setUpBeaconManager();
    }

    public void stopRanging()
    {
        try {
            // Skips the call when setUpBeacons has not run yet, since mRegion is only assigned
            // there.
            if(mBeaconManager!=null){
                LogDisplayer.getInstance().displayLogMessage(TAG, "stop ranging");
            mBeaconManager.stopRangingBeaconsInRegion(mRegion);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void setUpBeaconManager() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "setUpBeaconManager");
        // All three identifiers are null, so the region matches every beacon the parser accepts
        // and the filtering is left to the range callback.
        mRegion = new Region(PreferencesUtil.getDefaultRegionName(getApplicationContext()), null, null, null);
            S.prefs.saveRegionID(mRegion.getUniqueId());
        try {
            // Set the scan period
            mBeaconManager.setForegroundScanPeriod(6100l);
            mBeaconManager.setForegroundBetweenScanPeriod(0l);
            mBeaconManager.updateScanPeriods();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Connect service to manage the monitor functions.
        mBeaconManager.bind(this);
    }

    public void setBeacons(ArrayList<RayBeacon> rayBeacons){
        this.rayBeacons = rayBeacons;
    }

    @Override
    public void onBeaconServiceConnect() {
        LogDisplayer.getInstance().displayLogMessage(
                TAG, "onBeaconServiceConnect");

        mBeaconManager.addRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region)
            {
                LogDisplayer.getInstance().displayLogMessage(
                        TAG, "about to enter did range in manager");
                maxThreeDoorBeacons.clear();
                if (beacons != null && beacons.size() > 0)
                {
                    for(int i=0; i<beacons.size(); i++){
                        Beacon b = ((ArrayList<Beacon>)beacons).get(i);
                        LogDisplayer.getInstance().displayLogMessage(TAG, "sensed a beacon not for sure RAY");
                        for(RayBeacon s: rayBeacons){
                            // A sensed beacon matches a known one when its UUID and both integer
                            // identifiers are equal; the break stops at the first match, so each
                            // sensed beacon adds at most one entry.
                            if(s.getRegion().getId1().toUuid().equals(b.getId1().toUuid())
                                    && s.getRegion().getId2().toInt() == b.getId2().toInt()
                                    && s.getRegion().getId3().toInt() == b.getId3().toInt()){
                                BeaconInformation r = new BeaconInformation(s,b.getDistance());
                                LogDisplayer.getInstance().displayLogMessage(TAG, "test beacon");
                                maxThreeDoorBeacons.add(r);
                                break;
                            }
                        }

                    }
                }

                // With five matches, the list is sorted by BeaconInformation's natural order, then
                // indices 4 and 3 are removed, leaving 0 to 2. Removing from the end keeps the
                // remaining indices valid.
                if(maxThreeDoorBeacons.size()>3){
                    Collections.sort(maxThreeDoorBeacons);
                    for(int j=maxThreeDoorBeacons.size()-1;j>2;j--){
                        maxThreeDoorBeacons.remove(j);
                    }
                }
                LogDisplayer.getInstance().displayLogMessage(TAG, "about to send beacons");
                // Also called when nothing matched, so the delegate receives an empty list rather
                // than no call.
                doorBeaconDelegate.gotSomeBeacons(maxThreeDoorBeacons);
            }

        });

        // Starts the range monitor on the given beacon region.
        try {
            mBeaconManager.startRangingBeaconsInRegion(mRegion);
        } catch (RemoteException e) {
        }
    }

    @Override
    public Context getApplicationContext()
    {
        return mContext;
    }

    @Override
    public void unbindService(ServiceConnection connection)
    {
        LogDisplayer.getInstance().displayLogMessage(
                TAG, "unbindService ");
        mContext.unbindService(connection);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int mode)
    {
        LogDisplayer.getInstance().displayLogMessage(
                TAG, "bindService ");
        return mContext.bindService(intent, connection, mode);
    }

    public void unbindDoorBeacons()
    {
        LogDisplayer.getInstance().displayLogMessage(
                TAG, "unbindDoorBeacons ");
        // Throws NullPointerException if setUpBeacons was never called, because mBeaconManager is
        // still null.
        mBeaconManager.unbind(this);
    }
}
