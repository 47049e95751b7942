/*
 * Bundles attendance records keyed by a date string with the user's current check-in state, both
 * fixed at construction.
 */
package mobi.ixtevan.raylibrary.data.api.responses.attendance;

import java.util.TreeMap;

import mobi.ixtevan.raylibrary.data.api.model.attendance.AttendanceRecord;
import mobi.ixtevan.raylibrary.data.api.responses.ApiResponse;

/**
 * Response containing the attendance records by date and whether the user is checked in now
 **/

public class GetAttendanceRecordsApiResponse implements ApiResponse {

    /**
     * The TreeMap keeps entries sorted by the natural order of the date strings, so iteration
     * follows their lexicographic order.
     */
    private TreeMap<String, AttendanceRecord> dateRecords;

    private boolean isCheckedIn;

    public GetAttendanceRecordsApiResponse(TreeMap<String, AttendanceRecord> dateRecords, boolean isCheckin) {
        this.dateRecords = dateRecords;
        this.isCheckedIn = isCheckin;
    }

    public TreeMap<String, AttendanceRecord> getDateRecords() {
        return dateRecords;
    }

    public boolean isCheckedIn() {
        return isCheckedIn;
    }
}
