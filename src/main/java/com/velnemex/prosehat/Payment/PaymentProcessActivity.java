/*
 * Shows a payment-processing page in a WebView, loading the address from the url extra with a flag
 * that hides the page header. When the page navigates to a pay address, control passes back to the
 * payment-method screen with that address and this screen closes, so the two screens hand the user
 * back and forth by address.
 */
package com.velnemex.prosehat.Payment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnemex.prosehat.R;

import java.util.regex.Pattern;

public class PaymentProcessActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_process);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Set the Toolbar Title
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Pembayaran");

            // Set the back button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        
        webView = findViewById(R.id.paymentConfirmationWebView);
        loadWebView();
    }

    private void loadWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only pay addresses are intercepted; every other address loads in place.
                if(Pattern.compile("^http(s)?://pay.healthpay.example/pay/(.*)$").matcher(url).find()) {
                    //show payment method screen
                    Intent detailActivity = new Intent(getApplicationContext(), PaymentActivity.class);
                    detailActivity.putExtra("url", url);
                    startActivity(detailActivity);
                    finish();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient());

        String orderId = getIntent().getStringExtra("url");
        // Without the extra nothing is loaded and the WebView stays empty.
        if (orderId != null) {
            // Pending addresses get a fresh query string. Any other address is assumed to already
            // have one, such as the select= address sent by the payment-method screen, so
            // header=hidden is appended with &.
            if(Pattern.compile("^http(s)?://pay.healthpay.example/pending/(.*)$").matcher(orderId).find()) {
                webView.loadUrl(orderId + "?header=hidden&from=app");
            } else {
                webView.loadUrl(orderId + "&header=hidden");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
}
