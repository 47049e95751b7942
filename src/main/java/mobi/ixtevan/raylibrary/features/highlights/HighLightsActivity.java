/*
 * Shows one card passed in through the launching intent, with its image, title, linked description
 * and a tappable row per attachment. preGUI reads the card and GUI binds the views, and postGUI
 * needs both in place before it fills them. Opening an attachment needs the two storage
 * permissions: a tap with them granted opens it at once. Otherwise the tapped row's index is kept
 * in attachmentID while permissions are requested, and onPermissionsGranted reopens that same
 * attachment. The loader is shown and hidden through the DownloadingInterface callbacks.
 */
package mobi.ixtevan.raylibrary.features.highlights;

import android.Manifest;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.AttachmentHandler;
import mobi.ixtevan.raylibrary.DownloadingInterface;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.data.system_permissions.RayDeniedPermission;
import mobi.ixtevan.raylibrary.data.system_permissions.RayPermissionsUtility;
import mobi.ixtevan.raylibrary.features.cards.objects.Attachment;
import mobi.ixtevan.raylibrary.object.AttachmentRowView;
import mobi.ixtevan.raylibrary.object.Card;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class HighLightsActivity extends RayBaseActivity implements DownloadingInterface{

    private FFImageView cardImageView;
    private FFTextView titleTextView, descriptionTextView;
    private Card card;
    private static final String TAG = HighLightsActivity.class.getSimpleName();

    private LinearLayout rootAttachmentLayout;
    /**
     * Index of the most recently tapped attachment row, kept so the permission-granted callback
     * can open it; it starts at 0 as an int field.
     */
    private int attachmentID;

    /**
     * Storage permissions checked before opening an attachment and requested together when any is
     * missing.
     */
    private String[] permissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        card = (Card) getIntent().getSerializableExtra("CARD");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        // Copied from App before super.GUI runs, so the value is already set during the base
        // class's GUI step.
        shouldMakeGradient = App.isGradient;
        super.GUI(savedInstanceState);
        initializeUiElements();
    }

    private void initializeUiElements() {
        rootAttachmentLayout = findViewById(R.id.highlight_attachment);
        cardImageView = findViewById(R.id.imageView_highlights);
        titleTextView = findViewById(R.id.textView_title);
        descriptionTextView = findViewById(R.id.textView_description);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        // Dereferences card and the bound views, so it depends on preGUI having read the CARD
        // extra and initializeUiElements having run.
        cardImageView.setImageUrl(card.getImageUrl());
        titleTextView.setText(card.getTitle());
        descriptionTextView.setText(card.getDescription());
        // Lets links inside the description text respond to taps instead of being plain text.
        descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // With a null or empty attachment list no rows are added and this method never sets the
        // attachment container visible.
        if (card.getAttachments() != null && !card.getAttachments().isEmpty()) putAttachmentsInLayout(card.getAttachments());
    }

    private void putAttachmentsInLayout(final ArrayList<Attachment> attachments) {
        for (int i = 0; i < attachments.size(); i++) {
            final Attachment attachment = attachments.get(i);

            AttachmentRowView attachmentRowView = new AttachmentRowView(HighLightsActivity.this, attachment.getAttachmentName(), attachment.getAttachmentType());
            // The row carries its own position so the click handler can look it up without
            // capturing the loop counter.
            attachmentRowView.setIndex(i);

            attachmentRowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saved before the permission check so that, if a request is needed,
                    // onPermissionsGranted knows which attachment was tapped.
                    attachmentID = ((AttachmentRowView)view).getIndex();

                    Attachment attachment = attachments.get(attachmentID);
                    if (isPermissionsGranted()) {
                        openAttachment(attachment);
                    } else {
                        requestPermissions(permissions);
                    }
                }
            });

            rootAttachmentLayout.addView(attachmentRowView);
        }

        // Made visible only after at least one row has been added.
        rootAttachmentLayout.setVisibility(View.VISIBLE);
    }

    private boolean isPermissionsGranted() {
        return ( RayPermissionsUtility.checkIfPermissionsGranted(getBaseContext(), this.permissions));
    }

    private void openAttachment(Attachment attachment) {
        new AttachmentHandler(this).openAttachment(getBaseContext(), attachment);
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.highlight),RayToolbar.Type.SUB,true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_highlight;
    }

    @Override
    public void downloading() {
        showLoader();
    }

    @Override
    public void doneDownloading() {
        hideLoader();
    }

    @Override
    public void onPermissionsGranted() {
        super.onPermissionsGranted();

        ArrayList<Attachment> attachments = card.getAttachments();

        // Opens only an index inside the list and not -1. With 3 attachments, index 2 passes,
        // while 3 would be out of range and is skipped.
        if (attachments.size() > attachmentID && attachmentID != -1) {
            Attachment attachment = attachments.get(attachmentID);

            if (attachment != null) {
                openAttachment(attachment);
            }
        }

    }

    @Override
    public void onPermissionsDenied(List<RayDeniedPermission> permissions) {
        super.onPermissionsDenied(permissions);
        Toast.makeText(mContext, getString(R.string.permission__to_save_files, App.appName), Toast.LENGTH_LONG).show();
    }
}
