package mobi.ixtevan.raylibrary.comm.handlers.hivetrash.object;

import java.io.Serializable;

import mobi.ixtevan.http.json.JSONObject;

/**
 * Information about an uploaded image, as returned in the {@code imageinfo} object of an upload reply.
 */
public class ImageInfo implements Serializable {

    private static final long serialVersionUID = 3419086725468093165L;

    public String id;
    public String url;
    public String thumbnailUrl;
    public int width;
    public int height;

    public ImageInfo(JSONObject jsonObject) {
        id = jsonObject.optString("id");
        url = jsonObject.optString("url");
        thumbnailUrl = jsonObject.optString("thumbnail_url");
        width = jsonObject.optInt("width");
        height = jsonObject.optInt("height");
    }
}
