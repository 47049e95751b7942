/*
 * Parses feature configuration from a successful response: optional attendance settings, the list
 * of features with any custom names, and optional categories. handleSuccess resets every list
 * first, so the getters reflect only the latest success. When "attendance_settings" is present,
 * its offices become RayGeofence regions and its beacons become AttendanceBeacon entries. Both are
 * then bundled with the domain id and the two check-in modes into one AttendanceSettings object.
 * Feature names are collected in the same order as the features.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import android.util.Log;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.data.beacon.AttendanceBeacon;
import mobi.ixtevan.raylibrary.data.location.geofencing.model.RayGeofence;
import mobi.ixtevan.raylibrary.features.attendance.settings.AttendanceSettings;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.object.HomeCategory;

public class FeaturesListHandler extends BaseHandler {

    private ArrayList<HomeCategory> homeCategories = new ArrayList<>();
    private ArrayList<Feature> mFeatures = new ArrayList<>();
    private ArrayList<String> mFeaturesNames = new ArrayList<>();
    private ArrayList<RayGeofence> geofencingRegions = new ArrayList<>();
    private ArrayList<AttendanceBeacon> attendanceBeacons = new ArrayList<>();
    /**
     * Copied from the attendance settings object; these keep their previous values when a response
     * has no attendance settings.
     */
    private String id;
    private String domainId;
    private Integer autoCheckinMode;
    private Integer manualCheckinMode;
    /**
     * Rebuilt on each success that carries attendance settings, or set to null when
     * "attendance_settings" is absent; setAttendanceSettings lets callers replace it directly.
     */
    private AttendanceSettings attendanceSettings;

    public AttendanceSettings getAttendanceSettings() {
        return attendanceSettings;
    }

    public void setAttendanceSettings(AttendanceSettings attendanceSettings) {
        this.attendanceSettings = attendanceSettings;
    }

    @Override
    public void handleSuccess(JSONObject result) throws Exception {
        super.handleSuccess(result);
        // Fresh lists on every call, so results from an earlier response never mix with the new
        // ones.
        homeCategories = new ArrayList<>();
        mFeatures = new ArrayList<>();
        mFeaturesNames = new ArrayList<>();
        geofencingRegions = new ArrayList<>();
        attendanceBeacons = new ArrayList<>();
        Log.e("testing","FeaturesListHandler handleSuccess");

        JSONObject attendanceSettings = null;

        if(response.has("attendance_settings")){
            attendanceSettings = response.optJSONObject("attendance_settings");
        }else {
            this.attendanceSettings = null;
        }

        if(attendanceSettings != null){
            geofencingRegions = new ArrayList<>();
            attendanceBeacons = new ArrayList<>();
            // Prepending "" turns id and domain_id into strings whatever JSON type they arrive as,
            // e.g. a numeric 42 becomes "42".
            id = ""+attendanceSettings.get("id");
            domainId = ""+attendanceSettings.get("domain_id");
            // Cast directly, so both check-in modes must arrive as JSON integers or a
            // ClassCastException is thrown.
            autoCheckinMode = (Integer) attendanceSettings.get("auto_checkin_mode");
            manualCheckinMode = (Integer) attendanceSettings.get("manual_checkin_mode");
            JSONArray geofenceRegionsArray = attendanceSettings.optJSONArray("attendance_offices");

            // Each office needs a nested "location" object whose latitude and longitude are
            // strings holding decimals, parsed with Double.parseDouble, e.g. "24.5" becomes 24.5;
            // every geofence gets the same fixed radius of 200.
            for(int i=0;i<geofenceRegionsArray.length();i++){
                JSONObject locationObject = geofenceRegionsArray.getJSONObject(i);
                RayGeofence geofence = new RayGeofence.GeofenceBuilder(""+locationObject.get("id"))
                        .setLatitude(Double.parseDouble((String) locationObject.getJSONObject("location").get("latitude")))
                        .setLongitude(Double.parseDouble((String) locationObject.getJSONObject("location").get("longitude")))
                        .setRadius(200)
                        .build();
                geofencingRegions.add(geofence);
            }

            JSONArray attendanceBeaconsRegionsArray = attendanceSettings.optJSONArray("attendance_beacons");

            // Each entry needs a nested "beacon" object whose major and minor are numeric strings,
            // e.g. "7" becomes 7; a non-string value fails the cast and a non-numeric one fails
            // parseInt. beacon_id is converted to a string.
            for(int i=0;i<attendanceBeaconsRegionsArray.length();i++){
                JSONObject attendanceBeaconObject = attendanceBeaconsRegionsArray.getJSONObject(i);
                AttendanceBeacon attendanceBeacon = new AttendanceBeacon(
                        Integer.parseInt((String)attendanceBeaconObject
                                .getJSONObject("beacon")
                                .get("major")),
                        Integer.parseInt((String)attendanceBeaconObject
                                .getJSONObject("beacon")
                                .get("minor")),
                        ""+ attendanceBeaconObject.get("beacon_id")
                );
                attendanceBeacons.add(attendanceBeacon);
            }
            // The settings object takes domainId, not id; id is reachable only through getId.
            this.attendanceSettings = new AttendanceSettings(domainId,geofencingRegions,attendanceBeacons,autoCheckinMode,manualCheckinMode);
            Log.e("testing","FeaturesListHandler AttendanceSettings geofencing regions: "+geofencingRegions.size());
            Log.e("testing","FeaturesListHandler AttendanceSettings attendancbeacons : "+attendanceBeacons.size());
        }

        // Each "data" entry wraps its feature details in a "feature" object; an optional
        // "customization" object may supply a display name.
        JSONArray data = response.optJSONArray("data");
        int len = data.length();

        for (int i = 0; i < len; i++) {
            JSONObject jsonFeature = data.getJSONObject(i);
            JSONObject featObj = jsonFeature.optJSONObject("feature");

            Feature feature = new Feature(featObj);

            // A missing or empty customization name leaves the feature untouched; only a non-empty
            // one is passed to setCustomization.
            String name ="";
            if(jsonFeature.optJSONObject("customization") != null){
                name = jsonFeature.optJSONObject("customization").optString("name");
            }

            if (!name.isEmpty()){
                feature.setCustomization(name);
            }
            mFeatures.add(feature);
            // Added right after its feature, so the two lists share indexes.
            mFeaturesNames.add(feature.getName());
        }

        // Categories are optional; without the key the list stays as the empty one created at the
        // top.
        if (response.has("categories")) {
            JSONArray categories = response.optJSONArray("categories");
            int categorySize = categories.length();

            for (int i = 0; i < categorySize; i++) {
                homeCategories.add(new HomeCategory(categories.getJSONObject(i)));
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getDomainId() {
        return domainId;
    }

    public ArrayList<RayGeofence> getGeofencingRegions() {
        return geofencingRegions;
    }

    public ArrayList<AttendanceBeacon> getAttendanceBeacons() {
        return attendanceBeacons;
    }

    public ArrayList<HomeCategory> getCategories() {
        return homeCategories;
    }

    public ArrayList<Feature> getFeatures() {
        return mFeatures;
    }

    public ArrayList<String> getFeaturesNames() {
        return mFeaturesNames;
    }

    @Override
    public void handleError(JSONObject response, String errorCode, String errorMsg) throws Exception {
        super.handleError(response, errorCode, errorMsg);
    }
}
