/*
 * Stand-in for Google Analytics for Android (com.google.android.gms.analytics), whose implementation
 * artifact no Maven registry here serves. Tracker: holds the tracking id and the current screen
 * name and adds them to every hit it sends; a sent hit is written to the log (android.util.Log).
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "GAv4";
    private final Map<String, String> params = new LinkedHashMap<>();

    Tracker(String trackingId) {
        params.put("&tid", trackingId);
    }

    public synchronized void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> all = new LinkedHashMap<>(params);
        all.putAll(hit);
        Log.d(TAG, "send " + all);
    }
}
