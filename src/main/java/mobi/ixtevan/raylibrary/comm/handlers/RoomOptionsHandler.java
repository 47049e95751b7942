/*
 * Builds the list of RoomOption objects from the "available_amenities" array in a success
 * response.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.RoomOption;

public class RoomOptionsHandler extends BaseHandler {

	ArrayList<RoomOption> availableAmenities;

	public RoomOptionsHandler(){
        availableAmenities = new ArrayList<RoomOption>();
	}

	@Override
	public void handleSuccess(JSONObject response) throws Exception {
		super.handleSuccess(response);
		// The strict getter runs only when the key exists; otherwise nothing is added. Earlier
		// results are not cleared, so each call appends.
		if (this.response.has("available_amenities")) {
			JSONArray array = this.response.getJSONArray("available_amenities");
			for (int i = 0; i < array.length(); i++) {
                availableAmenities.add(new RoomOption(array.getJSONObject(i)));
			}
		}
	}

	public ArrayList<RoomOption> getAvailableAmenities() {
		return availableAmenities;
	}

}
