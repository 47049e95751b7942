/*
 * Turns the addresses array of a response into Address objects and records an optional integer
 * address type alongside them.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.Address;

public class AddressesHandler extends BaseHandler {

    private ArrayList<Address> addresses;
    private int addressType;

    public AddressesHandler() {
        super();
        // The list is created once here and filled on each success without clearing, so a reused
        // handler appends new addresses after the old ones.
        addresses = new ArrayList<>();
    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);
        // address list
        JSONArray addressesJSONArray = this.response.getJSONArray("addresses");
        for (int i = 0; i < addressesJSONArray.length(); i++) {
            JSONObject addressJSONObject = addressesJSONArray.getJSONObject(i);
            addresses.add(new Address(addressJSONObject));
        }

        //get address type
        if (this.response.has("address_type")) {
            addressType = this.response.getInt("address_type");
        }
    }

    public ArrayList<Address> getAddresses() {
        return addresses;
    }

    public int getAddressType() {
        return addressType;
    }
}
