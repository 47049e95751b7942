/*
 * Handles the second step of password recovery. It takes the received code and a new password
 * typed twice, validates them, and sends them through Petition.submitCode together with the email
 * carried over from the previous screen. Success simply closes the screen. GUI fills mEmail from
 * the "email" intent extra. If that extra is absent, getStringExtra returns null and that null is
 * what gets submitted.
 */
package mobi.ixtevan.raylibrary.activity.auth;

import android.os.Bundle;
import android.view.View;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFEditText;

public class RecoveryCodeActivity extends RayBaseActivity {
    FFEditText codeEditText, passEditText, confirmPassEditText;
    FFButton submitBtn;
    /**
     * Set once in GUI and read in changePassword, so GUI must run before the submit button can be
     * clicked.
     */
    String mEmail;

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_submit) {
                if (inputValid())
                    changePassword(codeEditText.getText().toString(), passEditText.getText().toString());
            }
        }
    };

    private void changePassword(String code, String password) {
        // Only onSuccessful is overridden here, so this class adds nothing to the handling of
        // other outcomes beyond what PetitionListener itself does.
        Petition.submitCode(mContext, mEmail, code, password).setPetitionListener(new PetitionListener(RecoveryCodeActivity.this) {
            @Override
            public void onSuccessful(Object object, boolean cached) {
                finish();
            }
        }).run();
    }

    private boolean inputValid() {
        // Each of the three fields is compared against the exact empty string, so whitespace-only
        // text is not treated as missing.
        boolean missingInput = codeEditText.getText().toString().equals("") ||
                passEditText.getText().toString().equals("") ||
                confirmPassEditText.getText().toString().equals("");
        // This is evaluated even when fields are empty, but the branches below report missing
        // input first.
        boolean mismatchPasswords = !passEditText.getText().toString().equals(confirmPassEditText.getText().toString());

        // Missing input takes priority over a mismatch. For example, an empty code with passwords
        // "a" and "b" shows only the missing-input alert and leaves both password fields
        // untouched.
        if (missingInput)
            showAlert(getString(R.string.missing_input), getString(R.string.please_fill_all_the_required_fields));
        else if (mismatchPasswords) {
            showAlert(getString(R.string.check_password), getString(R.string.passwords_dont_match));
            // Both password fields are cleared on a mismatch, so the user must retype both. The
            // code field keeps its text.
            passEditText.getText().clear();
            confirmPassEditText.getText().clear();
        } else
            return true;

        // Reached from either alert branch, so any alert means nothing is submitted.
        return false;
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getTitle().toString(), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_recovery_code;
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        codeEditText = findViewById(R.id.et_code);
        passEditText = findViewById(R.id.et_password);
        confirmPassEditText = findViewById(R.id.et_confirm_password);
        submitBtn = findViewById(R.id.btn_submit);

        submitBtn.setOnClickListener(buttonClickListener);

        mEmail = getIntent().getStringExtra("email");
    }
}
