/*
 * Shows one catalog product page whose content is HTML fetched for a deep link and rendered in a
 * WebView, then lets that page drive native dialogs, cart calls and analytics. onCreate reads the
 * deep link from the launching intent before setToolBar and setContent run, because both parse it:
 * the toolbar takes its title from it and getPage derives the cache key from it. The page talks
 * back in two ways: through the "HTMLOUT" JavaScript interface (androidCallback,
 * analyticsCallback), and through navigations caught in shouldOverrideUrlLoading, which are routed
 * by URL host to alert dialogs, the add-to-cart dialog, analytics or a generic post-data handler.
 * Results go back into the page by loading javascript: URLs that call page functions such as init,
 * onDataReceived and onResponseError, with Base64 or URL-encoded payloads. The cart badge in the
 * toolbar reads the count stored through Utilities, which both the gateway and add-to-cart
 * responses update.
 */
package com.velnemex.prosehat;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.MenuItemCompat;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.velnemex.prosehat.app.AnalyticsApplication;
import com.velnemex.prosehat.app.MyCallback;
import com.velnemex.prosehat.app.ObservableWebView;
import com.velnemex.prosehat.app.UrlAllower;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.Utilities;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one WebView for the whole lifetime of the screen; every fetch, including retry and
 * pull-to-refresh, reuses it and only replaces its HTML.
 */
public class CatalogDetailActivity extends AppCompatActivity {

