/*
 * Handles check-in and check-out responses, relying wholly on BaseHandler for success and error
 * handling, since no fields are extracted here.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class CheckinCheckoutHandler extends BaseHandler {

    public CheckinCheckoutHandler() {
        super();
    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);

        // no extra data needed
    }

    @Override
    public void handleError(JSONObject response, String errorMessage, String errorCode) throws Exception {
        super.handleError(response, errorMessage, errorCode);
    }
}
