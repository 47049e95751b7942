/*
 * Turns a successful reply into MeetingRoom objects, one per bookings entry, each carrying its
 * amenities when present and the booking start and end times; callers read them through
 * getMeetingRooms after handleSuccess.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.MeetingRoom;
import mobi.ixtevan.raylibrary.object.RoomOption;

public class MeetingRoomsHandler extends BaseHandler {
    /**
     * Null until handleSuccess runs; each run replaces it with a new list, dropping earlier
     * results.
     */
    private ArrayList<MeetingRoom> meetingRooms;

    @Override
    public void handleSuccess(JSONObject jsonObject) throws Exception {
        super.handleSuccess(jsonObject);

        // Read from the inherited response field, after the super call.
        JSONArray bookings = response.getJSONArray("bookings");
        int bookingsCount = bookings.length();
        meetingRooms = new ArrayList<>();
        for (int i = 0; i < bookingsCount; i++) {
            JSONObject room = bookings.getJSONObject(i).getJSONObject("room");
            MeetingRoom meetingRoom = new MeetingRoom(room);

            // For entries without this key, setAvailableAmenitiesList is not called at all.
            if (bookings.getJSONObject(i).has("available_amenities")) {
                JSONArray jsonArray = bookings.getJSONObject(i).getJSONArray("available_amenities");
                ArrayList<RoomOption> options = new ArrayList<>();
                for (int j = 0; j < jsonArray.length(); j++) {
                    options.add(new RoomOption(jsonArray.getJSONObject(j)));
                }
                meetingRoom.setAvailableAmenitiesList(options);
            }

            meetingRoom.setBookingStartTime(bookings.getJSONObject(i).optLong("start_time"));
            meetingRoom.setBookingEndTime(bookings.getJSONObject(i).optLong("end_time"));

            meetingRooms.add(meetingRoom);
        }
    }

    /**
     * Returns the field itself, so a caller's changes show in the handler.
     */
    public ArrayList<MeetingRoom> getMeetingRooms() {
        return meetingRooms;
    }
}
