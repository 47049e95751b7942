/*
 * Holds the fields of a force-update payload, copied once from JSON by the constructor.
 */
package mobi.ixtevan.raylibrary.data.api.errors;

import org.json.JSONObject;

public class ForceUpdateData {

    private String ok;
    private String title;
    private String url;
    private String body;

    /**
     * optString gives an empty string for a missing key, so no getter returns null; body is read
     * from the key message.
     */
    public ForceUpdateData(JSONObject jsonObject){
        ok = jsonObject.optString("ok");
        title = jsonObject.optString("title");
        url = jsonObject.optString("url");
        body = jsonObject.optString("message");
    }

    public String getBody() {
        return body;
    }

    public String getTitle() {
        return title;
    }

    public String getOk() {
        return ok;
    }

    public String getUrl() {
        return url;
    }
}
