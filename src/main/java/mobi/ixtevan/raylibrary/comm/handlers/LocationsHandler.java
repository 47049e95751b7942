/*
 * Collects the topup_locations array of a successful response into a list of strings for
 * getLocationsArray.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;

public class LocationsHandler extends BaseHandler {
    private ArrayList<String> locationsArray = new ArrayList<>();


    @Override
    public void handleSuccess(JSONObject jsonObject) throws Exception {
        super.handleSuccess(jsonObject);
        // A new list replaces the old one on each success, so results never accumulate across
        // responses.
        locationsArray = new ArrayList<>();
        JSONArray  locations =response.optJSONArray("topup_locations");
        for (int  i  = 0 ; i<locations.length() ; i++) {
            // The cast expects string elements; any other element type ends the parse with a
            // ClassCastException.
            locationsArray.add((String) locations.get(i));
        }
    }


    public ArrayList<String> getLocationsArray() {
        return locationsArray;
    }
}
