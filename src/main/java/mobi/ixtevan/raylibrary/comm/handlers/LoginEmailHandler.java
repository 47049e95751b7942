/*
 * Parses the response to an email sign-in step: where to redirect, the invitation id, how long a
 * code stays valid, the policy address, and the static and dynamic form field definitions.
 * handleSuccess fills all of these from the inherited response after the base handler runs.
 * handleError also reads redirect_to, so a redirect target can be available after a failure as
 * well. The two field lists are created with the handler and are only appended to, never cleared.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.DynamicFields.DynamicField;
import mobi.ixtevan.raylibrary.object.StaticField;
import mobi.ixtevan.raylibrary.utils.DynamicFields.DynamicFieldsFactory;

public class LoginEmailHandler extends BaseHandler {

    private String redirectTo;
    private String invitationId;
    private int codeValidityPeriod;
    private String  policyUrl;

    private List<DynamicField> dynamicFields = new ArrayList<>();
    private List<StaticField> staticFields = new ArrayList<>();

    public LoginEmailHandler() {}

    @Override
    public void handleSuccess(JSONObject jsonObject) throws Exception {
        super.handleSuccess(jsonObject);

        redirectTo = response.optString("redirect_to");
        invitationId = response.optString("invitation_id");
        // Kept as the raw integer from the response; no unit conversion happens here.
        codeValidityPeriod = response.optInt("code_validity_period");
        policyUrl = response.optString("policy_url");

        DynamicFieldsFactory dynamicFieldsFactory = DynamicFieldsFactory.getInstance();

        // The loop runs only when the key exists and optJSONArray yields an array; each config
        // becomes a StaticField, in array order.
        if (response.has("static_fields_config") && response.optJSONArray("static_fields_config") != null) {
            JSONArray staticArray = response.optJSONArray("static_fields_config");
            for (int i = 0; i < staticArray.length(); i++) {
                staticFields.add(new StaticField(staticArray.getJSONObject(i)));
            }
        }
        if (response.has("profile_fields") && response.optJSONArray("profile_fields") != null) {
            // The shared DynamicFieldsFactory instance maps the profile_fields array to typed
            // DynamicField objects, which are appended at the end of the list.
            dynamicFields.addAll(dynamicFields.size(), dynamicFieldsFactory.buildDynamicFields(response.optJSONArray("profile_fields")));
        }
    }

    @Override
    public void handleError(JSONObject error, String result, String desc) throws Exception {
        super.handleError(error, result, desc);
        // Reads redirect_to from the inherited response rather than from the error parameter.
        redirectTo = response.optString("redirect_to");
    }

    // Getters

    public String getRedirectTo() {
        return redirectTo;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public int getCodeValidityPeriod() {
        return codeValidityPeriod;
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
}
