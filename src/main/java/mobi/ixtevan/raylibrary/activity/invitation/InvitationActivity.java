/*
 * Shows a received invitation to join a domain and lets the user accept or decline it. GUI reads
 * the Invitation from the "invitation" intent extra, fills the labels with the domain name and
 * turns the end of the terms text into a link to the policy page. Accepting only goes ahead once
 * the terms checkbox is ticked. It then sends the accept request, makes the invited domain the
 * active one and broadcasts "mobi.ixtevan.getray.fetch_features" before returning to the launcher.
 * Declining returns to the launcher with no request.
 */
package mobi.ixtevan.raylibrary.activity.invitation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.PolicyActivity;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.features.launcher.LauncherActivity;
import mobi.ixtevan.raylibrary.object.Invitation;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFTextView;

public class InvitationActivity extends RayBaseActivity {

    FFButton joinBtn;
    FFButton declineBtn;
    FFTextView invitationLabel;
    FFTextView policiesText;
    CheckBox termsCheckBox;

    /**
     * Set once in GUI from the intent extra; the accept request and the policy link both read it,
     * so GUI must run before either can be used.
     */
    Invitation mInvitation;

    /**
     * One listener is shared by the join, decline and terms views and dispatches on the clicked
     * view's id. Clicks on the terms label match no case here; the policy link is handled by the
     * ClickableSpan set in GUI.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_join: {
                    // If the box is unchecked, policiesAccepted shows an alert and returns false,
                    // so the click only shows the notice.
                    if (policiesAccepted()) {
                        acceptInvitation(mInvitation);
                    }
                }
                break;

                case R.id.btn_decline: {
                    // Declining sends no request and simply replaces this screen with the
                    // launcher.
                    startActivity(new Intent(mContext, LauncherActivity.class));
                    finish();
                }
                break;
            }
        }
    };

    private void acceptInvitation(final Invitation invitation) {
        final Activity activity = this;
        // The request is keyed by both the invitation id and its code. On failure only the base
        // PetitionListener handling runs, and the user stays on this screen.
        Petition.acceptInvitation(mContext, invitation.getId(), invitation.getCode())
                .setPetitionListener(new PetitionListener(this) {
                    @Override
                    public void onSuccessful(Object handler, boolean parsed) {
                        // The active domain is switched first, and navigation happens only in the
                        // callback, after the switch has finished.
                        DomainManager.setActiveDomainID(invitation.getDomain(), new Runnable() {
                            @Override
                            public void run() {
                                // Activities registered for this action, such as NewsActivity, use
                                // it to refresh domain-dependent UI like the toolbar's domain
                                // image.
                                LocalBroadcastManager
                                        .getInstance(InvitationActivity.this.mContext)
                                        .sendBroadcast(new Intent("mobi.ixtevan.getray.fetch_features"));
                                activity.startActivity(new Intent(InvitationActivity.this.mContext, LauncherActivity.class));
                                activity.finish();
                            }
                        });
                    }
                }).run();
    }
    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        joinBtn = (FFButton) findViewById(R.id.btn_join);
        declineBtn = (FFButton) findViewById(R.id.btn_decline);
        invitationLabel = (FFTextView) findViewById(R.id.lbl_invitation);
        policiesText = (FFTextView) findViewById(R.id.lbl_terms);
        termsCheckBox = (CheckBox) findViewById(R.id.checkbox_terms);

        joinBtn.setOnClickListener(buttonClickListener);
        declineBtn.setOnClickListener(buttonClickListener);
        policiesText.setOnClickListener(buttonClickListener);

        // Requires the "invitation" extra; InvitationInfoActivity supplies it after fetching the
        // invitation. Without it, the getDomain calls below fail on null.
        mInvitation = (Invitation) getIntent().getSerializableExtra("invitation");

        invitationLabel.setText(getString(R.string.you_are_invited_by_v1, mInvitation.getDomain().getName()));
        policiesText.setText(getString(R.string.policy__accept_policy, mInvitation.getDomain().getName()));

        SpannableString spannableString = new SpannableString(
                getString(R.string.policy__accept_policy, mInvitation.getDomain().getName()));
        // The last 8 characters of the text open the policy page
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(InvitationActivity.this, PolicyActivity.class)
                        .putExtra("url", mInvitation.getPolicyURL()));
            }
        }, spannableString.length() - 8, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        policiesText.setText(spannableString);
        // LinkMovementMethod is what passes taps on the text to the ClickableSpan; without it the
        // span draws but never fires.
        policiesText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.welcome), RayToolbar.Type.SUB, false);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_invitation;
    }

    /**
     * The alert is a side effect of checking, shown only when the box is unchecked; the return
     * value is the box's current state.
     */
    private boolean policiesAccepted() {
        if (!termsCheckBox.isChecked()) {
            showAlert(getString(R.string.policies_notice), getString(R.string.auth__policy_accept_message));
        }
        return termsCheckBox.isChecked();
    }
}
