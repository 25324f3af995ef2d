/*
 * Shows the payment-method web page in a WebView and hands navigation off to the process screen
 * when the page moves to a method selection or a pending transaction. It loads the address passed
 * in the url extra, or, without one, asks PaymentAPI to load the page into the WebView. On
 * creation the activity stores itself in a static field so a later screen can finish it. It
 * reports a screen view to the analytics tracker on each resume.
 */
package com.velnemex.prosehat.Payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velnemex.prosehat.Payment.API.PaymentAPI;
import com.velnemex.prosehat.Payment.Adapter.PaymentMethod;
import com.velnemex.prosehat.Payment.Adapter.PaymentMethodAdapter;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.app.AnalyticsApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PaymentActivity extends AppCompatActivity {

    /**
     * Set in onCreate and read by PaymentRedirectActivity's script bridge to finish this screen;
     * it points at the most recently created instance.
     */
    public static Activity activity;
    public static String linkPayUrl;
    private PaymentMethod pm;
    WebView webView;
    Context context;

    private RecyclerView recyclerView;
    private PaymentMethodAdapter mAdapter;

    private Tracker mTracker;
    private AnalyticsApplication application;
    public static List<PaymentMethod> paymentMethodList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        /**
         * This is Appsflyer code to track when a user launches the application
         */
        AppsFlyerLib.getInstance().sendDeepLinkData(this);
     
          
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Set the Toolbar Title
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Pembayaran");

            // Set the back button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        activity = this;

        application = (AnalyticsApplication) getApplication();
        // The tracker must be fetched here because onResume, which runs after onCreate, uses it.
        mTracker = application.getDefaultTracker();

        context = this;
        webView = findViewById(R.id.linkPayWebView);
        loadWebView();
    }

    private void loadWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("linkPayUrl override",url);
                // The select check runs first, so any address containing select= opens the process
                // screen and keeps this one on the back stack, even if it is also a pending
                // address.
                if(Pattern.compile("select=(.*)$").matcher(url).find()) {
                    //show payment proces screen
                    Intent detailActivity = new Intent(getApplicationContext(), PaymentProcessActivity.class);
                    detailActivity.putExtra("url", url);
                    startActivity(detailActivity);
                    return true;
                } else if(Pattern.compile("^http(s)?://pay.healthpay.example/pending/(.*)$").matcher(url).find()) {
                    //show transaction detail screen
                    Intent detailActivity = new Intent(getApplicationContext(), PaymentProcessActivity.class);
                    detailActivity.putExtra("url", url);
                    startActivity(detailActivity);
                    // Unlike the select branch, a pending address finishes this screen, so going
                    // back from the process screen does not return here.
                    finish();
                    return true;
                }
                // Any other address gets the default handling, which lets the WebView load it in
                // place.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
        String orderId = getIntent().getStringExtra("url");
        if(orderId != null) {
            // The suffix starts with ?, so the passed address is expected to carry no query string
            // of its own.
            webView.loadUrl(orderId + "?header=hidden&from=app");
        } else {
            PaymentAPI.loadLinkPayUrl(PaymentActivity.this, webView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Payment List");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
