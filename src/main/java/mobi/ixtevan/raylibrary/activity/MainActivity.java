package mobi.ixtevan.raylibrary.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.Session;
import mobi.ixtevan.raylibrary.adapter.Pager;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.PetitionSilentListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.FeaturesListHandler;
import mobi.ixtevan.raylibrary.notifications_management.RayNotificationHandler;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.object.bot.BaseBotMessage;
import mobi.ixtevan.raylibrary.section.bot.BotFragment;
import mobi.ixtevan.raylibrary.section.chats.ChatFragment;
import mobi.ixtevan.raylibrary.section.chats.ChatsFragment;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.utils.chat.DB;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;
import mobi.ixtevan.raylibrary.view.MyViewPager;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.raylibrary.view.TabLayoutWithIcons;
import mobi.ixtevan.raylibrary.xmpp.management.RayChatHandler;

/**
 * Hosts the tabbed pager. Page roles depend on App.appName and the chat layout. For Workplaces,
 * chats are at 0 and the bot at 3. Otherwise the bot is at 1, and chats are at 0 with the chat
 * layout or at 2 without it.
 */
public class MainActivity extends RayBaseActivity implements ChatFragment.OnFragmentInteractionListener{

    private static final String TAG = "jadMain";
    boolean isChat = S.prefs.isChat();
    private boolean tabSelected;
    /**
     * Static, so the value is shared by every instance of this activity. Above zero, it makes back
     * and tab reselection run the default back step; back handling resets it to 0.
     */
    public static int count;
    private boolean newMessageReceived;
    private boolean valetAccess;
    private boolean doorAccess;
    private String activeDomainID;
    private ImageView rayBtn;

