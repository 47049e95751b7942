/*
 * Models a nearby Bluetooth device with a MAC address, a name and an integer distance value. A
 * device built from JSON starts with distance 0 until setDistance is called. Equality and hashCode
 * both use only the MAC address, so entries with the same address collapse in hash-based
 * collections. Natural ordering puts larger distance values first.
 */
package mobi.ixtevan.raylibrary.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A object modeling a Bluetooth Device and its MAC address and approximate distance
 */
public class RayBluetoothDevice implements Comparable<RayBluetoothDevice> {

    //region Variables

    private String MACAddress;

    private int distance;

    private String name;

    //endregion

    //region Constructors

    public RayBluetoothDevice(String MACAddress, int signalPower, String name) {
        this.MACAddress = MACAddress;
        // The signalPower argument is stored as the distance, unchanged.
        this.distance = signalPower;
        this.name = name;
    }

    public RayBluetoothDevice(JSONObject json) throws JSONException {
        // A missing key leaves the name or the MAC address null.
        if (json.has("display_name")) {
            this.name = json.getString("display_name");
        }
        if (json.has("mac_address")) {
            this.MACAddress = json.getString("mac_address");
        }
        this.distance = 0;
    }

    //endregion

    //region Getters & Setters

    public String getMACAddress() {
        return MACAddress;
    }

    public void setMACAddress(String MACAddress) {
        this.MACAddress = MACAddress;
    }


    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    //endregion

    //region Overrides

    @Override
    public boolean equals(Object o) {
        if (o instanceof RayBluetoothDevice) {
            RayBluetoothDevice d = (RayBluetoothDevice) o;
            // Two null MAC addresses count as equal, matching hashCode, which returns 0 for null.
            if (this.MACAddress == null ? d.getMACAddress() == null : this.MACAddress.equals(d.getMACAddress())) {
                return true;
            }
        } else {
            return false;
        }

        return false;
    }

    @Override
    public int compareTo(RayBluetoothDevice another) {
        // This sorts in descending order. For example, with another at 10 and this at 4 the result
        // is 6, so this sorts after another.
        return another.distance - this.distance;
    }

    @Override
    public int hashCode() {
        return MACAddress == null ? 0 : MACAddress.hashCode();
    }

    @Override
    public String toString() {
        // The output ends with a newline; for example, a device named Phone with distance 5 gives
        // "Phone 5\n".
        return this.getName() + " " + this.getDistance() + "\n";
    }

    //endregion

}
