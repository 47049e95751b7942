/*
 * Handler for submitting a visit request; both callbacks only delegate, so callers learn the
 * outcome through WeirdAPIHandler's isSuccess, getMessage and getException.
 */
package mobi.ixtevan.raylibrary.comm.handlers.VisitRequest;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.comm.handlers.WeirdAPIHandler;

public class SubmitVisitRequestHandler extends WeirdAPIHandler{


    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);
    }

    @Override
    public void handleError(JSONObject response, String message, String exception) throws Exception {
        super.handleError(response, message, exception);
    }
}
