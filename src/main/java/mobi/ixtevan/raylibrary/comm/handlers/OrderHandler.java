/*
 * Reads the order_id of a successful response as a string for getOrderId; it stays null before any
 * success.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class OrderHandler extends BaseHandler {

    private String orderId;

    public OrderHandler() {}

    @Override
    public void handleSuccess(JSONObject jsonObject) throws Exception {
        super.handleSuccess(jsonObject);

        orderId = response.optString("order_id");
    }

    public String getOrderId() {
        return orderId;
    }
}
