/*
 * Stand-in for Fabric (io.fabric.sdk.android), which no Maven registry here serves.
 * Fabric.with(context, kits...) registers the kits, so that Crashlytics.getInstance() and
 * Answers.getInstance() return them; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Fabric {

    private static final String TAG = "Fabric";
    private static final Map<Class<?>, Kit> kits = new LinkedHashMap<>();

    public static synchronized void with(Context context, Kit... newKits) {
        for (Kit kit : newKits) {
            kits.put(kit.getClass(), kit);
            Log.d(TAG, "with: " + kit.getClass().getSimpleName());
        }
    }

    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        return type.cast(kits.get(type));
    }
}
