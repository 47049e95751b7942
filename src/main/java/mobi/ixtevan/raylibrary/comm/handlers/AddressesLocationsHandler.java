/*
 * Turns the "addresses" array of a server reply into AddressLocation objects, in array order,
 * after the base handler's own success handling, and exposes the collected list.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.AddressLocation;

public class AddressesLocationsHandler extends BaseHandler {

    /**
     * Created once and never cleared, so repeated successes append.
     */
    private ArrayList<AddressLocation> addresses;

    public AddressesLocationsHandler() {
        super();
        addresses = new ArrayList<>();
    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        // Runs first; the array lookup below reads the inherited response field, not the
        // parameter.
        super.handleSuccess(response);
        // address locations list
        JSONArray addressesJSONArray = this.response.getJSONArray("addresses");
        for (int i = 0; i < addressesJSONArray.length(); i++) {
            JSONObject addressJSONObject = addressesJSONArray.getJSONObject(i);
            addresses.add(new AddressLocation(addressJSONObject));
        }
    }

    public ArrayList<AddressLocation> getAddresses() {
        return addresses;
    }
}
