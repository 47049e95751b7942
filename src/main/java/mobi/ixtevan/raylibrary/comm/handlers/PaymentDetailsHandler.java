/*
 * Reads the details of a payment from a successful response: order id, merchant name, image
 * address, amount and currency, all kept as strings.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class PaymentDetailsHandler extends BaseHandler {

    private String orderId;
    private String merchantName;
    private String imageUrl;
    private String amount;
    private String currency;

    public PaymentDetailsHandler() {
    }

    @Override
    public void handleSuccess(JSONObject jsonObject) throws Exception {
        super.handleSuccess(jsonObject);

        // Every key is read with getString rather than an opt- accessor; amount stays a string, so
        // any numeric parsing or formatting is left to the caller.
        orderId = response.getString("order_id");
        merchantName = response.getString("merchant_name");
        imageUrl = response.getString("image_url");
        amount = response.getString("amount");
        currency = response.getString("currency");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }
}
