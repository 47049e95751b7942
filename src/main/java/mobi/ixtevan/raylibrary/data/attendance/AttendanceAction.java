/*
 * Holds one attendance check-in as a mutable value: the geofence event or beacon behind it, the
 * domain id, an auto flag, a timestamp and an in-geofence flag. The constructor sets all six
 * fields, and each field has a plain getter and setter, so any holder of the object can change it
 * after creation.
 */
package mobi.ixtevan.raylibrary.data.attendance;

import mobi.ixtevan.raylibrary.data.beacon.AttendanceBeacon;
import mobi.ixtevan.raylibrary.data.location.geofencing.model.RayGeofenceEvent;

public class AttendanceAction {
    /**
     * Attendance action
     * Represents an attendance received to check-in for attendance
     * Could be automatic or manual check-in
     **/

    private RayGeofenceEvent geofenceEvent;

    private AttendanceBeacon attendanceBeacon;

    private String domainID;

    /**
     * Kept as an int rather than a boolean; this class gives no meaning to particular values and
     * does not restrict them.
     */
    private int is_Auto;

    private long finalTimestamp;

    /**
     * Also an int flag, stored and returned unchanged with no range check.
     */
    private int inGeofence;

    /**
     * Neither the geofence event nor the beacon is checked here, so either or both may arrive as
     * null.
     */
    public AttendanceAction(RayGeofenceEvent geofenceEvent, AttendanceBeacon attendanceBeacon, String domainID, int is_Auto, long finalTimestamp, int inGeofence) {
        this.geofenceEvent = geofenceEvent;
        this.attendanceBeacon = attendanceBeacon;
        this.domainID = domainID;
        this.is_Auto = is_Auto;
        this.finalTimestamp = finalTimestamp;
        this.inGeofence = inGeofence;
    }

    public RayGeofenceEvent getGeofenceEvent() {
        return geofenceEvent;
    }

    public void setGeofenceEvent(RayGeofenceEvent geofenceEvent) {
        this.geofenceEvent = geofenceEvent;
    }

    public AttendanceBeacon getAttendanceBeacon() {
        return attendanceBeacon;
    }

    public void setAttendanceBeacon(AttendanceBeacon attendanceBeacon) {
        this.attendanceBeacon = attendanceBeacon;
    }

    public String getDomainID() {
        return domainID;
    }

    public void setDomainID(String domainID) {
        this.domainID = domainID;
    }

    public int getIs_Auto() {
        return is_Auto;
    }

    public void setIs_Auto(int is_Auto) {
        this.is_Auto = is_Auto;
    }

    public long getFinalTimestamp() {
        return finalTimestamp;
    }

    public void setFinalTimestamp(long finalTimestamp) {
        this.finalTimestamp = finalTimestamp;
    }

    public int getInGeofence() {
        return inGeofence;
    }

    public void setInGeofence(int inGeofence) {
        this.inGeofence = inGeofence;
    }
}
