/*
 * Stand-in for Crashlytics (com.crashlytics.android), which no Maven registry here serves.
 * CrashlyticsCore: the crash reporter behind Crashlytics.getInstance().core. Keys are kept and
 * reported exceptions and messages are written to the log (android.util.Log) with them.
 */
package com.crashlytics.android.core;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class CrashlyticsCore {

    private static final String TAG = "Crashlytics";
    private final Map<String, String> keys = new LinkedHashMap<>();

    public synchronized void setString(String key, String value) {
        keys.put(key, value);
    }

    public synchronized void logException(Throwable throwable) {
        Log.w(TAG, "logException " + keys, throwable);
    }

    public synchronized void log(String msg) {
        Log.d(TAG, msg);
    }
}
