/*
 * Holds the three flags of a day off, read from a JSON object.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class DayOff extends RayBaseObject {

	private boolean halfDayStart;
	private boolean halfDayEnd;
	private boolean isWeekEnd;

	public DayOff(JSONObject obj) {

		// A half-day flag is set only when its value is exactly 1, so 2 reads as false; is_weekend
		// is read as a boolean directly.
		halfDayStart =obj.optInt("half_day_start")==1;
		halfDayEnd = obj.optInt("half_day_end")==1;
		isWeekEnd = obj.optBoolean("is_weekend");
	}

	public boolean isHalfDayStart() {

		return halfDayStart;
	}

	public boolean isHalfDayEnd() {

		return halfDayEnd;
	}

	public boolean isWeekEnd() {

		return isWeekEnd;
	}
}
