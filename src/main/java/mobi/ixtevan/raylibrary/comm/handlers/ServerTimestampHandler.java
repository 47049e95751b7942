/*
 * Stores the server's "timestamp" value as a long in a public field that callers read directly.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class ServerTimestampHandler extends BaseHandler {
    public long timestamp;

    private static final String TAG_TIMESTAMP = "timestamp";

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);
        // Reads from the response parameter with the strict getter, not from the inherited
        // response field.
        this.timestamp = response.getLong(TAG_TIMESTAMP);
    }

}
