/*
 * Submits the chosen payment method for the cached order as a form POST inside a WebView and turns
 * the page's answer into a result screen. onCreate builds the form from the order id, the user's
 * email and the method's channel, posts it to the payment endpoint, and records a tracking event.
 * The page reports back through a JavaScript bridge named Android. execute passes the reported
 * fields to PaymentResult and closes both this screen and the payment-method screen. closeActivity
 * shows a message and closes only this one.
 */
package com.velnemex.prosehat.Payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.RequestBody;
import com.velnemex.prosehat.Payment.Adapter.PaymentMethod;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.app.ProSehatApp;
import com.velnemex.prosehat.model.Order;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class PaymentRedirectActivity extends AppCompatActivity {
    private WebView webViewRedirect;
    private PaymentMethod paymentMethod;
    private String url;
    private Context context;

    /**
     * Static self-reference set in onCreate and finished by the script bridge once a result
     * arrives.
     */
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_redirect);
        context = this;

        activity = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Set the Toolbar Title
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Pembayaran");

            // Set the back button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        webViewRedirect = findViewById(R.id.wvPayment_redirect);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The paymentMethod extra is required: without it this field stays null and reading
            // its channel below throws.
            paymentMethod = (PaymentMethod) bundle.get("paymentMethod");
        }

        url = Utilities.getEndPointPayment() + "pembayaran/proses";

        Order order = SharedPreference.Get(context, context.getResources().getString(R.string.cache_current_order), Order.class);
        assert order != null;
        // The order id is derived as on the detail screen: the digits after the first dash, with
        // leading zeros dropped.
        String orderId = String.valueOf(Integer.valueOf(order.details.purchaseOrderId.split("-")[1]));
        String email = Utilities.getUser().email;
        String methodId = paymentMethod.getPaymentChannel();

        webViewRedirect.getSettings().setJavaScriptEnabled(true);
        // The bridge is added before the post so the loaded page can call Android.execute or
        // Android.closeActivity.
        webViewRedirect.addJavascriptInterface(new WebAppInterface(this), "Android");

        // Form values are percent-encoded so that characters like '+' or '&' survive the POST body
        String data = "orderId=" + orderId +
                "&email=" + Uri.encode(email) +
                "&via=MOBILE" +
                "&paymentMethod=" + Uri.encode(methodId);

        // These are the same fields unencoded, since FormEncodingBuilder does its own encoding.
        RequestBody formBody = new FormEncodingBuilder()
                .add("orderId", orderId)
                .add("email", email)
                .add("via", "MOBILE")
                .add("paymentMethod", methodId)
                .build();

        // A plain WebViewClient keeps further navigation inside this WebView instead of handing it
        // to a browser.
        webViewRedirect.setWebViewClient(new WebViewClient());
        // The bytes become the POST body; for example, order 123, email a+b and method va give
        // orderId=123&email=a%2Bb&via=MOBILE&paymentMethod=va.
        webViewRedirect.postUrl(url, data.getBytes());

        final HashMap<String, String> trackParam = new HashMap<>();
        trackParam.put("orderId", orderId);
        Utilities.track( "REDIRECT_PROCESS_PAYMENT_GATEWAY", trackParam);
    }

    /**
     * Loads an address with a client that re-sends every request the WebView makes, sub-resources
     * included, as a POST carrying the given form body and the user's token headers.
     */
    private void loadUrl(String url, RequestBody requestBody) {
        WebViewClient client = new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                try {
                    Log.d("payment url",url.toString());
                    String id = Utilities.getIdentifier();
                    String token = Utilities.getToken();
                    com.squareup.okhttp.Response response = new com.squareup.okhttp.OkHttpClient().newCall(new com.squareup.okhttp.Request.Builder()
                            .url(url.trim())
                            .addHeader("X-API-Token", token)
                            .addHeader("X-API-Identifier", id)
                            .addHeader("X-Client-Version", getAppBuild() + "")
                            .addHeader("X-OS", "android")
                            .post(requestBody)
                            .build()).execute();
                    // The mime type is the response's content-type header, or the media type's
                    // primary part such as text when that header is absent; the encoding is the
                    // content-encoding header, or utf-8.
                    return new WebResourceResponse(response.header("content-type", response.body().contentType().type()),
                            response.header("content-encoding", "utf-8"), response.body().byteStream());
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { }
        };

        webViewRedirect.setWebViewClient(client);
        webViewRedirect.loadUrl(url);
    }

    /**
     * Works as on the detail screen: it returns the installed version code, or 0 when the package
     * cannot be found.
     */
    public static int getAppBuild() {
        int versionCode = 0;

        try {
            Context context = ProSehatApp.getAppContext();
            String packageName = context.getPackageName();
            versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }

        return versionCode;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    public class WebAppInterface {
        Context context;

        WebAppInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void execute(String message)
        {
            Log.d("response", message);
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, String>>(){}.getType();
            // The page must send a JSON object whose values are strings; each key becomes an
            // intent extra of the same name for PaymentResult.
            Map<String, String> dataAttr = gson.fromJson(message, type);
            Intent intent= new Intent(PaymentRedirectActivity.this.context, PaymentResult.class);
            for (Map.Entry<String, String> entry : dataAttr.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
            PaymentRedirectActivity.this.context.startActivity(intent);
            // PaymentActivity.activity must have been set by a created payment-method screen; if
            // it is null this throws before this screen is finished.
            PaymentActivity.activity.finish();
            PaymentRedirectActivity.activity.finish();
        }

        @JavascriptInterface
        public void closeActivity(String message)
        {
            Toast.makeText(getApplicationContext(), message.toString() ,Toast.LENGTH_SHORT).show();
            Log.d("log payment",message.toString());
            // This finish() belongs to the outer activity, so only this screen closes and the
            // payment-method screen stays open.
            finish();
        }
    }
}
