// Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics v4, not served): sends no hit.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    /**
     * Ignored here, while the real tracker then sends a screen view for each activity that starts.
     */
    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
