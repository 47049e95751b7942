/*
 * Parses a JSON envelope with optional "meta" and "response" objects. parse first saves X-Session
 * and X-Device headers under the request's host. It then reads status, action and update from
 * meta, and falls back to response.status when meta set none. exception and message come from
 * response. Finally it calls handleSuccess when status is exactly "OK" and handleError otherwise;
 * both are empty hooks for subclasses. parseCached does the same from a stored string, without
 * headers and without the actionHandlers lookup.
 */
package mobi.ixtevan.http.handler;

import java.net.URL;
import java.util.HashMap;
import java.util.TreeMap;

import mobi.ixtevan.framework.FooDevice;
import mobi.ixtevan.framework.FooSession;
import mobi.ixtevan.http.Response;
import mobi.ixtevan.http.Talab;
import mobi.ixtevan.http.TalabParser;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.http.json.meta.Action;
import mobi.ixtevan.http.json.meta.Update;

public class BaseHandler implements TalabParser<String> {

	private static final String TAG_CURRENT_PAGE = "current_page";

	private static final String TAG_HAS_MORE = "has_more";

	//Action handlers map
	public static HashMap<String,Class<Action>> actionHandlers = new HashMap<String,Class<Action>>();
	static{
		// Maps an action type to the class that parse builds through its JSONObject constructor;
		// the map is static and shared by all handlers.
		actionHandlers.put("dialog", Action.class);
	}
	
    public boolean hasMore = false;
    public int currentPage = 1;

    private static final String STATUS_FAILED = "FAILED";
	private static final String STATUS_OK = "OK";
	private String status;	
	private String responseString;
	private String exception;
	private String message;
	private Update update;
	private Action action;
	
	/**
	 * Null when the envelope lacks the key; both are public and overwritten by each parse.
	 */
	public JSONObject meta;
	public JSONObject response;

	public static final String EXCEPTION_NOT_AUTHORIZED = "NotAuthorizedException";
	public static final String EXCEPTION_MAINTENANCE_MODE = "MaintenanceModeException";
	public static final String EXCEPTION_BLOCKED = "BlockedException";
	public static final String EXCEPTION_OUTDATED_VERSION = "OutdatedVersionException";
	public static final String EXCEPTION_BAD_REQUEST = "BadRequestException";
	public static final String EXCEPTION_INVALID_DEVICE_ID = "InvalidDeviceException";
	public static final String EXCEPTION_BLOCKED_DEVICE = "BlockedDeviceException";
	


	@Override
	public boolean isSuccess(){
		// Case-sensitive, and false while status is still null.
		return STATUS_OK.equals(status);
	}

	@Override
	public String getResponse(){
		return responseString;
	}

	public String getMessage(){
		return message;
	}

	public String getException(){
		return exception;
	}
	
	public boolean doUpdate(){
		return update != null;
	}
	
	public Update getUpdate(){
		return update;
	}
	
	public void setUpdate(Update update){
		this.update = update;
	}

	public boolean doAction(){
		return action != null;
	}
	
	public Action getAction(){
		return action;
	}
	
	public void setAction(Action action){
		this.action = action;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void parse(Talab<String> request, Response<String> response) throws Exception {
		// The host keys the stored session and device id; a malformed URL throws
		// MalformedURLException out of parse.
		URL url = new URL(request.getUrl());
		
		TreeMap<String, String> headers = response.headers; 
		if(headers.containsKey("X-Session")){
			FooSession.setSession(url.getHost(), headers.get("X-Session"));
		}

		if(headers.containsKey("X-Device")){
			FooDevice.setDeviceId(url.getHost(), headers.get("X-Device"));
		}

		this.responseString = response.response;
		JSONObject out = new JSONObject(response.response);

		meta = out.optJSONObject("meta");

		if(meta != null){
			status = meta.getString("status");
			
			JSONObject jsonAction = meta.optJSONObject("action");
			if (jsonAction != null){
				String jsonActionType = jsonAction.optString("type");
				// Registered types are built by reflection, so a class without a public JSONObject
				// constructor makes getConstructor throw. Unregistered types fall back to a plain
				// Action.
				Class<Action> actionClass = actionHandlers.get(jsonActionType);
				if(actionClass != null){
					Object action = actionClass.getConstructor(new Class[]{JSONObject.class}).newInstance(new Object[] {jsonAction});
					if(action instanceof Action){
						this.action = actionClass.cast(action);
					}
				}else{
					this.action = new Action(jsonAction);
					
				}
			}
			
			
			JSONObject jsonUpdate = meta.optJSONObject("update");
			if(jsonUpdate != null){
				update = new Update(jsonUpdate);
			}
		}		

		this.response = out.optJSONObject("response");
		if(this.response != null){
			// Only a still-null status is filled, so a status read from meta takes priority over
			// response.status.
			if(status == null){
				status = this.response.optString("status");
			}
			exception = this.response.optString("exception");
			message = this.response.optString("message");
		}

		// Any exception from either hook propagates to the caller; under executeSync it ends up in
		// the request's stored exception.
		if (isSuccess()) {
			handleSuccess(out);

		} else {
			handleError(out, message, exception);
		}
	}

	@Override
	public void parseCached(String response) throws Exception {
		JSONObject out = new JSONObject(response);

		meta = out.optJSONObject("meta");

		if(meta != null){
			status = meta.getString("status");

			JSONObject jsonAction = meta.optJSONObject("action");
			if (jsonAction != null){
				action = new Action(jsonAction);		
			}
			
			
			
			JSONObject jsonUpdate = meta.optJSONObject("update");
			if(jsonUpdate != null){
				update = new Update(jsonUpdate);
			}
		}		

		this.response = out.optJSONObject("response");
		if(this.response != null){
			if(status == null){
				status = this.response.optString("status");
			}
			exception = this.response.optString("exception");
			message = this.response.optString("message");
		}

		if (isSuccess()) {
			handleSuccess(out);
			
		} else {
			handleError(out, message, exception);
		}
	}
	
	/**
	 * Empty by default; subclasses override this and handleSuccess, and both receive the whole
	 * envelope rather than just "response".
	 */
	public void handleError(JSONObject jsonObject, String message, String exception) throws Exception {

	}

	public void handleSuccess(JSONObject jsonObject) throws Exception {

	}

	
}
