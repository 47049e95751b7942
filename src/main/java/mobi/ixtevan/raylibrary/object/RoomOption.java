/*
 * Holds a selectable meeting-room option: an id and name read from JSON, plus a selection flag
 * that only the client sets.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

/**
 * A selectable meeting-room option: an amenity, a booking option or a booking type.
 */
public class RoomOption extends RayBaseObject {

    private static final long serialVersionUID = -2268935460120846571L;

    private int id;
    private String name;
    /**
     * Not read from JSON; it starts false and changes only through setSelected.
     */
    private boolean isSelected;

    /**
     * Only "id" and "name" are read from the JSON object.
     */
    public RoomOption(JSONObject jsonObject) {
        this.id = jsonObject.optInt("id");
        this.name = jsonObject.optString("name");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
