/*
 * Starts the login flow: the user enters an email or signs in with Google, the server is asked
 * where that account should go, and the next screen is opened from its answer. Email checks and
 * Google replies both lead into redirect, which sends PASSWORD and REGISTER answers to the access
 * code screen and anything else to the blocked screen. Only a Google REGISTER answer skips the
 * code and opens registration prefilled from the Google profile. An optional invitation in the
 * intent prefills the email and is sent with the email check.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import java.io.Serializable;
import java.util.List;

import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.GoogleHandler;
import mobi.ixtevan.raylibrary.comm.handlers.LoginEmailHandler;
import mobi.ixtevan.raylibrary.object.DynamicFields.DynamicField;
import mobi.ixtevan.raylibrary.object.Invitation;
import mobi.ixtevan.raylibrary.object.StaticField;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFEditText;

/**
 * First login screen: the server checks the email and answers where to go next
 * (the access code screen before a password or a registration, or the blocked screen).
 */
public class LoginEmailActivity extends RayBaseActivity {

    /**
     * This request code marks the Google sign-in result in onActivityResult, and results with
     * other codes are not handled here.
     */
    private static final int REQUEST_CODE_GOOGLE_SIGN_IN = 9001;

    // DATA
    private Invitation invitation;

    // views
    private FFEditText emailEditText;
    private FFButton nextButton, googleButton;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // This is null when the screen was opened without an invitation, and every later use
        // checks for that.
        invitation = (Invitation) getIntent().getSerializableExtra("invitation");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        shouldMakeGradient = App.isGradient;
        super.GUI(savedInstanceState);

