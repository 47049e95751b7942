/*
 * Lets the user change their password from three text fields. A tap on the submit button reads the
 * three fields into instance fields, compares the new password with its confirmation, and only on
 * a match builds a change-password request through Petition, attaches a listener and runs it. The
 * toolbar is a sub-type bar titled from a string resource.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;
import android.view.View;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFEditText;

public class ChangePasswordActivity extends RayBaseActivity {

    //fields
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;

    //views
    private FFEditText oldPassField;
    private FFEditText newPassField;
    private FFEditText confirmPassField;
    private FFButton submitBtn;

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        oldPassField = (FFEditText) findViewById(R.id.et_old_password);
        newPassField = (FFEditText) findViewById(R.id.et_new_password);
        confirmPassField = (FFEditText) findViewById(R.id.et_confirm_password);
        submitBtn = (FFButton) findViewById(R.id.btn_submit);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
    }

    /**
     * Fields are re-read on every tap, so edits made after a previous attempt are picked up.
     */
    private void changePassword() {
        oldPassword = oldPassField.getText().toString();
        newPassword = newPassField.getText().toString();
        confirmPassword = confirmPassField.getText().toString();
        // The comparison is exact and case-sensitive, so "abc" and "ABC" do not match and no
        // request is built; the old password is sent as typed, with no check here.
        if (newPassword.equals(confirmPassword)) {
            FooPetition foopetition = Petition.changePassword(mContext, oldPassword, newPassword);
            // The listener is built with this activity; its success callback receives the response
            // object and casts it to BaseHandler.
            PetitionListener pl = new PetitionListener(this) {
                @Override
                public void onSuccessful(Object o, boolean mock) {
                    BaseHandler r = (BaseHandler) o;
                }
            };
            // The listener must be attached before run() so the response has somewhere to go.
            foopetition.setListener(pl);
            foopetition.run();
        }
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getResources().getString(R.string.change_password), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_change_password;
    }

    @Override
    public String getGANAme() {
        return "Change Password";
    }
}
