package com.velnemex.prosehat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.facebook.appevents.AppEventsLogger;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.HashMap;

public class Promo_Activity extends AppCompatActivity {

    WebView promoWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promo_activity);
        // The launcher must supply a bundle extra named "data" that carries "title" and "url".
        Bundle data = getIntent().getBundleExtra("data");
        String title = "";
        // A failure while reading the title is reported to Crashlytics, and the action bar then
        // shows an empty title instead of the screen stopping.
        try {
            title = data.getString("title");
        } catch (Exception e) {
            Crashlytics.getInstance().core.logException(e);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) { ab.setTitle(title); ab.setDisplayHomeAsUpEnabled(true);}
        String url = data.getString("url");
        promoWebView = (WebView) findViewById(R.id.wvPromo);
        // In-app scheme links are re-dispatched to whichever activity handles that scheme.
        // finish() only schedules the close, so the logging below still runs for these links.
        if(url.startsWith("prosehat://")){
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
            finish();
        } else {
            promoWebView.loadUrl(data.getString("url"));
        }

        //answers SDK log promo view activity
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentType("Screen")
                .putContentName("Promo: " + data.getString("url"))
        );
        //send event log promo view activity
        HashMap<String, String> promoamp = new HashMap<>();
        // The app's own tracker records the VIEW_PROMO event with the promo url as its only
        // property.
        promoamp.put("url",data.getString("url"));
        Utilities.track("VIEW_PROMO",promoamp);
        //FB LOG
        Bundle params = new Bundle();
        params.putString("Content Type", "Promo: " + data.getString("url"));
        params.putString("Content Name", "Screen");
        AppEventsLogger logger = AppEventsLogger.newLogger(this.getApplicationContext());
        // The standard Facebook content-view event name is used so Facebook counts this as a
        // content view.
        logger.logEvent("fb_mobile_content_view", params);

    }

    @Override
    public void onBackPressed() {
        // Back always lands on Home_Activity and finishes this screen, no matter which screen
        // opened the promo.
        Intent intent = new Intent(this, Home_Activity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; goto parent activity.
                onBackPressed();
                // The home arrow is routed through onBackPressed, so it follows the same
                // Home_Activity rule.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with deactivateApp in onPause, so Facebook app events see when this screen is
        // active.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }
}
