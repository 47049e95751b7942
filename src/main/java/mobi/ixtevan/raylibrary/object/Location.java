/*
 * Holds a named place read from an org.json object: its id, coordinates, image, name and
 * directions text. All values are set once in the constructor and exposed by getters.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONObject;

public class Location extends RayBaseObject {
    private int id;
    private String longitude;
    private String latitude;
    private String locationImage;
    private String locationName;
    private String directions;

    public Location(JSONObject jsonObject) {
        id = jsonObject.optInt("id");
        // The coordinates are read with optString, so a missing key gives "" and a numeric value
        // is stored as its text, for example 35.5 becomes "35.5". Callers must parse them before
        // using them as numbers.
        longitude = jsonObject.optString("longitude");
        latitude = jsonObject.optString("latitude");
        locationImage = jsonObject.optString("location_image");
        locationName = jsonObject.optString("location_name");
        directions = jsonObject.optString("directions");
    }

    public int getId() {
        return id;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLocationImage() {
        return locationImage;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getDirections() {
        return directions;
    }
}
