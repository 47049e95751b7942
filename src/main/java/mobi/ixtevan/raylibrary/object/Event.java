/*
 * Turns an event JSON object into a flat record for display and RSVP, holding counts, flags, text
 * fields, a parsed occurrence list and attachments. The occurrence and ticket arrays and the
 * discussion thread are also kept as raw JSON text. Integer flags become booleans by testing for
 * nonzero. After construction, only the RSVP counts, the RSVP status and the occurrence list can
 * change, through the setters. IntegerToDecimalConversion is a standalone formatting helper that
 * reads no fields.
 */
package mobi.ixtevan.raylibrary.object;

import java.util.ArrayList;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;
import mobi.ixtevan.raylibrary.features.cards.objects.Attachment;

public class Event extends RayBaseObject {
    private static final long serialVersionUID = 8282129295892493019L;
    private int discussionId = 0;
    /**
     * Stays "" unless a location object with location_name is present.
     */
    private String LocationName = "";
    /**
     * Starts as "" and is replaced by rsvp.status when an rsvp object is present; setStatus can
     * update it later.
     */
    private String status = "";
    /**
     * Parsed copies of the occurrences array; getOccurrences returns the same data as JSON text.
     */
    private ArrayList<EventOccurrence> occurrencesArrayList = new ArrayList<EventOccurrence>();
    private ArrayList<Attachment> attachments = new ArrayList<Attachment>();
    private int id;
    private boolean isFree;
    private int freeOccurences;
    private int maximumAttendees;
    private boolean containsDiscussion;
    /**
     * Holds the discussion_thread object as JSON text. It is set only when
     * create_discussion_thread is nonzero and otherwise stays null.
     */
    private String discussionThread;
    private String thumbnail;
    private String image;
    private String badge;
    private String title;
    private String description;
    private String occurrences;
    private String tickets;
    private String url;
    private String phoneNumber;
    private int attendees;
    private int notInterested;
    private int interested;
    private boolean allowRsvp;
    private boolean hideNumbers;
    private boolean showRsvp;
    private boolean hasRegistrationLink;
    private boolean withTickets;
    private String registrationLink;
    private long rsvpDeadline;


    public Event(JSONObject obj){
        this.id = obj.optInt("id");
        this.isFree = obj.optInt("is_free") != 0;
        this.freeOccurences = obj.optInt("number_of_free_occurrences");
        this.maximumAttendees = obj.optInt("maximum_attendees");
        this.discussionId = obj.optInt("discussion_id");
        this.containsDiscussion = obj.optInt("create_discussion_thread") != 0;
        if (containsDiscussion){
            this.discussionThread = obj.optJSONObject("discussion_thread").toString();
        }
        this.thumbnail = obj.optString("thumbnail_url");
        this.image = obj.optString("image_url");
        this.badge = obj.optString("attendance_badge");
        this.title = obj.optString("title");
        this.description = obj.optString("description");
        this.rsvpDeadline = obj.optLong("rsvp_before");
        // Keeps the occurrences array as text and falls back to "[]" when it is absent, so
        // getOccurrences yields a parseable empty array rather than null.
        this.occurrences = obj.optJSONArray("occurrences") != null ? obj.optJSONArray("occurrences").toString() : "[]";

        // The array != null test sits in the loop condition, so a missing occurrences key leaves
        // the list empty instead of throwing.
        JSONArray array = obj.optJSONArray("occurrences");
        for (int i = 0 ; array != null && i<array.length();i++) {
            occurrencesArrayList.add(new EventOccurrence(array.optJSONObject(i)));
        }

        this.tickets= obj.optJSONArray("tickets").toString();
        JSONObject location = obj.optJSONObject("location");
        if (location != null){
            this.LocationName = location.optString("location_name");
        }
        this.url = obj.optString("event_url");
        this.phoneNumber = obj.optString("event_phone_number");

        // total_yes, total_no and total_maybe map to attendees, notInterested and interested; the
        // setters below let these be updated after an RSVP change.
        this.attendees = obj.optInt("total_yes");
        this.notInterested = obj.optInt("total_no");
        this.interested = obj.optInt("total_maybe");

        this.allowRsvp = obj.optInt("allow_rsvp") != 0;
        this.showRsvp = obj.optInt("show_rsvp") != 0;
        this.hideNumbers = obj.optInt("hide_numbers") != 0;
        this.hasRegistrationLink = obj.optInt("has_registration_link") != 0;
        this.registrationLink = obj.optString("registration_link");

        JSONObject rsvp = obj.optJSONObject("rsvp");
        if (rsvp != null){
           this.status = rsvp.optString("status");
        }
        this.withTickets = obj.optInt("rsvp_with_tickets") != 0;

        // Attachments are parsed only when the key exists; otherwise the list stays empty, never
        // null.
        if (obj.has("attachments")) {
            JSONArray attachArray = obj.optJSONArray("attachments");
            for (int i = 0; i < attachArray.length(); i++) {
                attachments.add(new Attachment(attachArray.optJSONObject(i)));
            }
        }
    }

