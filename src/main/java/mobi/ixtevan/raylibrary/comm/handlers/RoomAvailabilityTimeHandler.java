/*
 * Turns the "availability_windows" array into RoomIntervalTime objects, kept in a list created by
 * the constructor and returned by getIntervalTimeArray().
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.RoomIntervalTime;

public class RoomAvailabilityTimeHandler extends BaseHandler {

	private ArrayList<RoomIntervalTime> intervalTimeArray;

	public RoomAvailabilityTimeHandler() {
        intervalTimeArray = new ArrayList<RoomIntervalTime>();
	}

	@Override
	public void handleSuccess(JSONObject response) throws Exception {
		super.handleSuccess(response);
		// The presence check keeps the strict getter from being used on a missing key. Without the
		// key, the list stays unchanged. The list is never cleared, so a second success appends to
		// it.
		if (this.response.has("availability_windows")) {
			JSONArray array = this.response.getJSONArray("availability_windows");
			for (int i = 0; i < array.length(); i++) {
                intervalTimeArray.add(new RoomIntervalTime(array.getJSONObject(i)));
			}
		}
	}

	public ArrayList<RoomIntervalTime> getIntervalTimeArray() {
		return intervalTimeArray;
	}
	
}
