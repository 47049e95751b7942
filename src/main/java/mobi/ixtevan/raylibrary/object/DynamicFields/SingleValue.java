/*
 * One item of a multi-valued field, either parsed from JSON or built from a bare string. It is
 * Serializable, so it can be written with Java object serialization.
 */
package mobi.ixtevan.raylibrary.object.DynamicFields;

import java.io.Serializable;

import mobi.ixtevan.http.json.JSONObject;

public class SingleValue implements Serializable{

    private int id;
    private int valueFieldId;
    private String valueField;

    public SingleValue(JSONObject singleValueJsonObject) {

        this.id = singleValueJsonObject.optInt("id");
        this.valueFieldId = singleValueJsonObject.optInt("value_field_id");
        this.valueField = singleValueJsonObject.optString("value_field");
    }

    /**
     * Sets only the text, so id and valueFieldId stay 0.
     */
    public SingleValue(String value) {
        this.valueField = value;
    }

    public int getId() {
        return id;
    }

    public int getValueFieldId() {
        return valueFieldId;
    }

    public String getValueField() {
        return valueField;
    }
}
