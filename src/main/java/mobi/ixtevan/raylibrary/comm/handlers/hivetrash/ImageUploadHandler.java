/*
 * Parses an image-upload reply from raw text. Its parse(String) overload stands apart from
 * BaseHandler's request-based parsing.
 */
package mobi.ixtevan.raylibrary.comm.handlers.hivetrash;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.comm.handlers.hivetrash.object.ImageInfo;

public class ImageUploadHandler extends BaseHandler {


    private static final String TAG_IMAGE_INFO = "imageinfo";
    public ImageInfo image;
    private boolean success;
    private String message;
    private String messagetitle;
    private String code;
    private boolean show;
    private boolean finish;

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);

        // "imageinfo" is read from the top level of the document, beside the "response" object
        // that holds the status.
        image = new ImageInfo(response.getJSONObject(TAG_IMAGE_INFO));

    }

    public final void parse(String talabResponse) throws Exception {
        JSONObject response = new JSONObject(talabResponse);
        // The comparison ignores case, so "ok" and "Ok" also count. The "response" object and its
        // "status" must both exist, or the getters throw.
        success = response.getJSONObject("response").getString("status")
                .equalsIgnoreCase("OK");
        // On failure neither callback runs, and image keeps whatever value it had before.
        if (success) {
            handleSuccess(response);
        }
    }

    public boolean isSuccessfull() {
        return success;
    }
}
