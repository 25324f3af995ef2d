/*
 * Stand-in for the AppsFlyer SDK 4.x (com.appsflyer), which no Maven registry here serves (only 6.x,
 * without these calls). AppsFlyerLib: install attribution and in-app events; each call is written
 * to the log (android.util.Log), nothing is sent anywhere.
 */
package com.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    /** Reports the deep link (the data URI) that opened the activity. */
    public void sendDeepLinkData(Activity activity) {
        Log.d(TAG, "sendDeepLinkData " + activity.getClass().getSimpleName() + " " + activity.getIntent().getData());
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "trackEvent " + eventName + " " + eventValues);
    }
}
