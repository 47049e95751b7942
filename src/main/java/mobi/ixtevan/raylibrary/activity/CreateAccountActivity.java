/*
 * Sign-up screen that looks up the email, new password, password confirmation, first name, last
 * name and phone number fields, plus the terms-and-conditions text, from the login/register
 * layout. Its own work is limited to these lookups in GUI, while preGUI and postGUI just call
 * through to the base activity.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;


public class CreateAccountActivity extends RayBaseActivity {

    private FFEditText emailEditText;
    private FFEditText createPasswordEditText;
    private FFEditText confirmPasswordEditText;
    private FFEditText firstNameEditText;
    private FFEditText lastNameEditText;
    private FFEditText phoneNumberEditText;

    private FFTextView termsAndConditionsAgreeTextView;


    public CreateAccountActivity() {

    }


    @Override
    public int getContentView(Bundle savedInstanceState) {
        // The shared login/register layout must contain every id looked up in GUI, since
        // findViewById returns null for an id that is not in it.
        return R.layout.activity_login_register;
    }

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        emailEditText = (FFEditText) findViewById(R.id.editText_email);
        createPasswordEditText = (FFEditText) findViewById(R.id.editText_create_password);
        confirmPasswordEditText = (FFEditText) findViewById(R.id.editText_confirm_password);
        firstNameEditText = (FFEditText) findViewById(R.id.editText_first_name);
        lastNameEditText = (FFEditText) findViewById(R.id.editText_last_name);
        phoneNumberEditText = (FFEditText) findViewById(R.id.editText_phone_number);
        termsAndConditionsAgreeTextView = (FFTextView) findViewById(R.id.textView_terms_and_conditions);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        // Returns no toolbar configuration, unlike the other screens here, which each build one.
        return null;
    }
}
