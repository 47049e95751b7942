/*
 * Holds an issue type's id, label and image URL, read once from JSON.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class IssueType extends RayBaseObject {
    private static final long serialVersionUID = 8679168147854715816L;

    private int id;
    private String type;
    private String imageUrl;

    public IssueType(JSONObject feedbackTypeJson) {
        id = feedbackTypeJson.optInt("id");
        // The label returned by getType comes from the details key, not from a key named type.
        type = feedbackTypeJson.optString("details");
        imageUrl = feedbackTypeJson.optString("image_url");
    }

    public String getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getId() {
        return id;
    }
}
