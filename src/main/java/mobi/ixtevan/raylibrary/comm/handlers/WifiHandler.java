/*
 * Response handler with no parsing of its own; both callbacks delegate to BaseHandler, so its
 * results are whatever the base class keeps.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class WifiHandler extends BaseHandler {

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);
    }

    @Override
    public void handleError(JSONObject response, String message, String exception) throws Exception {
        super.handleError(response, message, exception);
    }
}
