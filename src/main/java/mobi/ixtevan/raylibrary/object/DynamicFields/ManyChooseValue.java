/*
 * Parses one option of a choice field from JSON: its id, its display text, the id of the choice it
 * belongs to, and two flags. All state is fixed at construction.
 */
package mobi.ixtevan.raylibrary.object.DynamicFields;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class ManyChooseValue extends RayBaseObject {

    private int id;
    private String chooseValue;
    private int manyChooseId;
    private boolean isEditField;
    private boolean isDeleted;

    public ManyChooseValue(JSONObject valueJsonObject) {

        id = valueJsonObject.optInt("id");
        chooseValue = valueJsonObject.optString("choose_value");
        manyChooseId = valueJsonObject.optInt("many_choose_id");
        // Each flag is true only when its integer is exactly 1, so any other number reads as
        // false.
        isEditField = valueJsonObject.optInt("is_edit_field") == 1;
        isDeleted = valueJsonObject.optInt("is_deleted") == 1;
    }

    public int getId() {
        return id;
    }

    public String getChooseValue() {
        return chooseValue;
    }

    public int getManyChooseId() {
        return manyChooseId;
    }

    public boolean isEditField() {
        return isEditField;
    }

    public boolean isDeleted() {
        return isDeleted;
    }
}
