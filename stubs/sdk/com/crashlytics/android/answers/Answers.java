/*
 * Stand-in for Answers (com.crashlytics.android.answers, Fabric), which no Maven registry here serves.
 * Answers: the Fabric kit for usage events; each logged event is written to the log (android.util.Log).
 */
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Answers extends Kit {

    private static final String TAG = "Answers";
    private static Answers fallback;

    public static synchronized Answers getInstance() {
        Answers kit = Fabric.getKit(Answers.class);
        if (kit != null) {
            return kit;
        }
        if (fallback == null) {
            fallback = new Answers();
        }
        return fallback;
    }

    /**
     * Fabric's Answers uploads events to its service; this stub does no validation or upload and
     * only prints the event's toString at debug level.
     */
    private void log(AnswersEvent event) {
        Log.d(TAG, String.valueOf(event));
    }

    public void logCustom(CustomEvent event) {
        log(event);
    }

    public void logLogin(LoginEvent event) {
        log(event);
    }

    public void logSignUp(SignUpEvent event) {
        log(event);
    }

    public void logContentView(ContentViewEvent event) {
        log(event);
    }

    public void logShare(ShareEvent event) {
        log(event);
    }

    public void logSearch(SearchEvent event) {
        log(event);
    }

    public void logRating(RatingEvent event) {
        log(event);
    }

    public void logStartCheckout(StartCheckoutEvent event) {
        log(event);
    }

    public void logAddToCart(AddToCartEvent event) {
        log(event);
    }
}
