/*
 * Describes one form field as configured by the server: its identity, type, display and validation
 * flags, labels, and the extra data some field types carry. The constructor reads the common keys,
 * then branches on field_type. Text and number fields use their type as the input type, search
 * fields read type, minimum length and input type from a nested search_field object, and selector
 * fields keep the choose_field object as JSON text. getInputType turns the stored input type
 * string into an Android InputType value, and an edit flag plus a list of display values are kept
 * alongside, with any replacement of the values clearing the flag.
 */
package mobi.ixtevan.raylibrary.features.forms;

import android.text.InputType;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;
import mobi.ixtevan.raylibrary.object.DisplayValue;

import org.json.JSONException;

public class FormConfigurationInfo extends RayBaseObject {

    private int id;
    private String fieldId;
    private String fieldType;
    private int displayState;
    private boolean fieldRequired;
    private int hostField;
    private int appId;
    private String appName;
    private int isChooseField;
    private int isSearchField;
    private int maxImage;
    private int fieldVersion;
    private int fieldDeleted;
    private int adminOnly;
    private String displayName;
    private String placeHolder;
    /**
     * Holds the search_field value read as a string and is set once in the constructor; for search
     * fields the same key is also read as an object below.
     */
    private final String searchField;
    private String chooseField;
    private String searchType;
    private int minCharSearch;
    private String inputType;
    private boolean isDisplay;
    /**
     * Starts as an empty list, so getDisplayValues returns a list until setDisplayValues supplies
     * another value.
     */
    private ArrayList<DisplayValue> displayValues = new ArrayList<>();
    private boolean isEdit;

    public FormConfigurationInfo(JSONObject jsonObject) {
        this.id = jsonObject.optInt("id");
        this.fieldId = jsonObject.optString("field_id");
        this.fieldType = jsonObject.optString("field_type");
        this.hostField = jsonObject.optInt("host_field");
        // Only the value 1 makes the field required; 0 or any other number leaves it optional.
        this.fieldRequired = jsonObject.optInt("field_required") == 1;
        this.displayState = jsonObject.optInt("display_state");
        this.appId = jsonObject.optInt("app_id");
        this.appName = jsonObject.optString("app_name");
        this.isChooseField = jsonObject.optInt("is_choose_field");
        this.isSearchField = jsonObject.optInt("is_search_field");
        this.maxImage = jsonObject.optInt("max_image");
        this.fieldVersion = jsonObject.optInt("field_version");
        this.fieldDeleted = jsonObject.optInt("field_deleted");
        this.adminOnly = jsonObject.optInt("admin_only");
        this.displayName = jsonObject.optString("display_name");
        this.placeHolder = jsonObject.optString("placeholder");
        this.searchField = jsonObject.optString("search_field");

        // Example: field_type "number" sets inputType to "number", which getInputType maps to
        // TYPE_CLASS_NUMBER; types outside the text, number and search branches leave inputType
        // null.
        if (fieldType.equals("text") || fieldType.equals("number")) {
            setInputType(fieldType);
        } else if (fieldType.equals("search")) {
            // If the nested object cannot be read, the error is logged and the search type,
            // minimum and input type keep their defaults.
            try {
                JSONObject searchField = jsonObject.getJSONObject("search_field");
                setSearchType(searchField.optString("search_type"));
                setMinCharSearch(searchField.optInt("search_min"));
                setInputType(searchField.optString("input_type"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (fieldType.equals("selector")) {
            try {
                // The choose_field object is kept as its JSON text; if it cannot be read, the
                // error is logged and chooseField stays null.
                chooseField = jsonObject.getJSONObject("choose_field").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getId() {
        return id;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getFieldType() {
        return fieldType;
    }

    public int getDisplayState() {
        return displayState;
    }

    public boolean isFieldRequired() {
        return fieldRequired;
    }

    public int getHostField() {
        return hostField;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public int getIsChooseField() {
        return isChooseField;
    }

    public int getIsSearchField() {
        return isSearchField;
    }

    public int getMaxImage() {
        return maxImage;
    }

    public int getFieldVersion() {
        return fieldVersion;
    }

    public int getFieldDeleted() {
        return fieldDeleted;
    }

    public int getAdminOnly() {
        return adminOnly;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public String getChooseField() {
        return chooseField;
    }

    public String getSearchField() {
        return searchField;
    }

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void setMinCharSearch(int minCharSearch) {
        this.minCharSearch = minCharSearch;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getSearchType() {
        return searchType;
    }

    public int getMinCharSearch() {
        return minCharSearch;
    }

    /**
     * Maps the stored string: "number" gives TYPE_CLASS_NUMBER, "email" gives the text class with
     * the email address variation, and "text", any other string or null give TYPE_CLASS_TEXT.
     */
    public int getInputType() {
        if (inputType != null) {
            switch (inputType) {
                case "number":
                    return InputType.TYPE_CLASS_NUMBER;
                case "email":
                    return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                default:
                    return InputType.TYPE_CLASS_TEXT;
            }
        }
        return InputType.TYPE_CLASS_TEXT;

    }

    public void setIsDisplay(boolean isDisplay) {
        this.isDisplay = isDisplay;
    }


    public ArrayList<DisplayValue> getDisplayValues() {
        return displayValues;
    }

    public void setDisplayValues(ArrayList<DisplayValue> displayValues) {
        // Replacing the values always clears the edit flag, so a caller that needs the flag set
        // must call setIsEdit afterwards.
        this.isEdit = false;
        this.displayValues = displayValues;
    }

    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public boolean isEdit() {
        return isEdit;
    }
}
