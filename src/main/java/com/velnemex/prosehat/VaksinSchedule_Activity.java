/*
 * Hosts the page vaksin-schedule.html in a WebView and connects it to native code. onCreate reads
 * the deep link and doctor_id, builds the toolbar, then setWebView loads the page with that
 * doctor_id; the retry button and pull-to-refresh reload it with the cache cleared. The page
 * reaches native code in two ways: calls to the HTMLOUT JavaScript interface become API requests
 * or analytics hits, and navigations that no installed app can open become dialogs, analytics, a
 * schedule choice or a getPostData call. Results go back to the page as javascript: URLs posted to
 * the WebView's thread, with Base64 or URL-encoded arguments. The load callbacks share the flags
 * isPageFinished and isWebviewError, which decide whether the loading view, the error view or the
 * WebView is shown.
 */
package com.velnemex.prosehat;

import android.app.Dialog;
import android.app.ProgressDialog;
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

public class VaksinSchedule_Activity extends AppCompatActivity {

    private TextView cartCount, notifCount, tvPaymentWaiting;
    private ImageView cartImage, img_animation, img_arrow;
    private SwipeRefreshLayout swipeContainer;
    private RelativeLayout bg_arrow;
    private ProgressDialog progressDialog;

    private MaterialSearchView searchView;
    /**
     * Holds the launching intent's data URI as a string, or stays empty when there is none;
     * setToolBar reads its "title" query parameter.
     */
    private String deeplink="";
    private String last_init="";
    private String KEY="";
    private LinearLayout layout_loading,layout_error;
    private ObservableWebView wv;
    private LinearLayout drag_view, btn_bottom;
    private Fees_Adapter feesAdapter;
    private ListView listViewFees;
    /**
     * Rows for feesAdapter, rebuilt after each cart response: the subtotal row comes first, then
     * fees, then subsidies.
     */
    private ArrayList<Fees_Model> feesList = new ArrayList<>();
    /**
     * Mirrors the last canCheckout value from the cart data; updateDataCart sets it along with the
     * order button colour.
     */
    private boolean canCheckout = false;
    /**
     * Set by either onReceivedError overload and cleared at the start of every setWebView call; it
     * decides whether the error layout replaces the WebView.
     */
    private boolean isWebviewError = false;
    /**
     * Becomes true in onPageFinished and is reset on every load, so onLoadResource shows the
     * loading layout until the page has finished.
     */
    private boolean isPageFinished = false;
    private LinearLayout ln_anim;
    private Toolbar toolbar;
    private SlidingUpPanelLayout mLayout;
    private Tracker mTracker;
    private AnalyticsApplication application;
    private String doctor_id = "";

