/*
 * Shows a chat group's profile: its name, image, participant list and an optional link to a
 * survey, news item or event. preGUI looks the group up by the "participant" extra in the active
 * domain and works out whether the current user is its admin. postGUI then wires the views, and
 * setContactsList turns the group's participant JIDs into a sorted list of users. Admins get an
 * edit mode for name and image, and can add or remove participants. Each change goes through
 * RayChatHandler, and the local lists are only updated inside its completion callbacks.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.contacts.ContactsStore;
import mobi.ixtevan.raylibrary.activity.news.NewsDetailActivity;
import mobi.ixtevan.raylibrary.activity.polls_surveys.SurveyIntroActivity;
import mobi.ixtevan.raylibrary.adapter.ContactsAdapter;
import mobi.ixtevan.raylibrary.base.DardashaActivity;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.EventsHandler;
import mobi.ixtevan.raylibrary.comm.handlers.Newshandler;
import mobi.ixtevan.raylibrary.comm.handlers.QuestionsHandler;
import mobi.ixtevan.raylibrary.object.Event;
import mobi.ixtevan.raylibrary.object.NewsItem;
import mobi.ixtevan.raylibrary.object.Survey;
import mobi.ixtevan.raylibrary.object.chat.Group;
import mobi.ixtevan.raylibrary.object.chat.User;
import mobi.ixtevan.raylibrary.section.chats.ChatActivity;
import mobi.ixtevan.raylibrary.utils.RecyclerItemClickListener;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.HeaderImageView;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.raylibrary.xmpp.management.RayChatHandler;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

public class GroupProfileActivity extends DardashaActivity {

    /**
     * Request code for the add-participant screen, matched in onActivityResult.
     */
    private static final int REQUEST_ADD_PARTICIPANT = 101;
    /**
     * Request code for the media picker; its result sets groupImage and thumbPath, which are only
     * sent when the user presses save.
     */
    static final int RESULT_IMAGE_PICKER = 555;


    private HeaderImageView imgProfilePic;
    private FFTextView participantsText, addParticipant, exitGroup, title;

    /**
     * Exactly one redirect flag is set by setRedirectLayout, and only when the group has a known
     * feature type. isAdmin drives whether the edit and add controls are visible.
     */
    private boolean redirectToNews, redirectToEvents, redirectToSurveys, isAdmin;

    private RecyclerView participantRecyclerView;

    private RelativeLayout redirectLayout;
    private FFTextView redirectTextField;
    private FFButton xbutton;

    /**
     * groupImage starts as the group's large avatar and is replaced by the picker result, or
     * emptied on delete. thumbPath stays null until the picker returns one.
     */
    private String groupImage, groupName, thumbPath;
    private ContactsStore contactsStore;
    private FloatingActionButton editButton, cameraIcon;
    private FFEditText editTitle;

    private HashMap<String, User> contactsMap;


    /**
     * Parallel data: participantsJIDs is the raw member list, including the bot JID if present.
     * participants holds the resolved users without the bot, so the two sizes can differ.
     */
    private ArrayList<String> participantsJIDs = new ArrayList<>();
    private ArrayList<User> participants = new ArrayList<>();

    /**
     * Picker option labels, passed to the media picker as intent extras.
     */
    private ArrayList<String> dialogItems = new ArrayList<>();

    /**
     * Target screen prepared by setRedirectLayout; the fetched entity is added as an extra just
     * before it is started.
     */
    private Intent redirectIntent;

    private ContactsAdapter participantsAdapter;
    private Group mGroup;
    /**
     * Key of this group in the active domain's groups map.
     */
    private String participant;


    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);


        participant = getIntent().getStringExtra("participant");

        for (Group group : DomainManager.getActiveDomain().getGroupsMap().values()) {
            group.getTitle();
            group.getParticipants();
        }

        // The group must exist in the map under this key, since mGroup is dereferenced right after
        // and throughout the activity.
        mGroup = DomainManager.getActiveDomain().getGroupsMap().get(participant);

        // Admin status is a case-insensitive match of the group's admin JID against the stored
        // user ID.
        isAdmin = mGroup.getAdminJID().equalsIgnoreCase(S.prefs.getUserID(mContext));
        groupImage = mGroup.getImgAvatarLg();
        // The title comes from the launching intent, not from the group object, and later holds
        // the edited name.
        groupName = getIntent().getStringExtra("nickname");
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        contactsStore = new ContactsStore();

        xbutton = (FFButton) findViewById(R.id.button_x);
        title = (FFTextView) findViewById(R.id.textView_title);
        exitGroup = (FFTextView) findViewById(R.id.textView_exit);
        editButton = (FloatingActionButton) findViewById(R.id.button_edit);
        editTitle = (FFEditText) findViewById(R.id.editText_title);
        cameraIcon = (FloatingActionButton) findViewById(R.id.button_camera);
        redirectLayout = (RelativeLayout) findViewById(R.id.layout_redirect);
        imgProfilePic = (HeaderImageView) findViewById(R.id.imageView_profile_pic);
        redirectTextField = (FFTextView) findViewById(R.id.textView_redirect);
        participantsText = (FFTextView) findViewById(R.id.textView_participants);
        addParticipant = (FFTextView) findViewById(R.id.textView_add_participants);

        participantRecyclerView = (RecyclerView) findViewById(R.id.listView_participants);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        participantRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter is created later, in setContactsList, so item clicks rely on that call
        // having run.
        participantRecyclerView.setHasFixedSize(true);
        participantRecyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        title.setText(groupName);


        // Must run after GUI has bound the views; setContactsList runs last because it builds the
        // adapter the item listener reads from.
        checkIconIndex();

        setImageProfile();
        setRedirectLayout();
        setButtonsListener();
        addEditButtonListener();
        addParticipantListener();

        addParticipantItemListener();

        setContactsList();

    }

    private void checkIconIndex() {
        // For these two icon indexes the group cannot be left from this screen, so the exit option
        // is hidden.
        if (mGroup.getIconIndex() == 17 || mGroup.getIconIndex() == 19)
            exitGroup.setVisibility(View.GONE);
    }

    private void addParticipantItemListener() {
        participantRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(mContext, participantRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        setParticipantOptions(position);
                    }

                    @Override
                    public void onLongItemClick(View view, final int position) {
                        setParticipantOptions(position);
                    }
                })
        );
    }

    private void setParticipantOptions(int position) {
        final User user = participantsAdapter.getItem(position);

        // Tapping your own entry opens nothing.
        if (user.getUserid().equals(S.prefs.getUserID(mContext))) return;


        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        final User finalUser = user;

        // Admins get a third "remove" option, so the index in the click handler maps as 0 =
        // message, 1 = view profile, 2 = remove. Non-admins can never produce index 2.
        String[] items = mGroup != null && mGroup.getAdminJID().equalsIgnoreCase(S.prefs.getUserID(mContext)) ? new String[]{
                getString(R.string.message_v1, user.getNickname()),
                getString(R.string.view_v1, user.getNickname()),
                getString(R.string.remove_v1, user.getNickname())
        } : new String[]{
                getString(R.string.message_v1, user.getNickname()),
                getString(R.string.view_v1, user.getNickname())
        };

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        openChatActivity(finalUser);
                        break;

                    case 1:
                        openProfileActivity(finalUser);
                        break;

                    case 2:
                        // Local lists are changed only in the callback, so the user stays listed
                        // if the handler never runs it. Both the user object and its JID are
                        // removed, keeping the two lists in step for the count.
                        RayChatHandler.getInstance().removeUserFromGroup((GroupProfileActivity) mContext, finalUser.getUserid(), mGroup, new Runnable() {
                            @Override
                            public void run() {

                                participants.remove(finalUser);
                                updateParticipantValue();
                                participantsAdapter.notifyDataSetChanged();
                                participantsJIDs.remove(finalUser.getUserid());
                                updateParticipantValue();
                            }
                        });
                        break;
                }

            }
        });

        builder.create().show();
    }

    private void openProfileActivity(User user) {
        Intent in = new Intent(mContext, RayProfileActivity.class);
        // The User is passed whole, so it must be serializable or parcelable as an intent extra.
        in.putExtra("user", user);
        in.putExtra("from_chat", false);
        startActivity(in);
    }

    private void openChatActivity(User user) {
        Intent in = new Intent(mContext, ChatActivity.class);

        in.putExtra("participant", user.getUserid());
        in.putExtra("nickname", user.getNickname());
        in.putExtra("domain_id", user.getDomainId());
        in.putExtra("avatarurl", user.getAvatarurl());

        mContext.startActivity(in);
    }

    private void setButtonsListener() {
        final GroupProfileActivity activity = this;

        exitGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen closes only once the handler runs the callback.
                RayChatHandler.getInstance().exitGroup(activity, mGroup, new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                });
            }
        });

        cameraIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the option list, then passes each label as both key and value of an
                // extra, so the picker sees one extra per option.
                getDialogItems();
                Intent in = new Intent(mContext, RayMediaPickerActivity.class);
                for (int i = 0; i < dialogItems.size(); i++) {
                    String item = dialogItems.get(i);
                    in.putExtra(item, item);
                }
                startActivityForResult(in, RESULT_IMAGE_PICKER);
            }
        });

        // Cancels edit mode without saving: it restores the view-mode controls and back button and
        // clears the toolbar's save text. groupImage and thumbPath keep any picked values.
        xbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xbutton.setVisibility(View.GONE);
                toolbar.enableBackButton();
                editTitle.setVisibility(View.GONE);
                cameraIcon.setVisibility(View.GONE);
                editButton.setVisibility(View.VISIBLE);
                toolbar.setRightText("");
                title.setVisibility(View.VISIBLE);
            }
        });
    }

    private void setParticipantAdapter() {
        // Built over the participants list; setContactsList sorts that list afterwards and then
        // notifies the adapter.
        participantsAdapter = new ContactsAdapter(mContext, participants, true, mGroup);
        participantRecyclerView.setAdapter(participantsAdapter);
    }


    private void addEditButtonListener() {
        // Edit mode is only reachable for the admin.
        editButton.setVisibility(isAdmin ? View.VISIBLE : View.GONE);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to edit mode: the edit field is prefilled with the current title, back
                // is disabled, and the toolbar's right text becomes a save action that calls
                // updateProfile.
                title.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                editTitle.setVisibility(View.VISIBLE);
                editTitle.setText(title.getText().toString());
                cameraIcon.setVisibility(View.VISIBLE);
                xbutton.setVisibility(View.VISIBLE);
                toolbar.disableBackButton();
                toolbar.setRightText(getString(R.string.save), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        updateProfile();
                    }
                });
            }
        });
    }

    private void addParticipantListener() {
        addParticipant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GroupProfileActivity.this, AddGroupParticipantsActivity.class);
                intent.putExtra("addSingleParticipant", true);
                startActivityForResult(intent, REQUEST_ADD_PARTICIPANT);
            }
        });

        // Only the admin sees the add option.
        addParticipant.setVisibility(isAdmin ? View.VISIBLE : View.GONE);
    }

    private void setRedirectLayout() {
        String redirectMenuText = mGroup.getRedirectText();
        String featureName = mGroup.getFeatureName();

        redirectTextField.setText(redirectMenuText);

        // With no linked entity the redirect row is hidden. Otherwise the feature name picks the
        // target screen and sets the matching flag, and an unknown name hides the row too.
        if (mGroup.getFeatureEntityID() == null || mGroup.getFeatureEntityID().equals("")) {
            redirectLayout.setVisibility(View.GONE);
        } else {
            if (featureName.equals("polls_surveys")) {
                redirectIntent = new Intent(this, SurveyIntroActivity.class);
                redirectToSurveys = true;
            } else if (featureName.equals("news")) {
                redirectIntent = new Intent(this, NewsDetailActivity.class);
                redirectToNews = true;
            } else if (featureName.equals("events")) {
                redirectIntent = new Intent(this, EventDetailsActivity.class);
                redirectToEvents = true;
            } else {
                redirectLayout.setVisibility(View.GONE);
            }
        }

        // The listener is attached even when the row is hidden; redirectToNewActivity does nothing
        // when no flag is set.
        redirectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redirectToNewActivity();
            }
        });
    }

    private void setImageProfile() {



        // A 1:1 ratio keeps the header image square.
        imgProfilePic.setAspectRatio(1f);

        imgProfilePic.setImageUrl(groupImage, S.utils.displayImageOptionsWithPlaceHolder(R.drawable.profile_placeholder_big));

    }

    public void getDialogItems() {
        // Three labels are appended on each call; the picker receives them as extras keyed by
        // their own text.
        dialogItems.add(getResources().getString(R.string.take_photo));
        dialogItems.add(getResources().getString(R.string.choose_photo));
        dialogItems.add(getResources().getString(R.string.delete_photo));
    }

    private void redirectToNewActivity() {
        // Each branch fetches the linked entity by its ID in the active domain and starts the
        // prepared screen only in onSuccessful, with the entity as an extra. Surveys are also
        // stored in the active domain before opening.
        if (redirectToSurveys) {
            Petition.getSurveysByID(mContext, DomainManager.getActiveDomainId(), mGroup.getFeatureEntityID())
                    .setPetitionListener(new PetitionListener(this) {
                        @Override
                        public void onSuccessful(Object obj, boolean isNewInstance) {
                            Survey survey = ((QuestionsHandler) obj).getSurveyObject();
                            DomainManager.getActiveDomain().addOrUpdateSurvey(survey);

                            redirectIntent.putExtra("survey", survey);
                            startActivity(redirectIntent);
                        }
                    }).run();
        } else if (redirectToEvents) {
            // The same feature entity ID is the lookup key for all three kinds.
            Petition.getEvents(mContext, DomainManager.getActiveDomainId(), mGroup.getFeatureEntityID(), -1)
                    .setPetitionListener(new PetitionListener(this) {

                        @Override
                        public void onSuccessful(Object obj, boolean isNewInstance) {
                            Event event = ((EventsHandler) obj).getEvent();

                            redirectIntent.putExtra("event", event);
                            startActivity(redirectIntent);
                        }
                    }).run();
        } else if (redirectToNews) {
            Petition.getNews(mContext, DomainManager.getActiveDomainId(), mGroup.getFeatureEntityID())
                    .setPetitionListener(new PetitionListener(this) {
                        @Override
                        public void onSuccessful(Object obj, boolean isNewInstance) {
                            NewsItem newsItem = ((Newshandler) obj).getNewsItem();

                            redirectIntent.putExtra("newsItem", newsItem);
                            startActivity(redirectIntent);
                        }
                    }).run();
        }
    }

    private void setContactsList() {

        // Both lists are cleared first so that a rerun rebuilds them instead of appending
        // duplicates.
        participants.clear();
        participantsJIDs.clear();

        User user;
        final String thisUserXmppId = S.prefs.getUserID(mContext);

        if (mGroup.getParticipants() != null) {
            // The JID list keeps every member, including the bot, because updateParticipantValue
            // counts viewers from it.
            participantsJIDs.addAll(mGroup.getParticipants());

            for (int i = 0; i < participantsJIDs.size(); i++) {

                // Your own JID becomes a local User labelled with the "you" string and your
                // profile image, instead of being resolved through the contacts store.
                if (participantsJIDs.get(i).equals(thisUserXmppId)) {
                    user = new User();
                    user.setNickname(getString(R.string.you));
                    user.setUserid(thisUserXmppId);
                    user.setAvatarurl(S.prefs.getUserProfile().getProfile().getImage());

                    participants.add(user);
                } else if (!participantsJIDs.get(i).equals("bot@messenger.example") && !participants.contains(contactsStore.getContactByJID(participantsJIDs.get(i)))) {
                    participants.add(contactsStore.getContactByJID(participantsJIDs.get(i)));
                }
            }
        }


        // The adapter is created before sorting, and is notified below once the order is final.
        setParticipantAdapter();

        updateParticipantValue();

        Collections.sort(participants, new Comparator<User>() {
            @Override
            public int compare(User lhs, User rhs) {
                // Case-insensitive order by uppercased nickname: "bob" and "Alice" compare as
                // "BOB" and "ALICE", so Alice comes first. A null nickname would throw here.
                return lhs.getNickname().toUpperCase().compareTo(rhs.getNickname().toUpperCase());
            }
        });


        participantsAdapter.notifyDataSetChanged();

        updateParticipantValue();
    }

    /**
     * Adds a single member after a successful add. The JID must already be in participantsJIDs,
     * because its position is found with indexOf.
     */
    private void updateContactsList(String userId) {
        User user;

        int participantPos = participantsJIDs.indexOf(userId);

        if (participantsJIDs.get(participantPos).equals(S.prefs.getUserID(mContext))) {
            user = new User();
            user.setNickname(getString(R.string.you));
            user.setUserid(S.prefs.getUserID(mContext));
            user.setAvatarurl(S.prefs.getUserProfile().getProfile().getImage());
            participants.add(user);
        } else if (!participantsJIDs.get(participantPos).equals("bot@messenger.example")
                && !participants.contains(contactsStore.getContactByJID(participantsJIDs.get(participantPos)))) {
            participants.add(contactsStore.getContactByJID(participantsJIDs.get(participantPos)));
        }

        // Re-sorting keeps the new member in nickname order instead of at the end.
        Collections.sort(participants, new Comparator<User>() {
            @Override
            public int compare(User lhs, User rhs) {
                return lhs.getNickname().toUpperCase().compareTo(rhs.getNickname().toUpperCase());
            }
        });

        updateParticipantValue();

        participantsAdapter.notifyDataSetChanged();

    }


    private void updateProfile() {

        // A blank edit field keeps the previous name rather than sending an empty one.
        if (!editTitle.getText().toString().equals(""))
            groupName = editTitle.getText().toString();

        // Sends the name together with the image state from the picker: thumbPath, and groupImage,
        // which is an empty string after a delete. The UI leaves edit mode only in the callback.
        RayChatHandler.getInstance().editGroup(this, mGroup, groupName, thumbPath, groupImage, new Runnable() {
            @Override
            public void run() {
                editTitle.setVisibility(View.GONE);
                title.setVisibility(View.VISIBLE);
                title.setText(groupName);
                cameraIcon.setVisibility(View.GONE);
                editButton.setVisibility(View.VISIBLE);
                toolbar.setRightText("");
                toolbar.enableBackButton();
                xbutton.setVisibility(View.GONE);

                // Other components listening locally are told that this group, identified by its
                // node ID, has finished its profile update.
                Intent intent = new Intent("mobi.ixtevan.android.mistatus.GROUP_PROFILE_PIC_UPLOAD_ENDED");
                intent.putExtra("groupId", mGroup.getNodeID());
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_PARTICIPANT && resultCode == RESULT_OK) {

            // Only an ID not already among the members is sent to the handler; otherwise a toast
            // names the existing participant.
            final String newParticipantId = data.getStringExtra("newParticipantId");
            final String newParticipantName = data.getStringExtra("newParticipantName");
            if (!participantsJIDs.contains(newParticipantId)) {
                RayChatHandler.getInstance().addUserToGroup(this, newParticipantId, mGroup, new Runnable() {
                    @Override
                    public void run() {

                        // The JID is appended before updateContactsList, which looks it up by
                        // position.
                        if(data.hasExtra("newParticipantId")) {
                            participantsJIDs.add(newParticipantId);
                            updateContactsList(newParticipantId);
                        }
                    }
                });
            } else {
                Toast.makeText(mContext, getString(R.string.chat__v1_already_participant, newParticipantName), Toast.LENGTH_LONG).show();
            }
        }

        if (requestCode == RESULT_IMAGE_PICKER && resultCode == RESULT_OK) {
            // The extras are checked in order, so if both "pathServer" and "delete" are present,
            // the delete wins and groupImage ends up empty.
            if (data.hasExtra("pathServer")) {
                groupImage = data.getStringExtra("pathServer");
                imgProfilePic.setImageUrl(groupImage, S.utils.displayImageOptionsWithPlaceHolder(R.drawable.profile_placeholder_big));
            }
            if (data.hasExtra("thumbPath"))
                thumbPath = data.getStringExtra("thumbPath");
            if (data.hasExtra("delete")) {
                groupImage = "";
                imgProfilePic.setImageResource(R.drawable.profile_placeholder_big);
            }
        }
    }


    private void getContacts() {
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig("", RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_group_profile;
    }

    public void updateParticipantValue() {
        String participantString;
        // With the bot among the JIDs, the label counts viewers as JIDs minus the bot: 5 JIDs
        // including the bot gives 4. Without it, the label shows the number of resolved
        // participants.
        if (participants != null && participantsJIDs.contains("bot@messenger.example")) {
            participantString = getString(R.string.viewers_v1, participantsJIDs.size() - 1);
        } else if (participants != null) {
            participantString = getString(R.string.participants_v1, participants.size());
        } else {
            participantString = "";
        }

        participantsText.setText(participantString);
    }



    @Override
    public String getGANAme() {
        return "Chat Group Info";
    }

}
