/*
 * Reads a code, a QR URL and a validity length in seconds from the stored response after
 * BaseHandler's success handling, and exposes them through getters.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class WalletRequestCodeHandler extends BaseHandler {
    private int secondsValid;
    private String qrUrl;
    private String code;

        @Override
        public void handleSuccess(JSONObject response) throws Exception {
            super.handleSuccess(response);
            code = this.response.optString("code");
            qrUrl = this.response.optString("qr_url");
            // Read as an integer count of seconds. Nothing here tracks when the count started.
            secondsValid= this.response.optInt("seconds_valid");
        }

        public String getCode(){
            return code;
        }

        public String getQrUrl(){
            return qrUrl;
        }

        public int getSecondsValid(){
            return secondsValid;
        }

}
