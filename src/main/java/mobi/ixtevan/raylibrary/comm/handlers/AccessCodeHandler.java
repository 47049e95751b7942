/*
 * Handles the access code call's response by handing both success and error straight to
 * BaseHandler, adding no parsed data of its own.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class AccessCodeHandler extends BaseHandler {
    // no extra data needed

    public AccessCodeHandler() {
        super();
    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        // Nothing is read from the response here, so callers get only what BaseHandler keeps.
        super.handleSuccess(response);
    }

    @Override
    public void handleError(JSONObject response, String errorMessage, String errorCode) throws Exception {
        super.handleError(response, errorMessage, errorCode);
    }
}
