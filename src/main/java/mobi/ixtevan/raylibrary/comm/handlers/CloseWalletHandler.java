/*
 * Reads the fields returned when closing a wallet: a code, a QR URL, an amount with its currency,
 * and how many seconds the result stays valid.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class CloseWalletHandler extends BaseHandler {

    private String code;
    private String qrUrl;
    private String currency;
    private int amount;
    private int secondsValid;

    public CloseWalletHandler() {
        super();
    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);

        // All five values use opt reads, so a missing key yields a default value instead of an
        // exception.
        code = this.response.optString("code");
        qrUrl = this.response.optString("qr_url");
        amount = this.response.optInt("amount");
        currency = this.response.optString("currency");
        secondsValid = this.response.optInt("seconds_valid");
    }

    public String getCode() {
        return code;
    }

    public String getQrUrl() {
        return qrUrl;
    }

    public int getSecondsValid() {
        return secondsValid;
    }

    public int getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }


}
