/*
 * Holds one comment attachment parsed from JSON, mapping the "attach_url", "attach_type" and
 * "attach_name" keys to its url, type and name.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class CommentAttachment extends RayBaseObject {

    private static final long serialVersionUID = 4800628651864425540L;

    private String id;
    private String url;
    private String type;
    private String name;

    public CommentAttachment(JSONObject object)
    {
        // The id is kept as a String read with optString, unlike the integer ids of the other
        // parsed objects here.
        this.id = object.optString("id");
        this.url = object.optString("attach_url");
        this.type = object.optString("attach_type");
        this.name = object.optString("attach_name");
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getID() { return id; }

    public String getName() {
        return name;
    }
}
