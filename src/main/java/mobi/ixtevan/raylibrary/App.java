/*
 * Sets up the application: it builds the dependency-injection component, points the HTTP petition
 * layer at the API base URL, and registers framework features such as fonts, loaders, error
 * reporting, analytics, image loading, languages and overlays, each keyed by a resource id.
 * onPostCreate then initialises the cache and the session and attaches a process-lifecycle
 * observer. That observer sets the static isInBackground flag on every foreground or background
 * transition and sends a matching local broadcast. The class also offers shared helpers: a lazily
 * built analytics tracker, joinDiscussion, which joins a chat node off the main thread before
 * opening the chat screen, and updateEvent, which hands event edits or deletions to a background
 * service.
 */
package mobi.ixtevan.raylibrary;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.multidex.MultiDex;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.framework.FooApplication;
import mobi.ixtevan.framework.feature.analytics.FeatureAnalytics;
import mobi.ixtevan.framework.feature.errorreporting.FeatureErrorReporting;
import mobi.ixtevan.framework.feature.fonts.FeatureFonts;
import mobi.ixtevan.framework.feature.imageloading.FeatureImageLoading;
import mobi.ixtevan.framework.feature.language.FeatureMultiLanguage;
import mobi.ixtevan.framework.feature.overlay.FeatureActivityOverlay;
import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.raylibrary.BeaconLocator.injection.component.ApplicationComponent;
import mobi.ixtevan.raylibrary.BeaconLocator.injection.component.DaggerApplicationComponent;
import mobi.ixtevan.raylibrary.BeaconLocator.injection.module.ApplicationModule;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.features.attendance.view.AttendanceFragment;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.object.bot.BotServiceObject;
import mobi.ixtevan.raylibrary.object.chat.Group;
import mobi.ixtevan.raylibrary.section.chats.ChatActivity;
import mobi.ixtevan.raylibrary.service.UpdateEventService;
import mobi.ixtevan.raylibrary.utils.RayLoader;
import mobi.ixtevan.raylibrary.utils.RayUrlServer;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.chat.DB;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;
import mobi.ixtevan.raylibrary.xmpp.management.RayChatHandler;

import org.jivesoftware.smackx.pubsub.Affiliation;

public class App extends FooApplication {
    // Google Analytics tracking id
    private static final String UA = "UA-XXXXXXXX-X";
    /**
     * Assigned only at the end of onConfigure, so getAppContext returns null if it is called
     * before configuration has run.
     */
    private static Context mContext;


    /**
     * Stays empty until onConfigure reads the app_name string resource into it.
     */
    public static String appName = "";
    public static boolean isNotRay = false;
    public static boolean hasDefaultLoader = false;
    public static boolean isGradient = false;
    public static boolean allowCreditCard = false;
    public static boolean allowIntroActivity = false;

    public static Context getAppContext() {
        return mContext;
    }

    protected Tracker mTracker;
    private Intent serviceIntent;
    /**
     * Starts as true and is switched by AppLifeCycle on process ON_START and ON_STOP;
     * broadcastLifecycleUpdates reads it to pick the broadcast action.
     */
    public static boolean isInBackground = true;
    public static ArrayList<String> activeRequests = new ArrayList<String>();

    /**
     * Casts the application context, so it throws ClassCastException if the running Application is
     * not an App.
     */
    public static App from(Context context) {
        return (App) context.getApplicationContext();
    }

