/*
 * Holds a menu category parsed from JSON: its id, its name, and the food items built from its
 * "items" array.
 */
package mobi.ixtevan.raylibrary.object;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONException;

/**
 * A restaurant menu category with the food items listed under it.
 */
public class FoodCategory extends RayBaseObject {

    private static final long serialVersionUID = 2950411987601357162L;

    private int id;
    private String name;
    /**
     * Set at declaration, so the list is never null, even when the JSON has no items.
     */
    private ArrayList<FoodItem> foodItems = new ArrayList<>();

    public FoodCategory(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.optInt("id");
        this.name = jsonObject.optString("name");

        JSONArray items = jsonObject.optJSONArray("items");
        // A missing "items" array leaves the list empty instead of failing.
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                // A malformed entry makes getJSONObject throw a JSONException, which leaves the
                // constructor through its throws clause, so no category is built.
                foodItems.add(new FoodItem(items.getJSONObject(i)));
            }
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<FoodItem> getFoodItems() {
        return foodItems;
    }
}
