/*
 * A confirmation screen shown after a request is submitted. GUI hides the view-my-request button,
 * and the close icon wired in postGUI ends the activity.
 */
package mobi.ixtevan.raylibrary.leave_request.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.rayui.FFButton;

public class SubmittedRequestActivity extends RayBaseActivity {
    private ImageView closeImageView;
    private FFButton viewMyRequestButton;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        closeImageView = (ImageView) findViewById(R.id.imageView_ex);
        viewMyRequestButton = (FFButton) findViewById(R.id.button_view_my_request);
        viewMyRequestButton.setVisibility(View.GONE);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //We Finish the Activity
                finish();
                // Overriding the transition right after finish makes the screen slide down instead
                // of using the default exit animation.
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
            }
        });

    }


    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_request_submit;
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        // Returns null, so no toolbar configuration is supplied for this screen.
        return null;
    }
}
