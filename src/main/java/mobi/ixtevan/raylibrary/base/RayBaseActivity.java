package mobi.ixtevan.raylibrary.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.Session;
import mobi.ixtevan.raylibrary.activity.LoginBlockedActivity;
import mobi.ixtevan.raylibrary.activity.LoginEmailActivity;
import mobi.ixtevan.raylibrary.data.system_permissions.OnRayPermissionsCallback;
import mobi.ixtevan.raylibrary.data.system_permissions.RayDeniedPermission;
import mobi.ixtevan.raylibrary.data.system_permissions.RayPermissionsHandler;
import mobi.ixtevan.raylibrary.object.User;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;

/**
 * Base of every screen of the app: sets up the RayToolbar from toolbarConfig(), tracks the screen in
 * analytics, reacts to the session broadcasts (logout, blocked, invalid device, maintenance) and
 * requests runtime permissions through RayPermissionsHandler.
 */
public abstract class RayBaseActivity extends MyBaseActivity implements OnRayPermissionsCallback {

    protected RayToolbar toolbar;

    // analytics screen name; getGANAme() unless the screen sets it
    protected String pageName;

    public boolean shouldMakeGradient = false;

    // media picked for the chat / form shown by this activity (set by MediaPreviewFragment, "GALLERY" or "VIDEO")
    public String mediaPath = "";
    public String mediaType;

    private RayPermissionsHandler permissionsHandler = new RayPermissionsHandler(this);

    private AlertDialog updateAppDialog;

    /**
     * @return the header of this screen, or null for a screen without the RayToolbar
     */
    protected ToolbarConfig toolbarConfig() {
        return null;
    }

    /**
     * @return the screen name reported to analytics, or null to report nothing
     */
    public String getGANAme() {
        return null;
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        ToolbarConfig config = toolbarConfig();
        if (config != null) {
            toolbar = (RayToolbar) findViewById(R.id.toolbar);
            toolbar.setupHeader(this, config);
            if (shouldMakeGradient) {
                toolbar.setGradientLayout();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String screenName = pageName != null ? pageName : getGANAme();
        if (screenName != null) {
            Tracker tracker = App.from(this).getDefaultTracker();
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    protected void trackEvent(String eventName) {
        Tracker tracker = App.from(this).getDefaultTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(pageName != null ? pageName : getGANAme())
                .setAction(eventName)
                .build());
    }

    protected void showAlert(String title, String message) {
        showMessageDialog(title, message, null);
    }

    public void hideKeyboard(Activity activity) {
        S.hideKeyboard(activity);
    }

    // =============================== SESSION ===============================

    /**
     * Logs the user out of the app: ends the session on the server (silently; the request carries the session, which
     * goes with the local data right after), forgets the login and goes back to the login screen.
     */
    protected void explicitLogout() {
        FooPetition logout = FooPetition.logout(this);
        logout.getTalab().addHeader("x-session", Session.getSession());
        logout.run();
        clearLogin();
        startActivity(getLoginIntent());
        finish();
    }

    @Override
    protected void logout(Intent intent) {
        explicitLogout();
    }

    @Override
    protected void block(Intent intent) {
        User user = S.prefs.getUserProfile();
        String email = user != null ? user.getEmail() : null;
        clearLogin();

        Intent blockedIntent = new Intent(this, LoginBlockedActivity.class);
        blockedIntent.putExtra("EMAIL", email);
        startActivities(new Intent[]{getLoginIntent(), blockedIntent});
        finish();
    }

    @Override
    protected void blockDevice(Intent intent) {
        block(intent);
    }

    @Override
    protected void invalidDevice(Intent intent) {
        showMessageDialog(getString(R.string.error), intent.getStringExtra("message"),
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        explicitLogout();
                    }
                });
    }

    @Override
    protected void maintenanceMode(Intent intent) {
        showMessageDialog(getString(R.string.app_name), intent.getStringExtra("message"), null);
    }

    private void clearLogin() {
        App.from(this).clearAllCacheAndDB();
        Cacher.get().empty();
        Session.setSession(null);
        Session.setUserid(null);
        Session.reset();
    }

    private Intent getLoginIntent() {
        Intent intent = new Intent(this, LoginEmailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    private void showMessageDialog(String title, String message, DialogInterface.OnDismissListener onDismissListener) {
        if (isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .create();
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        dialog.show();
    }

    // ============================== APP UPDATE =============================

    /**
     * Forced update (APP_UPDATE_NEEDED broadcast, extras title, body, button, url): a dialog that cannot be
     * dismissed; its button opens the update url, or the app's store page when there is none.
     */
    protected void displayUpdateAppDialog(Intent intent) {
        if (isFinishing() || (updateAppDialog != null && updateAppDialog.isShowing())) {
            return;
        }
        final String url = intent.getStringExtra("url");
        String button = intent.getStringExtra("button");

        updateAppDialog = new AlertDialog.Builder(this)
                .setTitle(intent.getStringExtra("title"))
                .setMessage(intent.getStringExtra("body"))
                .setPositiveButton(button != null && !button.isEmpty() ? button : getString(R.string.ok), null)
                .setCancelable(false)
                .create();
        updateAppDialog.setCanceledOnTouchOutside(false);
        updateAppDialog.show();
        // replaces the default listener so that the dialog stays after the click
        updateAppDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUpdatePage(url);
            }
        });
    }

    private void openUpdatePage(String url) {
        if (url != null && !url.isEmpty()) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        }
    }

    // ============================= PERMISSIONS =============================

    /**
     * Requests the runtime permissions; the answer comes to the OnRayPermissionsCallback methods.
     */
    protected void requestPermissions(String... permissions) {
        permissionsHandler.requestPermissions(this, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionsHandler.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted() {
    }

    @Override
    public void onPermissionsCancelled() {
    }

    @Override
    public void onPermissionsDenied(List<RayDeniedPermission> deniedPermissions) {
    }

    @Override
    public void onPermissionsError() {
    }
}
