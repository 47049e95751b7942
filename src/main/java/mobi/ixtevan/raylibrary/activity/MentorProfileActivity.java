/*
 * Shows a detail page for a mentor, a class or a donation entry, built entirely from intent
 * extras. preGUI copies the extras into fields, GUI looks up the views, and postGUI fills them and
 * wires the footer, so the three must run in that order. The pageTitle extra picks the page kind
 * everywhere: "Mentors" and "Donate" are matched exactly and any other value is treated as a
 * class. For mentors and classes the footer opens an e-mail dialog when an address is present, and
 * for donations it opens DonateActivity.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.object.Location;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.HeaderImageView;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.raylibrary.view.SendEmailDialog;
import mobi.ixtevan.ui.FFTextView;

public class MentorProfileActivity extends RayBaseActivity{

    //Header View
    private HeaderImageView headerImage;
    /**
     * Views bound in GUI and filled in postGUI; contactMentor is the clickable footer used by both
     * the e-mail and the donate paths.
     */
    private FFTextView titleField;
    private FFTextView bioField, availabilityField;
    private FFTextView descriptionField;
    private RelativeLayout contactMentor;
    private LinearLayout contactLayout;
    private LinearLayout donateLayout;

    /**
     * Copies of the launching intent's extras; getStringExtra leaves a field null when its key is
     * absent.
     */
    private String title;
    private String imageUrl;
    private String bio;
    private String location;
    private String availability;
    private String profileId;
    private String description;
    private Location locationObject;
    private String pageTitle, email;


    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // Keys must match the ones the launching screen puts; "image" is read into imageUrl and
        // "id" into profileId.
        title = getIntent().getStringExtra("title");
        pageTitle = getIntent().getStringExtra("pageTitle");
        imageUrl = getIntent().getStringExtra("image");
        bio = getIntent().getStringExtra("bio");
        location = getIntent().getStringExtra("location");
        locationObject = (Location) getIntent().getSerializableExtra("location_object");
        availability = getIntent().getStringExtra("availability");
        profileId = getIntent().getStringExtra("id");
        description = getIntent().getStringExtra("description");
        email = getIntent().getStringExtra("email");
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        // A switch on a String calls its hashCode, so pageTitle must be non-null here, in
        // getGANAme and in postGUI. For example, "Donate" yields the display name of the donations
        // feature.
        switch (pageTitle) {
            case "Mentors":
                return new ToolbarConfig(Feature.getDisplayNameByName("mentor_profiles"), RayToolbar.Type.SUB, true);
            case "Donate":
                return new ToolbarConfig(Feature.getDisplayNameByName("donations"), RayToolbar.Type.SUB, true);
            default:
                return new ToolbarConfig(Feature.getDisplayNameByName("classes"), RayToolbar.Type.SUB, true);
        }
    }

    @Override
    public String getGANAme() {
        // Gives the screen name for the same three-way split as toolbarConfig; any title other
        // than "Mentors" or "Donate" reports "Class Details".
        if (pageTitle.equals("Mentors")){
            return "Mentor Details" ;
        } else
            if (pageTitle.equals("Donate")){
            return "Donate Details" ;
        } else {
            return "Class Details" ;
        }
    }

    @Override
    public int getContentView(Bundle toolbar) { return R.layout.activity_mentor_profile; }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        //Header view
        headerImage = (HeaderImageView) findViewById(R.id.imageView_header);
        titleField = (FFTextView) findViewById(R.id.textView_title);
        bioField = (FFTextView) findViewById(R.id.textView_bio);
        availabilityField = (FFTextView) findViewById(R.id.textView_availability);
        descriptionField = (FFTextView) findViewById(R.id.textView_description);
        contactMentor = (RelativeLayout) findViewById(R.id.footer);
        contactLayout = (LinearLayout) findViewById(R.id.contact_layout);
        donateLayout = (LinearLayout) findViewById(R.id.donate_layout);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        // Reveals the contact or donate section first, then fills the texts and loads the header
        // from imageUrl with the news-banner placeholder drawable.
        checkTitle();
        bioField.setText(bio);
        titleField.setText(title);
        headerImage.setImageUrl(imageUrl, S.utils.displayImageOptionsWithPlaceHolder(R.drawable
                .item_news_banners_placeholder));

        descriptionField.setText(description);
        checkLocation();
        // Only an exact "Donate" gets the donate click; every other title, classes included, takes
        // the e-mail path.
        if (pageTitle.equals("Donate")){
            addDonateListener();
        }else{
            addMentorOrClassesListener();
        }

    }

    private void addMentorOrClassesListener() {
        // email must be non-null here; an empty address hides the footer instead of offering
        // contact.
        if (!email.isEmpty()){
            // With the footer visible the description gets no padding; the else branch gives it
            // bottom padding instead.
            descriptionField.setPadding(0,0,0,0);
            contactMentor.setVisibility(View.VISIBLE);
            // The bundle is built once, when the listener is attached, and captured by the click
            // handler, so every tap opens the dialog with these values; is_community is false for
            // this screen.
            final Bundle mentorInfo = new Bundle();
            mentorInfo.putString("image", imageUrl);
            mentorInfo.putString("title", title);
            mentorInfo.putString("bio", bio);
            mentorInfo.putString("id", profileId);
            mentorInfo.putBoolean("is_community", false);
            contactMentor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fm = getSupportFragmentManager();
                    SendEmailDialog newFragment = new SendEmailDialog();
                    newFragment.setArguments(mentorInfo);
                    newFragment.show(fm, "fragment_contact_form");
                }
            });
        } else{
            // no e-mail: hide the contact footer and pad the description by 16dp instead
            final float scale = getResources().getDisplayMetrics().density;
            // Converts 16dp to pixels rounded to nearest: density 1.5 gives 24.5, stored as 24 px,
            // and density 2.0 gives 32.5, stored as 32 px.
            int dpAsPixels = (int) (16*scale + 0.5f);
            contactMentor.setVisibility(View.GONE);
            descriptionField.setPadding(0,0,0,dpAsPixels);
        }
    }

    private void addDonateListener() {
        // Only sets the click handler; this path does not change the footer's visibility.
        contactMentor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DonateActivity receives the entity under its own keys, image_url and entity_id,
                // not image and id.
                Intent intent = new Intent(mContext, DonateActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("image_url", imageUrl);
                intent.putExtra("entity_id", profileId);
                startActivity(intent);
            }
        });
    }

    private void checkLocation() {
        // availability must be non-null; an empty string hides the field rather than showing a
        // blank line.
        if (!availability.isEmpty()) {
            availabilityField.setText(availability);
        } else {
            availabilityField.setVisibility(View.GONE);
        }
    }

    private void checkTitle() {
        // "Mentors" and any unmatched title reveal contactLayout, while "Donate" reveals
        // donateLayout; no branch hides the other layout.
        switch (pageTitle) {
            case "Mentors":
                contactLayout.setVisibility(View.VISIBLE);
                break;
            case "Donate":
                donateLayout.setVisibility(View.VISIBLE);
                break;
            default:
                contactLayout.setVisibility(View.VISIBLE);
                break;
        }
    }
}
