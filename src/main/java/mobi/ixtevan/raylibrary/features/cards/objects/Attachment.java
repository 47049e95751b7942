/*
 * Read-only model of an attachment built from a JSON object: an id, a URL, a type and a name.
 */
package mobi.ixtevan.raylibrary.features.cards.objects;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class Attachment extends RayBaseObject {

    private int id;
    private String url;
    private String attachmentType;
    private String attachmentName;

    public Attachment(JSONObject object) {
        this.id = object.optInt("id");
        // The JSON keys carry an attach_ prefix that the field names drop, so any key rename has
        // to be made here.
        this.url = object.optString("attach_url");
        this.attachmentType = object.optString("attach_type");
        this.attachmentName = object.optString("attach_name");
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public String getAttachmentName() {
        return attachmentName;
    }
}
