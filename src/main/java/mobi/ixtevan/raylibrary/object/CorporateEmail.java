/*
 * Holds one e-mail address and its contact id, read from an org.json object where missing keys
 * give 0 or an empty string.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONObject;

public class CorporateEmail extends RayBaseObject {

	private int contactId;
	private String email;

	public CorporateEmail(JSONObject obj) {

		this.contactId = obj.optInt("contact_id");
		this.email = obj.optString("email");

	}

	public int getContactId() {

		return contactId;
	}

	public String getEmail() {

		return email;
	}
}
