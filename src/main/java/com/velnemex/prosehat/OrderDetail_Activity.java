/*
 * Shows one order's detail page in a WebView and bridges that page to native code. The page is
 * loaded from API.getHtmlPoint with the intent's order_id appended. The page calls in two ways.
 * The HTMLOUT JavaScript interface sends JSON for API requests or Google Analytics ecommerce hits.
 * Navigations that no installed app can open are read by host as dialog, analytics, schedule or
 * post-data commands. Results go back by loading javascript: URLs posted to the WebView, such as
 * onDataReceived, onResponseError, onAlertButtonClick and getAnalyticsData. The flags
 * isWebviewError and isPageFinished are reset on each load and decide which of the loading, error
 * or page views is visible.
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
import com.velnemex.prosehat.Payment.PaymentActivity;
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

/**
 * Extends AppCompatActivity so that setSupportActionBar can take the support Toolbar used in
 * setToolBar.
 */
public class OrderDetail_Activity extends AppCompatActivity {


    private Toolbar toolbar;
    private SwipeRefreshLayout swipeContainer;
    private ImageView cartImage;
    private SlidingUpPanelLayout mLayout;
    private TextView cartCount,notifCount,tvPaymentWaiting;
    private LinearLayout layout_loading, layout_error;
    private ImageView img_animation;
    private AnalyticsApplication application;
    private Tracker mTracker;

    /**
     * Holds the launching intent's data URI as text, or stays empty when there is none. setToolBar
     * reads its title parameter, and onPageFinished passes it on as last_init.
     */
    private String deeplink = "";

    private ObservableWebView wv;
    /**
     * Set to the field deeplink each time a page finishes loading, just before call_init receives
     * the same value.
     */
    private String last_init = "";


    private String KEY = "";

    private MaterialSearchView searchView;

    private ListView listViewFees;
    private LinearLayout btn_bottom;
    /**
     * Backing list for feesAdapter. apiDinamic rebuilds it on each successful Cart response: one
     * subtotal row first, then the fee rows, then the subsidy rows.
     */
    private ArrayList<Fees_Model> feesList = new ArrayList<Fees_Model>();
    private Fees_Adapter feesAdapter;
    /**
     * Last checkout flag received from a cart response; only updateDataCart writes it.
     */
    private boolean canCheckout = false;

