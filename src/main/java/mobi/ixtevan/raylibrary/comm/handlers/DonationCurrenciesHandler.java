/*
 * Turns the currencies array of a response into DonationCurrency objects.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.DonationCurrency;

public class DonationCurrenciesHandler extends BaseHandler {

    private ArrayList<DonationCurrency> currencies;

    public DonationCurrenciesHandler() {
        super();
        // Created once and appended to on each success without clearing.
        this.currencies = new ArrayList<>();
    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);

        // Read with optJSONArray, yet its length is taken directly, so the response must include
        // currencies.
        JSONArray curList = this.response.optJSONArray("currencies");
        for (int i = 0; i < curList.length(); i++) {
            JSONObject cur = curList.getJSONObject(i);
            currencies.add(new DonationCurrency(cur));
        }
    }

    public ArrayList<DonationCurrency> getCurrencies() {
        return currencies;
    }
}
