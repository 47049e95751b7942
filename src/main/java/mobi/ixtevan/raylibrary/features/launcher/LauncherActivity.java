package mobi.ixtevan.raylibrary.features.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.IntroActivity;
import mobi.ixtevan.raylibrary.activity.LoginEmailActivity;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.features.launcher.data_sync.LauncherDataSyncManager;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;

/**
 * Routes app start: with no saved session it goes to login. With an active domain whose data is
 * already present, it starts a sync without listening and moves on after 400 ms. In every other
 * case it starts a sync with a local broadcast receiver registered and waits for the sync
 * broadcasts to decide between continuing, showing a retry panel, logging out or prompting for an
 * update. isReceiverRegistered is shared by register and unregister so repeated calls from retry,
 * finish and onDestroy stay balanced.
 */
public class LauncherActivity extends RayBaseActivity {

    public LauncherDataSyncManager launcherDataSyncManager = new LauncherDataSyncManager();

    /**
     * Guards the LocalBroadcastManager registration so it happens at most once and is undone at
     * most once.
     */
    private boolean isReceiverRegistered = false;

    private static final String TAG = "jadLauncher";

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_launcher;
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        showSplashLoading();

        checkActiveSession();
    }

    @Override
    public void finish() {
        // Unregisters on every redirect, since each one calls finish. onDestroy repeats the call
        // for other exits, and the flag turns the second call into a no-op.
        super.finish();
        unregisterLocalReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterLocalReceiver();
    }

    private void displayDataSyncFailed() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "displayDataSyncFailed");
        findViewById(R.id.llError).setVisibility(View.VISIBLE);
        // Retry restarts the sync with the receiver requested; if it is still registered,
        // registerLocalBroadcastReceiver skips re-registering it. The error panel is then hidden
        // again.
        findViewById(R.id.btnRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSync(true);
                showSplashLoading();
            }
        });
    }

    private void showSplashLoading() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "showSplashLoading");
        findViewById(R.id.llError).setVisibility(View.GONE);
    }

    private void checkActiveSession() {
        if (!S.prefs.isLoggedIn(getBaseContext())) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "No active session found");
            redirectToLogin();
        } else {
            LogDisplayer.getInstance().displayLogMessage(TAG, "Active session found");
            checkActiveDomain();
        }
    }

    private void redirectToLogin() {
        startActivity(new Intent(this, LoginEmailActivity.class));
        finish();
    }

    private void redirectToNextActivity(boolean withDelay) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "redirectToNextActivity with delay "+withDelay);

        // 400 ms when existing data lets the app move on while a sync runs; 0 when the
        // sync-complete broadcast has already arrived.
        int delay = withDelay ? 400 : 0;

        // Uses the looper of the calling thread, so the redirect runs on the same thread that
        // scheduled it.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Intro is shown only when both the stored preference and the app-wide flag allow
                // it; otherwise the main screen opens.
                if (S.prefs.isShouldShowIntro(mContext) && App.allowIntroActivity) {
                    startActivity(new Intent(getBaseContext(), IntroActivity.class));
                } else {
                    startActivity(new Intent(getBaseContext(), MainActivity.class));
                }
                // Closing the launcher here also unregisters the receiver through the finish
                // override.
                finish();
            }
        }, delay);
    }

    private void logoutAndClose() {
        explicitLogout();
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }

    private void checkActiveDomain(){
        // Without an active domain there is nothing to show yet, so the sync runs with the
        // receiver and its broadcasts drive the next step.
        if (DomainManager.getActiveDomain() != null) {
            checkActiveDomainData();
        } else {
            startSync(true);
        }
    }

    private void checkActiveDomainData(){
        if (launcherDataSyncManager.isActiveDomainDataAvailable()) {
            // Data is already available, so the sync is started without the receiver and its
            // results are not listened for; the user proceeds after the delay.
            startSync(false);
            redirectToNextActivity(true);
        } else {
            startSync(true);
        }
    }

    private void startSync(boolean shouldRegisterReceiver){
        LogDisplayer.getInstance().displayLogMessage(TAG, "startSync");

        if (shouldRegisterReceiver){
            // Registered before the sync starts so that broadcasts sent by the sync are delivered
            // to this receiver.
            registerLocalBroadcastReceiver();
        }
        launcherDataSyncManager.start(getApplicationContext());
    }

    private final BroadcastReceiver syncBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Intents without an action, or with an action not listed here, are ignored; actions
            // are matched case-insensitively.
            if (action != null) {
                if(action.equalsIgnoreCase("mobi.ixtevan.foochat.action.DOMAINS_SYNC_ERROR")) {
                    LogDisplayer.getInstance().displayLogMessage(TAG, "broadcast received DOMAINS_SYNC_ERROR");

                    displayDataSyncFailed();
                    //show error, display retry
                }
                else if(action.equalsIgnoreCase("mobi.ixtevan.foochat.action.DOMAINS_SYNC_COMPLETED")) {
                    // Only logged: the launcher waits for DOMAIN_DATA_SYNC_COMPLETED before moving
                    // on.
                    LogDisplayer.getInstance().displayLogMessage(TAG, "broadcast received DOMAINS_SYNC_COMPLETED");

                    //do nothing
                }
                else if (action.equalsIgnoreCase("mobi.ixtevan.foochat.action.DOMAINS_UNAVAILABLE")) {
                    LogDisplayer.getInstance().displayLogMessage(TAG, "broadcast received DOMAINS_UNAVAILABLE");

                    logoutAndClose();
                }
                else if (action.equalsIgnoreCase("mobi.ixtevan.foochat.action.DOMAIN_DATA_SYNC_COMPLETED")) {
                    LogDisplayer.getInstance().displayLogMessage(TAG, "broadcast received DOMAIN_DATA_SYNC_COMPLETED");

                    // No delay here, because the data sync has already finished.
                    redirectToNextActivity(false);
                }
                else if (action.equalsIgnoreCase("mobi.ixtevan.foochat.action.DOMAIN_DATA_SYNC_ERROR")) {
                    LogDisplayer.getInstance().displayLogMessage(TAG, "broadcast received DOMAIN_DATA_SYNC_ERROR");

                    displayDataSyncFailed();
                }
                else if (action.equalsIgnoreCase("mobi.ixtevan.foochat.action.APP_UPDATE_NEEDED")) {
                    LogDisplayer.getInstance().displayLogMessage(TAG, "broadcast received APP_UPDATE_NEEDED");

                    displayUpdateAppDialog(intent);
                }
            }
        }
    };


    private void registerLocalBroadcastReceiver() {
        if (!isReceiverRegistered) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "registerReceiver");

            IntentFilter filter = new IntentFilter();
            filter.addAction("mobi.ixtevan.foochat.action.DOMAINS_SYNC_ERROR");
            filter.addAction("mobi.ixtevan.foochat.action.DOMAINS_SYNC_COMPLETED");
            filter.addAction("mobi.ixtevan.foochat.action.DOMAINS_UNAVAILABLE");
            filter.addAction("mobi.ixtevan.foochat.action.DOMAIN_DATA_SYNC_COMPLETED");
            filter.addAction("mobi.ixtevan.foochat.action.DOMAIN_DATA_SYNC_ERROR");
            filter.addAction("mobi.ixtevan.foochat.action.APP_UPDATE_NEEDED");

            LocalBroadcastManager.getInstance(mContext).registerReceiver(syncBroadcastReceiver, filter);
        }

        // Set to true even when registration was skipped, which leaves the flag unchanged in that
        // case.
        isReceiverRegistered = true;
    }

    /**
     * Safe to call several times; the flag is reset only after an actual unregister, so a later
     * sync can register again.
     */
    public void unregisterLocalReceiver() {
        if (isReceiverRegistered) {
            LogDisplayer.getInstance().displayLogMessage(TAG, "unregisterReceiver");

            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(syncBroadcastReceiver);
            isReceiverRegistered = false;
        }
    }
}
