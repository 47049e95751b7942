/*
 * Used where the reply carries no extra data. Success and error are both passed straight to the
 * base handler, and nothing is stored here.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class RequestDataHandler extends BaseHandler {
	public RequestDataHandler(){
	}

	@Override
	public void handleSuccess(JSONObject response) throws Exception {
		super.handleSuccess(response);
	}

	@Override
	public void handleError(JSONObject response, String code, String message) throws Exception {
		super.handleError(response, code, message);
	}
}
