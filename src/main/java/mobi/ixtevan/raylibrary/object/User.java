/*
 * Extends the http-layer user so that its profile is this package's Profile type. The JSON path
 * runs the base parse first and then reads the nested "profile" object. The copy constructor
 * copies the listed base fields and wraps the base profile in a new Profile.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;

public class User extends mobi.ixtevan.http.objects.User {

	private static final long serialVersionUID = 8935227036091725732L;

	private Profile profile;

	public void setProfile(Profile profile) {
		this.profile = profile;
	}
	
	public User(JSONObject json) {
		super();
		this.parse(json);
	}
	
	public User(mobi.ixtevan.http.objects.User u) {
		this.setEmail(u.getEmail());
		this.setAppId(u.getAppId());
		this.setClientId(u.getClientId());
		this.setLastLogin(u.getLastLogin());
		this.setActive(u.getActive());
		this.setId(u.getId());
		this.setProfile(new Profile(u.getProfile()));
		this.setUsername(u.getUsername());
	}

	/**
	 * The profile is only replaced when "profile" is a JSON object; otherwise the earlier value is
	 * kept.
	 */
	@Override
	public void parse(JSONObject json) {
		super.parse(json);
		
		if (json != null) {
			JSONObject current = null;
			
			if ((current = json.optJSONObject("profile")) != null) {
				this.profile = new Profile(current);
			}
		}
	}

	@Override
	public Profile getProfile() {
		return profile;
	}
}
