/*
 * Shows one news item passed in the intent: its image, title, description, author, date, tags,
 * attachments and an optional discussion link. The item must already be set when GUI runs, because
 * GUI and postGUI read it without a null check and setPage fills the views from it. Tapping an
 * attachment row stores its index in attachmentID, then either opens it at once or asks for
 * storage permissions. On grant, onPermissionsGranted reads attachmentID again to open the same
 * attachment. The toolbar share button sends the title, and the font button toggles a seek bar
 * that rescales the text views.
 */
package mobi.ixtevan.raylibrary.activity.news;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.AttachmentHandler;
import mobi.ixtevan.raylibrary.DownloadingInterface;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.DardashaActivity;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.data.system_permissions.RayDeniedPermission;
import mobi.ixtevan.raylibrary.data.system_permissions.RayPermissionsUtility;
import mobi.ixtevan.raylibrary.features.cards.objects.Attachment;
import mobi.ixtevan.raylibrary.object.AttachmentRowView;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.object.NewsItem;
import mobi.ixtevan.raylibrary.object.NewsTag;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.FontSizeSeekBar;
import mobi.ixtevan.raylibrary.view.HeaderImageView;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.raylibrary.view.tag.TagAdapter;
import mobi.ixtevan.raylibrary.view.tag.TagFlowLayout;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFTextView;

public class NewsDetailActivity extends DardashaActivity implements DownloadingInterface {


    /**
     * Starts at -1 and is changed only by preGUI.
     */
    int newsId = -1;
    NewsItem newsItem;
    HeaderImageView newsImageView;
    private LinearLayout rootAttachmentLayout;
    private int attachmentID;
    /**
     * Storage read and write permissions; they are both checked and requested before an attachment
     * is opened.
     */
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    FFTextView newsTitleTextView, newsDescriptionTextView, authorName, dateLabel;
    FontSizeSeekBar fontSizeSeekBar;

    TagFlowLayout tagFlowLayout;
    LayoutInflater mInflater;

    private LinearLayout joinLayout;
    private ArrayList<NewsTag> mTags;

    FFButton btnJoin;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // The bundle extra's "news_id" string takes precedence over the int extra, and a missing
        // int extra gives 0, not -1.
        Bundle bundle = getIntent().getBundleExtra("extra");
        newsItem = (NewsItem) getIntent().getSerializableExtra("newsItem");
        if (bundle != null) {
            // The id arrives as text here, so "42" becomes 42.
            newsId = Integer.parseInt(bundle.getString("news_id"));
        } else if (getIntent() != null)
            newsId = getIntent().getIntExtra("news_id", 0);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_news_detail;
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        rootAttachmentLayout = findViewById(R.id.news_attachment);
        newsImageView = findViewById(R.id.news_image);
        newsTitleTextView = findViewById(R.id.news_title);
        newsDescriptionTextView = findViewById(R.id.news_description);
        authorName = findViewById(R.id.author);
        dateLabel = findViewById(R.id.date);
        fontSizeSeekBar = findViewById(R.id.font_size_seekbar);
        joinLayout = findViewById(R.id.layout_join);

        // An empty author leaves the author label out of font scaling, so the seek bar resizes
        // only the title and description.
        if (newsItem.getAuthor().isEmpty())
            fontSizeSeekBar.initWithLabels(newsTitleTextView, newsDescriptionTextView);
        else
            fontSizeSeekBar.initWithLabels(authorName, newsTitleTextView, newsDescriptionTextView);

        // For Arabic the description is aligned to its end edge.
        if (S.getCurrentLanguage().equals("ar")) {
            newsDescriptionTextView.setGravity(Gravity.END);
        }
        setPage();

