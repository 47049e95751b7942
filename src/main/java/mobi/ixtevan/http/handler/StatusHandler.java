package mobi.ixtevan.http.handler;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.http.objects.User;

/**
 * Handler of the auth status reply: the user of the current session, if any.
 */
public class StatusHandler extends BaseHandler {

	private static final String TAG_USER = "user";

	private User user;

	public User getUser() {
		return user;
	}

	public boolean isLoggedIn() {
		return user != null;
	}

	@Override
	public void handleSuccess(JSONObject jsonObject) throws Exception {
		super.handleSuccess(jsonObject);

		JSONObject userObject = response.optJSONObject(TAG_USER);
		if (userObject != null) {
			user = new User();
			user.parse(userObject);
		}
	}
}
