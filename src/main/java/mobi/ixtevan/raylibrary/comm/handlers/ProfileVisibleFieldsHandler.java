/*
 * Reads which profile attributes are marked private. Five integer flags (phone, gender, date of
 * birth, position, email) from the inherited response are each turned into a boolean with its own
 * getter.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;

public class ProfileVisibleFieldsHandler extends BaseHandler {

    private boolean privatePhone;
    private boolean privateGender;
    private boolean privateDob;
    private boolean privatePosition;
    private boolean privateEmail;

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(response);

        // Any non-zero value counts as private, so 1 or 2 give true and 0 gives false. Before
        // handleSuccess runs, every flag is false.
        this.privatePhone = (this.response.optInt("phone_private") != 0);
        this.privateGender = (this.response.optInt("gender_private") != 0);
        this.privateDob = (this.response.optInt("dob_private") != 0);
        this.privatePosition = (this.response.optInt("position_private") != 0);
        this.privateEmail = (this.response.optInt("email_private") != 0);
    }

    public boolean isPrivatePhone() {
        return privatePhone;
    }

    public boolean isPrivateGender() {
        return privateGender;
    }

    public boolean isPrivateDob() {
        return privateDob;
    }

    public boolean isPrivatePosition() {
        return privatePosition;
    }

    public boolean isPrivateEmail() {
        return privateEmail;
    }
}
