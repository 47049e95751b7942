/*
 * Carries one form field's answer, which is a field id with a list of string values, and turns it
 * into a JSON object in which field_id holds the id and value_field holds the values as an array,
 * in list order.
 */
package mobi.ixtevan.raylibrary.object;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONException;

public class FieldValue extends RayBaseObject {
    private static final long serialVersionUID = 6216500226983420468L;

    public String id;
    public ArrayList<String> values;

    /**
     * Starts with an empty list so values can be appended. The two-argument constructor keeps the
     * caller's list itself, so later changes to that list show up in getJsonObject.
     */
    public FieldValue() {
        values = new ArrayList<>();
    }

    public FieldValue(String id, ArrayList<String> value) {
        this.id = id;
        this.values = value;
    }

    public JSONObject getJsonObject() {
        JSONObject item = new JSONObject();
        try {
            item.put("field_id", id);
            JSONArray valuesArray = new JSONArray();
            for (String value : values) {
                valuesArray.put(value);
            }
            item.put("value_field", valuesArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }
}
