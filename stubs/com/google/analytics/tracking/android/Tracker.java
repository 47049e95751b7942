// Stand-in for com.google.analytics.tracking.android.Tracker (Google Analytics SDK v3, not served): keeps the
// values set on it and sends no hit.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> params = new HashMap<>();

    Tracker() {
    }

    public void set(String key, String value) {
        params.put(key, value);
    }

    public void send(Map<String, String> params) {
    }
}
