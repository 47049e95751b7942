/*
 * Holds one domain's attendance configuration (domain id, geofences, attendance beacons and two
 * integer check-in modes) and converts it to and from JSON. One constructor takes the values
 * directly; the other parses a JSONObject, and getJSON writes the same keys back, so a settings
 * object can be saved as text and rebuilt. Geofence entries are parsed and serialized by
 * RayGeofence itself, while beacons are read and written here as objects with major, minor and
 * beacon_id.
 */
package mobi.ixtevan.raylibrary.features.attendance.settings;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.raylibrary.data.beacon.AttendanceBeacon;
import mobi.ixtevan.raylibrary.data.location.geofencing.model.RayGeofence;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceSettings {

    /**
     * The parser and getJSON share these key names, so changing one changes both the stored format
     * and which already stored text can still be read back.
     */
    private static final String KEY_DOMAIN_ID = "domain_id";
    private static final String KEY_LIST_GEOFENCES = "list_geofences";
    private static final String KEY_AUTO_CHECKIN_MODE = "auto_checkin_mode";
    private static final String KEY_MANUAL_CHECKIN_MODE = "manual_checkin_mode";
    private static final String KEY_ATTENDANCE_BEACONS = "attendance_beacons";

    private String domainId;
    private List<RayGeofence> listGeofences;
    private int manualCheckinMode;
    private int autoCheckinMode;
    /**
     * Null when the JSON had no beacon list or the object was built from a null JSONObject.
     */
    private ArrayList<AttendanceBeacon> attendanceBeacons;

    /**
     * @param domainId          Domain Id
     * @param listGeofences     Geofence List
     * @param autoCheckinMode   Auto checkin mode
     * @param manualCheckinMode Manual checkin mode
     * @param attendanceBeacons beacon list
     */
    public AttendanceSettings(String domainId, List<RayGeofence> listGeofences,
                              ArrayList<AttendanceBeacon> attendanceBeacons,
                              int autoCheckinMode, int manualCheckinMode) {
        this.domainId = domainId;
        this.listGeofences = listGeofences;
        this.autoCheckinMode = autoCheckinMode;
        this.manualCheckinMode = manualCheckinMode;
        this.attendanceBeacons = attendanceBeacons;
    }

    /**
     * @param object raw JSON data
     */
    public AttendanceSettings(JSONObject object) {
        // A null object leaves every field at its default: null references and zero modes.
        if (object == null) return;
        // Keys are read in order inside one try block; if any read throws, the remaining keys are
        // skipped and fields already set keep their values.
        try {
            if (!object.isNull(KEY_DOMAIN_ID)) {
                domainId = object.getString(KEY_DOMAIN_ID);
            }
            // isNull is true for a missing key and for an explicit JSON null, so either case
            // leaves the list null rather than empty.
            if (!object.isNull(KEY_LIST_GEOFENCES)) {
                JSONArray geofencesArray = object.getJSONArray(KEY_LIST_GEOFENCES);
                listGeofences = new ArrayList<>(geofencesArray.length());
                for (int contGeofences = 0; contGeofences < geofencesArray.length(); contGeofences++) {
                    JSONObject geofenceObject = geofencesArray.getJSONObject(contGeofences);
                    listGeofences.add(new RayGeofence(geofenceObject));
                }
            }
            if (!object.isNull(KEY_AUTO_CHECKIN_MODE)) {
                autoCheckinMode = object.getInt(KEY_AUTO_CHECKIN_MODE);
            }
            if (!object.isNull(KEY_MANUAL_CHECKIN_MODE)) {
                manualCheckinMode = object.getInt(KEY_MANUAL_CHECKIN_MODE);
            }
            if (!object.isNull(KEY_ATTENDANCE_BEACONS)) {
                JSONArray beaconsArray = object.getJSONArray(KEY_ATTENDANCE_BEACONS);
                attendanceBeacons = new ArrayList<>(beaconsArray.length());
                for (int contBeacons = 0; contBeacons < beaconsArray.length(); contBeacons++) {
                    JSONObject beaconObject = beaconsArray.getJSONObject(contBeacons);
                    // Each beacon element must carry major, minor and beacon_id, the same names
                    // getJSON writes.
                    attendanceBeacons.add(new AttendanceBeacon(beaconObject.getInt("major"), beaconObject.getInt("minor"), beaconObject.getString("beacon_id")));
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Gets JSON representation of attendance settings
     *
     * @return json
     */
    public JSONObject getJSON() {
        JSONObject obj = new JSONObject();
        try {
            if (domainId != null) {
                obj.put(KEY_DOMAIN_ID, domainId);
            }
            // Empty lists are not written, so after a round trip an empty list comes back as null;
            // for example, settings with zero geofences reload with getListGeofences() returning
            // null.
            if (listGeofences != null && !listGeofences.isEmpty()) {
                JSONArray array = new JSONArray();
                for (RayGeofence geofence : listGeofences) {
                    array.put(geofence.getJSON());
                }
                obj.put(KEY_LIST_GEOFENCES, array);
            }
            if (attendanceBeacons != null && !attendanceBeacons.isEmpty()) {
                JSONArray array = new JSONArray();
                for (AttendanceBeacon beacon : attendanceBeacons) {
                    array.put(new JSONObject().put("major", beacon.getMajor()).put("minor", beacon.getMinor()).put("beacon_id", beacon.getBeaconID()));
                }
                obj.put(KEY_ATTENDANCE_BEACONS, array);
            }
            // Both modes are always written, so a reloaded object gets the same two ints even when
            // they are zero.
            obj.put(KEY_AUTO_CHECKIN_MODE, autoCheckinMode);
            obj.put(KEY_MANUAL_CHECKIN_MODE, manualCheckinMode);

        } catch (Exception e) {

        }
        return obj;
    }


    /**
     * Gets JSON representation in String format
     *
     * @return json in String format
     */
    public String getJSONString() {
        // This text is what AttendanceSettingsStore persists for a domain.
        return getJSON().toString();
    }

    public ArrayList<AttendanceBeacon> getAttendanceBeacons() {
        return attendanceBeacons;
    }


    /**
     * @return auto check in mode
     */
    public int getAutoCheckinMode() {
        return autoCheckinMode;
    }

    /**
     * @return manual check in mode
     */
    public int getManualCheckinMode() {
        return manualCheckinMode;
    }

    public String getDomainId() {
        return domainId;
    }


    public List<RayGeofence> getListGeofences() {
        return listGeofences;
    }
}