    private Pager adapter;
    /**
     * These views are static so the static dot helpers can reach them. They stay null until
     * setTabLayout runs, which is why each helper checks them.
     */
    public static ImageView blueDotBot;
    public static ImageView blueDotChat;
    protected static MyViewPager viewPager;
    private boolean isReceiverRegistered = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Fabric fabric = new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(false)
                .build();
        Fabric.with(fabric);
        LogDisplayer.getInstance().displayLogMessage(TAG, "onCreate");
        // Started here and stopped in onDestroy, or when back handling finishes the activity.
        connectChat();
    }

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        // hideLoader runs only when the launch intent carries loading=true; a missing extra counts
        // as false.
        if(getIntent().getBooleanExtra("loading", false)){
            hideLoader();
        }
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        // setViewPagerAdapter must come before every later step, since they all use viewPager or
        // adapter. checkFeatures must come before setupActionScreen, which reads the access flags
        // it sets.
        registerBroadcastReceiver();
        setViewPagerAdapter();
        checkFeatures();
        setupActionScreen();
        setUpIntentsCall(getIntent());
        setTabLayout();
        getBotFragment().connectedMode();
    }

    /**
     * The flags change only when there is an active domain with a feature map. Otherwise they keep
     * their earlier values, which are false on first use.
     */
    private void checkFeatures() {
        Domain domainToUse = DomainManager.getActiveDomain();
        if (domainToUse != null) {
            HashMap<String, Feature> activeFeatures = domainToUse.getFeatures();
            if (activeFeatures != null) {
                valetAccess = activeFeatures.containsKey("valet");
                doorAccess = activeFeatures.containsKey("door_access");
            }
        }
    }

    /**
     * The index and cast depend on the pager layout described above. A different page order makes
     * the cast throw ClassCastException.
     */
    private BotFragment getBotFragment() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "getBotFragment");
        if (App.appName.equals("RAY FOR WORKPLACES")) {
            return (BotFragment) adapter.getItem(3);
        } else {
            return (BotFragment) adapter.getItem(1);
        }
    }

    private ChatsFragment getChatsFragment() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "getChatsFragment");
        if (App.appName.equals("RAY FOR WORKPLACES")) {
            return (ChatsFragment) adapter.getItem(0);
        } else if (!isChat) {
            return (ChatsFragment) adapter.getItem(2);
        } else {
            return (ChatsFragment) adapter.getItem(0);
        }
    }

    /**
     * Acts only when the launch intent names the bot. If its domain_id matches the active domain,
     * ignoring case, the pager moves straight to page 1. Otherwise the domain is switched first,
     * and the page change and feature refresh happen in the callback.
     */
    private void setUpIntentsCall(Intent intentCall) {
        String participant = intentCall.getStringExtra("participant");
        String domainid = intentCall.getStringExtra("domain_id");
        activeDomainID = DomainManager.getActiveDomainId();
        if (participant != null && participant.length() > 0 && participant.equals("bot@messenger.example")) {
            if (domainid.equalsIgnoreCase(activeDomainID)) {
                viewPager.setCurrentItem(1);
            } else {
                DomainManager.setActiveDomainID(DomainManager.getDomainById(domainid), new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(1);
                        getFeaturesAndCategoriesByID();
                    }
                });
            }
        }
    }

    /**
     * On success, the result is written into whichever domain is active when the response arrives.
     * That domain is looked up again by ID and then saved through DomainManager.
     */
    public void getFeaturesAndCategoriesByID() {
        FooPetition<FeaturesListHandler> petitionFetchFeatureIDs = Petition.getFeaturesList(mContext, DomainManager.getActiveDomain())
                .setPetitionListener(new PetitionSilentListener((Activity) mContext) {

            @Override
            public void onSuccessful(Object result, boolean silently) {
                FeaturesListHandler response = (FeaturesListHandler) result;
                final String activeDomainId = DomainManager.getActiveDomainId();
                final Domain activeDomain = DomainManager.getDomains().get(activeDomainId);
                activeDomain.setFeatures(response.getFeatures());
                activeDomain.setHomeCategories(response.getCategories());
                DomainManager.updateDomain(activeDomain);
            }

            @Override
            public void onFailed() {
                super.onFailed();
            }

        });

        petitionFetchFeatureIDs.setShouldCache(true, true);
        petitionFetchFeatureIDs.run();
    }

    /**
     * The page-change listener is attached before any page is chosen, so each setCurrentItem call
     * below also runs onPageSelected and its side effects, such as clearing unread flags. When
     * both branches run, the later call decides the visible page: Workplaces opens on page 2,
     * every other app on page 0.
     */
    private void setViewPagerAdapter() {
        viewPager = findViewById(R.id.pager);
        adapter = new Pager(mContext, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        rayBtn = (ImageView) findViewById(R.id.ray_btn);
        addListenerForViewPager();
        if (S.prefs.isShouldShowIntro(mContext)) {
            viewPager.setCurrentItem(1);
            S.prefs.setShouldShowIntro(mContext, false);
        } else {
            showBotDot();
        }
        if (App.appName.equals("RAY FOR WORKPLACES")) {
            rayBtn.setVisibility(View.GONE);
            viewPager.setCurrentItem(2);
        } else {
            viewPager.setCurrentItem(0);
        }
        // Keeps up to two pages on each side of the current one alive instead of recreating them.
        viewPager.setOffscreenPageLimit(2);
    }

    private void setTabLayout() {
        TabLayoutWithIcons tabLayout = findViewById(R.id.tabLayout);
        if (!isChat) {
            tabLayout.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (isChat && newMessageReceived && tab.getPosition() == 0) {
                    newMessageReceived = false;
                } else if (newMessageReceived && tab.getPosition() == 2) {
                    newMessageReceived = false;
                }

                if (count > 0 && viewPager.getCurrentItem() != 2) {
                    tabSelected = true;
                } else {
                    tabSelected = false;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.v("a", "a");
                // && binds tighter than ||, so this reads as (chat layout, count above zero, page
                // 2) or (no chat layout, count above zero, page 0).
                if ((isChat && count > 0 && viewPager.getCurrentItem() == 2) || !isChat && count > 0 && viewPager.getCurrentItem() == 0) {
                    onBackPressed();
                }

            }
        });
        tabLayout.setupWithViewPager(viewPager);
        blueDotBot = tabLayout.findViewById(R.id.blue_dot_bot);
        blueDotChat = tabLayout.findViewById(R.id.blue_dot_chat);
    }

    /**
     * The receiver goes through LocalBroadcastManager, so only broadcasts sent through it in this
     * process arrive. The system CONNECTIVITY_CHANGE broadcast reaches it only if something
     * re-sends it locally.
     */
    private void registerBroadcastReceiver() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "registerBroadcastReceiver");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("mobi.ixtevan.getray.fetch_features");
        intentFilter.addAction("mobi.ixtevan.foochat.action.CONTACTS_LISTENER_INITIALIZED");
        intentFilter.addAction("mobi.ixtevan.foochat.action.CONNECTED");
        intentFilter.addAction("mobi.ixtevan.foochat.action.NOT_CONNECTED");
        intentFilter.addAction("mobi.ixtevan.foochat.action.ERROR_CONNECTING");
        intentFilter.addAction("mobi.ixtevan.foochat.action.CONNECTING");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("mobi.ixtevan.foochat.action.LOGGED_OUT");
        intentFilter.addAction("mobi.ixtevan.foochat.action.MESSAGE_RECEIVED");
        intentFilter.addAction("mobi.ixtevan.foochat.action.BOTMESSAGE_RECEIVED");
        intentFilter.addAction("mobi.ixtevan.foochat.action.DOMAINS_SYNC_ERROR");
        intentFilter.addAction("mobi.ixtevan.foochat.action.DOMAINS_UNAVAILABLE");
        intentFilter.addAction("mobi.ixtevan.foochat.action.APP_UPDATE_NEEDED");
        registerReceiver(intentFilter);
        isReceiverRegistered = true;
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        registerForPushNotifications();
    }

    /**
     * The preference is set only in onSuccessful, so a failed request is tried again on the next
     * postGUI. FirebaseInstanceId.getInstance() throws IllegalStateException when Firebase isn't
     * initialised, and that is caught here.
     */
    private void registerForPushNotifications() {
        try {
            if (!S.prefs.isRegisteredForPush()) {
                String token = FirebaseInstanceId.getInstance().getToken();
                FooPetition<BaseHandler> pReqifserID = Petition.registerToken(getApplicationContext(), token)
                        .setPetitionListener(new PetitionListener(this) {
                    @Override
                    public void onSuccessful(Object result, boolean cached) {
                        BaseHandler response = (BaseHandler) result;
                        S.prefs.setRegisteredForPush(true);
                        S.prefs.setPushRegistrationID(response.response.optString("id"));
                    }
                });
                pReqifserID.setSilent(true);
                pReqifserID.run();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // Failures from updateDomains and unregisterReceiver are swallowed so that the lifecycle
        // handler is always unregistered.
        super.onDestroy();
        LogDisplayer.getInstance().displayLogMessage(TAG, "onDestroy");
        // Back handling may already have stopped the chat when finishing, so stop can run twice.
        disconnectChat();
        try {
                S.prefs.updateDomains();
        } catch (Exception e) {
        }
        try {
            unregisterReceiver();
        } catch (Exception e) {
        }
        unregisterLifeCycleHandler();
    }

    private void unregisterLifeCycleHandler() {
        App mv5Application = (App) getApplication();
        if (mv5Application != null) {
            mv5Application.unRegisterLifeCycleHandler();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.welcome), RayToolbar.Type.MAIN, false);
    }

    /**
     * Chats are at page 0 for Workplaces or the chat layout, and at page 2 otherwise. The bot is
     * at page 3 for Workplaces and at page 1 otherwise. These checks read S.prefs.isChat() on each
     * call, not the isChat field.
     */
    private void addListenerForViewPager() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (((App.appName.equals("RAY FOR WORKPLACES") && position == 0) || (S.prefs.isChat() && position == 0) || (!S.prefs.isChat() && position == 2))) {
                    // The unread record must be cleared before hideChatDot, which only hides the
                    // dot while no chat messages are unread.
                    S.prefs.removeChatMessagesUnread(DomainManager.getActiveDomainId());
                    hideChatDot();
                }
                if ((App.appName.equals("RAY FOR WORKPLACES") && position == 3) ||(!App.appName.equals("RAY FOR WORKPLACES") && position == 1)) {
                    hideBotDot();
                    // Uses activeDomainID as captured by setUpIntentsCall.
                    RayNotificationHandler.getInstance().removeChatNotification(activeDomainID, "bot@messenger.example");
                }
                boolean botPage = App.appName.equals("RAY FOR WORKPLACES") ? position == 3 : position == 1;
                rayBtn.setSelected(botPage);
                // The session's current participant is the bot address only while the bot page is
                // shown, and empty on every other page.
                Session.get().setCurrentParticipant(botPage ? "bot@messenger.example" : "");
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Listeners are attached only if valet or door access is known when the GUI is built. Later
     * feature refreshes update the flags but don't attach them. A tap on the selected button,
     * which is the bot page, opens quick actions; otherwise it moves to page 1. A long press
     * always opens quick actions.
     */
    private void setupActionScreen() {
        if (valetAccess || doorAccess) {
            rayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rayBtn.isSelected()) {
                        Intent intent = new Intent(mContext, QuickActionsActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.fab_in, R.anim.fab_out);
                    } else {
                        viewPager.setCurrentItem(1);
                    }
                }
            });

            rayBtn.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Intent intent = new Intent(mContext, QuickActionsActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fab_in, R.anim.fab_out);

                    return true;
                }
            });
        }
    }

    /**
     * Back is handled in priority order. First the bot's message options are closed, then a
     * pending tab back step is unwound, then the pager returns to the home page, and only after
     * that does the default behaviour run. The home page is 2 for Workplaces and 0 otherwise. The
     * chat connection is stopped here only if the default handling actually finished the activity.
     */
    @Override
    public void onBackPressed() {
        Log.v(TAG, "onBackPressed");
        if (getBotFragment() != null && getBotFragment().selectedMessageOptionsLayout != null && getBotFragment().selectedMessageOptionsLayout.getVisibility() == View.VISIBLE) {
            getBotFragment().hideSelectedMessagesOptionsLayout();
        } else if (tabSelected) {
            super.onBackPressed();
            tabSelected = false;
            count = 0;
            onBackPressed();
        } else if (App.appName.equals("RAY FOR WORKPLACES")) {
            if (viewPager.getCurrentItem() != 2 && count == 0) {
                viewPager.setCurrentItem(2);
            } else {
                super.onBackPressed();
                if (isFinishing()) {
                    disconnectChat();
                }
            }
        } else if (viewPager.getCurrentItem() != 0 && count == 0) {
            viewPager.setCurrentItem(0);
        } else if (viewPager.getCurrentItem() == 0 || count != 0) {
            if (count != 0) {
                count = 0;
            }
            super.onBackPressed();
            if (isFinishing()) {
                disconnectChat();
            }
        }
    }


    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_main;
    }


    /**
     * LocalBroadcastManager delivers on the main thread, so fragments and the pager are touched
     * directly here. The first chain handles connection and domain actions. Bot and chat message
     * actions are dispatched again in the second chain below.
     */
    private final BroadcastReceiver connectionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action != null) {
                if (action.equalsIgnoreCase("mobi.ixtevan.getray.fetch_features")) {
                    // Requires an active domain. When its chat-based flag differs from the current
                    // layout, the new value is saved and the pager is rebuilt. That moves the tab
                    // positions used by getBotFragment and getChatsFragment.
                    boolean nowIsChat = DomainManager.getActiveDomain().isChatBased();
                    if (isChat != nowIsChat) {
                        isChat = nowIsChat;
                        S.prefs.setChatLayout(isChat);
                        if (adapter != null) {
                            adapter.initialize(mContext);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    checkFeatures();
                    getBotFragment().dismissAll();
                } else if (action.equalsIgnoreCase("mobi.ixtevan.foochat.action.CONNECTED")) {
                    Log.v("chatservice", "called init chat listener");
                    getChatsFragment().connectedMode();
                    getBotFragment().connectedMode();
                    // Clears notification 11, the unsent-messages notification, five seconds after
                    // connecting. The Handler is bound to the main looper because this runs on the
                    // main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (nm != null)
                                nm.cancel(11);
                        }
                    }, 5000);
                } else if (action.equalsIgnoreCase("mobi.ixtevan.foochat.action.NOT_CONNECTED")) {
                    LogDisplayer.getInstance().displayLogMessage(TAG, "broadcast received NOT_CONNECTED");
                    getChatsFragment().connectingMode();
                    getBotFragment().connectingMode();
                    // Checks the local database off the main thread, then posts or cancels
                    // notification 11.
                    new updateUnsentMessagesNotification().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mContext);

                } else if (action.equalsIgnoreCase("mobi.ixtevan.foochat.action.CONNECTING")) {
                    getChatsFragment().connectingMode();
                    getBotFragment().connectingMode();

                } else if (action.equalsIgnoreCase("mobi.ixtevan.foochat.action.DOMAINS_UNAVAILABLE")) {
                    LogDisplayer.getInstance().displayLogMessage(TAG, "broadcast received DOMAINS_UNAVAILABLE");
                    explicitLogout();
                } else if (action.equalsIgnoreCase("mobi.ixtevan.foochat.action.DOMAINS_SYNC_ERROR")) {
                    LogDisplayer.getInstance().displayLogMessage(TAG, "broadcast received DOMAINS_SYNC_ERROR");

                } else if (action.equalsIgnoreCase("mobi.ixtevan.foochat.action.APP_UPDATE_NEEDED")) {
                    LogDisplayer.getInstance().displayLogMessage(TAG, "broadcast received APP_UPDATE_NEEDED");
                    displayUpdateAppDialog(intent);
                } else if (action.equalsIgnoreCase("mobi.ixtevan.foochat.action.ERROR_CONNECTING")) {

                } else if (action.equalsIgnoreCase("mobi.ixtevan.foochat.action.BOTMESSAGE_RECEIVED")) {

                }
            }
            if (intent.getAction().equalsIgnoreCase("mobi.ixtevan.foochat.action.BOTMESSAGE_RECEIVED")) {
                getBotFragment().connectedMode();
                BaseBotMessage newBotMessage = (BaseBotMessage) intent.getSerializableExtra("bot_message");
                getBotFragment().handleIncomingBotMessage(newBotMessage, false);
            } else if (action.equalsIgnoreCase("mobi.ixtevan.foochat.action.MESSAGE_RECEIVED")) {
                // A message counts as new only when it has no participant or comes from neither
                // the bot nor the current user. It also counts only while the chats page isn't
                // shown; selecting the chats tab clears the flag.
                if (!intent.hasExtra("participant") || (!intent.getStringExtra("participant").equals("bot@messenger.example") && !intent.getStringExtra("participant").equals(S.prefs.getUserID(mContext)))) {
                    LogDisplayer.getInstance().displayLogMessage(TAG, "broadcast received MESSAGE_RECEIVED");
                    if (((isChat && (viewPager.getCurrentItem() != 0)) || (!isChat && (viewPager.getCurrentItem() != 2)))) {
                        newMessageReceived = true;
                    }
                }
            }
        }
    };

    /**
     * These helpers post to the main looper so they can be called from any thread. hideBotDot
     * always clears the stored flag, even when the view doesn't exist yet.
     */
    public static void hideBotDot() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                S.prefs.setBotMessagesUnread(false);
                if (blueDotBot != null) {
                    blueDotBot.setVisibility(View.GONE);
                }
            }
        });
    }

    public static void showBotDot() {
        if (S.prefs.isBotMessagesUnread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    if (blueDotBot != null) {
                        blueDotBot.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * The visibility and unread checks run on the calling thread; only the hide is posted.
     */
    public static void hideChatDot() {
        if (blueDotChat != null && blueDotChat.getVisibility() == View.VISIBLE && !S.prefs.isChatMessagesUnread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    blueDotChat.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The dot is shown only when the chats page isn't current and messages are unread.
     */
    public static void showChatDot() {
        if (viewPager != null) {
            if (((App.appName.equals("RAY FOR WORKPLACES") && (viewPager.getCurrentItem() != 0)) ||
                    (S.prefs.isChat() && (viewPager.getCurrentItem() != 0)) ||
                    (!S.prefs.isChat() && (viewPager.getCurrentItem() != 2)))) {
                if (blueDotChat != null && S.prefs.isChatMessagesUnread()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            blueDotChat.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    }

    /**
     * Static so the task holds no reference to the activity; the context comes in as its argument.
     */
    private static class updateUnsentMessagesNotification extends AsyncTask<Context, Void, Void> {

        @Override
        protected Void doInBackground(Context... mContext) {
            Cursor unsentMessagesCursor = DB.getInstance(mContext[0]).getUnsentChatMessages();
            // Moves onto the first row before the count check. The do-while relies on this to read
            // that row first.
            unsentMessagesCursor.moveToNext();
            if (unsentMessagesCursor.getCount() >= 1) {
                do {
                    String mID = unsentMessagesCursor.getString(unsentMessagesCursor.getColumnIndex("_id"));
                    String mParticipant = unsentMessagesCursor.getString(unsentMessagesCursor.getColumnIndex("PARTICIPANT"));
                    String body = unsentMessagesCursor.getString(unsentMessagesCursor.getColumnIndex("MESSAGE"));
                    int mStatus = unsentMessagesCursor.getInt(unsentMessagesCursor.getColumnIndex("STATUS"));
                    String logMessage = "Unsent Message Body is: " + body + ", and its Status is: " + mStatus + ", messageID is: " + mID + ", participant is: " + mParticipant;
                } while (unsentMessagesCursor.moveToNext());
                sendNotificationForUnsentMessages(mContext[0]);
            } else {
                final NotificationManager nm = (NotificationManager) mContext[0].getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null)
                    nm.cancel(11);
            }
            unsentMessagesCursor.close();
            return null;
        }

        /**
         * Notification ID 11 is shared with the cancels in the CONNECTED handler and in
         * doInBackground. The channel ID here must match the one passed to setChannelId.
         */
        private void sendNotificationForUnsentMessages(Context mContext) {
            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = mContext.getString(R.string.app_name);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                String CHANNEL_ID = "unsentMessagesChannel";
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                // Register the channel with the system. You can't change the importance
                // or other notification behaviors after this.
                if (mNotificationManager != null) {
                    // Creating a channel that already exists keeps its original importance, so
                    // repeating this on each notification changes nothing there.
                    mNotificationManager.createNotificationChannel(mChannel);
                }
            }
            Intent resultIntent = new Intent(mContext.getApplicationContext(), MainActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification.Builder mBuilder = new Notification.Builder(mContext);
            mBuilder.setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(mContext.getString(R.string.unsent_messages))
                    .setContentText(mContext.getString(R.string.you_currently_have_unsent_messages))
                    .setContentIntent(resultPendingIntent);
            // Notification.Builder.setColor exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setColor(mContext.getResources().getColor(R.color.color_app));
            }
            // Ongoing keeps the user from swiping it away; auto-cancel still removes it when
            // tapped.
            mBuilder.setOngoing(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setChannelId("unsentMessagesChannel");
            }
            mBuilder.setAutoCancel(true);
            if (mNotificationManager != null) {
                mNotificationManager.notify(11, mBuilder.build());
            }
        }
    }

    /**
     * The flag keeps register and unregister paired, so each runs at most once per registration.
     */
    private void unregisterReceiver() {
        if (isReceiverRegistered) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "unregisterReceiver");
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(connectionBroadcastReceiver);
            isReceiverRegistered = false;
        }
    }

    private void registerReceiver(IntentFilter intentFilter) {
        if (!isReceiverRegistered) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "registerReceiver");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(connectionBroadcastReceiver, intentFilter);
            isReceiverRegistered = true;
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    private void connectChat() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "connectChat");
        RayChatHandler.getInstance().start();
    }

    private void disconnectChat() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "disconnectChat");
        RayChatHandler.getInstance().stop();
    }

}
