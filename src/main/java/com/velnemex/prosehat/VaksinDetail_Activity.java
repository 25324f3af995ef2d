/*
 * Hosts a WebView page for vaccine details and bridges it to native code. onCreate reads the
 * launching deep link, titles the toolbar from it, binds the views and loads the page from
 * API.getHtmlPoint. The page reaches native code in two ways. Navigations that no installed app
 * can open are read by host as commands (alert, analytics, patient-update and others). The
 * "HTMLOUT" JavaScript interface runs generic API requests and sends analytics hits. Replies go
 * back into the page as javascript: URLs posted to the WebView. Shared flags isPageFinished and
 * isWebviewError decide whether the loading, error or web layout is shown, and "Cart" responses
 * rebuild feesList and the bottom total.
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
import com.velnemex.prosehat.app.MyCallback;
import com.velnemex.prosehat.app.ObservableWebView;
import com.velnemex.prosehat.app.UrlAllower;
import com.velnemex.prosehat.model.Cart;
import com.velnemex.prosehat.model.Fees_Model;
import com.velnemex.prosehat.model.Patient_Model;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle order matters here: onCreate loads the page once, and isFirstTime makes the first
 * onResume skip the page's onResume() hook, so only later returns to the screen notify the page.
 */
public class VaksinDetail_Activity extends AppCompatActivity {
    private Toolbar toolbar;

    private TextView cartCount;

    /**
     * Data URI of the launching intent as a string, left empty when the intent has none. Its
     * "title" query parameter names the toolbar, and the whole string is handed to call_init after
     * each finished page load.
     */
    private String deeplink="";
    /**
     * Overwritten with deeplink every time onPageFinished runs.
     */
    private String last_init="";
    private String KEY="";
    private SwipeRefreshLayout swipeContainer;
    private LinearLayout layout_loading;
    private LinearLayout layout_error;
    /**
     * Both flags are reset at the start of each setWebView call. onLoadResource and onPageFinished
     * read them to pick which single layout is visible.
     */
    private boolean isWebviewError = false;
    private boolean isPageFinished = false;
    private RelativeLayout bg_arrow;
    private LinearLayout drag_view;
    private ListView listViewFees;
    /**
     * Rebuilt on each "Cart" response in this order: one "Total Belanja" row with the subtotal,
     * then the fees, then the subsidies.
     */
    private ArrayList<Fees_Model> feesList = new ArrayList<>();
    private Fees_Adapter feesAdapter;
    private ImageView img_arrow;
    private TextView tvPaymentWaiting;
    /**
     * Stays true until the first onResume, which follows onCreate's own page load.
     */
    private boolean isFirstTime = true;
    private SlidingUpPanelLayout mLayout;
    /**
     * Last checkout permission received by updateDataCart.
     */
    private boolean canCheckout = false;
    private LinearLayout ln_anim;
    private ImageView img_animation;
    private TextView notifCount;

