/*
 * Deletes the user's account after they type a password and confirm in a dialog. The button
 * handler rejects an empty password with a toast. Otherwise it inflates a confirmation layout into
 * an AlertDialog: the cancel view dismisses the dialog, and the delete view calls deleteMyAccount.
 * That method sends the active domain id and the password through Petition.requestDeleteReport. On
 * success it opens SuccessGDPRActivity with a "TITLE" extra.
 */
package mobi.ixtevan.raylibrary.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFEditText;

public class DeleteMyAccountActivity extends RayBaseActivity {

    private FFButton deleteAccountButton;
    private FFEditText passwordEditText;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        deleteAccountButton = (FFButton) findViewById(R.id.button_delete_account);
        passwordEditText = (FFEditText) findViewById(R.id.editText_password);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        deleteAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty field is rejected; whitespace-only text passes on to the
                // request.
                if (passwordEditText.getText().toString().equals("")) {
                    Toast.makeText(mContext, R.string.please_enter_a_password, Toast.LENGTH_LONG).show();

                } else {
                    // The layout is inflated with no parent because the dialog hosts it through
                    // setView.
                    View deleteConfirmLayout = LayoutInflater.from(mContext).inflate(R.layout.activity_confirm_delete_account, null);
                    // It is final so the two inner listeners can dismiss the same dialog.
                    final AlertDialog deleteDialog = new AlertDialog.Builder(mContext).create();
                    deleteDialog.setView(deleteConfirmLayout);


                    deleteConfirmLayout.findViewById(R.id.textView_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteDialog.dismiss();
                        }
                    });

                    deleteConfirmLayout.findViewById(R.id.textView_delete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The password is read from the field inside deleteMyAccount when the
                            // request is built. The dialog is then dismissed whatever the
                            // request's outcome.
                            deleteMyAccount();
                            deleteDialog.dismiss();
                        }
                    });

                    deleteDialog.show();

                }
            }
        });


    }

    private void deleteMyAccount() {
        // Only the success case is overridden here; any other outcome is left to PetitionListener.
        Petition.requestDeleteReport(mContext, DomainManager.getActiveDomainId(), passwordEditText.getText().toString()).setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object handler, boolean fromCache) {
                Intent intent = new Intent(DeleteMyAccountActivity.this, SuccessGDPRActivity.class);
                // The success screen receives the "TITLE" extra as an already resolved string, not
                // as a resource id.
                intent.putExtra("TITLE", getString(R.string.SUCCESSFULLY_DELETED));
                startActivity(intent);
            }
        }).run();
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getResources().getString(R.string.delete_my_account), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_delete_my_account;
    }

    @Override
    public String getGANAme() {
        return "Delete My Account";
    }
}
