/*
 * Holds one phone entry read from an org.json object into final fields set once in the
 * constructor; missing keys give 0 for the numeric parts and an empty string for the text parts.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONObject;

public class CorporatePhones extends RayBaseObject {

	private final int id,countryCode, areaCode, number, ext;
	private final String hotline, description, displayNumber, callableNumber;

	public CorporatePhones(JSONObject obj) {

		this.id = obj.optInt("id");
		// As ints, the country code, area code, number and extension cannot keep leading zeros, so
		// a code written as 020 is held as 20; the string fields keep their text exactly as read.
		this.countryCode = obj.optInt("country_code");
		this.areaCode = obj.optInt("area_code");
		this.number = obj.optInt("number");
		this.ext = obj.optInt("ext");

		this.hotline = obj.optString("hotline");
		this.description = obj.optString("description");
		this.displayNumber = obj.optString("display_number");
		this.callableNumber = obj.optString("callable_number");
	}
	
	public int getId(){
		return id;
	}

	public int getCountryCode() {

		return countryCode;
	}

	public int getAreaCode() {

		return areaCode;
	}

	public int getNumber() {

		return number;
	}

	public int getExt() {

		return ext;
	}

	public String getHotLine() {

		return hotline;
	}

	public String getDescription() {

		return description;
	}

	public String getDisplayNumber() {

		return displayNumber;
	}

	public String getCallableNumber() {

		return callableNumber;
	}
}
