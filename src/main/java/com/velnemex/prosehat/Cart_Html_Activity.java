/*
 * Shows the shopping cart as an HTML page inside a WebView and connects that page to native
 * networking, dialogs, analytics and the checkout flow. onResume calls setWebView, which
 * configures the WebView once and then loads the fixed cart page. The page calls the injected
 * "HTMLOUT" object, and apiDinamic runs the HTTP request it describes. Results go back to the page
 * through javascript: URLs built by the call_* methods. Responses whose action names a cart also
 * refresh the fee panel, the total and the canCheckout flag. That flag gates the order button,
 * which leads through apiCheckout to the shipping screen.
 */
package com.velnemex.prosehat;

import android.annotation.SuppressLint;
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

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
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
import com.velnemex.prosehat.model.Drug;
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

public class Cart_Html_Activity extends AppCompatActivity {

    private Tracker mTracker;
    private AnalyticsApplication application;
    /**
     * deeplink holds the launching intent's data URI as text, or stays empty when the activity was
     * started without one. setToolBar reads its "title" parameter, and onPageFinished copies it
     * into last_init.
     */
    private String deeplink = "", last_init = "";
    private String KEY = "";

    private ObservableWebView wv;
    private LinearLayout layout_error, layout_loading;
    private TextView tvPaymentWaiting;
    private ImageView img_animation;
    private SwipeRefreshLayout swipeContainer;
    private MaterialSearchView searchView;
    private ProgressDialog progressDialog;

    private ListView listViewFees;
    private Fees_Adapter feesAdapter;
    private LinearLayout ln_anim, btn_bottom;
    private SlidingUpPanelLayout mLayout;
    /**
     * Passed to feesAdapter once in setPanelBottom. After that it is only cleared and refilled in
     * place, and each refill is followed by notifyDataSetChanged.
     */
    private ArrayList<Fees_Model> feesList = new ArrayList<>();
    private Toolbar toolbar;
    private ImageView cartImage;
    private TextView notifCount, cartCount;
    private RelativeLayout bg_arrow;
    private ImageView img_arrow;
    private LinearLayout drag_view;

    /**
     * Copied from the last cart response. It starts false, so the order button does nothing until
     * a cart response enables it.
     */
    private boolean canCheckout = false;

