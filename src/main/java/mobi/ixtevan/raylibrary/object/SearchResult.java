/*
 * Pairs an id with a display value for one search hit. The id is read as a string from "id", and
 * the value from "choose_value".
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class SearchResult extends RayBaseObject {

    //region Variables

    private static final long serialVersionUID = 2688719254017302904L;
    /**
     * The id is held as a string, unlike the int ids of the other objects in this package.
     */
    private String id;
    private String value;

    //endregion

    //region Constructors
    public SearchResult(JSONObject jsonObject) {
        this.id = jsonObject.optString("id");
        this.value = jsonObject.optString("choose_value");
    }
    //endregion

    //region Getters

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }


    //endregion


}
