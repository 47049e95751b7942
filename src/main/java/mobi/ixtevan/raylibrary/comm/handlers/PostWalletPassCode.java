/*
 * Stores the server's verdict on a submitted wallet pass code: once the base success handling has
 * run, the "valid" boolean from the response is kept for isValid().
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class PostWalletPassCode extends BaseHandler {
    private boolean isValid;
    
    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);
        isValid = this.response.optBoolean("valid");
    }

    public boolean isValid() {
        return isValid;
    }
}
