/*
 * Collects the registration form for an email chosen earlier, validates it and sends a
 * registration request. preGUI copies intent extras into fields. GUI binds the views and, for
 * third-party sign-up, hides the password inputs and prefills the names. postGUI wires the click
 * handlers and lays out the static and dynamic fields. Pressing next runs checkFieldsIfFilled,
 * then checkInnerFieldsFilled, then register; each stage stops with a toast at the first failed
 * check. On success the returned user data is saved to preferences and the launcher opens in a
 * fresh task.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import mobi.ixtevan.http.json.JSONArray;
import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.Session;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.UserHandler;
import mobi.ixtevan.raylibrary.features.launcher.LauncherActivity;
import mobi.ixtevan.raylibrary.object.DynamicFields.DynamicField;
import mobi.ixtevan.raylibrary.object.StaticField;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.DynamicFieldView.DynamicFieldLayout;
import mobi.ixtevan.raylibrary.view.DynamicFieldView.DynamicFieldView;
import mobi.ixtevan.raylibrary.view.DynamicFieldView.DynamicFieldViewFactory;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFCheckBox;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

public class LoginRegisterActivity extends RayBaseActivity {

    /**
     * email, shortCode, idToken and imageURL come from the intent. fname, lname, phoneNumber,
     * position and the passwords are overwritten from the inputs each time next is pressed.
     */
    private String email, fname, lname, password, confirmPassword, phoneNumber, position, shortCode,
            idToken, imageURL;
    private boolean isPublic;
    /**
     * When true, the password inputs are hidden and skipped by validation, so password is still
     * null when register sends it.
     */
    private boolean isThirdParty = false;
    private List<DynamicField> dynamicFields;
    private List<StaticField> staticFields;
    private FFEditText firstNameEditText, lastNameEditText, createPasswordEditText, confirmPasswordEditText,
            phoneNumberEditText, aboutEditText;
    private FFCheckBox termsAndConditionsCheckBox;
    private TextView passwordField, confirmPasswordField;
    private FFTextView emailValueTextView, firstNameTextView, lastNameTextView, mobileTextView,
            emailTextView, termsAndConditionsTextView, aboutTextView;
    private FFButton nextButton;
    private RelativeLayout dynamicLayout;
    /**
     * Created only by drawDynamicFields; it stays null when no dynamic fields were passed, which
     * the null checks in checkInnerFieldsFilled and register rely on.
     */
    private DynamicFieldLayout dynamicFieldLayout;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        email = getIntent().getStringExtra("EMAIL");
        isPublic = getIntent().getBooleanExtra("IS_PUBLIC", false);
        shortCode = getIntent().getStringExtra("SHORT_CODE");

        if (getIntent().hasExtra("fname"))
            fname = getIntent().getStringExtra("fname");

        if (getIntent().hasExtra("lname"))
            lname = getIntent().getStringExtra("lname");

        if (getIntent().hasExtra("idToken"))
            idToken = getIntent().getStringExtra("idToken");

        if (getIntent().hasExtra("imageURL"))
            imageURL = getIntent().getStringExtra("imageURL");

        if (getIntent().hasExtra("IS_THIRD_PARTY"))
            isThirdParty = getIntent().getBooleanExtra("IS_THIRD_PARTY", false);

        // drawStaticFields iterates this list without a null check, so the STATIC_FIELDS extra
        // must be present. DYNAMIC_FIELDS may be absent.
        staticFields = (List<StaticField>) getIntent().getSerializableExtra("STATIC_FIELDS");
        dynamicFields = (List<DynamicField>) getIntent().getSerializableExtra("DYNAMIC_FIELDS");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        // Assigned before super.GUI, so the app-wide gradient setting is already in place when the
        // base class runs.
        shouldMakeGradient = App.isGradient;
        super.GUI(savedInstanceState);
        passwordField = (TextView) findViewById(R.id.textView_create_password);
        confirmPasswordField = (TextView) findViewById(R.id.textView_confirm_password);
        firstNameTextView = (FFTextView) findViewById(R.id.textView_first_name);
        lastNameTextView = (FFTextView) findViewById(R.id.textView_last_name);
        mobileTextView = (FFTextView) findViewById(R.id.textView_phone_number);
        emailTextView = (FFTextView) findViewById(R.id.textView_email);
        firstNameEditText = (FFEditText) findViewById(R.id.editText_first_name);
        lastNameEditText = (FFEditText) findViewById(R.id.editText_last_name);
        emailValueTextView = (FFTextView) findViewById(R.id.textView_email_value);
        createPasswordEditText = (FFEditText) findViewById(R.id.editText_create_password);
        confirmPasswordEditText = (FFEditText) findViewById(R.id.editText_confirm_password);
        aboutTextView = (FFTextView) findViewById(R.id.textView_position);
        aboutEditText = (FFEditText) findViewById(R.id.editText_position);
        confirmPasswordEditText = (FFEditText) findViewById(R.id.editText_confirm_password);
        firstNameEditText = (FFEditText) findViewById(R.id.editText_first_name);
        lastNameEditText = (FFEditText) findViewById(R.id.editText_last_name);
        phoneNumberEditText = (FFEditText) findViewById(R.id.editText_phone_number);
        termsAndConditionsTextView = (FFTextView) findViewById(R.id.textView_terms_and_conditions);
        termsAndConditionsCheckBox = (FFCheckBox) findViewById(R.id.checkBox_terms_and_conditions);
        nextButton = (FFButton) findViewById(R.id.button_next);
        dynamicLayout = (RelativeLayout) findViewById(R.id.dynamic_layout);

        // For third-party sign-up the names from the extras are prefilled but stay editable, and
        // both password inputs and their labels are removed from the layout.
        if (isThirdParty) {
            confirmPasswordEditText.setVisibility(View.GONE);
            createPasswordEditText.setVisibility(View.GONE);
            passwordField.setVisibility(View.GONE);
            confirmPasswordField.setVisibility(View.GONE);
            firstNameEditText.setText(fname);
            lastNameEditText.setText(lname);
        }
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        emailValueTextView.setText(email);
        // Builds two font spans: a gray lead-in and bold app-coloured terms text. getColor returns
        // an int, so each color attribute receives that int as decimal text.
        String temp = "<font color=" + getResources().getColor(R.color.gray) + "> "
                + getString(R.string.I_have_read_and_agree_to_the) + " </font>"
                + " <font color=" + getResources().getColor(R.color.color_app) + "><b> " + getString(R.string.terms_and_conditions)
                + " </b></font>";
        termsAndConditionsTextView.setText(Html.fromHtml(temp));
        termsAndConditionsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the terms page in a web view, using the policy URL stored in preferences.
                Intent intent = new Intent(LoginRegisterActivity.this, WebViewActivity.class);
                intent.putExtra("TITLE", getString(R.string.terms_and_conditions));
                intent.putExtra("LINK", S.prefs.getPolicyUrl());
                startActivity(intent);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkFieldsIfFilled();
            }
        });

        // Static fields are processed first because they append the "*" markers that
        // checkInnerFieldsFilled reads later.
        drawStaticFields();
        drawDynamicFields();

    }

    private void checkFieldsIfFilled() {
        // Every input is re-read on each press, so the fields always reflect the current text
        // before validation.
        fname = firstNameEditText.getText().toString();
        lname = lastNameEditText.getText().toString();
        phoneNumber = phoneNumberEditText.getText().toString();
        position = aboutEditText.getText().toString();
        if (!isThirdParty) {
            password = createPasswordEditText.getText().toString();
            confirmPassword = confirmPasswordEditText.getText().toString();

            // Both empty checks show the same enter_password message. Non-empty values that
            // differ, such as "abc" and "abd", show passwords_not_match instead.
            if (password.equals(""))
                Toast.makeText(mContext, R.string.enter_password, Toast.LENGTH_LONG).show();
            else if (confirmPassword.equals(""))
                Toast.makeText(mContext, R.string.enter_password, Toast.LENGTH_LONG).show();
            else if (!password.equals(confirmPassword))
                Toast.makeText(mContext, R.string.passwords_not_match, Toast.LENGTH_LONG).show();
            else
                checkInnerFieldsFilled();
        } else
            checkInnerFieldsFilled();
    }

    private void checkInnerFieldsFilled() {
        // A field counts as required when its label text contains "*". For example, label "First
        // name*" with an empty input stops here with a toast. Position has no static-field
        // mapping, so it is required only if its layout label already contains "*". Checks run in
        // order and only the first failure is shown.
        if (firstNameTextView.getText().toString().contains("*") && fname.equals(""))
            Toast.makeText(mContext, R.string.enter_your_first_name, Toast.LENGTH_LONG).show();
        else if (lastNameTextView.getText().toString().contains("*") && lname.equals(""))
            Toast.makeText(mContext, R.string.enter_your_last_name, Toast.LENGTH_LONG).show();
        else if (aboutTextView.getText().toString().contains("*") && position.equals(""))
            Toast.makeText(mContext, R.string.enter_your_position, Toast.LENGTH_LONG).show();
        else if (mobileTextView.getText().toString().contains("*") && phoneNumber.equals(""))
            Toast.makeText(mContext, R.string.enter_your_phone_number, Toast.LENGTH_LONG).show();
        else if (!termsAndConditionsCheckBox.isChecked())
            Toast.makeText(mContext, R.string.please_accept_terms_and_conditions, Toast.LENGTH_LONG).show();
        else if (dynamicFieldLayout != null && !dynamicFieldLayout.isAllFieldsFilled())
            Toast.makeText(mContext, R.string.please_fill_all_the_required_fields, Toast.LENGTH_LONG).show();
        else
            register();
    }

    private void drawStaticFields() {
        // Each static field is matched to its views by name. Names with no matching view give null
        // and are skipped.
        for (int i = 0; i < staticFields.size(); i++) {
            StaticField staticField = staticFields.get(i);
            boolean isVisible = staticField.isVisible();
            FFTextView textView = getTextView(staticField);
            FFTextView valueTextView = getValueTextView(staticField);
            FFEditText editText = getEditText(staticField);
            // Active fields show their label, value and input. The label gets a right-hand icon
            // reflecting isVisible, plus a "*" when the field is required. Inactive fields hide
            // only the label and the input.
            if (staticField.isActive()) {
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, isVisible ? R.drawable.visible : R.drawable.not_visible, 0);
                    if (staticField.isRequired())
                        textView.setText(textView.getText().toString() + "*");
                }
                if (valueTextView != null)
                    valueTextView.setVisibility(View.VISIBLE);
                if (editText != null)
                    editText.setVisibility(View.VISIBLE);
            } else {
                if (textView != null)
                    textView.setVisibility(View.GONE);
                if (editText != null)
                    editText.setVisibility(View.GONE);
            }
        }
    }

    private FFEditText getEditText(StaticField staticField) {
        // Only fname, lname and phone have an input here; email is shown read-only through
        // getValueTextView.
        switch (staticField.getName()) {
            case "fname":
                return firstNameEditText;
            case "lname":
                return lastNameEditText;
            case "phone":
                return phoneNumberEditText;
        }
        return null;
    }

    private FFTextView getTextView(StaticField staticField) {
        switch (staticField.getName()) {
            case "email":
                return emailTextView;
            case "fname":
                return firstNameTextView;
            case "lname":
                return lastNameTextView;
            case "phone":
                return mobileTextView;
        }
        return null;
    }

    private FFTextView getValueTextView(StaticField staticField) {
        // Only email has a separate value view, which displays the address that was passed in.
        switch (staticField.getName()) {
            case "email":
                return emailValueTextView;
        }
        return null;
    }

    private void drawDynamicFields() {
        // Any previous content is removed before a new DynamicFieldLayout is added, so redrawing
        // does not stack layouts.
        if (dynamicFields != null) {
            dynamicLayout.removeAllViews();
            List<DynamicFieldView> dynamicFieldViews = DynamicFieldViewFactory.getInstance().getDynamicView(mContext, dynamicFields, true, true, null);
            dynamicFieldLayout = new DynamicFieldLayout(mContext);
            dynamicFieldLayout.addDynamicViews(dynamicFieldViews);
            dynamicLayout.addView(dynamicFieldLayout);
        }
    }

    private void register() {
        // jsonArray stays null when there are no dynamic fields, and register is sent without
        // dynamic values.
        JSONArray jsonArray = null;
        if (dynamicFieldLayout != null)
            jsonArray = dynamicFieldLayout.getJsonFieldValues();
        // Builds the request, attaches a success listener and then runs it; only the success path
        // is handled here.
        Petition.register(mContext, email, password, fname, lname, shortCode, isPublic, phoneNumber, position, jsonArray, idToken, imageURL)
                .setPetitionListener(new PetitionListener(this) {
                    @Override
                    public void onSuccessful(Object object, boolean load) {
                        // The handler's chat ID and chat password are stored as the user's ID and
                        // password, along with the login flag, visitor flag, login time and
                        // profile.
                        UserHandler userHandler = (UserHandler) object;
                        S.prefs.setUserID(mContext, userHandler.getChatID());
                        S.prefs.setPassword(mContext, userHandler.getChatPass());
                        S.prefs.setLoggedIn(mContext, true);
                        S.prefs.setVisitor(userHandler.isVisitor());
                        S.prefs.setLastLoginTime(System.currentTimeMillis());
                        S.prefs.setUserProfile(userHandler.getUser());
                        Session.get().setLoggedIn(true);
                        // Runs after setVisitor(userHandler.isVisitor()), so a public registration
                        // is always saved as a visitor whatever the handler reported.
                        if (isPublic)
                            S.prefs.setVisitor(true);
                        Intent intent = new Intent(mContext, LauncherActivity.class);
                        // The clear-task and new-task flags, together with finish, leave the
                        // launcher as the only screen, so back does not return to registration.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                }).run();
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        // The app name "BDD" is replaced by a string resource; any other name is used as the title
        // directly.
        String title = App.appName.equals("BDD")
                ? getResources().getString(R.string.beirut_digital_district) : App.appName;
        return new ToolbarConfig(title, RayToolbar.Type.SUB,
                true);

    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_login_register;
    }

    @Override
    public String getGANAme() {
        return "Register Account";
    }
}
