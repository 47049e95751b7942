/*
 * Builds a meeting room model from one JSON object. Plain fields are read with opt lookups, and
 * flag fields arrive as integers that become booleans. Array fields are kept either as JSON text
 * (fixed and booked amenities) or as lists of RoomOption. getFixedAmenitiesNames re-parses the
 * stored fixed amenities text on every call. Booking times and the available amenities list are
 * never read from JSON and only change through their setters.
 */
package mobi.ixtevan.raylibrary.object;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONException;

public class MeetingRoom extends RayBaseObject {

	private static long serialVersionUID = 205691864932255213L;
	/**
	 * Stays 0 until setBookingStartTime is called, because the constructor never reads it.
	 */
	private long bookingStartTime;
	private long bookingEndTime;
	private int id;
	private String imageUrl;
	private int capacity;
	private String availableFrom;
	private String availableTo;
	private String daysAvailable;
	private boolean requireApproval;
	private boolean hasBeacon;
	private int beaconID;
	private boolean isActive;
	private String name;
	private String location;
	private String fixedAmenities;
	private String availableAmenities;
	private String bookedAmenities;
	/**
	 * Both lists start empty, so their getters return an empty list rather than null when the JSON
	 * lacks the key.
	 */
	private ArrayList<RoomOption> optionsList = new ArrayList<>();
	private ArrayList<RoomOption> typesList = new ArrayList<>();
	/**
	 * Null until setAvailableAmenitiesList is called.
	 */
	private ArrayList<RoomOption> availableAmenitiesList;
	private String fixedAmenitiesNames = "";

	public MeetingRoom(JSONObject room) {
		id = room.optInt("id");
		imageUrl = room.optString("image_url");
		capacity = room.optInt("capacity");
		availableFrom = room.optString("available_from");
		availableTo = room.optString("available_to");
		daysAvailable = room.optString("days_available");
		// Any nonzero integer counts as true, so both 1 and 2 give true.
		requireApproval = room.optInt("requires_approval") != 0;
		hasBeacon = room.optInt("has_beacon") != 0;
		beaconID = room.optInt("beacon_id");
		isActive = room.optInt("active") != 0;
		name = room.optString("name");
		location = room.optString("location");

		// One JSONException skips every later step. If reading fixed_amenities throws, options,
		// types and booked amenities are all left unset.
		try {
			// Kept as JSON text so getFixedAmenitiesNames can parse it again later.
			fixedAmenities = room.getJSONArray("fixed_amenities").toString();

			// set options list
			if (room.has("options")) {
				JSONArray tempOptions = room.getJSONArray("options");
				for (int i = 0; i < tempOptions.length(); i++) {
					// Each element becomes one RoomOption, in array order.
					optionsList.add(new RoomOption(tempOptions
							.getJSONObject(i)));
				}
			}
			// set types list
			if (room.has("types")) {
				JSONArray tempOptions = room.getJSONArray("types");
				for (int i = 0; i < tempOptions.length(); i++) {
					typesList.add(new RoomOption(tempOptions
							.getJSONObject(i)));
				}
			}
			// set booked room amenities
			if (room.has("booked_amenities"))
				bookedAmenities = room.getJSONArray("booked_amenities")
						.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	public long getBookingStartTime() {
		return bookingStartTime;
	}
	public long getBookingEndTime() {
		return bookingEndTime;
	}
	public int getId() {
		return id;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public int getCapacity() {
		return capacity;
	}
	public String getAvailableFrom() {
		return availableFrom;
	}
	public String getAvailableTo() {
		return availableTo;
	}
	public String getDaysAvailable() {
		return daysAvailable;
	}
	public boolean isRequireApproval() {
		return requireApproval;
	}
	public boolean isHasBeacon() {
		return hasBeacon;
	}
	public int getBeaconID() {
		return beaconID;
	}
	public boolean isActive() {
		return isActive;
	}
	public String getName() {
		return name;
	}
	public String getLocation() {
		return location;
	}
	public String getFixedAmenities() {
		return fixedAmenities;
	}
	public String getBookedAmenities() {
		return bookedAmenities;
	}
	public void setBookingStartTime(long bookingStartTime) {
		this.bookingStartTime = bookingStartTime;
	}
	public void setBookingEndTime(long bookingEndTime) {
		this.bookingEndTime = bookingEndTime;
	}
	public void setAvailableAmenitiesList(ArrayList<RoomOption> availableAmenitiesList) {
		this.availableAmenitiesList = availableAmenitiesList;
	}
	public String getFixedAmenitiesNames() {
		try {
			// Reset first so that repeated calls don't keep appending to the previous result.
			fixedAmenitiesNames="";
			JSONArray temp = new JSONArray(getFixedAmenities());
				if(temp.length()>0){
					for (int i = 0; i < temp.length(); i++) {
						// Each name gets a leading space and a trailing comma, so names A and B
						// build " A, B,".
						fixedAmenitiesNames= fixedAmenitiesNames+" "+temp.getJSONObject(i).optString("name")+",";
						
					}
					// Drops the final comma, giving " A, B" with its leading space kept. The
					// length check means an empty array returns "".
					fixedAmenitiesNames = fixedAmenitiesNames.substring(0, fixedAmenitiesNames.length() - 1);
				}
		} catch (JSONException e) {
			// On a parse failure, returns whatever was built before the exception.
			e.printStackTrace();
		}
		return fixedAmenitiesNames;
	}
	/**
	 * Returns the held list itself, so a caller's changes alter this room's options.
	 */
	public ArrayList<RoomOption> getOptionsList() {
		return optionsList;
	}
	public ArrayList<RoomOption> getTypesList() {
		return typesList;
	}
}
