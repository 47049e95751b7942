/*
 * Asks the user for the access code sent to their email, then checks it with the server. If the
 * code is valid, it forwards to the password or registration screen chosen by the "NEXT_LAYOUT"
 * extra. Data flows from the launching intent, through the click handlers wired in postGUI, to
 * checkCode, then checkValidateCode, then checkNextLayout. The email, the normalised code and the
 * field lists are carried into the next activity.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.io.Serializable;
import java.util.List;

import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.LoginValidateCodeHandler;
import mobi.ixtevan.raylibrary.object.DynamicFields.DynamicField;
import mobi.ixtevan.raylibrary.object.StaticField;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

public class LoginCodeActivity extends RayBaseActivity {

    // DATA
    private String email, nextLayout;
    private List<StaticField> staticFields;
    private List<DynamicField> dynamicFields;

    // view
    private FFTextView emailTextView, resendCodeTextView;
    private FFEditText codeEditText;

    private FFButton nextButton;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        email = getIntent().getStringExtra("EMAIL");
        nextLayout = getIntent().getStringExtra("NEXT_LAYOUT");
        // Unchecked casts of serializable extras. They are null if the extra is absent, and are
        // only passed along unchanged on the register path.
        staticFields = (List<StaticField>) getIntent().getSerializableExtra("STATIC_FIELDS");
        dynamicFields = (List<DynamicField>) getIntent().getSerializableExtra("DYNAMIC_FIELDS");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        shouldMakeGradient = App.isGradient;
        super.GUI(savedInstanceState);

        emailTextView = (FFTextView) findViewById(R.id.textView_email);
        codeEditText  = (FFEditText) findViewById(R.id.editText_code);
        resendCodeTextView = (FFTextView) findViewById(R.id.textView_resend_code);
        nextButton = (FFButton) findViewById(R.id.button_next);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        emailTextView.setText(email);

        resendCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendCode();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCode();
            }
        });
    }

    // resend code

    private void resendCode(){

        // The success callback is empty, so a successful resend changes nothing on screen.
        Petition.ResendCode(mContext, email).setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object output, boolean fromCache) {

            }
        }).run();
    }

    // check the entered code, inserting the dash when missing
    private void checkCode(){
        // An empty field shows a toast and sends nothing. A six-character code without a dash gets
        // one inserted after its third character, for example "ABC123" becomes "ABC-123". Any
        // other input, including surrounding spaces, is sent as typed.
        String shortCode = codeEditText.getText().toString();

        if(codeEditText.getText().toString().equals("")){
            Toast.makeText(mContext, R.string.please_enter_the_code,Toast.LENGTH_LONG).show();
        }
        else{
            if(shortCode.length() == 6 && !shortCode.contains("-")){
                StringBuilder fullCode = new StringBuilder(shortCode);
                fullCode.insert(3, "-");
                shortCode = fullCode.toString();
            }
            checkValidateCode(shortCode);
        }
    }

    private void checkValidateCode(final String shortCode){

        // shortCode is final so the anonymous listener can pass the exact string that was
        // validated on to checkNextLayout. The output is expected to be a
        // LoginValidateCodeHandler, and the cast throws if it is not.
        Petition.checkValidateCode(mContext, email, shortCode).setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object output, boolean fromCache) {
                LoginValidateCodeHandler loginValidateHandler = (LoginValidateCodeHandler) output;
                if(loginValidateHandler.isValid()){
                    checkNextLayout(shortCode);
                }else{
                    Toast.makeText(mContext, R.string.incorrect_short_code,Toast.LENGTH_LONG).show();
                }
            }
        }).run();
    }

    private void checkNextLayout(String shortCode){
        // A null nextLayout makes this String switch throw NullPointerException. Any value other
        // than "PASSWORD" or "REGISTER" does nothing, and the user stays on this screen.
        switch (nextLayout){
            case "PASSWORD":
                Intent passwordIntent = new Intent(mContext, LoginPasswordActivity.class);
                passwordIntent.putExtra("EMAIL", email);
                passwordIntent.putExtra("SHORT_CODE", shortCode);
                startActivity(passwordIntent);
                // Finishing removes the code screen, so going back from the next step does not
                // return here.
                finish();
                break;
            case "REGISTER":
                Intent registerIntent = new Intent(mContext, LoginRegisterActivity.class);
                registerIntent.putExtra("EMAIL", email);
                // The registration screen is opened as non-public and receives the field lists
                // read in preGUI, cast back to Serializable so they can go into the intent.
                registerIntent.putExtra("IS_PUBLIC", false);
                registerIntent.putExtra("SHORT_CODE", shortCode);
                registerIntent.putExtra("STATIC_FIELDS", (Serializable) staticFields);
                registerIntent.putExtra("DYNAMIC_FIELDS", (Serializable) dynamicFields);
                startActivity(registerIntent);
                finish();
                break;
        }
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        String title = App.appName;
        // For "BDD", the toolbar shows the district name from resources instead of the raw app
        // name.
        if(App.appName.equals("BDD")){
             title = getString(R.string.beirut_digital_district);
        }
        return new ToolbarConfig(title, RayToolbar.Type.SUB,  false);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_code_login;
    }

    @Override
    public String getGANAme() {
        return "Login Access Code";
    }
}
