/*
 * One geofence transition, made of id, type and timestamp, that travels between components as a
 * Parcelable and can be stored as JSON. Both forms store the type by ordinal, which makes the
 * order of Type constants part of the stored format. Equality looks at the id alone.
 */
package mobi.ixtevan.raylibrary.data.location.geofencing.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RayGeofenceEvent implements Parcelable {

    private static final String KEY_ID = "id";
    private static final String KEY_TYPE = "type";
    private static final String KEY_TIMESTAMP = "timestamp";

    private String id;
    private Type type;
    private long timestamp;

    /**
     * Ordinals 0 to 3 are written to JSON and parcels, so reordering or inserting constants
     * changes what stored data means.
     */
    public enum Type {
        UNKNOWN, ENTER, EXIT, DWELL
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public RayGeofenceEvent createFromParcel(Parcel in) {
            return new RayGeofenceEvent(in);
        }

        public RayGeofenceEvent[] newArray(int size) {
            return new RayGeofenceEvent[size];
        }
    };

    /**
     * The name is matched case-insensitively, so "exit" gives EXIT. A null string or an unknown
     * name throws from this constructor.
     */
    public RayGeofenceEvent(String id, String type, long timestamp) {
        this.id = id;
        this.type = Type.valueOf(type.toUpperCase());
        this.timestamp = timestamp;
    }

    public RayGeofenceEvent(String id, Type type, long timestamp) {
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
    }

    public RayGeofenceEvent(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            if (!json.isNull(KEY_ID)) {
                this.id = json.getString(KEY_ID);
            }
            if (!json.isNull(KEY_TYPE)) {
                // An ordinal of 4 or more leaves type null. A negative one throws inside the try,
                // so type stays null and the timestamp is left unread at 0.
                int typeOrdinal = json.getInt(KEY_TYPE);
                if (typeOrdinal < Type.values().length) {
                    this.type = Type.values()[typeOrdinal];
                }
            }
            if (!json.isNull(KEY_TIMESTAMP)) {
                this.timestamp = json.getLong(KEY_TIMESTAMP);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reads in exactly the order writeToParcel writes: the id string, the type ordinal, then the
     * timestamp long.
     */
    public RayGeofenceEvent(Parcel in) {
        id = in.readString();
        type = Type.values()[in.readInt()];
        timestamp = in.readLong();
    }

    public String getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * type goes out as its ordinal, matching what the JSON constructor reads back.
     */
    public JSONObject getJSON() {
        JSONObject data = new JSONObject();
        try {
            if (id != null) {
                data.put(KEY_ID, id);
            }
            if (type != null) {
                data.put(KEY_TYPE, type.ordinal());
            }
            data.put(KEY_TIMESTAMP, timestamp);
        } catch (Exception e) {

        }
        return data;
    }

    public String getJSONString() {
        return getJSON().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        // Requires a non-null type; the ordinal call throws when type is null.
        out.writeInt(type.ordinal());
        out.writeLong(timestamp);
    }

    @Override
    public String toString() {
        String descriptionString =
                "id" + (id != null ? id : "null") + "\n"
                        + "state" + (type != null ? type.toString() : "null") + "\n"
                        + "timestamp" + timestamp + "\n";
        return descriptionString;

    }

    /**
     * Fails for events built from JSON with missing keys, for a zero or negative timestamp, and
     * for a null id or type.
     */
    public boolean validate() {
        if (!(id != null &&
                timestamp > 0 &&
                type != null
        )) {
            return false;
        }
        return true;
    }

    /**
     * Joins id and timestamp with a dash: id "gate" at 42 gives "gate-42". Without an id the tag
     * is just "42".
     */
    public static String generateUniqueTag(RayGeofenceEvent event) {
        if (event.getId() != null) {
            return event.getId() + "-" + String.valueOf(event.getTimestamp());
        }
        return String.valueOf(event.getTimestamp());
    }

    /**
     * Only the id counts, so an ENTER and a later EXIT for the same geofence are equal. An event
     * with a null id equals nothing but itself.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof RayGeofenceEvent)) {
            return false;
        }
        RayGeofenceEvent otherGeofence = (RayGeofenceEvent) other;

        return (id != null && otherGeofence.id != null && this.id.equals(otherGeofence.id));
    }

}
