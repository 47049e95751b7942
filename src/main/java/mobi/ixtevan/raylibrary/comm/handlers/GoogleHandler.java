/*
 * Parses a successful sign-in response into values the caller reads afterwards through getters:
 * redirect and policy addresses, a visitor flag, a validation flag, the user with its chat jid,
 * and two lists of form field definitions. handleSuccess lets the base handler run first, then
 * reads everything from the inherited response field. Both lists are created with the handler and
 * are only appended to, never cleared.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.DynamicFields.DynamicField;
import mobi.ixtevan.raylibrary.object.StaticField;
import mobi.ixtevan.raylibrary.object.User;
import mobi.ixtevan.raylibrary.utils.DynamicFields.DynamicFieldsFactory;

public class GoogleHandler extends BaseHandler {

    private String jid;
    private String redirectTo;
    private String policyUrl;
    private boolean visitor;
    private List<DynamicField> dynamicFields = new ArrayList<>();
    private List<StaticField> staticFields = new ArrayList<>();
    private User user;
    private int shouldValidate;

    @Override
    public void handleSuccess(JSONObject jsonObject) throws Exception {
        super.handleSuccess(jsonObject);
        redirectTo = response.optString("redirect_to");
        policyUrl = response.optString("policy_url");
        // is_visitor is an integer flag: only the value 1 sets visitor, so 0 or 2 both give false.
        int isVisitor = response.optInt("is_visitor");
        visitor = isVisitor == 1;
        // The explicit fallback argument makes this 0 when should_validate is not supplied.
        shouldValidate = response.optInt("should_validate", 0);

        if (response.has("user")) {
            user = new User(response.getJSONObject("user"));
            // The jid is read from the nested user.chat_credentials object with get-style
            // accessors rather than opt- ones; when there is no user key, user and jid both stay
            // null.
            jid = response.getJSONObject("user").getJSONObject("chat_credentials").getString("jid");
        }

        DynamicFieldsFactory dynamicFieldsFactory = DynamicFieldsFactory.getInstance();
        // The loop runs only when the key exists and optJSONArray yields an array.
        if (response.has("static_fields_config") && response.optJSONArray("static_fields_config") != null) {
            JSONArray staticArray = response.optJSONArray("static_fields_config");
            for (int i = 0; i < staticArray.length(); i++) {
                staticFields.add(new StaticField(staticArray.getJSONObject(i)));
            }
        }
        if (response.has("profile_fields") && response.optJSONArray("profile_fields") != null) {
            // Inserting at dynamicFields.size() appends the factory's fields at the end, the same
            // as a plain addAll.
            dynamicFields.addAll(dynamicFields.size(), dynamicFieldsFactory.buildDynamicFields(response.optJSONArray("profile_fields")));
        }
    }

    @Override
    public void handleError(JSONObject error, String result, String desc) throws Exception {
        super.handleError(error, result, desc);
    }

    public String getJid() {
        return jid;
    }

    public String getRedirectTo() {
        return redirectTo;
    }

    public String getPolicyUrl() {
        return policyUrl;
    }

    public List<DynamicField> getDynamicFields() {
        return dynamicFields;
    }

    public List<StaticField> getStaticFields() {
        return staticFields;
    }

    public User getUser() {
        return user;
    }

    public boolean isVisitor() {
        return visitor;
    }

    public int getShouldValidate() {
        return shouldValidate;
    }
}
