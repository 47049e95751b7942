/*
 * Copies the invitation details of a successful response into an Invitation that getInvitation
 * returns; before any success it returns null.
 */
package mobi.ixtevan.raylibrary.comm.handlers;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.json.JSONObject;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.object.Invitation;

public class InvitationHandler extends BaseHandler {

    private Invitation mInvitation;

    @Override
    public void handleSuccess(JSONObject jsonObject) throws Exception {
        super.handleSuccess(jsonObject);
        // A fresh Invitation is built on each success, so a later response replaces the earlier
        // one rather than merging into it.
        mInvitation = new Invitation();
        mInvitation.setCode(response.optString("invitation_code"));
        mInvitation.setId(response.optString("invitation_id"));
        mInvitation.setPolicyVersion(response.optString("policy_version"));
        mInvitation.setUserEmail(response.optString("email"));
        mInvitation.setPolicyURL(response.optString("policy_url"));
        mInvitation.setUserFirstName(response.optString("first_name"));
        mInvitation.setUserLastName(response.optString("last_name"));
        // domain_id and domain_name are combined into one Domain value.
        mInvitation.setDomain(new Domain(response.optString("domain_id"),response.optString("domain_name")));
    }

    public Invitation getInvitation() {
        return mInvitation;
    }
}
