/*
 * Shows a shipping-details checkout screen whose content is an HTML page in a WebView, with native
 * code acting as that page's backend. The page calls the activity through the "HTMLOUT" JavaScript
 * interface to run API requests (apiDinamic) or send analytics. Results go back to the page by
 * loading javascript: URLs such as onDataReceived and onResponseError. Responses whose key
 * contains "Cart" also update the native total, the fee list in the sliding bottom panel and the
 * canPurchase flag. That flag gates the order button, whose doPurchase call builds an Order,
 * reports it to several analytics libraries, clears cached cart state and moves on to payment or a
 * success screen.
 */
package com.velnemex.prosehat;

import android.annotation.TargetApi;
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
import com.bumptech.glide.Glide;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.gson.Gson;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.velnemex.prosehat.adapter.Fees_Adapter;
import com.velnemex.prosehat.app.AnalyticsApplication;
import com.velnemex.prosehat.app.MyCallback;
import com.velnemex.prosehat.app.ObservableWebView;
import com.velnemex.prosehat.app.UrlAllower;
import com.velnemex.prosehat.db.ProsehatContract;
import com.velnemex.prosehat.model.Cart;
import com.velnemex.prosehat.model.Drug;
import com.velnemex.prosehat.model.Fees_Model;
import com.velnemex.prosehat.model.Order;
import com.velnemex.prosehat.responseModel.ResponseOrder;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shipping_Activity extends AppCompatActivity {
    /**
     * Launching intent's data URI as a string, or "" when there is none. setToolBar reads its
     * title, getPage derives pageKey from it, and onPageFinished copies it to last_init.
     */
    private String deeplink = "";
    /**
     * Overwritten with deeplink every time a page load finishes.
     */
    private String last_init = "";
    private String KEY = "";

    /**
     * The single WebView that hosts the page. setWebView configures it once, and every call_*
     * method injects JavaScript into it.
     */
    private ObservableWebView wv;

    private LinearLayout layout_loading;
    private LinearLayout layout_error;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Derived from deeplink on each getPage call; also the key for removing cached API responses.
     */
    String pageKey;
    private TextView tvPaymentWaiting;
    private Toolbar toolbar;
    private SlidingUpPanelLayout mLayout;
    private ImageView img_animation;
    private ProgressDialog progressDialog;



    /**
     * Written only by updateDataCart from the latest cart response. The order button in
     * setNavigation does nothing while this is false.
     */
    private boolean canPurchase=false;
    /**
     * Set by either onReceivedError override and cleared at the start of each setWebView, so one
     * failed load does not mark the next load as failed.
     */
    private boolean isWebviewError = false;
    /**
     * Cleared at the start of each setWebView and set in onPageFinished. onLoadResource reads it
     * to choose between the loading layout and the final error or web view layout.
     */
    private boolean isPageFinished = false;

    private Tracker mTracker;
    private ImageView img_arrow;
    private RelativeLayout bg_arrow;
    private LinearLayout drag_view;
    private LinearLayout btn_bottom;
    private LinearLayout ln_anim;


    private ImageView cartImage;
    private TextView cartCount,notifCount;
    private MaterialSearchView searchView;

    private ListView listViewFees;
    /**
     * Backs feesAdapter by reference, so apiDinamic rebuilds it in place and then calls
     * notifyDataSetChanged instead of replacing the list.
     */
    private ArrayList<Fees_Model> feesList = new ArrayList<>();
    private Fees_Adapter feesAdapter;

    /**
     * Guards one-time WebView setup, because setWebView runs again on every onResume, retry tap
     * and pull-to-refresh. Without it, clients and the JavaScript interface would be registered
     * again on each call.
     */
    private Boolean wvInitialized = false;

    private AnalyticsApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_html_activity);


        // getData() returns null when the activity was started without a URI. data.toString() then
        // throws, the catch swallows it, and deeplink stays "".
        try {
            Uri data = this.getIntent().getData();

            Log.d("deeplink ", data.toString());

            deeplink = data.toString();
        } catch (Throwable e) {
            //not url
        }

        application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // Passes this activity to the AppsFlyer SDK so it can read any deep link data in the
        // launching intent.
        AppsFlyerLib.getInstance().sendDeepLinkData(this);

        // Must run after deeplink is read, because the toolbar title comes from the deeplink's
        // "title" query parameter.
        setToolBar();
        setPanelBottom();

        setNavigation();
        // Only binds views and listeners here. The page itself is first loaded by setWebView from
        // onResume, which runs after onCreate.
        setContent();
    }

    /**
     * Binds the bottom sliding panel and attaches feesAdapter to the shared feesList, so later
     * cart responses show up in the list without further wiring.
     */
    private void setPanelBottom() {
        bg_arrow = (RelativeLayout) findViewById(R.id.bg_arrow);
        img_arrow = (ImageView) findViewById(R.id.img_arrow);
        drag_view = (LinearLayout) findViewById(R.id.dragView);
        btn_bottom = (LinearLayout) findViewById(R.id.btn_bottom);

        listViewFees = (ListView) findViewById(R.id.listViewFees);
        feesAdapter = new Fees_Adapter(this, feesList);
        listViewFees.setAdapter(feesAdapter);

        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Log.i("TAG", "onPanelStateChanged " + newState);
                // COLLAPSED shows the up-arrow drawable on one background color. Every other state
                // (expanded, anchored, dragging) shows the dropdown arrow on the other color.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    Glide.with(Shipping_Activity.this).load(R.drawable.icon_up_arrow_double).into(img_arrow);
                    bg_arrow.setBackgroundColor(Color.parseColor("#EEEEEE"));

                } else {
                    Glide.with(Shipping_Activity.this).load(R.drawable.icon_dropdown_arrow_double).into(img_arrow);
                    bg_arrow.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            }
        });

        // Tapping the faded area above an open panel collapses it.
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // With an anchor point of 1f, the anchored position equals the fully expanded height, so
        // the panel has no intermediate stop.
        mLayout.setAnchorPoint(1f);

    }

    private void setNavigation() {
        findViewById(R.id.btn_pesan).setOnClickListener(new View.OnClickListener
                () {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a cart response with canPurchase true has arrived. This
                // keeps doPurchase from running on an unpriced or invalid cart.
                if (canPurchase) {
                    doPurchase();
                }
            }
        });
    }

    /**
     * Used only for navigations whose URL contains "address". setFlags replaces any flags already
     * on the intent rather than adding to them.
     */
    private void startActivityNoAnimation(Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    private void setContent() {
        wv = (ObservableWebView) findViewById(R.id.webView);
        layout_loading = (LinearLayout) findViewById(R.id.layoutLoading);
        layout_error = (LinearLayout) findViewById(R.id.layoutError);
         tvPaymentWaiting  = (TextView) findViewById(R.id.tvPaymentWaiting);

        img_animation = (ImageView) findViewById(R.id.img_animation);
        // Passes saturation 0 and alpha 0.5 to the utility for the error image.
        Utilities.setImageViewSaturationAndAlpha((ImageView) findViewById(R.id.img_error), 0, 0.5f);

        findViewById(R.id.btn_coba_lagi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads the page with isRefresh true, so setWebView clears the WebView
                // cache first.
                setWebView("",true);
            }
        });

        pullToRefresh();

    }
    private  void pullToRefresh(){
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // Setup refresh listener which reloads the web view
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once. Progress is then shown by the loading layout, which
                // onLoadResource toggles while the page loads.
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
     * Hides all three state layouts. Every caller then makes exactly one of them visible, so the
     * loading, error and web view layouts never show together.
     */
    private void resetPage() {
        layout_error.setVisibility(View.GONE);
        layout_loading.setVisibility(View.GONE);
        wv.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("WEB_VIEW","htmlstring onResume");

        // Sends a screen view to the Google Analytics tracker on every resume, including returns
        // from other activities.
        mTracker.setScreenName("Katalog Detail" );
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());


        updateCartCount();

        // Reloads the page on every resume without clearing the cache, so returning from login or
        // address screens shows fresh server state.
        setWebView("",false);


    }

    private String interceptDeeplink(String url) {
        if(!url.contains("?"))
            url += "?";

        return url;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fetches page data for the current deeplink through API.getPage. When offline, or on a
     * request error, it shows the error layout for a normal load. On a pull-to-refresh it only
     * stops the spinner, so content already on screen stays visible.
     */
    private void getPage(final boolean isRefresh) {
        //Get internet connection status
        if (Utilities.isOnline()) {
            //Reset error and loading layout
            if(!isRefresh) {
                resetPage();
                //Show loading layout
                layout_loading.setVisibility(View.VISIBLE);

            }

            //Get key (page_identity) from deeplink
            pageKey = "";
            try {
                Uri uri = Uri.parse(deeplink);

                //Check url
                String host = uri.getHost();
                String path = uri.getPath();
                String page = uri.getQueryParameter("view");

                if (page != null) {
                    pageKey = page;
                } else {
                    String tmp = host + "/" + path;
                    pageKey = tmp;
                }
            } catch (Throwable e) {
                //not url
            }

            //Request API
            if(isRefresh) {
                // On refresh, the cached response for this key is dropped before the request so
                // API.getPage fetches anew.
                API.remove_CacheURL(pageKey);
            }

            API.getPage(pageKey, false, new ResponseCallback() {
                @Override
                public int doAction(String data, int code) {
                    if(isRefresh){
                        swipeContainer.setRefreshing(false);
                    }

                    // An HTTP status of 400 or above shows the error layout and removes the cached
                    // entry for the key, so a later request fetches it again.
                    if (code >= 400) {
                        //Reset error and loading layout
                        resetPage();
                        //Set error layout
                        layout_error.setVisibility(View.VISIBLE);
                        API.remove_CacheURL(pageKey);
                    } else {
                        // A successful response is handed to setWebView with isRefresh false.
                        setWebView(data,false);
                    }

                    return code;
                }
            }, new ErrorCallback() {

                @Override
                public void doAction() {
                    if (!isRefresh) {
                        //Reset error and loading layout
                        resetPage();
                        //Show error layout
                        layout_error.setVisibility(View.VISIBLE);
                    }else{
                        swipeContainer.setRefreshing(false);
                    }

                }

            });
        } else {
            if(!isRefresh)
            {
                //Reset error and loading layout
                resetPage();
                //Show error layout
                layout_error.setVisibility(View.VISIBLE);
            }else{
                swipeContainer.setRefreshing(false);
            }
        }
    }

    /**
     * Reports only ERROR-level console messages. messageLevel()+"" yields the enum constant's
     * name, which is compared with ERROR's name. The JSON carries page, device, level, message,
     * line and source, and is both logged and posted through api_console_log.
     */
    private void log(ConsoleMessage consoleMessage) {
        String level = consoleMessage.messageLevel()+"";
        if(level.equals(ConsoleMessage.MessageLevel.ERROR.toString()))
        {
            JSONObject baby_json  =new JSONObject();
            try {
                baby_json.put("page", getClass().getSimpleName() );
                baby_json.put("device_id", API.getDeviceName() );
                baby_json.put("console_level", level  );
                baby_json.put("console_message", consoleMessage.message()  );
                baby_json.put("console_line", consoleMessage.lineNumber()  );
                baby_json.put("console_source", consoleMessage.sourceId()  );

                Log.e("console message ",  baby_json.toString() );
                api_console_log(baby_json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs the one-time WebView setup on the first call, then always reloads the fixed
     * shipping-details page. Both load flags are reset first so the layout callbacks start from
     * loading.
     */
    private void setWebView(String htmlstring,boolean isRefresh) {

        Log.d("WEB_VIEW","start htmlstring to webview: "+(wvInitialized?"init":"not init"));
        isWebviewError = false;
        isPageFinished = false;

        if(!wvInitialized) {

            wvInitialized = true;
            // JavaScript is needed because the page talks to native code through HTMLOUT and
            // receives results through injected javascript: calls.
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            // Forwards console messages to the default handler only; the log method is not called
            // from here.
            wv.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    return super.onConsoleMessage(consoleMessage);
                }
            });

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }

            // Hardware layer from API 19, software layer on older releases.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            // Consuming long clicks and disabling long-clickability suppresses the WebView's
            // text-selection and context-menu behaviour on the page.
            wv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            wv.setLongClickable(false);

            MyJavaScriptInterface jInterface = new MyJavaScriptInterface();
            // Exposes the interface to page scripts as window.HTMLOUT. Its @JavascriptInterface
            // methods are called on a WebView background thread, not the UI thread.
            wv.addJavascriptInterface(jInterface,
                    "HTMLOUT");
            wv.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
                @Override
                public void onScroll(int l, int t) {
                }
            });
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    // Any request UrlAllower.isMyUrl rejects is answered with
                    // UrlAllower.createEmptyResource() instead of going to the network. Allowed
                    // URLs go through the default handling.
                    return UrlAllower.isMyUrl(url)
                            ? super.shouldInterceptRequest(view, url)
                            : UrlAllower.createEmptyResource();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.d("WEB_VIEW", "deeplink "+url);

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));

                        // Any URL containing "address", anywhere in it, opens without a transition
                        // animation.
                        if(url.contains("address")){
                            startActivityNoAnimation(intent);
                        } else {
                            startActivity(intent);

                        }

                    } catch (ActivityNotFoundException anfe) {
                        Log.e("WEB_VIEW", "Error opening external app "+url+" : "+anfe.toString());

                        //Native event
                        try {
                            Uri uri = Uri.parse(url);

                            // A URL without a host gives null here, so the contains call throws.
                            // The outer catch then drops the event silently.
                            String host = uri.getHost();

                            // For an "alert" host, the title, message and buttons query parameters
                            // build a dialog. The tapped button's label is sent back to the page
                            // through call_responseDialog.
                            if (host.contains("alert")) {
                                String title = uri.getQueryParameter("title");
                                String message = uri.getQueryParameter("message");
                                String btnLabel = uri.getQueryParameter("buttons");

                                //Show dialog alert
                                dialog_alert(title, message, btnLabel, new MyCallback() {
                                    @Override
                                    public void callbackCall(String selectedText) {
                                        call_responseDialog(wv, selectedText);
                                    }
                                });
                            }else if(host.contains("analytics")){
                                // For an "analytics" host, the whole URL is passed back to the
                                // page. Any other host is treated as a request for post data.
                                call_responseAnalytic(wv, url);
                            } else {
                                call_getPostData(wv, url);
                            }

                        } catch (Throwable e) {
                            //not url
                        }
                    }



                    return true;
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);

                    // Runs for every resource the page loads. Before onPageFinished it keeps the
                    // loading layout up. After it, each further resource re-applies the final
                    // error or web view state.
                    if (isPageFinished) {
                        if (isWebviewError) {
                            //Reset error and loading layout
                            resetPage();

                            //Set error layout
                            layout_error.setVisibility(View.VISIBLE);
                        } else {
                            //Reset error and loading layout
                            resetPage();

                            //Show web view
                            wv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        //Reset error and loading layout
                        resetPage();

                        //Show loading layout
                        layout_loading.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Scrolls to the top of the page, so a reload does not keep the previous
                    // scroll position.
                    wv.pageUp(true);

                    super.onPageFinished(view, url);

                    Log.d("WEB_VIEW", "page finished "+url);

                    last_init = deeplink;

                    call_init(wv, deeplink);

                    Log.d("WEB_VIEW", "end htmlstring to webview");

                    // Set before the error check, so resources loaded after this point keep the
                    // final layout in onLoadResource.
                    isPageFinished = true;

                    // onPageFinished still fires after a load error, so the error flag decides
                    // here between the error layout and the web view.
                    if (isWebviewError) {
                        //Reset error and loading layout
                        resetPage();

                        //Set error layout
                        layout_error.setVisibility(View.VISIBLE);
                    } else {
                        //Reset error and loading layout
                        resetPage();

                        //Show web view
                        wv.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.i("WEB_VIEW_TEST_1", "error code:" + errorCode);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Pre-API-23 callback, called for main-frame load failures. It only records
                    // the failure; onPageFinished applies the layout.
                    isWebviewError = true;
                }

                // API 23+ callback. It is reported for subresources as well, so a failed image or
                // script also ends in the error layout.
                @TargetApi(android.os.Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView view,WebResourceRequest req,WebResourceError rerr) {
                    super.onReceivedError(view, req, rerr);
                    Log.i("WEB_VIEW_TEST", "error code:" + rerr);

                    isWebviewError = true;
                }
            });
        }

        if(isRefresh) {
            // clearCache(true) removes disk files as well as the memory cache, forcing every
            // resource to be fetched again.
            wv.clearCache(true);
        }
        // The page URL always comes from API.getHtmlPoint("detail-kirim.html").
        wv.loadUrl(API.getHtmlPoint("detail-kirim.html"));

    }

    /**
     * Opens login in "cart" mode and finishes this activity, so going back from login does not
     * return to a cart that needs a login.
     */
    public void  requireLogin(){
        Intent i = new Intent(Shipping_Activity.this, Login_Activity.class);
        i.putExtra("mode","cart");
        startActivity(i);
        finish();
    }
    /**
     * Runs an API request described by the page. The expected JSON is
     * {"url","method","data","key"}, where data is optional (optString gives "" when absent). A
     * parse error stops at the first missing required field, leaving it and all later fields "".
     * The key goes back with the result so the page can match responses to requests.
     */
    private void apiDinamic(String androidCallbackData) {
        String url = "";
        String method = "";
        String postData = "";
        String key = "";
        JSONObject data;

        try {
            data = new JSONObject(androidCallbackData);

            url = data.getString("url");
            method = data.getString("method");
            postData = data.optString("data");

            key = data.getString("key");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("KEY", key);

        API.dinamicRequest(this, url, method, postData, key,  new ResponseCallbackKey() {
            @Override
            public int doAction(String data, int code,String key) {
                try {
                    // Status 0 is treated as a failure like 400 and above. On 401 the login screen
                    // opens, and the error is still reported to the page.
                    if (code >= 400 || code == 0) {
                        if (code == 401) {
                            requireLogin();

                        }
                        call_onResponseError(wv, data, "" + code, key);

                    } else {
                        //Success
                        JSONObject resultJson = new JSONObject(data);

                        // The page receives the full response before any native status check, so
                        // it is updated even when status is not "ok".
                        call_onDataReceived(wv, resultJson.toString(), key);

                        String status = resultJson.getString("status");
                        String message = resultJson.getString("message");

                        // Native UI changes only when status is "ok" and the key contains "Cart"
                        // (case-sensitive). A non-ok status shows the server message as a toast.
                        if (status.equals("ok")) {

                            if (key.contains("Cart")) {
                                if(!resultJson.isNull("data")){
                                    JSONObject resultDatas = resultJson.getJSONObject("data");

                                    // getInt and getBoolean throw if subtotal, total or
                                    // canPurchase are missing. The outer catch then skips the rest
                                    // of the update, and feesList is left as it was.
                                    int subtotal = resultDatas.getInt("subtotal");
                                    int total = resultDatas.getInt("total");
                                    boolean isPurchaseButton = resultDatas.getBoolean("canPurchase");

                                    updateDataCart(total,isPurchaseButton);

                                    // Row order is a subtotal row, then each fee, then each
                                    // subsidy (marked by true). For example, one fee and two
                                    // subsidies give four rows.
                                    feesList.clear();

                                    feesList.add(new Fees_Model("Total Belanja",subtotal));

                                    JSONArray fees = resultDatas.getJSONArray("fees");
                                    for (int j=0; j<fees.length();j++){
                                        JSONObject feeJSON = fees.getJSONObject(j);
                                        feesList.add(new Fees_Model(feeJSON,false));
                                    }

                                    JSONArray subsidies = resultDatas.getJSONArray("subsidies");
                                    for (int j=0; j<subsidies.length();j++){
                                        JSONObject subsidy = subsidies.getJSONObject(j);
                                        feesList.add(new Fees_Model(subsidy,true));
                                    }

                                    feesAdapter.notifyDataSetChanged();
                                } else {
                                    // A null data object means an empty cart: total 0 and the
                                    // order button disabled.
                                    updateDataCart(0,false);
                                }

                            }


                        } else {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
                return code;
            }
        }, new ErrorCallbackKey() {
            @Override
            public void doAction(String key) {
                try {
                    // Transport failures have no response body, so a fixed JSON message and code
                    // "500" are sent. The page handles them through the same onResponseError path
                    // as HTTP errors.
                    String message = "{\"message\":\"RESPONSE ERROR CALLBACK\"}";
                    String code = "500";

                    Log.e("API", "RESPONSE ERROR CALLBACK");
                    call_onResponseError(wv, message, code, key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    class MyJavaScriptInterface {
        @JavascriptInterface
        public void androidCallback(String data) {
            // Logs the raw payload at error level, then passes it on unchanged.
            Log.e("WEB_VIEW CALLBACK", data);
            apiDinamic(data);
        }

        @JavascriptInterface
        public void analyticsCallback(String data) {
            Log.e("WEB_VIEW CALLBACK", data);
            sendAnalytics(data);
        }
    }


    /**
     * Creates a new dialog only when none is showing, so repeated taps do not stack progress
     * dialogs. Any exception thrown while showing is swallowed.
     */
    private void showProgressDialog(){
        try {
            if(progressDialog ==null || !progressDialog.isShowing())
                progressDialog = ProgressDialog.show(this, null,
                        getString(R.string.progress_dialog_please_wait));
        } catch (Throwable e) {
        }
    }


    private void hideProgressDialog(){
        try {
            // A null progressDialog throws here, and the catch swallows that too.
            progressDialog.dismiss();
        } catch (Throwable e) {
        }
    }
    /**
     * Submits the current cart as an order through API.apiPurchase. On success it turns the server
     * response into an Order, reports it to the analytics libraries, clears cached cart state,
     * saves the order and navigates. When offline it only shows a toast, and no request is made.
     */
    private void doPurchase(){
        if(Utilities.isOnline()) {
            showProgressDialog();

            API.apiPurchase(new ResponseCallback() {
                @Override
                public int doAction(String data, int code) {
                    hideProgressDialog();
                    try {
                        // A 401 opens login. Other failures read status and message from the body,
                        // and a body that is not JSON goes to the JSONException catch with no
                        // toast.
                        if (code >= 400 || code == 0) {
                            if (code == 401) {
                                requireLogin();
                            } else {
                                JSONObject json = new JSONObject(data);

                                String status = json.getString("status");
                                String message = json.getString("message");

                                Utilities.toast(Shipping_Activity.this, "" + (message == null ? getString(R.string.error_connection) : message));
                            }
                        } else {
                            JSONObject json = new JSONObject(data);

                            String status = json.getString("status");
                            String message = json.getString("message");



                            if (status.equals("ok")) {
                                // Only the "data" object is mapped by Gson into ResponseOrder. Its
                                // fields are then copied into a new Order, the form that is cached
                                // and sent to analytics.
                                json = json.getJSONObject("data");

                                Order order = new Order();

                                ResponseOrder responseOrder = new Gson().fromJson(json.toString(), ResponseOrder.class);
                                order.details.purchaseOrderId = responseOrder.po;
                                order.details.status = responseOrder.status;
                                // Filled with the current time first. Non-subscription orders
                                // overwrite it with the server's transactionTime below.
                                order.details.transactionTime = new Date();
                                order.details.recipientName = responseOrder.recipientName;
                                order.details.recipientPhone = responseOrder.recipientPhone;
                                order.details.patientName = responseOrder.patientName;
                                order.details.patientGender = responseOrder.patientGender;
                                order.details.patientBirth = responseOrder.patientBirth;
                                order.details.address = responseOrder.address;

                                order.details.status = responseOrder.status;

                                // responseOrder.status is replaced by "" so the subscription
                                // comparison below does not throw. order.details.status was copied
                                // before this step.
                                if (responseOrder.status == null) {
                                    responseOrder.status = "";
                                }

                                // Subscription orders copy the interval and the two dates, parsed
                                // from SQL date strings. All other orders copy the pricing,
                                // shipping, coupon and prescription fields.
                                if (responseOrder.status.equals("subscription")) {
                                    order.details.subscriptionInterval = responseOrder.subscriptionInterval;
                                    order.details.subscriptionLastProcessedAt = Utilities.getDateFromSQLString(responseOrder.subscriptionLastProcessedAt);
                                    order.details.subscriptionOrderedAt = Utilities.getDateFromSQLString(responseOrder.subscriptionOrderedAt);
                                } else {
                                    order.details.purchaseOrderId = responseOrder.po;
                                    order.details.shippingMethod = responseOrder.shippingMethod;
                                    order.details.shippingFee = responseOrder.shippingFee;
                                    order.details.subtotal = responseOrder.subtotal;
                                    order.details.discount = responseOrder.discount;
                                    order.details.fees = responseOrder.fees;
                                    order.details.tax = responseOrder.tax;
                                    order.details.coupon = responseOrder.voucherCode;
                                    order.details.total = responseOrder.total;
                                    order.details.transactionTime = Utilities.getDateFromSQLString(responseOrder.transactionTime);

                                    order.details.prescriptions = responseOrder.prescriptions;
                                }

                                if (responseOrder.items != null) {
                                    for (ResponseOrder.ResponseOrderItem item : responseOrder.items) {
                                        // Items returned without a name take the name of the local
                                        // drug record with the same sku. If there is no such
                                        // record, the name stays null.
                                        if (item.name == null) {
                                            Drug d = ProsehatContract.Drugs.get(item.sku);

                                            if (d != null)
                                                item.name = d.name;
                                        }

                                        order.addItem(item.sku, item.name, item.qty, item.regularPrice, item.salePrice, item.image);
                                    }
                                }

                                // Coupon is made non-null so the analytics attributes and maps
                                // below always get a string.
                                if (order.details.coupon == null)
                                    order.details.coupon = "";

                                //Save transaction to Crashlytics
                                Answers.getInstance().logCustom(new CustomEvent("Purchase")
                                        .putCustomAttribute("coupon", order.details.coupon)
                                        .putCustomAttribute("total", order.details.total)
                                        .putCustomAttribute("usingPrescriptions", (order.details.prescriptions != null) ? "yes" : "no")
                                );

                                //Track transaction
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("orderId", order.details.purchaseOrderId);
                                map.put("coupon", order.details.coupon);
                                // Sends the number of prescriptions when present, otherwise the
                                // literal "no".
                                map.put("prescriptions", (order.details.prescriptions != null) ? String.valueOf(order.details.prescriptions.size()) : "no");
                                map.put("orderTotal", String.valueOf(order.details.total));
                                map.put("orderItemCount", String.valueOf(order.items.size()));
                                Utilities.track("NEW_ORDER_SHIPPING_DETAILS_PURCHASE", map);

                                // Order of reporting: Google Analytics (checkout steps, then
                                // purchase), then AppsFlyer, then the Facebook purchase event
                                // built below.
                                sendAnalytics_(order);
                                sendAnalytics_appsFlyer(order);
                                Bundle params = new Bundle();
                                params.putString("coupon", order.details.coupon);
                                params.putFloat("total", order.details.total);
                                params.putString("usingPrescriptions", (order.details.prescriptions != null) ? "yes" : "no");
                                AppEventsLogger.newLogger(Shipping_Activity.this).logEvent("fb_mobile_purchase", params);

                                //Clear all cache
                                SharedPreference.Clear(Shipping_Activity.this, getResources().getString(R.string.currentCart));
                                SharedPreference.Clear(Shipping_Activity.this, getResources().getString(R.string.currentCartIsReorder));
                                SharedPreference.Clear(Shipping_Activity.this, getString(R.string.currentCoupon));
                                SharedPreference.Clear(Shipping_Activity.this, getString(R.string.currentCouponValue));
                                SharedPreference.Clear(Shipping_Activity.this, getResources().getString(R.string.cache_currentDrugsSearchList));
                                SharedPreference.Clear(Shipping_Activity.this, getResources().getString(R.string.currentSubscriptionInterval));

                                //Save order
                                SharedPreference.Save(Shipping_Activity.this, getResources().getString(R.string.cache_current_order), order);

                                //cancel duplicate local notification
                                Utilities.cancelScheduledNotification(200);
                                Utilities.cancelScheduledNotification(201);
                                Utilities.cancelScheduledNotification(202);

                                //waiting / payment
                                if (order.details.status.equals("waiting-payment")) {
                                    SharedPreference.Save(Shipping_Activity.this, getResources().getString(R.string.cache_current_order), order);

                                    goPayment();

                                } else {

                                    goWaiting();
                                }


                            } else {
                                // For a non-ok status, a failure event is tracked with the server
                                // message, or "unknown", and the message is shown as a toast.
                                HashMap<String, String> params = new HashMap<>();
                                params.put("error", (message!= null) ? message : "unknown");
                                Utilities.track("NEW_ORDER_SHIPPING_DETAILS_PURCHASE_FAILED", params);

                                Utilities.toast(Shipping_Activity.this, message == null ? getString(R.string.error_connection) : message);

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return code;
                }
            }, new ErrorCallback() {

                // A transport failure only hides the progress dialog. No message is shown, and
                // canPurchase is unchanged, so the user can tap again.
                @Override
                public void doAction() {
                    try {
                        hideProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            });

        }else {
            Utilities.toast(this,getResources().getString(R.string.error_connection));
        }
    }
    /**
     * Reads the order saved by doPurchase and opens its detail screen with directPayment "yes".
     * Finishing here keeps back navigation from returning to checkout.
     */
    public void goPayment(){
        Order cachedOrder = (Order)SharedPreference.Get(this, getResources().getString(R.string.cache_current_order), Order.class);

        Intent i = new Intent(this, OrderDetail_Activity.class);
        Bundle args = new Bundle();
        args.putString("order_id", cachedOrder.details.purchaseOrderId);
        args.putString("directPayment", "yes");
        i.putExtras(args);
        startActivity(i);
        finish();
    }

    public void goWaiting(){
        // NEW_TASK together with CLEAR_TASK empties the back stack and makes Home its root. The
        // success screen is started afterwards so it sits on top of Home, and back from it lands
        // on Home.
        Intent i = new Intent(this, Home_Activity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);

        Intent intent = new Intent(this, SuccesOrderActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Posts the console-error JSON from log. The response is only parsed to log parse errors, and
     * transport errors are ignored.
     */
    private void api_console_log(String onConsoleMessageLog){
        API.console_log_crash(this, onConsoleMessageLog, new ResponseCallback() {
            @Override
            public int doAction(String data, int code) {
                try {
                    JSONObject json_result = new JSONObject(data);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return code;
            }
        }, new ErrorCallback() {

            @Override
            public void doAction() {
            }

        });
    }

    /**
     * Shows the total as "Rp " plus the formatted number. It also stores the purchase flag that
     * setNavigation checks and colors the order button with one color when enabled and another
     * when not.
     */
    private void updateDataCart(int paminit_value, boolean isPurchaseButton) {
        final TextView tv_paminit = (TextView) findViewById(R.id.tv_total_pesanan);
        final RelativeLayout btn_pesan = (RelativeLayout) findViewById(R.id.btn_pesan);

        tv_paminit.setText("Rp " + Utilities.formatNumber(paminit_value));

        canPurchase = isPurchaseButton;

        if(isPurchaseButton){
            btn_pesan.setBackgroundColor(Color.parseColor("#2196F3"));
        }else{
            btn_pesan.setBackgroundColor(Color.parseColor("#8F8F8F"));

        }
    }

    /**
     * Shows how many items the cached cart holds, or "0" when nothing is cached. Nothing happens
     * while cartCount is null.
     */
    private void updateCartCount() {
        if(cartCount != null) {
            Cart cachedCart = (Cart)SharedPreference.Get(this, getResources().getString(R.string.currentCart), Cart.class);

            if(cachedCart == null) {
                cartCount.setText("0");
                return;
            }

            Log.d(Home_Activity.class.getSimpleName(), " cart count = "+cachedCart.items.size());
            cartCount.setText(String.valueOf(cachedCart.items.size()));
        }
    }

    /**
     * Takes the toolbar title from the deeplink's "title" parameter. getQueryParameter does not
     * turn '+' into a space, hence the replace: "?title=My+Cart" shows "My Cart". With no
     * parameter, title.replace throws on null, the catch logs it, and the fallback title is used.
     */
    private void setToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            String title = null;

            try {
                title  = Uri.parse(deeplink).getQueryParameter("title");
                title  = title.replace("+"," ");
            } catch (Throwable e) {
                Log.d("title error", e.toString());
            }

            if(title == null || title.equals("")) {
                title = "Keranjang Belanja";
            }
            Log.d("title name", title.toString());
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            try {
                // The support Toolbar keeps its title view in the private field mTitleTextView,
                // reached here through reflection. If the field is missing or not accessible, the
                // exceptions are ignored and the title stays plain, without scrolling.
                Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
                f.setAccessible(true);
                TextView titleTextView = (TextView) f.get(toolbar);
                titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titleTextView.setFocusable(true);
                titleTextView.setFocusableInTouchMode(true);
                titleTextView.requestFocus();
                titleTextView.setSingleLine(true);
                // A marquee only scrolls while its view is selected, which is why
                // setSelected(true) is called in addition to requesting focus.
                titleTextView.setSelected(true);
                titleTextView.setMarqueeRepeatLimit(-1);            //forever
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar shows an empty options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow simply finishes this activity; it does not navigate to a
            // parent activity.
            case android.R.id.home:
                finish();
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }

    /**
     * Handles page analytics calls. Only
     * {"type":"detail","data":{sku,name,category,brand,variant}} is acted on, as a product-detail
     * screen view named after the product. Any missing key throws JSONException, which is logged,
     * and nothing is sent.
     */
    public void sendAnalytics(String data){
        try {
            JSONObject json_data = new JSONObject(data);

            if(json_data.getString("type").equals("detail")){
                JSONObject jsonObtain = json_data.getJSONObject("data");

                Product product = new Product()
                        .setId(jsonObtain.getString("sku"))
                        .setName(jsonObtain.getString("name"))
                        .setCategory(jsonObtain.getString("category"))
                        .setBrand(jsonObtain.getString("brand"))
                        .setVariant(jsonObtain.getString("variant"));


                ProductAction productAction = new ProductAction("detail");

                HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                        .addProduct(product)
                        .setProductAction(productAction);

                mTracker.setScreenName(jsonObtain.getString("name"));
                mTracker.send(builder.build());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds parallel per-item arrays indexed like order.items. Price is salePrice when above 0,
     * otherwise regularPrice. For example, sale 0, regular 10000 and quantity 2 give price 10000
     * and af_revenue entry 20000. Any exception is logged, and the event is then not sent.
     */
    private void sendAnalytics_appsFlyer (Order order) {
        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();

            String[] id = new String[order.items.size()];
            String[] category = new String[order.items.size()];
            Integer[] quantity = new Integer[order.items.size()];
            Float[] price = new Float[order.items.size()];
            Float[] total = new Float[order.items.size()];

            for(int i = 0; i < order.items.size(); i++){
                Order.OrderItem item = order.items.get(i);

                total[i] = (item.salePrice>0)?item.salePrice*item.quantity: item.regularPrice*item.quantity;
                category[i] = item.category;
                id[i] = item.sku;
                quantity[i] = item.quantity;
                price[i] = (item.salePrice>0)?item.salePrice: item.regularPrice;
            }


            eventValue.put("af_revenue", total);
            eventValue.put("af_content_type", category);
            eventValue.put("af_content_id", id);
            eventValue.put("af_quantity", quantity);
            eventValue.put("af_price", price);
            eventValue.put("af_currency", "IDR");

            AppsFlyerLib.getInstance().trackEvent(this, "af_purchase", eventValue);

        } catch (Throwable e) {
            Log.e("analytics appsflyer", "Error send analytics "+e.toString());
        }

    }

    /**
     * Sends the checkout steps first, then one purchase screen view with every item as a Product.
     * The transaction carries order id, total, tax, shipping fee and coupon.
     */
    private void sendAnalytics_(Order order){
        sendAnalytics_checkout(order);

        try {

            ArrayList<Product> listProduct = new ArrayList<Product>();

            for (int x = 0; x < order.items.size(); x++) {
                Order.OrderItem item = order.items.get(x);

                Product product = new Product()
                        .setId(item.sku)
                        .setName(item.name)
                        .setCategory(item.category)
                        .setBrand(item.brand)
                        .setVariant(item.variant)
                        .setPrice((item.salePrice>0)?item.salePrice: item.regularPrice)
                        .setCouponCode(order.details.coupon)
                        .setQuantity(item.quantity);

                listProduct.add(product);
            }

            ProductAction productAction = new ProductAction("purchase")
                    .setTransactionId(order.details.purchaseOrderId)
                    .setTransactionRevenue(order.details.total)
                    .setTransactionTax(order.details.tax)
                    .setTransactionShipping(order.details.shippingFee)
                    .setTransactionCouponCode(order.details.coupon);


            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();

            for(int x=0; x<listProduct.size();x++){
                builder.addProduct(listProduct.get(x));
            }


            builder.setProductAction(productAction);

            mTracker.setScreenName("transaction");
            mTracker.send(builder.build());
        } catch (Throwable e) {
            Log.d("analytics", "Error send analytics "+e.toString());
        }
    }

    /**
     * Sends two separate checkout events: step 2 with the payment option and step 3 with the
     * shipping method, each under its own screen name.
     */
    private void sendAnalytics_checkout(Order order){
        try {

            ProductAction productAction = new ProductAction("checkout");
            productAction.setCheckoutStep(2);
            productAction.setCheckoutOptions(order.details.payment);
            HitBuilders.EventBuilder builderProduct = new HitBuilders.EventBuilder().setProductAction(productAction);
            mTracker.setScreenName("checkoutStep2");
            mTracker.send(builderProduct.build());
            Log.d("checkout ", "payment "+order.details.payment);
            Log.d("checkout ", "shipping "+order.details.shippingMethod);

            ProductAction productAction3 = new ProductAction("checkout");
            productAction3.setCheckoutStep(3);
            productAction3.setCheckoutOptions(order.details.shippingMethod);
            HitBuilders.EventBuilder builderProduct3 = new HitBuilders.EventBuilder().setProductAction(productAction3);
            mTracker.setScreenName("checkoutStep3");
            mTracker.send(builderProduct3.build());

        } catch (Throwable e) {
            Log.e("analytics", e.toString());
        }
    }


    /**
     * WebView.loadUrl must run on the UI thread, hence v.post; the same applies to each call_*
     * method below. Passes the URL's "key" query parameter, or "" when it is absent or unparsable,
     * to the page's getPostData function.
     */
    public void call_getPostData(final WebView v, final String url) {
        v.post(new Runnable() {
            @Override
            public void run() {
                String key = "";
                try {
                    Uri uri = Uri.parse(url);
                    String tmp = uri.getQueryParameter("key");
                    if (tmp != null)
                        key = tmp;

                } catch (Throwable e) {
                    //not url
                }
                String encodedKey = null;
                try {
                    // Form encoding turns "a b" into "a+b" and escapes quotes, so the value cannot
                    // close the single-quoted JavaScript string. UTF-8 is always supported, so the
                    // catch is not reached in practice.
                    encodedKey = URLEncoder.encode(key, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                v.loadUrl("javascript:getPostData('"+encodedKey+"')");
            }
        });
    }

    /**
     * Sends the label of the tapped dialog button to the page's onAlertButtonClick, form-encoded
     * in the same way as call_getPostData.
     */
    public void call_responseDialog(final WebView v, final String selectedText) {
        v.post(new Runnable() {
            @Override
            public void run() {
                String encodedKey = null;
                try {
                    encodedKey = URLEncoder.encode(selectedText, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                v.loadUrl("javascript:onAlertButtonClick('"+encodedKey+"')");
            }
        });
    }

    public void call_onDataReceived(final WebView v, final String data, final String key) {
        try {
            v.post(new Runnable() {
                @Override
                public void run() {
                    String dataToSend = data;
                    // Base64 with NO_WRAP gives a single line with no quote characters, so any
                    // JSON body fits inside the single-quoted JavaScript argument. getBytes uses
                    // the platform default charset, which is UTF-8 on Android.
                    String dataEncodedKey = Base64.encodeToString(dataToSend.getBytes(), Base64.NO_WRAP);
                    // JSONObject.quote turns the key into an escaped double-quoted literal; for
                    // example, Cart becomes "Cart" with the quotes.
                    v.loadUrl("javascript:onDataReceived(" + JSONObject.quote(key) + ",'" + dataEncodedKey + "')");
                }
            });
        } catch (Exception e) {
        }
    }

    public void call_onResponseError(final WebView v, final String data, final String error_code, final String key) {
        v.post(new Runnable() {
            @Override
            public void run() {
                // Same encoding as call_onDataReceived. error_code is put in quotes as is, because
                // it is always a numeric string here.
                String resultEncodedKey = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
                v.loadUrl("javascript:onResponseError(" + JSONObject.quote(key) + ",'" + resultEncodedKey + "','" + error_code + "')");
            }
        });

    }

    /**
     * Sends the complete native-event URL, form-encoded, to the page's getAnalyticsData function.
     */
    public void call_responseAnalytic(final WebView v, final String data) {
        v.post(new Runnable() {
            @Override
            public void run() {
                String encodedKey = null;
                try {
                    encodedKey = URLEncoder.encode(data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                v.loadUrl("javascript:getAnalyticsData('"+encodedKey+"')");
            }
        });
    }

    public void call_init(WebView v, String url) {

    }
    //web view func
    public void dialog_alert(String title, String message, String btnLabel, MyCallback myCallback) {
        // The labels are split on a literal "|" (escaped because split takes a regex): "OK|Cancel"
        // gives two buttons. One or two labels give the confirm dialog, three give the list
        // dialog, and four or more show nothing and never call the callback. A null label string
        // throws, which is swallowed by the catch in shouldOverrideUrlLoading.
        String[] btn = btnLabel.split("\\|");
        if (btn.length == 1) {
            dialog_info_confirm(title, message, btn, myCallback);
        } else if (btn.length == 2) {
            dialog_info_confirm(title, message, btn, myCallback);
        } else if (btn.length == 3) {
            dialog_list(title, message, btn, myCallback);
        }
    }

    /**
     * Confirm dialog with one or two buttons. Each button dismisses the dialog, then passes its
     * own label to the callback. Any exception while building it is swallowed, and no dialog
     * appears.
     */
    private void dialog_info_confirm(String messageTitle, String messageContent, final String[] btnLabel, final MyCallback myCallback) {
        try
        {
            //Show pop up info
            final Dialog dialog = new Dialog(this);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirm_info);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface innerDialog) {
                    if (innerDialog != null) {
                        innerDialog.dismiss();
                    }
                }
            });
            // Not cancelable, so back or an outside tap cannot close it, and the page always gets
            // a button label.
            dialog.setCancelable(false);

            //Set title
            TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
            //Set message content
            TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);

            //Set yes
            final Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
            //Set no
            final Button btnNo = (Button) dialog.findViewById(R.id.btnNo);


            //Check title
            if (messageTitle == null || messageTitle.equals("")) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(messageTitle);
            }

            //Check message
            if (messageContent == null || messageContent.equals("")) {
                tvMessage.setVisibility(View.GONE);
            } else {
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(messageContent);
            }

            //Set yes label and function
            btnYes.setText(btnLabel[0]);
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    myCallback.callbackCall(btnLabel[0]);
                }
            });

            //Set no label and function
            if (btnLabel.length == 2) {
                btnNo.setText(btnLabel[1]);
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        myCallback.callbackCall(btnLabel[1]);
                    }
                });
            } else {
                btnNo.setVisibility(View.GONE);
            }

            dialog.show();
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Dialog with three buttons. It reads labels 0 to 2, so it needs at least three labels. Unlike
     * the confirm dialog it keeps the default cancelable setting, so back can close it without
     * calling the callback.
     */
    public void dialog_list(String messageTitle, String messageContent, final String[] btnLabel, final MyCallback myCallback) {
        try
        {
            //Show pop up list
            final Dialog dialog = new Dialog(this);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_list);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface innerDialog) {
                    if (innerDialog != null) {
                        innerDialog.dismiss();
                    }
                }
            });

            //Set title
            TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
            //Set message content
            TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);

            //Set button 1
            final Button btn1 = (Button) dialog.findViewById(R.id.btn1);
            //Set button 2
            final Button btn2 = (Button) dialog.findViewById(R.id.btn2);
            //Set button 3
            final Button btn3 = (Button) dialog.findViewById(R.id.btn3);

            //Check title
            if (messageTitle == null || messageTitle.equals("")) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(messageTitle);
            }

            //Check message
            if (messageContent == null || messageContent.equals("")) {
                tvMessage.setVisibility(View.GONE);
            } else {
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(messageContent);
            }

            //Set button 1 label and function
            btn1.setText(btnLabel[0]);
            // Each button dismisses first and then reports its label. A callback that opens
            // another dialog therefore does not stack on top of this one.
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    myCallback.callbackCall(btnLabel[0]);
                }
            });

            //Set button 2 label and function
            btn2.setText(btnLabel[1]);
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    myCallback.callbackCall(btnLabel[1]);
                }
            });

            //Set button 3 label and function
            btn3.setText(btnLabel[2]);
            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    myCallback.callbackCall(btnLabel[2]);
                }
            });

            dialog.show();
        }
        catch(Exception e)
        {

        }
    }
}
