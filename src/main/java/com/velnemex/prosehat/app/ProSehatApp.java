package com.velnemex.prosehat.app;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.fabric.sdk.android.Fabric;

/**
 * The application: holds the application context for code that has none (API, the database,
 * the preferences) and starts the SDKs the screens use.
 */
public class ProSehatApp extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // First, so that every API, database and preference call made from here on has it.
        context = getApplicationContext();

        // Every API request writes its URL to Crashlytics, and the screens log to Answers.
        Fabric.with(this, new Crashlytics(), new Answers());
        // The screens log through AppEventsLogger, which needs the initialised SDK.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // The prescription screen loads and scales its photos with Universal Image Loader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getAppContext() {
        return context;
    }

    /**
     * Hides the soft keyboard that the view opened.
     */
    public static void dismissKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
