/*
 * Callback that receives the known beacons found in one ranging pass.
 */
package mobi.ixtevan.raylibrary.activity;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.object.BeaconInformation;

public interface DoorBeaconDelegate
{
    public void gotSomeBeacons(ArrayList<BeaconInformation> maxThreeRayBeacons);
}
