package mobi.ixtevan.http.json.meta;

import java.io.Serializable;

import mobi.ixtevan.http.json.JSONObject;

/**
 * Action sent by the server in the "meta" of a reply: a message to show to the user.
 * Subclasses registered in BaseHandler.actionHandlers must keep the (JSONObject) constructor.
 */
public class Action implements Serializable {
	private static final long serialVersionUID = 3064751270983725196L;

	private static final String TAG_TITLE = "title";
	private static final String TAG_MESSAGE = "message";
	private static final String TAG_BACK = "back";

	public String title;
	public String message;
	/** go back (close the screen) once the message is dismissed */
	public boolean back;

	public Action(JSONObject json) {
		title = json.optString(TAG_TITLE);
		message = json.optString(TAG_MESSAGE);
		back = json.optBoolean(TAG_BACK, json.optInt(TAG_BACK) == 1);
	}
}
