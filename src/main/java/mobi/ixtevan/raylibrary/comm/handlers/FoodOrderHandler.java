/*
 * Parses food orders from whichever of the "food_order" or "food_order_history" arrays is present
 * into FoodOrder objects, and stores "has_more" in the inherited hasMore field.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.FoodOrder;

public class FoodOrderHandler extends BaseHandler {


    private ArrayList<FoodOrder> foodOrders = new ArrayList<>();
    @Override
    public void handleSuccess(JSONObject result) throws Exception {
        super.handleSuccess(result);
        JSONArray items = null;

        // "food_order" is checked first and wins when both keys exist; the response must carry one
        // of them, because items is used below without a null check.
        if(response.has("food_order"))
            items = response.getJSONArray("food_order");
        else if(response.has("food_order_history"))
            items = response.getJSONArray("food_order_history");

        hasMore = response.optBoolean("has_more");
        int len = items.length();
        for ( int i = 0; i< len; i++) {
            JSONObject f = items.getJSONObject(i);
            FoodOrder feature = new FoodOrder(f);
            foodOrders.add(feature);
        }

    }

    public ArrayList<FoodOrder> getFoodOrders() {
        return foodOrders;
    }
}
