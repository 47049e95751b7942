/*
 * Holds the three beacon-related lists of one domain reply, each stored exactly as passed to the
 * constructor, without copying.
 */
package mobi.ixtevan.raylibrary.data.api.responses.DoorBeacon;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.data.api.responses.ApiResponse;
import mobi.ixtevan.raylibrary.object.FooBeacon;
import mobi.ixtevan.raylibrary.object.RayBeacon;
import mobi.ixtevan.raylibrary.object.RayBluetoothDevice;

/**
 * Response containing the door beacons, the general beacons and the door bluetooth devices of the domain
 **/

public class GetDomainBeaconApiResponse implements ApiResponse {

    private ArrayList<RayBeacon> beacons;

    /**
     * Beacons of the FooBeacon type, kept apart from the RayBeacon list.
     */
    private ArrayList<FooBeacon> fooBeacons;

    /**
     * Bluetooth devices of the domain, separate from both beacon lists.
     */
    private ArrayList<RayBluetoothDevice> bluetoothDevices;

    public GetDomainBeaconApiResponse(ArrayList<RayBeacon> beacons, ArrayList<FooBeacon> fooBeacons, ArrayList<RayBluetoothDevice> bluetoothDevices) {
        this.beacons = beacons;
        this.fooBeacons = fooBeacons;
        this.bluetoothDevices = bluetoothDevices;
    }
}
