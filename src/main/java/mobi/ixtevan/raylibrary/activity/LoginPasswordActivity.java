/*
 * Final login step for a registered user: shows the email carried from the previous screen, takes
 * a password, and sends it together with the email and the validated short code. A successful
 * login stores the returned chat credentials and profile, marks both the preferences and the
 * Session as logged in, and restarts at LauncherActivity in a fresh task. A forgot-password link
 * opens its own screen.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.Session;
import mobi.ixtevan.raylibrary.activity.auth.ForgotPasswordActivity;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.UserHandler;
import mobi.ixtevan.raylibrary.features.launcher.LauncherActivity;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

/**
 * Last login step of a registered user: the password, sent with the validated access code.
 */
public class LoginPasswordActivity extends RayBaseActivity {

    // DATA
    private String email, shortCode;

    // views
    private FFTextView emailTextView, forgotPasswordTextView;
    private FFEditText passwordEditText;
    private FFButton signInButton;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // Both extras come from the intent that opened this screen and are sent unchanged with the
        // password; neither is checked for null here.
        email = getIntent().getStringExtra("EMAIL");
        shortCode = getIntent().getStringExtra("SHORT_CODE");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        shouldMakeGradient = App.isGradient;
        super.GUI(savedInstanceState);

        emailTextView = (FFTextView) findViewById(R.id.textView_email);
        passwordEditText = (FFEditText) findViewById(R.id.editText_password);
        signInButton = (FFButton) findViewById(R.id.button_sign_in);
        forgotPasswordTextView = (FFTextView) findViewById(R.id.textView_forgot_password);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        emailTextView.setText(email);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the email, the password is not trimmed: only a fully empty field is
                // refused, and spaces are sent as typed.
                String password = passwordEditText.getText().toString();
                if (password.equals(""))
                    Toast.makeText(mContext, R.string.enter_password, Toast.LENGTH_LONG).show();
                else
                    login(password);
            }
        });

        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mContext, ForgotPasswordActivity.class));
            }
        });
    }

    private void login(String password) {
        Petition.loginWithPassword(mContext, email, password, shortCode).setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object object, boolean load) {
                UserHandler userHandler = (UserHandler) object;
                // The chat id and chat password from the reply are stored under the user id and
                // password keys, along with the visitor flag, the login time and the profile.
                S.prefs.setUserID(mContext, userHandler.getChatID());
                S.prefs.setPassword(mContext, userHandler.getChatPass());
                S.prefs.setLoggedIn(mContext, true);
                S.prefs.setVisitor(userHandler.isVisitor());
                S.prefs.setLastLoginTime(System.currentTimeMillis());
                S.prefs.setUserProfile(userHandler.getUser());
                // Session keeps its own logged-in flag apart from the one in S.prefs, and
                // setLoggedIn writes the session back through S.prefs.setSession, so both flags
                // end up set.
                Session.get().setLoggedIn(true);
                Intent intent = new Intent(mContext, LauncherActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK with CLEAR_TASK replaces the whole task with LauncherActivity, so back
                // cannot return to any of the login screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }).run();
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        // This uses the same title rule as the email screen: "BDD" gets the string resource, and
        // any other app shows its name.
        String title = App.appName.equals("BDD")
                ? getResources().getString(R.string.beirut_digital_district) : App.appName;
        return new ToolbarConfig(title, RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_login_password;
    }

    @Override
    public String getGANAme() {
        return "Login Password";
    }
}
