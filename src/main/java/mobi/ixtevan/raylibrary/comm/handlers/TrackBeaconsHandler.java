/*
 * Reads an optional "notification" object and, when its "show_notification" is 1, copies the
 * notification text and id into public fields that callers read directly.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class TrackBeaconsHandler extends BaseHandler {
	
	/**
	 * These fields start as false and empty strings and keep their earlier values when the
	 * response has no notification object.
	 */
	public boolean show_notification = false;
	public String notification = "";
	public String notification_id   = "";

    private static final String TAG_NOTIFICATIONS = "notification";



    @Override
	public void handleSuccess(JSONObject response) throws Exception {
        JSONObject notifications = response.optJSONObject(TAG_NOTIFICATIONS);
		if(notifications!=null){
            // The text and id are read only when the flag is exactly 1; for any other value they
            // keep whatever they held before.
            show_notification = notifications.optInt("show_notification")==1;
			if(show_notification){
				notification=notifications.optString("notification");
				notification_id=notifications.optString("notification_id");
			}
		}
	}

}
