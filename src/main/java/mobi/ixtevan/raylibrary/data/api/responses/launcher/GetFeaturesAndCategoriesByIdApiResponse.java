/*
 * Carries one domain's launcher configuration as the API returns it: home categories, features and
 * their names, geofencing regions, attendance beacons and attendance settings, plus the record and
 * domain ids. All eight fields are assigned only in the constructor and exposed through getters,
 * with no setters. Each getter hands back the stored list object itself, so a caller that modifies
 * a returned list changes what later callers of that getter see.
 */
package mobi.ixtevan.raylibrary.data.api.responses.launcher;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.data.api.responses.ApiResponse;
import mobi.ixtevan.raylibrary.data.beacon.AttendanceBeacon;
import mobi.ixtevan.raylibrary.data.location.geofencing.model.RayGeofence;
import mobi.ixtevan.raylibrary.features.attendance.settings.AttendanceSettings;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.object.HomeCategory;

/**
 * Response containing the accessible categories and features by this domain
 **/

public class GetFeaturesAndCategoriesByIdApiResponse implements ApiResponse {

    private String id;

    private String domainId;

    private ArrayList<RayGeofence> geofencingRegions;

    private ArrayList<AttendanceBeacon> attendanceBeacons;

    private ArrayList<HomeCategory> homeCategories;

    private ArrayList<Feature> mFeatures;

    private ArrayList<String> mFeaturesNames;

    private AttendanceSettings attendanceSettings;

    /**
     * Stores each argument as given, without null checks or copies, so a null list stays null and
     * its getter then returns null.
     */
    public GetFeaturesAndCategoriesByIdApiResponse(String id, String domainId, ArrayList<RayGeofence> geofencingRegions, ArrayList<AttendanceBeacon> attendanceBeacons, ArrayList<HomeCategory> homeCategories, ArrayList<Feature> mFeatures, ArrayList<String> mFeaturesNames, AttendanceSettings attendanceSettings) {
        this.id = id;
        this.domainId = domainId;
        this.geofencingRegions = geofencingRegions;
        this.attendanceBeacons = attendanceBeacons;
        this.homeCategories = homeCategories;
        this.mFeatures = mFeatures;
        this.mFeaturesNames = mFeaturesNames;
        this.attendanceSettings = attendanceSettings;
    }

    /**
     * Returns the homeCategories field; the getter name drops the home prefix.
     */
    public ArrayList<HomeCategory> getCategories() {
        return homeCategories;
    }

    public ArrayList<Feature> getFeatures() {
        return mFeatures;
    }

    /**
     * Feature names are kept as their own list, apart from getFeatures, and nothing here keeps the
     * two lists the same length or order.
     */
    public ArrayList<String> getFeaturesNames() {
        return mFeaturesNames;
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

    public AttendanceSettings getAttendanceSettings() {
        return attendanceSettings;
    }
}
