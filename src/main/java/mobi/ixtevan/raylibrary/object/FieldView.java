/*
 * Builds a read-only view of one form field from a JSON object. It holds scalar ids and the value
 * string, a list of DisplayValue entries taken from multi_value, and a FormConfigurationInfo whose
 * display and edit flags depend on where the configuration was found. All parsing happens in the
 * constructor. The getters return the stored objects themselves, including the live displayValues
 * list.
 */
package mobi.ixtevan.raylibrary.object;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;
import mobi.ixtevan.raylibrary.features.forms.FormConfigurationInfo;

public class FieldView extends RayBaseObject {
    private static final long serialVersionUID = 3728886717754549225L;

    private int id;
    private int fieldID;
    private String valueField;
    private String idNameField;
    private ArrayList<DisplayValue> displayValues;
    private int appID;
    private int appName;
    private FormConfigurationInfo configurationInfo;

    public FieldView(JSONObject json){
        // Created before any parsing, so getDisplayValues returns an empty list rather than null
        // when multi_value is absent.
        displayValues = new ArrayList<>();
        id = json.optInt("id");
        fieldID = json.optInt("field_id");
        valueField = json.optString("value_field");
        idNameField = json.optString("field_id_name");
        appID = json.optInt("app_id");
        appName = json.optInt("app_name");
        if(json.has("multi_value")) {
            JSONArray array = json.optJSONArray("multi_value");
            // Each array element becomes one DisplayValue, in array order.
            for(int i = 0; i < array.length(); i++) {
                displayValues.add(new DisplayValue(array.optJSONObject(i)));
            }
        }
        // A nested configuration_info object marks the field as display-only. Otherwise, if the
        // field JSON itself carries field_required, the whole object is parsed as configuration
        // and marked editable. With neither key, configurationInfo stays null, so callers of
        // getConfigurationInfo must check for null.
        if(json.has("configuration_info")) {
            configurationInfo = new FormConfigurationInfo(json.optJSONObject("configuration_info"));
            configurationInfo.setIsDisplay(true);
            configurationInfo.setIsEdit(false);
        } else if(json.has("field_required")) {
            configurationInfo = new FormConfigurationInfo(json);
            configurationInfo.setIsDisplay(false);
            configurationInfo.setIsEdit(true);
        }
    }

    public int getId() {
        return id;
    }

    public int getAppID() {
        return appID;
    }

    public int getAppName() {
        return appName;
    }

    public int getFieldID() {
        return fieldID;
    }

    public String getValueField() {
        return valueField;
    }

    public String getIdNameField() {
        return idNameField;
    }

    public FormConfigurationInfo getConfigurationInfo() {
        return configurationInfo;
    }

    public ArrayList<DisplayValue> getDisplayValues() {
        return displayValues;
    }
}
