/*
 * Shows a doctor profile page inside a WebView, loaded for the doctor_uuid taken from the
 * launching deep link, and bridges that page to native code. The page reaches native code in two
 * ways: through the HTMLOUT JavaScript interface (androidCallback goes to apiDinamic,
 * analyticsCallback goes to sendAnalytics), and through navigations that no activity can open,
 * which shouldOverrideUrlLoading dispatches by host to dialogs, cart and vaccine calls. Results go
 * back to the page as javascript: URLs posted to the UI thread, with JSON payloads Base64-encoded.
 * The isWebviewError and isPageFinished flags, reset on every load, decide which of the loading,
 * error or WebView layouts is visible. Cart results update a toolbar badge, a fee list and
 * analytics hits.
 */
package com.velnemex.prosehat;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.ConsoleMessage;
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
import com.velnemex.prosehat.app.BaseActivity;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailDokter_Activity extends AppCompatActivity {

    private MaterialSearchView searchView;
    private Toolbar toolbar;
    /**
     * Full intent data string of the launch deep link. It stays empty when the intent carries no
     * data, and the toolbar title and the page URL are both derived from it.
     */
    private String deeplink = "";
    /**
     * Holds the doctor_uuid query value, not a product code. It builds the page URL and is also
     * sent as the content id of the add-to-cart event in analytics_Appsflyer.
     */
    private String sku = "";
    /**
     * Overwritten with the launch deep link each time a page finishes loading.
     */
    private String last_init = "";
    private String KEY = "";
    private ImageView cartImage;
    private RelativeLayout bg_arrow;
    private ImageView img_arrow;
    private ImageView img_animation;
    private TextView cartCount;

    /**
     * Rebuilt in place from each successful cart response. The adapter is notified only when it
     * exists, so rows can be filled before any list is bound.
     */
    private ArrayList<Fees_Model> feesList = new ArrayList<>();
    private Fees_Adapter feesAdapter;
    private ListView listViewFees;

    private SlidingUpPanelLayout mLayout;
    private LinearLayout drag_view;

    /**
     * Last checkout permission reported by a cart response, stored by updateDataCart.
     */
    private boolean canCheckout = false;
    /**
     * Set by either onReceivedError override and cleared at the start of every setWebView call.
     * When the page finishes, it picks the error layout over the WebView.
     */
    private boolean isWebviewError = false;
    /**
     * False from the start of a load until onPageFinished. While it is false, onLoadResource keeps
     * the loading layout shown.
     */
    private boolean isPageFinished = false;
    private LinearLayout btn_bottom;
    private TextView tvPaymentWaiting;
    private LinearLayout layout_loading;
    private LinearLayout layout_error;
    private ObservableWebView wv;
    private SwipeRefreshLayout swipeContainer;

    private Tracker mTracker;
    private AnalyticsApplication application;

    private ProgressDialog progressDialog;

    /**
     * Guards the one-time WebView setup so that reloads from retry or pull-to-refresh do not add a
     * second JavaScript interface or replace the clients.
     */
    private Boolean wvInitialized = false;
    /**
     * Quantity shown in the add-to-cart dialog, kept between 1 and 100. It is a field, so a later
     * dialog opens with the last chosen quantity and not with 1.
     */
    private int count_cart = 1;
    private TextView notifCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_vaksin);
        // getData() returns null when the activity is started without a Uri. The resulting
        // exception is swallowed and deeplink stays empty.
        try {
            Log.d("deeplink ", getIntent().getData().toString());
            deeplink = getIntent().getData().toString();
        } catch (Throwable ignored) {
        }

        // Must run after the deep link is read and before setContent, because setWebView builds
        // the page URL from sku.
        sku = Uri.parse(deeplink).getQueryParameter("doctor_uuid");

        application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        AppsFlyerLib.getInstance().sendDeepLinkData(this);
        // setToolBar reads the "title" parameter from deeplink, so it has to follow the parsing
        // above.
        setToolBar();
        setNavigation();
        setContent();
    }

    private void startActivityNoAnimation(Intent i) {
        // setFlags replaces any flags already on the intent instead of adding to them.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
    }

    /**
     * Binds the page views, wires the retry button and starts the first load. The first load keeps
     * the cache, while retry and pull-to-refresh clear it.
     */
    private void setContent() {
        wv = (ObservableWebView) findViewById(R.id.webView);
        layout_loading = (LinearLayout) findViewById(R.id.layoutLoading);
        layout_error = (LinearLayout) findViewById(R.id.layoutError);
        tvPaymentWaiting = (TextView) findViewById(R.id.tvPaymentWaiting);
        img_animation = (ImageView) findViewById(R.id.img_animation);

        //peringatan
        ImageView img_error = (ImageView) findViewById(R.id.img_error);
        Utilities.setImageViewSaturationAndAlpha(img_error, 0, 0.5f);

        findViewById(R.id.btn_coba_lagi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty first argument is not used by setWebView, which always rebuilds the
                // URL from sku.
                setWebView("", true);
            }
        });
        setWebView("", false);
        pullToRefresh();
    }

    private void pullToRefresh() {
        // Lookup the swipe container view
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once, because the loading layout driven by the
                // WebViewClient shows progress during the reload.
                swipeContainer.setRefreshing(false);
                setWebView("", true);
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.loader_1, R.color.loader_2, R.color.loader_3);
    }

    /**
     * Hides all three page states. Each caller then makes exactly one visible, so loading, error
     * and content never show together.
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

        mTracker.setScreenName("Vaksin Profile Doctor");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Re-reads the stored cart so the badge reflects changes made in other screens after
        // returning here.
        updateCartCount();
    }

    /**
     * Makes sure the string has a query separator so parameters can be appended. "page.html"
     * becomes "page.html?", while "page.html?a=1" is returned unchanged.
     */
    private String interceptDeeplink(String htmlString) {
        if (!htmlString.contains("?"))
            htmlString += "?";
        return htmlString;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only console messages at the ERROR level are packed as JSON with page, device, message, line
     * and source and sent to the crash-log endpoint. All other levels are dropped.
     */
    private void log(ConsoleMessage consoleMessage) {
        // messageLevel() is an enum, so the string comparison matches its constant name.
        String console_level = consoleMessage.messageLevel() + "";
        if (console_level.equals("ERROR")) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("page", getClass().getSimpleName());
                jsonObject.put("device_id", API.getDeviceName());
                jsonObject.put("console_level", console_level);
                jsonObject.put("console_message", consoleMessage.message());
                jsonObject.put("console_line", consoleMessage.lineNumber());
                jsonObject.put("console_source", consoleMessage.sourceId());

                Log.e("console message ", jsonObject.toString());
                api_console_log(jsonObject.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets both page-state flags, configures the WebView on the first call only, optionally
     * clears its cache, and then loads the doctor page. The URL-encoded sku is appended, so a
     * value "ab c" is requested as "vaksin-doctor-detail.html?doctor_uuid=ab%20c" under the base
     * that API.getHtmlPoint builds.
     */
    private void setWebView(String htmlString, boolean clearCache) {
        Log.d("WEB_VIEW", "start htmlstring to webview: " + ((wvInitialized) ? "init" : "not init"));

        isWebviewError = false;
        isPageFinished = false;

        if (!wvInitialized) {
            wvInitialized = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // From Lollipop on, lets an HTTPS page load HTTP subresources instead of having
                // them blocked.
                wv.getSettings().setMixedContentMode(
                        WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            wv.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    return super.onConsoleMessage(consoleMessage);
                }
            });

            // From Jelly Bean on, stops scripts in file: pages from reaching content of any
            // origin.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }
            // Uses a hardware layer from KitKat on and a software layer on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// for android 4.4
                wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            // Consuming the long press, together with disabling long-click below, keeps text
            // selection and the context menu from appearing over the page.
            wv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });
            wv.setLongClickable(false);

            MyJavaScriptInterface myJavaScriptInterface = new MyJavaScriptInterface();
            // Exposes the bridge to page scripts as window.HTMLOUT. Its methods run on a WebView
            // background thread, which is why the call_* helpers post back to the view before
            // touching it.
            wv.addJavascriptInterface(myJavaScriptInterface, "HTMLOUT");

            wv.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
                @Override
                public void onScroll(int y, int oldy) {
                }
            });

            wv.setWebViewClient(new WebViewClient() {
                // Requests to URLs that are not allowed get an empty response
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    // UrlAllower decides per request. Disallowed URLs get the empty resource from
                    // UrlAllower.createEmptyResource instead of being fetched. This runs off the
                    // UI thread.
                    boolean isMyUrl = UrlAllower.isMyUrl(url);
                    Log.d("WEB_VIEW", "URL " + isMyUrl + " " + url.toString());
                    return isMyUrl ? super.shouldInterceptRequest(view, url) : UrlAllower.createEmptyResource();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.d("WEB_VIEW", "deeplink " + url);
                    // Every navigation is first offered to other apps as ACTION_VIEW. Only a URL
                    // that no activity can open throws ActivityNotFoundException and reaches the
                    // host dispatch below. The method always returns true, so the WebView never
                    // navigates by itself.
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);

                    } catch (ActivityNotFoundException e) {
                        Log.e("WEB_VIEW", "Error opening external app " + url + " : " + e.toString());
                        try {
                            Uri uri = Uri.parse(url);
                            // A URL without a host makes the contains checks throw. The outer
                            // catch swallows that, so such a link does nothing.
                            final String host = uri.getHost();
                            // Hosts are matched with contains and in this order, so the first
                            // matching branch wins. For example, a host with
                            // "alert?title=A&message=B&buttons=OK|Cancel" opens a two-button
                            // dialog.
                            if (host.contains("alert")) {
                                String title = uri.getQueryParameter("title");
                                String message = uri.getQueryParameter("message");
                                String buttons = uri.getQueryParameter("buttons");

                                // The label of the pressed button is returned to the page through
                                // onAlertButtonClick.
                                dialog_alert(title, message, buttons, new MyCallback() {
                                    @Override
                                    public void callbackCall(String response) {
                                        call_responseDialog(wv, response);
                                    }
                                });
                            } else if (host.contains("addtocart")) {
                                // The whole URL is passed on, and the sku query parameter is read
                                // from it only when an add button is pressed.
                                openDialog_Cart(url);

                            } else if (host.contains("addtovaksin")) {
                                // Sends only the sku parameter. A missing parameter is passed on
                                // as null.
                                addToVaksin(uri.getQueryParameter("sku"));
                            } else if (host.contains("analytics")) {
                                // The complete URL, URL-encoded, is handed back to the page's
                                // getAnalyticsData function.
                                call_responseAnalytic(wv, url);
                            } else {
                                // Any other host is treated as a request for posted data. Its
                                // "key" parameter is handed to the page's getPostData.
                                call_getPostData(wv, url);
                            }
                        } catch (Throwable e2) {

                        }
                    }
                    return true;
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    // Called for every resource. Before the page finishes it keeps the loading
                    // layout visible. After that it re-applies the error or content layout, so
                    // late resource loads do not leave the loading view showing.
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
                    // Scrolls back to the top, so a reload does not keep the previous scroll
                    // position.
                    wv.pageUp(true);
                    super.onPageFinished(view, url);

                    Log.d("WEB_VIEW", "page finished " + url + " " + isWebviewError);
                    last_init = deeplink;
                    call_init(wv, deeplink);
                    Log.d("WEB_VIEW", "end htmlstring to webview");
                    // Set before the layout choice below, so later onLoadResource calls keep the
                    // same final state instead of going back to loading.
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
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.i("WEB_VIEW_TEST_1", "error code:" + errorCode);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    isWebviewError = true;
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Errors from images, scripts and other subresources are ignored. Only a
                    // main-frame failure switches to the error layout at once.
                    if (!request.isForMainFrame()) return;
                    Log.i("WEB_VIEW_TEST", "error code:" + error);
                    resetPage();
                    layout_error.setVisibility(View.VISIBLE);
                    isWebviewError = true;
                }
            });
        }
        // clearCache(true) also deletes the on-disk cache files, not only the in-memory cache.
        if (clearCache)
            wv.clearCache(clearCache);
        wv.loadUrl(API.getHtmlPoint("vaksin-doctor-detail.html?doctor_uuid=" + Uri.encode(sku)));
    }


    /**
     * Opens the login screen with a "mode" of "webview_Activity" and the launch deep link as
     * extras. This activity stays on the back stack underneath.
     */
    public void requireLogin() {
        Intent intent = new Intent(this, Login_Activity.class);
        intent.putExtra("mode", "webview_Activity");
        intent.putExtra("deeplink", deeplink);
        startActivity(intent);
    }

    public void requireRegister() {
        Intent intent = new Intent(this, Register_Activity.class);
        startActivity(intent);
    }


    /**
     * Expects a JSON string such as {"url":"Cart","method":"GET","data":"...","key":"k"}. If url
     * or method is missing or the JSON does not parse, the outer catch leaves the missing values
     * empty and the request is still sent. If only key is missing, data keeps its value and key
     * stays empty. A missing data gives "" through optString.
     */
    private void apiDinamic(String str) {
        String url = "";
        String method = "";
        String data = "";
        String key = "";

        try {
            JSONObject jsonObject = new JSONObject(str);
            url = jsonObject.getString("url");
            method = jsonObject.getString("method");
            try {
                data = jsonObject.optString("data");
                key = jsonObject.getString("key");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("KEY", key);
        API.dinamicRequest(this,
                url, method, data, key,
                new ResponseCallbackKey() {
                    @Override
                    public int doAction(String res, int statusCode, String url) {
                        try {
                            if (statusCode < 400 && statusCode != 0) {
                                JSONObject jo = new JSONObject(res);
                                call_onDataReceived(wv, jo.toString(), url);
                                String status = jo.getString("status");
                                String message = jo.getString("message");
                                if (status.equals("ok")) {
                                    // Any URL containing "Cart" is treated as a cart response.
                                    // Here url is the value that API passes back to this callback.
                                    if (url.contains("Cart")) {
                                        if (jo.isNull("data") == false) {
                                            JSONObject data = jo.getJSONObject("data");
                                            // The badge count is the number of item entries, not
                                            // the sum of their quantities. Two lines with quantity
                                            // 3 each give "2".
                                            Utilities.setCartCount(data.getJSONArray("items").length() + "");
                                            updateCartCount();
                                            int subtotal = data.getInt("subtotal");
                                            int total = data.getInt("total");
                                            boolean canCheckout = data.getBoolean("canCheckout");
                                            updateDataCart(total, canCheckout);
                                            // The rows are, in order, a "Total Belanja" row with
                                            // the subtotal, then every fee, then every subsidy
                                            // flagged true. A subtotal of 50000 with one fee and
                                            // one subsidy gives three rows.
                                            feesList.clear();
                                            feesList.add(new Fees_Model("Total Belanja", subtotal));
                                            JSONArray fees = data.getJSONArray("fees");
                                            for (int o = 0; o < fees.length(); o++) {
                                                JSONObject fee = fees.getJSONObject(o);
                                                feesList.add(new Fees_Model(fee, false));
                                            }
                                            JSONArray subsidies = data.getJSONArray("subsidies");
                                            for (int o = 0; o < subsidies.length(); o++) {
                                                JSONObject subsidi = subsidies.getJSONObject(o);
                                                feesList.add(new Fees_Model(subsidi, true));
                                            }
                                            if (feesAdapter != null)
                                                feesAdapter.notifyDataSetChanged();
                                        } else {
                                            feesList.clear();
                                            if (feesAdapter != null)
                                                feesAdapter.notifyDataSetChanged();
                                            updateDataCart(0, false);
                                        }
                                    } else if (url.equals("doctor")) {
                                        JSONObject data = jo.getJSONObject("data");
                                        String product_name = data.getString("name");
                                        mTracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("Vaksin")
                                                .setAction("View Profile Doctor")
                                                .setLabel(product_name)
                                                .setValue(1)
                                                .setNonInteraction(true)
                                                .build());
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A 401 opens the login screen, and the error is still forwarded
                                // to the page along with the code as a string.
                                if (statusCode == 401) {
                                    requireLogin();
                                }
                                call_onResponseError(wv, res, statusCode + "", url);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return statusCode;

                    }
                }
                , new ErrorCallbackKey() {
                    @Override
                    public void doAction(String url) {
                        try {
                            Log.e("API", "RESPONSE ERROR CALLBACK");
                            // Transport failures reach the page as a synthetic 500 with a fixed
                            // JSON message, so the page handles them like server errors.
                            call_onResponseError(wv, "{\"message\":\"RESPONSE ERROR CALLBACK\"}", "500", url);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Creates a new dialog on each call. hideLoadingDialog dismisses only the latest one and
     * swallows the exception when none was ever shown.
     */
    private void showLoadingDialog() {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } catch (Throwable ignored) {
        }
    }

    private void hideLoadingDialog() {
        try {
            progressDialog.dismiss();
        } catch (Throwable ignored) {
        }
    }

    private void api_console_log(String str) {
        // The response is parsed only to check that it is JSON, and the result is discarded.
        // Failures call an empty callback, so crash logging never affects the page.
        API.console_log_crash(this,
                str,
                new ResponseCallback() {
                    @Override
                    public int doAction(String res, int statusCode) {
                        try {
                            JSONObject jo = new JSONObject(res);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return statusCode;
                    }
                }
                , new ErrorCallback() {
                    @Override
                    public void doAction() {
                    }
                }
        );
    }

    /**
     * Shows the total as "Rp " followed by Utilities.formatNumber(total) and stores the checkout
     * flag. The order button gets one of two background colours depending on whether checkout is
     * allowed.
     */
    private void updateDataCart(int total, boolean canCheckout) {
        TextView grandtotal = (TextView) findViewById(R.id.tv_total_pesanan);
        RelativeLayout buy = (RelativeLayout) findViewById(R.id.btn_pesan);
        grandtotal.setText("Rp " + Utilities.formatNumber(total));
        this.canCheckout = canCheckout;
        if (canCheckout) {
            buy.setBackgroundColor(Color.parseColor("#2196F3"));
        } else {
            buy.setBackgroundColor(Color.parseColor("#8F8F8F"));
        }
    }

    private void updateCartCount() {
        // cartCount is null until onCreateOptionsMenu binds it, so calls made before the menu
        // exists do nothing. That method calls this again once it is bound.
        if (cartCount != null) {
            Cart cart = (Cart) SharedPreference.Get(this, this.getResources().getString(R.string.currentCart), Cart.class);
            // No stored cart shows "0". Otherwise the badge shows the number of stored items.
            if (cart == null)
                cartCount.setText("0");
            else {
                Log.d(Home_Activity.class.getSimpleName(), " cart count = " + cart.items.size());
                cartCount.setText(String.valueOf(cart.items.size()));
            }
        }
    }

    /**
     * Shakes the cart icon and flies img_animation from the on-screen position of tvPaymentWaiting
     * to that of the cart icon over 850 ms, hiding it again when the flight ends. It needs
     * cartImage, which exists only after the options menu has been created.
     */
    private void showAnimation() {

        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        cartImage.startAnimation(shake);

        img_animation.setVisibility(View.VISIBLE);

        int[] location1 = new int[2];
        tvPaymentWaiting.getLocationOnScreen(location1);
        float startX = (float) location1[0];
        float startY = (float) location1[1];

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int ex = size.x;
        int ey = size.y;

        int[] location2 = new int[2];
        cartImage.getLocationOnScreen(location2);
        float endX = (float) location2[0];
        float endY = (float) location2[1];

        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                img_animation.setVisibility(View.GONE);
                img_animation.clearAnimation();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        };
        // The screen coordinates are used as ABSOLUTE translation values in Animations.fromAtoB.
        Animation fromAtoB = new Animations().fromAtoB(startX, startY, endX, endY, animationListener, 850);
        img_animation.setAnimation(fromAtoB);
        fromAtoB.startNow();

    }

    /**
     * Builds one translation between two points given as absolute pixel offsets. The interpolator
     * with tension 1 pulls back slightly before moving and overshoots the end before settling. The
     * listener is optional.
     */
    public class Animations {
        public Animation fromAtoB(float fromX, float fromY, float toX, float toY, Animation.AnimationListener anim, int duration) {
            Animation tranAnim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, fromX,
                    TranslateAnimation.ABSOLUTE, toX, TranslateAnimation.ABSOLUTE, fromY,
                    TranslateAnimation.ABSOLUTE, toY);
            tranAnim.setDuration(duration);
            tranAnim.setInterpolator(new AnticipateOvershootInterpolator(1f));
            if (anim != null) {
                tranAnim.setAnimationListener(anim);
            }
            return tranAnim;
        }
    }

    /**
     * Shows a success dialog that closes itself after 2000 ms. The one-second ticks are ignored.
     * Every way of closing it (the timer, a cancel, or a dismiss) goes through the dismiss
     * listener, so goToCart(type) runs once. A later dismiss on an already closed dialog does not
     * fire the listener again.
     */
    public void dialog_success(final String type) {
        try {
            final Dialog dialog = new Dialog(DetailDokter_Activity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.cart_dialog_success);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface current_cart_dialog) {
                    if (current_cart_dialog != null)
                        current_cart_dialog.dismiss();
                }
            });
            CountDownTimer countDownTimer = new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    try {
                        dialog.dismiss();
                    } catch (Throwable ignored) {
                    }

                }
            };
            countDownTimer.start();

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    goToCart(type);
                }
            });

            dialog.show();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Only "to_cart" opens the cart screen. Any other type, such as "continue_shopping", plays the
     * fly-to-cart animation and stays on this page.
     */
    private void goToCart(String type) {
        if (type.equals("to_cart")) {
            Intent intent = new Intent(this, Cart_Html_Activity.class);
            startActivity(intent);
        } else {
            showAnimation();
        }
    }

    /**
     * Quantity picker for an addtocart link. Minus stops at 1 and plus stops at 100, so pressing
     * plus at 100 leaves the value unchanged. Both add buttons close the dialog first and then
     * submit count_cart. Their type string decides what happens after the success dialog.
     */
    public void openDialog_Cart(String deeplink_url) {

        try {
            final Dialog dialog = new Dialog(DetailDokter_Activity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.cart_dialog_new);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface current_cart_dialog) {
                    if (current_cart_dialog != null)
                        current_cart_dialog.dismiss();
                }
            });

            final TextView tv_number = (TextView) dialog.findViewById(R.id.tv_number);
            RelativeLayout img_close = (RelativeLayout) dialog.findViewById(R.id.img_close);
            RelativeLayout btnPlus = (RelativeLayout) dialog.findViewById(R.id.btnPlus);
            RelativeLayout btnMin = (RelativeLayout) dialog.findViewById(R.id.btnMin);
            Button meddialog_btnAdd = (Button) dialog.findViewById(R.id.meddialog_btnAdd);
            Button meddialog_btnAddMore = (Button) dialog.findViewById(R.id.meddialog_btnAddMore);

            tv_number.setText("" + count_cart);
            btnMin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (count_cart > 1) {
                        count_cart--;
                        tv_number.setText("" + count_cart);
                    }
                }
            });

            btnPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (count_cart < 100) {
                        count_cart++;
                        tv_number.setText("" + count_cart);
                    }
                }
            });

            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            meddialog_btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    add_to_cart(deeplink_url, "to_cart");
                }
            });
            meddialog_btnAddMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    add_to_cart(deeplink_url, "continue_shopping");
                }
            });
            dialog.show();
        } catch (Throwable e) {

        }
    }

    /**
     * Reads the sku from the addtocart link's query, not from the doctor field, and sends the
     * current count_cart as a string.
     */
    private void add_to_cart(String url, String type) {
        Uri uri = Uri.parse(url);
        String sku = uri.getQueryParameter("sku");
        Log.d("ADDTOCART", "deeplink" + url);
        apiAddToCart(sku, count_cart + "", type);
    }

    /**
     * On an "ok" reply, sends one enhanced-ecommerce "add" hit and one AppsFlyer event for each
     * returned item whose sku equals the requested one. It then sets the badge to the number of
     * returned items and shows the success dialog. For a request "A1" and items
     * [{sku:"A1",qty:"2",regularPrice:"15000"},{sku:"B2"}], this sends one hit with price 15000.0
     * and quantity 2, and the badge becomes "2".
     */
    private void apiAddToCart(String sku, String qty, final String type) {
        API.apiAddToCart(sku,
                qty,
                new ResponseCallback() {
                    @Override
                    public int doAction(String res, int code) {
                        try {
                            if (code < 400 && code != 0) {
                                JSONObject jo = new JSONObject(res);
                                String status = jo.getString("status");
                                String message = jo.getString("message");
                                if (status.equals("ok")) {
                                    JSONArray items = jo.getJSONObject("data").getJSONArray("items");
                                    for (int i = 0; i < items.length(); i++) {
                                        JSONObject jsonObject = items.getJSONObject(i);
                                        String sku_ = jsonObject.getString("sku");
                                        if (sku.equals(sku_)) {
                                            String id = jsonObject.getString("sku");
                                            String name = jsonObject.getString("name");
                                            String variant = jsonObject.getString("variant");
                                            String quantity = jsonObject.getString("qty");
                                            String price = jsonObject.getString("regularPrice");
                                            String brand = jsonObject.getString("brand");
                                            String category = jsonObject.getString("category");


                                            // Empty price or quantity strings are turned into "0"
                                            // before parsing, so an item without a price is
                                            // reported at 0.
                                            if (price.equals("")) {
                                                price = "0";
                                            }
                                            double price_ = Double.parseDouble(price);
                                            if (quantity.equals("")) {
                                                quantity = "0";
                                            }
                                            int qty = Integer.parseInt(quantity);
                                            Product product = new Product()
                                                    .setId(id)
                                                    .setName(name)
                                                    .setCategory(category)
                                                    .setVariant(variant)
                                                    .setBrand(brand)
                                                    .setPrice(price_)
                                                    .setQuantity(qty);

                                            ProductAction productAction = new ProductAction("add");
                                            HitBuilders.ScreenViewBuilder builder =
                                                    new HitBuilders.ScreenViewBuilder()
                                                            .addProduct(product) // Add the product.
                                                            .setProductAction(productAction); // Add the action.

                                            mTracker.send(builder.build());
                                            analytics_Appsflyer(category, price_, qty);

                                        }
                                    }
                                    Utilities.setCartCount(items.length() + "");
                                    updateCartCount();
                                    dialog_success(type);
                                } else {
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            } else if (code == 401) {
                                requireLogin();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return code;
                    }
                }
                , new ErrorCallback() {
                    @Override
                    public void doAction() {
                        try {
                            Log.e("API", "RESPONSE ERROR CALLBACK");
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sends the af_add_to_cart event with IDR as the currency. The content id is the sku field
     * (the doctor_uuid from the deep link), while price, quantity and type come from the cart
     * item. Any failure is ignored.
     */
    private void analytics_Appsflyer(String category, double price_, int qty) {
        try {
            Map<String, Object> eventValues = new HashMap<String, Object>();
            eventValues.put("af_content_id", sku);
            eventValues.put("af_content_type", category);
            eventValues.put("af_price", price_);
            eventValues.put("af_currency", "IDR");
            eventValues.put("af_quantity", qty);
            AppsFlyerLib.getInstance().trackEvent(this, "af_add_to_cart", eventValues);
        } catch (Throwable ignored) {
        }
    }

    /**
     * On an "ok" reply, opens the address selection deep link for vaccination. A reply that is not
     * "ok" shows the server message, and a 401 opens login.
     */
    private void addToVaksin(String sku) {
        API.apiAddToVaksin(sku,
                new ResponseCallback() {
                    @Override
                    public int doAction(String res, int code) {
                        try {
                            if (code < 400 && code != 0) {
                                JSONObject jo = new JSONObject(res);
                                String status = jo.getString("status");
                                String message = jo.getString("message");
                                if (status.equals("ok")) {
                                    String deeplink = "prosehat://address?act=select&api=vaksinasi";
                                    redirectDeeplink(deeplink);
                                } else {
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            } else if (code == 401) {
                                requireLogin();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return code;
                    }
                }
                , new ErrorCallback() {
                    @Override
                    public void doAction() {
                        try {
                            Log.e("API", "RESPONSE ERROR CALLBACK");
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Any failure to start the intent, including no app handling the URL, is swallowed, so the tap
     * has no visible effect.
     */
    private void redirectDeeplink(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Throwable ignored) {}
    }

    /**
     * Uses the deep link's "title" parameter as the toolbar title and replaces '+' with spaces, so
     * "a+b" reads "a b". A missing title makes replace throw, the catch leaves the value null, and
     * the fallback "Profil Dokter" is used, as it is for an empty title.
     */
    private void setToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            String encounter = null;
            try {
                encounter = Uri.parse(deeplink).getQueryParameter("title");
                encounter = encounter.replace("+", " ");
            } catch (Throwable ignored) {
                Log.d("title error", ignored.toString());
            }

            if (encounter == null || encounter.equals(""))
                encounter = "Profil Dokter";

            Log.d("title name", encounter.toString());
            getSupportActionBar().setTitle(encounter);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            try {
                // Reaches the toolbar's private title view by reflection to turn on an endless
                // marquee for long titles. If the field does not exist or cannot be read, the
                // catch keeps the plain title.
                Field field = toolbar.getClass().getDeclaredField("mTitleTextView");
                field.setAccessible(true);
                final TextView titleView = (TextView) field.get(toolbar);
                // Let a long title scroll as a marquee
                titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titleView.setFocusable(true);
                titleView.setFocusableInTouchMode(true);
                titleView.requestFocus();
                titleView.setSingleLine(true);
                titleView.setSelected(true);
                titleView.setMarqueeRepeatLimit(-1);
            } catch (NoSuchFieldException | IllegalAccessException e) {

            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Binds the cart icon and count views from the cart item's action view. showAnimation and
        // updateCartCount rely on these references.
        getMenuInflater().inflate(R.menu.menu_toolbar_detail, menu);
        RelativeLayout rlCart = (RelativeLayout) android.support.v4.view.MenuItemCompat.getActionView(menu.findItem(R.id.action_btn_cart));
        cartImage = (ImageView) rlCart.findViewById(R.id.action_btn_cart_icon);
        cartCount = (TextView) rlCart.findViewById(R.id.action_btn_cart_count);
        updateCartCount();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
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

    private void setNavigation() {

    }

    /**
     * Sends a checkout step 1 screen view with every cart item that has drug data and applies the
     * same coupon code to each product. Failures are ignored.
     */
    private void sendAnalytics_Checkout(Cart cart, String couponCode) {
        try {
            ProductAction action = new ProductAction("checkout")
                    .setCheckoutStep(1);

            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
            builder.setProductAction(action);

            for (Cart.CartItem item : cart.items) {
                if (item != null && item.drug != null)
                    builder.addProduct(new Product()
                            .setId(item.drug.sku)
                            .setName(item.drug.name)
                            .setCategory(item.drug.category)
                            .setBrand(item.drug.brand)
                            .setVariant(item.drug.variant)
                            .setCouponCode(couponCode)
                            .setPrice(item.drug.regularPrice)
                            .setQuantity(item.qty));
            }

            mTracker.setScreenName("checkoutStep1");
            mTracker.send(builder.build());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Handles analytics JSON of the form {"type":...,"data":...} sent by the page. "detail" sends
     * a product detail view plus an AppsFlyer content view. "update" sends a remove for data.old
     * followed by an add for data.new. "remove" sends a remove for data.item. Any other type is
     * ignored. It is called from the JavaScript bridge thread.
     */
    public void sendAnalytics(String str) {
        try {
            JSONObject jo = new JSONObject(str);
            String type = jo.getString("type");
            if (type.equals("detail")) {
                JSONObject data = jo.getJSONObject("data");

                String sku = data.getString("sku");
                String name = data.getString("name");
                String category = data.getString("category");
                String brand = data.getString("brand");
                String variant = data.getString("variant");


                Product product = new Product()
                        .setId(sku)
                        .setName(name)
                        .setCategory(category)
                        .setBrand(brand)
                        .setVariant(variant);

                ProductAction productAction = new ProductAction("detail");
                HitBuilders.ScreenViewBuilder builder =
                        new HitBuilders.ScreenViewBuilder()
                                .addProduct(product) // Add the product.
                                .setProductAction(productAction); // Add the action.

                mTracker.setScreenName(name);
                mTracker.send(builder.build());

                Map<String, Object> eventValues = new HashMap<String, Object>();
                eventValues.put("af_content_id", sku);
                eventValues.put("af_content_type", category);
                eventValues.put("af_currency", "IDR");
                // Uses the context held by BaseActivity instead of this activity.
                AppsFlyerLib.getInstance().trackEvent(BaseActivity.context, "af_content_view", eventValues);

            } else if (type.equals("update")) {
                JSONObject data = jo.getJSONObject("data");
                JSONObject old = data.getJSONObject("old");
                JSONObject new_item = data.getJSONObject("new");
                // Failures in the update branch are swallowed here, so a bad old or new entry
                // sends neither hit or only the remove hit.
                try {
                    Product product_1 = new Product()
                            .setId(old.getString("sku"))
                            .setName(old.getString("name"))
                            .setCategory(old.getString("category"))
                            .setVariant(old.getString("variant"))
                            .setBrand(old.getString("brand"))
                            .setPrice(old.getInt("regularPrice"))
                            .setQuantity(old.getInt("qty"));

                    ProductAction productAction_1 = new ProductAction("remove");
                    HitBuilders.ScreenViewBuilder builder_1 =
                            new HitBuilders.ScreenViewBuilder()
                                    .addProduct(product_1) // Add the product.
                                    .setProductAction(productAction_1); // Add the action.
                    mTracker.send(builder_1.build());

                    Product product_2 = new Product()
                            .setId(new_item.getString("sku"))
                            .setName(new_item.getString("name"))
                            .setCategory(new_item.getString("category"))
                            .setVariant(new_item.getString("variant"))
                            .setBrand(new_item.getString("brand"))
                            .setPrice(new_item.getInt("regularPrice"))
                            .setQuantity(new_item.getInt("qty"));

                    ProductAction productAction_2 = new ProductAction("add");
                    HitBuilders.ScreenViewBuilder builder_2 =
                            new HitBuilders.ScreenViewBuilder()
                                    .addProduct(product_2) // Add the product.
                                    .setProductAction(productAction_2); // Add the action.
                    mTracker.send(builder_2.build());
                } catch (Throwable ignored) {
                }
            } else if (type.equals("remove")) {
                JSONObject data = jo.getJSONObject("data");
                JSONObject item = data.getJSONObject("item");
                Product product_1 = new Product()
                        .setId(item.getString("sku"))
                        .setName(item.getString("name"))
                        .setCategory(item.getString("category"))
                        .setVariant(item.getString("variant"))
                        .setBrand(item.getString("brand"))
                        .setPrice(item.getInt("regularPrice"))
                        .setQuantity(item.getInt("qty"));

                ProductAction productAction_1 = new ProductAction("remove");
                HitBuilders.ScreenViewBuilder builder_1 =
                        new HitBuilders.ScreenViewBuilder()
                                .addProduct(product_1) // Add the product.
                                .setProductAction(productAction_1); // Add the action.
                mTracker.send(builder_1.build());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the methods annotated with JavascriptInterface can be called by page scripts. Each one
     * logs the raw payload and hands it to its native handler on the calling thread.
     */
    class MyJavaScriptInterface {

        @android.webkit.JavascriptInterface
        public void androidCallback(String str) {
            Log.e("WEB_VIEW CALLBACK", str);
            apiDinamic(str);
        }

        @android.webkit.JavascriptInterface
        public void analyticsCallback(String str) {
            Log.e("WEB_VIEW CALLBACK", str);
            sendAnalytics(str);
        }
    }

    public void call_init(final WebView wv, final String deeplink) {
    }

    /**
     * Runs on the UI thread through post. Reads the "key" parameter from the link, using "" when
     * it is missing or the link cannot be parsed, and URL-encodes it before placing it in a
     * single-quoted JavaScript literal. A key of "a b'c" becomes getPostData('a+b%27c').
     */
    public void call_getPostData(final WebView wv, final String deeplink) {

        wv.post(new Runnable() {
            @Override
            public void run() {
                String key = "";
                try {
                    Uri uri = Uri.parse(deeplink);
                    key = uri.getQueryParameter("key");
                    if (key == null) {
                        key = "";
                    }
                } catch (Throwable e) {
                }

                String key_ = null;
                try {
                    key_ = URLEncoder.encode(key, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                wv.loadUrl("javascript:getPostData('" + key_ + "')");
            }
        });
    }

    /**
     * Base64 output uses only letters, digits, '+', '/' and '=', so the payload can sit inside
     * single quotes without escaping. The JSON "{}" is sent as 'e30='. The URL is turned into a
     * double-quoted literal by JSONObject.quote.
     */
    public void call_onDataReceived(final WebView wv, final String json, final String url) {
        try {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    String result_ = null;
                    // getBytes() uses the platform default charset.
                    byte[] rawData = json.getBytes();
                    result_ = Base64.encodeToString(rawData, Base64.NO_WRAP);
                    wv.loadUrl("javascript:onDataReceived(" + JSONObject.quote(url) + "," + "'" + result_ + "'" + ")");
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Same encoding as call_onDataReceived, with the status code passed as a third string
     * argument, for example onResponseError("Cart",'...','401').
     */
    public void call_onResponseError(final WebView wv, final String json, final String code, final String url) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                String result_ = null;
                byte[] rawData = json.getBytes();
                result_ = Base64.encodeToString(rawData, Base64.NO_WRAP);
                wv.loadUrl("javascript:onResponseError(" + JSONObject.quote(url) + "," + "'" + result_ + "'" + "," + "'" + code + "'" + ")");
            }
        });
    }

    /**
     * Returns the pressed button label to the page's onAlertButtonClick, URL-encoded so that
     * spaces and quotes cannot break the literal. "OK now" arrives as "OK+now".
     */
    public void call_responseDialog(final WebView wv, final String response) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                String response_ = null;
                try {
                    response_ = URLEncoder.encode(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                wv.loadUrl("javascript:onAlertButtonClick('" + response_ + "')");
            }
        });
    }

    /**
     * Passes the whole analytics URL, URL-encoded in the same way, to the page's getAnalyticsData.
     */
    public void call_responseAnalytic(final WebView wv, final String response) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                String response_ = null;
                try {
                    response_ = URLEncoder.encode(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                wv.loadUrl("javascript:getAnalyticsData('" + response_ + "')");
            }
        });
    }

    public void dialog_alert(String title, String message, String buttons, MyCallback myCallback) {
        // Splits the labels on '|'. One or two labels give the confirm dialog, three give the list
        // dialog, and any other count shows nothing. String.split drops trailing empty parts, so
        // "Yes|" has one label. A null buttons string throws, and the caller in
        // shouldOverrideUrlLoading swallows that.
        String array_buttons[] = buttons.split("\\|");

        if (array_buttons.length == 1) {
            dialog_info_confirm(title, message, array_buttons, myCallback);
        } else if (array_buttons.length == 2) {
            dialog_info_confirm(title, message, array_buttons, myCallback);
        } else if (array_buttons.length == 3) {
            dialog_list(title, message, array_buttons, myCallback);
        }

    }

    /**
     * Shows a title and message, each hidden when null or empty, with one or two buttons. Each
     * button closes the dialog and passes its own label to the callback.
     */
    private void dialog_info_confirm(String title, String message, final String[] array_buttons, final MyCallback callback) {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirm_info);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface current_cart_dialog) {
                    if (current_cart_dialog != null)
                        current_cart_dialog.dismiss();
                }
            });
            // Back presses and outside taps cannot close this dialog, so it ends only through a
            // button and the callback always receives a label.
            dialog.setCancelable(false);

            TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
            TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
            Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
            Button btnNo = (Button) dialog.findViewById(R.id.btnNo);

            if (title == null || title.equals("")) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            }

            if (message == null || message.equals("")) {
                tvMessage.setVisibility(View.GONE);
            } else {
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(message);
            }

            btnYes.setText(array_buttons[0]);
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callback.callbackCall(array_buttons[0]);
                }
            });
            // With a single label the second button is hidden, so only the first label can be
            // returned.
            if (array_buttons.length == 2) {
                btnNo.setText(array_buttons[1]);
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        callback.callbackCall(array_buttons[1]);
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
     * Same layout rules as the confirm dialog but with exactly three buttons, each returning its
     * own label. This dialog stays cancelable, so a back press closes it without calling the
     * callback.
     */
    public void dialog_list(String title, String message, final String[] array_buttons, final MyCallback callback) {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_list);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface current_cart_dialog) {
                    if (current_cart_dialog != null)
                        current_cart_dialog.dismiss();
                }
            });

            TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
            TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
            Button btn1 = (Button) dialog.findViewById(R.id.btn1);
            Button btn2 = (Button) dialog.findViewById(R.id.btn2);
            Button btn3 = (Button) dialog.findViewById(R.id.btn3);

            if (title == null || title.equals("")) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            }

            if (message == null || message.equals("")) {
                tvMessage.setVisibility(View.GONE);
            } else {
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(message);
            }

            btn1.setText(array_buttons[0]);
            btn2.setText(array_buttons[1]);
            btn3.setText(array_buttons[2]);

            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callback.callbackCall(array_buttons[0]);
                }
            });
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callback.callbackCall(array_buttons[1]);
                }
            });
            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callback.callbackCall(array_buttons[2]);
                }
            });
            dialog.show();
        } catch (Exception e) {
        }
    }
}
