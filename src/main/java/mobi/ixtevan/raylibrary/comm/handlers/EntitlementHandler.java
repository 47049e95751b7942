/*
 * Collects the user's entitlements from the response's "user_entitlements" array, one Entitlement
 * per entry in order; the error callback only delegates to BaseHandler.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.Entitlement;

public class EntitlementHandler extends BaseHandler {

    /**
     * Null until the first successful response, then replaced by a new list on each one.
     */
    private ArrayList<Entitlement> entitlements;
    @Override
    public void handleSuccess(JSONObject result) throws Exception {
        super.handleSuccess(result);
        entitlements = new ArrayList<>();
        JSONArray userEntitlements = response.getJSONArray("user_entitlements");
        for (int i =0;i< userEntitlements.length();i++){
            entitlements.add(new Entitlement(userEntitlements.getJSONObject(i)));
        }
    }

    @Override
    public void handleError(JSONObject response, String errorResult, String message) throws Exception {
        super.handleError(response, errorResult, message);
    }

    /**
     * Returns the list built by the most recent handleSuccess.
     */
    public ArrayList<Entitlement> getEntitlements() {
        return entitlements;
    }
}