        emailEditText = (FFEditText) findViewById(R.id.editText_email);
        nextButton = (FFButton) findViewById(R.id.button_next);
        googleButton = (FFButton) findViewById(R.id.button_google);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        if (invitation != null) {
            emailEditText.setText(invitation.getUserEmail());
        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkEmail();
            }
        });

        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signInWithGoogle();
            }
        });
    }

    // email

    private void checkEmail() {
        // Leading and trailing spaces are dropped, so a field holding only spaces counts as empty
        // and is stopped before any request is sent.
        final String email = emailEditText.getText().toString().trim();

        if (email.equals("")) {
            Toast.makeText(mContext, R.string.login_email_enter_email, Toast.LENGTH_LONG).show();
            return;
        }

        // Without an invitation, both values go to the request as null.
        String invitationId = invitation == null ? null : invitation.getId();
        String invitationCode = invitation == null ? null : invitation.getCode();

        Petition.checkEmail(mContext, email, invitationId, invitationCode).setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object output, boolean fromCache) {
                LoginEmailHandler loginEmailHandler = (LoginEmailHandler) output;
                // The policy URL from the answer is stored before leaving this screen, on this
                // path and on the Google one.
                S.prefs.setPolicyUrl(loginEmailHandler.getPolicyUrl());
                redirect(email, loginEmailHandler.getRedirectTo(), loginEmailHandler.getStaticFields(),
                        loginEmailHandler.getDynamicFields());
            }

            // The success path and the error path both end in redirect, so the next screen depends
            // only on the answer's redirectTo and not on whether the server flagged an error.
            @Override
            protected boolean handleException(String message, BaseHandler handler) {
                // an unknown or blocked email comes back as an error that still says where to go
                LoginEmailHandler loginEmailHandler = (LoginEmailHandler) handler;
                redirect(email, loginEmailHandler.getRedirectTo(), loginEmailHandler.getStaticFields(),
                        loginEmailHandler.getDynamicFields());
                return true;
            }
        }).run();
    }

    /**
     * For example, redirectTo "REGISTER" opens LoginCodeActivity with NEXT_LAYOUT "REGISTER", and
     * "PASSWORD" does the same with "PASSWORD", so the code screen knows which step follows. Any
     * other value opens LoginBlockedActivity with just the email. The field lists are put as
     * Serializable extras, so the lists the handlers return must be serializable implementations.
     */
    private void redirect(String email, String redirectTo, List<StaticField> staticFields, List<DynamicField> dynamicFields) {
        switch (redirectTo) {
            case "PASSWORD":
            case "REGISTER":
                Intent codeIntent = new Intent(mContext, LoginCodeActivity.class);
                codeIntent.putExtra("EMAIL", email);
                codeIntent.putExtra("NEXT_LAYOUT", redirectTo);
                codeIntent.putExtra("STATIC_FIELDS", (Serializable) staticFields);
                codeIntent.putExtra("DYNAMIC_FIELDS", (Serializable) dynamicFields);
                startActivity(codeIntent);
                break;
            default:
                Intent blockedIntent = new Intent(mContext, LoginBlockedActivity.class);
                blockedIntent.putExtra("EMAIL", email);
                startActivity(blockedIntent);
                break;
        }
    }

    // google

    private void signInWithGoogle() {
        // Asking for an ID token for the server client id makes account.getIdToken non-null later,
        // and requestEmail fills account.getEmail; googleLogin sends the token and redirect uses
        // the email.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.login_google_server_client_id))
                .requestEmail()
                .build();
        try {
            // If no activity can handle the sign-in intent, the user only sees a toast and stays
            // on this screen.
            startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(), REQUEST_CODE_GOOGLE_SIGN_IN);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mContext, R.string.login_email_google_failed, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) {
            try {
                // getResult throws ApiException when sign-in did not succeed, including when the
                // user backs out, and that case ends in the same toast as a missing sign-in
                // activity.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                googleLogin(account);
            } catch (ApiException e) {
                Toast.makeText(mContext, R.string.login_email_google_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    // the Google reply only tells where to go: a new user registers with the Google profile,
    // an existing one goes through the access code like with the email
    private void googleLogin(final GoogleSignInAccount account) {
        Petition.googleLogin(mContext, account.getIdToken()).setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object output, boolean fromCache) {
                GoogleHandler googleHandler = (GoogleHandler) output;
                S.prefs.setPolicyUrl(googleHandler.getPolicyUrl());

                // A new Google user goes straight to LoginRegisterActivity without the access code
                // step. The names, the ID token and the photo URL (only when Google has one) are
                // taken from the account, and IS_THIRD_PARTY true and IS_PUBLIC false are fixed
                // for this path.
                if ("REGISTER".equals(googleHandler.getRedirectTo())) {
                    Intent registerIntent = new Intent(mContext, LoginRegisterActivity.class);
                    registerIntent.putExtra("EMAIL", account.getEmail());
                    registerIntent.putExtra("IS_PUBLIC", false);
                    registerIntent.putExtra("IS_THIRD_PARTY", true);
                    registerIntent.putExtra("fname", account.getGivenName());
                    registerIntent.putExtra("lname", account.getFamilyName());
                    registerIntent.putExtra("idToken", account.getIdToken());
                    if (account.getPhotoUrl() != null) {
                        registerIntent.putExtra("imageURL", account.getPhotoUrl().toString());
                    }
                    registerIntent.putExtra("STATIC_FIELDS", (Serializable) googleHandler.getStaticFields());
                    registerIntent.putExtra("DYNAMIC_FIELDS", (Serializable) googleHandler.getDynamicFields());
                    startActivity(registerIntent);
                } else {
                    // Any other answer follows the email path, using the Google account's email in
                    // place of typed text.
                    redirect(account.getEmail(), googleHandler.getRedirectTo(), googleHandler.getStaticFields(),
                            googleHandler.getDynamicFields());
                }
            }
        }).run();
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        String title = App.appName;
        // The app name "BDD" is the one case shown that gets a localized title instead of the raw
        // name.
        if (App.appName.equals("BDD")) {
            title = getString(R.string.beirut_digital_district);
        }
        return new ToolbarConfig(title, RayToolbar.Type.SUB, false);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_login_email;
    }

    @Override
    public String getGANAme() {
        return "Login Email";
    }
}
