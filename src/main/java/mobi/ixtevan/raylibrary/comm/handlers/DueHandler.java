/*
 * Builds a single Dues object from the response's "data" object on success; getDue returns null
 * until handleSuccess has run.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.Dues;

public class DueHandler extends BaseHandler {

    private Dues due;

    @Override
    public void handleSuccess(JSONObject result) throws Exception {
        super.handleSuccess(result);
        due = new Dues(response.getJSONObject("data"));
    }

    public Dues getDue() {
        return due;
    }
}
