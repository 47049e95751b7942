/*
 * Holds one day's opening hours, parsed from JSON. The open and close times arrive in seconds and
 * are stored as decimal strings in milliseconds. getDayByValue turns a day index into a short
 * English day name.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class TimeOpening extends RayBaseObject{

	private static final long serialVersionUID = 3148234876392819000L;
	
	private int id;
	private String dayValue;
	private String openTime, closeTime;
	private boolean isActive;

	public TimeOpening(JSONObject json) {
		this.id = json.optInt("id");
		this.dayValue = json.optString("day_value");
		try {
			// Example: open_time "3600" becomes "3600000". A missing or non-numeric value throws,
			// and the exception is printed; if open_time fails, closeTime is not reached and stays
			// null too.
			this.openTime = Long.parseLong(json.optString("open_time")) * 1000 + "";
			this.closeTime = Long.parseLong(json.optString("close_time")) * 1000 + "";
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Any non-zero day_active counts as active.
		this.isActive = json.optInt("day_active") == 0 ? false : true;
	}

	public int getId() {
		return id;
	}
	public String getDayValue() {
		return dayValue;
	}
	public String getOpenTime() {
		return openTime;
	}
	public String getCloseTime() {
		return closeTime;
	}
	public boolean isActive() {
		return isActive;
	}
	
	/**
	 * "0" is Sunday through "6" Saturday, and any other value gives "". A null value throws
	 * NullPointerException in the string switch.
	 */
	public static String getDayByValue(String value){
		switch (value) {
		case "0":
			return "Sun";
		case "1":
			return "Mon";
		case "2":
			return "Tue";
		case "3":
			return "Wed";
		case "4":
			return "Thu";
		case "5":
			return "Fri";
		case "6":
			return "Sat";
		default:
			return "";
		}
	}
}
