package mobi.ixtevan.http.handler;

import mobi.ixtevan.framework.FooSession;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.http.objects.User;

/**
 * Handler of the login, register and facebook login replies: parses the user
 * and keeps its id in the session.
 */
public class UserHandler extends BaseHandler {

	private static final String TAG_USER = "user";

	private User user;

	public User getUser() {
		return user;
	}

	@Override
	public void handleSuccess(JSONObject jsonObject) throws Exception {
		super.handleSuccess(jsonObject);

		JSONObject userObject = response.optJSONObject(TAG_USER);
		if (userObject != null) {
			user = new User();
			user.parse(userObject);
			FooSession.setUserid(user.getId() + "");
		}
	}
}
