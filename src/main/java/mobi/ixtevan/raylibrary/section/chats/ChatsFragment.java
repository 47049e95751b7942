/*
 * Shows the active domain's chats from the local database in a cursor-backed list, with search,
 * feature-dependent buttons, and deletion of chats or groups. The base class runs setup in the
 * order preGUI, GUI, postGUI. GUI registers a local receiver for domain sync broadcasts and binds
 * views; postGUI builds the adapter, reads the domain's features and wires the listeners. The
 * soloChat, groupChat and talkToUs flags set by fetchFeatures decide which buttons and which
 * empty-state view appear. Broadcasts, onResume and deletions all end in refreshChatsList, which
 * swaps in a fresh cursor.
 */
package mobi.ixtevan.raylibrary.section.chats;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.HashMap;

import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.ContactsListActivity;
import mobi.ixtevan.raylibrary.activity.CreateGroupActivity;
import mobi.ixtevan.raylibrary.activity.TalkToUsActivity;
import mobi.ixtevan.raylibrary.adapter.ChatsListAdapter;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.fragment.DardashaFragment;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.object.chat.Group;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.utils.chat.DB;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.raylibrary.xmpp.management.RayChatHandler;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;

public class ChatsFragment extends DardashaFragment {
    private static final String TAG = ChatsFragment.class.getSimpleName();
    private ChatsListAdapter chatsListAdapter;
    private ListView chatsList;
    private ProgressBar progressBar;
    private String toolbarTitle;
    private FFTextView goToContacts;
    private FFEditText searchEditText;
    private ImageView searchBackImageView;
    /**
     * Holds the "NEWGROUP" extra of the hosting activity's intent; initChatsList swaps in a new
     * cursor only when this is "new" and the adapter already exists.
     */
    private String check = null;
    public int unreadMessages;
    private View mInfoTV;
    private FFTextView newGroup;
    private FFTextView newChat;
    private LinearLayout linearLayoutVisitorNoChat;


    /**
     * Feature flags stay false until fetchFeatures runs, so any empty-state decision made before
     * that treats the domain as having neither chat type.
     */
    private boolean soloChat;
    private boolean groupChat;
    private boolean talkToUs;

    /**
     * Lets registerReceiver skip a second registration of connectionBroadcastReceiver, and lets
     * unregisterReceiver act only while it is registered.
     */
    private boolean isLauncherReceiverRegistered = false;