    /**
     * Guards the one-time WebView setup in setWebView, so clients and the JavaScript interface are
     * installed only once while the page can be reloaded many times.
     */
    private Boolean wvInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_vaksin);
        try {
            // Missing intent data makes getData() return null, so toString throws; the catch
            // leaves deeplink as "".
            Log.d("deeplink ", getIntent().getData().toString());
            deeplink = getIntent().getData().toString();
        }catch (Throwable t){}

        // Must be read before setContent, because setWebView puts doctor_id into the page URL.
        doctor_id = getIntent().getExtras().getString("doctor_id");

        application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        AppsFlyerLib.getInstance().sendDeepLinkData(this);

        // setToolBar runs after deeplink is set because it takes the title from it; setContent
        // comes last and starts the first page load.
        setToolBar();
        setNavigation();
        setContent();
    }

    /**
     * FLAG_ACTIVITY_NO_ANIMATION suppresses the transition animation when the intent is started.
     * setFlags replaces any flags the intent already had instead of adding to them.
     */
    private void startActivityNoAnimation(Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    private void setContent(){
        // findViewById is cast to ObservableWebView, so the layout's webView must be that class or
        // the cast throws.
        wv = (ObservableWebView)findViewById(R.id.webView);
        feesAdapter = new Fees_Adapter(this, feesList);
        layout_loading = (LinearLayout)findViewById(R.id.layoutLoading);
        layout_error = (LinearLayout)findViewById(R.id.layoutError);
        tvPaymentWaiting = (TextView)findViewById(R.id.tvPaymentWaiting);
        img_animation = (ImageView)findViewById(R.id.img_animation);
        ImageView img_error = (ImageView)findViewById(R.id.img_error);
        // Renders the error image with saturation 0 and alpha 0.5.
        Utilities.setImageViewSaturationAndAlpha(img_error,0f,0.5f);
        findViewById(R.id.btn_coba_lagi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Retrying clears the WebView cache first, so a failed page is fetched again
                // instead of being served from the cache.
                setWebView("",true);
            }
        });

        // The first load keeps the cache.
        setWebView("",false);
        pullToRefresh();
    }

    private void pullToRefresh(){
        // SwipeRefreshLayout
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // Setup refresh listener which reloads the web view
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; reload progress then shows through
                // layout_loading, which onLoadResource makes visible.
                swipeContainer.setRefreshing(false);
                setWebView("",true);
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.loader_1,
                R.color.loader_2,
                R.color.loader_3);
    }

    /**
     * Hides all three states so the caller can show exactly one of them afterwards. Every
     * visibility change in the WebView client goes through this method.
     */
    private void resetPage(){
        layout_error.setVisibility(View.GONE);
        layout_loading.setVisibility(View.GONE);
        wv.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("WEB_VIEW", "htmlstring onResume");
        // A screen view is sent on every resume, so returning from another activity counts as a
        // new view.
        mTracker.setScreenName("Vaksin Select Schedule");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Only changes anything when cartCount has been bound; otherwise the count is left
        // untouched.
        updateCartCount();
    }

    private String interceptDeeplink(String url){
        String link = url;
        if(!link.contains("?")){
            link = link+"?";
        }
        return link;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Registered under the name HTMLOUT, so page scripts call HTMLOUT.androidCallback(json) and
     * HTMLOUT.analyticsCallback(json). WebView runs these methods on its own background thread,
     * not the UI thread.
     */
    class MyJavaScriptInterface
    {
        @JavascriptInterface
        public void androidCallback(String data){
            Log.e("WEB_VIEW CALLBACK", data);
            // The string must be a JSON object with url, method and key, and optionally data;
            // apiDinamic describes how it is handled.
            apiDinamic(data);
        }

        @JavascriptInterface
        public void analyticsCallback(String data){
            Log.e("WEB_VIEW CALLBACK", data);
            // Expects JSON with a "type" field; sendAnalytics handles detail, update and remove.
            sendAnalytics(data);
        }
    }

    /**
     * Only console messages at ERROR level are reported. messageLevel()+"" gives the enum constant
     * name, which is compared with "ERROR".
     */
    private void log(ConsoleMessage consoleMessage){
        String level = consoleMessage.messageLevel()+"";
        if(level.equals("ERROR")){
            // Packs the page class name, device name and console message details into one JSON
            // object, then sends its string form with api_console_log.
            JSONObject arr = new JSONObject();
            try {
                arr.put("page", getClass().getSimpleName());
                arr.put("device_id", API.getDeviceName());
                arr.put("console_level", level);
                arr.put("console_message", consoleMessage.message());
                arr.put("console_line", consoleMessage.lineNumber());
                arr.put("console_source", consoleMessage.sourceId());
                Log.e("console message ", arr.toString());
                api_console_log(arr.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setWebView(String htmlstring, final boolean clear_cache){
        Log.d("WEB_VIEW","start htmlstring to webview: " + (wvInitialized ? "init" : "not init"));

        // Both flags are reset before each load so that a failure from an earlier load does not
        // show the error view for this one.
        isWebviewError = false;
        isPageFinished = false;

        if(!wvInitialized) {
            wvInitialized = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From Lollipop on, an HTTPS page is allowed to load HTTP sub-resources.
                wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }

            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            wv.setWebChromeClient(new WebChromeClient(){
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    // Returns the default handling, so page console output is not passed to log.
                    return super.onConsoleMessage(consoleMessage);
                }
            });

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                // File URLs may not read content from other origins; the setting is only available
                // from Jelly Bean.
                wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Hardware layer from KitKat on, software layer below it.
                wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            // Returning true consumes every long press, so the page shows no text selection or
            // context menu.
            wv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            wv.setLongClickable(false);
            MyJavaScriptInterface mjsi = new MyJavaScriptInterface();
            // The object is exposed to JavaScript as HTMLOUT for every page this WebView loads.
            wv.addJavascriptInterface(mjsi, "HTMLOUT");
            wv.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
                @Override
                public void onScroll(int dx, int dy) {
                }
            });
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    // Requests for which UrlAllower.isMyUrl is false get the response from
                    // UrlAllower.createEmptyResource() instead of the normal network load.
                    boolean isMyUrl = UrlAllower.isMyUrl(url);
                    Log.d("WEB_VIEW", "URL " + isMyUrl + " " + url.toString());
                    return isMyUrl ? super.shouldInterceptRequest(view, url) : UrlAllower.createEmptyResource();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                    Log.d("WEB_VIEW", "deeplink " + urlNewString);
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(urlNewString));
                        startActivity(intent);
                    } catch (android.content.ActivityNotFoundException e) {
                        Log.e("WEB_VIEW", "Error opening external app " + urlNewString + " : " + e.toString());

                        try {
                            Uri uri = Uri.parse(urlNewString);
                            // The variable named scheme holds the URI host. Matching uses contains
                            // and runs in order, so a host containing both "alert" and "analytics"
                            // is treated as an alert. A null host throws inside this try and is
                            // swallowed.
                            String scheme = uri.getHost();
                            if (scheme.contains("alert")) {

                                // Query parameter values are already decoded here. "buttons" is a
                                // '|'-separated list of labels that dialog_alert splits.
                                String title = uri.getQueryParameter("title");
                                String message = uri.getQueryParameter("message");
                                String button = uri.getQueryParameter("buttons");

                                dialog_alert(title, message, button, new MyCallback() {
                                    @Override
                                    public void callbackCall(String data) {
                                        // The label of the clicked button is sent back to the
                                        // page's onAlertButtonClick.
                                        call_responseDialog(wv, data);
                                    }
                                });
                            } else if (scheme.contains("analytics")) {
                                // The whole URL is URL-encoded and passed to the page's
                                // getAnalyticsData.
                                call_responseAnalytic(wv, urlNewString);
                            } else if (scheme.contains("vaksin-choose-schedule")) {
                                chooseSchedule(urlNewString);
                            }else {
                                // Any other host counts as a request for post data: the URL's
                                // "key" parameter is sent back to getPostData.
                                call_getPostData(wv, urlNewString);
                            }
                        } catch (Throwable t) {
                        }
                    }
                    return true;
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                    Log.d("WEB_VIEW", "load resource ");

                    // Called for every resource. Until the page has finished, each call shows the
                    // loading layout; after that, it keeps the error layout or the WebView shown
                    // according to isWebviewError.
                    if (isPageFinished) {
                        if (isWebviewError) {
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
                    // Scrolls to the top of the page (pageUp with true) before the state is
                    // updated.
                    wv.pageUp(true);
                    super.onPageFinished(view, url);
                    Log.d("WEB_VIEW", "page finished " + url + " " + isWebviewError);
                    // last_init records the deep link that call_init was given for this load.
                    last_init= deeplink;
                    String link = deeplink;
                    call_init(wv,link);

                    Log.d("WEB_VIEW", "end htmlstring to webview");

                    // Set after call_init so that later onLoadResource calls switch from the
                    // loading layout to the final state.
                    isPageFinished = true;

                    // For a failed load, the page-finished callback still arrives. isWebviewError
                    // then keeps the error layout in place of the WebView.
                    if (isWebviewError) {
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
                    isWebviewError = true;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Errors in sub-resources such as images or scripts are ignored; only a failed
                    // main document switches to the error layout right away.
                    if (!request.isForMainFrame()) return;
                    Log.i("WEB_VIEW_TEST", "error code:" + error);
                    resetPage();
                    layout_error.setVisibility(View.VISIBLE);

                    isWebviewError = true;
                }
            });
        }
        if (clear_cache) {
            wv.clearCache(true);
        }
        // Each call loads the same page with the current doctor_id in its query string. Whether
        // the cache was cleared is the only difference between calls.
        wv.loadUrl(API.getHtmlPoint("vaksin-schedule.html?" + "doctor_id=" + doctor_id));
    }

    public void requireLogin() {
        Intent intent = new Intent(this, Login_Activity.class);
        // "mode"="cart" is passed to the login screen with the intent.
        intent.putExtra("mode", "cart");
        startActivity(intent);
    }

    public void requireRegister(){
        Intent intent = new Intent(this, Register_Activity.class);
        startActivity(intent);
    }

    /**
     * Runs on the JavaScript bridge thread. url, method and key are required; data is optional,
     * and optString gives "" when it is absent. Malformed JSON or a missing required field stops
     * the request before it is sent.
     */
    private void apiDinamic(String array){
        String url = "";
        String method = "";
        String data = "";
        String KEY = "";

        try {
            JSONObject j = new JSONObject(array);
            url = j.getString("url");
            method = j.getString("method");
            data = j.optString("data");
            KEY = j.getString("key");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        Log.d("KEY",KEY);

        // The key goes with the request, and the callback receives the request URL back, so
        // responses can be matched to their requests.
        API.dinamicRequest(this,url, method, data, KEY, new ResponseCallbackKey() {
            @Override
            public int doAction(String response, int responseCode, String url) {
                try {
                    // Codes 1 to 399 count as success. Code 0 and codes of 400 or more go to the
                    // error branches; 401 also opens login first.
                    if(responseCode < 400 && responseCode != 0) {
                        JSONObject responseObj = new JSONObject(response);
                        // Every successful response is sent to the page before status is read, so
                        // the page gets the data even when a later field is missing and throws.
                        call_onDataReceived(wv, responseObj.toString(), url);

                        String status = responseObj.getString("status");
                        String message = responseObj.getString("message");

                        if (status.equals("ok")) {
                            // Cart state is refreshed only when the request URL contains "Cart"
                            // (case-sensitive) and the status is "ok".
                            if (url.contains("Cart")) {
                                if(!responseObj.isNull("data")) {
                                    JSONObject data = responseObj.getJSONObject("data");
                                    // The cart count comes from the number of entries in "items".
                                    // For example, 3 items store "3" before updateCartCount reads
                                    // the saved cart.
                                    Utilities.setCartCount(data.getJSONArray("items").length() + "");
                                    updateCartCount();
                                    int subtotal = data.getInt("subtotal");
                                    int total = data.getInt("total");
                                    boolean canCheckout = data.getBoolean("canCheckout");
                                    updateDataCart(total, canCheckout);

                                    feesList.clear();

                                    // Row order is subtotal, then each fee, then each subsidy. The
                                    // second Fees_Model argument is false for fees and true for
                                    // subsidies. For example, 1 fee and 2 subsidies give 4 rows.
                                    feesList.add(new Fees_Model("Total Belanja", subtotal));

                                    JSONArray fees = data.getJSONArray("fees");
                                    for (int i = 0; i < fees.length(); i++) {
                                        JSONObject fee = fees.getJSONObject(i);
                                        Fees_Model item = new Fees_Model(fee, false);
                                        feesList.add(item);
                                    }

                                    JSONArray subsidies = data.getJSONArray("subsidies");
                                    for (int i = 0; i < subsidies.length(); i++) {
                                        JSONObject subsidy = subsidies.getJSONObject(i);
                                        Fees_Model item = new Fees_Model(subsidy, true);
                                        feesList.add(item);
                                    }

                                    feesAdapter.notifyDataSetChanged();
                                }else{
                                    // A null data object on a Cart URL means an empty cart: no
                                    // rows, a total of 0, and checkout off.
                                    feesList.clear();
                                    feesAdapter.notifyDataSetChanged();
                                    updateDataCart(0,false);
                                }
                            }
                        } else {
                            // A status other than "ok" is shown to the user as its message text in
                            // a short toast.
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }else if(responseCode == 401){
                        requireLogin();
                        // Login is opened first, then the 401 body still goes back to the page's
                        // onResponseError.
                        call_onResponseError(wv, response, responseCode+"", url);
                    }else {
                        call_onResponseError(wv, response, responseCode+"", url);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return responseCode;
            }
        }, new ErrorCallbackKey() {
            @Override
            public void doAction(String url) {
                try{
                    Log.e("API", "RESPONSE ERROR CALLBACK");

                    // Transport failures reach the page as a fixed JSON message with the code
                    // "500", so the page handles them the same way as server errors.
                    call_onResponseError(wv, "{\"message\":\"RESPONSE ERROR CALLBACK\"}", "500", url);
                }catch (Exception e){e.printStackTrace();}
            }
        });
    }

    /**
     * Entered through the "vaksin-choose-schedule" host. The URL's "date" parameter is sent to
     * apiChooseSchedule; with no such parameter, date is null.
     */
    private void chooseSchedule(String urlNewString){
        Uri uri = Uri.parse(urlNewString);
        String date = uri.getQueryParameter("date");

        API.apiChooseSchedule(date, new ResponseCallback() {
            @Override
            public int doAction(String response, int responseCode) {
                try {
                    // Codes 1 to 399 are handled here and 401 opens login. Any other code,
                    // including 0, ends the callback without any visible result.
                    if(responseCode < 400 && responseCode != 0) {
                        JSONObject data = new JSONObject(response);

                        String status = data.getString("status");
                        String message = data.getString("message");

                        if (status.equals("ok")) {
                            JSONObject dataJson = data.getJSONObject("data");

                            String schedule = dataJson.getString("schedule");
                            // The schedule string is split on spaces into date and time; for
                            // example "D T" gives the label "D" for Schedule Date and "T" for
                            // Schedule Time.
                            String[] calendarTime = schedule.split(" ");
                            String dateStr = calendarTime[0];
                            String timeStr = calendarTime[1];

                            // Both events are non-interaction hits with value 1, so they count a
                            // choice without affecting engagement metrics.
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Vaksin")
                                    .setAction("Schedule Date")
                                    .setLabel(dateStr)
                                    .setValue(1)
                                    .setNonInteraction(true)
                                    .build());

                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Vaksin")
                                    .setAction("Schedule Time")
                                    .setLabel(timeStr)
                                    .setValue(1)
                                    .setNonInteraction(true)
                                    .build());

                            // The review screen opens only after a successful "ok" response.
                            Intent next = new Intent(VaksinSchedule_Activity.this, VaksinReview_Activity.class);
                            startActivity(next);
                        } else {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }else if(responseCode == 401){
                        requireLogin();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return responseCode;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                // A transport failure is only logged; the page gets no notice of it.
                try{
                    Log.e("API", "RESPONSE ERROR CALLBACK");
                }catch (Exception e){e.printStackTrace();}
            }
        });
    }

    /**
     * A new ProgressDialog is created on each call. Any failure while showing it is swallowed.
     */
    private void showLoadingDialog(){
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }catch (Throwable t){}
    }

    private void hideLoadingDialog(){
        try{
            // If no dialog was ever shown, progressDialog is null and the exception is swallowed,
            // so calling this is harmless.
            progressDialog.dismiss();
        }catch (Throwable t){}
    }

    /**
     * Sends one console error report to API.console_log_crash. The response is parsed only to log
     * a JSONException; its content is not used.
     */
    private void api_console_log(String data){
        API.console_log_crash(this, data, new ResponseCallback() {
            @Override
            public int doAction(String response, int responseCode) {
                try {
                    new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return responseCode;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
            }
        });
    }

    private void updateDataCart(int total, boolean canCheckOut){
        TextView tv_total_pesanan = (TextView)findViewById(R.id.tv_total_pesanan);
        RelativeLayout btn_pesan = (RelativeLayout)findViewById(R.id.btn_pesan);
        // The total is shown as "Rp " plus Utilities.formatNumber(total).
        tv_total_pesanan.setText("Rp "+Utilities.formatNumber(total));
        canCheckout = canCheckOut;
        // The order button is blue when checkout is allowed and grey when it is not.
        if(canCheckOut){
            btn_pesan.setBackgroundColor(Color.parseColor("#2196F3"));
        }else{
            btn_pesan.setBackgroundColor(Color.parseColor("#8F8F8F"));
        }
    }

    private void updateCartCount() {
        if (cartCount != null) {
            // Reads the saved Cart under the currentCart string key. A missing entry shows "0".
            Cart myCurrentCart = (Cart) SharedPreference.Get(this, getResources().getString(R.string.currentCart), Cart.class);
            if (myCurrentCart != null) {
                Log.d(Home_Activity.class.getSimpleName(), " cart count = " + myCurrentCart.items.size());
                cartCount.setText(String.valueOf(myCurrentCart.items.size()));
            } else {
                cartCount.setText("0");
            }
        }
    }

    private void setToolBar(){
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null){
            String title = null;
            // Any failure here, such as no title parameter, leaves title null; the check below
            // then uses the default.
            try {
                title = Uri.parse(deeplink).getQueryParameter("title");
                // Turns '+' into spaces, so a title written as "Jadwal+Anak" shows as "Jadwal
                // Anak".
                title = title.replace("+", " ");
            }catch (Throwable t){Log.d("title error", t.toString());}

            if(title==null || title.equals("")){
                title = "Pilih Jadwal";
            }
            Log.d("title name", title.toString());
            // The title must be set before the reflection below, so that the toolbar has a title
            // view to change.
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            try {
                // Reads the support Toolbar's private mTitleTextView to make a long title scroll
                // as a marquee. If the field is missing or not accessible, this is skipped without
                // error.
                Field titleField = toolbar.getClass().getDeclaredField("mTitleTextView");
                titleField.setAccessible(true);
                TextView toolbarTitle = (TextView) titleField.get(toolbar);
                toolbarTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                toolbarTitle.setFocusable(true);
                toolbarTitle.setFocusableInTouchMode(true);
                // A marquee scrolls only while the view is single-line and focused or selected; a
                // repeat limit of -1 means it scrolls without end.
                toolbarTitle.requestFocus();
                toolbarTitle.setSingleLine(true);
                toolbarTitle.setSelected(true);
                toolbarTitle.setMarqueeRepeatLimit(-1);
            } catch (NoSuchFieldException e) {} catch (IllegalAccessException e) {}
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the action bar has no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The toolbar's up arrow (set in setToolBar) closes this activity.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() runs after super.onBackPressed(), which normally finishes the activity already.
        finish();
    }

    private void setNavigation() {
    }

    /**
     * Turns page events into enhanced-ecommerce hits. "detail" sends a product detail view,
     * "update" sends a remove hit for the old line and an add hit for the new one, and "remove"
     * sends a remove hit. Any other type sends nothing.
     */
    public void sendAnalytics(String value) {
        try {
            JSONObject data = new JSONObject(value);

            String type = data.getString("type");

            if (type.equals("detail")) {
                JSONObject data2 = data.getJSONObject("data");

                Product product = new Product()
                        .setId(data2.getString("sku"))
                        .setName(data2.getString("name"))
                        .setCategory(data2.getString("category"))
                        .setBrand(data2.getString("brand"))
                        .setVariant(data2.getString("variant"));

                ProductAction productAction = new ProductAction(ProductAction.ACTION_DETAIL);

                HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                        .addProduct(product)
                        .setProductAction(productAction);

                // The screen name is set to the product name, and the tracker keeps it for later
                // hits until onResume sets it again.
                mTracker.setScreenName(data2.getString("name"));
                mTracker.send(builder.build());
            } else if (type.equals("update")) {
                JSONObject data2 = data.getJSONObject("data");

                JSONObject data2_old = data2.getJSONObject("old");
                JSONObject data2_new = data2.getJSONObject("new");
                // Failures inside update, such as a missing price or qty, are swallowed. If the
                // old product is sent and building the new one then fails, only the remove hit
                // goes out.
                try {
                    Product old_product = new Product()
                            .setId(data2_old.getString("sku"))
                            .setName(data2_old.getString("name"))
                            .setCategory(data2_old.getString("category"))
                            .setVariant(data2_old.getString("variant"))
                            .setBrand(data2_old.getString("brand"))
                            .setPrice(data2_old.getInt("regularPrice"))
                            .setQuantity(data2_old.getInt("qty"));

                    ProductAction productAction = new ProductAction(ProductAction.ACTION_REMOVE);

                    HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                            .addProduct(old_product)
                            .setProductAction(productAction);

                    mTracker.send(builder.build());

                    Product new_product = new Product()
                            .setId(data2_new.getString("sku"))
                            .setName(data2_new.getString("name"))
                            .setCategory(data2_new.getString("category"))
                            .setVariant(data2_new.getString("variant"))
                            .setBrand(data2_new.getString("brand"))
                            .setPrice(data2_new.getInt("regularPrice"))
                            .setQuantity(data2_new.getInt("qty"));

                    ProductAction productAction2 = new ProductAction(ProductAction.ACTION_ADD);

                    HitBuilders.ScreenViewBuilder builder2 = new HitBuilders.ScreenViewBuilder()
                            .addProduct(new_product)
                            .setProductAction(productAction2);

                    mTracker.send(builder2.build());
                } catch (Throwable t) {
                }
            } else if (type.equals("remove")) {
                // For "remove", the product is nested under data.item, not directly under data.
                JSONObject data2 = data.getJSONObject("data").getJSONObject("item");

                Product product = new Product()
                        .setId(data2.getString("sku"))
                        .setName(data2.getString("name"))
                        .setCategory(data2.getString("category"))
                        .setVariant(data2.getString("variant"))
                        .setBrand(data2.getString("brand"))
                        .setPrice(data2.getInt("regularPrice"))
                        .setQuantity(data2.getInt("qty"));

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
     * WebView calls must run on the WebView's thread, so the work is posted there. The key comes
     * from the URL's "key" parameter, or "" when missing or unparsable.
     */
    public void call_getPostData(final WebView view, final String url){
        view.post(new Runnable() {
            @Override
            public void run() {
                String key = "";
                try{
                    String k = Uri.parse(url).getQueryParameter("key");
                    if(k != null){
                        key = k;
                    }
                }catch(Throwable t){
                }
                String encoded = null;
                try {
                    // URL-encoding keeps quotes out of the JavaScript string. For example "a b&c"
                    // becomes "a+b%26c".
                    encoded = URLEncoder.encode(key, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                view.loadUrl("javascript:getPostData('"+encoded+"')");
            }
        });
    }

    public void call_onDataReceived(final WebView view, final String json, final String url){
        try {
            view.post(new Runnable() {
                @Override
                public void run() {
                    // Base64 with NO_WRAP gives one line of only A-Z, a-z, 0-9, '+', '/' and '=',
                    // which cannot end the quoted JavaScript string. The bytes use the platform's
                    // default charset.
                    String base64 = android.util.Base64.encodeToString(json.getBytes(), android.util.Base64.NO_WRAP);

                    // The URL goes through jsStringLiteral; the page receives the URL first and
                    // the Base64 body second.
                    view.loadUrl("javascript:onDataReceived('" + jsStringLiteral(url) + "','" + base64 + "')");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same encoding as call_onDataReceived, with the response code as a third escaped
     * argument, for example '401'.
     */
    public void call_onResponseError(final WebView view, final String json, final String responseCode, final String url){
        view.post(new Runnable() {
            @Override
            public void run() {

                String base64 = android.util.Base64.encodeToString(json.getBytes(), android.util.Base64.NO_WRAP);

                view.loadUrl("javascript:onResponseError('" + jsStringLiteral(url) + "','" + base64 + "','"+jsStringLiteral(responseCode)+"')");
            }
        });
    }

    private static String jsStringLiteral(String value){
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
                    || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public void call_init(final WebView view, final String url){
    }

    /**
     * Sends the clicked button label to onAlertButtonClick, URL-encoded; for example "Ya Lanjut"
     * arrives as "Ya+Lanjut".
     */
    public void call_responseDialog(final WebView view, final String result){
        view.post(new Runnable() {
            @Override
            public void run() {
                String encoded = null;
                try {
                    encoded = URLEncoder.encode(result, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                view.loadUrl("javascript:onAlertButtonClick('" + encoded + "')");
            }
        });
    }

    /**
     * result is the whole navigation URL, URL-encoded before being passed to getAnalyticsData.
     */
    public void call_responseAnalytic(final WebView view, final String result){
        view.post(new Runnable() {
            @Override
            public void run() {
                String encoded = null;
                try {
                    encoded = URLEncoder.encode(result, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                view.loadUrl("javascript:getAnalyticsData('" + encoded + "')");
            }
        });
    }

    public void dialog_alert(String title, String message, String buttons, final MyCallback myCallback){
        // The pipe is escaped because split takes a regex. Trailing empty parts are dropped, so
        // "OK|" gives one button and "Batal|OK" gives two.
        final String [] button = buttons.split("\\|");
        // One or two labels give the info/confirm dialog and three give the list dialog; four or
        // more show nothing and the page gets no answer.
        if (button.length==1){
            dialog_info_confirm(title, message, button, myCallback);
        }else if (button.length==2){
            dialog_info_confirm(title,message,button,myCallback);
        }else if (button.length==3){
            dialog_list(title,message,button,myCallback);
        }
    }

    /**
     * Shows one button, or two when the array has two labels. Each click dismisses the dialog,
     * then reports that button's label through myCallback. Any exception while building the dialog
     * is swallowed.
     */
    private void dialog_info_confirm(String title , String message, final String[] button, final MyCallback myCallback){
        try{
            final Dialog dialog = new Dialog(this);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirm_info);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (dialog!=null) {
                        dialog.dismiss();
                    }
                }
            });
            // Because the dialog is not cancelable, back presses and outside taps do nothing, so
            // the user must pick a button and the page always gets an answer.
            dialog.setCancelable(false);
            TextView tv_title = (TextView)dialog.findViewById(R.id.tvTitle);
            TextView tv_message = (TextView)dialog.findViewById(R.id.tvMessage);
            Button btn_yes = (Button) dialog.findViewById(R.id.btnYes);
            Button btn_no = (Button) dialog.findViewById(R.id.btnNo);
            // An empty or null title or message hides its TextView instead of leaving a blank
            // line.
            if (title!=null && !title.equals("")) {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(title);
            }else{
                tv_title.setVisibility(View.GONE);
            }
            if (message!=null && !message.equals("")) {
                tv_message.setVisibility(View.VISIBLE);
                tv_message.setText(message);
            }else{
                tv_message.setVisibility(View.GONE);
            }
            btn_yes.setText(button[0]);
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    myCallback.callbackCall(button[0]);
                }
            });
            // With only one label the second button is hidden, so only button[0] can be chosen.
            if (button.length==2) {
                btn_no.setText(button[1]);
                btn_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        myCallback.callbackCall(button[1]);
                    }
                });
            }else{
                btn_no.setVisibility(View.GONE);
            }

            dialog.show();
        }catch (Exception e){

        }
    }

    /**
     * Shows exactly three buttons mapped to button[0..2]; the array must have at least three
     * labels. Unlike the confirm dialog this one can be cancelled, and cancelling sends nothing
     * back to the page.
     */
    public void dialog_list(String title , String message, final String[] button, final MyCallback myCallback){
        try{
            final Dialog dialog = new Dialog(this);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_list);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (dialog!=null) {
                        dialog.dismiss();
                    }
                }
            });
            TextView tv_title = (TextView)dialog.findViewById(R.id.tvTitle);
            TextView tvMessage = (TextView)dialog.findViewById(R.id.tvMessage);
            Button btn1 = (Button) dialog.findViewById(R.id.btn1);
            Button btn2 = (Button) dialog.findViewById(R.id.btn2);
            Button btn3 = (Button) dialog.findViewById(R.id.btn3);

            if (title!=null && !title.equals("")) {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(title);
            }else{
                tv_title.setVisibility(View.GONE);
            }
            if (message!=null && !message.equals("")) {
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(message);
            }else{
                tvMessage.setVisibility(View.GONE);
            }

            btn1.setText(button[0]);
            btn2.setText(button[1]);
            btn3.setText(button[2]);

            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    myCallback.callbackCall(button[0]);
                }
            });

            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    myCallback.callbackCall(button[1]);
                }
            });
            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    myCallback.callbackCall(button[2]);
                }
            });

            dialog.show();
        }catch (Exception e){

        }
    }
}