    private Tracker mTracker;
    private AnalyticsApplication application;
    private ProgressDialog progressDialog;
    private MaterialSearchView searchView;
    private LinearLayout btn_bottom;
    private ImageView cartImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_vaksin);

        // getData() returns null when the intent has no URI; the resulting exception is swallowed
        // and deeplink keeps "".
        try {
            Log.d("deeplink ",getIntent().getData().toString());
            deeplink = getIntent().getData().toString();
        } catch (Throwable e) {}
        isFirstTime = true;
        application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // Hands this activity to the attribution library's deep-link reporting.
        AppsFlyerLib.getInstance().sendDeepLinkData(this);

        setToolBar();
        setNavigation();
        setContent();

        // The first load also clears the WebView cache, because change is true.
        setWebView("",true);
    }

    private void startActivityNoAnimation(Intent intent) {
        // setFlags replaces any flags already on the intent instead of adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    private ObservableWebView wv;
    /**
     * Binds the page, loading and error views, and wires the retry button and pull-to-refresh.
     * Both of those reload through setWebView, so this must run before any load.
     */
    private void setContent() {

        wv = (ObservableWebView) findViewById(R.id.webView);
        layout_loading = (LinearLayout) findViewById(R.id.layoutLoading);
        layout_error = (LinearLayout) findViewById(R.id.layoutError);
        tvPaymentWaiting = (TextView) findViewById(R.id.tvPaymentWaiting);

        img_animation = (ImageView) findViewById(R.id.img_animation);

        ImageView imageView = (ImageView) findViewById(R.id.img_error);
        Utilities.setImageViewSaturationAndAlpha(imageView, 0.0F, 0.5F);

        View view = findViewById(R.id.btn_coba_lagi);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads with the cache cleared, like the first load.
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
                // The spinner is stopped at once because load progress is shown through
                // layout_loading, which onLoadResource switches on.
                swipeContainer.setRefreshing(false);
                setWebView("",true);
            }
        });
        swipeContainer.setColorSchemeResources(R.color.loader_1, R.color.loader_2, R.color.loader_3);
    }

    /**
     * Hides all three state layouts. Each caller then shows exactly one, so the loading, error and
     * page views never overlap.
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
        mTracker.setScreenName("Katalog Detail");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        if (isFirstTime) {
            isFirstTime = false;
        } else {
            call_onResume(wv);
        }

        updateCartCount();
    }

    private String interceptDeeplink(String deeplink) {
        if(!deeplink.contains("?")){
            deeplink += "?";
        }
        return deeplink;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only ERROR-level console messages are reported. The level is compared through its enum name.
     * The message, line, source, page class and device name are packed into JSON and sent through
     * api_console_log.
     */
    private void log(ConsoleMessage consoleMessage) {
        String ll = consoleMessage.messageLevel()+"";
        if (ll.equals("ERROR")) {
            JSONObject object = new JSONObject();
            try {
                object.put("page", this.getClass().getSimpleName() );
                object.put("device_id", API.getDeviceName());
                object.put("console_level", ll);
                object.put("console_message", consoleMessage.message());
                object.put("console_line", consoleMessage.lineNumber());
                object.put("console_source", consoleMessage.sourceId());
                Log.e("console message ", object.toString());
                api_console_log(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes the WebView setup run once, so retry and refresh reloads do not register the
     * JavaScript interface or the clients again.
     */
    private Boolean wvInitialized = false;

    /**
     * Each call resets the load flags and sets up the WebView on the first call only. It then
     * optionally clears the cache and loads the vaccine-detail page URL from API.getHtmlPoint.
     */
    private void setWebView(String htmlstring, boolean change) {
        Log.d("WEB_VIEW", "start htmlstring to webview: " + (wvInitialized ? "init" : "not init"));

        // Cleared so a previous failed or finished load does not decide the layouts for the new
        // one.
        isWebviewError = false;
        isPageFinished = false;

        if (!wvInitialized) {
            wvInitialized = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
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
                wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }

            // Hardware layer from KitKat up, software layer on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            // Consuming long clicks stops text selection and the context menu inside the page.
            wv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            wv.setLongClickable(false);

            // Exposed to page scripts as window.HTMLOUT. Its @JavascriptInterface methods are
            // called on the WebView's own background thread, not the main thread.
            MyJavaScriptInterface anInterface = new MyJavaScriptInterface();
            wv.addJavascriptInterface(anInterface, "HTMLOUT");

            wv.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
                @Override
                public void onScroll(int dx, int dy) {
                }
            });

            wv.setWebViewClient(new WebViewClient() {
                // only the app's own URLs are loaded, everything else gets an empty response
                @Override public WebResourceResponse shouldInterceptRequest (WebView view, String url){
                    // Called for each resource request, off the main thread. The allow decision
                    // comes only from UrlAllower.isMyUrl.
                    boolean ownUrl = UrlAllower.isMyUrl(url);
                    Log.d("WEB_VIEW", "URL " + ownUrl + " " + url.toString());
                    if (ownUrl == true) {
                        return super.shouldInterceptRequest(view, url);
                    } else {
                        return UrlAllower.createEmptyResource();
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    Log.d("WEB_VIEW", "deeplink " + url);

                    try {
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("WEB_VIEW", "Error opening external app " + url + " : " + e.toString());
                        // no app handles the URL: treat its host as a command from the page
                        try {

                            Uri uri = Uri.parse(url);

                            String action = uri.getHost();
                            if (action.contains("alert")) {
                                String title = uri.getQueryParameter("title");
                                String message = uri.getQueryParameter("message");
                                String buttons = uri.getQueryParameter("buttons");
                                dialog_alert(title, message,buttons , new MyCallback() {
                                    @Override
                                    public void callbackCall(String responseData) {
                                        call_responseDialog(wv, responseData);
                                    }
                                });
                            } else if (action.contains("analytics")) {
                                // The whole command URL goes back to the page's getAnalyticsData,
                                // URL-encoded.
                                call_responseAnalytic(wv, url);
                            } else if (action.contains("vaksin-checkout")) {
                                vaksinCheckout(url);
                            } else if (action.contains("patient-update")) {
                                patientUpdate(url);
                            } else {
                                // Any other host hands its "key" query parameter to the page's
                                // getPostData.
                                call_getPostData(wv, url);
                            }

                        } catch (Throwable e2) {
                        }
                    }

                    return true;
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                    Log.d("WEB_VIEW", "load resource ");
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
                    // Scrolls the freshly loaded page to the top.
                    wv.pageUp(true);

                    super.onPageFinished(view, url);
                    Log.d("WEB_VIEW", "page finished " + url + " " + isWebviewError);

                    // The page's init hook receives the deep link after every finished load,
                    // reloads included.
                    last_init = deeplink;
                    call_init(wv, deeplink);
                    Log.d("WEB_VIEW", "end htmlstring to webview");

                    // Set before the layout choice so that later onLoadResource calls keep the
                    // final layout instead of the loading one.
                    isPageFinished = true;
                    if (isWebviewError) {
                        resetPage();
                        layout_error.setVisibility(View.VISIBLE);
                    } else {
                        resetPage();
                        wv.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onReceivedError (WebView view,int errorCode, String description,String failingUrl){
                    Log.i("WEB_VIEW_TEST_1", "error code:" + errorCode);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    isWebviewError = true;
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    if (!request.isForMainFrame()) return;
                    Log.i("WEB_VIEW_TEST", "error code:" + error);

                    resetPage();
                    layout_error.setVisibility(View.VISIBLE);
                    isWebviewError = true;
                }
            });
        }

        if (change) {
            // Passing true also drops cached files on disk, so the page and its scripts are
            // fetched again. Every call in this class passes true.
            wv.clearCache(true);
        }
        wv.loadUrl(API.getHtmlPoint("vaksin-detail.html"));
    }

    public void requireLogin() {
        // Called on HTTP 401. The "cart" mode extra is passed to the login screen.
        Intent i = new Intent(this, Login_Activity.class);
        i.putExtra("mode", "cart");
        startActivity(i);
    }

    public void requireRegister() {
        Intent i = new Intent(this, Register_Activity.class);
        startActivity(i);
    }

    private void vaksinCheckout(String url) {}

    /**
     * Expects JSON like {"url":..,"method":..,"data":..,"key":..}. "data" is optional, and
     * optString gives "" when it is missing. If a required field is missing, the exception is only
     * printed, and the request goes out with whatever fields were read before it, the rest left
     * "".
     */
    private void apiDinamic(String json) {
        String url = "";
        String method = "";
        String data = "";
        String key = "";
        try {
            JSONObject object = new JSONObject(json);
            url = object.getString("url");
            method = object.getString("method");
            data = object.optString("data");
            key = object.getString("key");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("KEY",key);
        // The key travels with the request and comes back in both callbacks, so the page can match
        // each reply to its call.
        API.dinamicRequest(this,url,method,data,key,new ResponseCallbackKey() {
            @Override
            public int doAction(String output, int statusCode, String key) {
                try {
                    // Status 1 to 399 counts as success. Zero is treated as a failure with no HTTP
                    // status.
                    if (statusCode < 400 && statusCode != 0) {
                        JSONObject object = new JSONObject(output);
                        // The full body goes to the page before "status" is checked, so the page
                        // sees "ok" and non-"ok" bodies alike.
                        call_onDataReceived(wv, object.toString(),key);
                        String status = object.getString("status");
                        String message = object.getString("message");
                        if (status.equals("ok")) {

                            // Case-sensitive substring test. For example the key "getCart" also
                            // updates the native cart summary.
                            if (key.contains("Cart")) {
                                if(!object.isNull("data")){
                                    JSONObject dataObject = object.getJSONObject("data");

                                    JSONArray itemsObject = dataObject.getJSONArray("items");
                                    int count = itemsObject.length();
                                    // The badge shows the number of entries in "items", not the
                                    // sum of their quantities. Three lines with qty 2 each give
                                    // "3".
                                    Utilities.setCartCount(""+count);
                                    updateCartCount();

                                    // "subtotal" feeds the first fee row, while "total" feeds the
                                    // bottom bar and the checkout button.
                                    int total = dataObject.getInt("subtotal");
                                    int totalPayment = dataObject.getInt("total");
                                    boolean canCheckout = dataObject.getBoolean("canCheckout");

                                    updateDataCart(totalPayment, canCheckout);

                                    // The list is rebuilt in full. A subtotal of 100000 with one
                                    // fee and one subsidy gives three rows: subtotal, fee (flag
                                    // false), subsidy (flag true).
                                    feesList.clear();
                                    feesList.add(new Fees_Model("Total Belanja",total));

                                    JSONArray fees = dataObject.getJSONArray("fees");
                                    for(int i=0;i < fees.length();i++){
                                        JSONObject fee = fees.getJSONObject(i);
                                        Fees_Model item = new Fees_Model(fee,false);
                                        feesList.add(item);
                                    }

                                    JSONArray subsidies = dataObject.getJSONArray("subsidies");
                                    for(int i=0;i < subsidies.length();i++){
                                        JSONObject subsidy = subsidies.getJSONObject(i);
                                        Fees_Model item = new Fees_Model(subsidy,true);
                                        feesList.add(item);
                                    }

                                    // The adapter is checked for null before each notify, so the
                                    // list data can be updated without a bound adapter.
                                    if (feesAdapter != null) {
                                        feesAdapter.notifyDataSetChanged();
                                    }
                                }else{
                                    feesList.clear();
                                    if (feesAdapter != null) {
                                        feesAdapter.notifyDataSetChanged();
                                    }
                                    updateDataCart(0,false);
                                }
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A 401 opens the login screen and still passes the error on to the page.
                        if (statusCode == 401) {
                            requireLogin();
                        }
                        // Error replies pass the status code back as a string, together with the
                        // body and the request key.
                        call_onResponseError(wv, output, statusCode + "",key);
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
                    // On a transport failure with no response, the page receives a synthetic
                    // status "500" with a fixed message body.
                    call_onResponseError(wv, "{\"message\":\"RESPONSE ERROR CALLBACK\"}", "500",key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Reads the "id" query parameter (null if absent) and fetches that patient. When the reply is
     * "ok", it opens PatientNew_Activity in "update" mode with the parsed patient as a
     * Serializable extra. Other replies only show the message or, on 401, open login.
     */
    private void patientUpdate(String url) {

        Uri uri = Uri.parse(url);
        String id = uri.getQueryParameter("id");

        API.apiPatientDetail(id,new ResponseCallback() {
            @Override
            public int doAction(String output, int statusCode) {
                try {
                    if (statusCode < 400 && statusCode != 0) {
                        JSONObject object = new JSONObject(output);
                        String status = object.getString("status");
                        String message = object.getString("message");

                        if (status.equals("ok")) {

                            JSONObject data = object.getJSONObject("data");
                            Patient_Model patient = new Patient_Model(data);

                            Intent intent = new Intent(VaksinDetail_Activity.this, PatientNew_Activity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("status_page", "update");
                            bundle.putSerializable("data_patient", patient);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        if (statusCode == 401) {
                            requireLogin();
                        }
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
            // A new dialog replaces the field on each call. Only the latest one can be dismissed
            // through hideLoadingDialog.
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } catch (Throwable e) {
        }
    }

    private void hideLoadingDialog() {
        try {
            // If no dialog was ever shown, progressDialog is null, and the exception is swallowed.
            progressDialog.dismiss();
        } catch (Throwable e) {
        }
    }

    /**
     * Sends one console-error report. The reply is parsed and discarded, and failures are ignored.
     */
    private void api_console_log(String data) {
        API.console_log_crash(this, data, new ResponseCallback() {
            @Override
            public int doAction(String output, int statusCode) {
                try {
                    JSONObject object = new JSONObject(output);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return statusCode;
            }

        }, new ErrorCallback() {
            @Override
            public void doAction() {}
        });
    }

    /**
     * Shows the payable total as "Rp " plus Utilities.formatNumber(total). The order button is
     * colored by whether checkout is allowed: blue when allowed, grey otherwise. The flag is
     * stored in canCheckout.
     */
    private void updateDataCart(int total,boolean _canCheckout){
        TextView tv_total_pesanan = (TextView)findViewById(R.id.tv_total_pesanan);
        RelativeLayout btn_pesan = (RelativeLayout)findViewById(R.id.btn_pesan);
        tv_total_pesanan.setText("Rp " + Utilities.formatNumber(total));
        this.canCheckout = _canCheckout;
        if(_canCheckout){
            btn_pesan.setBackgroundColor(Color.parseColor("#2196F3"));
        }else{
            btn_pesan.setBackgroundColor(Color.parseColor("#8F8F8F"));
        }
    }

    /**
     * Does nothing while cartCount is null. Otherwise it shows the item count of the Cart stored
     * in SharedPreference under the currentCart key, or "0" when none is stored.
     */
    private void updateCartCount() {
        if (cartCount != null){
            Cart cart = (Cart) SharedPreference.Get(VaksinDetail_Activity.this, getResources().getString(R.string.currentCart), Cart.class);
            if (cart == null) {
                cartCount.setText("0");
            }else {
                Log.d(Home_Activity.class.getSimpleName()," cart count = "+cart.items.size());
                cartCount.setText(String.valueOf(cart.items.size()));
            }
        }
    }

    /**
     * Takes the toolbar title from the deep link's "title" query parameter, or uses "Detail
     * Pesanan" when it is missing or empty.
     */
    private void setToolBar() {
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            String titleHeader = null;
            try {
                Uri uri = Uri.parse(deeplink);
                titleHeader = uri.getQueryParameter("title");
                // Uri.getQueryParameter decodes %XX escapes but leaves '+' as is, so '+' is turned
                // into a space here. A missing parameter gives null, and the exception thrown here
                // is caught below.
                titleHeader = titleHeader.replace("+"," ");
            } catch (Throwable e){
                Log.d("title error",e.toString());
            }

            if (titleHeader == null ||titleHeader.equals("")){
                titleHeader = "Detail Pesanan";
            }

            Log.d("title name",titleHeader.toString());

            getSupportActionBar().setTitle(titleHeader);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // make the toolbar title scroll as a marquee when it is too long
            try {
                // Reads the support Toolbar's private title view by reflection. It must run after
                // setTitle, since that view is created for the title.
                Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
                f.setAccessible(true);
                TextView actionBarTitleTextView = (TextView) f.get(toolbar);

                actionBarTitleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                actionBarTitleTextView.setFocusable(true);
                actionBarTitleTextView.setFocusableInTouchMode(true);
                actionBarTitleTextView.requestFocus();
                actionBarTitleTextView.setSingleLine(true);
                actionBarTitleTextView.setSelected(true);
                // A limit of -1 keeps the marquee repeating with no end.
                actionBarTitleTextView.setMarqueeRepeatLimit(-1);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated; returning true only lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen.
        if (id == android.R.id.home) {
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

    /**
     * Handles three message types: "detail" sends a product view, "update" sends a remove of "old"
     * then an add of "new", and "remove" sends a remove of "item". Other types are ignored. Each
     * product reads sku, name, category, brand and variant. Update and remove products also read
     * integer regularPrice and qty.
     */
    public void sendAnalytics(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String type = json.getString("type");
            if (type.equals("detail")) {
                JSONObject dataObj = json.getJSONObject("data");

                Product product = new Product()
                        .setId(dataObj.getString("sku"))
                        .setName(dataObj.getString("name"))
                        .setCategory(dataObj.getString("category"))
                        .setBrand(dataObj.getString("brand"))
                        .setVariant(dataObj.getString("variant"));

                ProductAction productAction = new ProductAction("detail");

                HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                        .addProduct(product)
                        .setProductAction(productAction);

                // The screen name becomes the product name, and it stays set for later hits until
                // onResume sets it back.
                mTracker.setScreenName(dataObj.getString("name"));
                mTracker.send(builder.build());
            }else if(type.equals("update")){

                JSONObject dataObj = json.getJSONObject("data");
                JSONObject oldDataJSON = dataObj.getJSONObject("old");
                JSONObject newDataJSON = dataObj.getJSONObject("new");
                // an update is reported as removing the old item and adding the new one
                try{
                    Product product = new Product()
                            .setId(oldDataJSON.getString("sku"))
                            .setName(oldDataJSON.getString("name"))
                            .setCategory(oldDataJSON.getString("category"))
                            .setVariant(oldDataJSON.getString("variant"))
                            .setBrand(oldDataJSON.getString("brand"))
                            .setPrice(oldDataJSON.getInt("regularPrice"))
                            .setQuantity(oldDataJSON.getInt("qty"));

                    ProductAction productAction = new ProductAction("remove");

                    HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                            .addProduct(product)
                            .setProductAction(productAction);
                    mTracker.send(builder.build());

                    Product newProduct = new Product()
                            .setId(newDataJSON.getString("sku"))
                            .setName(newDataJSON.getString("name"))
                            .setCategory(newDataJSON.getString("category"))
                            .setVariant(newDataJSON.getString("variant"))
                            .setBrand(newDataJSON.getString("brand"))
                            .setPrice(newDataJSON.getInt("regularPrice"))
                            .setQuantity(newDataJSON.getInt("qty"));

                    ProductAction addProductAction = new ProductAction("add");

                    HitBuilders.ScreenViewBuilder builderAdd = new HitBuilders.ScreenViewBuilder()
                            .addProduct(newProduct)
                            .setProductAction(addProductAction);
                    mTracker.send(builderAdd.build());
                } catch (Throwable err ){
                }
            }else if(type.equals("remove")){
                JSONObject dataObj = json.getJSONObject("data");
                JSONObject itemJSON = dataObj.getJSONObject("item");
                Product product = new Product()
                        .setId(itemJSON.getString("sku"))
                        .setName(itemJSON.getString("name"))
                        .setCategory(itemJSON.getString("category"))
                        .setVariant(itemJSON.getString("variant"))
                        .setBrand(itemJSON.getString("brand"))
                        .setPrice(itemJSON.getInt("regularPrice"))
                        .setQuantity(itemJSON.getInt("qty"));

                ProductAction productAction = new ProductAction("remove");

                HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                        .addProduct(product)
                        .setProductAction(productAction);
                mTracker.send(builder.build());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void call_init(final WebView webView, final String data) {
    }

    public void call_onResume(final WebView webView) {
        // Posting runs the script call on the WebView's thread, whatever thread the caller is on.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:onResume()");
            }
        });
    }

    public void call_getPostData(final WebView webView, final String urlData) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Falls back to "" when the URL has no "key" parameter.
                String key = "";
                try {
                    Uri uri = Uri.parse(urlData);
                    String rkey = uri.getQueryParameter("key");
                    if (rkey != null) {
                        key = rkey;
                    }
                } catch (Throwable err) {
                }
                String encodedKey = null;
                try {
                    // URL-encoding keeps quotes out of the JS literal. For example "a b'c" becomes
                    // "a+b%27c", which the page has to decode.
                    encodedKey = URLEncoder.encode(key, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                webView.loadUrl("javascript:getPostData('" + encodedKey + "')");
            }
        });
    }

    public void call_onDataReceived(final WebView webView, final String data, final String urlData) {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Base64 with NO_WRAP produces only letters, digits, '+', '/' and '=', with no
                    // newlines, so any body fits safely inside single quotes.
                    String resp = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
                     // The request key goes through escapeJsString, so a quote in it cannot end
                     // the JS string.
                     webView.loadUrl("javascript:onDataReceived('" + escapeJsString(urlData) + "','" + resp + "')");
                }
            });
        } catch (Exception err) {
        }
    }

    public void call_onResponseError(final WebView webView, final String data, final String code, final String urlData) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                String resp = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
                // Same encoding as onDataReceived, plus the status code as a third escaped string.
                webView.loadUrl("javascript:onResponseError('" + escapeJsString(urlData) + "','" + resp + "','" + escapeJsString(code) + "')");
            }
        });
    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-' || c == '.' || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    public void call_responseDialog(final WebView webView, final String value) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                String encodedValue = null;
                try {
                    // The tapped label is URL-encoded. For example "Ya, Hapus" becomes
                    // "Ya%2C+Hapus".
                    encodedValue = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                webView.loadUrl("javascript:onAlertButtonClick('" + encodedValue + "')");
            }
        });
    }

    public void call_responseAnalytic(final WebView webView, final String value) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                String encodedValue = null;
                // The entire command URL is encoded, so the page gets its query parameters back
                // intact.
                try {
                    encodedValue = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                webView.loadUrl("javascript:getAnalyticsData('" + encodedValue + "')");
            }
        });
    }

    // buttons are separated by "|"; one or two buttons use the confirm dialog, three the list dialog
    public void dialog_alert(String title, String message,String buttons,MyCallback callback){
        // The pipe is escaped because split takes a regex. "OK|Batal" gives two labels. More than
        // three labels shows no dialog, and a null string throws into the caller's catch.
        String[] listButton = buttons.split("\\|");
        if(listButton.length == 1){
            dialog_info_confirm(title, message, listButton, callback);
        }else if(listButton.length == 2){
            dialog_info_confirm(title, message, listButton, callback);
        }else if(listButton.length == 3){
            dialog_list(title, message, listButton,callback);
        }
    }

    /**
     * The first label goes on btnYes and the second, if present, on btnNo; a single label hides
     * btnNo. Each button dismisses the dialog before passing its own label to the callback.
     */
    private void dialog_info_confirm(String title, String message,final String[] buttons,final MyCallback callback) {
        try {
            final Dialog dialog = new Dialog(this);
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
            // Not cancelable, so back and outside touches do not dismiss it, and the dialog closes
            // only through a button.
            dialog.setCancelable(false);
            TextView tvTitle = dialog.findViewById(R.id.tvTitle);
            TextView tvMessage = dialog.findViewById(R.id.tvMessage);
            Button btnNo = dialog.findViewById(R.id.btnNo);
            Button btnYes = dialog.findViewById(R.id.btnYes);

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

            btnYes.setText(buttons[0]);

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callback.callbackCall(buttons[0]);
                }
            });

            if (buttons.length == 2) {
                btnNo.setText(buttons[1]);
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        callback.callbackCall(buttons[1]);
                    }
                });
            }else{
                btnNo.setVisibility(View.GONE);
            }

            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Needs at least three labels and uses the first three. Fewer labels throw
     * ArrayIndexOutOfBoundsException, which the catch swallows, so no dialog appears.
     */
    public void dialog_list(String title, String message,final String[] buttons,final MyCallback callback) {
        try {
            final Dialog dialog = new Dialog(this);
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
            // As in the confirm dialog, only a button press closes it, so a reply always reaches
            // the callback when it closes.
            dialog.setCancelable(false);
            TextView tvTitle = dialog.findViewById(R.id.tvTitle);
            TextView tvMessage = dialog.findViewById(R.id.tvMessage);

            Button btn1 = dialog.findViewById(R.id.btn1);
            Button btn2 = dialog.findViewById(R.id.btn2);
            Button btn3 = dialog.findViewById(R.id.btn3);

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
                    callback.callbackCall(buttons[0]);
                }
            });
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callback.callbackCall(buttons[1]);
                }
            });
            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callback.callbackCall(buttons[2]);
                }
            });
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Bridge object registered as "HTMLOUT". Page scripts call HTMLOUT.androidCallback(json) or
     * HTMLOUT.analyticsCallback(json). Both run on the WebView's bridge thread.
     */
    class MyJavaScriptInterface {
        @JavascriptInterface
        public void androidCallback(String call) {
            Log.e("WEB_VIEW CALLBACK", call);
            // The JSON string from the page becomes a generic API request, and its reply returns
            // to the page with the same key.
            apiDinamic(call);
        }

        @JavascriptInterface
        public void analyticsCallback(String data) {
            Log.e("WEB_VIEW CALLBACK", data);
            // The JSON goes straight to sendAnalytics, which reads its "type" and "data" fields.
            sendAnalytics(data);
        }
    }

    private void setNavigation() {

    }
}
