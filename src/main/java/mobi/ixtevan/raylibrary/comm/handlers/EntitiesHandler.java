/*
 * Reads an entity listing from a successful response: the "count" value, and the "entity_profiles"
 * array with each entry wrapped as an Entity, replacing any earlier result.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.Entity;

public class EntitiesHandler extends BaseHandler {

    private int count;
    private ArrayList<Entity> entities= new ArrayList<>();

    @Override
    public void handleSuccess(JSONObject result) throws Exception {
        super.handleSuccess(result);
        count = response.optInt("count");
        entities.clear();
        JSONArray data = response.optJSONArray("entity_profiles");
        int len = data.length();
        // The clear above empties the list that an earlier getEntities call handed out, and this
        // new instance then replaces it, so an old reference stays empty instead of being
        // refilled.
        entities = new ArrayList<Entity>();
        for ( int i = 0; i< len; i++) {
            JSONObject f = data.getJSONObject(i);
            Entity ent = new Entity(f);
            entities.add(ent);
        }
    }

    public int getCount() {
        return count;
    }

    public ArrayList<Entity> getEntities() {
        return entities;
    }
}
