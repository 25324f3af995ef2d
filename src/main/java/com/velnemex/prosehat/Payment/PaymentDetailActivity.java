/*
 * Shows the details of the current order's payment (pay code, invoice number, amount, method and a
 * how-to page) and lets the user switch to another payment method. onCreate reads the cached order
 * and shows a progress dialog. It then asks PaymentAPI for the payment detail and fills the views
 * in the callback, closing the dialog on success or on error. The how-to page loads in a WebView
 * whose requests to that page's own host are re-fetched with the user's token headers.
 */
package com.velnemex.prosehat.Payment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.net.Uri;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnemex.prosehat.Payment.API.ICallbackAPI;
import com.velnemex.prosehat.Payment.API.PaymentAPI;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.app.ProSehatApp;
import com.velnemex.prosehat.model.Order;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;
import com.velnemex.prosehat.view.GothamButton;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PaymentDetailActivity extends AppCompatActivity {

    private TextView tvPayCode;
    private TextView tvPaymentInvoiceNumber;
    private TextView tvPaymentMetodePembayaran;
    private TextView tvPaymentAmount;
    private TextView tvPaymentTanggal;
    private TextView tvPaymentTextPayCodeTitle;
    private TextView tvPaymentStatus;
    private WebView wvHowTo;
    private TextView tvPaymentCode;
    private LinearLayout layoutPaymentDetailPaycode;

    /** Confirm Button **/
    private GothamButton payment_btnConfirmPayment;
    private TextView tvPayment_textConfirmPayment;
    private GothamButton btnChangePaymentMethod;

    private Context context;
    ProgressDialog progressDialog;
    public static Map<String, String> detailPayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_detail);

        context = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Set the Toolbar Title
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Detail Pembayaran");

            // Set the back button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        Order order = SharedPreference.Get(context, context.getResources().getString(R.string.cache_current_order), Order.class);
        assert order != null;
        // The order id is the part after the first dash of the purchase order id, parsed as an
        // integer to drop leading zeros: PO-00123 gives 123. An id with no dash, or with a
        // non-numeric part there, throws and stops onCreate.
        String orderId = String.valueOf(Integer.valueOf(order.details.purchaseOrderId.split("-")[1]));

        // Inisialisasi Vew / UI
        tvPayCode = findViewById(R.id.tvPaymentCode);
        tvPaymentInvoiceNumber = findViewById(R.id.tvPaymentInvoiceNumber);
        tvPaymentAmount = findViewById(R.id.tvPaymentAmount);
        tvPaymentMetodePembayaran = findViewById(R.id.tvMetodePembayaran);
        wvHowTo = findViewById(R.id.wvPayment_how_to);

        btnChangePaymentMethod = findViewById(R.id.btnChangePaymentMethod);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        // The dialog is shown before the request and dismissed in both callback branches; because
        // it is cancelable, the user can also close it early.
        progressDialog.show();

        PaymentAPI.getPaymentDetail(context, new ICallbackAPI() {
            @Override
            public void onFinished(Map<String, String> detail) {
                float amount = 0;
                try {
                    // A missing or malformed amount leaves 0, so the screen shows zero instead of
                    // failing; catching Throwable also covers a null value.
                    amount = Float.parseFloat(detail.get("amount"));
                } catch (Throwable ignored) {}
                tvPayCode.setText(detail.get("payCode"));
                tvPaymentInvoiceNumber.setText("#" + detail.get("orderId"));
                tvPaymentAmount.setText("Rp. " + Utilities.formatNumber(amount));
                tvPaymentMetodePembayaran.setText(detail.get("channelTitle"));
                // The how-to page can only load after the detail arrives, since its address comes
                // from the detail map.
                loadUrl(detail.get("linkHowTo"));
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onError(String message) {
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });

        /** Change Payment Method **/
        btnChangePaymentMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching method reopens the payment-method screen without a url extra, so that
                // screen loads its page through PaymentAPI, and this one closes.
                Intent payment = new Intent(context, PaymentActivity.class);
                startActivity(payment);
                finish();
            }
        });

        final HashMap<String, String> trackParam = new HashMap<>();
        trackParam.put("orderId", orderId);
        // The tracking event carries only the numeric order id derived above.
        Utilities.track( "VIEW_DETAIL_PAGE_PAYMENT_GATEWAY", trackParam);
    }

    private void loadUrl(String url) {
        // The host is read once from the how-to address and captured by the client, so only
        // requests to that same host get the token headers; a null address leaves the host null
        // and nothing is intercepted.
        final String howToHost = url != null ? Uri.parse(url.trim()).getHost() : null;
        WebViewClient client = new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Returning null hands the request back to the WebView, which loads it normally;
                // the host comparison ignores case.
                if (howToHost == null || url == null || !howToHost.equalsIgnoreCase(Uri.parse(url.trim()).getHost())) {
                    return null;
                }
                try {
                    String id = Utilities.getIdentifier();
                    String token = Utilities.getToken();
                    // The request is re-sent as a plain GET on a fresh OkHttp client, because this
                    // callback receives only the address and not the original method or body; the
                    // call runs synchronously on the WebView's loading thread.
                    com.squareup.okhttp.Response response = new com.squareup.okhttp.OkHttpClient().newCall(new com.squareup.okhttp.Request.Builder()
                            .url(url.trim())
                            .addHeader("X-API-Token", token)
                            .addHeader("X-API-Identifier", id)
                            .addHeader("X-Client-Version", getAppBuild() + "")
                            .addHeader("X-OS", "android")
                            .build()).execute();
                    com.squareup.okhttp.MediaType mediaType = response.body().contentType();
                    // For example, a content type of text/html; charset=ISO-8859-1 gives mime
                    // text/html and encoding ISO-8859-1; with no content type the defaults
                    // text/html and utf-8 apply.
                    String mimeType = mediaType != null ? mediaType.type() + "/" + mediaType.subtype() : "text/html";
                    String encoding = mediaType != null && mediaType.charset() != null ? mediaType.charset().name() : "utf-8";
                    return new WebResourceResponse(mimeType, encoding, response.body().byteStream());
                } catch (IOException e) {
                    return null;
                }
            }
        };
        wvHowTo.setWebViewClient(client);
        wvHowTo.getSettings().setJavaScriptEnabled(true);
        wvHowTo.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvHowTo.loadUrl(url);
        Log.d("payment", wvHowTo.getSettings().getJavaScriptEnabled() + "");
    }

    /**
     * Reads the installed version code through the application context; if the package cannot be
     * found it returns 0, and that 0 is what the X-Client-Version header then carries.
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
}
