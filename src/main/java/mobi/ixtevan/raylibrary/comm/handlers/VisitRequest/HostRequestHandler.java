/*
 * Turns a successful host-list reply into HostItem objects plus a flag read from
 * only_allows_receptionist. WeirdAPIHandler's parse decides success and then calls handleSuccess
 * with the whole top-level JSON object, so "info" and the flag are top-level keys. Callers read
 * the results through the getters afterwards.
 */
package mobi.ixtevan.raylibrary.comm.handlers.VisitRequest;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.comm.handlers.WeirdAPIHandler;
import mobi.ixtevan.raylibrary.object.RequestSponsorship.HostItem;

import org.json.JSONArray;

public class HostRequestHandler extends WeirdAPIHandler{


    private boolean isMandatoryRepresentative;
    private String status;
    private ArrayList<HostItem> hosts;

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);
        // A new list is made on every success, so a repeated call replaces the hosts rather than
        // appending to them; before any success, getHosts returns null.
        hosts = new ArrayList<>();

        JSONArray jsonArray = response.getJSONArray("info");

        for(int i =0 ; i<jsonArray.length() ; i++){

            // Each entry must be an object whose three values are strings; any other type makes
            // the cast throw and aborts the whole parse.
            String name =(String) jsonArray.getJSONObject(i).get("name");
            String username =(String) jsonArray.getJSONObject(i).get("username");
            String pic_url =(String) jsonArray.getJSONObject(i).get("pic_url");

            HostItem hostItem = new HostItem(name,username,pic_url);
            hosts.add(hostItem);

        }

        // The value must be a JSON boolean for the cast and unboxing to succeed.
        isMandatoryRepresentative = (boolean) response.get("only_allows_receptionist");

    }

    @Override
    public void handleError(JSONObject response, String message, String exception) throws Exception {
        super.handleError(response, message, exception);
    }

    public boolean isMandatoryRepresentative() {
        return isMandatoryRepresentative;
    }

    public ArrayList<HostItem> getHosts() {
        return hosts;
    }
}
