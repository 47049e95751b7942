/*
 * Collects a subject and message for a mentor or community profile and sends them through
 * Petition.sendEntityEmail, together with the active domain id, the profile id and the community
 * flag. onCreateView reads the fragment arguments, fills the header and wires the buttons. onStart
 * widens the dialog window. send checks the input, starts the request and dismisses the dialog
 * once the server reports success.
 */
package mobi.ixtevan.raylibrary.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.raylibrary.utils.S;

/**
 * Contact form of a mentor or community profile: the user writes a subject and a message, which the
 * server emails to the profile's contact.
 * <p>
 * Arguments: {@code image} (profile picture URL), {@code title}, {@code bio}, {@code id} (profile id) and
 * {@code is_community} (true for a community/group profile, false for a mentor).
 */
public class SendEmailDialog extends DialogFragment {

    /**
     * Read from the arguments in onCreateView and used by send.
     */
    private String profileId;
    private boolean isCommunity;

    private EditText subjectEditText;
    private EditText messageEditText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // Removes the dialog's title bar; this must happen before the dialog's content is set.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_send_email, container, false);

        // Missing arguments act as an empty bundle, so the lookups below yield null or false
        // instead of failing.
        Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        profileId = arguments.getString("id");
        isCommunity = arguments.getBoolean("is_community", false);

        RoundedImageView imageView = (RoundedImageView) view.findViewById(R.id.send_email_image);
        TextView titleTextView = (TextView) view.findViewById(R.id.send_email_title);
        TextView bioTextView = (TextView) view.findViewById(R.id.send_email_bio);
        subjectEditText = (EditText) view.findViewById(R.id.send_email_subject);
        messageEditText = (EditText) view.findViewById(R.id.send_email_message);
        TextView sendButton = (TextView) view.findViewById(R.id.send_email_send);
        TextView cancelButton = (TextView) view.findViewById(R.id.send_email_cancel);

        String image = arguments.getString("image");
        // With a URL the image loads with placeholder options; without one the placeholder
        // drawable is set directly.
        if (image != null && !image.isEmpty()) {
            imageView.setImageUrl(image, S.utils.displayImageOptionsWithPlaceHolder(R.drawable.small_profile_placeholder));
        } else {
            imageView.setImageResource(R.drawable.small_profile_placeholder);
        }

        titleTextView.setText(arguments.getString("title"));
        String bio = arguments.getString("bio");
        // A missing or empty bio hides its view so it takes no space.
        if (bio != null && !bio.isEmpty()) {
            bioTextView.setText(bio);
            bioTextView.setVisibility(View.VISIBLE);
        } else {
            bioTextView.setVisibility(View.GONE);
        }

        subjectEditText.setHint(R.string.send_email__subject);
        messageEditText.setHint(R.string.send_email__message);
        sendButton.setText(R.string.send_email__send);
        cancelButton.setText(R.string.cancel);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Runs after super.onStart, which shows the dialog, so the window exists. The window
            // gets full width and a height that fits its content.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private void send() {
        String subject = subjectEditText.getText().toString().trim();
        String message = messageEditText.getText().toString().trim();
        // Both fields are trimmed first, so input of only spaces counts as empty and just shows a
        // toast.
        if (subject.isEmpty() || message.isEmpty()) {
            Toast.makeText(getActivity(), R.string.please_fill_all_information, Toast.LENGTH_SHORT).show();
            return;
        }

        // The keyboard is hidden before the request starts.
        S.hideKeyboard(getActivity());
        Petition.sendEntityEmail(getActivity(), DomainManager.getActiveDomainId(), profileId, isCommunity, subject, message)
                .setPetitionListener(new PetitionListener(getActivity()) {
                    @Override
                    public void onSuccessful(Object result, boolean inquirySucceed) {
                        // The response can arrive after the fragment has left its activity, in
                        // which case the toast is skipped.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.send_email__sent, Toast.LENGTH_SHORT).show();
                        }
                        // Allows state loss because the callback can run after the activity has
                        // saved its state, when a plain dismiss would throw.
                        dismissAllowingStateLoss();
                    }
                }).run();
    }
}
