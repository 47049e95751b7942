/*
 * Entry point for an invitation deep link. It takes "id" and "code" from the query of an
 * ACTION_VIEW intent and fetches the invitation details from the server. On success it opens
 * InvitationActivity if the user is logged in, or RegisterActivity if not, passing the invitation
 * as the "invitation" extra. A missing parameter or a failed fetch sends the user to the launcher
 * instead. Each path clears the task so this screen is not left behind.
 */
package mobi.ixtevan.raylibrary.activity.invitation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.auth.RegisterActivity;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.InvitationHandler;
import mobi.ixtevan.raylibrary.features.launcher.LauncherActivity;
import mobi.ixtevan.raylibrary.object.Invitation;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;

public class InvitationInfoActivity extends RayBaseActivity {
    @Override
    public void GUI(Bundle savedInstanceState) {
        String invitationID = null;
        String invitationCode = null;

        Intent intent = getIntent();
        // Only ACTION_VIEW intents with a data URI are read; any other launch leaves both values
        // null.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri dataUri = intent.getData();
            if (dataUri != null) {
                invitationID = dataUri.getQueryParameter("id");
                invitationCode = dataUri.getQueryParameter("code");
            }
        }

        // Both parameters are required. A link carrying only "id" falls through to the launcher
        // just like an intent with no data.
        if (invitationID != null && invitationCode != null) {
            fetchInvitationInfo(invitationID, invitationCode);
        }
        else {
            Intent launcherIntent = new Intent(mContext, LauncherActivity.class);
            // CLEAR_TOP together with finishAffinity makes the launcher the only screen left,
            // rather than one stacked on top of earlier ones.
            launcherIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launcherIntent);
            finishAffinity();
        }
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_invitation_info;
    }

    private void fetchInvitationInfo(String invitationID, String invitationCode) {

        // Login state is read once, before the request, so the branch below uses the state at
        // request time even if it changes before the response arrives.
        final boolean loggedIn = S.prefs.isLoggedIn(mContext);
        Petition.fetchInvitationInfo(mContext, invitationID, invitationCode)
                .setPetitionListener(new PetitionListener(this) {
                    @Override
                    public void onSuccessful(Object handler, boolean parsed) {
                        Invitation invitation = ((InvitationHandler) handler).getInvitation();
                        Intent intent;
                        if (loggedIn) {
                            intent = new Intent(InvitationInfoActivity.this.mContext, InvitationActivity.class);
                        }
                        else {
                            intent = new Intent(InvitationInfoActivity.this.mContext, RegisterActivity.class);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The same extra key is read by InvitationActivity; a logged-out user
                        // reaches RegisterActivity carrying the invitation instead.
                        intent.putExtra("invitation", invitation);
                        startActivity(intent);
                        finishAffinity();
                    }

                    @Override
                    public void onFailed() {
                        // The base failure handling runs first and is then followed by navigation
                        // to the launcher.
                        super.onFailed();
                        Intent intent = new Intent(InvitationInfoActivity.this.mContext, LauncherActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finishAffinity();
                    }
                }).run();
    }
}
