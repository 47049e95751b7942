/*
 * Fetches attendance records for the active domain at a given time and turns the JSON into a
 * sorted map of AttendanceRecord objects plus a checked-in flag. The request carries domain_id and
 * time as query parameters. processSuccessResult walks each record object field by field and
 * copies the recognised fields through setters.
 */
package mobi.ixtevan.raylibrary.data.api.requests.attendance;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.data.api.model.attendance.AttendanceRecord;
import mobi.ixtevan.raylibrary.data.api.requests.ApiAccess;
import mobi.ixtevan.raylibrary.data.api.responses.ApiResponse;
import mobi.ixtevan.raylibrary.data.api.responses.attendance.GetAttendanceRecordsApiResponse;
import mobi.ixtevan.raylibrary.utils.RayUrlServer;

import org.json.JSONObject;

public class GetAttendanceRecordsApiAccess extends ApiAccess {
    public Single<ApiResponse> requestAttendanceRecords(long date) {
        String requestUrl = RayUrlServer.getServerUrl("1") + "Attendance/GetAttendanceRecords";
        String domainId = DomainManager.getActiveDomainId();
        // A missing active domain is sent as the literal text "null" in the query string; date is
        // appended as its decimal long value.
        return sendAuthenticatedGetRequest(requestUrl + "?domain_id=" + (domainId == null ? "null" : domainId) + "&time=" +  date);
    }

    @Override
    protected ApiResponse processSuccessResult(String responseString) throws Exception {
        JSONObject jsonResponse = new JSONObject(responseString);
        JSONObject response = jsonResponse.getJSONObject("response");

        // The loop below calls records.keys() directly, so this object must be present in the
        // response.
        JSONObject records = response.optJSONObject("records");
        // A missing "checked_in" key yields false; when the key is present, the value is cast to
        // boolean, so it must be a JSON boolean, not a string or number.
        boolean isCheckin = response.has("checked_in") ? (boolean)response.get("checked_in") : false;

        // TreeMap orders records by their string keys, not by arrival order: keys "10" and "9"
        // come out as "10" then "9", because strings compare character by character.
        TreeMap<String, AttendanceRecord> attendanceRecordsList = new TreeMap<>();
        Iterator<String> recordsKeys = records.keys();
        while (recordsKeys.hasNext()) {
            String key = recordsKeys.next();
            Iterator<String> keyKeys = records.optJSONObject(key).keys();

            HashMap<String, String> record = new HashMap<>();
            AttendanceRecord attendanceRecord = new AttendanceRecord();

            // Only five field names are copied; any other field in a record is ignored, and a
            // field absent from the record leaves its setter uncalled. Each value is read with
            // getString, so every copied field reaches the record as a String.
            while (keyKeys.hasNext()) {
                String keyKeysKey = keyKeys.next();
                if (keyKeysKey.equals("checkout_time")) {
                    attendanceRecord.setCheckoutTime(records.optJSONObject(key).getString(keyKeysKey));
                } else if (keyKeysKey.equals("working_duration")) {
                    attendanceRecord.setWorkingDuration(records.optJSONObject(key).getString(keyKeysKey));
                } else if (keyKeysKey.equals("checkin_time")) {
                    attendanceRecord.setCheckinTime(records.optJSONObject(key).getString(keyKeysKey));
                } else if (keyKeysKey.equals("tag")) {
                    attendanceRecord.setTag(records.optJSONObject(key).getString(keyKeysKey));
                } else if (keyKeysKey.equals("is_working")) {
                    attendanceRecord.setIsWorking(records.optJSONObject(key).getString(keyKeysKey));
                }
            }
            attendanceRecordsList.put(key, attendanceRecord);
        }
        return new GetAttendanceRecordsApiResponse(attendanceRecordsList,isCheckin);
    }
}
