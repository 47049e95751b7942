/*
 * Holds one location entry parsed from a flat JSON object. It carries the same kind of address
 * data that Address reads from its nested "location" array, plus a domain id, a location name and
 * directions. All values are read once in the constructor and are only exposed through getters
 * afterwards.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONException;

public class AddressLocation extends RayBaseObject{

    private int id;
    private double latitude;
    private double longitude;
    private String addressName;
    private String country;
    private String addressType;
    private String city;
    private String region;
    private String street;
    private String building;
    private String floor;
    private String moreInformation;
    private int domainId;
    private String locationName;
    private String directions;

    public AddressLocation(JSONObject object)
    {
        try
        {
            // getInt makes "id" the one required key. It is read first, so if it is missing or is
            // not an integer, the exception is logged and every field, the id included, stays at
            // its Java default.
            this.id = object.getInt("id");
            // Every other key is read with an opt call, so a missing key does not abort the
            // parsing.
            this.longitude = object.optDouble("longitude");
            this.latitude = object.optDouble("latitude");
            addressType = object.optString("address_type");
            this.addressName = object.optString("address_name");
            this.country = object.optString("country");
            this.city = object.optString("city");
            this.region = object.optString("region");
            this.street = object.optString("street");
            this.building = object.optString("building");
            this.floor = object.optString("floor");
            this.moreInformation = object.optString("more_information");
            this.domainId = object.optInt("domain_id");
            this.locationName = object.optString("location_name");
            this.directions = object.optString("directions");

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddressName() {
        return addressName;
    }

    public String getCountry() {
        return country;
    }

    public String getAddressType() {
        return addressType;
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

    public String getMoreInformation() {
        return moreInformation;
    }

    public int getDomainId() {
        return domainId;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getDirections() {
        return directions;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getId() {
        return id;
    }
}
