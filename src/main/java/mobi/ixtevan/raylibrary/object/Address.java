/*
 * Parses an address record whose id and coordinates sit on the outer JSON object, while the
 * descriptive parts come from the first element of its "location" array. The constructor fills
 * every parsed field at once, and only the selection flag changes afterwards, through setSelected.
 * getAddressDetails then joins the non-empty parts into one comma-separated line for display.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONException;

public class Address extends RayBaseObject{

    private static final long serialVersionUID = 4127110531931795657L;

    private String addressDetails;
    private int id;
    private String country;
    private int locationID;
    private double longitude;
    private double latitude;
    private String type;
    private String name;
    private String city;
    private String region;
    private String street;
    private String building;
    private String floor;
    private String moreInstructions;
    /**
     * UI selection state that is never read from JSON; it is false until setSelected is called.
     */
    private boolean isSelected;
    private boolean isEditable;
    private boolean isMapAvailable;

    public Address(JSONObject object) {
        try {
            // If the "location" array or its first element cannot be read, the lookup throws
            // before any field is assigned, so the object keeps Java defaults: ids 0, coordinates
            // 0.0, strings null and flags false.
            JSONObject location = object.getJSONArray("location").getJSONObject(0);
            this.id = object.optInt("id");
            this.longitude = object.optDouble("longitude");
            this.latitude = object.optDouble("latitude");
            this.type = location.optString("address_type");
            this.name = location.optString("address_name");
            this.country = location.optString("country");
            this.city = location.optString("city");
            this.region = location.optString("region");
            this.street = location.optString("street");
            this.building = location.optString("building");
            this.floor = location.optString("floor");
            this.moreInstructions = location.optString("more_information");
            this.locationID = location.optInt("id");
            // Any non-zero "map_available" value means the map is available, and zero means it is
            // not.
            this.isMapAvailable = location.optInt("map_available") == 0 ? false : true;
            // The address counts as editable unless the server sends "is_editable" with a value of
            // zero; a missing key means editable.
            if (location.has("is_editable")) {
                this.isEditable = location.optInt("is_editable") == 0 ? false : true;
            } else {
                isEditable = true;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public String getStreet() {
        return street;
    }

    public String getBuilding() {
        return building;
    }

    public String getFloor() {
        return floor;
    }

    public String getMoreInstructions() {
        return moreInstructions;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isMapAvailable() {
        return isMapAvailable;
    }

    public int getLocationID() {
        return locationID;
    }

    /**
     * Rebuilds the string on every call: city first, then region, street, building, floor and
     * extra instructions, skipping each empty part and prefixing each of the later ones with ", ".
     * For example, city "Town", region "" and street "Main" give "Town, Main". The result is also
     * stored in addressDetails.
     */
    public String getAddressDetails() {

        addressDetails = (getCity().equals("")?"":getCity()) +
                (getRegion().equals("")?"":", " + getRegion()) +
                (getStreet().equals("")?"":(", " + getStreet())) +
                (getBuilding().equals("")?"":(", " + getBuilding())) +
                (getFloor().equals("")?"":(", " + getFloor())) +
                (getMoreInstructions().equals("")?"":(", " + getMoreInstructions()));

        return addressDetails;
    }

    public int getId() {
        return id;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getCountry() {
        return country;
    }

    public boolean isEditable() {
        return isEditable;
    }
}
