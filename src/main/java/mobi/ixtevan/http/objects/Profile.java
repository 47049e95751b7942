/*
 * Serializable data holder for a user's profile, with a getter and setter per field. User.parse
 * fills it from the "profile" object of the server json.
 */
package mobi.ixtevan.http.objects;

import java.io.Serializable;

/**
 * Profile of a {@link User}.
 */
public class Profile implements Serializable {
	/**
	 * A fixed id keeps serialized instances readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -6208365406873470128L;

	private int id;
	private int userId;
	private String fname;
	private String lname;
	private String image;
	/**
	 * Kept as the raw string from the json; nothing here parses it as a date.
	 */
	private String dob;
	private String about;
	private String fullname;
	/**
	 * A String copied as sent, not computed from dob.
	 */
	private String age;

	public Profile() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}
}
