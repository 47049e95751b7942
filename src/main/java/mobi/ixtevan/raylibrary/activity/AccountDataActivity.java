/*
 * Shows an account data screen with two tappable text entries, each opening its own activity: one
 * to delete the account and one to request account information. The base class runs GUI to look up
 * both views and then postGUI to attach their click handlers, so the views must be found before
 * the listeners are set.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFTextView;

public class AccountDataActivity extends RayBaseActivity{

    //UI
    private FFTextView deleteMyAccountTextView;
    private FFTextView requestAccountInfoTextView;

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        deleteMyAccountTextView = (FFTextView) findViewById(R.id.textView_delete_my_account);
        requestAccountInfoTextView = (FFTextView) findViewById(R.id.textView_request_account_info);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        // Opens the delete screen as a plain new activity with no result expected back, so this
        // screen stays on the back stack beneath it.
        deleteMyAccountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DeleteMyAccountActivity.class);
                startActivity(intent);
            }
        });
        requestAccountInfoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, RequestAccountInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.account_data),
                RayToolbar.Type.SUB,true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_account_data;
    }

    /**
     * Fixed, untranslated label, unlike the toolbar title, which is read from string resources.
     */
    @Override
    public String getGANAme() {
        return "Account Data";
    }
}
