/*
 * Holds the available, requested and total counts as strings, read with the optional accessors in
 * a constructor that declares no JSONException. Each getter returns "0" in place of an empty
 * string, so a field that is absent or blank in the JSON reads as "0".
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class EntitlementCount extends RayBaseObject{

    private int id;
    private String countAvailable;
    private String countRequested;
    private String countTotal;

    EntitlementCount(JSONObject obj) {
        this.id = obj.optInt("id");
        this.countAvailable = obj.optString("count_available");
        this.countRequested = obj.optString("count_requested");
        this.countTotal = obj.optString("count_total");
    }

    public int getId() {
        return id;
    }

    public String getCountAvailable() {
        if (countAvailable.isEmpty())
            return "0";
        return countAvailable;
    }

    public String getCountRequested() {
        if (countRequested.isEmpty())
            return "0";
        return countRequested;
    }

    public String getCountTotal() {
        if (countTotal.isEmpty())
            return "0";
        return countTotal;
    }
}
