/*
 * Represents a BLE beacon keyed by uuid, major and minor. An instance can be built from an
 * AltBeacon Beacon, from a JSON entry through parseJSON, or from another instance. getJSONObject
 * writes it back out as org.json with an in flag and an optional timestamp. getIdentifier and the
 * static getIdentifierFromBeacon both produce the same lowercase uuid-major-minor key, so a stored
 * FooBeacon and a freshly scanned Beacon with the same ids yield equal strings.
 */
package mobi.ixtevan.raylibrary.object;

import java.io.Serializable;

import org.altbeacon.beacon.Beacon;
import org.json.JSONException;
import org.json.JSONObject;

public class FooBeacon implements Serializable {
    private static final long serialVersionUID = -3068676600095553490L;
    private String uuid;
    private int major;
    private int minor;
    private boolean in_out;
    private int proximity;
    private int rssi;
    /**
     * A value of 0 means unset, and getJSONObject leaves the timestamp key out in that case.
     */
    private long timestamp = 0;

    public FooBeacon() {
    }

    /**
     * Copies through the getters. Because getUuid lowercases, the copy stores the lowercased uuid,
     * and the source must have a non-null uuid.
     */
    public FooBeacon(FooBeacon object){
        this.uuid = object.getUuid();
        this.major = object.getMajor();
        this.minor = object.getMinor();
        this.rssi = object.getRssi();
        this.timestamp = object.getTimestamp();
        this.in_out = object.isIn_out();
    }

    /**
     * Stores the first id as a UUID string and the other two as ints. proximity is filled from the
     * beacon's transmit power, while in_out and timestamp keep their defaults of false and 0.
     */
    public FooBeacon(Beacon beacon) {
        this.uuid = beacon.getId1().toUuid().toString();
        this.major = beacon.getId2().toInt();
        this.minor = beacon.getId3().toInt();
        this.rssi = beacon.getRssi();
        this.proximity = beacon.getTxPower();
    }

    /**
     * For example, uuid "ABC", major 1 and minor 2 give "abc-1-2".
     */
    public String getIdentifier() {
        return (uuid.toLowerCase() +  "-" + major + "-" + minor);
    }

    public static String getIdentifierFromBeacon(Beacon beacon) {
        // UUID.toString is already lowercase and the ints are digits, so the final toLowerCase
        // matches the format of getIdentifier.
        return (beacon.getId1().toUuid() +  "-" + beacon.getId2().toInt() + "-" + beacon.getId3().toInt()).toLowerCase();
    }

    /**
     * Reads only uuid, major and minor. org.json gives "" and 0 for missing keys, and every other
     * field keeps its default.
     */
    public static FooBeacon parseJSON(JSONObject response) throws JSONException {
        FooBeacon beacon = new FooBeacon();
        beacon.setUuid(response.optString("uuid"));
        beacon.setMajor(response.optInt("major"));
        beacon.setMinor(response.optInt("minor"));
        return beacon;
    }

    public JSONObject getJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("uuid", uuid);
        // The boolean is sent as a number, 1 for true and 0 for false.
        object.put("in", in_out ? 1 : 0);
        object.put("major", major);
        object.put("minor", minor);
        object.put("proximity", proximity);
        if (timestamp != 0) {
            object.put("timestamp", timestamp);
        }
        return object;
    }

    /**
     * Lowercases on every read, although the field and the uuid written by getJSONObject keep
     * their original case. This throws if uuid was never set.
     */
    public String getUuid() {
        return uuid.toLowerCase();
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public boolean isIn_out() {
        return in_out;
    }

    public void setIn_out(boolean in_out) {
        this.in_out = in_out;
    }

    public int getProximity() {
        return proximity;
    }

    public void setProximity(int proximity) {
        this.proximity = proximity;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
