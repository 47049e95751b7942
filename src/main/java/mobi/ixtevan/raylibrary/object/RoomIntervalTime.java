/*
 * Holds one time slot read from JSON: start and end timestamps, a label and a disabled code. It
 * also has a chosen flag that only the caller sets.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class RoomIntervalTime extends RayBaseObject {

    //region Variables

    long startTimestamp;
    long endTimestamp;
    String displayName;
    /**
     * Stays 0 unless the JSON has a "disabled" key, so a missing key reads as 0.
     */
    int disabled = 0;
    /**
     * Not read from JSON. It starts false and changes only through setChosen.
     */
    private boolean chosen;

    //endregion

    //region Constructors

    public RoomIntervalTime(JSONObject jsonObject) {
        this.startTimestamp = jsonObject.optLong("start_timestamp");
        this.endTimestamp = jsonObject.optLong("end_timestamp");
        this.displayName = jsonObject.optString("display_name");

        if (jsonObject.has("disabled")) {
            this.disabled = jsonObject.optInt("disabled");
        }
    }

    //endregion

    //region Getters

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getDisabled() {
        return disabled;
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }

    //endregion
}
