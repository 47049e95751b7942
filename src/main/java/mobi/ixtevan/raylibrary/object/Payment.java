/*
 * Read-only payment record parsed from JSON, with the amount as a boxed Double, currency and
 * description as strings, the executor as an int id and the date as a long.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class Payment extends RayBaseObject {
	private int id;
	private Double paymentAmount;
	private String paymentCurrency;
	private String description;
	private int executedBy;
	private long date;

	public Payment(JSONObject obj) {
		super();
		id = obj.optInt("id");
		// No fallback is passed, so a missing amount gets optDouble's own default, whereas Pledges
		// passes 0 explicitly.
		paymentAmount = obj.optDouble("payment_amount");
		paymentCurrency = obj.optString("payment_currency");
		description = obj.optString("description");
		executedBy = obj.optInt("executed_by");
		date = obj.optLong("date");
	}

	public int getId() {
		return id;
	}

	public Double getPaymentAmount() {
		return paymentAmount;
	}

	public String getPaymentCurrency() {
		return paymentCurrency;
	}

	public String getDescription() {
		return description;
	}

	public int getExecutedBy() {
		return executedBy;
	}

	public long getDate() {
		return date;
	}

}
