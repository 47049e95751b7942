/*
 * Binds the share and close views of the same activity_deals_code layout that DealCodeActivity
 * uses, but fills in no QR image or code. Closing finishes the activity with a slide-down
 * animation.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.ui.FFTextView;

public class DealsCodeActivity extends RayBaseActivity {

    FFTextView shareCodeTextView;
    ImageView closeImageView;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        shareCodeTextView = (FFTextView) findViewById(R.id.textView_share_code);
        closeImageView = (ImageView) findViewById(R.id.imageView_ex);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);


        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Calling overridePendingTransition right after finish replaces the default exit
                // animation with the slide_in_down / slide_out_down pair.
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
            }
        });

        shareCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_deals_code;
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        // No toolbar configuration is given, matching DealCodeActivity, which uses the same
        // layout.
        return null;
    }
}