    @Override
    public void onConfigure(FooApplication.Config config) {

        // Clears the inherited DEBUG flag before any feature is registered below.
        DEBUG = false;

        // getComponent returns this component, so it is null until this line has run.
        applicationComponent = DaggerApplicationComponent.builder()
                .applicationModule(new ApplicationModule(this))
                .build();

        // Production and sandbox use the same base URL, so switching the petition layer's mode
        // does not change the endpoint.
        FooPetition.setServer(RayUrlServer.local("https://api.chatservice.example/api/v1/"));
        FooPetition.setServersandbox(RayUrlServer.local("https://api.chatservice.example/api/v1/"));

        // Maps each font style key to an asset path; the map is bundled into the fonts feature.
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("default", "fonts/Kaff-Regular.OTF");
        properties.put("bold", "fonts/Kaff-SemiBold.OTF");
        properties.put("light", "fonts/Kaff-Light.OTF");

        config.addFeature(R.id.feature_fonts,
                FeatureFonts.class,
                FeatureFonts.buildWithHashMapBundle(properties));

        config.addFeature(R.id.ray_loader,
                RayLoader.class,
                RayLoader.build(R.layout.layout_loader, getApplicationContext()));

        config.addFeature(R.id.feature_errorreporting,
                FeatureErrorReporting.class,
                FeatureErrorReporting.build(RayUrlServer.local("https://reports.example/report/crash"),
                        R.string.an_error_has_occurred,
                        R.string.an_error_has_occurred,
                        R.mipmap.ic_launcher));

        config.addFeature(R.id.feature_googleanalytics,
                FeatureAnalytics.class,
                FeatureAnalytics.build());

        config.addFeature(R.id.feature_imageloading,
                FeatureImageLoading.class,
                FeatureImageLoading.build());

        // The boolean array runs parallel to the language codes, so its single true entry pairs
        // with "ar"; "en" is passed for both of the last two arguments.
        config.addFeature(R.id.feature_multilanguage,
                FeatureMultiLanguage.class,
                FeatureMultiLanguage.build(new String[]{"en", "ar", "de"},
                        new boolean[]{false, true, false}, "en", "en"));

        new RayLoader();
        config.addFeature(R.id.feature_overlay_loader,
                RayLoader.class,
                RayLoader.build(R.layout.layout_loader, getApplicationContext()));

        config.addFeature(R.id.feature_overlay_retry,
                FeatureActivityOverlay.class,
                FeatureActivityOverlay.build(R.layout.layout_retry) );

        // The static context and app name are set only after every feature has been added.
        mContext = getApplicationContext();
        appName = getString(R.string.app_name);
    }

    @Override
    public void onPostCreate() {

        // Session is initialised here, and AttachmentDownloadTask later reads Session.getSession()
        // for its request header.
        Cacher.init(this);
        Session.init(this);

        LogDisplayer.getInstance().displayLogMessage(TAG + "JAD","app on create");

        registerLifeCycleHandler();
    }

    /**
     * Clears the preferences through S.prefs and then calls clearTables on the DB instance; both
     * calls use the application context.
     */
    public void clearAllCacheAndDB()
    {
        S.prefs.clearPrefs(getApplicationContext());
        DB.getInstance(getApplicationContext()).clearTables();
    }

    /**
     * synchronized so that two threads making the first call together still create only one
     * tracker; every later call returns the cached instance.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(UA);
        }
        return mTracker;
    }


    /**
     * Package-private and set in onConfigure; it is null if getComponent is called before that.
     */
    ApplicationComponent applicationComponent;
    public ApplicationComponent getComponent() {
        return applicationComponent;
    }

    /**
     * Only SRV_EVENT_EDIT and SRV_EVENT_DELETE start UpdateEventService; any other state does
     * nothing. For example, SRV_EVENT_DELETE with event_id "42" sends the extras event_id="42" and
     * state="delete". serviceIntent is overwritten on each call.
     */
    public void updateEvent(BotServiceObject.ServiceStateEnum state, String event_id, ContentResolver cr, Context context) {
        switch (state) {
            case SRV_EVENT_EDIT:
                serviceIntent = new Intent(context, UpdateEventService.class);
                serviceIntent.putExtra("event_id", event_id);
                serviceIntent.putExtra("state", "edit");
                context.startService(serviceIntent); //Starting the service
                break;
            case SRV_EVENT_DELETE:
                serviceIntent = new Intent(context, UpdateEventService.class);
                serviceIntent.putExtra("event_id", event_id);
                serviceIntent.putExtra("state", "delete");
                context.startService(serviceIntent); //Starting the service
                break;
        }
    }



