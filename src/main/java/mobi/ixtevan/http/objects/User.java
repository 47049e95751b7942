/*
 * Serializable model of a user, filled by parse from a server json object. Reads use optInt and
 * optString, so missing keys become 0 or empty strings instead of errors. A nested "profile"
 * object is copied field by field into a new Profile. StatusHandler and UserHandler create a User
 * and call parse.
 */
package mobi.ixtevan.http.objects;

import java.io.Serializable;

import mobi.ixtevan.http.json.JSONObject;

/**
 * User of the app as sent by the server (login, register, status).
 */
public class User implements Serializable {
	private static final long serialVersionUID = -3190418527640315742L;

	private int id;
	private String email;
	private String username;
	private int appId;
	private int clientId;
	private String lastLogin;
	private int active;
	/**
	 * It has no setter, so only parse assigns it. It stays null when the json has no "profile"
	 * object, and reparsing json without one keeps the earlier Profile.
	 */
	private Profile profile;

	public User() {
	}

	/**
	 * Reads the user and its "profile" from the json; does nothing for null.
	 */
	public void parse(JSONObject json) {
		// Returning early leaves every field at its previous value.
		if (json == null) {
			return;
		}

		id = json.optInt("id");
		email = json.optString("email");
		username = json.optString("username");
		appId = json.optInt("app_id");
		clientId = json.optInt("client_id");
		lastLogin = json.optString("last_login");
		active = json.optInt("active");

		JSONObject current = json.optJSONObject("profile");
		if (current != null) {
			// A fresh Profile on each parse, so fields absent from the new json don't keep old
			// values.
			profile = new Profile();
			profile.setId(current.optInt("id"));
			profile.setUserId(current.optInt("user_id"));
			profile.setFname(current.optString("fname"));
			profile.setLname(current.optString("lname"));
			profile.setImage(current.optString("image"));
			profile.setDob(current.optString("dob"));
			profile.setAbout(current.optString("about"));
			profile.setFullname(current.optString("fullname"));
			profile.setAge(current.optString("age"));
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public String getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(String lastLogin) {
		this.lastLogin = lastLogin;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public Profile getProfile() {
		return profile;
	}
}
