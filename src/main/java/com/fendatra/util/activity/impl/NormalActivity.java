/*
 * Base activity that reports its create, resume, pause and destroy steps to the application
 * object, starts and stops EasyTracker with the activity, and fixes fonts on every content view it
 * sets. Toasts, alert dialogs and the single loading dialog are all posted through one Handler
 * created in onCreate, so they run on the thread that created the activity. The v, e, d and i
 * overload groups each forward their argument unchanged to the Logger that L returns for that
 * level. A subclass must let onCreate run before using any dialog method, since the Handler is
 * null until then.
 */
package com.fendatra.util.activity.impl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.fendatra.space.FendatraApplication;
import com.fendatra.util.fonts.FontProvider;
import com.fendatra.util.fonts.FontUtils;
import com.fendatra.util.logging.L;
import com.fendatra.util.logging.Logger;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class NormalActivity extends FragmentActivity {
    /**
     * Set to this activity in onCreate and used as the context for alert dialogs; null before
     * onCreate runs.
     */
    protected Context mContext;
    
    /**
     * Used for showing and dismissing modal dialogs
     */
    private Dialog dialog;

    /**
     * Used by showMessage*, showMessageDialog, showLoadingDialog and
     * dismissLoadingDialog. It wraps the dialog code in a Runnable object and make sure it is done on the UI-Thread. (Even if the
     * method call is done from an {@link AsyncTask}'s <code>onPreExecute()</code> or other background-thread)
     */
    private Handler dialogHandler;

    /**
     * Root of the current content view, stored by both setContentView overloads and returned by
     * getView; null until one of them runs.
     */
    View mView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ((FendatraApplication) getApplication()).notifyCreate();
        // mContext and the Handler are both set here, and both must exist before any of the
        // posting methods below is called.
        mContext = this;
        // Initialize the dialog handler
        dialogHandler = new Handler();
    }
    
    @Override
    protected void onResume() {
        // notifyResume runs after super.onResume while notifyPause runs before super.onPause, so
        // both notifications fall inside the span in which the activity is resumed.
        super.onResume();
        ((FendatraApplication) getApplication()).notifyResume();
    }
    
    @Override
    protected void onPause() {
        ((FendatraApplication) getApplication()).notifyPause();
        super.onPause();
    }
    
    // Google Analytics
    @Override
    public void onStart() {
        // EasyTracker is started after the superclass onStart and stopped in onStop, pairing one
        // activityStart with one activityStop per visible period.
        super.onStart();
        // Required for google analytics
        EasyTracker.getInstance(this).activityStart(this);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * Prohibits the orientation of the screen from following the sensor while the current orientation is undefined
     */
    protected void lockOrientation() {
        // Only acts when the configuration orientation is undefined; in portrait or landscape the
        // requested orientation is left unchanged and the call does nothing.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_UNDEFINED) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }

    protected void unlockOrientation() {
        // Uses the same undefined-orientation condition as lockOrientation, resetting the request
        // to unspecified so the system chooses again.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_UNDEFINED) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
    
    /**
     * Hides the soft-keyboard for the current window
     */
    public void hideSoftKeyboard() {
        // Without a focused view there is no window token to pass, so the call does nothing.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Shows the soft-keyboard on the specified view 
     * @param targetView
     */
    public void showSoftKeyboard(View targetView) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Focus is requested before showSoftInput because the input method serves the focused
        // view; targetView must not be null.
        targetView.requestFocus();

        inputMethodManager.showSoftInput(targetView, 0);
    }
    
    /**
     * Inflates and fills the appropriate fonts for all the elements in a view. 
     * @param resource
     * @return
     */
    public final View inflate(int resource) {
        // Inflated with no parent, so the root's layout params from the XML are not resolved
        // against a container.
        final View v = getLayoutInflater().inflate(resource, null);
        // Any exception from font fixing is swallowed, so the view is still returned rather than
        // failing the inflate.
        try {
            FontUtils.fix(v, getFendatraFontProvider());
        } catch (Exception e) {
        }

        return v;
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        // Delegates only; inflate calls this method, so a subclass override changes how inflate
        // builds views.
        return super.getLayoutInflater();
    }

    public void showMessageShort(final String message) {
        // The short and long variants differ only in the Toast duration passed to showMessage.
        showMessage(message, Toast.LENGTH_SHORT);
    }

    public void showMessageLong(final String message) {
        showMessage(message, Toast.LENGTH_LONG);
    }

    /**
     * Shows a {@link Toast} message
     * 
     * @param message
     * @param length Any of {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
     */
    private void showMessage(final String message, final int length) {
        // The message and length are captured by the posted Runnable; the Toast is built when the
        // Handler runs it, not at call time.
        dialogHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(NormalActivity.this, message, length).show();
            }
        });
    }

    public void showMessageDialog(final String title, final String message, final DialogInterface.OnDismissListener listener) {
        dialogHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each call builds a new AlertDialog from mContext and never stores it in the
                // dialog field, so several message dialogs can be open at once and
                // dismissLoadingDialog does not close them.
                final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                dialog.setTitle(title);
                dialog.setMessage(message);
                // A null listener leaves the dismiss listener unset.
                if (listener != null)
                    dialog.setOnDismissListener(listener);
                // The only button is a neutral OK that dismisses the dialog, which in turn fires
                // the dismiss listener when one was given.
                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }
    
    /**
     * Shows a progress dialog on the screen
     * 
     * @param title
     * @param message
     */
    public void showLoadingDialog(final String title, final String message) {
        dialogHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any previous loading dialog is dismissed before the field is replaced, so only
                // one is tracked at a time; once the activity is finishing the old one is left as
                // it is.
                if (dialog != null && !isFinishing())
                    dialog.dismiss();
                // The true argument makes the progress indeterminate; ProgressDialog.show already
                // displays the dialog it returns.
                dialog = ProgressDialog.show(NormalActivity.this, title, message, true);
                dialog.show();
            }
        });
    }

    /**
     * Dismisses the currently showing loading dialog (if any)
     */
    public void dismissLoadingDialog() {
        dialogHandler.post(new Runnable() {
            @Override
            public void run() {
                // Nothing to dismiss when no loading dialog has been shown yet.
                if (dialog == null) {
                    return;
                }

                // Dismissal is skipped while the activity is finishing; the field keeps its
                // reference after dismissing.
                if (!isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        ((FendatraApplication) getApplication()).notifyDestroy();
        super.onDestroy();
    }
    
    public FontProvider getFendatraFontProvider() {
        // Reads the provider from the application singleton on each call; inflate and
        // setContentView use it for font fixing.
        return FendatraApplication.get().getFontProvider();
    }
    
    @Override
    public void setContentView(int layoutResID) {
        // Routes through inflate so fonts are fixed before the view is attached, and keeps the
        // root in mView for getView.
        mView = inflate(layoutResID);
        super.setContentView(mView);
    }
    
    @Override
    public void setContentView(View view) {
        // Same font fixing as inflate, failures swallowed, applied to a view the caller has
        // already built.
        try {
            FontUtils.fix(view, getFendatraFontProvider());
        } catch (Exception e) {
        }
        mView = view;
        super.setContentView(mView);
    }
    
    /**
     * Final, so subclasses cannot replace it; returns null before any setContentView call.
     */
    protected final View getView() {
        return mView;
    }
    
    /**
     * @see {@link NormalActivity#trackClick(String, String, String, long)}
     * @param action
     * @param label
     * @param category
     * @return
     */
    protected boolean trackClick(final String action, final String label, final String category) {
        // Delegates with a value of 0.
        return trackClick(action, label, category, 0l);
    }
    
    /**
     * Tracks clicks on google analytics according to the provided arguments
     * @param action
     * @param label
     * @param category
     * @param value
     * @return
     */
    protected boolean trackClick(final String action, final String label, final String category, final long value) {
        // createEvent takes category first, then action, label and value, so this method reorders
        // its own parameters; any exception is printed and reported as false instead of being
        // thrown.
        try {
            EasyTracker.getInstance(this).send(MapBuilder.createEvent(category, action, label, value).build());
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    protected boolean trackPage(final String name) {
        try {
            Tracker easyTracker = EasyTracker.getInstance(this);
            // The &cd field is set on the tracker itself, so the screen name stays on later hits
            // from this tracker, not only the app view sent next.
            easyTracker.set("&cd", name);
            easyTracker.send(MapBuilder.createAppView().build());
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Each of these helpers fetches its logger from L on every call; none is cached in the
     * activity.
     */
    private Logger getVerboseLogger() {
        return L.v();
    }
    
    private Logger getErrorLogger() {
        return L.e();
    }
    
    private Logger getDebugLogger() {
        return L.d();
    }

    private Logger getInfoLogger() {
        return L.i();
    }

    // --

    public void v(String message) {
        // Each v overload passes its argument unchanged to the matching log overload of the
        // verbose logger; formatting happens there.
        getVerboseLogger().log(message);
    }

    public void v(boolean message) {
        getVerboseLogger().log(message);
    }

    public void v(char message) {
        getVerboseLogger().log(message);
    }

    public void v(char[] message) {
        getVerboseLogger().log(message);
    }

    public void v(double message) {
        getVerboseLogger().log(message);
    }

    public void v(float message) {
        getVerboseLogger().log(message);
    }

    public void v(int message) {
        getVerboseLogger().log(message);
    }

    public void v(long message) {
        getVerboseLogger().log(message);
    }

    public void v(Object message) {
        getVerboseLogger().log(message);
    }

    public void v(char[] message, int offset, int count) {
        // offset and count select a slice of message and are passed on without checks here.
        getVerboseLogger().log(message, offset, count);
    }

    public void v(String url, List<NameValuePair> nameValuePairs) {
        // Logs a request URL together with its name/value parameters, in whatever form the logger
        // uses.
        getVerboseLogger().log(url, nameValuePairs);
    }

    // --

    public void e(String message) {
        // The e overloads forward in the same way to the error logger.
        getErrorLogger().log(message);
    }

    public void e(boolean message) {
        getErrorLogger().log(message);
    }

    public void e(char message) {
        getErrorLogger().log(message);
    }

    public void e(char[] message) {
        getErrorLogger().log(message);
    }

    public void e(double message) {
        getErrorLogger().log(message);
    }

    public void e(float message) {
        getErrorLogger().log(message);
    }

    public void e(int message) {
        getErrorLogger().log(message);
    }

    public void e(long message) {
        getErrorLogger().log(message);
    }

    public void e(Object message) {
        getErrorLogger().log(message);
    }

    public void e(char[] message, int offset, int count) {
        getErrorLogger().log(message, offset, count);
    }

    public void e(String url, List<NameValuePair> nameValuePairs) {
        getErrorLogger().log(url, nameValuePairs);
    }
    
    // --

    public void d(String message) {
        // The d overloads forward in the same way to the debug logger.
        getDebugLogger().log(message);
    }

    public void d(boolean message) {
        getDebugLogger().log(message);
    }

    public void d(char message) {
        getDebugLogger().log(message);
    }

    public void d(char[] message) {
        getDebugLogger().log(message);
    }

    public void d(double message) {
        getDebugLogger().log(message);
    }

    public void d(float message) {
        getDebugLogger().log(message);
    }

    public void d(int message) {
        getDebugLogger().log(message);
    }

    public void d(long message) {
        getDebugLogger().log(message);
    }

    public void d(Object message) {
        getDebugLogger().log(message);
    }

    public void d(char[] message, int offset, int count) {
        getDebugLogger().log(message, offset, count);
    }

    public void d(String url, List<NameValuePair> nameValuePairs) {
        getDebugLogger().log(url, nameValuePairs);
    }

    // --

    public void i(String message) {
        // The i overloads forward in the same way to the info logger.
        getInfoLogger().log(message);
    }

    public void i(boolean message) {
        getInfoLogger().log(message);
    }

    public void i(char message) {
        getInfoLogger().log(message);
    }

    public void i(char[] message) {
        getInfoLogger().log(message);
    }

    public void i(double message) {
        getInfoLogger().log(message);
    }

    public void i(float message) {
        getInfoLogger().log(message);
    }

    public void i(int message) {
        getInfoLogger().log(message);
    }

    public void i(long message) {
        getInfoLogger().log(message);
    }

    public void i(Object message) {
        getInfoLogger().log(message);
    }

    public void i(char[] message, int offset, int count) {
        getInfoLogger().log(message, offset, count);
    }

    public void i(String url, List<NameValuePair> nameValuePairs) {
        getInfoLogger().log(url, nameValuePairs);
    }
    
}
