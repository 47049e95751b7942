/*
 * Collects an email address, checks that it is not empty, and asks Petition.requestCode to send a
 * recovery code for it. On success it opens RecoveryCodeActivity with the email as the "email"
 * extra, then closes itself. GUI binds the views and attaches the click listener, so clicks can
 * reach inputValid and requestCode only after GUI has run.
 */
package mobi.ixtevan.raylibrary.activity.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFEditText;

public class ForgotPasswordActivity extends RayBaseActivity {
    FFEditText emailEditText;
    Button nextBtn;

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_next) {
                if (inputValid())
                    requestCode(emailEditText.getText().toString());
            }
        }
    };

    private void requestCode(String email) {
        Petition.requestCode(mContext, email).setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object object, boolean cached) {
                // The "email" extra key must match the key RecoveryCodeActivity reads in its GUI.
                // Calling finish drops this screen, so going back from the code screen skips it.
                startActivity(new Intent(mContext, RecoveryCodeActivity.class).putExtra("email", email));
                finish();
            }
        }).run();
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getTitle().toString(), RayToolbar.Type.SUB, true);
    }

    private boolean inputValid() {
        // Only the exact empty string counts as missing, so an entry made only of spaces passes
        // and is sent as typed.
        boolean missingInput = emailEditText.getText().toString().equals("");

        if (missingInput) {
            showAlert(getString(R.string.missing_input), getString(R.string.please_fill_all_the_required_fields));
        }
        return !missingInput;
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_forgot_password;
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        emailEditText = findViewById(R.id.et_email);
        nextBtn = findViewById(R.id.btn_next);

        nextBtn.setOnClickListener(buttonClickListener);
    }
}
