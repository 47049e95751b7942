/*
 * Splits a door-access response into three lists: beacons from door_access, Bluetooth devices from
 * mac_address_doors, and general beacons from general. Unlike most handlers here, handleSuccess
 * does not call the base success method and reads the nested response object from its argument
 * itself. Every list is recreated on each success, a missing array yields an empty list, and the
 * getters return null before the first success.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.FooBeacon;
import mobi.ixtevan.raylibrary.object.RayBeacon;
import mobi.ixtevan.raylibrary.object.RayBluetoothDevice;

public class DomainBeaconsHandler extends BaseHandler {

    private ArrayList<RayBeacon> rayBeacons;
    private ArrayList<RayBluetoothDevice> rayBluetoothDevices;
    private ArrayList<FooBeacon> generalBeacons;

    public DomainBeaconsHandler() {
        super();
    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        // getJSONObject requires the response key, while the three arrays inside it are optional.
        JSONObject data = response.getJSONObject("response");
        JSONArray doors = data.optJSONArray("door_access");
        // A null array counts as zero length so its loop is skipped; for example, a response
        // without door_access gives an empty rayBeacons list.
        int count = doors == null ? 0 : doors.length();
        rayBeacons = new ArrayList<>();
        JSONObject door;
        for (int i = 0; i < count; i++) {
            door = doors.getJSONObject(i);
            // Each RayBeacon is given its position i in the door_access array.
            rayBeacons.add(new RayBeacon(door, i));
        }

        JSONArray bleDoors = data.optJSONArray("mac_address_doors");
        count = bleDoors == null ? 0 : bleDoors.length();
        rayBluetoothDevices = new ArrayList<>();
        JSONObject rayBleDevice;
        for (int i = 0; i < count; i++) {
            rayBleDevice = bleDoors.getJSONObject(i);
            rayBluetoothDevices.add(new RayBluetoothDevice(rayBleDevice));
        }
        JSONArray generalBleDoors = data.optJSONArray("general");
        count = generalBleDoors == null ? 0 : generalBleDoors.length();
        generalBeacons = new ArrayList<FooBeacon>();
        JSONObject genBeac;
        for (int i = 0; i < count; i++) {
            genBeac = generalBleDoors.getJSONObject(i);
            // General beacons come from the static FooBeacon.parseJSON rather than a constructor.
            generalBeacons.add(FooBeacon.parseJSON(genBeac));
        }
    }

    @Override
    public void handleError(JSONObject response, String errorMessage, String errorCode) throws Exception {
        super.handleError(response, errorMessage, errorCode);
    }

    public ArrayList<RayBeacon> getBeacons() {
        return this.rayBeacons;
    }

    public ArrayList<FooBeacon> getGeneralBeacons() {
        return generalBeacons;
    }

    public ArrayList<RayBluetoothDevice> getRayBluetoothDevices() {
        return this.rayBluetoothDevices;
    }
}
