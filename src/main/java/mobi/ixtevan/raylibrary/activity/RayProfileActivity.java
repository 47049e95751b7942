/*
 * Shows one chat user's profile from the serialized User passed under "user": the picture, the
 * nickname, and each contact or personal field, whose row is hidden when the value is null or
 * empty. Setup runs in three overridden steps: preGUI reads the extras, GUI binds the views, and
 * postGUI fills them and wires the clicks. Tapping the email or phone row hands the value to a
 * mail or dialer app. The chat button opens ChatActivity for this user, or, when "from_chat" is
 * true, just closes this screen.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.object.chat.User;
import mobi.ixtevan.raylibrary.section.chats.ChatActivity;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFTextView;

/**
 * Profile of a colleague / chat user: picture, name and contact details, with a button to chat with him.
 */
public class RayProfileActivity extends BaseProfileActivity {

    // DATA
    private User user;
    /**
     * True only when the caller passed "from_chat" as true; it defaults to false, so a plain
     * profile open always offers to start a new chat screen.
     */
    private boolean fromChat;

    // views
    private RoundedImageView profileImageView;
    private FFTextView nameTextView, companyTextView, emailTextView, phoneTextView, aboutTextView,
            birthDateTextView, genderTextView;
    private LinearLayout emailLayout, phoneLayout, aboutLayout, birthDateLayout, genderLayout;
    private FFButton chatButton;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // Every later step reads fields of user without a null check, so callers must pass a User
        // under "user".
        user = (User) getIntent().getSerializableExtra("user");
        fromChat = getIntent().getBooleanExtra("from_chat", false);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        profileImageView = (RoundedImageView) findViewById(R.id.imageView_profile);
        nameTextView = (FFTextView) findViewById(R.id.textView_name);
        companyTextView = (FFTextView) findViewById(R.id.textView_company);
        emailTextView = (FFTextView) findViewById(R.id.textView_email);
        phoneTextView = (FFTextView) findViewById(R.id.textView_phone);
        aboutTextView = (FFTextView) findViewById(R.id.textView_about);
        birthDateTextView = (FFTextView) findViewById(R.id.textView_birth_date);
        genderTextView = (FFTextView) findViewById(R.id.textView_gender);
        emailLayout = (LinearLayout) findViewById(R.id.layout_email);
        phoneLayout = (LinearLayout) findViewById(R.id.layout_phone);
        aboutLayout = (LinearLayout) findViewById(R.id.layout_about);
        birthDateLayout = (LinearLayout) findViewById(R.id.layout_birth_date);
        genderLayout = (LinearLayout) findViewById(R.id.layout_gender);
        chatButton = (FFButton) findViewById(R.id.button_chat);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        // An empty URL is treated like a missing one, so the placeholder is shown instead of
        // loading nothing.
        if (user.getAvatarurl() != null && !user.getAvatarurl().equals("")) {
            profileImageView.setImageUrl(user.getAvatarurl());
        } else {
            profileImageView.setImageResource(R.drawable.small_profile_placeholder);
        }
        nameTextView.setText(user.getNickname());
        // The company text view is passed as its own layout, so with no company the text itself is
        // hidden rather than a wrapping row.
        setValue(companyTextView, companyTextView, user.getCompany());
        setValue(emailLayout, emailTextView, user.getEmail());
        setValue(phoneLayout, phoneTextView, user.getPhone());
        setValue(aboutLayout, aboutTextView, user.getAbout());
        setValue(birthDateLayout, birthDateTextView, user.getDateOfBirth());
        setValue(genderLayout, genderTextView, user.getGender());

        // The listener is set even when the row was hidden above; a GONE row cannot be tapped, so
        // an empty email is not handed to a mail app.
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI lets only email apps answer, with the address
                // filled in.
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + user.getEmail())));
            }
        });

        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number typed in; the user still
                // places the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + user.getPhone())));
            }
        });

        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChat();
            }
        });
    }

    /**
     * Either shows value in textView and makes layout visible, or hides layout with GONE when
     * value is null or empty. GONE also frees the row's space, so hidden rows leave no gap.
     * Example: getPhone() returning "" hides phoneLayout.
     */
    private void setValue(View layout, FFTextView textView, String value) {
        if (value == null || value.equals("")) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
            textView.setText(value);
        }
    }

    // opened from the conversation with this user: going back is enough
    private void openChat() {
        if (fromChat) {
            finish();
            return;
        }
        // The user id goes to ChatActivity as "participant", together with the nickname, domain id
        // and avatar URL from the same User.
        Intent intent = new Intent(mContext, ChatActivity.class);
        intent.putExtra("participant", user.getUserid());
        intent.putExtra("nickname", user.getNickname());
        intent.putExtra("domain_id", user.getDomainId());
        intent.putExtra("avatarurl", user.getAvatarurl());
        startActivity(intent);
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        // Titles the toolbar with the nickname, so user must already be set by preGUI when this is
        // called.
        return new ToolbarConfig(user.getNickname(), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_ray_profile;
    }

    @Override
    public String getGANAme() {
        return "User Profile";
    }
}
