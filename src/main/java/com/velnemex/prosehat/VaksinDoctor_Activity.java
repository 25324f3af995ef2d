/*
 * Hosts a WebView that shows the vaccine doctor-selection HTML page and bridges that page's
 * JavaScript to native code in both directions. The page reaches native code in two ways. It can
 * navigate to URLs that no installed app handles, which are dispatched by host to dialogs,
 * analytics, doctor choice or post-data handling. It can also call the HTMLOUT interface to
 * request API calls and report analytics. Replies go back into the page as javascript: URLs, with
 * payloads Base64- or URL-encoded. The isWebviewError and isPageFinished flags, reset on each load
 * and set by the WebView callbacks, decide whether the loading, error or content layout is
 * visible, and cart responses refill the fee list behind feesAdapter.
 */
package com.velnemex.prosehat;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.velnemex.prosehat.adapter.Fees_Adapter;
import com.velnemex.prosehat.app.AnalyticsApplication;
import com.velnemex.prosehat.app.AppConstans;
import com.velnemex.prosehat.app.MyCallback;
import com.velnemex.prosehat.app.ObservableWebView;
import com.velnemex.prosehat.app.UrlAllower;
import com.velnemex.prosehat.model.Cart;
import com.velnemex.prosehat.model.Fees_Model;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ErrorCallbackKey;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.ResponseCallbackKey;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views, page-state flags and cart data live in fields so that the WebView client and JavaScript
 * interface, created once on the first load, can still reach them on every later reload.
 */
public class VaksinDoctor_Activity extends AppCompatActivity {

    private ListView listViewFees;
    private ObservableWebView wv;
    private SwipeRefreshLayout swipeContainer;

    private TextView cartCount;
    private ImageView cartImage;
    private TextView notifCount;

    private ImageView img_animation;
    private LinearLayout layout_loading, layout_error, btn_bottom, ln_anim;
    private Toolbar toolbar;
    private MaterialSearchView searchView;
    private SlidingUpPanelLayout mLayout;
    private RelativeLayout bg_arrow;
    private ImageView img_arrow;
    private LinearLayout drag_view;

    private TextView tvPaymentWaiting;
    /**
     * deeplink holds the launching intent's data URI as text, or stays empty when the intent has
     * none. setToolBar reads its title from it, and onPageFinished hands it to call_init and
     * copies it into last_init.
     */
    private String deeplink = "", last_init = "", KEY = "";
    /**
     * Built in setContent over feesList. Cart responses clear and refill that same list and then
     * call notifyDataSetChanged so the adapter redraws.
     */
    private Fees_Adapter feesAdapter;
    private ArrayList<Fees_Model> feesList = new ArrayList<>();

    /**
     * Written only by updateDataCart, from the canCheckout flag in the cart response or false when
     * the cart data is null.
     */
    private boolean canCheckout = false;

    /**
     * Taken from the application in onCreate, which runs before onResume sends its first screen
     * view through it.
     */
    private Tracker mTracker;
    private AnalyticsApplication application;

