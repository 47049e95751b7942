/*
 * Parses the response's "categories" array into FoodCategory objects, one per entry in order, and
 * returns them through getCategories.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.FoodCategory;

public class FoodCategoryHandler extends BaseHandler {

    private ArrayList<FoodCategory> categories= new ArrayList<>();

    @Override
    public void handleSuccess(JSONObject result) throws Exception {
        super.handleSuccess(result);
        JSONArray data = response.optJSONArray("categories");
        // The list is created once with the handler and only appended to here, so it holds every
        // category this handler has parsed.
        int len = data.length();
        for ( int i = 0; i< len; i++) {
            JSONObject f = data.getJSONObject(i);
            FoodCategory cat = new FoodCategory(f);
            categories.add(cat);
        }
    }

    public ArrayList<FoodCategory> getCategories() {
        return categories;
    }
}
