/*
 * Builds one Deal from the deal object in a response; getDeal returns null before a success.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.Deal;

/**
 * handler for a single deal request
 */
public class DealHandler extends BaseHandler {

    private Deal deal;

    public DealHandler() {
        super();
    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);
        // getJSONObject requires the deal key to be present.
        deal = new Deal(this.response.getJSONObject("deal"));
    }

    public Deal getDeal() {
        return deal;
    }

}
