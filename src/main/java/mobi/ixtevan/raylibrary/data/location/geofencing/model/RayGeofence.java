/*
 * One geofence definition: id, centre, radius, and a loitering delay. It can be built from JSON or
 * through GeofenceBuilder, and written back to JSON under the same keys, so the two forms
 * round-trip. Equality compares every field but requires both sides to have an id.
 */
package mobi.ixtevan.raylibrary.data.location.geofencing.model;

import org.json.JSONObject;

public class RayGeofence {

    private static final String KEY_ID = "id";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_RADIUS = "radius";
    private static final String KEY_LOITERING_DELAY = "loitering_delay";

    private double latitude;
    private double longitude;
    private int radius;
    private String id;
    private double loiteringDelay;

    /**
     * A null json, or missing or null keys, leave the defaults: null id and zero for every number.
     */
    public RayGeofence(JSONObject json) {
        if (json == null) {
            return;
        }
        // Keys are read in order and the first wrongly typed value throws, which is swallowed.
        // Fields read before it keep their values and the rest stay default; a non-numeric
        // latitude, for example, leaves the id set but everything else at zero.
        try {
            if (!json.isNull(KEY_ID)) {
                this.id = json.getString(KEY_ID);
            }
            if (!json.isNull(KEY_LATITUDE)) {
                this.latitude = json.getDouble(KEY_LATITUDE);
            }
            if (!json.isNull(KEY_LONGITUDE)) {
                this.longitude = json.getDouble(KEY_LONGITUDE);
            }
            if (!json.isNull(KEY_RADIUS)) {
                // getInt truncates a fractional radius, so 120.7 becomes 120.
                this.radius = json.getInt(KEY_RADIUS);
            }
            if (!json.isNull(KEY_LOITERING_DELAY)) {
                this.loiteringDelay = json.getDouble(KEY_LOITERING_DELAY);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The id is left out when null, while the numbers are always written. JSONObject.put rejects
     * NaN or infinite doubles with an exception that is swallowed, so every key after such a value
     * is missing from the result.
     */
    public JSONObject getJSON() {
        JSONObject data = new JSONObject();
        try {
            if (id != null) {
                data.put(KEY_ID, id);
            }
            data.put(KEY_LATITUDE, latitude);
            data.put(KEY_LONGITUDE, longitude);
            data.put(KEY_RADIUS, radius);
            data.put(KEY_LOITERING_DELAY, loiteringDelay);
        } catch (Exception e) {

        }
        return data;
    }

    public String getJSONString() {
        return getJSON().toString();
    }

    private RayGeofence(GeofenceBuilder builder) {
        this.latitude = builder.latitude;
        this.longitude = builder.longitude;
        this.radius = builder.radius;
        this.id = builder.id;
        this.loiteringDelay = builder.loiteringDelay;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getRadius() {
        return radius;
    }

    public String getId() {
        return id;
    }

    public double getLoiteringDelay() {
        return loiteringDelay;
    }

    public static class GeofenceBuilder {
        private double latitude;
        private double longitude;
        private int radius;
        private double loiteringDelay;
        private String id;

        /**
         * Only the id is required up front; every number left unset stays 0.
         */
        public GeofenceBuilder(String id) {
            this.id = id;
        }

        public GeofenceBuilder setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public GeofenceBuilder setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public GeofenceBuilder setLoiteringDelay(double loiteringDelay) {
            this.loiteringDelay = loiteringDelay;
            return this;
        }

        public GeofenceBuilder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public RayGeofence build() {
            return new RayGeofence(this);
        }
    }

    /**
     * Two geofences with null ids are unequal unless they are the same instance. Doubles are
     * compared with ==, so a NaN coordinate never matches.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof RayGeofence)) {
            return false;
        }
        RayGeofence otherGeofence = (RayGeofence) other;

        return (id != null && otherGeofence.id != null && this.id.equals(otherGeofence.id)
                && this.latitude == otherGeofence.latitude
                && this.longitude == otherGeofence.longitude
                && this.radius == otherGeofence.radius
                && this.loiteringDelay == otherGeofence.loiteringDelay);
    }
}
