/*
 * Fragment counterpart of SkeletonActivity: onCreateView runs preGUI, inflates the layout from
 * getContentView when it is non-zero and fixes its fonts, then runs GUI and postGUI and returns
 * that view. The context comes from the activity on attach, or from the inflater if onCreateView
 * finds none, and is cleared in onDestroy. Analytics, keyboard and logging helpers match
 * NormalActivity's but go through mContext or getActivity in place of the activity itself.
 */
package com.fendatra.util.activity.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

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

public abstract class SkeletonFragment extends Fragment implements SkeletonActivityBase {
    
    /**
     * Holds the host activity from onAttach until onDestroy; both analytics calls pass it to
     * EasyTracker, so they rely on it being set.
     */
    protected Context mContext;
    /**
     * Not assigned when getContentView returns 0; findViewById needs it non-null.
     */
    protected View mView;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the fragment holds no activity reference once it is destroyed.
        mContext = null;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to the inflater's context when onAttach has not set one.
        if (mContext == null) {
            mContext = inflater.getContext();
        }
        
        preGUI(savedInstanceState);
        
        // A zero layout skips inflation and font fixing, while GUI and postGUI still run and mView
        // keeps whatever it held before.
        int contentLayout = getContentView(savedInstanceState);
        if (contentLayout != 0) {
            // attachToRoot is false: the container only supplies layout params, and the fragment
            // manager attaches the returned view itself.
            mView = inflater.inflate(contentLayout, container, false);
            
            // Font fixing failures are swallowed so the inflated view is still returned.
            try {
                FontUtils.fix(mView, getFendatraFontProvider());
            } catch (Exception e) {
            }
        }
        
        GUI(savedInstanceState);
        
        postGUI(savedInstanceState);
        
        // A null return means the fragment shows no view.
        return mView;
    }
    
    /**
     * Searches only within this fragment's own view, not the whole activity, and is valid only
     * after onCreateView has set mView.
     */
    protected final View findViewById(int id) {
        return mView.findViewById(id);
    }
    
    protected FontProvider getFendatraFontProvider() {
        // Same application-wide provider the activity uses, read on each call.
        return FendatraApplication.get().getFontProvider();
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
        try {
            // createEvent takes category first, so the parameters are reordered; any exception is
            // printed and the method returns false.
            EasyTracker.getInstance(mContext).send(MapBuilder.createEvent(category, action, label, value).build());
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    protected boolean trackPage(final String name) {
        try {
            Tracker easyTracker = EasyTracker.getInstance(mContext);
            // The &cd field stays on the tracker as the screen name for later hits, not only this
            // app view.
            easyTracker.set("&cd", name);
            easyTracker.send(MapBuilder.createAppView().build());
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    public void hideSoftKeyboard() {
        // Returns when detached, since focus and the keyboard belong to the host activity's
        // window.
        if (getActivity() == null) {
            return;
        }
        
        View focusedView = getActivity().getCurrentFocus();
        // No focused view means no window token to hide from.
        if (focusedView == null) {
            return;
        }
        
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }
    
    public void showSoftKeyboard(View targetView) {
        // Does nothing when detached; otherwise focuses targetView before asking the input method
        // to show, as NormalActivity does.
        if (getActivity() == null) {
            return;
        }
        
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        targetView.requestFocus();
        
        inputMethodManager.showSoftInput(targetView, 0);
    }
    
    // --
    
    private Logger getVerboseLogger() {
        // Each logger helper fetches its logger from L on every call rather than caching it.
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
        // verbose logger.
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
