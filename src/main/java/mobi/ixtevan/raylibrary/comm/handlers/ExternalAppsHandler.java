/*
 * Parses the response's "data" array into Entity objects, one per entry in order, and rebuilds the
 * list on every successful response.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.Entity;

public class ExternalAppsHandler extends BaseHandler {

    private ArrayList<Entity> externalApps= new ArrayList<>();

    @Override
    public void handleSuccess(JSONObject result) throws Exception {
        super.handleSuccess(result);
        // Empties the list that an earlier getExternalApps call handed out before a new list
        // replaces the field.
        externalApps.clear();
        JSONArray data = response.optJSONArray("data");
        int len = data.length();
        externalApps = new ArrayList<Entity>();
        for ( int i = 0; i< len; i++) {
            JSONObject f = data.getJSONObject(i);
            Entity ent = new Entity(f);
            externalApps.add(ent);
        }
    }

    public ArrayList<Entity> getExternalApps() {
        return externalApps;
    }
}
