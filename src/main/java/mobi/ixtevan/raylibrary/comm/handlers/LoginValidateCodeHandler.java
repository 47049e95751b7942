/*
 * Reads whether a submitted code was accepted, through the valid flag, plus the policy address
 * from a successful response.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class LoginValidateCodeHandler extends BaseHandler {

    private String policyUrl;
    /**
     * Stays false until a success is handled; nothing in this class sets it on error.
     */
    private boolean isValid;

    public LoginValidateCodeHandler() {
    }

    @Override
    public void handleSuccess(JSONObject jsonObject) throws Exception {
        super.handleSuccess(jsonObject);
        isValid = response.optBoolean("valid");
        policyUrl = response.optString("policy_url");
    }

    public boolean isValid() {
        return isValid;
    }

    public String getPolicyUrl() {
        return policyUrl;
    }
}
