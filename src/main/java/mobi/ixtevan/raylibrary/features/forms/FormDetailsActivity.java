/*
 * Shows a submitted form read only, with its comments, and lets the user add a comment with an
 * optional picture. preGUI reads the feature, form id and inbox flag from the intent, GUI binds
 * the views, and postGUI wires the attach, preview and send clicks. getDynamicFields fetches the
 * form, then draws its fields, status, date and comments from the response. A picture path is
 * shared with MediaPreviewFragment through mediaPath, which the fragment reports through
 * onImageSelected; clearAttachment resets it. A sent comment is appended to the model and the view
 * without a refetch, while returning from the edit screen refetches the whole form.
 */
package mobi.ixtevan.raylibrary.features.forms;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.HashMap;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.Download.DownloadTask;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.DynamicActivity;
import mobi.ixtevan.raylibrary.activity.EditDynamicActivity;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.CommentsHandler;
import mobi.ixtevan.raylibrary.comm.handlers.FormRedirectHandler;
import mobi.ixtevan.raylibrary.fragment.MediaPreviewFragment;
import mobi.ixtevan.raylibrary.object.CommentAttachment;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

/**
 * A submitted form, read only, with its comments: a comment may carry a picture chosen in MediaPreviewFragment,
 * which hands it back through mediaPath / mediaType and onImageSelected(). An editable form opens EditDynamicActivity.
 */
public class FormDetailsActivity extends DynamicActivity {

    /**
     * Ties the result of EditDynamicActivity to the refetch in onActivityResult.
     */
    private static final int REQUEST_CODE_EDIT = 112;

    // DATA
    private Feature feature;
    /**
     * Becomes 0 when the intent has no "form_id" extra.
     */
    private int formID;
    /**
     * Whether the form is fetched as a received one; sent to the server as 1 or 0.
     */
    private boolean isInbox;
    /**
     * Null until the first fetch succeeds; showFormInfo, drawComments and sendComment all
     * dereference it, so they depend on that fetch having finished.
     */
    private SubmittedForm submittedForm;

