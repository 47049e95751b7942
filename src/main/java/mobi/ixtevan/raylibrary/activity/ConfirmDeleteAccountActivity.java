/*
 * Account deletion confirmation screen with cancel and delete texts and no toolbar, since
 * toolbarConfig returns null. GUI looks up the two views and postGUI then attaches a click
 * listener to each, so postGUI relies on GUI having run first.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;
import android.view.View;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.ui.FFTextView;

public class ConfirmDeleteAccountActivity extends RayBaseActivity {

    private FFTextView cancelTextView;
    private FFTextView deleteTextView;

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_confirm_delete_account;
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        cancelTextView = (FFTextView) findViewById(R.id.textView_cancel);
        deleteTextView = (FFTextView) findViewById(R.id.textView_delete);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }
}