        toolbar.setRightButton(R.drawable.share_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the title is shared, as plain text, through the system chooser.
                ShareCompat.IntentBuilder.from(NewsDetailActivity.this)
                        .setText(newsItem.getTitle())
                        .setType("text/plain")
                        .setChooserTitle(getString(R.string.share_via))
                        .startChooser();
            }
        });

        toolbar.setExtraButton(R.drawable.font_size_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles the seek bar, and showing it also hides the join layout;
                // hiding the seek bar does not bring the join layout back.
                if (fontSizeSeekBar.getVisibility() == View.VISIBLE)
                    fontSizeSeekBar.setVisibility(View.GONE);
                else {
                    fontSizeSeekBar.setVisibility(View.VISIBLE);
                    joinLayout.setVisibility(View.GONE);
                }
            }
        });

        mInflater = LayoutInflater.from(this);

        // mTags and getTagsStrings must keep the same order, because a tag click uses its display
        // position as the index into mTags.
        mTags = newsItem.getTags();
        tagFlowLayout = (TagFlowLayout) findViewById(R.id.id_tagFlowLayout);
        tagFlowLayout.setAdapter(new TagAdapter<String>(newsItem.getTagsStrings()) {
            @Override
            protected View getView(ViewGroup parent, int position, String s) {
                TextView view = (TextView) mInflater.inflate(R.layout.item_tag, parent, false);
                view.setText(s);
                return view;
            }
        });

        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public void onTagClick(ViewGroup parent, View view, int position) {
                // Tapping the tag at position 2 opens NewsActivity with mTags.get(2) as the "tag"
                // extra.
                startActivity(new Intent(mContext, NewsActivity.class)
                        .putExtra("tag", (Serializable) mTags.get(position)));
            }
        });

        findViewById(R.id.scrollView).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the scroll view closes the open font seek bar; returning false lets
                // the scroll view still handle the touch.
                if (fontSizeSeekBar.getVisibility() == View.VISIBLE)
                    fontSizeSeekBar.setVisibility(View.GONE);
                return false;
            }
        });


        // The join layout is shown only when the item has a discussion node id, and tapping it
        // joins that node.
        if (newsItem.getDiscussionNodeID() != null) {
            findViewById(R.id.layout_join).setVisibility(View.VISIBLE);
            btnJoin = findViewById(R.id.btn_join);

            final String nodeName = newsItem.getDiscussionNodeID();
            final RayBaseActivity activity = this;
            joinLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    App.joinDiscussion(activity, nodeName, mContext, false);
                }
            });
        }
    }


    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        // Attachment rows are built only for a non-null, non-empty list.
        if (newsItem.getAttachments() != null && !newsItem.getAttachments().isEmpty())
            putAttachmentsInLayout(newsItem.getAttachments());
    }

    /**
     * Each row's index is its list position, so a click can find its Attachment again. Tapping the
     * third row sets attachmentID to 2, and that value is kept until the permission result
     * arrives.
     */
    private void putAttachmentsInLayout(final ArrayList<Attachment> attachments) {
        for (int i = 0; i < attachments.size(); i++) {
            Attachment attachment = attachments.get(i);
            AttachmentRowView attachmentRowView = new AttachmentRowView(this, attachment.getAttachmentName(), attachment.getAttachmentType());
            attachmentRowView.setIndex(i);
            attachmentRowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attachmentID = ((AttachmentRowView) v).getIndex();
                    Attachment attachment = attachments.get(attachmentID);
                    if (isPermissionsGranted())
                        openAttachment(attachment);
                    else
                        requestPermissions(permissions);
                }
            });
            rootAttachmentLayout.addView(attachmentRowView);
        }
        // The container is made visible only after all rows are added.
        rootAttachmentLayout.setVisibility(View.VISIBLE);
    }

    private boolean isPermissionsGranted() {
        return RayPermissionsUtility.checkIfPermissionsGranted(getBaseContext(), permissions);
    }

    private void openAttachment(Attachment attachment) {
        // A new AttachmentHandler is built for each open, with this activity as its
        // DownloadingInterface.
        new AttachmentHandler(this).openAttachment(getBaseContext(), attachment);
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(Feature.getDisplayNameByName("news"),
                RayToolbar.Type.SUB, true);
    }

    @Override
    public String getGANAme() {
        return "News Details";
    }

    private void setPage() {
        newsImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        newsImageView.setImageUrl(newsItem.getImageMain(), S.utils.displayImageOptionsWithPlaceHolder(R.drawable.item_news_banners_placeholder));
        newsTitleTextView.setText(newsItem.getTitle());
        newsDescriptionTextView.setText(newsItem.getDescription());
        authorName.setText(newsItem.getAuthor());
        // The stored date is in seconds: "1500" becomes 1500000 milliseconds and is passed back as
        // the string "1500000".
        dateLabel.setText(S.utils.getNewsDate(Long.parseLong(newsItem.getDate()) * 1000 + "", mContext));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void downloading() {
        // DownloadingInterface callbacks show and hide the activity's loader.
        showLoader();
    }

    @Override
    public void doneDownloading() {
        hideLoader();
    }

    @Override
    public void onPermissionsGranted() {
        super.onPermissionsGranted();
        ArrayList<Attachment> attachments = newsItem.getAttachments();
        // Reopens the attachment picked before the permission prompt, after checking that
        // attachmentID is not -1 and is inside the list.
        if (attachments.size() > attachmentID && attachmentID != -1) {
            Attachment attachment = attachments.get(attachmentID);
            if (attachment != null)
                openAttachment(attachment);
        }
    }

    @Override
    public void onPermissionsDenied(List<RayDeniedPermission> deniedPermissions) {
        super.onPermissionsDenied(deniedPermissions);
        // On denial no attachment opens; a long toast naming the app explains that the permission
        // is needed to save files.
        Toast.makeText(mContext, getString(R.string.permission__to_save_files, App.appName),
                Toast.LENGTH_LONG).show();
    }
}
