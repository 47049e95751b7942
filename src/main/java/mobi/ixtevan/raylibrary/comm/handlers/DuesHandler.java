/*
 * Parses a page of dues: the "dues" array becomes Dues objects in array order, and "has_more" is
 * stored in the inherited hasMore field for paging.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.Dues;

public class DuesHandler extends BaseHandler {

    private ArrayList<Dues> duesList;

    @Override
    public void handleSuccess(JSONObject result) throws Exception {
        super.handleSuccess(result);
        JSONArray dues = response.getJSONArray("dues");
        hasMore = response.optBoolean("has_more");
        int len = dues.length();
        // A new list for each response, so getDuesList returns only the latest page; it is null
        // before the first success.
        duesList = new ArrayList<Dues>();
        for ( int i = 0; i< len; i++) {
            JSONObject f = dues.getJSONObject(i);
            Dues due = new Dues(f);
            duesList.add(due);
        }
    }

    public ArrayList<Dues> getDuesList() {
        return duesList;
    }
}
