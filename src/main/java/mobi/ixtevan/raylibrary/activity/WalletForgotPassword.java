/*
 * Lets the user confirm the account password so that a new wallet PIN can be set. GUI binds the
 * views and hides the incorrect-password message whenever the text changes; postGUI wires the
 * submit button. Submit sends the typed password for the active domain. The response handler's
 * isValid result then decides between opening WalletSecurity in new-PIN mode and finishing, or
 * showing the incorrect message.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.PostWalletPassCode;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

public class WalletForgotPassword extends RayBaseActivity {

    private FFButton submitButton;
    private FFEditText passwordEditText;
    private FFTextView incorrectTextView;

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.forgot_pin_code), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_forgot_pin_code;
    }

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        submitButton = (FFButton) findViewById(R.id.button_submit);
        passwordEditText = (FFEditText) findViewById(R.id.editText_password);
        incorrectTextView = (FFTextView) findViewById(R.id.textView_incorrect);

        // Any edit hides the error, so the message only ever refers to the password that was last
        // submitted.
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int
                    i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                incorrectTextView.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPassword();
            }
        });
    }

    private void checkPassword() {
        // The password is read at click time and sent exactly as typed, including an empty string;
        // nothing is checked locally.
        Petition.postWalletForgotPassword(mContext, DomainManager.getActiveDomainId(), passwordEditText.getText().toString())
                .setPetitionListener(new PetitionListener(this) {
                    @Override
                    public void onSuccessful(Object objPetitionHanlder, boolean isUpdatedResults) {

                        // The listener receives the handler as an Object, and this cast assumes
                        // the forgot-password request always yields a PostWalletPassCode.
                        PostWalletPassCode handler = (PostWalletPassCode)objPetitionHanlder;

                        if (handler.isValid()) {
                            Intent intent = new Intent(mContext, WalletSecurity.class);
                            // These two flags choose WalletSecurity's mode: create a new PIN
                            // rather than change an existing one.
                            intent.putExtra("CHANGE_SECURITY_PIN", false);
                            intent.putExtra("NEW_SECURITY_PIN", true);
                            startActivity(intent);
                            // Finishing here means Back from the PIN setup does not return to the
                            // password prompt.
                            finish();
                        }
                        else incorrectTextView.setVisibility(View.VISIBLE);
                    }
                })
                .run();
    }
}
