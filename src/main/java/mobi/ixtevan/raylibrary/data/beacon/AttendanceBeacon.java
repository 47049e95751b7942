/*
 * Identifies one attendance beacon by its major and minor numbers and a beaconID string, on top of
 * RayBaseObject. The constructor sets all three values, and each can be replaced later through its
 * setter with no validation.
 */
package mobi.ixtevan.raylibrary.data.beacon;

import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class AttendanceBeacon extends RayBaseObject{

    private int major;

    private int minor;

    private String beaconID;

    public AttendanceBeacon(int major, int minor, String beaconID) {
        this.major = major;
        this.minor = minor;
        this.beaconID = beaconID;
    }

    public int getMajor() {
        return major;
    }

    public String getBeaconID() {
        return beaconID;
    }

    public void setBeaconID(String beaconID) {
        this.beaconID = beaconID;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }
}