    /**
     * Opens the chat screen for nodeName. If the active domain has no group for that node, or the
     * user is not a member, it first subscribes and saves the group on a background thread.
     */
    public static void joinDiscussion(final RayBaseActivity activity, final String nodeName, final Context context,
                                      final boolean isChannel) {
        // A one-element array lets the anonymous task replace the group from doInBackground while
        // the captured variable stays final.
        final Group[] discussionGroup = {DomainManager.getActiveDomain().getGroupsMap().get(nodeName)};
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The loader is shown only when a join is needed, but onPostExecute hides it in
                // every case.
                if (discussionGroup[0] == null || discussionGroup[0].isNotMember()) {
                    activity.showLoader();
                }
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                activity.hideLoader();
                // The chat opens only if a group already existed or saveGroupWithNode returned
                // one; otherwise the loader closes and nothing else happens.
                if (discussionGroup[0] != null) {
                    Intent intent = new Intent(activity, ChatActivity.class);
                    intent.putExtra("participant", nodeName);
                    intent.putExtra("domain_id", discussionGroup[0].getDomainID());
                    intent.putExtra("nickname", discussionGroup[0].getTitle());
                    intent.putExtra("avatarurl", discussionGroup[0].getImgAvatarSm());
                    activity.startActivity(intent);
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                try {
                    // Join order: subscribe to the node, give the current user the member
                    // affiliation when it is a channel, save the group from the node, mark it as a
                    // member and channel, then store it with Domain.addOrUpdateGroup.
                    if (discussionGroup[0] == null || discussionGroup[0].isNotMember()) {
                        RayChatHandler rayChatHandler = RayChatHandler.getInstance();
                        rayChatHandler.subscribeToNode(nodeName);
                        if (isChannel) {
                            rayChatHandler.changeGroupAffiliations(nodeName, Affiliation.Type.member, S.prefs
                                    .getUserID(context));
                        }
                        discussionGroup[0] = rayChatHandler.saveGroupWithNode(nodeName, true);
                        // If no group could be saved, the task ends here and onPostExecute does
                        // not open the chat.
                        if (discussionGroup[0] == null)
                            return null;
                        discussionGroup[0].setNotMember(false);
                        discussionGroup[0].setIsChannel(isChannel);
                        Domain.addOrUpdateGroup(discussionGroup[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called after super.attachBaseContext so that a base context exists when MultiDex loads
        // the secondary dex files.
        MultiDex.install(this);
    }

    /**
     * Keeps the new observer in appLifeCycle so that unRegisterLifeCycleHandler can remove the
     * same instance.
     */
    public void registerLifeCycleHandler() {
        LogDisplayer.getInstance().displayLogMessage(TAG + "JAD","app registerLifeCycleHandler");
        appLifeCycle = new AppLifeCycle();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(appLifeCycle);
    }

    public void unRegisterLifeCycleHandler() {
        LogDisplayer.getInstance().displayLogMessage(TAG + "JAD","app unRegisterLifeCycleHandler");
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(appLifeCycle);
    }

    private AppLifeCycle appLifeCycle;
    private AttendanceFragment.AttendanceStatusBroadcastReceiver receiver;

    /**
     * A non-static inner class, so its handlers can call the outer broadcastLifecycleUpdates.
     */
    public class AppLifeCycle implements LifecycleObserver {
        private final String TAG = AppLifeCycle.class.getSimpleName();

        /**
         * ProcessLifecycleOwner sends ON_START when the app's first activity starts and ON_STOP
         * after the last one stops, so these handlers track the whole app rather than a single
         * screen.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onMoveToForeground() {
            LogDisplayer.getInstance().displayLogMessage(TAG, "onMoveToForeground");
            App.isInBackground = false;
            broadcastLifecycleUpdates();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onMoveToBackground() {
            LogDisplayer.getInstance().displayLogMessage(TAG, "onMoveToBackground");
            App.isInBackground = true;
            broadcastLifecycleUpdates();
        }
    }

    /**
     * The action is chosen from isInBackground. For example, after onMoveToBackground sets it to
     * true, the broadcast action is APP_IN_BACKGROUND. LocalBroadcastManager delivers only to
     * receivers registered in this process.
     */
    private void broadcastLifecycleUpdates() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "sendOnlineToServer");

        Intent intent = new Intent();
        intent.setAction(isInBackground ? "mobi.ixtevan.foochat.action.APP_IN_BACKGROUND"
                : "mobi.ixtevan.foochat.action.APP_IN_FOREGROUND");
        LocalBroadcastManager.getInstance(this.getApplicationContext())
                .sendBroadcast(intent);
    }
}
