/*
 * Overrides both callbacks only to delegate to BaseHandler, so success and error handling behave
 * exactly as in the base class and no result is kept here.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class DuePaymentHandler extends BaseHandler {

    @Override
    public void handleSuccess(JSONObject result) throws Exception {
        super.handleSuccess(result);
    }

    @Override
    public void handleError(JSONObject response, String errorResult, String message) throws Exception {
        super.handleError(response, errorResult, message);
    }
}
