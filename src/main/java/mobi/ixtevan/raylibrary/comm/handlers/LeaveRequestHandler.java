/*
 * Builds one LeaveRequest from the leave_request object of a successful response; getLeaveRequest
 * returns null until then.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.LeaveRequest;

public class LeaveRequestHandler extends BaseHandler {

    LeaveRequest leaveRequest;

    @Override
    public void handleSuccess(JSONObject jsonObject) throws Exception {
        super.handleSuccess(jsonObject);

        leaveRequest = new LeaveRequest(response.getJSONObject("leave_request"));

    }

    /**
     * Only delegates, so leaveRequest keeps whatever an earlier success set.
     */
    @Override
    public void handleError(JSONObject error, String result, String desc) throws Exception {
        super.handleError(error, result, desc);
    }

    public LeaveRequest getLeaveRequest() {
        return leaveRequest;
    }
}
