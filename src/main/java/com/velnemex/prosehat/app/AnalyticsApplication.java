package com.velnemex.prosehat.app;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application class named in the manifest. Adds the Google Analytics tracker that every
 * screen gets with ((AnalyticsApplication) getApplication()).getDefaultTracker().
 */
public class AnalyticsApplication extends ProSehatApp {
    private static final String TRACKING_ID = "UA-00000000-1";

    private Tracker mTracker;

    /**
     * The one tracker of the app, made on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
