// Stand-in for the app's REST API, attendance: each member's check-ins and check-outs (by hand or automatic, with the
// office geofence or beacon that made them) and the week of records built from them (seed.json "attendance").
// These are data/api ApiAccess calls: errors are HTTP statuses.
package standin;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AttendanceApi {

    public static final int CHECK_IN = 1;
    public static final int CHECK_OUT = 2;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final ApiServer api;
    private final List<Event> events = new ArrayList<>();

    AttendanceApi(ApiServer api) {
        this.api = api;
        JsonObject seed = api.seedJson.getAsJsonObject("attendance");
        if (seed != null) {
            for (JsonElement event : seed.getAsJsonArray("events")) {
                events.add(api.gson.fromJson(event, Event.class));
            }
        }
        api.route("v1/Attendance/GetAttendanceRecords", true, this::getAttendanceRecords);
        api.route("v1/Attendance/CheckinCheckout", true, this::checkinCheckout);
    }

    /** the member's check-ins and check-outs (user id), oldest first */
    public synchronized List<Event> getEvents(int userId) {
        List<Event> list = new ArrayList<>();
        for (Event event : events) {
            if (event.userId == userId) {
                list.add(event);
            }
        }
        return list;
    }

    // the week (Sunday to Saturday) holding time: per day the first check-in, the last check-out and the seconds between
    private JsonObject getAttendanceRecords(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        LocalDate sunday = day(Long.parseLong(call.require("time"))).with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
        JsonObject records = new JsonObject();
        for (LocalDate day = sunday; day.isBefore(sunday.plusDays(7)); day = day.plusDays(1)) {
            Long in = null;
            Long out = null;
            for (Event event : getEvents(call.user.id)) {
                if (event.domainId.equals(domainId) && day(event.time).equals(day)) {
                    in = event.type == CHECK_IN && in == null ? Long.valueOf(event.time) : in;
                    out = event.type == CHECK_OUT ? Long.valueOf(event.time) : out;
                }
            }
            JsonObject record = new JsonObject();
            if (in != null) {
                record.addProperty("checkin_time", time(in));
            }
            if (out != null) {
                record.addProperty("checkout_time", time(out));
            }
            record.addProperty("working_duration", String.valueOf(in == null || out == null ? 0 : out - in));
            record.addProperty("is_working", day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY ? "0" : "1");
            records.add(day.toString(), record);
        }
        JsonObject response = new JsonObject();
        response.add("records", records);
        response.addProperty("checked_in", checkedIn(call.user.id, domainId));
        return response;
    }

    // a check-in needs the member checked out, a check-out checked in
    private JsonObject checkinCheckout(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        int type = Integer.parseInt(call.require("type"));
        if (type != CHECK_IN && type != CHECK_OUT) {
            throw new ApiServer.Failure(400, "BadRequestException", "Unknown type " + type);
        }
        boolean in = checkedIn(call.user.id, domainId);
        if (type == CHECK_IN && in || type == CHECK_OUT && !in) {
            throw new ApiServer.Failure(409, "AttendanceStateException", in ? "You are already checked in" : "You are not checked in");
        }
        Event event = new Event();
        event.userId = call.user.id;
        event.domainId = domainId;
        event.type = type;
        event.time = Long.parseLong(call.require("time"));
        event.isAutomatic = Integer.parseInt(call.require("is_automatic"));
        event.inGeofence = call.str("in_geofence") == null ? 0 : Integer.parseInt(call.str("in_geofence"));
        event.beaconId = call.str("beacon_id");
        event.geofenceId = call.str("geofence_id");
        event.mode = event.isAutomatic == 0 ? "manual" : event.beaconId != null ? "beacon" : "geofence";
        events.add(event);
        return new JsonObject();
    }

    private boolean checkedIn(int userId, String domainId) {
        boolean in = false;
        for (Event event : getEvents(userId)) {
            in = event.domainId.equals(domainId) ? event.type == CHECK_IN : in;
        }
        return in;
    }

    private static LocalDate day(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static String time(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).format(TIME);
    }

    public static class Event {
        public int userId;
        public String domainId;
        public int type;
        /** seconds */
        public long time;
        public int isAutomatic;
        public int inGeofence;
        public String beaconId;
        public String geofenceId;
        /** manual, geofence or beacon */
        public String mode;
    }
}
