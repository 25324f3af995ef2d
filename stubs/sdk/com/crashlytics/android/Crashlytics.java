/*
 * Stand-in for Crashlytics (com.crashlytics.android), which no Maven registry here serves.
 * Crashlytics: the Fabric kit for crash reports; its reports go to the log (android.util.Log)
 * through CrashlyticsCore.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static Crashlytics fallback;

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static synchronized Crashlytics getInstance() {
        Crashlytics kit = Fabric.getKit(Crashlytics.class);
        if (kit != null) {
            return kit;
        }
        if (fallback == null) {
            fallback = new Crashlytics();
        }
        return fallback;
    }

    public static void logException(Throwable throwable) {
        getInstance().core.logException(throwable);
    }

    public static void log(String msg) {
        getInstance().core.log(msg);
    }
}
