/*
 * Extends the http Profile with gender and a mobile number. The JSON constructor fills the
 * inherited fields through their setters, and reads gender from "gender" and the mobile number
 * from the "phone" key. The copy constructor copies only the inherited fields, so gender and
 * mobileNumber stay null until their setters are called.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;

public class Profile extends mobi.ixtevan.http.objects.Profile {

	private static final long serialVersionUID = 8259401922573939436L;
	private String gender;
	private String mobileNumber;

	public Profile(JSONObject jobj) {

		super();
		setId(jobj.optInt("id"));
		setUserId(jobj.optInt("user_id"));
		setFname(jobj.optString("fname"));
		setLname(jobj.optString("lname"));
		setImage(jobj.optString("image"));
		setDob(jobj.optString("dob"));
		setGender(jobj.optString("gender"));
		setAbout(jobj.optString("about"));
		setFullname(jobj.optString("fullname"));
		setAge(jobj.optString("age"));
		setMobileNumber(jobj.optString("phone"));
	}

	public Profile(mobi.ixtevan.http.objects.Profile profile) {
		super();
		setId(profile.getId());
		setUserId(profile.getUserId());
		setFname(profile.getFname());
		setLname(profile.getLname());
		setImage(profile.getImage());
		setDob(profile.getDob());
		setAbout(profile.getAbout());
		setFullname(profile.getFullname());
		setAge(profile.getAge());
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
