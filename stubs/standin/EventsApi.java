// Stand-in for the app's REST API, events: the categories and events of seed.json "events" per domain, the users'
// RSVPs (going / maybe / not going) with the counts they make, ticket types with the seats they have (a sold-out type
// is refused), "my events" (going or maybe, still to come) and the archive (events whose dates have passed). An event
// the backend renames or deletes (retitle, delete) is told to those going by the bot (BotClient.eventChanged).
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class EventsApi {

    private final ApiServer api;
    private final JsonArray categories;
    private final JsonArray events;
    /** event id → user id → RSVP */
    private final Map<String, Map<Integer, Rsvp>> rsvps = new HashMap<>();

    EventsApi(ApiServer api) {
        this.api = api;
        JsonObject seed = api.seedJson.getAsJsonObject("events");
        categories = seed.getAsJsonArray("categories");
        events = seed.getAsJsonArray("events");
        for (JsonElement element : seed.getAsJsonArray("rsvps")) {
            JsonObject json = element.getAsJsonObject();
            Rsvp rsvp = new Rsvp();
            rsvp.status = json.get("status").getAsString();
            rsvp.ticketId = json.has("ticket_id") ? json.get("ticket_id").getAsString() : null;
            rsvps.computeIfAbsent(json.get("event_id").getAsString(), id -> new LinkedHashMap<>()).put(json.get("user_id").getAsInt(), rsvp);
        }
        api.route("v1/Events/GetEventsCategories", true, this::getEventsCategories);
        api.route("v1/Events/GetMyEvents", true, call -> list(call, true));
        api.route("v1/Events/GetArchivedEvents", true, call -> list(call, false));
        api.route("v1/Events/GetEvent", true, this::getEvent);
        api.route("v1/Events/Rsvp", true, this::rsvp);
    }

    /** the user's RSVP status for the event ("yes", "no", "maybe"), null if none */
    public synchronized String getRsvp(String email, String eventId) {
        Rsvp rsvp = rsvps.getOrDefault(eventId, new HashMap<>()).get(api.getUser(email).id);
        return rsvp == null ? null : rsvp.status;
    }

    /** the seats of the event's ticket type nobody holds yet */
    public synchronized int getSeatsLeft(String eventId, String ticketId) throws ApiServer.Failure {
        return seatsLeft(eventId, ticket(event(eventId), ticketId));
    }

    /** the backend renames the event; the bot tells those going, whose app renews it in their calendar */
    public synchronized void retitle(String eventId, String title) throws ApiServer.Failure {
        event(eventId).addProperty("title", title);
        tellGoing(eventId, "updated");
    }

    /** the backend deletes the event; the bot tells those going, whose app takes it out of their calendar */
    public synchronized void delete(String eventId) throws ApiServer.Failure {
        tellGoing(eventId, "deleted");
        events.remove(event(eventId));
    }

    private void tellGoing(String eventId, String status) throws ApiServer.Failure {
        JsonObject event = event(eventId);
        for (Seed.User user : api.users.values()) {
            Rsvp rsvp = rsvps.getOrDefault(eventId, new HashMap<>()).get(user.id);
            if (rsvp != null && "yes".equals(rsvp.status)) {
                api.chat.bot.eventChanged(user, event, status);
            }
        }
    }

    // the events still to come, by category, whose title or text holds the search
    private JsonObject getEventsCategories(Call call) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        JsonArray list = new JsonArray();
        int count = 0;
        for (JsonElement element : categories) {
            JsonObject category = element.getAsJsonObject();
            JsonArray found = new JsonArray();
            for (JsonObject event : found(domainId, call.str("search"))) {
                if (!past(event) && event.get("category_id").equals(category.get("id"))) {
                    found.add(reply(event, call.user));
                }
            }
            if (category.get("domain_id").getAsString().equals(domainId) && found.size() > 0) {
                JsonObject reply = new JsonObject();
                reply.add("title", category.get("title"));
                reply.add("events", found);
                list.add(reply);
                count += found.size();
            }
        }
        JsonObject response = new JsonObject();
        response.add("categories", list);
        response.addProperty("count", count);
        return response;
    }

    // mine: still to come, the user going or maybe; else the archive: the domain's events whose dates have passed
    private JsonObject list(Call call, boolean mine) throws ApiServer.Failure {
        String domainId = api.memberDomain(call).id;
        JsonArray list = new JsonArray();
        for (JsonObject event : found(domainId, call.str("search"))) {
            Rsvp rsvp = rsvps.getOrDefault(event.get("id").getAsString(), new HashMap<>()).get(call.user.id);
            boolean going = rsvp != null && !"no".equals(rsvp.status);
            if (mine ? going && !past(event) : past(event)) {
                list.add(reply(event, call.user));
            }
        }
        JsonObject response = new JsonObject();
        response.add("events", list);
        response.addProperty("has_more", false);
        response.addProperty("count", list.size());
        return response;
    }

    private JsonObject getEvent(Call call) throws ApiServer.Failure {
        JsonObject event = event(call.require("event_id"));
        if (!event.get("domain_id").getAsString().equals(api.memberDomain(call).id)) {
            throw new ApiServer.Failure(404, "NotFoundException", "This event does not exist");
        }
        JsonObject response = new JsonObject();
        response.add("data", reply(event, call.user));
        return response;
    }

    // going / maybe / not going; going to an event with tickets takes a seat of the ticket type
    private JsonObject rsvp(Call call) throws ApiServer.Failure {
        JsonObject event = event(call.require("event_id"));
        if (!event.get("domain_id").getAsString().equals(api.memberDomain(call).id)) {
            throw new ApiServer.Failure(404, "NotFoundException", "This event does not exist");
        }
        String status = call.require("status");
        if (!status.matches("yes|no|maybe")) {
            throw new ApiServer.Failure(400, "BadRequestException", "status must be yes, no or maybe");
        }
        if (event.get("allow_rsvp").getAsInt() != 1 || NewsApi.seconds(event.get("rsvp_before").getAsString()) * 1000 < System.currentTimeMillis()) {
            throw new ApiServer.Failure(400, "RsvpClosedException", "Answers to this event are closed").tell("RSVP");
        }
        JsonObject ticket = null;
        if ("yes".equals(status) && event.get("rsvp_with_tickets").getAsInt() == 1) {
            ticket = ticket(event, call.str("ticket_id"));
            if (seatsLeft(event.get("id").getAsString(), ticket) <= 0) {
                throw new ApiServer.Failure(400, "SoldOutException", "The " + ticket.get("type").getAsString() + " tickets are sold out").tell("Tickets");
            }
        }
        Rsvp rsvp = new Rsvp();
        rsvp.status = status;
        rsvp.ticketId = ticket == null ? null : ticket.get("id").getAsString();
        rsvps.computeIfAbsent(event.get("id").getAsString(), id -> new LinkedHashMap<>()).put(call.user.id, rsvp);
        JsonObject response = new JsonObject();
        response.add("data", reply(event, call.user));
        return response;
    }

    private JsonObject event(String eventId) throws ApiServer.Failure {
        for (JsonElement element : events) {
            if (element.getAsJsonObject().get("id").getAsString().equals(eventId)) {
                return element.getAsJsonObject();
            }
        }
        throw new ApiServer.Failure(404, "NotFoundException", "This event does not exist");
    }

    private static JsonObject ticket(JsonObject event, String ticketId) throws ApiServer.Failure {
        for (JsonElement element : event.getAsJsonArray("tickets")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(ticketId)) {
                return element.getAsJsonObject();
            }
        }
        throw new ApiServer.Failure(400, "BadRequestException", "Please choose a ticket type").tell("Tickets");
    }

    private int seatsLeft(String eventId, JsonObject ticket) {
        int taken = 0;
        for (Rsvp rsvp : rsvps.getOrDefault(eventId, new HashMap<>()).values()) {
            taken += ticket.get("id").getAsString().equals(rsvp.ticketId) && "yes".equals(rsvp.status) ? 1 : 0;
        }
        return ticket.get("seats").getAsInt() - taken;
    }

    private List<JsonObject> found(String domainId, String search) {
        String text = search == null ? "" : search.trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : events) {
            JsonObject event = element.getAsJsonObject();
            if (event.get("domain_id").getAsString().equals(domainId)
                    && (event.get("title").getAsString() + " " + event.get("description").getAsString()).toLowerCase().contains(text)) {
                found.add(event);
            }
        }
        return found;
    }

    /** all the event's occurrences have ended */
    private static boolean past(JsonObject event) {
        for (JsonElement occurrence : event.getAsJsonArray("occurrences")) {
            if (NewsApi.seconds(occurrence.getAsJsonObject().get("end_time").getAsString()) * 1000 > System.currentTimeMillis()) {
                return false;
            }
        }
        return true;
    }

    /** the event as Event reads it for the user: times in seconds, the location objects, the counts and the user's RSVP */
    private JsonObject reply(JsonObject event, Seed.User user) {
        JsonObject reply = event.deepCopy();
        JsonObject location = new JsonObject();
        location.add("location_name", event.get("location_name"));
        reply.add("location", location);
        reply.addProperty("rsvp_before", NewsApi.seconds(event.get("rsvp_before").getAsString()));
        for (JsonElement element : reply.getAsJsonArray("occurrences")) {
            JsonObject occurrence = element.getAsJsonObject();
            occurrence.add("event_id", event.get("id"));
            occurrence.add("location", location);
            occurrence.addProperty("start_time", NewsApi.seconds(occurrence.get("start_time").getAsString()));
            occurrence.addProperty("end_time", NewsApi.seconds(occurrence.get("end_time").getAsString()));
        }
        Map<String, Integer> totals = new HashMap<>();
        Map<Integer, Rsvp> answers = rsvps.getOrDefault(event.get("id").getAsString(), new HashMap<>());
        for (Rsvp rsvp : answers.values()) {
            totals.merge(rsvp.status, 1, Integer::sum);
        }
        reply.addProperty("total_yes", totals.getOrDefault("yes", 0));
        reply.addProperty("total_no", totals.getOrDefault("no", 0));
        reply.addProperty("total_maybe", totals.getOrDefault("maybe", 0));
        JsonObject rsvp = new JsonObject();
        rsvp.addProperty("status", answers.containsKey(user.id) ? answers.get(user.id).status : "");
        reply.add("rsvp", rsvp);
        return reply;
    }

    private static class Rsvp {
        String status;
        String ticketId;
    }
}
