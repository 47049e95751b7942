/*
 * Handles two response shapes: a paged "events" array, parsed into a list of Event with "has_more"
 * stored in hasMore, or a single "data" object parsed into one Event.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.Event;

public class EventsHandler extends BaseHandler {

    private ArrayList<Event> eventsArrayList = new ArrayList<>();
    private Event event;


    @Override
    public void handleSuccess(JSONObject result) throws Exception {
        super.handleSuccess(result);
        // Empties the list that an earlier getEventsList call handed out, whichever branch
        // follows.
        eventsArrayList.clear();

        // "events" wins when both keys are present; with neither, the list stays empty and event
        // keeps its previous value.
        if (response.has("events")) {
            JSONArray events = response.getJSONArray("events");
            hasMore = response.optBoolean("has_more");
            int len = events.length();
            eventsArrayList = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                JSONObject f = events.getJSONObject(i);
                Event event = new Event(f);
                eventsArrayList.add(event);
            }
        } else if (response.has("data")){
            event = new Event(response.getJSONObject("data"));
        }
    }

    public ArrayList<Event> getEventsList() {
        return eventsArrayList;
    }

    public Event getEvent() {
        return event;
    }
}
