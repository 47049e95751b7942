/*
 * Holds one dated occurrence of an event, built either from JSON with the org.json optional
 * accessors or as a copy of another occurrence. Times are kept as the long values of start_time
 * and end_time, and the location object is kept as JSON text. Only url and newDate are never read
 * from JSON; callers set them.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONObject;

public class EventOccurrence extends RayBaseObject {
    private static long serialVersionUID = 6584138934791625409L;
    private int id;
    private long startTime;
    private long endTime;
    private int eventId;
    private int locationId;
    private String title;
    private String location;
    private boolean newDate;
    private String url;


    public EventOccurrence(JSONObject obj) {
        this.id = obj.optInt("id");
        this.startTime = obj.optLong("start_time");
        this.endTime = obj.optLong("end_time");
        this.eventId = obj.optInt("event_id");
        this.locationId = obj.optInt("location_id");
        this.title = obj.optString("title");
        // location stays null when the key is missing or does not hold an object.
        if (null != obj.optJSONObject("location")) {
            this.location = obj.optJSONObject("location").toString()   ;
        }
    }

    /**
     * Copies the JSON-derived fields through the getters. url and newDate are not copied, so the
     * new instance starts with url null and newDate false.
     */
    public EventOccurrence(EventOccurrence obj){
        this.id = obj.getId();
        this.startTime = obj.getStartTime();
        this.endTime = obj.getEndTime();
        this.eventId = obj.getEventId();
        this.locationId = obj.getLocationId();
        this.title = obj.getTitle();
        this.location = obj.getLocation();
    }


    public int getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getEventId() {
        return eventId;
    }

    public int getLocationId() {
        return locationId;
    }

    public String getTitle() {
        return title;
    }

    public String getLocation() {
        return location;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public boolean isNewDate() {
        return newDate;
    }

    public void setNewDate(boolean newDate) {
        this.newDate = newDate;
    }
}
