/*
 * Holds one attendance entry parsed from a JSON object, keeping the raw strings as received and
 * formatting them only when read. The JSON constructor copies each key that is present and not
 * null, and setters store values unchanged. Only the check-in, check-out and duration getters
 * reformat their values, through two private helpers that turn an "HH:MM:SS" time into "H:MM" and
 * a count of seconds into an hours-and-minutes label.
 */
package mobi.ixtevan.raylibrary.data.api.model.attendance;

import mobi.ixtevan.raylibrary.base.RayBaseObject;

import org.json.JSONObject;

public class AttendanceRecord extends RayBaseObject {
    private String checkinTime;
    private String checkoutTime;
    private String workingDuration;
    private String isWorking;
    private String tag;

    public AttendanceRecord(){}

    public AttendanceRecord(String checkinTime, String checkoutTime, String workingDuration, String isWorking, String tag) {
        this.checkinTime = checkinTime;
        this.checkoutTime = checkoutTime;
        this.workingDuration = workingDuration;
        this.isWorking = isWorking;
        this.tag = tag;
    }

    /**
     * A null object leaves every field null, so the formatted getters return "-". If reading a key
     * throws, the exception is swallowed: keys read before it keep their values and the rest stay
     * null.
     */
    public AttendanceRecord(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        try {
            if (!jsonObject.isNull("checkin_time"))
                checkinTime = jsonObject.getString("checkin_time");

            if (!jsonObject.isNull("checkout_time"))
                checkoutTime = jsonObject.getString("checkout_time");

            if (!jsonObject.isNull("working_duration"))
                workingDuration = jsonObject.getString("working_duration");

            if (!jsonObject.isNull("is_working"))
                isWorking = jsonObject.getString("is_working");

            if (!jsonObject.isNull("tag"))
                tag = jsonObject.getString("tag");
        }
        catch (Exception ex){

        }
    }

    public String getCheckinTime() {
        return changeToNormalTime(checkinTime);
    }

    public void setCheckinTime(String checkinTime) {
        this.checkinTime = checkinTime;
    }

    public String getCheckoutTime() {
        return changeToNormalTime(checkoutTime);
    }

    public void setCheckoutTime(String checkoutTime) {
        this.checkoutTime = checkoutTime;
    }

    public String getWorkingDuration() {
        return secondsToHoursAndMin(workingDuration);
    }

    public void setWorkingDuration(String workingDuration) {
        this.workingDuration = workingDuration;
    }

    public String getIsWorking() {
        return isWorking;
    }

    public void setIsWorking(String isWorking) {
        this.isWorking = isWorking;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Produces "-" for null, empty or "null" input and for any value that does not split into
     * exactly three colon-separated parts. Seconds are dropped: "09:05:30" gives hour "09",
     * trimmed to "9", and the result is "9:05".
     */
    private String changeToNormalTime(String time){
        if (time == null || time.equals("") || time.equals("null"))
            return "-";

        String[] timeArray = time.split(":");

        if (timeArray.length != 3)
            return "-";

        String hour = timeArray[0];
        // A one-digit hour such as "9:05:30" is rejected here and gives "-", so callers must
        // supply two-digit hours.
        if (hour.length() < 2)
            return "-";

        // Keeps only the last two characters of the hour part, so any text before the hour in the
        // first segment is ignored.
        hour = hour.substring(hour.length() - 2);

        if (hour.charAt(0) == '0')
            hour = hour.substring(1);

        String min = timeArray[1];

        return hour + ":" + min;
    }

    /**
     * Leftover seconds are discarded and zero parts are left out: "3720" gives "1hrs 2min", "3600"
     * gives "1hrs", and "59" gives "-" because both hour and minutes are zero.
     */
    private String secondsToHoursAndMin(String seconds){
        if (seconds == null || seconds.equals("") || seconds.equals("null"))
            return "-";

        int secondsNum = Integer.parseInt(seconds);
        int hour = secondsNum / 3600;
        int min = (secondsNum % 3600) / 60;
        String result = "-";

        if (hour != 0 && min != 0)
            result = hour + "hrs " + min + "min";
        else if (hour != 0)
            result = hour + "hrs";
        else if (min != 0)
            result = min + "min";

        return result;
    }
}
