/*
 * Hosts a checkout review page in a WebView and connects it to native code. The page calls Java in
 * two ways: through the HTMLOUT interface, where androidCallback runs generic API requests and
 * analyticsCallback sends ecommerce hits, and through navigations that no external app can open,
 * which shouldOverrideUrlLoading routes by host to dialogs, analytics, doctor choice or a
 * post-data reply. Results go back to the page by loading javascript: URLs whose payloads are
 * Base64- or URL-encoded. Cart responses fill the sliding fee panel and set canPurchase, which
 * gates doPurchase. A successful purchase logs analytics, clears the saved cart and resets the
 * task to Home.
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

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.appevents.AppEventsConstants;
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
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VaksinReview_Activity extends AppCompatActivity {
    private Toolbar toolbar;
    private MaterialSearchView searchView;
    private LinearLayout btn_bottom;
    /**
     * deeplink holds the launching intent's data URI as text, or stays empty when the intent
     * carries none. setToolBar reads its title parameter, and onPageFinished hands it to call_init
     * after every load, recording it in last_init first.
     */
    private String deeplink = "", last_init = "";
    private String KEY = "";

    private ObservableWebView wv;
    private LinearLayout layout_loading, layout_error;
    private SwipeRefreshLayout swipeContainer;
    private ProgressDialog progressDialog;
    private TextView tvPaymentWaiting;

    private Tracker mTracker;

    private ArrayList<Fees_Model> feesList = new ArrayList<>();
    private Fees_Adapter feesAdapter;
    private ListView listViewFees;
    private SlidingUpPanelLayout mLayout;
    /**
     * Mirrors the canPurchase flag of the latest cart response. It is written only in
     * updateDataCart and read by the order button, so purchases stay blocked until a cart response
     * allows them.
     */
    private boolean canPurchase = false;
    /**
     * isWebviewError and isPageFinished are reset at the start of every setWebView call and then
     * written by the WebViewClient callbacks. onLoadResource and onPageFinished read both to
     * choose which one of the loading, error or web layouts is shown.
     */
    private boolean isWebviewError = false;
    private boolean isPageFinished = false;
    private TextView cartCount, notifCount;
    /**
     * Guards the one-time WebView setup in setWebView. The first call installs settings, clients
     * and the JavaScript interface; every later call in the same activity instance only reloads
     * the page.
     */
    private Boolean wvInitialized = false;
    private LinearLayout ln_anim;
    private ImageView img_arrow, img_animation, cartImage;
    private LinearLayout drag_view;
    private RelativeLayout bg_arrow;
    private AnalyticsApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaksin_review);

        // getData() returns null when the activity is started without a URI. The resulting
        // NullPointerException is swallowed here, leaving deeplink as the empty string, so the
        // toolbar falls back to its default title.
        try {
            Log.d("deeplink ", getIntent().getData().toString());
            deeplink = getIntent().getData().toString();
        } catch (Throwable e) {
        }

        // The cast requires the application class to be AnalyticsApplication. mTracker must be set
        // here because onResume, which always runs after onCreate, sends a screen view through it.
        application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // Hands this activity to the AppsFlyer SDK so it can read the intent that launched it.
        AppsFlyerLib.getInstance().sendDeepLinkData(this);
        // The order matters: setToolBar reads deeplink, which was parsed above, and setContent
        // looks up wv and the state layouts that setWebView uses from onResume.
        setToolBar();
        setPanelBottom();
        setNavigation();
        setContent();

    }

    private void setPanelBottom() {
        listViewFees = (ListView) findViewById(R.id.listViewFees);
        bg_arrow = (RelativeLayout) findViewById(R.id.bg_arrow);
        img_arrow = (ImageView) findViewById(R.id.img_arrow);
        drag_view = (LinearLayout) findViewById(R.id.dragView);
        btn_bottom = (LinearLayout) findViewById(R.id.btn_bottom);

        // The adapter shows this exact list instance. apiDinamic clears and refills it in place
        // and then calls notifyDataSetChanged, so assigning a new list to feesList would detach it
        // from the adapter.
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

                // Only the COLLAPSED state shows the double up arrow on a grey strip. Every other
                // state, including expanded, anchored and dragging, shows the down arrow on white.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    Glide.with(VaksinReview_Activity.this).load(R.drawable.icon_up_arrow_double).into(img_arrow);
                    bg_arrow.setBackgroundColor(Color.parseColor("#EEEEEE"));
                } else {
                    Glide.with(VaksinReview_Activity.this).load(R.drawable.icon_dropdown_arrow_double).into(img_arrow);
                    bg_arrow.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            }
        });

        // A tap on the faded area outside the open panel collapses it.
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // An anchor point of 1f puts the anchored position at full expansion, so the panel has no
        // halfway stop between collapsed and open.
        mLayout.setAnchorPoint(1f);
    }

    private void setNavigation() {
        findViewById(R.id.btn_pesan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing until a cart response sets canPurchase to true. updateDataCart
                // greys the button while the flag is false, so its look matches this check.
                if (canPurchase) doPurchase();
            }
        });
    }

    /**
     * setFlags replaces any flags the caller already put on the intent, leaving only
     * FLAG_ACTIVITY_NO_ANIMATION.
     */
    private void startActivityNoAnimation(Intent i) {
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    private void setContent() {
        wv = (ObservableWebView) findViewById(R.id.webView);
        layout_loading = (LinearLayout) findViewById(R.id.layoutLoading);
        layout_error = (LinearLayout) findViewById(R.id.layoutError);
        tvPaymentWaiting = (TextView) findViewById(R.id.tvPaymentWaiting);
        img_animation = (ImageView) findViewById(R.id.img_animation);

        // Shows the error illustration fully desaturated and at half opacity.
        Utilities.setImageViewSaturationAndAlpha((ImageView) findViewById(R.id.img_error), 0, 0.5f);

        findViewById(R.id.btn_coba_lagi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry clears the WebView cache before reloading, unlike onResume, which reloads
                // with the cache kept.
                setWebView("", true);
            }
        });

        pullToRefresh();
    }


    private void pullToRefresh() {
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once. Feedback during the reload comes from
                // layout_loading, which onLoadResource shows until the page finishes.
                swipeContainer.setRefreshing(false);
                setWebView("", true);
            }
        });
        swipeContainer.setColorSchemeResources(R.color.loader_1, R.color.loader_2, R.color.loader_3);
    }

    /**
     * Hides all three state views. Every caller then makes exactly one of them visible, which
     * keeps the loading, error and web views from overlapping.
     */
    private void resetPage() {
        layout_error.setVisibility(View.GONE);
        layout_loading.setVisibility(View.GONE);
        wv.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the toolbar shows no menu items. Only the up
        // arrow is handled, in onOptionsItemSelected.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("WEB_VIEW", "htmlstring onResume");

        // sendAnalytics_ and the checkout hits change the screen name on this shared tracker.
        // Setting it again on each resume makes this screen view and later default hits carry this
        // page's name.
        mTracker.setScreenName("Vaksin Checkout & Purchase");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The page is reloaded on every resume, including the first one after onCreate. It
        // therefore refreshes when the user comes back from login or another screen, while keeping
        // cached resources.
        setWebView("", false);
        updateCartCount();
    }

    private String interceptDeeplink(String deeplink) {
        String url;
        if (!deeplink.contains("?")) {
            url = deeplink + "?";
        } else {
            url = deeplink;
        }
        return url;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Forwards only ERROR-level console messages; the enum is compared through its string name.
     * The JSON carries the page class, device name, message, line and source and is sent through
     * api_console_log. A JSONException while building it skips the send.
     */
    private void log(ConsoleMessage cm) {
        String level = cm.messageLevel() + "";
        if (level.equals("ERROR")) {
            JSONObject dataJson = new JSONObject();
            try {
                dataJson.put("page", this.getClass().getSimpleName());
                dataJson.put("device_id", API.getDeviceName());
                dataJson.put("console_level", level);
                dataJson.put("console_message", cm.message());
                dataJson.put("console_line", cm.lineNumber());
                dataJson.put("console_source", cm.sourceId());
                Log.e("console message ", dataJson.toString());
                api_console_log(dataJson.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every call resets the load flags, optionally clears the cache and loads the same review page
     * from API.getHtmlPoint. The WebView settings, clients and bridge are installed only on the
     * first call, when wvInitialized is false.
     */
    private void setWebView(String htmlString, boolean clearCache) {
        Log.d("WEB_VIEW", "start htmlstring to webview: " + (wvInitialized ? "init" : "not init"));

        // The flags are reset before loadUrl so that callbacks for this load start from "not
        // finished, no error". Otherwise an error from a previous load would keep the error layout
        // on screen.
        isWebviewError = false;
        isPageFinished = false;
        if (!wvInitialized) {
            wvInitialized = true;

            // setMixedContentMode exists only from Lollipop on, so the call is guarded for older
            // devices.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            // The chrome client only defers to the default console handling; console messages are
            // not routed to log here.
            wv.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    return super.onConsoleMessage(cm);
                }
            });

            // setAllowUniversalAccessFromFileURLs was added in Jelly Bean, hence the version
            // check.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }

            // Uses hardware layer rendering from KitKat on and software rendering on older
            // versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            // The long press is consumed and long clicks are disabled, so pressing and holding in
            // the page does not start the WebView's text selection or context menu.
            wv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            wv.setLongClickable(false);

            // Page scripts reach the bridge methods as window.HTMLOUT.androidCallback and
            // window.HTMLOUT.analyticsCallback, so this name must match what the page calls.
            MyJavaScriptInterface jsInterface = new MyJavaScriptInterface();
            wv.addJavascriptInterface(jsInterface, "HTMLOUT");

            wv.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
                @Override
                public void onScroll(int l, int t) {

                }
            });

            wv.setWebViewClient(new WebViewClient() {
                // Runs for every resource the page requests, on a WebView thread rather than the
                // UI thread. URLs that UrlAllower.isMyUrl accepts load normally. Any other URL
                // gets the empty response from UrlAllower.createEmptyResource instead of going to
                // the network.
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    // Check if this url should be allowed to open
                    boolean allowed = UrlAllower.isMyUrl(url);

                    Log.d("WEB_VIEW", "URL " + allowed + " " + url.toString());

                    // On allow default action
                    if (allowed) {
                        return super.shouldInterceptRequest(view, url);
                    }
                    // On block send no content
                    else {
                        return UrlAllower.createEmptyResource();
                    }
                }

                // Each navigation is first offered to other apps through ACTION_VIEW. Only when no
                // app can handle it (ActivityNotFoundException) is the URL read as a bridge
                // command. Returning true in every case keeps the WebView itself from navigating,
                // so the review page always stays loaded.
                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                    Log.d("WEB_VIEW", "deeplink " + url);

                    // try an external app first; urls no app can open are handled here
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    } catch (final ActivityNotFoundException e) {
                        Log.e("WEB_VIEW", "Error opening external app " + url + " : " + e.toString());
                        try {
                            Uri uri = Uri.parse(url);
                            // The host is matched by substring and checked in order: alert, then
                            // analytics, then vaksin-choose-doctor. For example, a host
                            // "show-alert" takes the first branch. Any other host goes to
                            // call_getPostData. A URI with no host throws here, and the catch
                            // below drops the navigation silently.
                            String host = uri.getHost();
                            if (host.contains("alert")) {
                                // buttons is a "|"-separated list of labels. dialog_alert picks
                                // the dialog layout from their count, and the chosen label goes
                                // back to the page through call_responseDialog. If buttons is
                                // missing, the split throws inside this try and no dialog appears.
                                String title = uri.getQueryParameter("title");
                                String message = uri.getQueryParameter("message");
                                String buttons = uri.getQueryParameter("buttons");
                                dialog_alert(title, message, buttons, new MyCallback() {
                                    @Override
                                    public void callbackCall(String value) {
                                        call_responseDialog(wv, value);
                                    }
                                });
                            }

                            else if (host.contains("analytics")) {
                                call_responseAnalytic(wv, url);
                            }

                            else if (host.contains("vaksin-choose-doctor")) {
                                chooseDoctor(url);
                            }

                            else {
                                call_getPostData(wv, url);
                            }
                        } catch (Throwable t) {
                        }
                    }

                    return true;
                }

                // Fires for each resource while the page loads. Before onPageFinished it keeps the
                // loading layout visible. Afterwards, later resource loads re-show either the
                // error layout or the page, depending on isWebviewError.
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
                    // Scrolls back to the top after every load, so a reload does not keep the old
                    // scroll position.
                    wv.pageUp(true);

                    super.onPageFinished(view, url);
                    Log.d("WEB_VIEW", "page finished " + url + " " + isWebviewError);

                    // call_init receives the deeplink the activity was opened with. last_init
                    // records which link was passed on the latest finished load.
                    last_init = deeplink;
                    call_init(wv, deeplink);
                    Log.d("WEB_VIEW", "end htmlstring to webview");

                    // isPageFinished is set only after call_init. onPageFinished also runs after a
                    // failed load, so an error recorded by onReceivedError during that load keeps
                    // the error layout instead of showing the broken page.
                    isPageFinished = true;
                    if (isWebviewError) {
                        resetPage();
                        layout_error.setVisibility(View.VISIBLE);
                    } else {
                        resetPage();
                        wv.setVisibility(View.VISIBLE);
                    }
                }


                // This older overload only records the failure. The error layout is shown later,
                // when onPageFinished reads the flag.
                @TargetApi(android.os.Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.i("WEB_VIEW_TEST_1", "error code:" + errorCode);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    isWebviewError = true;
                }

                @TargetApi(android.os.Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                    super.onReceivedError(view, req, rerr);
                    // Errors for images, scripts and other subresources are ignored. Only a failed
                    // main document switches straight to the error layout and marks the load as
                    // failed.
                    if (!req.isForMainFrame()) return;
                    Log.i("WEB_VIEW_TEST", "error code:" + rerr);
                    resetPage();
                    layout_error.setVisibility(View.VISIBLE);

                    isWebviewError = true;
                }
            });

        }

        // clearCache(true) also deletes the WebView's disk cache files, not only the in-memory
        // cache.
        if (clearCache) wv.clearCache(true);
        // The same page URL is always loaded. The page's content comes from the API requests it
        // makes back through androidCallback.
        wv.loadUrl(API.getHtmlPoint("vaksin-review.html"));
    }

    class MyJavaScriptInterface {

        @JavascriptInterface
        public void androidCallback(String json) {
            Log.e("WEB_VIEW CALLBACK", json);
            apiDinamic(json);
        }

        @JavascriptInterface
        public void analyticsCallback(String json) {
            Log.e("WEB_VIEW CALLBACK", json);
            sendAnalytics(json);
        }

    }

    /**
     * Started from every 401 response. This activity stays underneath, and its onResume reloads
     * the page when the user comes back from login.
     */
    public void requireLogin() {
        Intent i;
        i = new Intent(this, Login_Activity.class);
        i.putExtra("mode", "cart");
        startActivity(i);
    }

    public void requireRegister() {
        Intent i;
        i = new Intent(this, Register_Activity.class);
        startActivity(i);
    }

    /**
     * The page sends JSON with url, method and key, and optionally data. The fields are read in
     * that order, so a missing field throws and leaves it and every later field empty. For
     * example, if method is missing, the request still goes out with method, data and key all "".
     */
    private void apiDinamic(String jsonString) {
        String url = "", method = "", data = "", key = "";

        try {
            JSONObject object = new JSONObject(jsonString);
            url = object.getString("url");
            method = object.getString("method");
            data = object.optString("data");
            key = object.getString("key");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("KEY", key);


        // The key is passed back unchanged in both callbacks so the page can match each reply to
        // its request. Codes of 400 and above, or 0 when there is no HTTP response, go to
        // onResponseError with the code as text; a 401 also opens login.
        API.dinamicRequest(this, url, method, data, key, new ResponseCallbackKey() {
            @Override
            public int doAction(String jsonResult, int responseCode, String key) {
                try {
                    if (responseCode >= 400 || responseCode == 0) {
                        if (responseCode == 401) {
                            requireLogin();
                        }
                        call_onResponseError(wv, jsonResult, responseCode + "", key);
                    } else {
                        // The body must parse as a JSON object. The whole object is passed to the
                        // page before status is checked, so the page gets the data even when
                        // status is not "ok". A missing status or message throws and skips the
                        // cart handling below.
                        JSONObject jsonObject = new JSONObject(jsonResult);
                        call_onDataReceived(wv, jsonObject.toString(), key);

                        String status = jsonObject.getString("status");
                        final String message = jsonObject.getString("message");

                        if (status.equals("ok")) {
                            // Any key containing "Cart" is treated as a cart response; for
                            // example, both "getCart" and "updateCartItem" match. The item count
                            // is saved and the badge refreshed, then the bottom bar and the fee
                            // panel are rebuilt from the same data object.
                            if (key.contains("Cart")) {
                                if (!jsonObject.isNull("data")) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    Utilities.setCartCount("" + data.getJSONArray("items").length());
                                    updateCartCount();

                                    // The local canPurchase shadows the field; the field changes
                                    // only inside updateDataCart. The panel then lists the
                                    // subtotal first, then each fee, then each subsidy marked
                                    // true. For example, one fee and two subsidies give four rows.
                                    final int subTotal = data.getInt("subtotal");
                                    final int total = data.getInt("total");
                                    final boolean canPurchase = data.getBoolean("canPurchase");

                                    updateDataCart(total, canPurchase);

                                    feesList.clear();
                                    feesList.add(new Fees_Model("Total Belanja", subTotal));

                                    JSONArray fees = data.getJSONArray("fees");
                                    for (int n = 0; n < fees.length(); n++) {
                                        JSONObject object = fees.getJSONObject(n);
                                        feesList.add(new Fees_Model(object, false));
                                    }

                                    JSONArray subsidies = data.getJSONArray("subsidies");
                                    for (int n = 0; n < subsidies.length(); n++) {
                                        JSONObject object = subsidies.getJSONObject(n);
                                        feesList.add(new Fees_Model(object, true));
                                    }

                                    feesAdapter.notifyDataSetChanged();

                                } else {

                                    // A null data object means there is no cart. The panel is
                                    // emptied, the total shows Rp 0 and the order button is
                                    // disabled.
                                    feesList.clear();
                                    feesAdapter.notifyDataSetChanged();

                                    updateDataCart(0, false);
                                }
                            }

                        } else {
                            // The application context is used for the toast, so it shows even if
                            // this activity is closing.
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return responseCode;
            }
        }, new ErrorCallbackKey() {
            // A transport failure reaches the page as code "500" with a fixed message, so the page
            // handles it like any other error response.
            @Override
            public void doAction(String key) {
                try {
                    Log.e("API", "RESPONSE ERROR CALLBACK");
                    call_onResponseError(wv, "{\"message\":\"RESPONSE ERROR CALLBACK\"}", 500+"", key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the id query parameter, which is null when the link has none, and posts it through
     * API.apiChooseDoctor. A 401 opens login, and a status other than "ok" is shown as a toast.
     * Nothing is passed back to the page.
     */
    private void chooseDoctor(String deeplink) {
        Uri uri = Uri.parse(deeplink);
        String id = uri.getQueryParameter("id");
        API.apiChooseDoctor(id, new ResponseCallback() {
            @Override
            public int doAction(String jsonResult, int responseCode) {
                try {
                    if (responseCode >= 400 || responseCode == 0) {
                        if (responseCode == 401) {
                            requireLogin();
                        }
                    } else {
                        JSONObject jsonObject = new JSONObject(jsonResult);

                        String status = jsonObject.getString("status");
                        final String message = jsonObject.getString("message");

                        if (status.equals("ok")) {

                        } else {
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return responseCode;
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

    /**
     * This pair shares progressDialog with showProgressDialog. showLoadingDialog always builds a
     * new dialog and overwrites the reference. Both catch every Throwable, so showing or hiding
     * never crashes the activity, including a hide when no dialog was ever created.
     */
    private void showLoadingDialog() {
        try {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.show();
        } catch (Throwable e) {
        }

    }

    private void hideLoadingDialog() {
        try {
            this.progressDialog.dismiss();
        } catch (Throwable e) {
        }

    }

    /**
     * Sends one console-error report. Nothing on screen changes whatever the outcome, and the
     * failure callback is empty.
     */
    private void api_console_log(String param) {
        API.console_log_crash(this, param, new ResponseCallback() {
            @Override
            public int doAction(String jsonResult, int responseCode) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonResult);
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


    /**
     * Shows the total as "Rp " plus Utilities.formatNumber(total) and stores status in the
     * canPurchase field. Blue marks the order button as active and grey as blocked, matching the
     * check in setNavigation.
     */
    private void updateDataCart(final int total, final boolean status) {
        final TextView total_pesanan = (TextView) findViewById(R.id.tv_total_pesanan);
        final RelativeLayout btn_pesan = (RelativeLayout) findViewById(R.id.btn_pesan);

        total_pesanan.setText("Rp " + Utilities.formatNumber(total));

        canPurchase = status;

        if (canPurchase) {
            btn_pesan.setBackgroundColor(Color.parseColor("#2196F3"));
        } else {
            btn_pesan.setBackgroundColor(Color.parseColor("#8F8F8F"));
        }
    }

    /**
     * Does nothing while cartCount is null. Otherwise it shows the number of items in the Cart
     * saved under currentCart, or 0 when no cart is saved.
     */
    private void updateCartCount() {
        if (this.cartCount != null) {
            Cart cart = (Cart) SharedPreference.Get(this, this.getResources().getString(R.string.currentCart), Cart.class);
            if (cart == null) {
                this.cartCount.setText("0");
            } else {
                Log.d(Home_Activity.class.getSimpleName(), " cart count = " + cart.items.size());
                this.cartCount.setText(String.valueOf(cart.items.size()));
            }
        }

    }

    /**
     * Creates a new dialog only when none is showing, so repeated purchase taps do not stack
     * dialogs.
     */
    private void showProgressDialog() {
        try {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(VaksinReview_Activity.this, null, getString(R.string.progress_dialog_please_wait));
            }
        } catch (Throwable e) {
        }

    }

    /**
     * The catch covers a progressDialog that was never created or whose window is already gone.
     */
    private void hideProgressDialog() {
        try {
            progressDialog.dismiss();
        } catch (Throwable e) {
        }
    }

    /**
     * When offline, no request is made and only the connection toast is shown. Otherwise the
     * please-wait dialog covers the request until a callback hides it.
     */
    private void doPurchase() {
        if (Utilities.isOnline()) {
            showProgressDialog();
            API.apiPurchaseVaksin(new ResponseCallback() {
                @Override
                public int doAction(String jsonResult, int responseCode) {
                    // The dialog is hidden before the response is parsed, so a JSONException later
                    // in this callback still leaves the screen usable.
                    hideProgressDialog();

                    JSONObject jsonObject = null;
                    try {
                        // A 401 opens login without a message. Other error codes show the server's
                        // message. If the error body lacks status or message, getString throws and
                        // the catch below ends the callback without a toast.
                        if (responseCode >= 400 || responseCode == 0) {
                            if (responseCode == 401) {
                                requireLogin();
                            } else {
                                jsonObject = new JSONObject(jsonResult);

                                String status = jsonObject.getString("status");
                                final String message = jsonObject.getString("message");

                                Utilities.toast(VaksinReview_Activity.this, (message == null) ? getString(R.string.error_connection) : message);
                            }
                        } else {

                            jsonObject = new JSONObject(jsonResult);

                            String status = jsonObject.getString("status");
                            final String message = jsonObject.getString("message");

                            if (status.equals("ok")) {
                                // Gson maps the data object onto ResponseOrder. Its fields are
                                // then copied into a fresh Order, whose transactionTime starts as
                                // the local time.
                                JSONObject data1 = jsonObject.getJSONObject("data");
                                Order newOrder = new Order();
                                ResponseOrder responseOrder = new Gson().fromJson(data1.toString(), ResponseOrder.class);

                                newOrder.details.purchaseOrderId = responseOrder.po;
                                newOrder.details.status = responseOrder.status;
                                newOrder.details.transactionTime = new Date();
                                newOrder.details.recipientName = responseOrder.recipientName;
                                newOrder.details.recipientPhone = responseOrder.recipientPhone;
                                newOrder.details.patientName = responseOrder.patientName;
                                newOrder.details.patientGender = responseOrder.patientGender;
                                newOrder.details.patientBirth = responseOrder.patientBirth;
                                newOrder.details.address = responseOrder.address;
                                newOrder.details.status = responseOrder.status;

                                // A null status is replaced by "" only for the comparison below.
                                // newOrder.details.status was already copied from it above and
                                // keeps its original value.
                                if (responseOrder.status == null) {
                                    responseOrder.status = "";
                                }

                                // Subscription orders take the interval and the processed and
                                // ordered dates. All other orders take the prices, shipping,
                                // coupon and prescriptions, and replace the local transaction time
                                // with the server's time.
                                if (responseOrder.status.equals("subscription")) {
                                    newOrder.details.subscriptionInterval = responseOrder.subscriptionInterval;
                                    newOrder.details.subscriptionLastProcessedAt = Utilities.getDateFromSQLString(responseOrder.subscriptionLastProcessedAt);
                                    newOrder.details.subscriptionOrderedAt = Utilities.getDateFromSQLString(responseOrder.subscriptionOrderedAt);
                                } else {
                                    newOrder.details.purchaseOrderId = responseOrder.po;
                                    newOrder.details.shippingMethod = responseOrder.shippingMethod;
                                    newOrder.details.shippingFee = responseOrder.shippingFee;
                                    newOrder.details.subtotal = responseOrder.subtotal;
                                    newOrder.details.discount = responseOrder.discount;
                                    newOrder.details.fees = responseOrder.fees;
                                    newOrder.details.tax = responseOrder.tax;
                                    newOrder.details.coupon = responseOrder.voucherCode;
                                    newOrder.details.total = responseOrder.total;
                                    newOrder.details.transactionTime = Utilities.getDateFromSQLString(responseOrder.transactionTime);
                                    newOrder.details.prescriptions = responseOrder.prescriptions;
                                }

                                if (responseOrder.items != null) {
                                    for (ResponseOrder.ResponseOrderItem item : responseOrder.items) {
                                        // Items without a name are looked up in the local drug
                                        // table by sku; the name stays null when the sku is not
                                        // found. qty and both prices are unboxed here, so each
                                        // must be present in the response.
                                        if (item.name == null) {
                                            Drug drug = ProsehatContract.Drugs.get(item.sku);
                                            if (drug != null) item.name = drug.name;
                                        }

                                        newOrder.addItem(item.sku, item.name, item.qty.intValue(), item.regularPrice.floatValue(), item.salePrice.floatValue(), item.image);
                                    }
                                }

                                // The coupon is defaulted to "" so every analytics call below gets
                                // a non-null coupon.
                                if (newOrder.details.coupon == null) newOrder.details.coupon = "";


                                // The same purchase is reported to Answers, Utilities.track,
                                // Google Analytics through sendAnalytics_, AppsFlyer and Facebook
                                // app events. Each reports prescriptions as "yes" or "no", except
                                // Utilities.track, which gives their count.
                                Answers.getInstance().logCustom(new CustomEvent("Purchase")
                                        .putCustomAttribute("coupon", newOrder.details.coupon)
                                        .putCustomAttribute("total", newOrder.details.total)
                                        .putCustomAttribute("usingPrescriptions", newOrder.details.prescriptions != null ? "yes" : "no")
                                );

                                HashMap<String, String> properties = new HashMap<>();
                                properties.put("orderId", newOrder.details.purchaseOrderId);
                                properties.put("coupon", newOrder.details.coupon);
                                properties.put("prescriptions", newOrder.details.prescriptions != null ? String.valueOf(newOrder.details.prescriptions.size()) : "no");
                                properties.put("orderTotal", String.valueOf(newOrder.details.total));
                                properties.put("orderItemCount", String.valueOf(newOrder.items.size()));

                                Utilities.track("NEW_ORDER_SHIPPING_DETAILS_PURCHASE", properties);

                                sendAnalytics_(newOrder);
                                sendAnalytics_appsFlyer(newOrder);

                                Bundle parameters = new Bundle();
                                parameters.putString("coupon", newOrder.details.coupon);
                                parameters.putFloat("total", newOrder.details.total);
                                parameters.putString("usingPrescriptions", newOrder.details.prescriptions != null ? "yes" : "no");
                                AppEventsLogger logger = AppEventsLogger.newLogger(VaksinReview_Activity.this);
                                logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, parameters);

                                // The saved cart, coupon, reorder flag, search cache and
                                // subscription interval are cleared so the next checkout starts
                                // empty. The new order is saved under cache_current_order for the
                                // screens opened next.
                                SharedPreference.Clear(VaksinReview_Activity.this, getResources().getString(R.string.currentCart));
                                SharedPreference.Clear(VaksinReview_Activity.this, getResources().getString(R.string.currentCartIsReorder));
                                SharedPreference.Clear(VaksinReview_Activity.this, getString(R.string.currentCoupon));
                                SharedPreference.Clear(VaksinReview_Activity.this, getString(R.string.currentCouponValue));
                                SharedPreference.Clear(VaksinReview_Activity.this, getResources().getString(R.string.cache_currentDrugsSearchList));
                                SharedPreference.Clear(VaksinReview_Activity.this, getResources().getString(R.string.currentSubscriptionInterval));
                                SharedPreference.Save(VaksinReview_Activity.this, getResources().getString(R.string.cache_current_order), newOrder);

                                // These scheduled notifications are cancelled only on the success
                                // path; a failed purchase leaves them in place.
                                Utilities.cancelScheduledNotification(200);
                                Utilities.cancelScheduledNotification(201);
                                Utilities.cancelScheduledNotification(202);

                                // An order in "waiting-payment" opens its order detail for direct
                                // payment. Every other status goes to the success screen.
                                if (newOrder.details.status.equals("waiting-payment")) {

                                    SharedPreference.Save(VaksinReview_Activity.this, getResources().getString(R.string.cache_current_order), newOrder);

                                    goPayment(newOrder.details.purchaseOrderId);

                                } else {
                                    goWaiting();
                                }

                            } else {

                                // A rejected order is tracked with the server's message, or
                                // "unknown" when there is none, and the message is shown as a
                                // toast.
                                HashMap<String, String> properties = new HashMap<>();
                                properties.put("error", message != null ? message : "unknown");
                                Utilities.track("NEW_ORDER_SHIPPING_DETAILS_PURCHASE_FAILED", properties);

                                Utilities.toast(VaksinReview_Activity.this, (message == null) ? getString(R.string.error_connection) : message);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return responseCode;
                }
            }, new ErrorCallback() {
                // On a transport failure only the dialog is hidden; no message is shown and
                // canPurchase stays as it was.
                @Override
                public void doAction() {
                    try {
                        hideProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Utilities.toast(this, getResources().getString(R.string.error_connection));
        }
    }

    /**
     * Home is started with CLEAR_TASK and NEW_TASK, which empties the back stack. The order detail
     * then opens on top of it, so pressing back there returns to Home rather than to this review.
     * finish() ends this instance as well.
     */
    public void goPayment(String po) {
        Intent iHome = new Intent(this, Home_Activity.class);
        iHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(iHome);

        Intent i = new Intent(this, OrderDetail_Activity.class);
        Bundle b = new Bundle();
        b.putString("order_id", po);
        b.putString("directPayment", "yes");
        i.putExtras(b);
        startActivity(i);
        finish();
    }

    /**
     * Uses the same task reset as goPayment, with SuccesVaksinActivity on top of Home.
     */
    public void goWaiting() {
        Intent iHome = new Intent(this, Home_Activity.class);
        iHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(iHome);

        Intent i = new Intent(this, SuccesVaksinActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Builds parallel arrays indexed by item. The effective price is salePrice when it is above 0,
     * otherwise regularPrice, and revenue is that price times the quantity. For example, regular
     * 50000, sale 0 and qty 2 give price 50000 and revenue 100000; a sale price of 45000 gives
     * 90000. Any error is only logged.
     */
    private void sendAnalytics_appsFlyer(Order newOrder) {
        try {
            String[] content_id = new String[newOrder.items.size()];
            String[] content_type = new String[newOrder.items.size()];
            Integer[] quantities = new Integer[newOrder.items.size()];
            Float[] prices = new Float[newOrder.items.size()];
            Float[] revenue = new Float[newOrder.items.size()];
            for (int i = 0; i < newOrder.items.size(); i++) {
                Order.OrderItem item = newOrder.items.get(i);

                revenue[i] = (item.salePrice > 0f ? item.salePrice : item.regularPrice) * item.quantity;
                content_id[i] = item.sku;
                content_type[i] = item.category;
                quantities[i] = item.quantity;
                prices[i] = item.salePrice > 0f ? item.salePrice : item.regularPrice;

            }

            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put(AFInAppEventParameterName.REVENUE, revenue);
            eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, content_type);
            eventValue.put(AFInAppEventParameterName.CONTENT_ID, content_id);
            eventValue.put(AFInAppEventParameterName.QUANTITY, quantities);
            eventValue.put(AFInAppEventParameterName.PRICE, prices);
            eventValue.put(AFInAppEventParameterName.CURRENCY, "IDR");

            AppsFlyerLib.getInstance().trackEvent(this, AFInAppEventType.PURCHASE, eventValue);
        } catch (Throwable t) {
            Log.e("analytics appsflyer", "Error send analytics " + t.toString());
        }
    }

    /**
     * Sends both checkout steps first, then one "transaction" screen view carrying every product
     * and the order totals. If total, tax or shippingFee is null, the unboxing throws and the
     * catch drops the purchase hit, while the checkout hits have already gone out.
     */
    private void sendAnalytics_(Order newOrder) {
        sendAnalytics_checkout(newOrder);

        try {
            List<Product> products = new ArrayList<>();

            for (int i = 0; i < newOrder.items.size(); i++) {
                Order.OrderItem item = newOrder.items.get(i);

                Product product = new Product()
                        .setId(item.sku)
                        .setName(item.name)
                        .setCategory(item.category)
                        .setBrand(item.brand)
                        .setVariant(item.variant)
                        .setPrice((item.salePrice > 0f ? item.salePrice : item.regularPrice).floatValue())
                        .setCouponCode(newOrder.details.coupon)
                        .setQuantity(item.quantity);

                products.add(product);
            }

            ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                    .setTransactionId(newOrder.details.purchaseOrderId)
                    .setTransactionRevenue(newOrder.details.total.floatValue())
                    .setTransactionTax(newOrder.details.tax.floatValue())
                    .setTransactionShipping(newOrder.details.shippingFee.floatValue())
                    .setTransactionCouponCode(newOrder.details.coupon);

            HitBuilders.ScreenViewBuilder pb = new HitBuilders.ScreenViewBuilder();

            // Add products to the action.
            for (int i = 0; i < products.size(); i++) {
                pb.addProduct(products.get(i));
            }

            // Add the transaction data to the event.
            pb.setProductAction(productAction);

            // Send the transaction data with the event.
            mTracker.setScreenName("transaction");
            mTracker.send(pb.build());

        } catch (Throwable t) {
            Log.d("analytics", "Error send analytics " + t.toString());
        }

    }

    /**
     * Reports checkout step 2 with the payment option and step 3 with the shipping method, as two
     * events. Both are inside one try, so a failure while sending step 2 also skips step 3.
     */
    private void sendAnalytics_checkout(Order newOrder) {
        try {
            ProductAction productAction = new ProductAction(ProductAction.ACTION_CHECKOUT);
            productAction.setCheckoutStep(2);
            productAction.setCheckoutOptions(newOrder.details.payment);

            HitBuilders.EventBuilder checkoutEvent = new HitBuilders.EventBuilder()
                    .setProductAction(productAction);

            mTracker.setScreenName("checkoutStep2");
            mTracker.send(checkoutEvent.build());

            Log.d("checkout ", "payment " + newOrder.details.payment);
            Log.d("checkout ", "shipping " + newOrder.details.shippingMethod);

            productAction = new ProductAction(ProductAction.ACTION_CHECKOUT);
            productAction.setCheckoutStep(3);
            productAction.setCheckoutOptions(newOrder.details.shippingMethod);
            checkoutEvent = new HitBuilders.EventBuilder()
                    .setProductAction(productAction);

            mTracker.setScreenName("checkoutStep3");
            mTracker.send(checkoutEvent.build());

        } catch (Throwable t) {
            Log.e("analytics", t.toString());
        }
    }

    /**
     * Reads the title from the deeplink's title parameter and replaces "+" with spaces; for
     * example, title=Review+Order gives "Review Order". A missing parameter makes replace throw;
     * the catch logs it and the title falls back to "Vaksin Review", as an empty title does.
     */
    private void setToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            String title = null;

            try {
                Uri myURI = Uri.parse(deeplink);
                title = myURI.getQueryParameter("title");
                title = title.replace("+", " ");
            } catch (Throwable t) {
                Log.d("title error", t.toString());
            }

            if (title == null || title.equals("")) {
                title = "Vaksin Review";
            }

            Log.d("title name", title.toString());
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            try {
                // Reads the support Toolbar's private mTitleTextView field to make a long title
                // scroll as a marquee. The field name belongs to the library; if it is missing or
                // not accessible, the exceptions are caught and the title keeps its normal
                // ellipsis. A repeat limit of -1 scrolls forever.
                Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
                f.setAccessible(true);
                TextView titleTextView = null;
                titleTextView = (TextView) f.get(toolbar);
                titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titleTextView.setFocusable(true);
                titleTextView.setFocusableInTouchMode(true);
                titleTextView.requestFocus();
                titleTextView.setSingleLine(true);
                titleTextView.setSelected(true);
                titleTextView.setMarqueeRepeatLimit(-1);
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow simply closes this activity, returning to whatever is underneath, the
            // same as back.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Handles three hit types from the page. "detail" sends a product view named after the
     * product. "update" sends a remove for the old line, then an add for the new one. "remove"
     * sends a single remove. Unknown types are ignored, and a missing field ends the call through
     * the JSONException catch.
     */
    public void sendAnalytics(String analyticData) {
        try {

            JSONObject analyticsJson = new JSONObject(analyticData);
            String type = analyticsJson.getString("type");

            if (type.equals("detail")) {
                JSONObject dataJson = analyticsJson.getJSONObject("data");
                Product product = new Product()
                        .setId(dataJson.getString("sku"))
                        .setName(dataJson.getString("name"))
                        .setCategory(dataJson.getString("category"))
                        .setBrand(dataJson.getString("brand"))
                        .setVariant(dataJson.getString("variant"));

                ProductAction productAction = new ProductAction(ProductAction.ACTION_DETAIL);

                HitBuilders.ScreenViewBuilder pb = new HitBuilders.ScreenViewBuilder()
                        .addProduct(product)
                        .setProductAction(productAction);

                mTracker.setScreenName(dataJson.getString("name"));
                mTracker.send(pb.build());
            } else if (type.equals("update")) {
                JSONObject dataJson = analyticsJson.getJSONObject("data"), oldJson, newJson;
                oldJson = dataJson.getJSONObject("old");
                newJson = dataJson.getJSONObject("new");
                Product product;
                ProductAction productAction;
                HitBuilders.ScreenViewBuilder pb;

                // This separate catch makes update hits partial rather than fatal. If the old line
                // is sent but the new line lacks a field, only the remove hit goes out. Prices are
                // read with getInt, so a value such as 1500.5 is sent as 1500.
                try {
                    product = new Product()
                            .setId(oldJson.getString("sku"))
                            .setName(oldJson.getString("name"))
                            .setCategory(oldJson.getString("category"))
                            .setVariant(oldJson.getString("variant"))
                            .setBrand(oldJson.getString("brand"))
                            .setPrice(oldJson.getInt("regularPrice"))
                            .setQuantity(oldJson.getInt("qty"));

                    productAction = new ProductAction(ProductAction.ACTION_REMOVE);

                    pb = new HitBuilders.ScreenViewBuilder()
                            .addProduct(product)
                            .setProductAction(productAction);

                    mTracker.send(pb.build());

                    product = new Product()
                            .setId(newJson.getString("sku"))
                            .setName(newJson.getString("name"))
                            .setCategory(newJson.getString("category"))
                            .setVariant(newJson.getString("variant"))
                            .setBrand(newJson.getString("brand"))
                            .setPrice(newJson.getInt("regularPrice"))
                            .setQuantity(newJson.getInt("qty"));

                    productAction = new ProductAction(ProductAction.ACTION_ADD);

                    pb = new HitBuilders.ScreenViewBuilder()
                            .addProduct(product)
                            .setProductAction(productAction);

                    mTracker.send(pb.build());
                } catch (Throwable t) {
                }


            } else if (type.equals("remove")) {

                JSONObject dataJson = analyticsJson.getJSONObject("data"), itemJson;
                itemJson = dataJson.getJSONObject("item");
                Product product;
                ProductAction productAction;
                HitBuilders.ScreenViewBuilder pb;

                product = new Product()
                        .setId(itemJson.getString("sku"))
                        .setName(itemJson.getString("name"))
                        .setCategory(itemJson.getString("category"))
                        .setVariant(itemJson.getString("variant"))
                        .setBrand(itemJson.getString("brand"))
                        .setPrice(itemJson.getInt("regularPrice"))
                        .setQuantity(itemJson.getInt("qty"));

                productAction = new ProductAction(ProductAction.ACTION_REMOVE);

                pb = new HitBuilders.ScreenViewBuilder()
                        .addProduct(product)
                        .setProductAction(productAction);

                mTracker.send(pb.build());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // call javascript function
    public void call_init(final WebView webView, final String callback) {
    }

    /**
     * loadUrl must run on the UI thread, so the work is posted to the WebView. The link's key
     * parameter, or "" when it is absent, is URL-encoded before being placed in the quoted
     * argument; for example, "a&b" becomes "a%26b" and a space becomes "+".
     */
    public void call_getPostData(final WebView webView, final String deeplink) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                String key = "";
                try {
                    Uri uri = Uri.parse(deeplink);
                    String token = uri.getQueryParameter("key");
                    if (token != null) {
                        key = token;
                    }
                } catch (Throwable t) {
                }

                String param = null;
                try {
                    param = URLEncoder.encode(key, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                webView.loadUrl("javascript:getPostData('" + param + "')");
            }
        });
    }

    /**
     * The data is Base64-encoded with NO_WRAP so quotes and line breaks in the JSON cannot break
     * the JavaScript string literal; for example, "{}" is sent as "e30=". JSONObject.quote turns
     * the key into a quoted, escaped string literal.
     */
    public void call_onDataReceived(final WebView webView, final String data, final String key) {
        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String param = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
                    webView.loadUrl("javascript:onDataReceived(" + JSONObject.quote(key) + ",'" + param + "')");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same encoding as call_onDataReceived, with the code as a third string argument; for
     * example, a 401 call becomes onResponseError("getCart",'...','401').
     */
    public void call_onResponseError(final WebView webView, final String data, final String code, final String key) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                String param = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
                webView.loadUrl("javascript:onResponseError(" + JSONObject.quote(key) + ",'" + param + "','"+code+"')");
            }
        });
    }

    /**
     * The clicked button label is URL-encoded before being passed to onAlertButtonClick; for
     * example, "OK Now" becomes "OK+Now".
     */
    public void call_responseDialog(final WebView webView, final String value) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                String param = null;
                try {
                    param = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                webView.loadUrl("javascript:onAlertButtonClick('" + param + "')");
            }
        });
    }

    /**
     * The whole bridge URL, not just its query, is URL-encoded and handed to getAnalyticsData.
     */
    public void call_responseAnalytic(final WebView webView, final String deeplink) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                String param = null;
                try {
                    param = URLEncoder.encode(deeplink, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                webView.loadUrl("javascript:getAnalyticsData('" + param + "')");
            }
        });
    }

    /**
     * Splits on a literal "|", since the regex bar is escaped. "Yes" and "Yes|No" get the confirm
     * dialog, and "A|B|C" gets the list dialog; four or more labels show nothing. String.split
     * drops trailing empty parts, so "Yes|" counts as a single label.
     */
    public void dialog_alert(String title, String message, String buttons, MyCallback callback) {
        String[] button_array = buttons.split("\\|");

        if (button_array.length == 1) {
            dialog_info_confirm(title, message, button_array, callback);
        } else if (button_array.length == 2) {
            dialog_info_confirm(title, message, button_array, callback);
        } else if (button_array.length == 3) {
            dialog_list(title, message, button_array, callback);
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must press a button. Each button dismisses it
     * and then reports its own label to the callback. A null or empty title or message hides that
     * view, and with one label the second button is removed.
     */
    private void dialog_info_confirm(String title, String message, final String[] buttons, final MyCallback callback) {
        try {

            final Dialog dialog = new Dialog(VaksinReview_Activity.this);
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

            dialog.setCancelable(false);

            TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
            TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
            Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
            Button btnNo = (Button) dialog.findViewById(R.id.btnNo);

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

            if (buttons.length == 2) {
                btnYes.setText(buttons[0]);
                btnNo.setText(buttons[1]);

                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        callback.callbackCall(buttons[0]);
                    }
                });

                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        callback.callbackCall(buttons[1]);
                    }
                });

            } else {
                btnYes.setText(buttons[0]);
                btnNo.setVisibility(View.GONE);

                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        callback.callbackCall(buttons[0]);
                    }
                });

            }

            dialog.show();

        } catch (Exception e) {
        }
    }

    /**
     * Unlike the confirm dialog, this one keeps the default cancelable setting, so back dismisses
     * it without calling the callback. Buttons one to three report labels 0 to 2, which requires
     * at least three labels in the array.
     */
    public void dialog_list(String title, String message, final String[] buttons, final MyCallback callback) {
        try {

            final Dialog dialog = new Dialog(VaksinReview_Activity.this);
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
}
