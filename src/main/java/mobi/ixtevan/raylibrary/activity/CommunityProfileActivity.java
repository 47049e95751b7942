/*
 * Shows a community or entity profile built entirely from extras in the launching Intent, with
 * actions to email, join a discussion, open the web link, dial the phone, list members and view a
 * map. preGUI copies the extras into fields, GUI looks up the views, and postGUI fills those views
 * and attaches listeners. postGUI reads both the fields and the views, so it must run after the
 * other two. Which footer appears depends on whether a discussion thread was passed and whether
 * the email is empty.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.DardashaActivity;
import mobi.ixtevan.raylibrary.object.DiscussionThread;
import mobi.ixtevan.raylibrary.object.Location;
import mobi.ixtevan.raylibrary.object.chat.User;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayImageView;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.raylibrary.view.SendEmailDialog;
import mobi.ixtevan.ui.FFTextView;

public class CommunityProfileActivity extends DardashaActivity {

    /**
     * When non-null, selects the join-channel footer; postGUI takes nodeName from it for the join
     * listener.
     */
    private DiscussionThread discussionThread;
    private String nodeName;

    private View footerSeperator;
    private View contactFooterSeperator;

    private FFTextView titleFieldTextView;
    private FFTextView descriptionFieldTextView;
    private FFTextView webFieldTextView;
    private FFTextView phoneFieldTextView;
    private FFTextView locationTextView;

    private RayImageView headerImageView;
    private RelativeLayout joinChannelLayout;
    private RelativeLayout contactCommunityLayout;
    private LinearLayout footerLayout;
    private LinearLayout contactFooterLayout;
    private RelativeLayout viewMembersLayout;

    private String title;
    private String description;
    private String phoneNumber;
    private String imageUrl;
    private String webUrl;
    private String profileId;
    private String email;
    private String location;
    private Location locationObject;
    private ArrayList<User> members;
    /**
     * Arguments handed to every SendEmailDialog, built in postGUI with the keys image, title, id
     * and is_community (always true here).
     */
    private Bundle groupInfo;
    private String companyIcon;

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_community_profile;
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(title, RayToolbar.Type.SUB, true);
    }

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);

        title = getIntent().getStringExtra("title");
        description = getIntent().getStringExtra("description");
        phoneNumber = getIntent().getStringExtra("phone");
        imageUrl = getIntent().getStringExtra("image");
        webUrl = getIntent().getStringExtra("url");
        profileId = getIntent().getStringExtra("id");
        email = getIntent().getStringExtra("email");
        location = getIntent().getStringExtra("location");
        // Null when the extra is absent, which later picks one of the two non-join footer layouts.
        discussionThread = (DiscussionThread) getIntent().getSerializableExtra("discussion_thread");
        companyIcon = getIntent().getStringExtra("company_icon");
        locationObject = null;
        members = new ArrayList<>();
        // Optional extra; locationObject stays null without it, and checkLocationAndAddListener
        // then leaves the location row hidden.
        if (getIntent().getSerializableExtra("location_object") != null) {
            locationObject = (Location) getIntent().getSerializableExtra("location_object");
        }
        // The elements are copied into the list created just above, so members is never null;
        // without the extra it stays empty and the members row stays hidden.
        if (getIntent().getSerializableExtra("members") != null) {
            members.addAll((ArrayList<User>) getIntent().getSerializableExtra("members"));
        }
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        footerSeperator = findViewById(R.id.footer_seperator);
        contactFooterSeperator = findViewById(R.id.contactFooter_seperator);

        titleFieldTextView = (FFTextView) findViewById(R.id.textView_title);
        descriptionFieldTextView = (FFTextView) findViewById(R.id.textView_description);
        webFieldTextView = (FFTextView) findViewById(R.id.textView_web);
        phoneFieldTextView = (FFTextView) findViewById(R.id.textView_phone);
        headerImageView = (RayImageView) findViewById(R.id.imageView_header);
        locationTextView = (FFTextView) findViewById(R.id.textView_location);

        contactCommunityLayout = (RelativeLayout) findViewById(R.id.layout_contact);
        joinChannelLayout = (RelativeLayout) findViewById(R.id.layout_join_channel);
        viewMembersLayout = (RelativeLayout) findViewById(R.id.layout_view_members);

        footerLayout = (LinearLayout) findViewById(R.id.layout_footer);
        contactFooterLayout = (LinearLayout) findViewById(R.id.layout_contact_footer);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        groupInfo = new Bundle();
        groupInfo.putString("image", imageUrl);
        groupInfo.putString("title", title);
        groupInfo.putString("id", profileId);
        groupInfo.putBoolean("is_community", true);

        // Three footer states. A thread shows the join footer and hides the contact footer. No
        // thread with an empty email hides every footer. Otherwise the footer shows without its
        // join row, and the contact footer is shown.
        if (discussionThread != null) {
            nodeName = discussionThread.getNodeName();
            footerLayout.setVisibility(View.VISIBLE);
            footerSeperator.setVisibility(View.VISIBLE);
            contactFooterLayout.setVisibility(View.GONE);
            contactFooterSeperator.setVisibility(View.GONE);
        } else if (email.isEmpty() && email.equals("")) {
            footerLayout.setVisibility(View.GONE);
            footerSeperator.setVisibility(View.GONE);
            contactFooterLayout.setVisibility(View.GONE);
            contactFooterSeperator.setVisibility(View.GONE);
        } else {
            footerLayout.setVisibility(View.VISIBLE);
            footerSeperator.setVisibility(View.GONE);
            joinChannelLayout.setVisibility(View.GONE);
            contactFooterLayout.setVisibility(View.VISIBLE);
            contactFooterSeperator.setVisibility(View.VISIBLE);
        }

        // Both contact entry points open the same dialog, so a change to the dialog's arguments
        // affects both.
        contactCommunityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEmailDialog();
            }
        });

        contactFooterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEmailDialog();
            }
        });

        joinChannelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses nodeName set in the thread branch above, plus whether the thread is a
                // channel.
                App.joinDiscussion(CommunityProfileActivity.this,
                        nodeName,
                        mContext,
                        discussionThread.isChannel());
            }
        });

        // The placeholder drawable stands in for the banner image until the URL loads.
        headerImageView.setImageUrl(imageUrl,
                S.utils.displayImageOptionsWithPlaceHolder(R.drawable.item_news_banners_placeholder));

        if (locationObject != null) {
            titleFieldTextView.setText(locationObject.getLocationName());
        }

        titleFieldTextView.setText(location);
        // The right toolbar button shows the small image of whichever domain DomainManager reports
        // as active.
        toolbar.setRightButton(DomainManager.getActiveDomain().getImgSmURL());
        descriptionFieldTextView.setText(description);
        // Hidden by default; checkLocationAndAddListener runs after this and makes the row visible
        // again only when a location object exists, so this line must stay before that call.
        locationTextView.setVisibility(View.GONE);

        // Same pattern as the location row: hidden here, then shown by checkMembersAndAddListener
        // only when members is non-empty.
        viewMembersLayout.setVisibility(View.GONE);

        // An empty string hides the field rather than leaving a blank row. The click listener
        // below is still attached, but a GONE view cannot be tapped.
        if (webUrl.length() > 0) {
            webFieldTextView.setText(webUrl);
        } else {
            webFieldTextView.setVisibility(View.GONE);
        }
        if (phoneNumber.length() > 0) {
            phoneFieldTextView.setText(phoneNumber);
        } else {
            phoneFieldTextView.setVisibility(View.GONE);
        }

        webFieldTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is parsed exactly as received, so a value without a scheme such as
                // "example.org" reaches ACTION_VIEW without one.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                startActivity(i);
            }
        });

        phoneFieldTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "tel:" scheme with ACTION_DIAL opens the dialer with the number filled in,
                // without placing the call.
                Uri number = Uri.parse("tel:" + phoneNumber);
                Intent i = new Intent(Intent.ACTION_DIAL, number);
                startActivity(i);
            }
        });

        // These run last so they can override the GONE visibility set above.
        checkMembersAndAddListener();
        checkLocationAndAddListener();
    }

    /**
     * The row is shown only for a non-empty list; a tap passes the whole list and the title to
     * ViewMembersActivity.
     */
    private void checkMembersAndAddListener() {
        if (members.size() != 0) {
            viewMembersLayout.setVisibility(View.VISIBLE);
            viewMembersLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ViewMembersActivity.class);
                    intent.putExtra("company_name", title);
                    intent.putExtra("members", members);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Each call creates a new dialog and shows it under the tag "fragment_contact_form", with
     * groupInfo as its arguments.
     */
    private void showEmailDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        SendEmailDialog sendEmailDialog = new SendEmailDialog();
        sendEmailDialog.setArguments(groupInfo);
        sendEmailDialog.show(fragmentManager, "fragment_contact_form");
    }

    private void checkLocationAndAddListener() {
        // Shows the location row only when a Location was passed; a tap opens CommunityMapActivity
        // with the title, company icon and that Location.
        if (locationObject != null) {
            locationTextView.setVisibility(View.VISIBLE);
            locationTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, CommunityMapActivity.class);
                    intent.putExtra("company_name", title);
                    intent.putExtra("company_icon", companyIcon);
                    intent.putExtra("location_object", locationObject);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public String getGANAme() {
        return "Company / Entity Detail";
    }
}