    /**
     * Action names are compared ignoring case. A sync error is only logged. A completed sync shows
     * the progress bar and re-reads the features, and setUpFeatureLayout hides the bar again 600
     * ms later.
     */
    private final BroadcastReceiver connectionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (null != action) {
                if (action.equalsIgnoreCase("mobi.ixtevan.foochat.action.DOMAIN_DATA_SYNC_ERROR")) {
                    LogDisplayer.getInstance().displayLogMessage(TAG, "broadcast received DOMAIN_DATA_SYNC_ERROR");
                } else if (action.equalsIgnoreCase("mobi.ixtevan.foochat.action.DOMAIN_DATA_SYNC_COMPLETED")) {
                    LogDisplayer.getInstance().displayLogMessage(TAG, "broadcast received DOMAIN_DATA_SYNC_COMPLETED");
                    progressBar.setVisibility(View.VISIBLE);
                    fetchFeatures();
                }
            }
        }
    };

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(toolbarTitle, RayToolbar.Type.MAIN, false);
    }

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);

    }


    /**
     * A group picture upload or a feature fetch always refreshes the list. Any other action
     * refreshes unless its "participant" extra equals the fixed bot address, so bot messages leave
     * the list as it is. A missing participant extra still refreshes.
     */
    @Override
    protected void broadcastReceived(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase("mobi.ixtevan.android.mistatus.GROUP_PROFILE_PIC_UPLOAD_ENDED")) {
            refreshChatsList();
        } else if (intent.getAction().equalsIgnoreCase("mobi.ixtevan.getray.fetch_features")) {
            Log.e("refreshchat", "broad ");
            refreshChatsList();
        } else {
            String participant1 = intent.getStringExtra("participant");
            if (participant1 == null || !participant1.equals("bot@messenger.example")) {
                refreshChatsList();
            }
        }
    }


    @Override
    public void GUI(Bundle savedInstanceState) {
        // Registration happens before any view binding. registerReceiver already sets the flag, so
        // assigning it again in registerBroadcastReceiver changes nothing.
        registerBroadcastReceiver();

        // Assigned before super.GUI runs, so the value is already in place during the base class's
        // setup.
        shouldMakeGradient = App.isGradient;
        super.GUI(savedInstanceState);
        // connectingMode and connectedMode later overwrite this, and toolbarConfig reads it each
        // time onResume rebuilds the header.
        toolbarTitle = "Chats";
        unreadMessages = 0;

        progressBar = (ProgressBar) findViewById(R.id.progressBar_chats);
        newChat = (FFTextView) findViewById(R.id.textView_new_chat);
        newGroup = (FFTextView) findViewById(R.id.textView_new_group);
        goToContacts = (FFTextView) findViewById(R.id.textView_go_to_contacts);
        searchEditText = (FFEditText) findViewById(R.id.editText_search);
        searchBackImageView = (ImageView) findViewById(R.id.imageView_search_back);


    }


    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        Intent intent = getActivity().getIntent();
        check = intent.getStringExtra("NEWGROUP");
        chatsList = (ListView) findViewById(R.id.listView_chats);
        mInfoTV = findViewById(R.id.infotextview);
        linearLayoutVisitorNoChat = (LinearLayout) findViewById(R.id.visitorNoChat);

        // initChatsList runs before fetchFeatures, so on this first pass both flags are false and
        // an empty list shows the visitor layout. The refreshChatsList in onResume evaluates it
        // again once the flags are set.
        initChatsList();
        fetchFeatures();
        goToContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ContactsListActivity.class);
                startActivity(intent);
            }
        });


        chatsList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> arg0,
                                    View view, int pos, long id) {
                // getItem returns the adapter's cursor moved to pos. Its PARTICIPANT, DOMAINID,
                // NICKNAME and IMAGE columns become the extras that ChatActivity receives.
                Cursor c = (Cursor) chatsListAdapter.getItem(pos);
                Intent intent = new Intent(mContext, ChatActivity.class);
                intent.putExtra("participant",
                        c.getString(c.getColumnIndex("PARTICIPANT")));
                intent.putExtra("domain_id",
                        c.getString(c.getColumnIndex("DOMAINID")));
                intent.putExtra("nickname",
                        c.getString(c.getColumnIndex("NICKNAME")));
                intent.putExtra("avatarurl",
                        c.getString(c.getColumnIndex("IMAGE")));
                getActivity().startActivity(intent);
            }
        });

        chatsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view, final int pos, long id) {

                final Cursor c = (Cursor) chatsListAdapter.getItem(pos);
                final String participant = c.getString(c.getColumnIndex("PARTICIPANT"));
                // Null when the participant is not a key in the active domain's groups map, which
                // is the one-to-one chat case; the dialog then offers a plain chat deletion.
                final Group mGroup = DomainManager.getActiveDomain().getGroupsMap().get(participant);

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    public boolean isGroup;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                //handle delete chat/group depending if it is group or not

                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Local cleanup: drop a real group from the domain's map,
                                        // delete the chat rows for this participant in the active
                                        // domain, and save the domain. The refresh is posted to
                                        // the main looper so the list is touched on the UI thread,
                                        // whichever thread runs this runnable.
                                        Domain activeDomain = DomainManager.getActiveDomain();
                                        // icon indexes 17 and 19 are talk-to-us chats, not real groups
                                        if (mGroup != null && mGroup.getIconIndex() != 17 && mGroup.getIconIndex() != 19) {
                                            // The lookup above used the participant as key, but
                                            // removal uses the group's node ID. The domain is
                                            // fetched again by the active domain's ID.
                                            DomainManager.getDomainById(activeDomain.getId()).getGroupsMap().remove(mGroup.getNodeID());
                                        }
                                        // delete chat from the local database
                                        DB.getInstance(mContext).deleteChat(participant, DomainManager.getActiveDomainId());
                                        DomainManager.updateDomain(activeDomain);
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshChatsList();
                                            }
                                        });
                                    }
                                };

                                // A real group the user is still a member of goes through
                                // exitGroup, which is handed the cleanup runnable. Talk-to-us
                                // chats, groups already left and one-to-one chats run the cleanup
                                // at once on this thread.
                                if (mGroup != null && mGroup.getIconIndex() != 17 && mGroup.getIconIndex() != 19 && !mGroup.isNotMember()) {
                                    RayChatHandler.getInstance().exitGroup((RayBaseActivity) getActivity(), mGroup, runnable);
                                } else {
                                    runnable.run();
                                }

                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                if (mGroup != null && mGroup.getIconIndex() != 17 && mGroup.getIconIndex() != 19) {
                    // A group the user has already left gets the delete-group message; a current
                    // member is asked to delete and exit.
                    builder.setMessage(mGroup.isNotMember() ? getString(R.string.chats__delete_group_message) : getString(R.string.delete_exit_group))
                            .setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                            .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
                } else {
                    builder.setMessage(getResources().getString(R.string.do_you_want_to_delete_chat))
                            .setPositiveButton(getResources().getString(R.string.yes), dialogClickListener)
                            .setNegativeButton(getResources().getString(R.string.no), dialogClickListener).show();
                }


                return true;
            }
        });

        // Locks the hosting activity to portrait while this fragment is set up.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The adapter's own filter goes through this provider. Typing in the search field bypasses
        // it and calls changeCursor directly in setUpSearch.
        chatsListAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                return getChatListsCursor(constraint);
            }
        });

        setUpSearch();

        // Gradient mode hides the toolbar separator; otherwise it is shown.
        if (App.isGradient)
            toolbar.setSeparatorVisibility(View.GONE);
        else toolbar.setSeparatorVisibility(View.VISIBLE);
    }


    /**
     * Features count as enabled by key presence alone; their values are ignored. Example: a
     * features map holding only "group_chats" gives groupChat true and soloChat and talkToUs
     * false, so the new-chat button is hidden and the new-group button is shown.
     */
    private void fetchFeatures() {
        Domain activeDomain = DomainManager.getActiveDomain();
        toolbar.setRightButton(activeDomain.getImgSmURL());
        HashMap<String, Feature> features = activeDomain.getFeatures();

        soloChat = features.containsKey("one_to_one_chat");
        groupChat = features.containsKey("group_chats");
        talkToUs = features.containsKey("talk_to_us");

        setUpFeatureLayout();
    }

    private void setUpFeatureLayout() {

        // The talk-to-us icon opens TalkToUsActivity. This branch has no else, so the icon is
        // never hidden here.
        if (talkToUs) {
            toolbar.showTalkToUsIcon(View.VISIBLE);
            toolbar.talkToUsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, TalkToUsActivity.class);
                    startActivity(intent);
                }
            });
        }

        if (soloChat) {
            newChat.setVisibility(View.VISIBLE);
            newChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ContactsListActivity.class);
                    startActivity(intent);

                }
            });
        } else newChat.setVisibility(View.GONE);
        if (groupChat) {
            newGroup.setVisibility(View.VISIBLE);
            newGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CreateGroupActivity.class);
                    startActivity(intent);
                }
            });
        } else newGroup.setVisibility(View.GONE);

        // The progress bar is hidden 600 ms after the layout is set up, whether or not anything
        // else has finished loading.
        progressBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        }, 600);

    }

    private void checkIfItIsGroup(String participant) {
        Group mGroup = DomainManager.getActiveDomain().getGroupsMap().get(participant);
    }

    /**
     * The toolbar search button reveals the field and the back arrow. Each text change replaces
     * the adapter cursor with a constrained query. The back arrow restores the full list and hides
     * the search controls.
     */
    private void setUpSearch() {
        toolbar.setExtraButton(R.drawable.search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setVisibility(View.VISIBLE);
                searchBackImageView.setVisibility(View.VISIBLE);
                S.showSoftKeyboard(getActivity(), searchEditText);
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field itself rather than s; both hold the same text. changeCursor
                // closes the previous cursor.
                chatsListAdapter.changeCursor(getChatListsCursor(searchEditText.getText().toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full list is set first. Clearing non-empty text then fires onTextChanged
                // once more, so the cursor is replaced again by getChatList with an empty
                // constraint.
                chatsListAdapter.changeCursor(getChatListsCursor());
                searchEditText.getText().clear();
                searchEditText.setVisibility(View.GONE);
                searchBackImageView.setVisibility(View.GONE);
                S.hideKeyboard(getActivity());
            }
        });

    }

    /**
     * Filtered chat rows for the given constraint, delegated to the chat DB singleton.
     */
    private Cursor getChatListsCursor(CharSequence constraint) {
        return DB.getInstance(mContext).getChatList(constraint);
    }


    /**
     * Actions routed to broadcastReceived. New-chat and message-received broadcasts fall into its
     * else branch, where the bot participant check applies.
     */
    @Override
    protected IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mobi.ixtevan.foochat.action.NEW_CHAT_RECEIVED");
        intentFilter.addAction("mobi.ixtevan.foochat.action.MESSAGE_RECEIVED");
        intentFilter.addAction("mobi.ixtevan.getray.fetch_features");
        intentFilter.addAction("mobi.ixtevan.android.mistatus.GROUP_PROFILE_PIC_UPLOAD_ENDED");
        return intentFilter;
    }

    /**
     * Unregisters the sync receiver after the base teardown; the flag makes repeated calls
     * harmless.
     */
    @Override
    public void onDestroy() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "onDestroy");
        super.onDestroy();
        unregisterReceiver();
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_chats;
    }

    private Cursor getChatListsCursor() {
        return DB.getInstance(mContext).getChatList();
    }

    /**
     * The adapter is created only once. A later call swaps its cursor only when the "NEWGROUP"
     * extra was "new". In both cases the list is rebound and the empty-state views are chosen.
     */
    public void initChatsList() {
        if (chatsListAdapter == null) {
            Log.d("ChatsDebug", "Adapter Null");
            chatsListAdapter = new ChatsListAdapter(mContext, this, getChatListsCursor());
        } else {
            Log.d("ChatsDebug", "Adapter NOT Null");
            Log.d("ChatsDebug", "check" + check);
            if (check != null) {
                if (check.equals("new")) {
                    chatsListAdapter.changeCursor(getChatListsCursor());
                    Log.d("ChatsDebug", "new group" + check);
                }
            }
        }
        chatsList.setAdapter(chatsListAdapter);
        // Empty list: with both one-to-one and group chats enabled, the info text shows. Otherwise
        // the visitor layout shows, for example when only "group_chats" is present. A non-empty
        // list hides both.
        if (chatsList.getCount() < 1) {
            if (soloChat && groupChat) {
                mInfoTV.setVisibility(View.VISIBLE);
                linearLayoutVisitorNoChat.setVisibility(View.GONE);
            } else {
                linearLayoutVisitorNoChat.setVisibility(View.VISIBLE);
                mInfoTV.setVisibility(View.GONE);
            }
        } else {
            mInfoTV.setVisibility(View.GONE);
            linearLayoutVisitorNoChat.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the header and the domain image only when an active domain exists, then always
     * refreshes the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (DomainManager.getActiveDomain() != null) {
            Domain activeDomain = DomainManager.getActiveDomain();
            toolbar.setupHeader(getActivity(), toolbarConfig());
            toolbar.setRightButton(activeDomain.getImgSmURL());
        }
        refreshChatsList();
    }

    /**
     * Uses the same empty-state rule as initChatsList; both must change together or the two paths
     * will show different views for an empty list.
     */
    public void refreshChatsList() {
        // changeCursor closes the old cursor, so no earlier cursor stays open after a refresh.
        chatsListAdapter.changeCursor(getChatListsCursor());
        //check if the list is empty
        if (chatsList.getCount() < 1) {
            if (soloChat && groupChat) {
                mInfoTV.setVisibility(View.VISIBLE);
                linearLayoutVisitorNoChat.setVisibility(View.GONE);
            } else {
                linearLayoutVisitorNoChat.setVisibility(View.VISIBLE);
                mInfoTV.setVisibility(View.GONE);
            }
        } else {
            mInfoTV.setVisibility(View.GONE);
            linearLayoutVisitorNoChat.setVisibility(View.GONE);

        }
    }

    /**
     * Storing the title lets the next toolbarConfig call in onResume keep it. With no toolbar yet,
     * both the field and the display are left unchanged.
     */
    public void connectingMode() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "connectingMode");
        if (toolbar != null) {
            toolbarTitle = getString(R.string.connecting);
            toolbar.setmTitleBig(toolbarTitle);
        }
    }

    public void connectedMode() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "connectedMode");
        if (toolbar != null) {
            toolbarTitle = getString(R.string.chats);
            toolbar.setmTitleBig(toolbarTitle);
        }
    }

    /**
     * Subscribes connectionBroadcastReceiver to domain sync completion and error broadcasts
     * through LocalBroadcastManager.
     */
    private void registerBroadcastReceiver() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "registerBroadcastReceiver");
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mobi.ixtevan.foochat.action.DOMAIN_DATA_SYNC_COMPLETED");
        intentFilter.addAction("mobi.ixtevan.foochat.action.DOMAIN_DATA_SYNC_ERROR");
        registerReceiver(intentFilter);
        isLauncherReceiverRegistered = true;
    }

    /**
     * Only unregisters when the flag shows a registration, then clears the flag so a later
     * register works again.
     */
    private void unregisterReceiver() {
        if (isLauncherReceiverRegistered) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "unregisterReceiver");
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(connectionBroadcastReceiver);
            isLauncherReceiverRegistered = false;
        }
    }

    /**
     * Only registers when the flag is false, so calling GUI again does not add a duplicate
     * registration.
     */
    private void registerReceiver(IntentFilter intentFilter) {
        if (!isLauncherReceiverRegistered) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "registerReceiver");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(connectionBroadcastReceiver, intentFilter);
            isLauncherReceiverRegistered = true;
        }
    }

    @Override
    public String getGANAme() {
        return "Chats View";
    }
}
