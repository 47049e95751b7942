/*
 * Reads wallet state from a successful reply: month, currency, a Wallet, two WalletPolicy objects
 * and three integer flags. The values are taken from the response field that BaseHandler holds
 * after super.handleSuccess, not from the argument, so the super call must come first. Callers
 * read them through the getters afterwards.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.Wallet;
import mobi.ixtevan.raylibrary.object.WalletPolicy;

public class WalletHandler extends BaseHandler {

    private int month;
    private String currency;
    private Wallet wallet;
    private WalletPolicy newPolicy;
    private WalletPolicy walletPolicy;
    private boolean allowCashTopUp;
    private boolean shouldAcceptPolicy;

    private boolean allowCreditCardTopUp;
    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);
        month = this.response.optInt("month");
        currency = this.response.optString("currency");
        wallet = new Wallet(this.response.optJSONObject("wallet"));
        // Two separate policies are kept: the one still to be accepted and the one accepted last,
        // filled from "last_accepted_policy" at the end of this method.
        newPolicy = new WalletPolicy(this.response.optJSONObject("new_policy_to_accept"));
        // Any nonzero integer counts as true, so both 1 and 2 enable the option, and only 0
        // disables it.
        allowCashTopUp = this.response.optInt("allow_cash_topups")!=0 ;
        allowCreditCardTopUp= this.response.optInt("allow_cc_topups")!=0 ;
        shouldAcceptPolicy = this.response.optInt("should_accept_policy")!=0 ;
        walletPolicy = new WalletPolicy(this.response.optJSONObject("last_accepted_policy"));
    }

    public int getMonth() {
        return month;
    }

    public  Wallet getWallet(){
        return  wallet;
    }
    public WalletPolicy getNewPolicy() {
        return newPolicy;
    }

    public boolean isAllowCashTopUp(){
        return allowCashTopUp;
    }

    public WalletPolicy getWalletPolicy() {
        return walletPolicy;
    }

    public boolean isShouldAcceptPolicy(){
        return shouldAcceptPolicy;
    }

    public boolean isAllowCreditCardTopUp() {
        return allowCreditCardTopUp;
    }

    public String getCurrency() {
        return currency;
    }
}
