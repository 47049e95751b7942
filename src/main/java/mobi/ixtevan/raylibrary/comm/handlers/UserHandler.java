/*
 * Parses the signed-in user's data from a success response. It builds a User from the "user"
 * object and records that user's id in FooSession as a string. It also keeps the redirect target,
 * the validation flag and the visitor flag. From the same "user" object it pulls the profile
 * object, the "about" text and the chat credentials ("jid", "pwd"). Missing profile or credentials
 * give empty strings instead of null. The profile and about values can be replaced afterwards
 * through their setters.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.framework.FooSession;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.User;

public class UserHandler extends BaseHandler {

    private User user;
    private String redirectTo;
    private String chatID;
    private String chatPass;
    private String about;
    private JSONObject profile;
    private int shouldValidate;
    private boolean visitor;



    public User getUser() {
        return user;
    }

    @Override
    public void handleSuccess(JSONObject response) throws Exception {
        super.handleSuccess(this.response);
        redirectTo = this.response.optString("redirect_to");
        user = new User(this.response.optJSONObject("user"));
        // Defaults to 0 when "should_validate" is missing.
        shouldValidate = this.response.optInt("should_validate",0);
        // Visitor only when "is_visitor" is exactly 1.
        visitor = this.response.optInt("is_visitor") == 1;

        // Appending "" turns the numeric id into the string the session setter takes, for example
        // 42 becomes "42".
        FooSession.setUserid(user.getId() + "");
        JSONObject temp = this.response.optJSONObject("user");
        JSONObject chatCredentialsObject = temp.optJSONObject("chat_credentials");
        profile = temp.optJSONObject("profile");
        // Without a "profile" object, about becomes an empty string rather than null.
        about = profile != null ? profile.optString("about") : "";
        // When "chat_credentials" is missing, both chat id and password fall back to empty
        // strings.
        chatID = chatCredentialsObject != null ? chatCredentialsObject.optString("jid") : "";
        chatPass= chatCredentialsObject != null ? chatCredentialsObject.optString("pwd") : "";
    }

    @Override
    public void handleError(JSONObject response, String code, String message) throws Exception {
        super.handleError(response, code, message);
    }

    public String getRedirectTo() {
        return redirectTo;
    }

    public String getChatID() {
        return chatID;
    }

    public String getChatPass() {
        return chatPass;
    }

    public JSONObject getProfile() {
        return profile;
    }

    /**
     * Lets callers replace the parsed profile, for example after an edit, without a new request.
     */
    public void setProfile(JSONObject profile) {
        this.profile = profile;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public int getShouldValidate() {
        return shouldValidate;
    }

    public boolean isVisitor() {
        return visitor;
    }
}
