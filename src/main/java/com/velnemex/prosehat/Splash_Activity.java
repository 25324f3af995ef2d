/*
 * Shows a splash image, records a Google Analytics screen view and stores the device's ANDROID_ID
 * through Utilities, then always ends by opening Home_Activity and finishing itself. When the
 * launch intent carries a data URI, the URI goes to API.generateUrl and Home_Activity is opened
 * from that response, with the returned deep link or without one if the JSON can't be read.
 * Without a URI, the stored user and the must-logout marker are read, session data is cleared when
 * no marker is stored, and a stored user's profile is refreshed in the background. Home_Activity
 * then opens from a runnable delayed by SPLASH_TIME_OUT. onStart reposts that runnable and onStop
 * cancels it, so the full delay restarts each time the screen becomes visible again.
 */
package com.velnemex.prosehat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velnemex.prosehat.app.AnalyticsApplication;
import com.velnemex.prosehat.app.MyGraphql;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

/* Called when the splash screen is opened */

public class Splash_Activity extends Activity {

    /**
     * Delay in milliseconds passed to Handler.postDelayed, so 4000 keeps the splash up for four
     * seconds before startApp runs.
     */
    private static int SPLASH_TIME_OUT = 4000;
    ImageView splashImage;
    // variables for the application to have Google Analytics survives in a single tracker for all activities
    private AnalyticsApplication application;
    private Tracker mTracker;
    Context context;
    /**
     * mustLogout holds the marker that destroyPref saves; null means no marker has been stored
     * yet.
     */
    String userLocation,mustLogout;
    /**
     * splashHandler and splashRunnable are created only on the launch path without a URI, so they
     * stay null when a deep link is being resolved, and onStart and onStop test for that.
     */
    private Handler splashHandler;
    private Runnable splashRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_activity);

        // The cast needs the manifest's application class to be AnalyticsApplication, or it throws
        // ClassCastException here.
        application = (AnalyticsApplication) getApplication();

        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Splash Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        AppsFlyerLib.getInstance().sendDeepLinkData(this);

        splashImage = (ImageView) findViewById(R.id.imgSplash);
        context = this;

        Glide.with(this)
                .load(R.drawable.splash_)
                .into(splashImage);

        /* set Device ID */
        Utilities.setDeviceId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

        Intent intent = this.getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();
        Log.d("response ", "action =" + action);
        Log.d("response ", "data =" + data);

        // A launch carrying a URI skips the timed start. Home_Activity is then opened only from
        // the generateLink response path.
        if (data != null) {
            // Concatenating with an empty string turns the Uri into its full string form before it
            // is sent for resolving.
            generateLink(data + "");
        } else {
            //Load user and user location from shared preference
            userLocation = (String) SharedPreference.Get(this, getResources().getString(R.string.user_location), String.class);
            mustLogout = (String) SharedPreference.Get(this, getResources().getString(R.string.must_logout), String.class);
            User usr = (User) SharedPreference.Get(this, getResources().getString(R.string.user_data), User.class);

            // destroyPref saves a non-null marker at its end, so this clearing runs on a launch
            // with no stored marker, such as the first one, and not again while the marker stays.
            if(mustLogout == null){
                destroyPref();
            }

            // usr was read before destroyPref ran, so this test uses the value as it was before
            // any clearing above.
            if (usr != null) {
                // The profile query is asynchronous and does not hold back the timer below, so
                // Home_Activity may open before the refreshed user is saved.
                getUserProfile();
            }
            splashHandler = new Handler();
            splashRunnable = new Runnable() {
                @Override
                public void run() {
                    startApp();
                }
            };
            // onStart runs right after onCreate, removes this post and posts again, so the
            // effective countdown starts there.
            splashHandler.postDelayed(splashRunnable, SPLASH_TIME_OUT);
        }

    }

    /**
     * Resolves a launch URI through the API and opens Home_Activity with the result; used only
     * when the launch intent carries data.
     */
    private void generateLink(final String responseApollo) {

        API.generateUrl(responseApollo, new ResponseCallback() {

            @Override
            public int doAction(String response, int code) {

                try {
                    // The response must look like {"response":{"deeplink":"..."}}; the deeplink
                    // string is used both as the analytics campaign URL and as the extra passed on
                    // below.
                    JSONObject object = new JSONObject(response);
                    // getJSONObject and getString throw JSONException when a key is absent. The
                    // catch below logs it and starts the app without a link.
                    String responseObj = object.getJSONObject("response").getString("deeplink");

                    // send analytics data
                    mTracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(responseObj + "").build());

                    // Home_Activity gets the resolved link under the "link" key, and finish
                    // removes the splash from the back stack so Back does not return to it.
                    Intent intent = new Intent(Splash_Activity.this ,Home_Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("link", responseObj);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();

                } catch (JSONException e) {

                    Log.d("response", e.toString());
                    startApp();

                }


                // The HTTP code is returned unchanged to the ResponseCallback, whether or not
                // parsing worked.
                return code;
            }
        }, new ErrorCallback() {

            @Override
            public void doAction() {

            }
        });



    }

    /**
     * Refreshes the stored User from the GraphQL profile query; the result is handled inside
     * runOnUiThread, so resources and SharedPreference are used on the main thread.
     */
    private void getUserProfile() {
        MyGraphql.getMyGraphql().query(
                GetUserProfileQuery.builder().build()
        ).enqueue(new ApolloCall.Callback<GetUserProfileQuery.Data>() {
            @Override
            public void onResponse(@Nonnull final Response<GetUserProfileQuery.Data> responseApollo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only the first error is examined. An http_code of 401, for example,
                            // logs the server's message, and 500 logs the generic server-error
                            // string. In either case the stored user is left as it was.
                            if (responseApollo.hasErrors()) {
                                String strError = responseApollo.errors().get(0).message();
                                // A missing attribute gives a NullPointerException and a
                                // non-numeric one a NumberFormatException; both reach the
                                // Throwable catch below.
                                int httpCode = Integer.parseInt(responseApollo.errors().get(0).customAttributes().get("http_code").toString());
                                int errorCode = Integer.parseInt(responseApollo.errors().get(0).customAttributes().get("code").toString());

                                if (httpCode >= 400 && httpCode < 500) {
                                    Log.e("Splash screen", strError);
                                } else {
                                    Log.e("Splash screen", getResources().getString(R.string.terjadi_kesalahan_pada_server));
                                }

                                return;
                            }

                            // A new User replaces the stored one as a whole, so address is always
                            // saved as an empty string after a refresh.
                            User user = new User();
                            // toString on a null uuid, name, email or phone throws, which aborts
                            // the update before anything is saved.
                            user.uuid = responseApollo.data().getUserProfile().uuid().toString();
                            user.name = responseApollo.data().getUserProfile().name().toString();
                            user.email = responseApollo.data().getUserProfile().email().toString();
                            user.phone = responseApollo.data().getUserProfile().phone().toString();

                            // gender, dob and photo can be null
                            user.gender = Utilities.handleNull(responseApollo.data().getUserProfile().gender());
                            user.birth = Utilities.handleNull(responseApollo.data().getUserProfile().dob());
                            user.photo = Utilities.handleNull(responseApollo.data().getUserProfile().photo());

                            // address is not loaded from the profile
                            user.address = "";

                            user.verified = Utilities.handleNull(responseApollo.data().getUserProfile().verify_phone());
                            user.verified_email = Utilities.handleNull(responseApollo.data().getUserProfile().verify_email());

                            // Saved under the same user_data key that onCreate reads, so the next
                            // launch sees the refreshed profile.
                            SharedPreference.Save(Splash_Activity.this, getResources().getString(R.string.user_data), user);


                            Utilities.setIdentifier(user.uuid);

                        } catch (Throwable t) {

                            // Every failure in the response handling is only logged, and the
                            // splash timer goes on regardless.
                            Log.e("Splash screen", t.toString());
                        }
                    }
                });
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                // A network or parsing failure is only logged; navigation is not affected.
                Log.e("Splash screen", e.toString());
            }


        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        // Returning false keeps the options menu from being shown even though it was inflated.
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        // Every item falls through to the default Activity handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared exit for the timer and for a deep-link response that can't be parsed; finish keeps
     * the splash off the back stack.
     */
    public void startApp() {

        Intent i = new Intent(Splash_Activity.this, Home_Activity.class);
        startActivity(i);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // app activate for facebook log
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // app deactivate for facebook log
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Removing before posting keeps a single pending runnable, so coming back from the
        // background restarts the full 4000 ms instead of adding a second start.
        if (splashHandler != null) {
            splashHandler.removeCallbacks(splashRunnable);
            splashHandler.postDelayed(splashRunnable, SPLASH_TIME_OUT);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (splashHandler != null) {
            // Cancelling while the screen is hidden keeps Home_Activity from being opened in the
            // background.
            splashHandler.removeCallbacks(splashRunnable);
        }
    }

    /**
     * Wipes the stored user, cart, order, drug, recipe, coupon and cookie caches, the push token
     * entries and the voucher and referral values, then saves the marker that stops this from
     * running on later launches.
     */
    private void destroyPref() {
        SharedPreference.Clear(this, getResources().getString(R.string.user_data));
        SharedPreference.Clear(this, getResources().getString(R.string.currentCart));
        SharedPreference.Clear(this, getResources().getString(R.string.currentCartIsReorder));
        SharedPreference.Clear(this, getResources().getString(R.string.cache_currentDrugsSearchList));
        SharedPreference.Clear(this, getResources().getString(R.string.cache_currentlyViewingDrug));
        SharedPreference.Clear(this, getResources().getString(R.string.cache_current_order));
        SharedPreference.Clear(this, getResources().getString(R.string.cache_processed_order));
        SharedPreference.Clear(this, getResources().getString(R.string.cache_cookies));
        SharedPreference.Clear(this, getResources().getString(R.string.cache_recipe));
        SharedPreference.Clear(this, getResources().getString(R.string.currentCoupon));
        SharedPreference.Clear(this, getResources().getString(R.string.cache_order_list));

        // These three keys are literal strings, not resources, so they must match the spelling
        // used wherever they are written.
        SharedPreference.Clear(this, "sentTokenToServer");
        SharedPreference.Clear(this, "token");
        SharedPreference.Clear(this, "identifier");

        Utilities.clearCurrentVoucherValue();
        Utilities.clearReferralCode();
        Utilities.clearReferralInfoText();
        Utilities.clearReferralShareText();

        // Only whether this value is non-null is checked in onCreate; the text itself is not
        // compared anywhere here.
        SharedPreference.Save(Splash_Activity.this, getResources().getString(R.string.must_logout), "must login false");

    }
}
