/*
 * Wraps the response's "data" object as one Event on success; getEvent returns null before that
 * and the latest event afterwards.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.Event;

public class EventHandler extends BaseHandler {

    private Event event;

    @Override
    public void handleSuccess(JSONObject result) throws Exception {
        super.handleSuccess(result);
        event = new Event(response.getJSONObject("data"));
    }

    public Event getEvent() {
        return event;
    }
}
