/*
 * Runs only the base success handling; it parses nothing and keeps no fields of its own.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class PostWalletHandler extends BaseHandler {

    public PostWalletHandler() {
    }

    @Override
    public void handleSuccess(JSONObject jsonObject) throws Exception {
        super.handleSuccess(jsonObject);
    }


}
