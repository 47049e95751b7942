/*
 * Handler whose success callback only delegates to BaseHandler and keeps no data of its own.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class talkToUsHandler extends BaseHandler {

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);
    }
}
