/*
 * Wraps a JSON object keyed by a single date: the key becomes the date and its value is parsed
 * into an AttendanceRecord.
 */
package mobi.ixtevan.raylibrary.data.api.model.attendance;

import org.json.JSONObject;

public class DateAttendanceRecord {
    private String date;
    private AttendanceRecord record;


    public DateAttendanceRecord(JSONObject jsonObject) {
        if (jsonObject == null)
            return;

        try {
            // Only the first key the iterator returns is used. On an empty object, next() throws
            // and both fields stay null.
            String key = jsonObject.keys().next();
            date = key;

            JSONObject recordJsonObject = jsonObject.getJSONObject(key);
            record = new AttendanceRecord(recordJsonObject);
        } catch (Exception ex){
        }
    }

    public String getDate() {
        return date;
    }

    public AttendanceRecord getRecord() {
        return record;
    }
}
