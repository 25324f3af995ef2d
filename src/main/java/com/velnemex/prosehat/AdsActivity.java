/*
 * Shows a full-screen web page from Utilities.getPopupUrl() with a close button, and keeps a
 * progress bar visible while each page loads. Links open inside the same WebView through
 * MyWebViewClient, with JavaScript enabled and cached copies preferred over the network.
 */
package com.velnemex.prosehat;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.velnemex.prosehat.app.ProSehatApp;
import com.velnemex.prosehat.utilities.Utilities;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.IOException;

public class AdsActivity extends Activity {

    private WebView webView;
    SmoothProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        webView = (WebView) findViewById(R.id.webView);
        ImageView btnClose = (ImageView) findViewById(R.id.btnClose);
        progressBar = (SmoothProgressBar) findViewById(R.id.progress);

        WebViewClient client = new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                try {
                    final String X_API_IDENTIFIER = Utilities.getIdentifier();
                    final String X_API_TOKEN = Utilities.getToken();

                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(url.trim())
                            .addHeader("X-API-Token", X_API_TOKEN)
                            .addHeader("X-API-Identifier",X_API_IDENTIFIER)
                            .addHeader("X-Client-Version", "" + getAppBuild())
                            .addHeader("X-OS", "android")
                            .build();

                    Response rpns = client.newCall(request).execute();
                    return new WebResourceResponse(rpns.header("content-type", rpns.body().contentType().type()),rpns.header("content-encoding", "utf-8"),rpns.body().byteStream());
                } catch (IOException e) {}
                return null;
            }
        };

        final String url = Utilities.getPopupUrl();

        webView.setWebViewClient(new MyWebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Uses a cached copy even if it has expired, and goes to the network only when nothing is
        // cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(url);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing just finishes the activity; the page is not reloaded on a later visit
                // unless the activity is started again.
                finish();
            }
        });
    }

    /**
     * Returns the installed package's versionCode, read through the application context so it can
     * be called without an activity; it falls back to 0 if the package lookup fails.
     */
    public static int getAppBuild() {
        int build = 0;
        try {
            Context context = ProSehatApp.getAppContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            build = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) { }
        return build;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Keeps navigation inside this WebView and drives the progress bar from page start and finish
     * events.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView that the host handled the URL, so each link loads
            // here instead of going to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown at the start of each page load, including loads started by links.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hidden when the page finishes loading, which pairs with onPageStarted.
            progressBar.setVisibility(View.GONE);
        }
    }
}
