/*
 * Holds one attachment of a bot message, read from a JSON object with its URL, type and thumbnail
 * URL.
 */
package mobi.ixtevan.raylibrary.object.bot;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class BotMessageAttachment extends RayBaseObject {

    private static final long serialVersionUID = -651242822475964351L;

    private String attURL, attType, attThumb;

    public String getAttURL() {
        return attURL;
    }

    public String getAttType() {
        return attType;
    }

    public String getAttThumb() {
        return attThumb;
    }

    /**
     * The caller passes each element of the attachments array as is, so this expects a JSON object
     * for every element.
     */
    public BotMessageAttachment(JSONObject json) {
        attURL = json.optString("url");
        attType = json.optString("type");
        attThumb = json.optString("thumbnail_url");
    }

}
