/*
 * Turns a successful response's "pledges" array into Pledges objects, one per entry in array
 * order, and hands them out through getPledges once handleSuccess has run.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.Pledges;

public class DonationPledgesHandler extends BaseHandler {

    private ArrayList<Pledges> pledges = new ArrayList<>();

    @Override
    public void handleSuccess(JSONObject result) throws Exception {
        super.handleSuccess(result);
        JSONArray entries = response.optJSONArray("pledges");
        for (int i = 0; i < entries.length(); i++) {
            pledges.add(new Pledges(entries.getJSONObject(i)));
        }
    }
    /**
     * Returns the handler's own list rather than a copy.
     */
    public ArrayList<Pledges> getPledges() {
        return pledges;
    }
}