    /**
     * Both flags are reset on every setWebView call and are set by the WebViewClient callbacks.
     * onLoadResource and onPageFinished read them to decide whether the loading, error or page
     * layout is shown.
     */
    private boolean isWebviewError = false, isPageFinished = false;
    /**
     * Keeps the one-time WebView setup from running again when onResume, pull-to-refresh or retry
     * call setWebView repeatedly. Running it again would re-add the JavaScript interface and
     * replace the clients.
     */
    private Boolean wvInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_html_activity);

        // getData() is null when no URI was passed. The resulting exception is swallowed, and
        // deeplink keeps its empty default.
        try {
            Log.d("deeplink ", getIntent().getData().toString());
            deeplink = getIntent().getData().toString();
        } catch (Throwable e) {
        }

        application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        AppsFlyerLib.getInstance().sendDeepLinkData(this);

        // setToolBar must run after deeplink is read because it takes the title from it.
        // setContent binds wv before onResume first calls setWebView.
        setToolBar();
        setPanelBottom();
        setNavigation();
        setContent();
    }

    /**
     * Sets up the sliding panel that lists the fee rows. Its adapter is bound here to the shared
     * feesList.
     */
    private void setPanelBottom() {

        listViewFees = (ListView) findViewById(R.id.listViewFees);
        bg_arrow = (RelativeLayout) findViewById(R.id.bg_arrow);
        img_arrow = (ImageView) findViewById(R.id.img_arrow);
        drag_view = (LinearLayout) findViewById(R.id.dragView);
        btn_bottom = (LinearLayout) findViewById(R.id.btn_bottom);

        feesAdapter = new Fees_Adapter(Cart_Html_Activity.this, feesList);
        listViewFees.setAdapter(feesAdapter);

        mLayout = (SlidingUpPanelLayout)findViewById(R.id.sliding_layout);
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

                Log.i("TAG", "onPanelStateChanged " + newState);
                // Swaps the arrow icon and background so the collapsed state and the expanded or
                // anchored state look different.
                if(newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    Glide.with(Cart_Html_Activity.this).load(R.drawable.icon_up_arrow_double).into(img_arrow);
                    bg_arrow.setBackgroundColor(Color.parseColor("#EEEEEE"));

                } else {
                    Glide.with(Cart_Html_Activity.this).load(R.drawable.icon_dropdown_arrow_double).into(img_arrow);
                    bg_arrow.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            }

            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }
        });

        // Tapping the faded area over the content collapses the panel again.
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        mLayout.setAnchorPoint(1f);
    }


    /**
     * The order button only starts checkout while the latest cart response allowed it. Otherwise
     * taps are ignored.
     */
    private void setNavigation() {
        findViewById(R.id.btn_pesan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canCheckout) {
                    apiCheckout();
                }
            }
        });
    }

    private void startActivityNoAnimation(Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Binds the page, loading and error views. The retry button reloads the cart page with the
     * WebView cache cleared.
     */
    private void setContent() {

        wv = (ObservableWebView) findViewById(R.id.webView);
        layout_loading = (LinearLayout) findViewById(R.id.layoutLoading);
        layout_error = (LinearLayout) findViewById(R.id.layoutError);
        tvPaymentWaiting = (TextView) findViewById(R.id.tvPaymentWaiting);

        img_animation = (ImageView) findViewById(R.id.img_animation);

        Utilities.setImageViewSaturationAndAlpha((ImageView) findViewById(R.id.img_error), 0, 0.5f);
        findViewById(R.id.btn_coba_lagi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWebView("", true);
            }
        });

        pullToRefresh();
    }

    /**
     * The refresh spinner is stopped at once. Progress is then shown by the loading layout, which
     * onLoadResource toggles during the reload. The reload clears the WebView cache.
     */
    private void pullToRefresh() {

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeContainer.setRefreshing(false);
                setWebView("", true);
            }
        });
        swipeContainer.setColorSchemeResources(R.color.loader_1, R.color.loader_2, R.color.loader_3);
    }

    /**
     * Hides all three content layouts. Every caller then makes exactly one of them visible, so two
     * states never show together.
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
        setWebView("", false);
        updateCartCount();
    }

    private String interceptDeeplink(String deeplink) {
        String result = deeplink;
        if (!deeplink.contains("?")) {
            result = result + "?";
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    ///SETUP DAN AMBIL DATA
    String cacheKey;

    private void getPage(final boolean refresh) {
        if (Utilities.isOnline()) {
            if (!refresh) {
                resetPage();
                layout_loading.setVisibility(View.VISIBLE);
            }

            cacheKey = "";
            try {
                Uri uri = Uri.parse(deeplink);
                String uriHost = uri.getHost();
                String uriPath = uri.getPath();
                String viewParam = uri.getQueryParameter("view");
                if (viewParam != null) {
                    cacheKey = viewParam;
                } else {
                    cacheKey = uriHost + "/" + uriPath;
                }
            } catch (Throwable e) {
            }

            if (refresh) API.remove_CacheURL(cacheKey);
            API.getPage(cacheKey, false, new ResponseCallback() {
                        public int doAction(String response, int statusCode) {
                            if (refresh) swipeContainer.setRefreshing(false);
                            if (statusCode >= 400) {
                                resetPage();
                                layout_error.setVisibility(View.VISIBLE);
                                API.remove_CacheURL(cacheKey);
                            } else {
                                setWebView(response, false);
                            }
                            return statusCode;
                        }
                    },
                    new ErrorCallback() {
                        public void doAction() {
                            if (!refresh) {
                                resetPage();
                                layout_error.setVisibility(View.VISIBLE);
                            } else {
                                swipeContainer.setRefreshing(false);
                            }
                        }
                    });
        } else {
            if (!refresh) {
                resetPage();
                layout_error.setVisibility(View.VISIBLE);
            } else {
                swipeContainer.setRefreshing(false);
            }
        }
    }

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

    private void log(ConsoleMessage cm) {
        String console_level = "" + cm.messageLevel();

        if (console_level.equals("ERROR")) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("page", getClass().getSimpleName());
                jsonObject.put("device_id", API.getDeviceName());
                jsonObject.put("console_level", console_level);
                jsonObject.put("console_message", cm.message());
                jsonObject.put("console_line", cm.lineNumber());
                jsonObject.put("console_source", cm.sourceId());

                Log.e("console message ", jsonObject.toString());
                api_console_log(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void setWebView(String htmlstring, boolean clearcache) {
        Log.d("WEB_VIEW", "start htmlstring to webview: " + ((wvInitialized? "init" : "not init")));

        isWebviewError = false;
        isPageFinished = false;
        if (clearcache) {
            wv.clearCache(true);
        }
        if (!wvInitialized) {
            wvInitialized = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }

            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            wv.setWebChromeClient(new WebChromeClient() {
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    return super.onConsoleMessage(cm);
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            // Consuming long clicks and marking the view not long-clickable suppresses the
            // WebView's selection and context menu.
            wv.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            wv.setLongClickable(false);
            // The page reaches native code through the global name "HTMLOUT", for example
            // HTMLOUT.androidCallback(json). Methods annotated with @JavascriptInterface are
            // invoked on a WebView background thread, not the UI thread.
            wv.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
            wv.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
                @Override
                public void onScroll(int x, int y) {

                }
            });

            wv.setWebViewClient(new WebViewClient() {
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                boolean allowed = UrlAllower.isMyUrl(url);
                Log.d("WEB_VIEW", "URL " + allowed + " " + url.toString());
                return allowed? super.shouldInterceptRequest(view, url) :  UrlAllower.createEmptyResource();
                }

                // The parameter shadows the deeplink field. Each navigation is first offered to
                // the system as an ACTION_VIEW intent, and returning true means the WebView never
                // navigates itself. Only when no app handles the URI is it treated as an in-page
                // command, chosen by host. Example: host "alert" with buttons=OK|Cancel opens a
                // two-button dialog.
                public boolean shouldOverrideUrlLoading(WebView view, String deeplink) {
                    Intent intent;
                    Log.d("WEB_VIEW", "deeplink " + deeplink);
                    try {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(deeplink));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.e("WEB_VIEW", "Error opening external app " + deeplink + " : " + e.toString());
                        try {

                            Uri uri = Uri.parse(deeplink);
                            String uriHost = uri.getHost();
                            // A URI without a host makes getHost return null. The
                            // NullPointerException this causes is swallowed by the outer catch, so
                            // the command is silently dropped.
                            if (uriHost.contains("alert")) {
                                String title = uri.getQueryParameter("title");
                                String message = uri.getQueryParameter("message");
                                String buttons = uri.getQueryParameter("buttons");

                                // The label of the button the user taps is sent back to the page
                                // through onAlertButtonClick.
                                dialog_alert(title, message, buttons, new MyCallback() {

                                    public void callbackCall(String text) {
                                        call_responseDialog(wv, text);
                                    }
                                });
                            } else if (uriHost.contains("analytics")) {
                                call_responseAnalytic(wv, deeplink);
                            } else {
                                call_getPostData(wv, deeplink);
                            }
                        } catch (Throwable e1) {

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

                // Scrolls to the top and records the deeplink as last_init. It marks the page
                // finished, then shows the error layout or the page. onPageFinished also fires
                // after a failed load, so the error flag must be checked here.
                public void onPageFinished(WebView view, String url) {
                    wv.pageUp(true);
                    super.onPageFinished(view, url);
                    Log.d("WEB_VIEW", "page finished " + url + " " + isWebviewError);
                    last_init = deeplink;
                    call_init(wv, deeplink);
                    Log.d("WEB_VIEW", "end htmlstring to webview");
                    isPageFinished = true;
                    if (isWebviewError) {
                        resetPage();
                        layout_error.setVisibility(View.VISIBLE);
                    } else {
                        resetPage();
                        wv.setVisibility(View.VISIBLE);
                    }
                }

                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.i("WEB_VIEW_TEST_1", "error code:" + errorCode);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    isWebviewError = true;
                }

                // untuk device SDK >= 23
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
        wv.loadUrl(API.getHtmlPoint("daftar-belanja.html"));
    }

    /**
     * Called on a 401 from a page-driven request. It opens login with the extra "mode" set to
     * "cart".
     */
    public void requireLogin() {
        Intent intent = new Intent(Cart_Html_Activity.this, Login_Activity.class);
        intent.putExtra("mode", "cart");
        startActivity(intent);
    }

    /**
     * Called on a 401 from checkout. It opens registration instead of login.
     */
    public void requireRegister() {
        Intent intent = new Intent(Cart_Html_Activity.this, Register_Activity.class);
        startActivity(intent);
    }

    /**
     * Expects JSON such as {"url":…,"method":…,"data":…,"key":…}, where "data" is optional and
     * becomes "" when absent. A missing url, method or key throws at that field. Any fields not
     * yet read stay "", yet the request is still sent with them. The key comes back as the
     * callback's action.
     */
    private void apiDinamic(String post) {

        String url = "";
        String method = "";
        String data = "";
        String key = "";

        try {
            JSONObject jObject = new JSONObject(post);
            url = jObject.getString("url");
            method = jObject.getString("method");
            data = jObject.optString("data");
            key = jObject.getString("key");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("KEY", key);
        API.dinamicRequest(Cart_Html_Activity.this, url, method, data, key, new ResponseCallbackKey() {
            public int doAction(String response, int statusCode, String action) {
                try {
                    // Status 0 and every status from 400 up count as failure. A 401 also opens
                    // login, and the page still receives onResponseError with the status as text.
                    if (statusCode >= 400 || statusCode == 0) {

                        if (statusCode == 401) {
                            requireLogin();
                        }

                        call_onResponseError(wv, response, statusCode + "", action);

                    } else {

                        // The parsed body goes to the page before any native handling. The page
                        // therefore gets it even if a field read below throws JSONException.
                        JSONObject jsonObject = new JSONObject(response);
                        call_onDataReceived(wv, jsonObject.toString(), action);

                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");

                        if (status.equals("ok")) {

                            // A case-sensitive substring test, so any action name containing
                            // "Cart" triggers the native cart summary.
                            if (action.contains("Cart")) {

                                if(!jsonObject.isNull("data")) {

                                    JSONObject data = jsonObject.getJSONObject("data");

                                    // The badge count is the number of entries in "items", not the
                                    // sum of their quantities. For example, two lines of 3 units
                                    // each give "2".
                                    String count = data.getJSONArray("items").length() + "";
                                    Utilities.setCartCount(count);
                                    updateCartCount();

                                    int subtotal = data.getInt("subtotal");
                                    int total = data.getInt("total");
                                    boolean check = data.getBoolean("canCheckout");

                                    updateDataCart(total, check);

                                    // Rebuilt in a fixed order: a subtotal row first, then one row
                                    // per fee built with false, then one per subsidy built with
                                    // true. Example: subtotal 50000 with one fee and one subsidy
                                    // gives three rows.
                                    feesList.clear();

                                    feesList.add(new Fees_Model("Total Belanja", subtotal));

                                    JSONArray fees = data.getJSONArray("fees");
                                    for (int i = 0; i < fees.length(); i++) {
                                        JSONObject object = fees.getJSONObject(i);
                                        feesList.add(new Fees_Model(object, false));
                                    }

                                    JSONArray subsidies = data.getJSONArray("subsidies");
                                    for (int i = 0; i < subsidies.length(); i++) {
                                        JSONObject object = subsidies.getJSONObject(i);
                                        feesList.add(new Fees_Model(object, true));
                                    }

                                    feesAdapter.notifyDataSetChanged();

                                } else {

                                    feesList.clear();
                                    feesAdapter.notifyDataSetChanged();
                                    updateDataCart(0, false);
                                }
                            }

                        } else {
                            // Status values other than "ok" surface the server's message as a
                            // toast. The page has already received the full body.
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return statusCode;
            }
        }, new ErrorCallbackKey() {
            // On a transport failure the page receives a fixed JSON message with status "500",
            // under the same action key.
            @Override
            public void doAction(String action) {
                try {
                    Log.e("API", "RESPONSE ERROR CALLBACK");

                    call_onResponseError(wv, "{\"message\":\"RESPONSE ERROR CALLBACK\"}", "500", action);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates a new dialog on each call. Any failure to show it is ignored, and checkout proceeds
     * without it.
     */
    private void showLoadingDialog() {
        try {
            progressDialog = new ProgressDialog(Cart_Html_Activity.this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } catch (Throwable e) {
        }
    }

    /**
     * If no dialog was ever created, progressDialog is null and the resulting exception is
     * swallowed.
     */
    private void hideLoadingDialog() {
        try {
            progressDialog.dismiss();
        } catch (Throwable e) {
        }
    }

    /**
     * Shows the loading dialog, requests checkout and hides the dialog in both callbacks. Only a
     * JSON status "ok" leads on to the shipping screen.
     */
    private void apiCheckout() {

        showLoadingDialog();

        API.apiCheckout(new ResponseCallback() {
            public int doAction(String response, int statusCode) {
                try {

                    hideLoadingDialog();

                    // Among failures, only a 401 has a visible effect, which is opening
                    // registration. Other failures just close the loading dialog.
                    if (statusCode >= 400 || statusCode == 0) {

                        if (statusCode == 401) {
                            requireRegister();
                        }
                    } else {

                        JSONObject jObject = new JSONObject(response);
                        String status = jObject.getString("status");

                        if(status.equals("ok")) {

                            JSONObject data = jObject.getJSONObject("data");
                            String coupon = "";
                            // The voucher is optional. When present, its code becomes the coupon
                            // attached to every product in the checkout hit.
                            JSONObject objVoucher = data.isNull("voucher") ? null : data.getJSONObject("voucher");
                            if (objVoucher != null) {
                                coupon = objVoucher.getString("code");
                            }

                            // Rebuilds a Cart from the response items, each with a Drug built from
                            // the item object and its "qty", as input for both analytics calls.
                            Cart cart = new Cart();
                            cart.items = new ArrayList<>();
                            JSONArray items = data.getJSONArray("items");

                            for (int i = 0; i < items.length(); i++) {
                                JSONObject object = items.getJSONObject(i);
                                Cart.CartItem cartItem = cart.instantiateCartItem();
                                cartItem.drug = new Drug(object);
                                cartItem.qty = object.getInt("qty");
                                cart.items.add(cartItem);
                            }


                            // Both analytics methods catch their own Throwables, so a failing hit
                            // cannot stop the shipping screen from opening.
                            sendAnalytics_Checkout(cart, coupon);
                            sendAnalytics_Checkout_AppsFlyer(cart);

                            Intent intent = new Intent(Cart_Html_Activity.this, Shipping_Activity.class);
                            startActivity(intent);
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

                    hideLoadingDialog();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void api_console_log(String data) {
        API.console_log_crash(this, data, new ResponseCallback() {

            @Override
            public int doAction(String response, int statusCode) {
                try {

                    JSONObject jObject = new JSONObject(response);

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
     * Looks the views up on every call and prefixes the formatted total with "Rp ". It stores the
     * flag that btn_pesan checks, and recolours the button according to that flag.
     */
    private void updateDataCart(int total, boolean canCheckout) {

        TextView tvTotal = (TextView) findViewById(R.id.tv_total_pesanan);
        RelativeLayout btn = (RelativeLayout) findViewById(R.id.btn_pesan);

        tvTotal.setText("Rp " + Utilities.formatNumber(total));
        this.canCheckout = canCheckout;

        if(canCheckout) btn.setBackgroundColor(Color.parseColor("#2196F3"));
        else btn.setBackgroundColor(Color.parseColor("#8F8F8F"));
    }

    /**
     * Reads the stored Cart under the currentCart string key. A missing cart shows "0", and
     * otherwise the number of stored items is shown. Nothing happens while cartCount is unbound.
     */
    private void updateCartCount() {
        if(cartCount != null) {
            Cart cart = (Cart) SharedPreference.Get(this, getResources().getString(R.string.currentCart), Cart.class);
            if (cart == null) {
                cartCount.setText("0");
            } else {
                Log.d(Home_Activity.class.getSimpleName(), " cart count = " + cart.items.size());
                cartCount.setText(String.valueOf(cart.items.size()));
            }
        }
    }

    /**
     * Uses the deeplink's "title" parameter with '+' turned into spaces. Without that parameter,
     * replace throws on null, the exception is logged, and the default title is used.
     */
    private void setToolBar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {

            String title = null;
            try {
                title = Uri.parse(deeplink).getQueryParameter("title");
                title = title.replace("+", " ");
            } catch (Throwable e) {
                Log.d("title error", e.toString());
            }

            if (title == null || title.equals("")) {
                title = "Keranjang Belanja";
            }
            Log.d("title name", title.toString());

            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            try {
                // Reflection on the toolbar's private title field enables an endless marquee. The
                // -1 repeat limit repeats forever, and setSelected is what starts the scrolling.
                // If the field is absent or inaccessible, the title simply stays static.
                Field titleField = toolbar.getClass().getDeclaredField("mTitleTextView");
                titleField.setAccessible(true);

                TextView titleTextView = (TextView) titleField.get(toolbar);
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
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes this screen, just as back does.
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

    //---Analitics---

    private void sendAnalytics_Checkout(Cart cart, String coupon) {
        try{
            ProductAction productAction = new ProductAction("checkout").setCheckoutStep(1);
            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder().setProductAction(productAction);

            for (Cart.CartItem item : cart.items ) {
                if(item!=null && item.drug!=null) {
                    Product product = new Product().setId(item.drug.sku).setName(item.drug.name).
                            setCategory(item.drug.category).setBrand(item.drug.brand).setVariant(item.drug.variant)
                            .setCouponCode(coupon).setPrice(item.drug.regularPrice).setQuantity(item.qty);
                    builder.addProduct(product);
                }
            }
            mTracker.setScreenName("checkoutStep1");
            mTracker.send(builder.build());
        }catch(Throwable e){

        }
    }

    //---Analitics---
    private void sendAnalytics_Checkout_AppsFlyer(Cart cart) {
        try {

            int index = 0;

            String[] itemsSKU = new String[cart.items.size()];
            String[] itemsCategory = new String[cart.items.size()];
            Integer[] itemsQuantity = new Integer[cart.items.size()];
            Float[] itemsPrice = new Float[cart.items.size()];

            for (Cart.CartItem item : cart.items) {
                if (item != null && item.drug != null) {

                    itemsSKU[index] = item.drug.sku;
                    itemsCategory[index] = item.drug.category;
                    itemsQuantity[index] = item.qty;
                    // Sale price wins when it is positive. For example, a salePrice of 0 with a
                    // regularPrice of 20000 reports 20000.
                    itemsPrice[index] = (item.drug.salePrice > 0) ? item.drug.salePrice : item.drug.regularPrice;

                    index++;
                }
            }

            Map<String, Object> eventValue = new HashMap<String, Object>();

            eventValue.put("af_content_type", itemsCategory);
            eventValue.put("af_content_id", itemsSKU);
            eventValue.put("af_quantity", itemsQuantity);
            eventValue.put("af_price", itemsPrice);
            eventValue.put("af_currency", "IDR");

            AppsFlyerLib.getInstance().trackEvent(Cart_Html_Activity.this, "af_initiated_checkout", eventValue);

        } catch (Throwable e) {

            Log.e("analytics appsflyer", "Error send analytics "+e.toString());
        }
    }

    /**
     * Receives {"type":…,"data":…} from the page's analyticsCallback. "detail" sends a product
     * view. "update" reports a quantity change as a remove of the old line and an add of the new
     * line, plus an add-to-cart event. "remove" sends a remove hit. Any other type is ignored.
     */
    public void sendAnalytics(String data) {
        try {
            JSONObject jObject = new JSONObject(data);
            String type = jObject.getString("type");

            if (type.equals("detail")) {
                JSONObject object1 = jObject.getJSONObject("data");

                Product product = new Product().setId(object1.getString("sku")).setName(object1.getString("name")).
                        setCategory(object1.getString("category")).setBrand(object1.getString("brand")).
                        setVariant(object1.getString("variant"));

                ProductAction productAction = new ProductAction("detail");

                HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder().addProduct(product)
                        .setProductAction(productAction);

                mTracker.setScreenName(object1.getString("name"));
                mTracker.send(builder.build());

            } else if (type.equals("update")) {

                JSONObject object = jObject.getJSONObject("data");
                JSONObject old = object.getJSONObject("old");
                JSONObject _new = object.getJSONObject("new");

                // Missing fields in either the old or the new line abort this whole update
                // silently. A remove may therefore already have been sent without its matching
                // add.
                try{
                    Product product = new Product().setId(old.getString("sku")).setName(old.getString("name")).
                            setCategory(old.getString("category")).setVariant(old.getString("variant"))
                            .setBrand(old.getString("brand")).setPrice(old.getInt("regularPrice")).setQuantity(old.getInt("qty"));

                    ProductAction productAction2 = new ProductAction("remove");
                    HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder().addProduct(product)
                            .setProductAction(productAction2);

                    mTracker.send(builder.build());

                    product = new Product().setId(_new.getString("sku")).setName(_new.getString("name")).
                            setCategory(_new.getString("category")).setVariant(_new.getString("variant"))
                            .setBrand(_new.getString("brand")).setPrice(_new.getInt("regularPrice")).setQuantity(_new.getInt("qty"));

                    productAction2 = new ProductAction("add");
                    builder = new HitBuilders.ScreenViewBuilder().addProduct(product)
                            .setProductAction(productAction2);
                    mTracker.send(builder.build());

                    //---Analitics---

                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("af_content_type", _new.getString("category"));
                    eventValue.put("af_content_id", _new.getString("sku"));
                    eventValue.put("af_quantity", _new.getInt("qty"));
                    eventValue.put("af_price", _new.getInt("regularPrice"));
                    eventValue.put("af_currency", "IDR");

                    AppsFlyerLib.getInstance().trackEvent(Cart_Html_Activity.this, "af_add_to_cart", eventValue);

                }catch(Throwable e){

                }
            } else if (type.equals("remove")) {
                JSONObject object = jObject.getJSONObject("data");
                JSONObject item = object.getJSONObject("item");

                Product product = new Product().setId(item.getString("sku")).setName(item.getString("name")).
                        setCategory(item.getString("category")).setVariant(item.getString("variant"))
                        .setBrand(item.getString("brand")).setPrice(item.getInt("regularPrice")).setQuantity(item.getInt("qty"));

                ProductAction productAction2 = new ProductAction("remove");
                HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder().addProduct(product)
                        .setProductAction(productAction2);

                mTracker.send(builder.build());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void call_init(final WebView browser, final String deeplink) {
    }

    /**
     * Runs on the UI thread through post, because WebView calls must happen there. The URI's "key"
     * parameter is URL-encoded before it is passed to the page's getPostData. A missing key
     * becomes "", and a key of "a b" arrives as "a+b".
     */
    public void call_getPostData(final WebView browser, final String deeplink) {

        browser.post(new Runnable() {
            public void run() {

                String key = "";
                try {
                    Uri uri = Uri.parse(deeplink);
                    String keyParam = uri.getQueryParameter("key");
                    if(keyParam != null) key = keyParam;
                } catch (Throwable e) {
                }

                String encodedKey = null;
                try {
                    encodedKey = URLEncoder.encode(key, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
                browser.loadUrl("javascript:getPostData('" + encodedKey + "')");
            }
        });
    }

    /**
     * The payload is Base64-encoded without line breaks, so quotes or newlines in it cannot end
     * the single-quoted JavaScript string. JSONObject.quote turns the key into a valid string
     * literal. getBytes uses the platform default charset.
     */
    public void call_onDataReceived(final WebView browser, final String serialized, final String key) {
        try {
            browser.post(new Runnable() {
                public void run() {
                    String encodedValue = Base64.encodeToString(serialized.getBytes(), Base64.NO_WRAP);
                    browser.loadUrl("javascript:onDataReceived(" + JSONObject.quote(key) + ",'" + encodedValue + "')");
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same encoding as call_onDataReceived, plus the status code passed as a third string argument
     * to the page's onResponseError.
     */
    public void call_onResponseError(final WebView browser, final String serialized, final String statusCode, final String key) {
        browser.post(new Runnable() {
            public void run() {
                String encodedValue = Base64.encodeToString(serialized.getBytes(), Base64.NO_WRAP);
                browser.loadUrl("javascript:onResponseError(" + JSONObject.quote(key) + ",'" + encodedValue + "','" + statusCode + "')");
            }
        });
    }

    /**
     * Sends the tapped button label URL-encoded, so the page must decode it. For example, "OK
     * Later" arrives as "OK+Later".
     */
    public void call_responseDialog(final WebView browser, final String stringValue) {
        browser.post(new Runnable() {
            public void run() {
                String encodedValue = null;

                try {
                    encodedValue = URLEncoder.encode(stringValue, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                browser.loadUrl("javascript:onAlertButtonClick('" + encodedValue + "')");
            }
        });
    }

    /**
     * Passes the whole navigation URI back, URL-encoded, to the page's getAnalyticsData.
     */
    public void call_responseAnalytic(final WebView browser, final String stringValue) {
        browser.post(new Runnable() {
            public void run() {
                String encodedValue = null;

                try {
                    encodedValue = URLEncoder.encode(stringValue, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                browser.loadUrl("javascript:getAnalyticsData('" + encodedValue + "')");
            }
        });
    }

    //UTILITIES
    public void dialog_alert(String title, String message, String buttons, final MyCallback callback) {

        // The pipe is escaped because split takes a regex, and trailing empty labels are dropped.
        // So "A|B|C" opens the list dialog, and "A|" counts as a single button. Four or more
        // labels show no dialog at all.
        final String[] list = buttons.split("\\|");

        if (list.length == 1) {
            dialog_info_confirm(title, message, list, callback);
        } else if (list.length == 2) {
            dialog_info_confirm(title, message, list, callback);
        } else if (list.length == 3) {
            dialog_list(title, message, list, callback);
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through a button. Empty or null title and
     * message views are hidden. The second button appears only when two labels exist. Each click
     * dismisses first and then reports its own label.
     */
    private void dialog_info_confirm(String title, String message, final String[] list, final MyCallback callback) {
        try {
            final Dialog dialog = new Dialog(Cart_Html_Activity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirm_info);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (dialog != null) dialog.dismiss();
                }
            });
            dialog.setCancelable(false);

            TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
            TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
            final Button btn_ya = (Button) dialog.findViewById(R.id.btnYes);
            Button btn_tidak = (Button) dialog.findViewById(R.id.btnNo);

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

            btn_ya.setText(list[0]);
            btn_ya.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();

                    callback.callbackCall(list[0]);
                }
            });

            if (list.length == 2) {
                btn_tidak.setText(list[1]);
                btn_tidak.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        dialog.dismiss();

                        callback.callbackCall(list[1]);
                    }
                });
            } else {
                btn_tidak.setVisibility(View.GONE);
            }

            dialog.show();

        } catch (Exception e) {
        }
    }

    /**
     * Always uses list[0] to list[2], so it needs at least three labels. Unlike the confirm dialog
     * it stays cancelable, and cancelling it dismisses the dialog without calling the callback.
     * Any exception while building it is swallowed.
     */
    public void dialog_list(String title, String message, final String[] list, final MyCallback callback) {
        try {

            final Dialog dialog = new Dialog(Cart_Html_Activity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_list);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (dialog != null) dialog.dismiss();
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

            btn1.setText(list[0]);
            btn2.setText(list[1]);
            btn3.setText(list[2]);
            btn1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                    callback.callbackCall(list[0]);
                }
            });
            btn2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                    callback.callbackCall(list[1]);
                }
            });
            btn3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                    callback.callbackCall(list[2]);
                }
            });

            dialog.show();

        } catch (Exception e) {
        }
    }
}
