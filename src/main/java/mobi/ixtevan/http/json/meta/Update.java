package mobi.ixtevan.http.json.meta;

import java.io.Serializable;

import mobi.ixtevan.http.json.JSONObject;

/**
 * Update of the app announced by the server in the "meta" of a reply.
 */
public class Update implements Serializable {
	private static final long serialVersionUID = -4713866032457120943L;

	private static final String TAG_TITLE = "title";
	private static final String TAG_MESSAGE = "message";
	private static final String TAG_OK = "ok";
	private static final String TAG_CANCEL = "cancel";
	private static final String TAG_URL = "url";

	public String title;
	public String message;
	/** text of the update button */
	public String ok;
	/** text of the dismiss button */
	public String cancel;
	/** where to get the update; the store page of the app when empty */
	public String url;

	public Update(JSONObject json) {
		title = json.optString(TAG_TITLE);
		message = json.optString(TAG_MESSAGE);
		ok = json.optString(TAG_OK);
		cancel = json.optString(TAG_CANCEL);
		url = json.optString(TAG_URL);
	}
}
