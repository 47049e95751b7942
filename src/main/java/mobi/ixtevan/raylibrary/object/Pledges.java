/*
 * Read-only pledge record parsed from JSON. The monthly, active and anonymous flags stay raw ints
 * from optInt, so callers do their own comparison (0 when missing). next_billing and the profile
 * id are kept as unparsed strings. The field and getter names follow the JSON keys.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class Pledges extends RayBaseObject {

	private int id;
	private String currency;
	private double paymentAmount;
	private int is_monthly;
	private int is_active;
	private int is_anonymously;
	private String next_billing;
	private int user_id;
	private String donation_profile_id;
	private String behalf_of;
	private String user_name;
	private String donation_title;

	public Pledges(JSONObject obj) {
		super();
		id = obj.optInt("id");
		currency = obj.optString("currency");
		// The explicit 0 fallback makes a missing or non-numeric amount read as 0.0.
		paymentAmount = obj.optDouble("payment_amount", 0);
		is_monthly = obj.optInt("is_monthly");
		is_active = obj.optInt("is_active");
		is_anonymously = obj.optInt("is_anonymously");
		next_billing = obj.optString("next_billing");
		user_id = obj.optInt("user_id");
		donation_profile_id = obj.optString("donation_profile_id");
		behalf_of = obj.optString("behalf_of");
		user_name = obj.optString("user_name");
		donation_title = obj.optString("donation_title");
	}

	public int getId() {
		return id;
	}

	public String getCurrency() {
		return currency;
	}

	public double getPaymentAmount() {
		return paymentAmount;
	}

	public int getIs_monthly() {
		return is_monthly;
	}

	public int getIs_active() {
		return is_active;
	}

	public int getIs_anonymously() {
		return is_anonymously;
	}

	public String getNext_billing() {
		return next_billing;
	}

	public int getUser_id() {
		return user_id;
	}

	public String getDonation_profile_id() {
		return donation_profile_id;
	}

	public String getBehalf_of() {
		return behalf_of;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getDonation_title() {
		return donation_title;
	}
}