    /**
     * Both flags are cleared at the start of each setWebView call. isPageFinished is set in
     * onPageFinished, and isWebviewError is set by the error callbacks. onLoadResource and
     * onPageFinished read them to pick the visible layout.
     */
    private boolean isWebviewError = false, isPageFinished = false;
    /**
     * Guards the one-time WebView setup so later reloads only reload the page and do not
     * re-register clients or the JavaScript interface.
     */
    private Boolean wvInitialized = false;
    /**
     * Replaced with a new dialog on each showLoadingDialog call. hideLoadingDialog dismisses only
     * the most recent one.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle myBundle) {
        // setContentView must come before any findViewById in setToolBar and setContent, or those
        // lookups return null.
        super.onCreate(myBundle);
        setContentView(R.layout.activity_catalog_vaksin);
        try {
            // getData() returns null when the intent carries no URI. The resulting
            // NullPointerException is swallowed, so deeplink keeps its empty default.
            Log.d("deeplink ", getIntent().getData().toString());
            deeplink = getIntent().getData().toString();
        } catch (Throwable ignored) {
        }

        // The cast holds only if the manifest declares AnalyticsApplication as the application
        // class; otherwise it throws ClassCastException here.
        application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // Passes this activity, and with it its launching intent, to the AppsFlyer SDK's deep-link
        // reporting.
        AppsFlyerLib.getInstance().sendDeepLinkData(VaksinDoctor_Activity.this);

        // Runs after deeplink is read, because the toolbar title is parsed from it.
        setToolBar();
        setNavigation();

        // Runs last because it starts the first page load, whose callbacks touch views and fields
        // set up above.
        setContent();
    }

    private void startActivityNoAnimation(Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Looks up the layouts that resetPage and the WebView callbacks switch between, so this must
     * finish before the first setWebView call.
     */
    private void setContent() {

        wv = (ObservableWebView) findViewById(R.id.webView);
        feesAdapter = new Fees_Adapter(this, feesList);
        layout_loading = (LinearLayout) findViewById(R.id.layoutLoading);
        layout_error = (LinearLayout) findViewById(R.id.layoutError);

        tvPaymentWaiting = (TextView) findViewById(R.id.tvPaymentWaiting);
        img_animation = (ImageView) findViewById(R.id.img_animation);
        ImageView img_error = (ImageView) findViewById(R.id.img_error);
        Utilities.setImageViewSaturationAndAlpha(img_error, 0f, 0.5f);

        findViewById(R.id.btn_coba_lagi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button on the error layout reloads with the cache cleared, so a failed
                // cached copy is not shown again.
                setWebView("", true);
            }
        });

        // The first load keeps the WebView cache. Only retry and pull-to-refresh clear it.
        setWebView("", false);

        pullToRefresh();
    }

    private void pullToRefresh() {
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);


        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once because the reload shows its own loading
                // layout through onLoadResource, so the two indicators never appear together.
                swipeContainer.setRefreshing(false);
                setWebView("", true);
            }
        });

        swipeContainer.setColorSchemeResources(R.color.loader_1,
                R.color.loader_2,
                R.color.loader_3);
    }

    /**
     * Hides all three states. Every caller then makes exactly one of them visible, which keeps the
     * loading, error and content views mutually exclusive.
     */
    private void resetPage() {
        layout_error.setVisibility(View.GONE);
        layout_loading.setVisibility(View.GONE);
        wv.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("WEB_VIEW", "htmlstring onResume");

        // The screen name is set and a screen view sent each time the activity returns to the
        // foreground, not just on creation.
        mTracker.setScreenName("Vaksin Select a Doctor");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Re-reads the stored cart so the badge reflects changes made on other screens while this
        // one was paused.
        updateCartCount();
    }

    private String interceptDeeplink(String url) {
        String delimeter = "?";
        if (!url.contains(delimeter)) {
            return url + delimeter;
        }

        return url;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Turns a console message into a JSON crash report and sends it through api_console_log. Only
     * messages at ERROR level are reported.
     */
    private void log(ConsoleMessage consoleMessage) {
        // Concatenating with "" yields the enum constant's name, such as "ERROR" or "WARNING",
        // which is then compared as a string.
        String level = consoleMessage.messageLevel() + "";

        if (level.equals("ERROR")) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("page", this.getClass().getSimpleName());
                obj.put("device_id", API.getDeviceName());
                obj.put("console_level", level);
                obj.put("console_message", consoleMessage.message());
                // The line number and source ID come from the page's script, so the report points
                // into the HTML/JS rather than into this class.
                obj.put("console_line", consoleMessage.lineNumber());
                obj.put("console_source", consoleMessage.sourceId());

                Log.e("console message ", obj.toString());

                this.api_console_log(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setWebView(final String htmlstring, final boolean clearCache) {

        Log.d("WEB_VIEW", "start htmlstring to webview: " + (wvInitialized ? "init":"not init"));
        // Clearing both flags before loading keeps an error or finished state from the previous
        // load from selecting the wrong layout during this one.
        isWebviewError = false;
        isPageFinished = false;

        // Settings, clients and the JavaScript bridge are configured only on the first call. Retry
        // and refresh skip this block and go straight to the optional cache clear and the reload
        // at the end.
        if(!wvInitialized) {
            wvInitialized=true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // setMixedContentMode exists only from API 21, so older devices skip it and keep
                // their platform default for mixed HTTP/HTTPS content.
                wv.getSettings().setMixedContentMode(
                        WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            wv.getSettings().setJavaScriptEnabled(true);

            wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            wv.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    return super.onConsoleMessage(consoleMessage);
                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // setAllowUniversalAccessFromFileURLs exists from API 16. It is set false
                // explicitly here.
                wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // chromium, enable hardware acceleration
                wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                // older android version, disable hardware acceleration
                wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            // disable long click
            wv.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {

                    return true;
                }
            });
            wv.setLongClickable(false);

            final MyJavaScriptInterface jsInterface = new MyJavaScriptInterface();
            // Exposes the interface to page scripts as window.HTMLOUT. On API 17 and later only
            // methods annotated with @JavascriptInterface can be called from JavaScript.
            wv.addJavascriptInterface(jsInterface, "HTMLOUT");

            wv.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
                @Override
                public void onScroll(int l, int t) {
                }
            });

            wv.setWebViewClient(new WebViewClient() {

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    // Called for every resource request, off the main thread. URLs accepted by
                    // UrlAllower.isMyUrl load normally, because the default implementation returns
                    // null. All others receive UrlAllower.createEmptyResource instead of going to
                    // the network.
                    boolean allowed = UrlAllower.isMyUrl(url);
                    Log.d("WEB_VIEW", "URL " + allowed + " " + url.toString());
                    return allowed ? super.shouldInterceptRequest(view, url) : UrlAllower.createEmptyResource();
                }

                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation is first offered to the system as an ACTION_VIEW intent.
                    // Only when no activity can handle it is the URL treated as a command from the
                    // page.
                    Log.d("WEB_VIEW", "deeplink " + url);


                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Log.e("WEB_VIEW", "Error opening external app " + url + " : " + anfe.toString());

                        try {

                            Uri uri = Uri.parse(url);
                            // Hosts are matched by substring in the order below, so a host
                            // containing both "alert" and "analytics" is handled as an alert. A
                            // URL without a host gives null here, and the resulting exception is
                            // swallowed by the catch below.
                            String params = uri.getHost();
                            if (params.contains("alert")) {
                                // For example, buttons "OK|Cancel" produce a two-button dialog,
                                // and the label the user taps is sent back to the page's
                                // onAlertButtonClick.
                                String title = uri.getQueryParameter("title");
                                String message = uri.getQueryParameter("message");
                                String buttons = uri.getQueryParameter("buttons");
                                dialog_alert(title, message, buttons, new MyCallback() {
                                    @Override
                                    public void callbackCall(String response) {
                                        call_responseDialog(wv, response);
                                    }
                                });
                            } else if (params.contains("analytics")) {
                                call_responseAnalytic(wv, url);
                            } else if (params.contains("vaksin-choose-doctor")) {
                                chooseDocotor(url);
                            } else {
                                // Any other unhandled host is treated as a request for post data,
                                // keyed by the URL's "key" query parameter.
                                call_getPostData(wv, url);
                            }

                        } catch (Throwable ignored) {

                        }
                    }


                    // Always returns true, so the WebView itself never navigates away from the
                    // page, whether an external app opened the URL or it was handled natively.
                    return true;
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    // Runs for each resource of the page. Before onPageFinished it keeps the
                    // loading layout shown. Afterwards it re-applies the error or content layout
                    // from isWebviewError.
                    super.onLoadResource(view, url);

                    Log.d("WEB_VIEW", "load resource ");
                    if (isPageFinished){
                        if (isWebviewError){
                            resetPage();
                            layout_error.setVisibility(View.VISIBLE);
                        } else {
                            resetPage();
                            wv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        resetPage();
                        layout_loading.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Scrolls back to the top, so a reload does not leave the view at the old
                    // scroll offset.
                    wv.pageUp(true);
                    super.onPageFinished(view, url);
                    Log.d("WEB_VIEW", "page finished " + url + " " + isWebviewError);
                    last_init = deeplink;
                    // The deeplink is handed to the page after every finished load, including
                    // retries and refreshes.
                    call_init(wv, deeplink);

                    Log.d("WEB_VIEW", "end htmlstring to webview");

                    // isPageFinished is set before the layout choice, so later onLoadResource
                    // calls keep the same error-or-content outcome rather than showing loading
                    // again.
                    isPageFinished = true;
                    if (isWebviewError){
                        resetPage();
                        layout_error.setVisibility(View.VISIBLE);
                    } else {
                        resetPage();
                        wv.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.i("WEB_VIEW_TEST_1", "error code:" + errorCode);
                    super.onReceivedError(view, errorCode, description, failingUrl);

                    isWebviewError=true;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                    super.onReceivedError(view, req, rerr);
                    Log.i("WEB_VIEW_TEST", "error code:" + rerr);
                    if (req.isForMainFrame()) {
                        resetPage();
                        layout_error.setVisibility(View.VISIBLE);
                        isWebviewError=true;
                    }
                }
            });
        }
        if(clearCache)
            wv.clearCache(true);
        // Every call ends here, so each reload goes through the callbacks above again with freshly
        // cleared flags.
        wv.loadUrl(API.getHtmlPoint("vaksin-doctor.html"));
    }

    /**
     * The WebView calls these methods on its own background thread, not the main thread. That is
     * why the call_* helpers post to the WebView before loading any javascript: URL.
     */
    class MyJavaScriptInterface {
        @JavascriptInterface
        public void androidCallback(String data) {
            Log.e("WEB_VIEW CALLBACK", data);
            apiDinamic(data);
        }

        @JavascriptInterface
        public void analyticsCallback(String data) {
            Log.e("WEB_VIEW CALLBACK", data);
            sendAnalytics(data);
        }
    }

    public void call_init(final WebView wv, final String value) {
    }

    /**
     * Opens the login screen with mode "cart". It is called whenever an API reply has status 401.
     */
    public void requireLogin() {
        Intent intent = new Intent(VaksinDoctor_Activity.this, Login_Activity.class);
        intent.putExtra("mode", "cart");
        startActivity(intent);
    }

    public void requireRegister() {
        Intent intent = new Intent(VaksinDoctor_Activity.this, Register_Activity.class);
        startActivity(intent);
    }

    /**
     * Parses the page's request and sends it through API.dinamicRequest. The key travels with the
     * call and back into each reply, so the page can match responses to its requests.
     */
    private void apiDinamic(String data) {
        String url = "";
        String method = "";
        String request = "";
        String key = "";

        try {
            JSONObject obj = new JSONObject(data);
            // url and method are required. If either is missing, the outer catch leaves the
            // remaining fields empty.
            url = obj.getString("url");
            method = obj.getString("method");
            try {
                // optString gives "" when data is absent. Because request is read before key, a
                // missing key still keeps the body. For example,
                // {"url":"u","method":"GET","key":"getCart"} ends with request "" and key
                // "getCart".
                request = obj.optString("data");
                key = obj.getString("key");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("KEY", key);
        // The request is sent even when parsing failed, using whatever fields were read before the
        // failure.
        API.dinamicRequest(this, url, method, request, key, new ResponseCallbackKey() {
            @Override
            public int doAction(String string_response, int statusCode, String key) {
                try {
                    // Status 0, meaning no HTTP status, and every status of 400 or above count as
                    // failures. A 401 also opens login, but the error is still forwarded to the
                    // page with its code.
                    if (statusCode >= 400 || statusCode == 0) {
                        if (statusCode == 401) {
                            requireLogin();
                        }
                        call_onResponseError(wv, string_response, statusCode + "", key);
                        return statusCode;
                    }

                    JSONObject JSONResponse = new JSONObject(string_response);
                    // Every well-formed JSON reply is passed to the page before any native
                    // handling. A body that is not JSON throws at the line above, so the page gets
                    // nothing.
                    call_onDataReceived(wv, JSONResponse.toString(), key);

                    // If status or message is missing, JSONException skips all native handling,
                    // even though the page has already received the data.
                    String status = JSONResponse.getString("status");
                    String msg = JSONResponse.getString("message");
                    if (status.equals("ok")) {
                        // Routing uses case-sensitive substrings of the key. Any key containing
                        // "Cart" refreshes the cart footer, and any key containing "list_doctor"
                        // may log an empty-result event.
                        if (key.contains("Cart")) {
                            if (!JSONResponse.isNull("data")) {
                                JSONObject data = JSONResponse.getJSONObject("data");

                                // The badge count is stored as the number of entries in
                                // data.items, then redrawn from the stored cart.
                                Utilities.setCartCount("" + data.getJSONArray("items").length());
                                updateCartCount();

                                int subtotal = data.getInt("subtotal");
                                int total = data.getInt("total");
                                boolean canCheckout = data.getBoolean("canCheckout");
                                // The footer amount shows total. subtotal is used only as the
                                // first fee row below.
                                updateDataCart(total, canCheckout);

                                feesList.clear();
                                // Rows are ordered as the subtotal row, then fees, then subsidies.
                                // For example, subtotal 100000 with one fee and two subsidies
                                // gives four rows.
                                feesList.add(new Fees_Model("Total Belanja", subtotal));


                                JSONArray fees = data.getJSONArray("fees");
                                for (int k = 0; k < fees.length(); k++) {
                                    JSONObject object = fees.getJSONObject(k);
                                    feesList.add(new Fees_Model(object, false));
                                }

                                JSONArray subsidies = data.getJSONArray("subsidies");
                                for (int j = 0; j < subsidies.length(); j++) {
                                    JSONObject object = subsidies.getJSONObject(j);
                                    feesList.add(new Fees_Model(object, true));
                                }

                                feesAdapter.notifyDataSetChanged();
                            } else {
                                feesList.clear();
                                feesAdapter.notifyDataSetChanged();
                                updateDataCart(0, false);
                            }
                        } else if (key.contains("list_doctor")) {

                            // An event is sent only when the doctor list is empty and a district
                            // is selected, labelled with that district.
                            if (JSONResponse.getJSONArray("data").length() == 0) {
                                if (AppConstans.selected_district != null) {
                                    // Build and send an Event.
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Vaksin")
                                            .setAction("No Doctors Available")
                                            .setLabel(AppConstans.selected_district)
                                            .setValue(1)
                                            .setNonInteraction(true)
                                            .build());
                                }
                            }
                        }
                    } else {
                        // Any status other than "ok" shows the server's message as a toast, and no
                        // native state changes.
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return statusCode;
            }
        }, new ErrorCallbackKey() {
            @Override
            public void doAction(String key) {
                try {
                    Log.e("API", "RESPONSE ERROR CALLBACK");

                    // Builds a small JSON body and reports it with code "500", so the page handles
                    // a failed request the same way as an HTTP error for the same key.
                    String response = "{";
                    response += "\"message\":\"RESPONSE ERROR CALLBACK\"";
                    response += "}";
                    call_onResponseError(wv, response, "500", key);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Reads the doctor id from the "id" query parameter, which is null when absent. It confirms
     * the choice with the API and, on an "ok" reply, logs the doctor's name and opens
     * VaksinSchedule_Activity with that id. Unlike apiDinamic, this path sends nothing back to the
     * page.
     */
    private void chooseDocotor(String url) {
        Uri uri = Uri.parse(url);
        final String doctor_id = uri.getQueryParameter("id");

        API.apiChooseDoctor(doctor_id, new ResponseCallback() {
            @Override
            public int doAction(String string_response, int statusCode) {

                try {
                    // Failures only redirect to login on 401. Other error codes end silently here.
                    if (statusCode >= 400 || statusCode == 0) {
                        if (statusCode == 401) {
                            requireLogin();
                        }
                        return statusCode;
                    }

                    JSONObject JSONResponse = new JSONObject(string_response);
                    String status = JSONResponse.getString("status");
                    String msg = JSONResponse.getString("message");
                    if (status.equals("ok")) {
                        JSONObject data = JSONResponse.getJSONObject("data");
                        String doctor_name = data.getString("name");

                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Vaksin")
                                .setAction("Select Doctor")
                                .setLabel(doctor_name)
                                .setValue(1)
                                .setNonInteraction(true)
                                .build());


                        // The schedule screen receives the id from the original URL, not from the
                        // reply's data.
                        Bundle args = new Bundle();
                        args.putString("doctor_id", doctor_id);

                        Intent intent = new Intent(VaksinDoctor_Activity.this, VaksinSchedule_Activity.class);
                        intent.putExtras(args);
                        startActivity(intent);

                    } else {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return statusCode;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                try {
                    Log.e("API", "RESPONSE ERROR CALLBACK");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void showLoadingDialog() {
        try {
            // A new dialog is created on each call. hideLoadingDialog can therefore only dismiss
            // the latest one.
            progressDialog = new ProgressDialog(VaksinDoctor_Activity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } catch (Throwable ignored) {

        }
    }

    private void hideLoadingDialog() {
        try {
            // Calling this before any show finds progressDialog null, and the catch absorbs the
            // resulting exception.
            progressDialog.dismiss();
        } catch (Throwable ignored) {

        }
    }

    private void api_console_log(String data) {
        // Sends the console error report built by log. The success callback only parses the reply,
        // and the error callback does nothing.
        API.console_log_crash(this, data, new ResponseCallback() {
            @Override
            public int doAction(String string_response, int statusCode) {

                try {
                    JSONObject JSONResponse = new JSONObject(string_response);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return statusCode;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {

            }
        });
    }

    /**
     * The amount is shown as "Rp " followed by Utilities.formatNumber of the value. canCheckout is
     * stored on the activity and also picks one of the two background colours for the order
     * button.
     */
    private void updateDataCart(int subtotal, boolean canCheckout) {
        TextView tv_sub_total = (TextView) findViewById(R.id.tv_total_pesanan);
        RelativeLayout btnPesan = (RelativeLayout) findViewById(R.id.btn_pesan);

        tv_sub_total.setText("Rp "
                + Utilities.formatNumber(subtotal));

        this.canCheckout = canCheckout;

        if (canCheckout) {
            btnPesan.setBackgroundColor(Color.parseColor("#2196F3"));
        } else {

            btnPesan.setBackgroundColor(Color.parseColor("#8F8F8F"));
        }
    }

    /**
     * Does nothing until cartCount is set. Otherwise it shows the item count of the Cart stored
     * under the currentCart string resource, or "0" when none is stored.
     */
    private void updateCartCount() {
        if (cartCount != null) {
            Cart cart = (Cart) SharedPreference.Get(this, getResources().getString(R.string.currentCart), Cart.class);
            if (cart == null) {
                cartCount.setText("0");
            } else {
                Log.d(Home_Activity.class.getSimpleName(), " cart count = " + cart.items.size());
                cartCount.setText(String.valueOf(cart.items.size()));
            }
        }
    }

    private void setToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            String title = null;
            try {
                Uri uri = Uri.parse(deeplink);
                // Reads the title from the deeplink's "title" query parameter, with '+' replaced
                // by a space, so "?title=Dokter+Anak" becomes "Dokter Anak". A missing parameter
                // makes replace throw on null, which is caught and leads to the default title
                // below.
                title = uri.getQueryParameter("title");

                title = title.replace("+", " ");
            } catch (Throwable tr) {
                Log.d("title error", tr.toString());
            }

            if (title == null || title.equals(""))
                title = "Pilih Dokter";

            Log.d("title name", title.toString());
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            try {
                // Reaches the Toolbar's private title view by reflection to make long titles
                // scroll as a marquee. The field name is an internal of the support library; if
                // the field is missing, both exceptions are ignored and the title stays static.
                Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
                f.setAccessible(true);
                TextView mTitleTextView = (TextView) f.get(toolbar);
                mTitleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                mTitleTextView.setFocusable(true);
                mTitleTextView.setFocusableInTouchMode(true);
                // A marquee only runs while the single-line view is selected and focused. A repeat
                // limit of -1 makes it scroll indefinitely.
                mTitleTextView.requestFocus();
                mTitleTextView.setSingleLine(true);
                mTitleTextView.setSelected(true);
                mTitleTextView.setMarqueeRepeatLimit(-1);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException ignored) {
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in setToolBar closes this screen instead of navigating to a parent
        // activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setNavigation() {
    }

    /**
     * MENU
     **/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the action bar gets an empty options menu.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Turns a page analytics message into enhanced-ecommerce hits. "detail" sends a product-detail
     * screen view. "update" sends a remove of the old item and then an add of the new one.
     * "remove" sends a remove. Any other type sends nothing.
     */
    public void sendAnalytics(String object) {
        try {
            JSONObject convertedObject = null;
            convertedObject = new JSONObject(object);
            String type = convertedObject.getString("type");
            if (type.equals("detail")) {
                JSONObject data = convertedObject.getJSONObject("data");
                Product product = new Product()
                        .setId(data.getString("sku"))
                        .setName(data.getString("name"))
                        .setCategory(data.getString("category"))
                        .setBrand(data.getString("brand"))
                        .setVariant(data.getString("variant"));

                ProductAction productAction = new ProductAction(ProductAction.ACTION_DETAIL);

                HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                        .addProduct(product)
                        .setProductAction(productAction);

                // setScreenName stays on the tracker, so later hits use the product name until
                // onResume sets the screen name back.
                mTracker.setScreenName(data.getString("name"));
                mTracker.send(builder.build());

            } else if (type.equals("update")) {
                JSONObject param = convertedObject.getJSONObject("data");
                JSONObject old = param.getJSONObject("old");
                JSONObject _new = param.getJSONObject("new");

                // The update case has its own catch. A missing field in either product drops the
                // hits quietly, and if only the new product is malformed, the removal has already
                // been sent.
                try {
                    Product old_product = new Product()
                            .setId(old.getString("sku"))
                            .setName(old.getString("name"))
                            .setCategory(old.getString("category"))
                            .setVariant(old.getString("variant"))
                            .setBrand(old.getString("brand"))
                            .setPrice(old.getInt("regularPrice"))
                            .setQuantity(old.getInt("qty"));

                    ProductAction old_prod_action = new ProductAction(ProductAction.ACTION_REMOVE);


                    HitBuilders.ScreenViewBuilder old_builder = new HitBuilders.ScreenViewBuilder()
                            .addProduct(old_product)
                            .setProductAction(old_prod_action);
                    mTracker.send(old_builder.build());


                    Product new_product = new Product()
                            .setId(_new.getString("sku"))
                            .setName(_new.getString("name"))
                            .setCategory(_new.getString("category"))
                            .setVariant(_new.getString("variant"))
                            .setBrand(_new.getString("brand"))
                            .setPrice(_new.getInt("regularPrice"))
                            .setQuantity(_new.getInt("qty"));

                    ProductAction new_action = new ProductAction(ProductAction.ACTION_ADD);

                    HitBuilders.ScreenViewBuilder new_builder = new HitBuilders.ScreenViewBuilder()
                            .addProduct(new_product)
                            .setProductAction(new_action);
                    mTracker.send(new_builder.build());
                } catch (Throwable ignored) {
                }

            } else if (type.equals("remove")) {
                JSONObject param = convertedObject.getJSONObject("data");
                JSONObject data = param.getJSONObject("item");

                Product product = new Product()
                        .setId(data.getString("sku"))
                        .setName(data.getString("name"))
                        .setCategory(data.getString("category"))
                        .setVariant(data.getString("variant"))
                        .setBrand(data.getString("brand"))
                        .setPrice(data.getInt("regularPrice"))
                        .setQuantity(data.getInt("qty"));

                ProductAction productAction = new ProductAction(ProductAction.ACTION_REMOVE);

                HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                        .addProduct(product)
                        .setProductAction(productAction);
                mTracker.send(builder.build());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts to the WebView's thread, takes the "key" query parameter, or "" when it is absent, and
     * calls the page's getPostData with it URL-encoded. For example, "a b" is sent as "a+b". UTF-8
     * is always supported, so the encoding exception does not arise.
     */
    public void call_getPostData(final WebView wv, final String value) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                String key = "";
                try {
                    Uri uri = android.net.Uri.parse(value);
                    String tmp = uri.getQueryParameter("key");
                    if (tmp != null)
                        key = tmp;
                } catch (Throwable tr) {

                }
                String encodedString = null;
                try {
                    encodedString = URLEncoder.encode(key, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                wv.loadUrl("javascript:getPostData('" + encodedString + "')");
            }
        });
    }

    /**
     * Base64 with NO_WRAP produces one line made only of letters, digits, '+', '/' and '=', so it
     * fits inside the single-quoted JavaScript literal. JSONObject.quote turns the key into an
     * escaped double-quoted literal. The page must Base64-decode the payload itself.
     */
    public void call_onDataReceived(final WebView wv, final String data, final String key) {
        try {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    String base64 = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);

                    wv.loadUrl("javascript:onDataReceived(" + JSONObject.quote(key) + ",'" + base64 + "')");
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Uses the same encoding as call_onDataReceived. The status code is passed as a quoted string,
     * such as '401', or '500' for the synthetic network-failure reply.
     */
    public void call_onResponseError(final WebView wv, final String data, final String code, final String key) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                String base64 = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);

                wv.loadUrl("javascript:onResponseError(" + JSONObject.quote(key) + ",'" + base64 + "','" + code + "')");
            }
        });
    }

    /**
     * Sends the label of the tapped dialog button to the page's onAlertButtonClick, URL-encoded so
     * that quotes or spaces in the label do not break the javascript: URL.
     */
    public void call_responseDialog(final WebView wv, final String value) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                String encodedString = null;
                try {
                    encodedString = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                wv.loadUrl("javascript:onAlertButtonClick('" + encodedString + "')");
            }
        });
    }

    /**
     * Passes the whole intercepted analytics URL, URL-encoded, to the page's getAnalyticsData.
     */
    public void call_responseAnalytic(final WebView wv, final String value) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                String encodedString = null;
                try {
                    encodedString = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                wv.loadUrl("javascript:getAnalyticsData('" + encodedString + "')");
            }
        });
    }

    /**
     * The button list is split on '|', which is escaped because a bare '|' means alternation in a
     * regex. "OK" gives one button and "Yes|No" two, both shown in the confirm dialog. "A|B|C"
     * uses the list dialog. Any other count shows no dialog, and a null buttons string throws to
     * the caller.
     */
    public void dialog_alert(String title, String message, String buttons, MyCallback
            myCallback) {
        String[] button_item = buttons.split("\\|");
        if (button_item.length == 1)
            dialog_info_confirm(title, message, button_item, myCallback);
        else if (button_item.length == 2)
            dialog_info_confirm(title, message, button_item, myCallback);
        else if (button_item.length == 3)
            dialog_list(title, message, button_item, myCallback);
    }

    /**
     * Shows a modal dialog whose first button always carries buttons[0]. A second button appears
     * only when there are exactly two labels. Each tap dismisses the dialog and then reports the
     * tapped label, so the page gets exactly one answer. Any exception, such as a missing view in
     * the layout, means no dialog is shown.
     */
    private void dialog_info_confirm(String title, String message, final String[] buttons
            , final MyCallback myCallback) {

        try {
            final Dialog dialog = new Dialog(VaksinDoctor_Activity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirm_info);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            // Because the dialog is not cancelable, back and outside touches do nothing, so one of
            // the buttons must be tapped.
            dialog.setCancelable(false);

            TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
            TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);

            Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
            Button btnYes = (Button) dialog.findViewById(R.id.btnYes);

            if (title != null && !title.equals("")) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            } else {
                tvTitle.setVisibility(View.GONE);
            }

            if (message != null && !message.equals("")) {
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(message);
            } else {
                tvMessage.setVisibility(View.GONE);
            }

            // A label of "" still produces a visible, empty-text button, since only the button
            // count decides visibility.
            btnYes.setText(buttons[0]);
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    myCallback.callbackCall(buttons[0]);
                }
            });

            if (buttons.length == 2) {
                btnNo.setText(buttons[1]);
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        myCallback.callbackCall(buttons[1]);
                    }
                });
            } else {
                btnNo.setVisibility(View.GONE);
            }

            dialog.show();
        } catch (Exception e) {

        }

    }

    /**
     * Shows three buttons labelled and reported in order. Unlike the confirm dialog, this one
     * keeps the default cancelable setting, so back or an outside touch closes it without any
     * callback to the page. It needs at least three labels; fewer throw, and the exception is
     * swallowed by the catch.
     */
    public void dialog_list(String title, String message, final String[] buttons
            , final MyCallback myCallback) {

        try {
            final Dialog dialog = new Dialog(VaksinDoctor_Activity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_list);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
            TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);

            Button btn1 = (Button) dialog.findViewById(R.id.btn1);
            Button btn2 = (Button) dialog.findViewById(R.id.btn2);
            Button btn3 = (Button) dialog.findViewById(R.id.btn3);

            if (title != null && !title.equals("")) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            } else {
                tvTitle.setVisibility(View.GONE);
            }

            if (message != null && !message.equals("")) {
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(message);
            } else {
                tvMessage.setVisibility(View.GONE);
            }

            btn1.setText(buttons[0]);
            btn2.setText(buttons[1]);
            btn3.setText(buttons[2]);
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    myCallback.callbackCall(buttons[0]);
                }
            });

            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    myCallback.callbackCall(buttons[1]);
                }
            });

            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    myCallback.callbackCall(buttons[2]);
                }
            });

            dialog.show();
        } catch (Exception e) {

        }
    }

}
