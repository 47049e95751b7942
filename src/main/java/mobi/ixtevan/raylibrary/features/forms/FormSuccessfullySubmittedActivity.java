/*
 * Shows a confirmation screen after a form is submitted and sends the user on to the list of their
 * own forms. The base class runs the hooks in order: preGUI reads the intent extras, GUI finds the
 * close icon, and postGUI gives it a click handler. Tapping close opens MyFormsActivity with the
 * same feature, receiver flag and title this screen was started with, then finishes this screen.
 */
package mobi.ixtevan.raylibrary.features.forms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;

public class FormSuccessfullySubmittedActivity extends RayBaseActivity {

    private ImageView closeImageView;
    private Feature feature;
    private String title;
    private boolean hasReceived;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // Reads the key "has_receiver", the same key that is passed on to MyFormsActivity; it
        // falls back to false when the extra is absent.
        hasReceived =getIntent().getBooleanExtra("has_receiver",false);
        title =getIntent().getStringExtra("title");
        feature =(Feature)getIntent().getSerializableExtra("feature");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        closeImageView =(ImageView)findViewById(R.id.imageView_ex);

    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(mContext, MyFormsActivity.class);
                intent.putExtra("feature", feature);
                intent.putExtra("has_receiver", hasReceived);
                intent.putExtra("title", title);
                startActivity(intent);
                // Finishing here takes this screen off the back stack, so pressing back from
                // MyFormsActivity does not come back to the confirmation.
                finish();
            }
        });
    }

    @Override
    protected ToolbarConfig toolbarConfig(){
        return null;
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_form_successfully_submitted;
    }
}
