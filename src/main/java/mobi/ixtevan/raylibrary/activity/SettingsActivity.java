/*
 * Extends RaySettingsActivity with a header showing the user's picture, name and company, read
 * from the "USER_NAME", "USER_PROFILE" and "COMPANY_NAME" extras. Each step calls the parent
 * first, so all settings rows are bound and wired before the header is filled.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.ui.FFTextView;

/**
 * The settings opened from the home header: the same settings under the user's picture, name and company.
 */
public class SettingsActivity extends RaySettingsActivity {

    // DATA
    private String userName, userProfile, companyName;

    // views
    private RoundedImageView profileImageView;
    private FFTextView userNameTextView, companyNameTextView;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        userName = getIntent().getStringExtra("USER_NAME");
        userProfile = getIntent().getStringExtra("USER_PROFILE");
        companyName = getIntent().getStringExtra("COMPANY_NAME");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        profileImageView = (RoundedImageView) findViewById(R.id.imageView_profile);
        userNameTextView = (FFTextView) findViewById(R.id.textView_user_name);
        companyNameTextView = (FFTextView) findViewById(R.id.textView_company_name);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        userNameTextView.setText(userName);
        companyNameTextView.setText(companyName);
        // An empty or missing URL shows the placeholder instead of loading an image.
        if (userProfile == null || userProfile.equals("")) {
            profileImageView.setImageResource(R.drawable.small_profile_placeholder);
        } else {
            profileImageView.setImageUrl(userProfile);
        }
    }

    /**
     * The parent's GUI and postGUI still look up and use every settings view, so activity_settings
     * must contain all of them as well as the header views.
     */
    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_settings;
    }
}