    private RelativeLayout bg_arrow;
    private LinearLayout ln_anim, drag_view;
    private ImageView img_arrow;
    /**
     * Set by either onReceivedError overload and cleared at the start of each setWebView call.
     * Once the page has finished, it chooses the error layout over the page.
     */
    private boolean isWebviewError = false;
    /**
     * Stays false until onPageFinished runs. Until then onLoadResource keeps the loading layout
     * visible.
     */
    private boolean isPageFinished = false;
    /**
     * Read from the intent extras in onCreate and appended to the page URL as the order_id query
     * parameter.
     */
    private String order_id = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_vaksin);

        // getData() returns null when the activity starts without a URI, so toString throws here.
        // The catch then leaves deeplink as the empty string.
        try {
            Log.d("deeplink ", this.getIntent().getData().toString());
            deeplink = this.getIntent().getData().toString();
        } catch (Throwable t) {

        }

        // The launching intent must carry extras, because getExtras() is dereferenced without a
        // check.
        order_id = getIntent().getExtras().getString("order_id");

        // The cast requires the application class to be AnalyticsApplication. Its default tracker
        // is reused for every screen view and ecommerce hit this activity sends.
        application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // Passes this activity to the AppsFlyer SDK so it can record the deep link data of the
        // launching intent.
        AppsFlyerLib.getInstance().sendDeepLinkData(this);

        String is_direct = getIntent().getStringExtra("directPayment");

        // Only the exact extra value "yes" opens PaymentActivity, and it opens on top at once. The
        // setup below still runs, so this activity is ready underneath when the user comes back.
        if(is_direct != null){
            if(is_direct.equals("yes")){
                Log.e("DIRECT PAYMENT","Masuk payment");

                startActivity(new Intent(this, PaymentActivity.class));
            }
        }

        // The toolbar is set up after deeplink has been read, because its title comes from that
        // URI. setContent binds wv, which the setWebView call in onResume depends on.
        setToolBar();
        setNavigation();
        setContent();


    }

    /**
     * Starts the intent without a transition animation. setFlags replaces any flags the caller had
     * already put on the intent.
     */
    private void startActivityNoAnimation(Intent i) {
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }


    /**
     * Binds the state views and the WebView, creates the fees adapter over feesList, dims the
     * error image and wires both retry paths. The first page load happens in onResume, not here.
     */
    private void setContent() {

        wv = (ObservableWebView) findViewById(R.id.webView);
        layout_loading = (LinearLayout) findViewById(R.id.layoutLoading);
        layout_error = (LinearLayout) findViewById(R.id.layoutError);
        tvPaymentWaiting = (TextView) findViewById(R.id.tvPaymentWaiting);
        feesAdapter = new Fees_Adapter(this, feesList);

        img_animation = (ImageView) findViewById(R.id.img_animation);

        Utilities.setImageViewSaturationAndAlpha((ImageView) findViewById(R.id.img_error), 0, (float) 0.5);

        // The retry button passes reload=true, so setWebView clears the WebView cache before
        // loading the page again.
        findViewById(R.id.btn_coba_lagi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setWebView("",true);
            }
        });

        pullToRefresh();
    }

    private void pullToRefresh() {

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once. Loading progress is shown by the loading layout
                // that onLoadResource switches on.
                swipeContainer.setRefreshing(false);
                setWebView("",true);
            }
        });
        swipeContainer.setColorSchemeResources(R.color.loader_1, R.color.loader_2, R.color.loader_3);

    }

    /**
     * Hides all three state views. Every caller in this class then makes exactly one of them
     * visible again, so the error, loading and page views are not shown together.
     */
    private void resetPage(){
        layout_error.setVisibility(View.GONE);
        layout_loading.setVisibility(View.GONE);
        wv.setVisibility(View.GONE);
    }

    /**
     * Guards the one-time WebView setup inside setWebView. Later calls only reset the flags,
     * optionally clear the cache and reload.
     */
    private Boolean wvInitialized = false;

    @Override
    protected void onResume() {
        // Runs after onCreate and again on every return to this screen. Each time it records a
        // screen view, reloads the page with the cache kept and refreshes the cart badge.
        super.onResume();


        Log.d("WEB_VIEW","htmlstring onResume");
        mTracker.setScreenName("Katalog Detail");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        setWebView("",false);
        updateCartCount();
    }

    private String interceptDeeplink(String deeplink) {
        if (!deeplink.contains("?")) {
            return deeplink + "?";
        }
        return deeplink;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reports only ERROR-level console messages. Each one is packed into JSON with page, device,
     * level, message, line and source, then logged and sent through api_console_log. Other levels
     * are ignored.
     */
    private void log(ConsoleMessage consoleMessage) {
        // Concatenating with "" turns the MessageLevel enum into its constant name, such as ERROR,
        // for the string comparison below.
        String messageLevel = "" + consoleMessage.messageLevel();

        if (messageLevel.equals("ERROR")) {
            JSONObject console_error_payload = new JSONObject();

            try {
                console_error_payload.put("page", getClass().getSimpleName());
                console_error_payload.put("device_id", API.getDeviceName());
                console_error_payload.put("console_level", messageLevel);
                console_error_payload.put("console_message", consoleMessage.message());
                console_error_payload.put("console_line", consoleMessage.lineNumber());
                console_error_payload.put("console_source", consoleMessage.sourceId());

                Log.e("console message ", console_error_payload.toString());

                api_console_log(console_error_payload.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears both page-state flags, configures the WebView on the first call only, clears the
     * cache when reload is true, and then loads order-detail.html for the current order id.
     */
    private void setWebView(String htmlstring, boolean reload) {

        Log.d("WEB_VIEW","start htmlstring to webview: " + (wvInitialized ? "init" : "not init"));

        isWebviewError = false;
        isPageFinished = false;

        if (!wvInitialized) {
            wvInitialized = true;

            // From API 21 a WebView blocks HTTP subresources on HTTPS pages by default. This mode
            // lets them load.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }

            wv.getSettings().setJavaScriptEnabled(true);

            wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            // Overrides onConsoleMessage only to return the default behaviour.
            wv.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    return super.onConsoleMessage(consoleMessage);
                }
            });

            // Stops pages loaded from file URLs from reading content of any origin. The setter
            // exists from API 16.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }

            // Hardware layers are used from KitKat on; older devices render the WebView in a
            // software layer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            // Returning true consumes every long press, so the WebView does not start text
            // selection or show its context menu.
            wv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            wv.setLongClickable(false);

            // Exposes androidCallback and analyticsCallback to page scripts as window.HTMLOUT. The
            // WebView calls these methods on its own background thread, not the UI thread.
            MyJavaScriptInterface MyJavaScriptInterface = new MyJavaScriptInterface();
            wv.addJavascriptInterface(MyJavaScriptInterface, "HTMLOUT");

            wv.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
                @Override
                public void onScroll(int scrollY, int oldScrollY) {
                }
            });


            wv.setWebViewClient(new WebViewClient() {

                // Every resource request is checked with UrlAllower.isMyUrl. For allowed URLs,
                // super returns null, which lets the WebView fetch them normally. All other URLs
                // get the response built by UrlAllower.createEmptyResource instead of a network
                // load.
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                    boolean isMyUrl = UrlAllower.isMyUrl(url);

                    Log.d("WEB_VIEW", "URL " + isMyUrl + " " + url.toString());

                    // block every request that is not on the allowed list
                    return isMyUrl ?
                            super.shouldInterceptRequest(view, url) :
                            UrlAllower.createEmptyResource();
                }

                // Each navigation is first offered to other apps as ACTION_VIEW, so a URL some
                // installed app can open leaves this screen. Only when no activity matches is the
                // URL read as a command. The method returns true in every case, so the WebView
                // never navigates itself. For example, a URL whose host contains "alert", with
                // buttons=Yes|No, shows a two-button dialog, and the chosen label goes back
                // through onAlertButtonClick.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, final String deeplink) {

                    Log.d("WEB_VIEW", "deeplink " + deeplink);

                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(deeplink));
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Log.e("WEB_VIEW", "Error opening external app " + deeplink + " : " + e.toString());

                        try {
                            //ALERT DIALOG
                            Uri uri_dialog = Uri.parse(deeplink);

                            // getHost() can be null for a URI with no authority. The contains call
                            // then throws, the catch below swallows the exception, and the command
                            // is dropped.
                            String urlHost = uri_dialog.getHost();

                            // Hosts are matched with contains, checked in this order. A host
                            // containing both "alert" and "analytics" is therefore handled as an
                            // alert.
                            if (urlHost.contains("alert")) {
                                String title = uri_dialog.getQueryParameter("title");
                                String message = uri_dialog.getQueryParameter("message");
                                String buttons = uri_dialog.getQueryParameter("buttons");


                                dialog_alert(title, message, buttons, new MyCallback() {
                                    @Override
                                    public void callbackCall(String response) {
                                        call_responseDialog(wv, response);
                                    }
                                });
                            } else if (urlHost.contains("analytics")) {
                                call_responseAnalytic(wv, deeplink);
                            } else if (urlHost.contains("vaksin-choose-schedule")) {
                                chooseSchedule(deeplink);
                            } else {
                                // Any other host asks the page for its post data, passing along
                                // the key parameter of the URL.
                                call_getPostData(wv, deeplink);
                            }
                        }catch (Throwable t) {

                        }
                    }
                    return true;
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                    Log.d("WEB_VIEW","load resource ");
                    if(isPageFinished == true) {
                        if(isWebviewError){
                            resetPage();
                            layout_error.setVisibility(View.VISIBLE);
                        }else{
                            resetPage();
                            wv.setVisibility(View.VISIBLE);
                        }
                    }else{
                        resetPage();
                        layout_loading.setVisibility(View.VISIBLE);
                    }


                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Scrolls the WebView to the top of the content.
                    wv.pageUp(true);

                    super.onPageFinished(view, url);

                    Log.d("WEB_VIEW","page finished " + url + " " + isWebviewError);


                    // Uses the field deeplink, the URI that launched the activity, not the URL of
                    // the page that just finished.
                    last_init = deeplink;
                    call_init(wv,deeplink);

                    Log.d("WEB_VIEW","end htmlstring to webview");

                    // Set before the view switch, so later onLoadResource calls show the final
                    // state instead of bringing back the loader.
                    isPageFinished = true;

                    if(isWebviewError){
                        resetPage();
                        layout_error.setVisibility(View.VISIBLE);
                    }else{
                        resetPage();
                        wv.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.i("WEB_VIEW_TEST_1","error code:" + errorCode);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    isWebviewError = true;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    if (!request.isForMainFrame()) return;
                    Log.i("WEB_VIEW_TEST","error code:" + error);

                    resetPage();
                    layout_error.setVisibility(View.VISIBLE);
                    isWebviewError = true;
                }

            });

        }


        if (reload) {
            // Passing true also removes the WebView's cached files on disk, not only the in-memory
            // cache.
            wv.clearCache(true);
        }

        // The id is appended without URL encoding. For example, order_id 123 requests
        // getHtmlPoint("order-detail.html?order_id=123").
        wv.loadUrl(API.getHtmlPoint("order-detail.html"+"?order_id="+order_id));
    }

    /**
     * Opens Login_Activity with mode "cart". The API response handlers here call it when a request
     * returns 401.
     */
    public void requireLogin() {

        Intent login = new Intent(this, Login_Activity.class);
        login.putExtra("mode", "cart");
        startActivity(login);

    }

    public void requireRegister() {
        Intent register = new Intent(this, Register_Activity.class);
        startActivity(register);
    }


    /**
     * Parses the page's JSON command {url, method, data, key}, runs it through API.dinamicRequest
     * and reports back under the same key. If url or method is absent, the outer catch logs it and
     * empty strings are sent on. data falls back to "" through optString, and an absent key leaves
     * callback_name empty.
     */
    private void apiDinamic(String params) {
        String url = "";
        String method = "";
        String data = "";
        String callback_name = "";

        try {
            JSONObject jsonBody = new JSONObject(params);
            url = jsonBody.getString("url");
            method = jsonBody.getString("method");

            try {
                data = jsonBody.optString("data");
                callback_name = jsonBody.getString("key");
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


        Log.d("KEY", callback_name);

        API.dinamicRequest(this, url, method, data, callback_name, new ResponseCallbackKey() {
                    @Override
                    public int doAction(String response, int statuscode, String callback_name) {


                        try {
                            if (statuscode >= 400 || statuscode == 0) {
                                if (statuscode == 401) {
                                    requireLogin();
                                }

                                call_onResponseError(wv, response, "" + statuscode, callback_name);
                                return statuscode;
                            }


                            JSONObject jsonBody = new JSONObject(response);

                            // Every successful body is passed to the page before the native checks
                            // run. The page therefore receives it even when status or message is
                            // absent and the getString calls below throw.
                            call_onDataReceived(wv, jsonBody.toString(), callback_name);


                            String status = jsonBody.getString("status");
                            String message = jsonBody.getString("message");

                            if (status.equals("ok")) {

                                // Only keys that contain "Cart", such as a key like "getCart",
                                // update the native cart total, badge and fee list.
                                if (callback_name.contains("Cart")) {

                                    if (!jsonBody.isNull("data")) {
                                        //Get Object data
                                        JSONObject jsonObject = jsonBody.getJSONObject("data");


                                        //Get cart_count
                                        JSONArray cartDetail = jsonObject.getJSONArray("items");
                                        // The badge shows the number of item entries, not the sum
                                        // of their quantities. Two items with qty 3 each give "2".
                                        String cartCount = cartDetail.length() + "";
                                        Utilities.setCartCount(cartCount);
                                        updateCartCount();

                                        int subtotal = jsonObject.getInt("subtotal");
                                        int total = jsonObject.getInt("total");
                                        boolean canCheckout = jsonObject.getBoolean("canCheckout");
                                        updateDataCart(total, canCheckout);

                                        // The list is rebuilt from scratch each time. A cart with
                                        // one fee and one subsidy yields three rows: the subtotal
                                        // row, the fee row with false and the subsidy row with
                                        // true.
                                        feesList.clear();
                                        feesList.add(new Fees_Model("Total Belanja", subtotal));

                                        JSONArray jsonArrayFees = jsonObject.getJSONArray("fees");

                                        for (int i = 0; i < jsonArrayFees.length(); i++) {
                                            JSONObject feesObj = jsonArrayFees.getJSONObject(i);
                                            feesList.add(new Fees_Model(feesObj, false));
                                        }


                                        JSONArray jsonArraySubRate = jsonObject.getJSONArray("subsidies");

                                        for (int i = 0; i < jsonArraySubRate.length(); i++) {
                                            JSONObject subrateObj = jsonArraySubRate.getJSONObject(i);
                                            feesList.add(new Fees_Model(subrateObj, true));
                                        }

                                        feesAdapter.notifyDataSetChanged();

                                    } else {
                                        //saat masih kosong

                                        feesList.clear();
                                        // A null data field means an empty cart, so the fee rows
                                        // are cleared and the total drops to 0 with checkout
                                        // disabled.
                                        feesAdapter.notifyDataSetChanged();
                                        updateDataCart(0, false);
                                    }

                                }
                            } else {
                                // When status is not "ok", the server's message is shown as a
                                // toast, whatever the key.
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return statuscode;
                    }
                },
                new ErrorCallbackKey() {
                    @Override
                    public void doAction(String callback_name) {
                        try {
                            Log.e("API", "RESPONSE ERROR CALLBACK");
                            call_onResponseError(wv, "{\"message\":\"RESPONSE ERROR CALLBACK\"}", "500", callback_name);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

    }

    /**
     * Sends the command URL's date parameter to API.apiChooseSchedule. On status "ok" it opens
     * VaksinDetail_Activity; otherwise it toasts the server message. HTTP errors return quietly,
     * except 401, which opens login. No JavaScript callback reports the result to the page.
     */
    private void chooseSchedule(String deeplink) {

        // If the URL has no date parameter, getQueryParameter returns null and that null is passed
        // to the API call.
        String date = Uri.parse(deeplink).getQueryParameter("date");


        API.apiChooseSchedule(date, new ResponseCallback() {
                    @Override
                    public int doAction(String response, int statuscode) {
                        try {
                            if (statuscode >= 400 || statuscode == 0) {
                                if (statuscode == 401) {
                                    requireLogin();
                                }

                                return statuscode;
                            }

                            JSONObject jsonBody = new JSONObject(response);


                            String status = jsonBody.getString("status");
                            String message = jsonBody.getString("message");

                            if (status.equals("ok")) {
                                startActivity(new Intent(OrderDetail_Activity.this, VaksinDetail_Activity.class));
                            }else{
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }

                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return statuscode;
                    }
                },
                new ErrorCallback() {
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

    private ProgressDialog progressDialog;

    /**
     * Each call creates a new ProgressDialog and overwrites the field. Only the most recent one
     * can be dismissed by hideLoadingDialog.
     */
    private void showLoadingDialog() {
        try {
            progressDialog = new ProgressDialog(OrderDetail_Activity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }catch (Throwable t){

        }
    }

    private void hideLoadingDialog() {
        try {
            // Throwable is caught, which also covers a progressDialog that was never created.
            progressDialog.dismiss();
        } catch (Throwable e) {

        }
    }

    /**
     * Sends the serialized console error to API.console_log_crash. A reply that is not JSON only
     * prints a stack trace, and a failed request is ignored.
     */
    private void api_console_log(String params) {

        API.console_log_crash(this, params, new ResponseCallback() {
                    @Override
                    public int doAction(String response, int statuscode) {

                        try {
                            JSONObject jsonBody = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return statuscode;
                    }
                },
                new ErrorCallback() {
                    @Override
                    public void doAction() {
                    }
                });
    }

    /**
     * Shows "Rp " followed by Utilities.formatNumber(total), stores the flag and gives the order
     * button one of two background colours depending on whether checkout is allowed.
     */
    private void updateDataCart(int total, boolean canCheckout) {
        TextView tv_total_pesanan = (TextView) findViewById(R.id.tv_total_pesanan);
        RelativeLayout btn_pesan = (RelativeLayout) findViewById(R.id.btn_pesan);

        tv_total_pesanan.setText("Rp " + Utilities.formatNumber(total));

        this.canCheckout = canCheckout;

        if (canCheckout) {
            btn_pesan.setBackgroundColor(Color.parseColor("#2196F3"));
        } else {
            btn_pesan.setBackgroundColor(Color.parseColor("#8F8F8F"));
        }
    }

    /**
     * Reads the Cart stored in SharedPreference under the currentCart string resource. It shows
     * "0" when nothing is stored and the item count otherwise. It does nothing while cartCount is
     * unbound.
     */
    private void updateCartCount() {
        if (cartCount != null){
            Cart item = SharedPreference.Get(this, getResources().getString(R.string.currentCart), Cart.class);
            if (item == null) {
                cartCount.setText("0");
            } else {
                Log.d(Home_Activity.class.getSimpleName(), " cart count = " + item.items.size());
                cartCount.setText(String.valueOf(item.items.size()));
            }
        }
    }

    private void setToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {

            String title = null;

            try {
                //from uri
                Uri myUri = Uri.parse(deeplink);
                title = myUri.getQueryParameter("title");
                // Uri.getQueryParameter keeps '+' as it is, so it is replaced here:
                // ?title=My+Order gives "My Order". If there is no title, replace throws on null
                // and the catch leaves title null.
                title = title.replace("+", " ");

            }catch (Throwable e){
                Log.d("title error", e.toString());
            }


            // A null or empty title falls back to "Order Detail", so setTitle always receives a
            // non-empty string.
            if (title == null || title.equals("")) {
                title = "Order Detail";
            }

            Log.d("title name", title.toString());

            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // make the toolbar title scroll as a marquee
            try {
                // Reaches the Toolbar's private title TextView by reflection. It holds a view only
                // once a non-empty title is set, which is why this runs after setTitle. If the
                // field is absent or inaccessible, the title stays a plain one.
                Field titleField = toolbar.getClass().getDeclaredField("mTitleTextView");
                titleField.setAccessible(true);
                TextView barTitleView = (TextView) titleField.get(toolbar);

                // A marquee scrolls only while the view is single-line, focused and selected, so
                // all of these are set together.
                barTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                barTitleView.setFocusable(true);
                barTitleView.setFocusableInTouchMode(true);
                barTitleView.requestFocus();
                barTitleView.setSingleLine(true);
                barTitleView.setSelected(true);
                // A repeat limit of -1 makes the marquee scroll without end.
                barTitleView.setMarqueeRepeatLimit(-1);

            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }


    // ketika toolbar icon di klik
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this activity rather than navigating to a parent screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void setNavigation() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated; returning true still lets the options menu be displayed.
        return true;
    }

    //inject to webview
    class MyJavaScriptInterface {
        MyJavaScriptInterface() {
        }

        /**
         * The page calls HTMLOUT.androidCallback with a JSON string to start an API request; see
         * apiDinamic for the fields it expects.
         */
        @JavascriptInterface
        public void androidCallback(final String arg1) {
            Log.e("WEB_VIEW CALLBACK", arg1);
            apiDinamic(arg1);
        }

        @JavascriptInterface
        public void analyticsCallback(final String arg1) {
            Log.e("WEB_VIEW CALLBACK", arg1);
            sendAnalytics(arg1);
        }
    }

    /**
     * Turns the page's analytics JSON into Google Analytics ecommerce hits. "detail" sends a
     * product detail view and sets the tracker's screen name to the product name for later hits
     * too. "update" sends the old line as a removal and then the new line as an addition, so a
     * quantity change from 1 to 3 is recorded as removing qty 1 and adding qty 3. "remove" sends
     * one removal. Any other type sends nothing.
     */
    public void sendAnalytics(String param) {

        try {

            JSONObject json = new JSONObject(param);

            String type = json.getString("type");

            if (type.equals("detail")) {
                JSONObject data = json.getJSONObject("data");


                Product product = new Product()
                        .setId(data.getString("sku"))
                        .setName(data.getString("name"))
                        .setCategory(data.getString("category"))
                        .setBrand(data.getString("brand"))
                        .setVariant(data.getString("variant"));

                ProductAction productAction = new ProductAction("detail");

                HitBuilders.ScreenViewBuilder builder =
                        new HitBuilders.ScreenViewBuilder()
                                .addProduct(product)
                                .setProductAction(productAction);

                mTracker.setScreenName((data.getString("name")));
                mTracker.send(builder.build());
            } else if (type.equals("update")) {
                JSONObject data = json.getJSONObject("data");

                JSONObject old = data.getJSONObject("old");
                JSONObject new_att = data.getJSONObject("new");

                // Failures in this block are swallowed. If the new attributes fail to parse after
                // the old product was sent, only the removal is recorded.
                try {

                    Product product =
                            new Product().setId(old.getString("sku"))
                                    .setName(old.getString("name"))
                                    .setCategory(old.getString("category"))
                                    .setVariant(old.getString("variant"))
                                    .setBrand(old.getString("brand"))
                                    .setPrice(old.getInt("regularPrice"))
                                    .setQuantity(old.getInt("qty"));

                    ProductAction productAction = new ProductAction("remove");

                    HitBuilders.ScreenViewBuilder builder =
                            new HitBuilders.ScreenViewBuilder()
                                    .addProduct(product)
                                    .setProductAction(productAction);

                    mTracker.send(builder.build());


                    Product product2 =
                            new Product().setId(new_att.getString("sku"))
                                    .setName(new_att.getString("name"))
                                    .setCategory(new_att.getString("category"))
                                    .setVariant(new_att.getString("variant"))
                                    .setBrand(new_att.getString("brand"))
                                    .setPrice(new_att.getInt("regularPrice"))
                                    .setQuantity(new_att.getInt("qty"));

                    ProductAction productAction2 = new ProductAction("add");

                    HitBuilders.ScreenViewBuilder builder2 =
                            new HitBuilders.ScreenViewBuilder()
                                    .addProduct(product2)
                                    .setProductAction(productAction2);

                    mTracker.send(builder2.build());

                } catch (Throwable t) {

                }

            } else if (type.equals("remove")) {

                JSONObject data = json.getJSONObject("data");

                JSONObject new_att = data.getJSONObject("item");

                Product product =
                        new Product().setId(new_att.getString("sku"))
                                .setName(new_att.getString("name"))
                                .setCategory(new_att.getString("category"))
                                .setVariant(new_att.getString("variant"))
                                .setBrand(new_att.getString("brand"))
                                .setPrice(new_att.getInt("regularPrice"))
                                .setQuantity(new_att.getInt("qty"));

                ProductAction productAction = new ProductAction("remove");

                HitBuilders.ScreenViewBuilder builder =
                        new HitBuilders.ScreenViewBuilder()
                                .addProduct(product)
                                .setProductAction(productAction);

                mTracker.send(builder.build());
            }

        } catch (JSONException e) {
            e.printStackTrace();

        }

    }


    //webview function
    public void call_init(final WebView webView, final String url) {

    }

    /**
     * Queues the call on the WebView's UI thread. It takes the key parameter of the command URL,
     * using "" when absent, URL-encodes it and calls the page's getPostData. URLEncoder turns '
     * into %27 and a space into '+', so "a b" arrives as 'a+b' inside the single-quoted literal.
     */
    public void call_getPostData(final WebView webView, final String url) {

        webView.post(new Runnable() {
            @Override
            public void run() {

                String my_url = "";

                try {
                    //from uri
                    Uri myUri = Uri.parse(url);
                    my_url = myUri.getQueryParameter("key");

                    if (my_url == null) {
                        my_url = "";
                    }
                } catch (Throwable e) {
                }

                String encoded_key = null;

                try {
                    encoded_key = URLEncoder.encode(my_url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                webView.loadUrl("javascript:getPostData('" + encoded_key + "')");
            }
        });
    }

    /**
     * Base64 with NO_WRAP has no quotes or line breaks, so the body fits inside a single-quoted
     * JavaScript string. JSONObject.quote turns the key into a double-quoted string literal, for
     * example "getCart". The page has to Base64-decode the second argument.
     */
    public void call_onDataReceived(final WebView webView, final String response, final String callback_name) {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String base64 = Base64.encodeToString(response.getBytes(), Base64.NO_WRAP);
                    webView.loadUrl("javascript:onDataReceived(" + JSONObject.quote(callback_name) + ",'" + base64 + "')");

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Builds the same kind of call as onDataReceived, adding the status code as a third
     * single-quoted string, for example '401'.
     */
    public void call_onResponseError(final WebView webView, final String response, final String error_code, final String callback_name) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                String base64 = Base64.encodeToString(response.getBytes(), Base64.NO_WRAP);
                webView.loadUrl("javascript:onResponseError(" + JSONObject.quote(callback_name) + ",'" + base64 + "','" + error_code + "')");
            }
        });
    }


    public void call_responseDialog(final WebView webView, final String response) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                String encoded_key = null;

                try {
                    encoded_key = URLEncoder.encode(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                webView.loadUrl("javascript:onAlertButtonClick('" + encoded_key + "')");
            }
        });
    }

    /**
     * Passes the whole command URL, URL-encoded, to the page's getAnalyticsData, so the page reads
     * the analytics parameters itself.
     */
    public void call_responseAnalytic(final WebView webView, final String response) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                String encoded_url = null;

                try {
                    encoded_url = URLEncoder.encode(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                webView.loadUrl("javascript:getAnalyticsData('" + encoded_url + "')");

            }
        });
    }

    //dialogs
    public void dialog_alert(String title, String message, String buttons, MyCallback call) {

        // Labels are separated by '|'. "OK" gives one button, "Yes|No" two, and "A|B|C" a
        // three-button list dialog. Other counts show nothing. Trailing empty labels are dropped
        // by split, so "A|B|" counts as two, while "" yields one blank button.
        String[] a = buttons.split("\\|");

        if (a.length == 1) {
            dialog_info_confirm(title, message, a, call);
        } else if (a.length == 2) {
            dialog_info_confirm(title, message, a, call);
        }else if (a.length == 3) {
            dialog_list(title, message, a, call);
        }
    }


    /**
     * Shows the one- or two-button confirm layout and reports the tapped label through call. Any
     * exception while building it, such as a view absent from the layout, means no dialog and no
     * callback.
     */
    private void dialog_info_confirm(String title, final String message, final String[] buttons, final MyCallback call) {

        try {
            final Dialog dialog = new Dialog(this);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirm_info);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface) {

                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
                    }
                }

            });
            // With cancel disabled, the back key and outside taps do not close the dialog, so the
            // user has to pick a button and the page always gets an answer.
            dialog.setCancelable(false);

            TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
            TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);

            Button btn_yes = (Button) dialog.findViewById(R.id.btnYes);
            Button btn_no = (Button) dialog.findViewById(R.id.btnNo);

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


            btn_yes.setText(buttons[0]);
            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    call.callbackCall(buttons[0]);

                }
            });

            // The second button is used only when exactly two labels were given; with one label it
            // is hidden.
            if (buttons.length == 2) {
                btn_no.setText(buttons[1]);
                btn_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        call.callbackCall(buttons[1]);

                    }
                });
            }else{
                btn_no.setVisibility(View.GONE);
            }


            dialog.show();

        } catch (Exception e) {

        }
    }


    /**
     * Shows three labelled buttons and reports the tapped label through call. It needs at least
     * three labels; fewer throw an index error, which the catch swallows, and no dialog appears.
     */
    public void dialog_list(String title, String message, final String[] buttons, final MyCallback call) {

        try {
            final Dialog dialog = new Dialog(this);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_list);

            // This dialog stays cancelable, so the back key can close it without any callback
            // reaching the page.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface) {

                    if (dialogInterface != null) {
                        dialogInterface.dismiss();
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
                    call.callbackCall(buttons[0]);

                }
            });

            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    call.callbackCall(buttons[1]);

                }
            });

            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    call.callbackCall(buttons[2]);

                }
            });


            dialog.show();

        } catch (Exception e) {

        }
    }


}
