/*
 * Parses a room booking from JSON. The scalar fields are read first with opt calls, and then the
 * nested parts are read inside one try block: the room, the booked and available amenity lists,
 * the booking type and the room option. The booking type and room option are kept as JSON text and
 * turned back into RoomOption objects each time getType or getOption is called. The amenity lists
 * are filled only in the constructor and returned directly, so callers share the same list
 * instances.
 */
package mobi.ixtevan.raylibrary.object;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONException;

public class Booking extends RayBaseObject
{
    private static long serialVersionUID = -8387550958339299358L;

    private int id;
    private long startTime;
    private long endTime;
    private String status;
    private String rejectionReason;
    private boolean isPrivate;
    private String comments;
    private int roomID;
    private MeetingRoom room;
    private int requesterID;
    private String requestedOn;
    private String title;
    private String roomOption;
    private String bookedType;
    private RoomOption type;
    /**
     * Filled from "available_amenities"; the list stays empty when the key is absent.
     */
    private ArrayList<RoomOption> availableAmenities = new ArrayList<>();
    /**
     * Filled from "booked_amenities"; the list stays empty when the key is absent.
     */
    private ArrayList<RoomOption> bookedAmenities = new ArrayList<>();
    private boolean isHistory;

    public Booking(JSONObject object)
    {
        this.id = object.optInt("id");
        this.startTime = object.optLong("start_time");
        this.endTime = object.optLong("end_time");
        this.status = object.optString("status");
        this.rejectionReason = object.optString("rejection_reason");
        // Any non-zero "private" value marks the booking as private.
        this.isPrivate = object.optInt("private") != 0;
        this.comments = object.optString("comments");
        this.roomID = object.optInt("room_id");
        this.requesterID = object.optInt("requester_id");
        this.requestedOn = object.optString("requested_on");
        this.title = object.optString("title");

        // A JSONException at any step stops the rest of the nested parsing. Values already set,
        // including the scalars above, are kept, and the remaining parts stay null or empty.
        try
        {
            if(object.has("room"))
            {
                this.room = new MeetingRoom(object.getJSONObject("room"));
            }

            if(object.has("booked_amenities"))
            {
                JSONArray bookedAmenityArray = object.getJSONArray("booked_amenities");

                for(int i = 0; i < bookedAmenityArray.length(); i ++)
                {
                    RoomOption option = new RoomOption(bookedAmenityArray.getJSONObject(i));
                    bookedAmenities.add(option);
                }
            }

            if(object.has("available_amenities"))
            {
                JSONArray availableAmenityArray = object.getJSONArray("available_amenities");

                for(int i = 0 ; i < availableAmenityArray.length(); i ++)
                {
                    RoomOption option = new RoomOption(availableAmenityArray.getJSONObject(i));
                    availableAmenities.add(option);
                }
            }

            if(object.has("booking_type"))
            {
                // Stored as serialized JSON text rather than as a parsed object; getType parses it
                // when asked.
                this.bookedType = object.getJSONObject("booking_type").toString();
            }

            if(object.has("room_option"))
                this.roomOption = object.getJSONObject("room_option").toString();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public int getId()
    {
        return id;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public String getStatus()
    {
        return status;
    }

    public String getRejectionReason()
    {
        return rejectionReason;
    }

    public boolean isPrivate()
    {
        return isPrivate;
    }

    public String getComments()
    {
        return comments;
    }

    public int getRoomID()
    {
        return roomID;
    }

    public int getRequesterID()
    {
        return requesterID;
    }

    public String getRequestedOn()
    {
        return requestedOn;
    }

    public String getTitle()
    {
        return title;
    }

    public MeetingRoom getRoom()
    {
        return room;
    }

    public String getBookedType()
    {
        return bookedType;
    }

    public RoomOption getType()
    {
        try
        {
            // Builds a new RoomOption on every call. If the constructor call throws, for example
            // because bookedType was never set or does not parse, the exception is logged and null
            // is returned.
            return new RoomOption(new JSONObject(this.bookedType));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public RoomOption getOption()
    {
        try
        {
            // Uses the same on-demand parsing as getType, applied to the stored room option text,
            // and returns null on any failure.
            return new RoomOption(new JSONObject(this.roomOption));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Raw JSON text of the room option, or null if the key was absent.
     */
    public String getRoomOption()
    {
        return roomOption;
    }

    public ArrayList<RoomOption> getAvailableAmenities()
    {
        return availableAmenities;
    }

    public boolean isHistory() {
        return isHistory;
    }

    public ArrayList<RoomOption> getBookedAmenities() {
        return bookedAmenities;
    }
}
