/*
 * Registers a new account from an Invitation passed in as the "invitation" serializable extra. GUI
 * prefills the email, shows the inviter's domain name, and turns the tail of the policy sentence
 * into a link that opens PolicyActivity with the invitation's policy URL. A register click must
 * pass inputValid and then policiesAccepted before doRegister sends the credentials, names and
 * invitation id and code through Petition.register. On success it stores the returned chat
 * credentials and profile, marks the user logged in, and opens LauncherActivity. The other button
 * hands the same invitation to LoginEmailActivity.
 */
package mobi.ixtevan.raylibrary.activity.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;

import java.util.HashMap;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.Session;
import mobi.ixtevan.raylibrary.activity.LoginEmailActivity;
import mobi.ixtevan.raylibrary.activity.PolicyActivity;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.UserHandler;
import mobi.ixtevan.raylibrary.features.launcher.LauncherActivity;
import mobi.ixtevan.raylibrary.object.Invitation;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

public class RegisterActivity extends RayBaseActivity {

    FFEditText emailEditText, passEditText, confirmPassEditText, fnameEditText, lnameEditText;
    FFButton registerBtn, hasRayAccountBtn;
    FFTextView invitationLabel, policiesText;
    CheckBox termsCheckBox;

    /**
     * Read from the intent in GUI and then used by GUI, doRegister and the login button, so it
     * must be set before any click is handled.
     */
    Invitation mInvitation;

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_register) {
                // The && short-circuits, so an empty field combined with an unchecked box shows
                // only the missing-input alert, never the policy alert.
                if (inputValid() && policiesAccepted())
                    doRegister(emailEditText.getText().toString(),
                            passEditText.getText().toString(),
                            fnameEditText.getText().toString(),
                            lnameEditText.getText().toString());
            } else if (id == R.id.btn_has_ray) {
                // The invitation is forwarded under the same "invitation" key. This screen is not
                // finished, so back returns here.
                startActivity(new Intent(v.getContext(), LoginEmailActivity.class).putExtra("invitation", mInvitation));
            }
        }
    };

    private void doRegister(final String email, String password, String fname, String lname) {
        // The names travel in a map keyed "fname" and "lname", separate from the email and
        // password arguments.
        HashMap<String, String> data = new HashMap<>();
        data.put("lname", lname);
        data.put("fname", fname);

        Petition.register(mContext, email, password, data, mInvitation.getId(), mInvitation.getCode())
                .setPetitionListener(new PetitionListener(RegisterActivity.this) {
                    @Override
                    public void onSuccessful(Object object, boolean cached) {
                        // The cast assumes the successful result for register is a UserHandler.
                        UserHandler userHandler = (UserHandler) object;

                        // The chat ID and password from the response become the stored user ID and
                        // password, and they are saved before the launcher starts.
                        S.prefs.setUserID(mContext, userHandler.getChatID());
                        S.prefs.setPassword(mContext, userHandler.getChatPass());
                        S.prefs.setUserProfile(userHandler.getUser());
                        // The logged-in flag is set both on the in-memory Session and in the
                        // persisted prefs.
                        Session.get().setLoggedIn(true);
                        S.prefs.setLoggedIn(mContext, true);

                        // finish removes the register screen, so back from the launcher does not
                        // return to the form.
                        startActivity(new Intent(mContext, LauncherActivity.class));
                        finish();
                    }
                }).run();
    }

    /**
     * The alert appears only when the box is unchecked, and the method returns the box's current
     * state either way.
     */
    private boolean policiesAccepted() {
        if (!termsCheckBox.isChecked())
            showAlert(getString(R.string.policies_notice), getString(R.string.auth__policy_accept_message));
        return termsCheckBox.isChecked();
    }

    private boolean inputValid() {
        // Fields are compared against the exact empty string. The whitespace check that follows
        // looks only at the first character, so " bob" is rejected while "bob " passes, and the
        // password fields are not checked for spaces.
        boolean missingInputs = emailEditText.getText().toString().equals("") ||
                passEditText.getText().toString().equals("") ||
                fnameEditText.getText().toString().equals("") ||
                lnameEditText.getText().toString().equals("") ||
                confirmPassEditText.getText().toString().equals("");
        // Only inspect the first characters once every field is known to be non-empty
        boolean badInputs = !missingInputs && (Character.isWhitespace(emailEditText.getText().toString().charAt(0)) ||
                Character.isWhitespace(fnameEditText.getText().toString().charAt(0)) ||
                Character.isWhitespace(lnameEditText.getText().toString().charAt(0)));
        boolean mismatchPasswords = !passEditText.getText().toString().equals(confirmPassEditText.getText().toString());

        // Only the first failing check shows an alert, in this order: missing fields, leading
        // spaces, password mismatch.
        if (missingInputs)
            showAlert(getString(R.string.missing_input), getString(R.string.please_fill_all_the_required_fields));
        else if (badInputs)
            showAlert(getString(R.string.remove_spaces), getString(R.string.please_remove_space_from_start_of_word));
        else if (mismatchPasswords) {
            showAlert(getString(R.string.check_password), getString(R.string.passwords_dont_match));
            // Only the two password fields are cleared on a mismatch, and the names and email keep
            // their text.
            passEditText.getText().clear();
            confirmPassEditText.getText().clear();
        } else
            return true;

        return false;
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getTitle().toString(), RayToolbar.Type.SUB, false);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_register;
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        emailEditText = findViewById(R.id.et_email);
        passEditText = findViewById(R.id.et_password);
        confirmPassEditText = findViewById(R.id.et_confirm_password);
        fnameEditText = findViewById(R.id.et_fname);
        lnameEditText = findViewById(R.id.et_lname);
        registerBtn = findViewById(R.id.btn_register);
        hasRayAccountBtn = findViewById(R.id.btn_has_ray);
        invitationLabel = findViewById(R.id.lbl_invitation);
        policiesText = findViewById(R.id.lbl_terms);
        termsCheckBox = findViewById(R.id.checkbox_terms);

        registerBtn.setOnClickListener(buttonClickListener);
        hasRayAccountBtn.setOnClickListener(buttonClickListener);

        // The extra is cast to Invitation and dereferenced on the next line, so this screen
        // expects to be started with that extra present.
        mInvitation = (Invitation) getIntent().getSerializableExtra("invitation");
        emailEditText.setText(mInvitation.getUserEmail());

        // The inviter is named by the invitation's domain name, which is also used in the policy
        // sentence below.
        invitationLabel.setText(getString(R.string.you_are_invited_by_v1, mInvitation.getDomain().getName()));

        SpannableString policyText = new SpannableString(getString(R.string.policy__accept_policy, mInvitation.getDomain().getName()));
        // The link covers only the last 8 characters of the formatted sentence. For example, a
        // 50-character sentence is clickable from index 42 to 49. This relies on the string
        // resource keeping that ending, whatever domain name is inserted.
        policyText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(RegisterActivity.this, PolicyActivity.class)
                        .putExtra("url", mInvitation.getPolicyURL()));
            }
        }, policyText.length() - 8, policyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        policiesText.setText(policyText);
        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpan and
        // the link would do nothing.
        policiesText.setMovementMethod(LinkMovementMethod.getInstance());

    }
}
