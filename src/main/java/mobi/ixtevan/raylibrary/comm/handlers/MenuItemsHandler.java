/*
 * Collects the items array of a successful response into FoodItem objects, in array order.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.FoodItem;

public class MenuItemsHandler extends BaseHandler {

    private ArrayList<FoodItem> items;

    /**
     * The list is created once here and only appended to in handleSuccess, so a second response on
     * the same instance adds its items after the first one's.
     */
    public MenuItemsHandler() {
        items = new ArrayList<>();
    }

    @Override
    public void handleSuccess(JSONObject jsonObject) throws Exception {
        super.handleSuccess(jsonObject);

        JSONArray itemsArray = response.optJSONArray("items");
        for (int i = 0; i < itemsArray.length(); i++) {
            items.add(new FoodItem(itemsArray.getJSONObject(i)));
        }
    }

    public ArrayList<FoodItem> getItems() {
        return items;
    }
}
