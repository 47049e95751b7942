// Stand-in for the app's REST API, meeting-room booking (Bookings/*): the domain's rooms, portable amenities and bookings
// (seed.json "bookings", times given as a day from today and a time of day). A room's free half hours, the rooms free for
// a search and the amenities left are computed from the bookings that are pending or approved.
package standin;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class BookingsApi {

    private static final int PAGE_SIZE = 10;
    private static final long SLOT = 30 * 60;

    private final ApiServer api;
    private final Map<Integer, JsonObject> rooms = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> amenities = new LinkedHashMap<>();
    private final List<Booking> bookings = new ArrayList<>();

    BookingsApi(ApiServer api) {
        this.api = api;
        JsonObject seed = api.seedJson.getAsJsonObject("bookings");
        for (JsonElement room : seed.getAsJsonArray("rooms")) {
            rooms.put(room.getAsJsonObject().get("id").getAsInt(), room.getAsJsonObject());
        }
        for (JsonElement amenity : seed.getAsJsonArray("amenities")) {
            amenities.put(amenity.getAsJsonObject().get("id").getAsInt(), amenity.getAsJsonObject());
        }
        for (JsonElement element : seed.getAsJsonArray("bookings")) {
            JsonObject json = element.getAsJsonObject();
            LocalDate day = LocalDate.now().plusDays(json.get("day").getAsInt());
            Booking booking = new Booking();
            booking.id = json.get("id").getAsInt();
            booking.roomId = json.get("room_id").getAsInt();
            booking.userId = json.get("user_id").getAsInt();
            booking.start = epoch(day, json.get("from").getAsString(), ZoneId.systemDefault());
            booking.end = epoch(day, json.get("to").getAsString(), ZoneId.systemDefault());
            booking.title = json.get("title").getAsString();
            booking.status = json.get("status").getAsString();
            bookings.add(booking);
        }
        api.route("v1/Bookings/GetBookings", true, this::getBookings);
        api.route("v1/Bookings/SearchRooms", true, this::searchRooms);
        api.route("v1/Bookings/GetRoomAvailabilityTime", true, this::getRoomAvailabilityTime);
        api.route("v1/Bookings/GetAvailableAmenities", true, this::getAvailableAmenities);
        api.route("v1/Bookings/BookRoom", true, this::bookRoom);
        api.route("v1/Bookings/EditBooking", true, this::editBooking);
        api.route("v1/Bookings/CancelBooking", true, this::cancelBooking);
        api.route("v1/Bookings/GetHistoryBookings", true, this::getHistoryBookings);
    }

    /** another member books the room meanwhile (seconds); the id of the booking */
    public synchronized int book(String email, int roomId, long start, long end) {
        Booking booking = new Booking();
        booking.id = bookings.size() + 1;
        booking.roomId = roomId;
        booking.userId = api.getUser(email).id;
        booking.start = start;
        booking.end = end;
        booking.title = "Booked by " + email;
        booking.status = "approved";
        bookings.add(booking);
        return booking.id;
    }

    /** the bookings of the user, as the app would list them */
    public synchronized List<Booking> getBookings(String email) {
        List<Booking> list = new ArrayList<>();
        for (Booking booking : bookings) {
            if (booking.userId == api.getUser(email).id) {
                list.add(booking);
            }
        }
        return list;
    }

    // routes

    private JsonObject getBookings(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        String search = call.str("search") == null ? "" : call.str("search").toLowerCase();
        JsonArray upcoming = new JsonArray();
        for (Booking booking : bookings) {
            if (booking.userId == call.user.id && booking.active() && booking.end > now() && domainOf(booking.roomId).equals(domainId)) {
                upcoming.add(json(booking));
            }
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject room : rooms.values()) {
            if (room.get("domain_id").getAsString().equals(domainId) && room.get("name").getAsString().toLowerCase().contains(search)) {
                JsonObject item = new JsonObject();
                item.addProperty("room_id", room.get("id").getAsInt());
                item.add("room", room);
                items.add(item);
            }
        }
        JsonObject response = new JsonObject();
        response.add("all_amenities", domainAmenities(domainId, 0, 0, null));
        response.addProperty("show_amenities", response.getAsJsonArray("all_amenities").size() > 0);
        response.add("upcoming_bookings", upcoming);
        response.add("categories", categories(items));
        return response;
    }

    private JsonObject searchRooms(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        long start = Long.parseLong(call.require("start"));
        long end = Long.parseLong(call.require("end"));
        checkTimes(start, end);
        int capacity = call.str("capacity") == null ? 0 : Integer.parseInt(call.str("capacity"));
        List<String> wanted = ids(call.params.get("amenity_ids"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject room : rooms.values()) {
            int id = room.get("id").getAsInt();
            JsonArray left = domainAmenities(domainId, start, end, null);
            if (room.get("domain_id").getAsString().equals(domainId) && room.get("capacity").getAsInt() >= capacity
                    && opens(room, start, end, ZoneId.systemDefault()) && free(id, start, end, null) && ids(left).containsAll(wanted)) {
                JsonObject item = new JsonObject();
                item.addProperty("room_id", id);
                item.add("room", room);
                item.addProperty("start_time", start);
                item.addProperty("end_time", end);
                item.add("available_amenities", left);
                items.add(item);
            }
        }
        JsonObject response = new JsonObject();
        response.add("categories", categories(items));
        response.addProperty("count", items.size());
        return response;
    }

    // the room's half hours of the day of timestamp (in the user's time zone) within its opening hours; taken or past ones disabled
    private JsonObject getRoomAvailabilityTime(Call call) throws ApiServer.Failure {
        JsonObject room = room(call);
        ZoneId zone = call.str("timezone") == null ? ZoneId.systemDefault() : ZoneId.of(call.str("timezone"));
        LocalDate day = Instant.ofEpochSecond(Long.parseLong(call.require("timestamp"))).atZone(zone).toLocalDate();
        long close = epoch(day, room.get("available_to").getAsString(), zone);
        JsonArray windows = new JsonArray();
        DateTimeFormatter format = DateTimeFormatter.ofPattern("HH:mm");
        for (long start = epoch(day, room.get("available_from").getAsString(), zone); start + SLOT <= close; start += SLOT) {
            JsonObject window = new JsonObject();
            window.addProperty("start_timestamp", start);
            window.addProperty("end_timestamp", start + SLOT);
            window.addProperty("display_name", format.format(Instant.ofEpochSecond(start).atZone(zone)));
            window.addProperty("disabled", start < now() || !free(room.get("id").getAsInt(), start, start + SLOT, null) ? 1 : 0);
            windows.add(window);
        }
        JsonObject response = new JsonObject();
        response.add("availability_windows", windows);
        return response;
    }

    private JsonObject getAvailableAmenities(Call call) throws ApiServer.Failure {
        JsonObject room = room(call);
        JsonObject response = new JsonObject();
        response.add("available_amenities", domainAmenities(room.get("domain_id").getAsString(),
                Long.parseLong(call.require("start")), Long.parseLong(call.require("end")), null));
        return response;
    }

    private JsonObject bookRoom(Call call) throws ApiServer.Failure {
        JsonObject room = room(call);
        long start = Long.parseLong(call.require("start"));
        long end = Long.parseLong(call.require("end"));
        checkTimes(start, end);
        Booking booking = new Booking();
        booking.roomId = room.get("id").getAsInt();
        booking.start = start;
        booking.end = end;
        if (!opens(room, start, end, ZoneId.systemDefault())) {
            throw new ApiServer.Failure(400, "RoomClosedException", "The room is not open at that time").tell("Room not available");
        }
        if (!free(booking.roomId, start, end, null)) {
            throw new ApiServer.Failure(409, "RoomNotAvailableException", "Someone else booked this room for that time. Please pick another time.")
                    .tell("Room not available");
        }
        booking.id = bookings.size() + 1;
        booking.userId = call.user.id;
        booking.status = room.get("requires_approval").getAsInt() == 1 ? "pending" : "approved";
        fill(call, booking, room);
        bookings.add(booking);
        return reply(booking);
    }

    private JsonObject editBooking(Call call) throws ApiServer.Failure {
        Booking booking = own(call);
        fill(call, booking, rooms.get(booking.roomId));
        return reply(booking);
    }

    private JsonObject cancelBooking(Call call) throws ApiServer.Failure {
        Booking booking = own(call);
        booking.status = "canceled";
        return reply(booking);
    }

    private JsonObject getHistoryBookings(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        int page = call.str("page") == null ? 1 : Integer.parseInt(call.str("page"));
        List<Booking> history = new ArrayList<>();
        for (Booking booking : bookings) {
            if (booking.userId == call.user.id && (!booking.active() || booking.end <= now()) && domainOf(booking.roomId).equals(domainId)) {
                history.add(0, booking);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(history.size(), page * PAGE_SIZE); i++) {
            list.add(json(history.get(i)));
        }
        int lastPage = Math.max(1, (history.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JsonObject response = new JsonObject();
        response.add("bookings", list);
        response.addProperty("total", history.size());
        response.addProperty("current_page", page);
        response.addProperty("last_page", lastPage);
        response.addProperty("has_more", page < lastPage);
        return response;
    }

    // store helpers

    /** title, comments, option, type and amenities of a booking or an edit; the amenities must be left at its time */
    private void fill(Call call, Booking booking, JsonObject room) throws ApiServer.Failure {
        String title = call.require("title");
        List<String> wanted = ids(call.params.get("amenity_ids"));
        List<String> left = ids(domainAmenities(room.get("domain_id").getAsString(), booking.start, booking.end, booking));
        if (!left.containsAll(wanted)) {
            throw new ApiServer.Failure(409, "AmenityNotAvailableException", "An amenity you picked is not available at that time")
                    .tell("Amenity not available");
        }
        booking.title = title;
        booking.comments = call.str("comments");
        booking.amenityIds = wanted;
        booking.optionId = call.str("option_id");
        booking.typeId = call.str("type_id");
    }

    private static void checkTimes(long start, long end) throws ApiServer.Failure {
        if (end <= start) {
            throw new ApiServer.Failure(400, "BadRequestException", "The end must come after the start").tell("Wrong time");
        }
        if (start < now()) {
            throw new ApiServer.Failure(400, "BadRequestException", "This time has already passed").tell("Wrong time");
        }
    }

    private JsonObject room(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        JsonObject room = rooms.get(Integer.parseInt(call.require("room_id")));
        if (room == null || !room.get("domain_id").getAsString().equals(domainId)) {
            throw new ApiServer.Failure(404, "NotFoundException", "No such room");
        }
        return room;
    }

    private Booking own(Call call) throws ApiServer.Failure {
        api.memberDomain(call);
        int id = Integer.parseInt(call.require("booking_id"));
        for (Booking booking : bookings) {
            if (booking.id == id && booking.userId == call.user.id && booking.active() && booking.end > now()) {
                return booking;
            }
        }
        throw new ApiServer.Failure(404, "NotFoundException", "No such upcoming booking of yours").tell("Booking");
    }

    private String domainOf(int roomId) {
        return rooms.get(roomId).get("domain_id").getAsString();
    }

    /** no pending or approved booking but the one left out overlaps [start, end) in the room */
    private boolean free(int roomId, long start, long end, Booking except) {
        for (Booking booking : bookings) {
            if (booking != except && booking.roomId == roomId && booking.active() && booking.start < end && start < booking.end) {
                return false;
            }
        }
        return true;
    }

    /** the domain's portable amenities with some left over [start, end) (all of them when no time is given) */
    private JsonArray domainAmenities(String domainId, long start, long end, Booking except) {
        JsonArray list = new JsonArray();
        for (JsonObject amenity : amenities.values()) {
            int used = 0;
            for (Booking booking : bookings) {
                if (booking != except && booking.active() && booking.start < end && start < booking.end
                        && booking.amenityIds.contains(amenity.get("id").getAsString())) {
                    used++;
                }
            }
            if (amenity.get("domain_id").getAsString().equals(domainId) && used < amenity.get("quantity").getAsInt()) {
                list.add(option(amenity));
            }
        }
        return list;
    }

    private static boolean opens(JsonObject room, long start, long end, ZoneId zone) {
        LocalDate day = Instant.ofEpochSecond(start).atZone(zone).toLocalDate();
        return start >= epoch(day, room.get("available_from").getAsString(), zone) && end <= epoch(day, room.get("available_to").getAsString(), zone);
    }

    /** the rooms' items grouped under their rooms' categories */
    private static JsonArray categories(List<JsonObject> items) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject item : items) {
            groups.computeIfAbsent(item.getAsJsonObject("room").get("category").getAsString(), title -> new JsonArray()).add(item);
        }
        JsonArray categories = new JsonArray();
        for (Map.Entry<String, JsonArray> group : groups.entrySet()) {
            JsonObject category = new JsonObject();
            category.addProperty("title", group.getKey());
            category.add("bookings", group.getValue());
            categories.add(category);
        }
        return categories;
    }

    private JsonObject reply(Booking booking) {
        JsonObject response = new JsonObject();
        response.add("booking", json(booking));
        return response;
    }

    private JsonObject json(Booking booking) {
        JsonObject room = rooms.get(booking.roomId);
        JsonObject json = new JsonObject();
        json.addProperty("id", booking.id);
        json.addProperty("room_id", booking.roomId);
        json.add("room", room);
        json.addProperty("start_time", booking.start);
        json.addProperty("end_time", booking.end);
        json.addProperty("status", booking.status);
        json.addProperty("title", booking.title);
        json.addProperty("comments", booking.comments == null ? "" : booking.comments);
        json.addProperty("requester_id", booking.userId);
        JsonArray booked = new JsonArray();
        for (String id : booking.amenityIds) {
            booked.add(option(amenities.get(Integer.parseInt(id))));
        }
        json.add("booked_amenities", booked);
        json.add("available_amenities", domainAmenities(room.get("domain_id").getAsString(), booking.start, booking.end, booking));
        for (JsonElement type : room.getAsJsonArray("types")) {
            if (type.getAsJsonObject().get("id").getAsString().equals(booking.typeId)) {
                json.add("booking_type", type);
            }
        }
        for (JsonElement option : room.getAsJsonArray("options")) {
            if (option.getAsJsonObject().get("id").getAsString().equals(booking.optionId)) {
                json.add("room_option", option);
            }
        }
        return json;
    }

    private static JsonObject option(JsonObject amenity) {
        JsonObject option = new JsonObject();
        option.add("id", amenity.get("id"));
        option.add("name", amenity.get("name"));
        return option;
    }

    /** ids from a JSON array, or from its text as a GET sends it */
    private static List<String> ids(JsonElement value) {
        List<String> ids = new ArrayList<>();
        if (value != null && value.isJsonPrimitive()) {
            value = JsonParser.parseString(value.getAsString());
        }
        if (value != null && value.isJsonArray()) {
            for (JsonElement id : value.getAsJsonArray()) {
                ids.add(id.isJsonObject() ? id.getAsJsonObject().get("id").getAsString() : id.getAsString());
            }
        }
        return ids;
    }

    private static long epoch(LocalDate day, String time, ZoneId zone) {
        return ZonedDateTime.of(day, LocalTime.parse(time), zone).toEpochSecond();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** a booking of a room, times in seconds */
    public static class Booking {
        public int id;
        public int roomId;
        public int userId;
        public long start;
        public long end;
        public String title;
        public String comments;
        public String status;
        public String optionId;
        public String typeId;
        public List<String> amenityIds = new ArrayList<>();

        boolean active() {
            return "pending".equals(status) || "approved".equals(status);
        }
    }
}
