/*
 * Base handler for replies whose status sits either in a top-level "meta" object or at the top
 * level, with optional "action" and "update" blocks. parse handles a live reply: it passes session
 * and device headers on with the request host, keeps the raw text, fills status, action, update,
 * message and exception, then calls handleSuccess or handleError. parseCached replays stored text
 * the same way, without headers. Subclasses override the two empty callbacks and read results from
 * this object afterwards.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.net.URL;
import java.util.TreeMap;

import mobi.ixtevan.framework.FooDevice;
import mobi.ixtevan.framework.FooSession;
import mobi.ixtevan.http.Response;
import mobi.ixtevan.http.Talab;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.http.json.meta.Action;
import mobi.ixtevan.http.json.meta.Update;

public class WeirdAPIHandler extends BaseHandler {
    private static final String STATUS_OK = "OK";
    private static final String STATUS_FAILED = "FAILED";
    private static final String TAG_HAS_MORE = "has_more";
    private static final String TAG_CURRENT_PAGE = "current_page";

    static {
        // Registers the type "dialog" in the shared actionHandlers map. parse builds registered
        // types by reflection through a constructor that takes a JSONObject, so every class put
        // here needs one.
        actionHandlers.put("dialog", Action.class);
    }

    private String responseString;
    private String message;
    private String exception;
    private String status;
    private Action action;
    private Update update;

    @Override
    public boolean isSuccess() {

        // Only the exact lowercase string "success" counts. Calling equals on the literal gives
        // false, without throwing, when status is null.
        return "success".equals(status);
    }

    @Override
    public String getResponse() {
        return responseString;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getException() {
        return exception;
    }


    @Override
    public void parse(Talab<String> talab, Response<String> response) throws Exception {
        URL url = new URL(talab.getUrl());
        TreeMap<String, String> headers = response.headers;
        // Each header value is handed on together with the host of the request URL, and only when
        // the header is present.
        if (headers.containsKey("X-Session")) {
            FooSession.setSession(url.getHost(), headers.get("X-Session"));
        }
        if (headers.containsKey("X-Device")) {
            FooDevice.setDeviceId(url.getHost(), headers.get("X-Device"));
        }

        responseString = response.response;

        JSONObject _response = new JSONObject(response.response);
        meta = _response.optJSONObject("meta");
        if (meta != null) {
            // When a meta block exists, it supplies status, and the top-level status below becomes
            // only a fallback.
            status = meta.getString("status");
            JSONObject _action = meta.optJSONObject("action");
            if (_action != null) {
                String type = _action.optString("type");



                // A type found in the map is built by reflection; a type not in the map falls back
                // to a plain Action over the same JSON.
                Class<Action> handlerClass=actionHandlers.get(type);
                if(handlerClass!=null){
                    // Reflection failures, such as a class lacking a JSONObject constructor,
                    // propagate out of parse as exceptions.
                    Object handler= handlerClass.getConstructor(JSONObject.class).newInstance(_action);
                    if (handler instanceof Action) {
                        this.action=handlerClass.cast(handler);
                    }
                }else {
                    this.action = new Action(_action);
                }
            }
            JSONObject _update = meta.optJSONObject("update");
            if (_update != null) {
                update = new Update(_update);
            }
        }

        // Unlike in parseCached, the stored response is the whole top-level object, so subclasses
        // reading this.response see the same keys as the handleSuccess argument.
        this.response=_response;

        // Example: {"status":"success"} with no meta leaves status null after the block above, so
        // it is taken here and isSuccess returns true.
        if(status==null) {
            status=this.response.optString("status");
        }

        // Message and exception always come from the top level, even when status came from meta.
        exception = this.response.optString("exception");
        message = this.response.optString("message");
        if (isSuccess()) {
            handleSuccess(_response);
        } else {
            handleError(_response, message, exception);
        }
    }

    @Override
    public void parseCached(String response) throws Exception {
        // Meta is handled as in parse, except that action types are not looked up, so every action
        // is a plain Action.
        JSONObject _response = new JSONObject(response);
        meta = _response.optJSONObject("meta");
        if (meta != null) {
            status = meta.getString("status");
            JSONObject _action = meta.optJSONObject("action");
            if (_action != null) {
                this.action = new Action(_action);
            }
            JSONObject _update = meta.optJSONObject("update");
            if (_update != null) {
                update = new Update(_update);
            }
        }
        // Here the stored response is the nested "response" object, while both callbacks still get
        // the whole document. When that object is absent, status keeps whatever meta gave, and
        // message and exception are left as they were.
        this.response = _response.optJSONObject("response");
        if (this.response != null) {

            if(status==null){
                status=this.response.optString("status");

            }
            exception = this.response.optString("exception");
            message = this.response.optString("message");
        }
        if (isSuccess()) {
            handleSuccess(_response);
        } else {
            handleError(_response, message, exception);
        }
    }

    /**
     * Empty hooks, so a subclass's super call has no effect here.
     */
    @Override
    public void handleError(JSONObject response, String message, String exception) throws Exception {

    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {

    }


}