    // views
    private FFTextView statusTextView, dateTextView, noCommentsTextView;
    private LinearLayout commentsLayout;
    private ImageView attachImageView, attachmentPreviewImageView;
    private FFEditText commentEditText;
    private FFButton sendCommentButton;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        feature = (Feature) getIntent().getSerializableExtra("feature");
        formID = getIntent().getIntExtra("form_id", 0);
        // the bot says how the form was received; from the forms list the list tells
        if (getIntent().hasExtra("receiveAs")) {
            // Every receive-as value other than the regular one counts as inbox; with no int the
            // default 0 is passed to getByValue.
            isInbox = FormReceiveAs.getByValue(getIntent().getIntExtra("receiveAs", 0)) != FormReceiveAs.RECEIVE_AS_REGULAR;
        } else {
            // Without the extra, the static flag on MyFormsActivity decides.
            isInbox = MyFormsActivity.isReceived;
        }
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        statusTextView = (FFTextView) findViewById(R.id.textView_form_status);
        dateTextView = (FFTextView) findViewById(R.id.textView_form_date);
        commentsLayout = (LinearLayout) findViewById(R.id.layout_comments);
        noCommentsTextView = (FFTextView) findViewById(R.id.textView_no_comments);
        attachImageView = (ImageView) findViewById(R.id.imageView_attach);
        attachmentPreviewImageView = (ImageView) findViewById(R.id.imageView_attachment_preview);
        commentEditText = (FFEditText) findViewById(R.id.editText_comment);
        sendCommentButton = (FFButton) findViewById(R.id.button_send_comment);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        attachImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is added over R.id.container and put on the back stack, so Back
                // removes it and shows the form again.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, MediaPreviewFragment.newInstance("", "GALLERY"))
                        .addToBackStack(null)
                        .commit();
            }
        });

        attachmentPreviewImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAttachment();
            }
        });

        sendCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
    }

    // back from EditDynamicActivity: show the saved values
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The refetch runs whatever the result code, so a cancelled edit also reloads the form.
        if (requestCode == REQUEST_CODE_EDIT) {
            getDynamicFields();
        }
    }

    @Override
    public void getDynamicFields() {
        // isInbox is turned into 1 or 0 as the last argument of the request.
        FooPetition petition = Petition.getSubmittedFormById(mContext, DomainManager.getActiveDomainId(), feature.getId(), feature.getName(), formID, isInbox ? 1 : 0)
                .setPetitionListener(new PetitionListener(this) {
                    @Override
                    public void onSuccessful(Object output, boolean isDataCached) {
                        FormRedirectHandler handler = (FormRedirectHandler) output;
                        submittedForm = handler.getSubmittedForm();
                        // dynamicFields and submittedForm must be assigned before the three draw
                        // calls below, which read them.
                        dynamicFields = handler.getDynamicFields();
                        drawDynamicFields();
                        showFormInfo();
                        drawComments();
                    }
                });
        petition.setSilent(false);
        petition.run();
    }

    private void showFormInfo() {
        statusTextView.setText(submittedForm.getStatus());
        dateTextView.setText(getFormattedDate(submittedForm.getTime()));

        // The edit action appears only when the server marks the form as editable.
        if (submittedForm.isCanEdit()) {
            toolbar.setRightText(getString(R.string.form_details_edit), false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, EditDynamicActivity.class);
                    intent.putExtra("feature", feature);
                    intent.putExtra("form_id", formID);
                    intent.putExtra("title", title);
                    intent.putExtra("is_editable", true);
                    // Started for a result so that onActivityResult can reload the edited values.
                    startActivityForResult(intent, REQUEST_CODE_EDIT);
                }
            });
        }
    }

    // comments

    private void drawComments() {
        // Clearing first keeps a redraw after a refetch from doubling the comment views.
        commentsLayout.removeAllViews();
        for (FormsComment comment : submittedForm.getGlobalComments()) {
            addCommentView(comment);
        }
        // The empty-state text shows only when the form has no comments.
        noCommentsTextView.setVisibility(submittedForm.getGlobalComments().size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void addCommentView(FormsComment comment) {
        View commentView = LayoutInflater.from(mContext).inflate(R.layout.item_form_comment, commentsLayout, false);
        ((FFTextView) commentView.findViewById(R.id.textView_comment_user)).setText(comment.getUserName());
        ((FFTextView) commentView.findViewById(R.id.textView_comment_date)).setText(getFormattedDate(comment.getDate()));
        ((FFTextView) commentView.findViewById(R.id.textView_comment)).setText(comment.getComment());

        LinearLayout attachmentsLayout = (LinearLayout) commentView.findViewById(R.id.layout_comment_attachments);
        for (final CommentAttachment attachment : comment.getAttachmentsArrayList()) {
            final FFTextView attachmentTextView = new FFTextView(mContext);
            // Padding is given in raw pixels, not dp, so its visible size varies with screen
            // density.
            attachmentTextView.setPadding(0, 12, 0, 12);
            attachmentTextView.setTextColor(getResources().getColor(R.color.color_app));
            attachmentTextView.setText(attachment.getName());
            attachmentTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAttachment(attachment, attachmentTextView);
                }
            });
            attachmentsLayout.addView(attachmentTextView);
        }
        commentsLayout.addView(commentView);
    }

    // a downloaded attachment is opened from the documents folder, the others are downloaded first
    private void openAttachment(CommentAttachment attachment, FFTextView attachmentTextView) {
        HashMap<String, String> attachmentsPaths = S.prefs.getCommentsAttachmentsPaths();
        // Attachment ids are the keys of a stored map of local paths; an id found there opens the
        // file directly, and any other id is downloaded first.
        if (attachmentsPaths.containsKey(attachment.getID())) {
            DownloadTask.openFile(mContext, attachmentsPaths.get(attachment.getID()));
        } else {
            // The same text view shows the downloading label and is handed to DownloadTask
            // together with the attachment.
            attachmentTextView.setText(R.string.form_details_downloading);
            new DownloadTask(mContext, attachment, attachment.getName(), attachmentTextView).execute(attachment.getUrl());
        }
    }

    private String getFormattedDate(String timestamp) {
        try {
            // The timestamp is in seconds and is multiplied by 1000 for milliseconds, so
            // "1500000000" becomes 1500000000000; text that is not a number, or null, is returned
            // unchanged through the catch.
            return S.utils.getFormattedTimeString(Long.parseLong(timestamp) * 1000, "MMM dd, yyyy");
        } catch (NumberFormatException e) {
            return timestamp;
        }
    }

    /**
     * Called by MediaPreviewFragment once the picture to attach is chosen (mediaPath, mediaType).
     */
    public void onImageSelected() {
        // mediaPath must be set by the fragment before this call, since it is parsed here as the
        // preview URI.
        attachmentPreviewImageView.setImageURI(Uri.parse(mediaPath));
        attachmentPreviewImageView.setVisibility(View.VISIBLE);
    }

    private void clearAttachment() {
        // Reset to the empty string rather than null because sendComment calls
        // mediaPath.equals(""), which would throw on null.
        mediaPath = "";
        mediaType = null;
        attachmentPreviewImageView.setImageDrawable(null);
        attachmentPreviewImageView.setVisibility(View.GONE);
    }

    private void sendComment() {
        String comment = commentEditText.getText().toString().trim();
        // Either trimmed text or a picture is enough; whitespace-only text with no picture shows
        // the prompt and sends nothing.
        if (comment.equals("") && mediaPath.equals("")) {
            Toast.makeText(mContext, R.string.form_details_write_comment, Toast.LENGTH_LONG).show();
            return;
        }

        // mediaPath is the empty string when no picture is attached.
        Petition.addFormComment(mContext, DomainManager.getActiveDomainId(), feature.getId(), feature.getName(),
                submittedForm.getId(), comment, mediaPath).setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object output, boolean isDataCached) {
                CommentsHandler handler = (CommentsHandler) output;
                // The new comment goes into the model list as well as the view, so a later
                // drawComments still shows it without a refetch.
                submittedForm.getGlobalComments().add(handler.getFormComments());
                addCommentView(handler.getFormComments());
                noCommentsTextView.setVisibility(View.GONE);
                // Input and attachment are cleared only on success, so a failed send keeps what
                // the user wrote.
                commentEditText.getText().clear();
                clearAttachment();
                S.hideKeyboard(FormDetailsActivity.this);
            }
        }).run();
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(title, RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_form_details;
    }

    @Override
    public String getGANAme() {
        return "Form Details";
    }
}
