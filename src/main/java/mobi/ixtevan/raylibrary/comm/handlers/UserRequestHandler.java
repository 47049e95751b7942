/*
 * Parses a page of leave requests. Each object in the required "leaves" array becomes a
 * LeaveRequest. "has_more" and "current_page" update the inherited paging fields only when the
 * response contains them.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.LeaveRequest;

public class UserRequestHandler extends BaseHandler {
	private ArrayList<LeaveRequest> leaves;

	public UserRequestHandler() {
		super();
	}

	@Override
	public void handleSuccess(JSONObject response) throws Exception {
		super.handleSuccess(response);

        // A new list on every success, so getLeaves() returns only the latest page and is null
        // before the first success.
        leaves = new ArrayList<>();
		JSONArray array = this.response.getJSONArray("leaves");
		for (int i = 0; i < array.length(); i++) {
            leaves.add(new LeaveRequest(array.getJSONObject(i)));
        }

        // When a key is absent, the inherited value is left unchanged instead of being reset.
        if (this.response.has("has_more")) {
            hasMore = this.response.getBoolean("has_more");
        }
        
        if (this.response.has("current_page")) {
            currentPage = this.response.getInt("current_page");
        }
	}

	@Override
	public void handleError(JSONObject response, String code, String message) throws Exception {
		super.handleError(response, code, message);
	}

	public ArrayList<LeaveRequest> getLeaves(){
		return leaves;
	}
}
