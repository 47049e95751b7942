/*
 * Holds a company's id, title and icon URL, each read once from its JSON object in the
 * constructor, with getters and no setters.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

/**
 * A company that can be visited through a visit request.
 */
public class Company extends RayBaseObject {

    private static final long serialVersionUID = 7519683350217390628L;

    private String id;
    private String title;
    private String iconUrl;

    /**
     * The three values come from the keys "id", "title" and "icon_url" and do not change
     * afterward.
     */
    public Company(JSONObject jsonObject) {
        this.id = jsonObject.optString("id");
        this.title = jsonObject.optString("title");
        this.iconUrl = jsonObject.optString("icon_url");
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
