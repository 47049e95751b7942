/*
 * Loads the active domain's features, home categories and attendance settings in one authenticated
 * GET. processSuccessResult works in three stages. An optional "attendance_settings" block yields
 * office geofences, attendance beacons and an AttendanceSettings object. The "data" array yields
 * Feature objects and a parallel list of their names, and an optional "categories" array yields
 * HomeCategory objects. All results go into a single GetFeaturesAndCategoriesByIdApiResponse.
 */
package mobi.ixtevan.raylibrary.data.api.requests.launcher;

import io.reactivex.Single;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.data.api.requests.ApiAccess;
import mobi.ixtevan.raylibrary.data.api.responses.ApiResponse;
import mobi.ixtevan.raylibrary.data.api.responses.launcher.GetFeaturesAndCategoriesByIdApiResponse;
import mobi.ixtevan.raylibrary.data.beacon.AttendanceBeacon;
import mobi.ixtevan.raylibrary.data.location.geofencing.model.RayGeofence;
import mobi.ixtevan.raylibrary.features.attendance.settings.AttendanceSettings;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.object.HomeCategory;
import mobi.ixtevan.raylibrary.utils.RayUrlServer;

public class GetFeaturesAndCategoriesByIdApiAccess extends ApiAccess{

    public Single<ApiResponse> requestGetFeaturesAndCategoriesByID() {
        String requestUrl = RayUrlServer.getServerUrl("1") + "Features/Get";
        String domainId = DomainManager.getActiveDomainId();
        return sendAuthenticatedGetRequest(requestUrl + "?domain_id=" + (domainId == null ? "null" : domainId));
    }

    @Override
    protected ApiResponse processSuccessResult(String response) throws Exception {
        JSONObject jsonResponse = new JSONObject(response);
        JSONObject obj = jsonResponse.getJSONObject("response");
        String attendanceId = null;
        String domainId = null;
        ArrayList<RayGeofence> officeLocations = new ArrayList<>();
        ArrayList<AttendanceBeacon> attendanceBeacons = new ArrayList<>();
        // Without an attendance settings block this stays null, attendanceId and domainId stay
        // null, and the office and beacon lists stay empty.
        AttendanceSettings firebaseSettings = null;

        JSONObject tempObject = obj.has("attendance_settings") ? obj.optJSONObject("attendance_settings") : null;
        if(tempObject != null) {
            // Concatenating with "" turns id and domain_id into strings whatever their JSON type;
            // for example, a numeric 42 becomes "42".
            attendanceId = tempObject.get("id") + "";
            domainId = tempObject.get("domain_id") + "";
            // These casts require both modes to be JSON integers.
            Integer autoCheckinMode = (Integer) tempObject.get("auto_checkin_mode");
            Integer manualCheckinMode = (Integer) tempObject.get("manual_checkin_mode");
            // When settings are present, attendance_offices and attendance_beacons must both be
            // present, since their lengths are read without a null check.
            JSONArray attendanceOffices = tempObject.optJSONArray("attendance_offices");
            for (int i = 0; i < attendanceOffices.length(); i++) {
                JSONObject office = attendanceOffices.getJSONObject(i);
                // Latitude and longitude arrive as JSON strings and are parsed to double, so
                // "52.5" becomes 52.5; every office gets the same fixed radius of 200.
                RayGeofence officeLocation = new RayGeofence.GeofenceBuilder(office.get("id") + "")
                        .setLatitude(Double.parseDouble((String) office.getJSONObject("location").get("latitude")))
                        .setLongitude(Double.parseDouble((String) office.getJSONObject("location").get("longitude")))
                        .setRadius(200)
                        .build();
                officeLocations.add(officeLocation);
            }

            JSONArray beacons = tempObject.optJSONArray("attendance_beacons");
            for (int i = 0; i < beacons.length(); i++) {
                JSONObject beacon = beacons.getJSONObject(i);
                // major and minor are likewise strings parsed to int, so "7" becomes 7, while
                // beacon_id is converted to a string the same way as the office id.
                AttendanceBeacon attendanceBeacon = new AttendanceBeacon(Integer.parseInt((String) beacon.getJSONObject("beacon").get("major")), Integer.parseInt((String) beacon.getJSONObject("beacon").get("minor")), beacon.get("beacon_id") + "");
                attendanceBeacons.add(attendanceBeacon);
            }
            // The settings object holds the same office and beacon lists that are also passed
            // separately to the response.
            firebaseSettings = new AttendanceSettings(domainId, officeLocations, attendanceBeacons, autoCheckinMode, manualCheckinMode);
        }

        ArrayList<HomeCategory> categories = new ArrayList<>();
        ArrayList<Feature> features = new ArrayList<>();
        ArrayList<String> featureIds = new ArrayList<>();
        JSONArray data = obj.optJSONArray("data");
        // data must be present; each element holds a "feature" object and an optional
        // "customization" object.
        for (int i = 0; i < data.length(); i++) {
            JSONObject feature = data.getJSONObject(i);
            JSONObject feature2 = feature.optJSONObject("feature");
            Feature feature3 = new Feature(feature2);
            // A missing customization object or an empty name leaves the feature's customization
            // unset.
            String customization = feature.optJSONObject("customization") != null ? feature.optJSONObject("customization").optString("name") : "";
            if (!customization.isEmpty()) {
                feature3.setCustomization(customization);
            }
            features.add(feature3);
            // featureIds is filled with each feature's getName() value, in the same order as
            // features.
            featureIds.add(feature3.getName());
        }

        // categories is optional; without it the list stays empty.
        if (obj.has("categories")) {
            JSONArray categoriesJsonArray = obj.optJSONArray("categories");
            for (int i = 0; i < categoriesJsonArray.length(); i++) {
                JSONObject categoryObject = categoriesJsonArray.getJSONObject(i);
                HomeCategory aCategory = new HomeCategory(categoryObject);
                categories.add(aCategory);
            }
        }

        return new GetFeaturesAndCategoriesByIdApiResponse(attendanceId, domainId, officeLocations, attendanceBeacons, categories, features, featureIds, firebaseSettings);
    }
}
