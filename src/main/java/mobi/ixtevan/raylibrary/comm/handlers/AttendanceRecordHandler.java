/*
 * Converts a map of per-date attendance entries in a response into AttendanceRecord objects keyed
 * by date, and reads a checked-in flag. Each success builds a fresh map, so getDateRecords returns
 * null until a success has been handled. Because the map is a TreeMap with String keys, iteration
 * follows the lexical order of the date strings rather than the order the server sent them in.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.data.api.model.attendance.AttendanceRecord;

public class AttendanceRecordHandler extends BaseHandler {

    // A TreeMap to hold the converted attendance records.
    private TreeMap<String, AttendanceRecord> dateRecords;
    private boolean isCheckedIn;

    public AttendanceRecordHandler() {
        super();
    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(this.response);
        JSONObject records = this.response.optJSONObject("records");

        if (this.response.has("checked_in")) {
            // checked_in must hold a JSON boolean for the cast to succeed; a response without the
            // key sets the flag to false.
            isCheckedIn = (boolean) this.response.get("checked_in");
        } else isCheckedIn = false;

        String date;
        // A new map on every call drops the records of any earlier response.
        dateRecords = new TreeMap<>();
        Iterator<?> iterator = records.keys();
        while (iterator.hasNext()) {
            date = (String) iterator.next();

            // Each date's keys are walked one by one and matched against five known field names;
            // other keys are ignored and every matched value is read as a string, so a date object
            // holding only tag and checkin_time yields a record whose other three fields stay
            // unset.
            Iterator<?> attendancesIt = records.optJSONObject(date).keys();
            AttendanceRecord attendanceRecord;
            Map<String, String> textValuePairs = new HashMap<>();
            attendanceRecord = new AttendanceRecord();
            while (attendancesIt.hasNext()) {
                String value = (String) attendancesIt.next();
                if (value.equals("checkout_time")) {
                    attendanceRecord.setCheckoutTime(records.optJSONObject(date).getString(value));
                } else if (value.equals("working_duration")) {
                    attendanceRecord.setWorkingDuration(records.optJSONObject(date).getString(value));
                } else if (value.equals("checkin_time")) {
                    attendanceRecord.setCheckinTime(records.optJSONObject(date).getString(value));
                } else if (value.equals("tag")) {
                    attendanceRecord.setTag(records.optJSONObject(date).getString(value));
                } else if (value.equals("is_working")) {
                    attendanceRecord.setIsWorking(records.optJSONObject(date).getString(value));
                }
            }
            dateRecords.put(date, attendanceRecord);
        }
    }

    public TreeMap<String, AttendanceRecord> getDateRecords() {
        return dateRecords;
    }

    public boolean isCheckedIn() {
        return isCheckedIn;
    }

    @Override
    public void handleError(JSONObject response, String errorMessage, String errorCode) throws Exception {
        super.handleError(response, errorMessage, errorCode);
    }
}
