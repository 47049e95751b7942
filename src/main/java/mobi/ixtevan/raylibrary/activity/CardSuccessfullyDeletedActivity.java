/*
 * Shows a confirmation screen whose close icon finishes the activity. The close view is looked up
 * in GUI and its listener is attached in postGUI, so GUI must run before postGUI.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;

public class CardSuccessfullyDeletedActivity extends RayBaseActivity {

    //views
    private ImageView closeImageView;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        closeImageView = (ImageView) findViewById(R.id.imageView_ex);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CardSuccessfullyDeletedActivity.this.finish();
            }
        });
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_card_delete_successful;
    }

    /**
     * Returns null, so this screen supplies no toolbar settings of its own and the close icon is
     * its only exit wired here.
     */
    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }
}
