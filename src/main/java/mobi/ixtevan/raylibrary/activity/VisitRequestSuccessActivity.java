/*
 * Shows the visit request success layout with no toolbar configuration. GUI finds the close icon
 * and postGUI makes tapping it finish the activity.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;

public class VisitRequestSuccessActivity extends RayBaseActivity {

    private ImageView exImageView;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        exImageView = (ImageView) findViewById(R.id.imageView_x_close);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        // exImageView is assigned in GUI, so attaching the listener here relies on GUI having run
        // before postGUI.
        exImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_visit_request_success;
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }
}
