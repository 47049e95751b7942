/*
 * Holds the data of a location field: latitude, longitude and a RayFieldValue, each with its own
 * getter and setter.
 */
package mobi.ixtevan.raylibrary.object.DynamicFields;

public class LocationField extends DynamicField {

    /**
     * Boxed Doubles, so a coordinate can be null while unset; unboxing a null one into a double
     * throws.
     */
    private Double latitude;
    private Double longitude;
    private RayFieldValue value;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public RayFieldValue getValue() {
        return value;
    }

    public void setValue(RayFieldValue value) {
        this.value = value;
    }
}
