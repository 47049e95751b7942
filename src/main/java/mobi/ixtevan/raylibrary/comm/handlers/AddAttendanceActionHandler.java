/*
 * Handles the add attendance action response by reading a single should_refresh flag after the
 * base handler runs, leaving error handling to the base class.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class AddAttendanceActionHandler extends BaseHandler {

    boolean shouldRefresh;

    public AddAttendanceActionHandler() {
        super();
    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);
        // The value is cast straight to boolean, so it must be a JSON boolean; until a success
        // arrives the flag reads false.
        shouldRefresh = (boolean) this.response.get("should_refresh");
    }

    public boolean getShouldRefresh() {
        return shouldRefresh;
    }

    @Override
    public void handleError(JSONObject response, String errorMessage, String errorCode) throws Exception {
        super.handleError(response, errorMessage, errorCode);
    }
}