    private ObservableWebView wv;
    private ImageView img_animation;
    private Toolbar toolbar;
    /**
     * Stays "" when the launching intent carries no data URI, because the read in onCreate then
     * throws inside its try block.
     */
    private String deeplink = "";
    private SwipeRefreshLayout swipeContainer;
    private LinearLayout layout_error, layout_loading;
    private TextView tvPaymentWaiting;
    private ProgressDialog progressDialog;
    private String last_init = "";
    /**
     * Guards the one-time WebView setup in setWebView, so later loads reuse the same clients and
     * JavaScript interface instead of registering them again.
     */
    private Boolean wvInitialized = false;
    private Tracker mTracker;
    private AnalyticsApplication application;
    private MaterialSearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_detail);
        // getIntent().getData() is null when the activity is started without a URI; the resulting
        // exception is swallowed and deeplink keeps its default.
        try {
            Log.d("deeplink ", getIntent().getData().toString());
            deeplink = getIntent().getData().toString();
        } catch (Throwable t){
        }

        // The tracker is fetched before any page load, because callbacks started from setContent
        // and the JavaScript bridge send hits through mTracker.
        application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // Order matters: setToolBar reads deeplink for the title, and setContent starts the first
        // network fetch, which also parses deeplink.
        setToolBar();
        setNavigation();
        setContent();
    }

    /**
     * Binds the views, wires the retry button, starts the first load, and only then sets up
     * pull-to-refresh. The first load passes false, so its callbacks never touch swipeContainer,
     * which is still null at that point.
     */
    private void setContent(){
        wv = (ObservableWebView) findViewById(R.id.webView);
        layout_loading = (LinearLayout) findViewById(R.id.layoutLoading);
        layout_error = (LinearLayout) findViewById(R.id.layoutError);
        tvPaymentWaiting = (TextView) findViewById(R.id.tvPaymentWaiting);
        img_animation = (ImageView) findViewById(R.id.img_animation);

        ImageView imgError = (ImageView) findViewById(R.id.img_error);
        // Saturation 0 and alpha 0.5 render the error illustration as a faded greyscale image.
        Utilities.setImageViewSaturationAndAlpha(imgError, 0f, 0.5f);

        View btnCobaStartShopping = findViewById(R.id.btn_coba_lagi);
        btnCobaStartShopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry uses the normal mode, so the loading layout is shown again and the cached
                // page for the key is left in place.
                getPage(false);
            }
        });
        getPage(false);
        pullToRefresh();
    }

    private void pullToRefresh()
    {
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Refresh mode leaves the current page on screen and asks API to drop the cached
                // response for the key before fetching again.
                getPage(true);
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.loader_1,
                R.color.loader_2,
                R.color.loader_3);
    }

    /**
     * Hides the error, loading and WebView layers together; each caller then makes exactly the one
     * it needs visible.
     */
    private void resetPage()
    {
        layout_error.setVisibility(View.GONE);
        layout_loading.setVisibility(View.GONE);
        wv.setVisibility(View.GONE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d("WEB_VIEW" , "htmlstring onResume");
        // The screen name is set again on every resume, because sendAnalytics may have replaced it
        // with a product name while the screen was active.
        mTracker.setScreenName("Katalog Detail");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Brings the badge back in line with the count stored by Utilities, which another screen
        // may have changed while this one was paused.
        updateCartCount();
    }

    private String interceptDeeplink(String link){

        if(!link.contains("?")){
            link = link + "?";
        }
        return link;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    /**
     * Cache key of the most recent request; the response callback reads this field again to drop
     * the cache entry after an HTTP error.
     */
    String pageKey;

    /**
     * Has two modes: a normal load shows the full-screen loading layout and failures replace the
     * page with the error layout, while a pull-to-refresh load keeps the current page visible and
     * on failure only stops the spinner. Success always goes to setWebView, which keeps the
     * loading layout up until the page has finished loading.
     */
    private void getPage(boolean is_pulltorefresh){
        if(Utilities.isOnline()){

            if(!is_pulltorefresh) {
                resetPage();
                layout_loading.setVisibility(View.VISIBLE);
            }

            pageKey = "";
            try{
                Uri uri = Uri.parse(deeplink);
                String host = uri.getHost();
                String path = uri.getPath();
                String view = uri.getQueryParameter("view");
                if(view != null) {
                    pageKey = view;
                } else {
                    pageKey = host + "/" + path;
                }
            }
            catch (Throwable t){
            }

            if(is_pulltorefresh){
                // Done before the request so a refresh cannot be answered from the cache entry it
                // is meant to replace.
                API.remove_CacheURL(pageKey);
            }

            API.getPage(pageKey, false, new ResponseCallback() {
                public int doAction(String response, int http_code) {

                    // The spinner is stopped first, so it ends whether the status is an error or a
                    // success.
                    if(is_pulltorefresh){
                        swipeContainer.setRefreshing(false);
                    }

                    // Any status of 400 or above shows the error layout and drops the cached entry
                    // for the key, so the next attempt goes to the network again.
                    if (http_code >= 400) {
                        resetPage();
                        layout_error.setVisibility(View.VISIBLE);
                        API.remove_CacheURL(pageKey);
                    } else {
                        // Below 400 the body is taken to be the page's HTML.
                        setWebView(response);
                    }
                    return http_code;
                }
            }, new ErrorCallback() {
                // Transport failure: a normal load switches to the error layout, while a refresh
                // only ends the spinner and keeps the page already shown.
                public void doAction() {
                    if (!is_pulltorefresh) {
                        resetPage();
                        layout_error.setVisibility(View.VISIBLE);
                    } else {
                        swipeContainer.setRefreshing(false);
                    }
                }
            });
        }
        else{
            // Offline is handled the same way as a transport failure, without issuing any request.
            if(!is_pulltorefresh) {
                resetPage();
                layout_error.setVisibility(View.VISIBLE);
            }
            else{
                swipeContainer.setRefreshing(false);
            }
        }
    }

    /**
     * Forwards only ERROR-level console messages from the page; the level enum is compared through
     * its name string, so WARNING, LOG and the other levels return early. The report is a JSON
     * object with the activity's simple class name, the device name, the level, the message text,
     * the line number and the source, sent through api_console_log.
     */
    private void log(ConsoleMessage consoleMessage){

        String messageLevel = consoleMessage.messageLevel() + "";
        if(!messageLevel.equals("ERROR")){
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("page", getClass().getSimpleName());
            jsonObject.put("device_id",API.getDeviceName());
            jsonObject.put("console_level",messageLevel);
            jsonObject.put("console_message",consoleMessage.message());
            jsonObject.put("console_line",consoleMessage.lineNumber());
            jsonObject.put("console_source",consoleMessage.sourceId());

            Log.e("console message ", jsonObject.toString());
            api_console_log(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Configures the WebView on the first call only, then on every call loads the given HTML. The
     * page becomes visible only in onPageFinished, which also hands the deep link to the page's
     * init function.
     */
    private void setWebView(String htmlString){

        Log.d("WEB_VIEW" , "start htmlstring to webview: " + (wvInitialized ? "init" : "not init") );

        if(!wvInitialized) {
            wvInitialized = true;
            // JavaScript is required, because the page talks to the app only through the HTMLOUT
            // interface and the javascript: calls made by the call_ methods.
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            wv.setWebChromeClient(new WebChromeClient()
            {
                // Every console message goes through log, which discards all except errors;
                // returning the default result keeps the normal console handling.
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    log(cm);
                    return super.onConsoleMessage(cm);
                }
            });
            // These setters exist from API 16 on; they stop scripts loaded from file URLs from
            // reading other file or web origins.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
                wv.getSettings().setAllowFileAccessFromFileURLs(false);
            }

            // Hardware layer on KitKat and later, software layer on older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            // Returning true consumes the long press, so the WebView shows no text-selection or
            // context menu.
            wv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            wv.setLongClickable(false);
            MyJavaScriptInterface javascriptInterface = new MyJavaScriptInterface();
            // The page reaches these methods as HTMLOUT.androidCallback(...) and
            // HTMLOUT.analyticsCallback(...).
            wv.addJavascriptInterface(javascriptInterface, "HTMLOUT");
            // The scroll callback is registered but takes no action.
            wv.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback(){
                @Override
                public void onScroll(int l, int t){
                }
            });
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url){
                    // Each resource request is checked with UrlAllower.isMyUrl; allowed URLs load
                    // normally, and any other URL is answered with UrlAllower.createEmptyResource
                    // instead of going to the network.
                    return UrlAllower.isMyUrl(url) ? super.shouldInterceptRequest(view, url) : UrlAllower.createEmptyResource();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {

                    Log.d("WEB_VIEW" , "deeplink " + urlNewString);

                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(urlNewString));
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // could not find app
                        Log.e("WEB_VIEW","Error opening external app " + urlNewString + " : " + e.toString());
                        try {
                            Uri uri = Uri.parse(urlNewString);
                            String host = uri.getHost();

                            // Hosts are matched by substring and checked in this order, so a host
                            // containing both "alert" and "addtocart" is handled as an alert. A
                            // URL without a host throws here and is dropped by the surrounding
                            // catch.
                            if(host.contains("alert")){
                                String title = uri.getQueryParameter("title");
                                String message = uri.getQueryParameter("message");
                                String buttons = uri.getQueryParameter("buttons");
                                dialog_alert(title, message, buttons, new MyCallback() {
                                    public void callbackCall(String id) {
                                        // The label of the chosen button is passed back to the
                                        // page's onAlertButtonClick.
                                        call_responseDialog(wv, id);
                                    }
                                });
                            }
                            else if(host.contains("addtocart")){
                                openDialog_Cart(urlNewString);
                            }
                            else if(host.contains("analytics")){
                                call_responseAnalytic(wv, urlNewString);
                            }
                            else{
                                // Any other unhandled link is URL-encoded in full and passed to
                                // the page's getPostData.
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
                }

                public void onPageFinished(WebView view, String url) {
                    // Scrolls back to the top, so a reload does not keep the previous scroll
                    // position.
                    wv.pageUp(true);
                    super.onPageFinished(view, url);
                    Log.d("WEB_VIEW" , "page finished " + url);
                    last_init = deeplink;
                    // init is called only after the page has finished loading, because the page's
                    // init function does not exist before its scripts run.
                    call_init(wv, deeplink);
                    Log.d("WEB_VIEW" , "end htmlstring to webview");
                    // The WebView is shown only now, so a half-rendered page is never visible
                    // behind the loading layout.
                    resetPage();
                    wv.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    // Load errors are only logged; the loading and error layouts are not changed
                    // here.
                    Log.i("WEB_VIEW_TEST_1","error code:"+errorCode) ;
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                    super.onReceivedError(view,req,rerr);
                    Log.i("WEB_VIEW_TEST","error code:"+rerr) ;
                }
            });
        }
        // The asset base URL makes relative references in the HTML resolve against the app's
        // assets. With a null history URL, the load is not kept as a navigable history entry.
        wv.loadDataWithBaseURL("file:///android_asset/", htmlString,  "text/html", "UTF-8",null);
    }

    /**
     * Opens the login screen with a mode tag and the current deep link as extras, then finishes
     * this screen so it is removed from the back stack.
     */
    public void requireLogin(){
        Intent intent = new Intent(CatalogDetailActivity.this, Login_Activity.class);
        intent.putExtra("mode", "webview_Activity");
        intent.putExtra("deeplink", deeplink);
        startActivity(intent);
        finish();
    }

    /**
     * Quantity chosen in the add-to-cart dialog. It starts at 1, is kept between openings of the
     * dialog, and the dialog buttons hold it within 0 to 100.
     */
    private int count_cart = 1;

    /**
     * Sends data posted by the page through API.gateWays and always reports the outcome back to
     * the page: failures through onResponseError, successes through onDataReceived. An add-to-cart
     * result also updates the analytics, the cart badge and the success dialog.
     */
    private void api_gateways(final String postData){

        API.gateWays(this, postData, new ResponseCallback() {
            public int doAction(String response, int http_code) {
                try {
                    // A status of 0 is treated as a failure along with 400 and above. A 401 also
                    // opens the login screen, but the error is still sent to the page.
                    if (http_code >= 400 || http_code == 0) {
                        if(http_code == 401){
                            requireLogin();
                        }
                        call_onResponseError(wv, "{\"http_code\":" + http_code + "}");
                    } else {
                        // A success body must be JSON with a "uri" key. If it is not, the
                        // JSONException is only logged and the page gets no reply.
                        JSONObject jObject = new JSONObject(response);
                        String uri = jObject.getString("uri");
                        if (uri.contains("addtocart")) {
                            String status = jObject.getString("status");
                            if (status.equals("ok")) {
                                JSONObject data = jObject.getJSONObject("data");
                                String totalCartItem = data.getString("totalCartItem");
                                String act = data.getString("act");

                                // isNull is true both for a missing "product" key and for an
                                // explicit JSON null, so the ecommerce hit is skipped in either
                                // case.
                                if(!data.isNull("product")){
                                    JSONObject jsonProduct =  data.getJSONObject("product");
                                    String sku = jsonProduct.getString("sku");
                                    String name = jsonProduct.getString("name");
                                    String variant = jsonProduct.getString("variant");
                                    String qty = jsonProduct.getString("qty");
                                    String price = jsonProduct.getString("price");
                                    String brand = jsonProduct.getString("brand");
                                    String category = jsonProduct.getString("category");

                                    // Empty strings become "0" before parsing; for example a price
                                    // of "" and a qty of "2" give 0.0 and 2.
                                    price = price.equals("") ? "0" : price;
                                    qty = qty.equals("") ? "0" : qty;

                                    Double dblPrice = Double.parseDouble(price);
                                    int intQty = Integer.parseInt(qty);

                                    Product product = new Product()
                                            .setId(sku)
                                            .setName(name)
                                            .setCategory(category)
                                            .setVariant(variant)
                                            .setBrand(brand)
                                            .setPrice(dblPrice)
                                            .setQuantity(intQty);

                                    // An ecommerce add action attached to a screen-view hit
                                    // records the product as added to the cart.
                                    ProductAction productAction = new ProductAction(ProductAction.ACTION_ADD);
                                    HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                                            .addProduct(product)
                                            .setProductAction(productAction);

                                    mTracker.send(builder.build());
                                }


                                // The badge takes the total reported by the server, and the
                                // success dialog's dismissal then routes by act.
                                Utilities.setCartCount(totalCartItem);
                                updateCartCount();

                                dialog_success(act);
                            }
                        }
                        // The status code is added to the server's JSON for every successful
                        // response, not only for add-to-cart, before the whole object is
                        // Base64-encoded for the page.
                        jObject.put("http_code", http_code);
                        call_onDataReceived(wv, jObject.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return http_code;
            }
        }, new ErrorCallback() {
            public void doAction() {
                try {
                    Log.e("API","RESPONSE ERROR CALLBACK");
                    // Transport failures reach the page as http_code 0, the same value the status
                    // branch treats as a failure.
                    call_onResponseError(wv, "{\"http_code\":0}");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts one console-error report. The response is only parsed, and neither it nor a transport
     * failure leads to any further action.
     */
    private void api_console_log(String postData){

        API.console_log_crash(this, postData, new ResponseCallback() {
            public int doAction(String response, int http_code) {
                JSONObject jObject;
                try {
                    jObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return http_code;
            }
        }, new ErrorCallback() {
            public void doAction() {

            }
        });
    }

    /**
     * Assigned in onCreateOptionsMenu; cartImage is needed by showAnimation and cartCount by
     * updateCartCount.
     */
    private ImageView cartImage;
    private TextView cartCount;
    private TextView notifCount;

    private void updateCartCount() {

        // cartCount stays null until the options menu is built, so calls from onResume before that
        // do nothing. The count is the one last stored by Utilities.setCartCount, or 0 when none
        // is stored.
        if (cartCount != null) {
            String count = Utilities.getCartCount();
            cartCount.setText(count == null ? "0" : count);
        }
    }

    private void setNavigation(){

    }

    /**
     * Shakes the cart icon and slides img_animation using the screen positions of tvPaymentWaiting
     * and of the cart icon, over 850 ms. When the animation ends the image is hidden and cleared.
     * cartImage must already be set by the options menu.
     */
    private void showAnimation() {
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        cartImage.startAnimation(shake);

        img_animation.setVisibility(View.VISIBLE);

// Declare where the animation starts from
        int[] from_location = new int[2];
        // getLocationOnScreen fills the array with the view's x and y in screen pixels.
        tvPaymentWaiting.getLocationOnScreen(from_location);

        float startX = from_location[0];
        float startY = from_location[1];

// Declare where the animation ends
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        int[] to_location = new int[2];
        cartImage.getLocationOnScreen(to_location);
        float endX = to_location[0];
        float endY = to_location[1];

// Getting the Animations Object
        Animations animationsObject = new Animations();

// Animations on an Image View
        Animation.AnimationListener animationEventListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                img_animation.setVisibility(View.GONE);
                img_animation.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        };
        // The screen coordinates are passed unchanged as the absolute pixel values of the
        // translation.
        Animation imageViewObjectAnimation = animationsObject.fromAtoB(startX, startY, endX, endY, animationEventListener, 850);
        img_animation.setAnimation(imageViewObjectAnimation);
        imageViewObjectAnimation.startNow();
    }

    /**
     * Shows the success dialog and dismisses it after 2000 ms; the one-second ticks do nothing.
     * Whether it is closed by the timer or cancelled by the user, the dismiss listener calls
     * goToCart with the act chosen earlier. Any failure while building the dialog skips both the
     * dialog and goToCart.
     */
    public void dialog_success(final String act) {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.cart_dialog_success);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg) {
                    if (arg != null)
                        arg.dismiss();
                }
            });

            new CountDownTimer(2000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    try{
                        dialog.dismiss();
                    }
                    catch (Throwable t){

                    }
                }
            }.start();

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    goToCart(act);
                }
            });

            dialog.show();
        }
        catch (Throwable t){
            return;
        }

    }

    /**
     * "to_cart" opens the cart screen; any other value, such as "continue_shopping", stays on this
     * page and plays the fly-to-cart animation.
     */
    private void goToCart(String act){
        if (act.equals("to_cart")) {
            Intent i = new Intent(this, Cart_Html_Activity.class);
            startActivity(i);
        }else{

            showAnimation();
        }
    }

    /**
     * Quantity picker for an addtocart link from the page. The two add buttons both close the
     * dialog and send the same link, and differ only in the act used once the add has succeeded.
     */
    public void openDialog_Cart(final String urlNewString){
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.cart_dialog_new);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg) {
                    if (arg != null)
                        arg.dismiss();
                }
            });

            final TextView tv_number = (TextView) dialog.findViewById(R.id.tv_number);

            final RelativeLayout btnClose = (RelativeLayout) dialog.findViewById(R.id.img_close);
            final RelativeLayout btnPlus = (RelativeLayout) dialog.findViewById(R.id.btnPlus);
            final RelativeLayout btnMin = (RelativeLayout) dialog.findViewById(R.id.btnMin);
            final Button meddialog_btnAdd = (Button) dialog.findViewById(R.id.meddialog_btnAdd);
            final Button meddialog_btnAddMore = (Button) dialog.findViewById(R.id.meddialog_btnAddMore);

            tv_number.setText(""+count_cart);
            btnMin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Minus stops at 0 and plus at 100; each step writes the count_cart field, so
                    // the value survives into the next opening of the dialog.
                    if(count_cart>0) {
                        count_cart = count_cart -1;
                        tv_number.setText(""+count_cart);
                    }
                }
            });
            btnPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(count_cart<100) {
                        count_cart = count_cart + 1;
                        tv_number.setText("" + count_cart);
                    }
                }
            });
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            meddialog_btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The dialog is dismissed before the request, so the success dialog shown
                    // later does not sit on top of it.
                    add_to_cart(urlNewString, "to_cart");
                }
            });

            meddialog_btnAddMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    add_to_cart(urlNewString, "continue_shopping");
                }
            });
            dialog.show();
        }
        catch (Throwable t){
            return;
        }
    }

    private void add_to_cart(String link, final String act){
        Uri uri = Uri.parse(link);
        final String sku = uri.getQueryParameter("sku");
        Log.d("ADDTOCART","deeplink" + link);
        apiAddToCart(sku, ""+count_cart, act);
    }

    /**
     * Adds the product through API.apiAddToCart. On status "ok" the returned cart items are
     * scanned: each item whose sku matches the requested one gets an ecommerce add hit, the badge
     * is set to the number of items, and the success dialog runs. Any other status shows the
     * server message as a toast. HTTP failures show nothing, except that a 401 opens the login
     * screen.
     */
    private void apiAddToCart(final String sku, String quantity, final String act){

        API.apiAddToCart(sku, quantity, new ResponseCallback() {
            public int doAction(String response, int http_code) {
                try {
                    if (http_code >= 400 || http_code == 0) {
                        if(http_code == 401){
                            requireLogin();
                        }
                    } else {
                        JSONObject jObject = new JSONObject(response);
                        String status = jObject.getString("status");
                        String message = jObject.getString("message");
                        if(status.equals("ok")){
                            JSONObject jObjectData = jObject.getJSONObject("data");
                            JSONArray items = jObjectData.getJSONArray("items");

                            String skuNew;
                            String nameNew;
                            String category;
                            String brand;
                            String variant;
                            String regularPrice;
                            String qty;

                            double dblPrice;
                            int intQty;

                            // Every item is checked, so several lines with the same sku each send
                            // their own hit.
                            for(int i=0; i<items.length(); i++) {
                                JSONObject itemsValue = items.getJSONObject(i);
                                skuNew = itemsValue.getString("sku");

                                if(sku.equals(skuNew)) {
                                    skuNew = itemsValue.getString("sku");
                                    nameNew = itemsValue.getString("name");
                                    variant = itemsValue.getString("variant");
                                    qty = itemsValue.getString("qty");
                                    regularPrice = itemsValue.getString("regularPrice");
                                    brand = itemsValue.getString("brand");
                                    category = itemsValue.getString("category");

                                    regularPrice = regularPrice.equals("") ? "0" : regularPrice;
                                    qty = qty.equals("") ? "0" : qty;

                                    dblPrice = Double.parseDouble(regularPrice);
                                    intQty = Integer.parseInt(qty);

                                    Product product = new Product()
                                            .setId(skuNew)
                                            .setName(nameNew)
                                            .setCategory(category)
                                            .setVariant(variant)
                                            .setBrand(brand)
                                            .setPrice(dblPrice)
                                            .setQuantity(intQty);

                                    ProductAction productAction = new ProductAction(ProductAction.ACTION_ADD);
                                    HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                                            .addProduct(product)
                                            .setProductAction(productAction);
                                    mTracker.send(builder.build());
                                }
                            }

                            // The badge counts cart lines, not units: three items with qty 2 each
                            // give "3".
                            Utilities.setCartCount(""+items.length());
                            updateCartCount();
                            dialog_success(act);
                        }else{
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return http_code;
            }
        }, new ErrorCallback() {
            public void doAction() {
                try {
                    Log.e("API","RESPONSE ERROR CALLBACK");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The title comes from the deep link's "title" query parameter with "+" turned into spaces, so
     * "title=Vitamin+C" shows "Vitamin C". A missing parameter makes replace throw on null, which
     * is caught, and both that case and an empty title fall back to "Detail Produk".
     */
    private void setToolBar(){

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {

            String title = null;
            try{
                Uri uri = Uri.parse(deeplink);
                title = uri.getQueryParameter("title");
                title = title.replace("+"," ");
            }
            catch (Throwable t){
                Log.d("title error", t.toString());
            }

            if(title == null || title.equals("")){
                title = "Detail Produk";
            }

            Log.d("title name", "" + title);
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            try {
                // Reflection reaches the Toolbar's private title view so that long titles scroll
                // as a marquee. If the field does not exist or cannot be read, the title simply
                // stays static.
                Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
                f.setAccessible(true);
                TextView mTitleTextView = (TextView) f.get(toolbar);
                mTitleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                mTitleTextView.setFocusable(true);
                mTitleTextView.setFocusableInTouchMode(true);
                // A marquee runs only on a single-line, selected TextView; the repeat limit of -1
                // makes it scroll forever.
                mTitleTextView.requestFocus();
                mTitleTextView.setSingleLine(true);
                mTitleTextView.setSelected(true);
                mTitleTextView.setMarqueeRepeatLimit(-1);
            } catch (NoSuchFieldException t) {
            } catch (IllegalAccessException e) {
            }
        }
    }

    /**
     * Builds the cart action view, makes its icon open the cart screen and log a toolbar tap
     * event, and only then fills the badge, because cartCount is null until this method has run.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_detail, menu);

        RelativeLayout viewCart = (RelativeLayout) MenuItemCompat.getActionView(menu.findItem(R.id.action_btn_cart));
        cartImage = (ImageView) viewCart.findViewById(R.id.action_btn_cart_icon);

        RelativeLayout rlCart = (RelativeLayout) viewCart.findViewById(R.id.rlCart);
        cartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CatalogDetailActivity.this, Cart_Html_Activity.class);
                // CLEAR_TOP brings an existing cart screen to the front instead of stacking
                // another copy on top of it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Toolbar Menu").setAction("Tap").setLabel("Cart").setNonInteraction(false).build());
            }
        });

        cartCount = (TextView) viewCart.findViewById(R.id.action_btn_cart_count);

        updateCartCount();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            // The toolbar's up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Helper that builds translate animations for showAnimation.
     */
    public class Animations {


        /**
         * Positions are absolute pixel values, not fractions of the view or parent size. The
         * interpolator with tension 1.0 pulls back slightly before moving and overshoots the end
         * point before settling. The listener is optional.
         */
        public Animation fromAtoB(float fromX, float fromY, float toX, float toY, Animation.AnimationListener animationListener, int duration) {
            TranslateAnimation translate = new TranslateAnimation(
                    Animation.ABSOLUTE, fromX,
                    Animation.ABSOLUTE, toX,
                    Animation.ABSOLUTE, fromY,
                    Animation.ABSOLUTE, toY);

            translate.setDuration(duration);
            translate.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
            if (animationListener != null) {
                translate.setAnimationListener(animationListener);

            }
            return translate;
        }

    }

    /**
     * Handles JSON from the page's analyticsCallback; only type "detail" is acted on and any other
     * type is ignored. The tracker's screen name is set to the product name before the
     * product-detail hit is sent, and it stays that way until onResume sets it back.
     */
    public void sendAnalytics(String analyticsData){

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(analyticsData);

            String type = jsonObject.getString("type");

            if(type.equals("detail")) {
                JSONObject jsonData = jsonObject.getJSONObject("data");

                Product product = new Product()
                        .setId(jsonData.getString("sku"))
                        .setName(jsonData.getString("name"))
                        .setCategory(jsonData.getString("category"))
                        .setBrand(jsonData.getString("brand"))
                        .setVariant(jsonData.getString("variant"));

                ProductAction productAction = new ProductAction(ProductAction.ACTION_DETAIL);
                HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder()
                        .addProduct(product)
                        .setProductAction(productAction);

                mTracker.setScreenName(jsonData.getString("name"));
                mTracker.send(screenViewBuilder.build());

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // =========== JAVASCRIPT FUNCTIONS
    class MyJavaScriptInterface {
        @JavascriptInterface
        public void androidCallback(String postData){
            Log.e("WEB_VIEW CALLBACK", postData);
            api_gateways(postData);
        }
        @JavascriptInterface
        public void analyticsCallback(String analyticsData){
            Log.e("WEB_VIEW CALLBACK", analyticsData);
            sendAnalytics(analyticsData);
        }
    }

    public void call_init(final WebView wv, final String queryString) {
        if (wv != null) {
            wv.post(new Runnable() {
                public void run() {

                    JSONObject obj = new JSONObject();
                    try {
                        String queryStringParam = "";
                        try {
                            if (queryString.contains("?")) {
                                queryStringParam = queryString.substring(queryString.lastIndexOf("?") + 1);
                            }
                        } catch (Throwable t) {
                        }

                        obj.put("uri", queryString);
                        obj.put("os", "android");
                        obj.put("versionCode", API.getAppBuild());
                        obj.put("versionOs", API.getSDKVersion());
                        obj.put("queryString", queryStringParam);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Base64 output uses only letters, digits, '+', '/' and '=', so it cannot
                    // close the single-quoted JavaScript string; NO_WRAP keeps line breaks out of
                    // the javascript: URL.
                    String data = Base64.encodeToString(obj.toString().getBytes(), Base64.NO_WRAP);
                    wv.loadUrl("javascript:init('" + data + "')");
                }
            });
        }
    }
    /**
     * The URL is encoded in full, so quotes and spaces arrive at the page as %27 and '+', and the
     * page has to decode them itself.
     */
    public void call_getPostData(final WebView wv, final String postData){
        wv.post(new Runnable() {
            public void run() {
                String data = null;
                try {
                    data = URLEncoder.encode(postData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                wv.loadUrl("javascript:getPostData('" + data + "')");
            }
        });
    }

    /**
     * Passes the clicked button label to the page, URL-encoded, so "Not now" arrives as "Not+now".
     */
    public void call_responseDialog(final WebView wv, final String postData){
        wv.post(new Runnable() {
            public void run() {

                String val = null;

                try {
                    val = URLEncoder.encode(postData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                wv.loadUrl("javascript:onAlertButtonClick('" + val + "')");
            }
        });
    }

    /**
     * The try only guards the post call; the encoding and the JavaScript call run later on the UI
     * thread, outside it.
     */
    public void call_onDataReceived(final WebView wv, final String postData){
        try {
            wv.post(new Runnable() {
                public void run() {
                    String data = Base64.encodeToString(postData.getBytes(), Base64.NO_WRAP);
                    wv.loadUrl("javascript:onDataReceived('" + data + "')");
                }
            });
        }
        catch (Exception ex){

        }
    }

    /**
     * Payloads here are small status objects such as {"http_code":401}, Base64-encoded for the
     * page's onResponseError.
     */
    public void call_onResponseError(final WebView wv, final String postData){
        wv.post(new Runnable() {
            public void run() {

                String data = Base64.encodeToString(postData.getBytes(), Base64.NO_WRAP);
                wv.loadUrl("javascript:onResponseError('" + data + "')");
            }
        });
    }

    /**
     * Sends the whole analytics link, URL-encoded, to the page's getAnalyticsData, which decides
     * what to report.
     */
    public void call_responseAnalytic(final WebView wv, final String postData){
        wv.post(new Runnable() {
            public void run() {
                String data = null;
                try {
                    data = URLEncoder.encode(postData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                wv.loadUrl("javascript:getAnalyticsData('" + data + "')");
            }
        });
    }

    /**
     * The "|" is escaped because split takes a regular expression; "OK|Cancel" gives two labels
     * and a confirm dialog. One or two labels use the info/confirm dialog and three use the list
     * dialog; any other count shows no dialog. Because split drops trailing empty strings, "OK|"
     * counts as one label.
     */
    public void dialog_alert(String title, String message, String buttons, MyCallback cb) {
        String[] button_split = buttons.split("\\|");

        if (button_split.length == 1) {
            dialog_info_confirm(title, message, button_split, cb);
        } else if (button_split.length == 2) {
            dialog_info_confirm(title, message, button_split, cb);
        } else if (button_split.length == 3) {
            dialog_list(title, message, button_split, cb);
        }
    }

    /**
     * Shows one or two buttons, each of which closes the dialog and then reports its own label
     * through cb. A null or empty title or message hides that line instead of showing blank text.
     */
    private void dialog_info_confirm(String title, String message, final String[] buttons, final MyCallback cb) {

        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirm_info);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg) {
                    if (arg != null)
                        arg.dismiss();
                }
            });
            // Back and outside taps cannot close this dialog, so the user has to choose a button
            // and the page always gets an answer.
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

            btnYes.setText(buttons[0]);
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    cb.callbackCall(buttons[0]);
                }
            });

            // With a single label the second button is hidden, turning the confirm dialog into an
            // information dialog.
            if (buttons.length == 2) {
                btnNo.setText(buttons[1]);
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        cb.callbackCall(buttons[1]);
                    }
                });
            } else {
                btnNo.setVisibility(View.GONE);
            }

            dialog.show();
        }
        catch (Exception e) {

        }

    }

    /**
     * Shows exactly three labelled buttons, each of which closes the dialog and reports its own
     * label through cb. This dialog stays cancelable, so closing it with back sends no label to
     * the page.
     */
    public void dialog_list(String title, String message, final String[] buttons, final MyCallback cb){

        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_list);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg) {
                    if (arg != null)
                        arg.dismiss();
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
                    cb.callbackCall(buttons[0]);
                }
            });

            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    cb.callbackCall(buttons[1]);
                }
            });

            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    cb.callbackCall(buttons[2]);
                }
            });

            dialog.show();
        }
        catch (Exception e)
        {

        }
    }

}
