/*
 * Opens one conversation. preGUI copies the intent extras into fields, and GUI places a
 * ChatFragment built from them in the container. The first onResumeFragments then tells that
 * fragment to join the chat, once per activity instance. While resumed, the Session records this
 * participant and domain as the open conversation, and that chat's notification is removed.
 * onPause clears both values. replaceMiddleFragment can swap another fragment into the same
 * container.
 */
package mobi.ixtevan.raylibrary.section.chats;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.Session;
import mobi.ixtevan.raylibrary.base.DardashaActivity;
import mobi.ixtevan.raylibrary.notifications_management.RayNotificationHandler;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;

/**
 * Conversation screen: hosts the {@link ChatFragment} of one participant (user jid or group node).
 * <p>
 * Extras: participant, domain_id, nickname, avatarurl, optional taskTitle (text to start the message with)
 * and isspecial.
 */
public class ChatActivity extends DardashaActivity implements ChatFragment.OnFragmentInteractionListener {

    private String participant;
    private String domainId;
    private String nickname;
    private String avatarUrl;
    private String taskTitle;
    private boolean isSpecial;
    /**
     * Guards onResumeFragments so serviceConnected runs only the first time fragments resume, not
     * on every later resume.
     */
    private boolean chatConnected = false;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        participant = getIntent().getStringExtra("participant");
        domainId = getIntent().getStringExtra("domain_id");
        nickname = getIntent().getStringExtra("nickname");
        avatarUrl = getIntent().getStringExtra("avatarurl");
        taskTitle = getIntent().getStringExtra("taskTitle");
        isSpecial = getIntent().getBooleanExtra("isspecial", false);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        // On recreation, the fragment manager restores the earlier ChatFragment with its
        // arguments, so adding one again would stack a second copy.
        if (savedInstanceState == null) {
            ChatFragment chatFragment = new ChatFragment();
            chatFragment.setArguments(generateChatArguments());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, chatFragment, ChatFragment.class.getName())
                    .commit();
        }
    }

    /**
     * Extras are passed under their own keys, except that taskTitle becomes "title". The draft is
     * read for this participant under DomainManager's active domain id, not the domain_id extra.
     */
    private Bundle generateChatArguments() {
        Bundle arguments = new Bundle();
        arguments.putString("participant", participant);
        arguments.putString("domain_id", domainId);
        arguments.putString("nickname", nickname);
        arguments.putString("avatarurl", avatarUrl);
        arguments.putBoolean("isspecial", isSpecial);
        arguments.putString("title", taskTitle);
        arguments.putString("draft_message", S.prefs.getDraftMessage(mContext, participant, DomainManager.getActiveDomainId()));
        return arguments;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (!chatConnected) {
            // The flag is set before the call, so a resume triggered during serviceConnected does
            // not call it again.
            chatConnected = true;
            serviceConnected();
        }
    }

    /**
     * The conversation's views exist: join the chat and load its messages
     */
    @Override
    protected void serviceConnected() {
        // The tag is the class name used in GUI. After replaceMiddleFragment swaps the chat out,
        // no fragment has that tag and nothing is called.
        ChatFragment chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag(ChatFragment.class.getName());
        if (chatFragment != null) {
            chatFragment.serviceConnected();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // messages of the open conversation are read: no notification for them
        Session.get().setCurrentParticipant(participant);
        Session.get().setCurrentDomain(domainId);
        RayNotificationHandler.getInstance().removeChatNotification(domainId, participant);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Empty strings tell the Session that no conversation is open while this screen is paused.
        Session.get().setCurrentParticipant("");
        Session.get().setCurrentDomain("");
    }

    /**
     * Shows another fragment (e.g. the media preview) in place of the conversation
     *
     * @param addToBackStack true to come back to the conversation with the back button
     */
    public void replaceMiddleFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Custom animations apply only to operations added after them, so this call must come
        // before replace.
        transaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left);
        transaction.replace(R.id.container, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            // The back-stack entry is named after the new fragment's class.
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commit();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        // the conversation draws its own header
        return null;
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_chat;
    }
}
