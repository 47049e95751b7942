/*
 * Shows a single location image from a URL, with a close icon that finishes the activity. preGUI
 * reads the URL from the "location_image" extra, GUI finds the views, and postGUI loads the image
 * and wires the close icon, so the three steps depend on that order.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFImageView;

public class CommunityLocationImageActivity extends RayBaseActivity {

    //fields
    String locationImageUrl;

    //views
    FFImageView locationImageView;
    ImageView closeImageView;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // CommunityMapActivity starts this screen with this key; if the extra is missing,
        // getStringExtra returns null and that null is handed to the image view.
        locationImageUrl = getIntent().getStringExtra("location_image");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        locationImageView = (FFImageView) findViewById(R.id.imageView_location);
        closeImageView = (ImageView) findViewById(R.id.imageView_ex);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        locationImageView.setImageUrl(locationImageUrl);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommunityLocationImageActivity.this.finish();
            }
        });
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.location), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_community_image;
    }
}
