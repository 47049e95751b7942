/*
 * Builds a choice-field definition from one JSON object. Scalar properties are read with the opt
 * accessors, and each entry of the many_choose_value array becomes a ManyChooseValue, kept in
 * array order. All state is set in the constructor and then exposed through getters.
 */
package mobi.ixtevan.raylibrary.object.DynamicFields;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class ChooseField extends RayBaseObject {

    private int id;
    private String displayName;
    private boolean isMulti;
    private int fieldConfId;
    private int upTo;

    private ArrayList<ManyChooseValue> values = new ArrayList<>();

    public ChooseField(JSONObject chooseFieldJsonObject) {

        id = chooseFieldJsonObject.optInt("id");
        displayName = chooseFieldJsonObject.optString("display_name");
        // Only an integer of exactly 1 counts as multi-select, so 0 or 2 both give false.
        isMulti = chooseFieldJsonObject.optInt("is_multi") == 1;
        fieldConfId = chooseFieldJsonObject.optInt("field_conf_id");
        upTo = chooseFieldJsonObject.optInt("up_to");

        JSONArray chooseValueArray = chooseFieldJsonObject.optJSONArray("many_choose_value");
        for (int i = 0; i < chooseValueArray.length(); i++) {

            ManyChooseValue value = new ManyChooseValue(chooseValueArray.optJSONObject(i));

            values.add(value);
        }
    }

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isMulti() {
        return isMulti;
    }

    public int getFieldConfId() {
        return fieldConfId;
    }

    public int getUpTo() {
        return upTo;
    }

    /**
     * Returns the held list itself, not a copy, so changes a caller makes to it show up in this
     * object.
     */
    public ArrayList<ManyChooseValue> getValues() {
        return values;
    }
}
