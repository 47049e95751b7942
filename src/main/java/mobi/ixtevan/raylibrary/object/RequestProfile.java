/*
 * Reads a user profile from JSON: name parts, phone, image, gender, about text, country, address,
 * date of birth, full name and age. It exposes them only through getters. Nothing is derived:
 * fullName comes straight from "fullname" and is not assembled from the name parts. Age is read as
 * given, not computed from the date of birth.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class RequestProfile extends RayBaseObject {


    /**
     * Variables
     **/

    private int userId;

    private String firstName;

    private String middleName;

    private String lName;

    private String phone;

    private String image;

    private String gender;

    private String about;

    private String countryId;

    private String address;

    private String dob;

    private String fullName;

    private int age;

    //endregion

    public RequestProfile(JSONObject jsonObject) {
        // RequestApproval may pass an empty JSONObject here, in which case every field holds the
        // parser's missing-key default.
        this.userId = jsonObject.optInt("user_id");
        this.firstName = jsonObject.optString("fname");
        this.middleName = jsonObject.optString("middle_name");
        // Read from "lname"; its getter is named getlName.
        this.lName = jsonObject.optString("lname");
        this.phone = jsonObject.optString("phone");
        this.image = jsonObject.optString("image");
        this.gender = jsonObject.optString("gender");
        this.about = jsonObject.optString("about");
        // The country id is kept as a string, unlike the int user id.
        this.countryId = jsonObject.optString("country_id");
        this.address = jsonObject.optString("address");
        // The date of birth is stored as the raw JSON string, unparsed.
        this.dob = jsonObject.optString("dob");
        this.fullName = jsonObject.optString("fullname");
        this.age = jsonObject.optInt("age");
    }

    public int getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getlName() {
        return lName;
    }

    public String getPhone() {
        return phone;
    }

    public String getImage() {
        return image;
    }

    public String getGender() {
        return gender;
    }

    public String getAbout() {
        return about;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getAddress() {
        return address;
    }

    public String getDob() {
        return dob;
    }

    public String getFullName() {
        return fullName;
    }

    public int getAge() {
        return age;
    }
}
