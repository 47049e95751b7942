/*
 * Builds a titled section of food entries from a JSON object, turning each element of its "items"
 * array into a FoodItem and exposing the title and the resulting list.
 */
package mobi.ixtevan.raylibrary.object;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONException;

public class AdditionItem extends RayBaseObject{

    private String sectionTitle;
    private ArrayList<FoodItem> items=new ArrayList<>();

    public AdditionItem(JSONObject object)
    {
        this.sectionTitle=object.optString("section_title");
        JSONArray array=object.optJSONArray("items");
        items=new ArrayList<>();

        try
        {
            // The null check sits in the loop condition, so a missing "items" array leaves the
            // list empty instead of failing.
            for(int i=0;array!=null && i<array.length();i++)
            {
                items.add(new FoodItem(array.optJSONObject(i)));
            }
        }
        catch (JSONException e)
        {

        }
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public ArrayList<FoodItem> getItems() {
        return items;
    }

}