    public ArrayList<Attachment> getAttachments() {
        return attachments;
    }

    public int getId() {
        return id;
    }

    public boolean isFree() {
        return isFree;
    }

    public int getFreeOccurences() {
        return freeOccurences;
    }

    public int getMaximumAttendees() {
        return maximumAttendees;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getBadge() {
        return badge;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
    /**
     * Abbreviates counts from 1000 to 9998 as thousands with one decimal place and a K: 1500
     * becomes 1.5 and then "1.5K". 999 and 9999 fall outside the range and come back as plain
     * digits. String.format uses the default locale, so the decimal separator may be a comma.
     */
    public String IntegerToDecimalConversion(int value ) {

        if ((value > 999) && (value < 9999)) {
            float fValue = (float) value;
            fValue = fValue / 1000;
            String finalOut = String.format("%.1f", fValue) + "K";
            return finalOut;
        }

        return Integer.toString(value);
}
    public String getLocationName() {
        return LocationName;
    }

    public int getAttendees() {
        return attendees;
    }

    public int getNotInterested() {
        return notInterested;
    }

    public int getInterested() {
        return interested;
    }

    public String getUrl() {
        return url;
    }

    public String getOccurrences() {
        return occurrences;
    }
    public long getRsvpDeadline() {
        return rsvpDeadline;
    }

    public String getTickets() {
        return tickets;
    }

    public boolean isAllowRsvp() {
        return allowRsvp;
    }

    public int getDiscussionId() {
        return discussionId;
    }

    public boolean isContainsDiscussion() {
        return containsDiscussion;
    }

    public String getDiscussionThread() {
        return discussionThread;
    }

    public void setAttendees(int attendees) {
        this.attendees = attendees;
    }

    public void setNotInterested(int notInterested) {
        this.notInterested = notInterested;
    }

    public void setInterested(int interested) {
        this.interested = interested;
    }

    public void setStatus(String status) {

        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public boolean isWithTickets() {
        return withTickets;
    }

    public ArrayList<EventOccurrence> getOccurrencesArrayList() {
        return occurrencesArrayList;
    }

    /**
     * Replaces the list reference itself, so later changes to the passed list show through
     * getOccurrencesArrayList. The text returned by getOccurrences is not updated.
     */
    public void setOccurrencesArrayList(ArrayList<EventOccurrence> occurrencesArrayList) {
        this.occurrencesArrayList = occurrencesArrayList;
    }
    public boolean isShowRsvp() {
        return showRsvp;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRegistrationLink() {
        return registrationLink;
    }

    public boolean isRegistrationLink() {
        return hasRegistrationLink;
    }

    public boolean isHideNumbers() {
        return hideNumbers;
    }
}
