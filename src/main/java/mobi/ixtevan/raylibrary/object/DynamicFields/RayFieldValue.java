/*
 * Parses a stored field value from JSON: ids, the value text, the field id name and app details,
 * plus an optional multi_value array turned into SingleValue entries. Everything is read once in
 * the constructor and exposed through getters, with no setters.
 */
package mobi.ixtevan.raylibrary.object.DynamicFields;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONException;

public class RayFieldValue extends RayBaseObject {

    private int id;
    private int fieldId;
    private String valueField;
    private String fieldIdName;
    private int appId;
    private String appName;

    private List<SingleValue> singleValues;

    public RayFieldValue(JSONObject valueJsonObject) {

        this.id = valueJsonObject.optInt("id");
        this.fieldId = valueJsonObject.optInt("field_id");
        this.valueField = valueJsonObject.optString("value_field");
        this.fieldIdName = valueJsonObject.optString("field_id_name");
        this.appId = valueJsonObject.optInt("app_id");
        this.appName = valueJsonObject.optString("app_name");

        // Created before parsing, so getSingleValues returns an empty list rather than null when
        // the array is absent or empty.
        singleValues = new ArrayList<>();

        JSONArray multiValuesJsonArray = valueJsonObject.optJSONArray("multi_value");
        // The null check in the loop condition makes the multi_value key optional.
        for (int i = 0; multiValuesJsonArray != null && i < multiValuesJsonArray.length(); i++) {
            try {
                SingleValue value = new SingleValue(multiValuesJsonArray.getJSONObject(i));
                singleValues.add(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getId() {
        return id;
    }

    public int getFieldId() {
        return fieldId;
    }

    public String getValueField() {
        return valueField;
    }

    public String getFieldIdName() {
        return fieldIdName;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public List<SingleValue> getSingleValues() {
        return singleValues;
    }
}
