/*
 * Hosts a prescription-shipping page in a WebView and connects it to native request, dialog,
 * analytics and purchase code. setWebView always loads the same bundled HTML page, configuring the
 * WebView only on its first call. The page reaches native code two ways: the HTMLOUT bridge hands
 * JSON requests to apiDinamic, and navigations that no installed app handles are read as alert,
 * analytics or post-data commands. Results go back to the page through javascript: calls built by
 * the call_* methods. Cart responses update the total, the fee list in the sliding bottom panel
 * and the canPurchase flag. That flag gates doPurchase, which submits the cached prescription,
 * records the order, clears the cart and opens the payment or success screen.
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
import com.velnemex.prosehat.model.Prescription;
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

/**
 * Apart from the fields set once by the setup helpers, the shared state is the page flags.
 * setWebView resets them and the WebViewClient callbacks read and write them.
 */
public class Shipping_Prescription_Activity extends AppCompatActivity {

    //region global vars
    private String deeplink = "", last_init = "", KEY="";
    private Toolbar toolbar;
    /**
     * The single WebView for the screen. setContent finds it, setWebView configures it once and
     * reloads it, and every call_* method sends its JavaScript into it.
     */
    private ObservableWebView wv;
    /**
     * Sliding panel holding the fee list. Its listener swaps the arrow icon and background between
     * the collapsed state and all other states.
     */
    private SlidingUpPanelLayout mLayout;
    private LinearLayout btn_bottom, drag_view, layout_loading, layout_error, ln_anim;
    private ProgressDialog progressDialog;
    /**
     * Built by getPage from the deeplink, either from its view parameter or from host plus path.
     * It is also the key passed to API.remove_CacheURL.
     */
    String pageUrl;
    private SwipeRefreshLayout swipeContainer;
    private RelativeLayout bg_arrow;
    private ImageView img_arrow;
    private Fees_Adapter feesAdapter;
    /**
     * Backing list for feesAdapter. apiDinamic clears and refills this same object for cart
     * responses, then calls notifyDataSetChanged. The first row is always the subtotal, followed
     * by the fees and then the subsidies.
     */
    private ArrayList<Fees_Model> feesList = new ArrayList<>();
    private ListView listViewFees;
    /**
     * No code shown here assigns these, and updateCartCount returns at once while cartCount is
     * null.
     */
    private TextView cartCount, notifCount;
    private ImageView cartImage;
    private MaterialSearchView searchView;
    /**
     * Mirrors the server's canPurchase value for the cart. It is set only through updateDataCart,
     * and the order button ignores taps while it is false.
     */
    private boolean canPurchase = false;
    /**
     * Set by either onReceivedError overload during the current load. onPageFinished and
     * onLoadResource read it to choose between the error layout and the page.
     */
    private boolean isWebviewError = false;
    /**
     * False from the start of each setWebView call until onPageFinished. Until then onLoadResource
     * keeps showing the loading layout.
     */
    private boolean isPageFinished = false;

    /**
     * Google Analytics tracker from the application. It is used for screen views, product detail
     * hits and the checkout and purchase ecommerce hits.
     */
    private Tracker mTracker;
    private AnalyticsApplication application;

    /**
     * Guards the one-time WebView setup, so the client, the chrome client and the HTMLOUT
     * interface are each attached once, however many times the page reloads.
     */
    private Boolean wvInitialized = false;
    private TextView tvPaymentWaiting;
    private ImageView img_animation;
    //endregion




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the setup helpers below call findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_html_activity);


        // With no intent data, getData returns null and uri.toString() throws. The Throwable catch
        // then leaves deeplink as "", so the title falls back to its default.
        try {
            Uri uri = getIntent().getData();
            Log.d("deeplink ",uri.toString());

            this.deeplink = uri.toString();
        }
        catch (Throwable tr)
        {

        }

        // The cast requires the manifest's application class to be AnalyticsApplication, or
        // onCreate fails with ClassCastException.
        application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();


        // setToolBar reads its title from deeplink, so it must run after deeplink is taken from
        // the intent.
        setToolBar();

        // setContent finds the WebView and the loading and error layouts. onResume, which runs
        // after onCreate, relies on them when it calls setWebView.
        setPanelBottom();
        setNavigation();
        setContent();
    }

    //region sliding panel bawah
    private void setPanelBottom()
    {
        bg_arrow = (RelativeLayout) findViewById(R.id.bg_arrow);
        img_arrow = (ImageView) findViewById(R.id.img_arrow);
        drag_view = (LinearLayout) findViewById(R.id.dragView);
        btn_bottom = (LinearLayout) findViewById(R.id.btn_bottom);


        listViewFees = (ListView) findViewById(R.id.listViewFees);

        feesAdapter = new Fees_Adapter(this, feesList);
        listViewFees.setAdapter(feesAdapter);

        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        // Only onPanelStateChanged acts. The drag offset is ignored.
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Log.i("TAG", "onPanelStateChanged " + newState);

                // COLLAPSED shows the up arrow on a light grey strip. Every other state, including
                // EXPANDED and ANCHORED, shows the down arrow on white.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED)
                {
                    Glide.with(Shipping_Prescription_Activity.this).load(R.drawable.icon_up_arrow_double).into(img_arrow);
                    bg_arrow.setBackgroundColor(Color.parseColor("#EEEEEE"));
                }
                else
                {
                    Glide.with(Shipping_Prescription_Activity.this).load(R.drawable.icon_dropdown_arrow_double).into(img_arrow);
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

        // An anchor point of 1.0 places the anchored position at full expansion, so anchoring and
        // expanding open the panel to the same height.
        mLayout.setAnchorPoint(1.0f);
    }
    //endregion



    private void setNavigation()
    {
        // The order button does nothing until a cart response has set canPurchase through
        // updateDataCart.
        findViewById(R.id.btn_pesan).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (canPurchase)
                {
                    doPurchase();
                }
            }
        });
    }



    /**
     * setFlags replaces any flags already on the intent with FLAG_ACTIVITY_NO_ANIMATION alone.
     * shouldOverrideUrlLoading uses this for URLs containing "address".
     */
    private void startActivityNoAnimation(Intent i)
    {
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        this.startActivity(i);
    }



    private void setContent()
    {
        wv = (ObservableWebView) findViewById(R.id.webView);


        layout_loading = (LinearLayout) findViewById(R.id.layoutLoading);
        layout_error = (LinearLayout) findViewById(R.id.layoutError);

        tvPaymentWaiting = (TextView) findViewById(R.id.tvPaymentWaiting);

        img_animation = (ImageView) findViewById(R.id.img_animation);

        // Fully desaturates the error illustration and draws it at half opacity.
        Utilities.setImageViewSaturationAndAlpha((ImageView)(this.findViewById(R.id.img_error)), 0.0f, 0.5f);

        // Retry reloads the page with the WebView cache cleared. The error layout is hidden again
        // by the client callbacks once loading starts.
        findViewById(R.id.btn_coba_lagi).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                setWebView("", true);
            }
        });

        pullToRefresh();
    }





    private void pullToRefresh()
    {
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);

        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once, because the WebViewClient callbacks show their
                // own loading layout during the reload.
                swipeContainer.setRefreshing(false);

                // A pull-to-refresh is a full reload that clears the cache, the same as the retry
                // button.
                setWebView("", true);
            }
        });

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.loader_1, R.color.loader_2, R.color.loader_3);
    }





    /**
     * Hides all three content states so that each caller can then show exactly one of them.
     */
    private void resetPage()
    {
        layout_error.setVisibility(View.GONE);
        layout_loading.setVisibility(View.GONE);
        wv.setVisibility(View.GONE);
    }


    @Override
    protected void onResume() {
        super.onResume();


        Log.d("WEB_VIEW","htmlstring onResume");


        // Sends a screen view on every resume, not only on the first start.
        mTracker.setScreenName("Katalog Detail");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        updateCartCount();

        // Reloads the page on every resume without clearing the cache. Returning from another
        // screen, such as an address screen opened from the page, therefore runs the page's
        // scripts again.
        setWebView("", false);
    }


    private String interceptDeeplink(String url)
    {
        String urlFull = url;

        if (!urlFull.contains("?"))
            url += "?";

        return url;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    /**
     * Fetches the page content through API.getPage. isRefresh selects the feedback: a full load
     * shows the loading or error layout, while a refresh only stops the swipe spinner.
     */
    private void getPage(boolean isRefresh)
    {
        // When offline, no request is made and the else branch below chooses the feedback.
        if (Utilities.isOnline())
        {
            if (!isRefresh)
            {
                resetPage();
                layout_loading.setVisibility(View.VISIBLE);
            }


            pageUrl = "";
            try
            {
                Uri uri = Uri.parse(deeplink);
                String slug = uri.getHost();
                String type = uri.getPath();
                String view_ = uri.getQueryParameter("view");

                if (view_ != null)
                    pageUrl = view_;
                else
                    pageUrl = slug + "/" + type;

            }
            catch (Throwable tr)
            {

            }


            // The final copy lets the anonymous callbacks read the flag.
            final boolean refresh = isRefresh;
            // A refresh first passes pageUrl to API.remove_CacheURL, the same call made after an
            // error response.
            if (isRefresh)
                API.remove_CacheURL(pageUrl);

            API.getPage(pageUrl, false, new ResponseCallback()
            {
                @Override
                public int doAction(String tanya_detail, int responseCode)
                {
                    //hide loading
                    {
                        if (refresh)
                            swipeContainer.setRefreshing(false);
                    }


                    // Any status of 400 or more shows the error layout. Below 400, setWebView is
                    // called, and it always loads its fixed page URL rather than the body passed
                    // to it.
                    if (responseCode >= 400)
                    {
                        resetPage();
                        layout_error.setVisibility(View.VISIBLE);

                        //remove cache jika error
                        API.remove_CacheURL(pageUrl);
                    }
                    else
                    {
                        setWebView(tanya_detail, false);
                    }



                    return responseCode;
                }
            }, new ErrorCallback()
            {
                @Override
                public void doAction()
                {
                    // On transport failure, a full load shows the error layout and a refresh only
                    // stops the spinner.
                    if (!refresh)
                    {
                        resetPage();
                        layout_error.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        swipeContainer.setRefreshing(false);
                    }
                }
            });
        }
        else
        {
            if (!isRefresh)
            {
                resetPage();
                layout_error.setVisibility(View.VISIBLE);
            }
            else
            {
                swipeContainer.setRefreshing(false);
            }
        }


    }


    /**
     * Forwards only ERROR-level console messages. The JSON records this class name, device name,
     * level, message, source line and source id, and is sent through api_console_log.
     */
    private void log(ConsoleMessage consoleMessage)
    {
        // Concatenating the enum with "" yields its name, for example "ERROR" or "WARNING", for
        // the string comparison.
        String level = "" + consoleMessage.messageLevel();

        if (level.equals("ERROR"))
        {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("page", this.getClass().getSimpleName());
                jsonObject.put("device_id", API.getDeviceName());
                jsonObject.put("console_level", level);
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
     * Loads the fixed prescription page into the WebView, setting it up on the first call.
     * htmlstring is not read here. isClearCache clears the WebView cache, including disk files,
     * before loading.
     */
    private void setWebView(String htmlstring, boolean isClearCache)
    {
        Log.d("WEB_VIEW","start htmlstring to webview: " + (wvInitialized ? "init" : "not init"));

        // Both flags are reset before loadUrl, so callbacks from the new load start from "not
        // finished, no error" and are not mixed with results from the previous load.
        isWebviewError = false;
        isPageFinished = false;

        //jika baru pertama kali aja di initialized
        if (!wvInitialized)
        {
            wvInitialized = true;

            // JavaScript is required for the page itself, for the HTMLOUT bridge, and for the
            // javascript: URLs sent by the call_* methods.
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

            // This override only defers to the default handling. log() is not called from it.
            wv.setWebChromeClient(new WebChromeClient() {
                public boolean onConsoleMessage(ConsoleMessage cm) {
                    return super.onConsoleMessage(cm);
                }
            });



            // The setting exists only from Jelly Bean on; file pages get no access to other origins.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
                wv.getSettings().setAllowUniversalAccessFromFileURLs(false);



            // KitKat and later draw the WebView on a hardware layer, while older versions use a
            // software layer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            else
                wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);



            //disable html long click tahan
            wv.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    return true;
                }
            });
            wv.setLongClickable(false);






            // Exposes androidCallback and analyticsCallback to page scripts as
            // HTMLOUT.androidCallback and HTMLOUT.analyticsCallback. Because of the init guard, it
            // is registered once.
            MyJavaScriptInterface  jsi = new MyJavaScriptInterface();
            wv.addJavascriptInterface(jsi, "HTMLOUT");

            // The scroll callback is registered but does nothing.
            wv.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback()
            {
                @Override
                public void onScroll(int l, int t)
                {
                }
            });





            wv.setWebViewClient(new WebViewClient()
            {
                //block resources from urls that are not allowed
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView webview, String url)
                {
                    // Runs on a WebView worker thread. Allowed URLs load normally, and any URL
                    // that UrlAllower.isMyUrl rejects gets the response from
                    // UrlAllower.createEmptyResource instead.
                    if( UrlAllower.isMyUrl(url) )
                    return super.shouldInterceptRequest( webview, url );
                    else
                    {
                        return UrlAllower.createEmptyResource();
                    }
                }


                // Returns true for every URL, so the WebView never navigates away from the page.
                // Each link is first offered to the system as an ACTION_VIEW intent.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String deeplink)
                {
                    Log.d("WEB_VIEW","deeplink " + deeplink);

                    //open app deeplink
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(deeplink));

                        // Links whose text contains "address" open without a transition animation,
                        // and all others use the default animation.
                        if (deeplink.contains("address"))
                        {
                            startActivityNoAnimation(intent);
                        }
                        else
                            startActivity(intent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // When no activity accepts the intent, the URL is read as a page command
                        // whose host chooses the action.
                        Log.e("WEB_VIEW", "Error opening external app " + deeplink + " : " + e.toString());

                        //alert dialog
                        {
                            try
                            {
                                Uri uri = Uri.parse(deeplink);

                                String slug = uri.getHost();
                                // A URL with no host makes slug null, and the Throwable catch
                                // below ignores the command. The same catch covers a missing
                                // buttons parameter in dialog_alert.
                                if (slug.contains("alert"))
                                {
                                    String title = uri.getQueryParameter("title");
                                    String msg = uri.getQueryParameter("message");
                                    String buttons = uri.getQueryParameter("buttons");

                                    dialog_alert(title, msg, buttons, new MyCallback()
                                    {
                                        @Override
                                        public void callbackCall(String data)
                                        {
                                            call_responseDialog(wv, data);
                                        }
                                    });
                                }
                                else if (slug.contains("analytics"))
                                {
                                    call_responseAnalytic(wv, deeplink);
                                }
                                else
                                {
                                    call_getPostData(wv, deeplink);
                                }
                            }
                            catch (Throwable tr)
                            {

                            }
                        }
                    }


                    return true;
                }


                // Runs once for each resource the page loads, so it keeps the loading layout up
                // until the page finishes. Resources loaded later switch to the page, or to the
                // error layout if any load has failed.
                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);

                    if (isPageFinished)
                    {
                        if (isWebviewError)
                        {
                            resetPage();
                            layout_error.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            resetPage();
                            wv.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        resetPage();
                        layout_loading.setVisibility(View.VISIBLE);
                    }
                }


                @Override
                public void onPageFinished(WebView view, String url) {


                    //scroll up
                    {
                        // Scrolls to the top, so a reload does not keep the previous scroll
                        // position.
                        wv.pageUp(true);
                    }

                    super.onPageFinished(view, url);

                    Log.d("WEB_VIEW","page finished " + url);

                    {
                        // Records in last_init the deeplink handed to call_init.
                        last_init = deeplink;
                        call_init(wv, deeplink);
                    }

                    Log.d("WEB_VIEW","end htmlstring to webview");

                    // Must be set before the later onLoadResource calls, which would otherwise
                    // show the loading layout over a finished page.
                    isPageFinished = true;

                    if (isWebviewError)
                    {
                        resetPage();
                        layout_error.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        resetPage();
                        wv.setVisibility(View.VISIBLE);
                    }
                }

                // Older callback that reports main-frame failures. It only marks the error, and
                // the visible switch happens in onPageFinished or onLoadResource.
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                {
                    Log.i("WEB_VIEW_TEST_1", "error code:" + errorCode);
                    super.onReceivedError(view, errorCode, description, failingUrl);

                    isWebviewError = true;
                }

                // Newer callback that also fires for subresources, so one failed image or script
                // marks the whole page as failed.
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);

                    Log.i("WEB_VIEW_TEST", "error code:" + error);

                    isWebviewError = true;
                }

                }
            );

            //akhir wvInitialized
        }



        //forcefully delete cache apps data
        if (isClearCache)
            wv.clearCache(true);
        // Every call loads the same bundled page URL from API.getHtmlPoint. The page then requests
        // its own data through the HTMLOUT bridge.
        wv.loadUrl(API.getHtmlPoint("prescription-detail-kirim.html"));
    }


    /**
     * Opens login with mode "cart" and finishes this screen, so Back from login does not return
     * here.
     */
    public void requireLogin()
    {
        Intent intent = new Intent(this, Login_Activity.class);
        intent.putExtra("mode", "cart");
        startActivity(intent);

        finish();
    }



    /**
     * Runs a request described by the page as JSON, for example
     * {"url":"...","method":"POST","data":"...","key":"getCart"}. The result goes back to the page
     * under the same key. url, method and key are required, and a missing one leaves all later
     * fields "". data is optional and becomes "" when absent.
     */
    private void apiDinamic(final String value)
    {
        final String url, method, data, key;

        String _url = "";
        String _method = "";
        String _data = "";
        String _key = "";
        try
        {
            JSONObject jsonObject = new JSONObject(value);

            _url = jsonObject.getString("url");
            _method = jsonObject.getString("method");
            _data = jsonObject.optString("data");
            _key = jsonObject.getString("key");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The final copies are needed because the anonymous callbacks below capture these values.
        url = _url;
        method = _method;
        data = _data;
        key = _key;

        Log.d("KEY", key);




        //
        {
            API.dinamicRequest(this, url, method, data, key, new ResponseCallbackKey()
                {
                    @Override
                    public int doAction(String value, int responseCode, String key)
                    {
                        try
                        {
                            // A code of 0 or 400 and above is an error. 401 also opens login and
                            // finishes this screen, and the page still receives onResponseError
                            // with the body, code and key.
                            if (responseCode >= 400  ||  responseCode == 0)
                            {
                                if (responseCode == 401)
                                {
                                    requireLogin();
                                }

                                call_onResponseError(wv, value, responseCode + "", key);
                            }
                            else
                            {
                                //parsing the json format
                                JSONObject jsonObject = new JSONObject(value);

                                // The page receives the parsed body before status and message are
                                // checked. A body missing either field throws after this point,
                                // but the page has already received it.
                                call_onDataReceived(wv, jsonObject.toString(), key);



                                String status = jsonObject.getString("status");
                                String message = jsonObject.getString("message");

                                if (status.equals("ok"))
                                {
                                    // The match is case-sensitive on the page-supplied key. For
                                    // example, "getCart" updates the native cart views and
                                    // "getcart" does not.
                                    if (key.contains("Cart"))
                                    {
                                        //data cart
                                        if (jsonObject.isNull("data"))
                                        {
                                            // A null data field resets the shown total to 0 and
                                            // disables ordering. The fee list is left unchanged.
                                            updateDataCart(0, false);
                                        }
                                        else
                                        {
                                            JSONObject dataCart = jsonObject.getJSONObject("data");

                                            // total drives the footer, and subtotal becomes the
                                            // first fee row. For example, subtotal 50000 with one
                                            // fee and one subsidy yields three rows: the subtotal,
                                            // then the fee, then the subsidy marked true.
                                            int subtotal = dataCart.getInt("subtotal");

                                            int total = dataCart.getInt("total");
                                            boolean canPurchase = dataCart.getBoolean("canPurchase");
                                            updateDataCart(total, canPurchase);


                                            //data fees
                                            {
                                                feesList.clear();

                                                feesList.add(new Fees_Model("Total Belanja", subtotal));

                                                // fees and subsidies must both be present as arrays.
                                                // getJSONArray throws JSONException otherwise, and
                                                // that is caught below.
                                                JSONArray fees = dataCart.getJSONArray("fees");
                                                for (int i=0;i<fees.length();i++)
                                                {
                                                    JSONObject jsonFees = fees.getJSONObject(i);

                                                    feesList.add(new Fees_Model(jsonFees, false));
                                                }


                                                JSONArray subsidies = dataCart.getJSONArray("subsidies");
                                                for (int i=0;i<subsidies.length();i++)
                                                {
                                                    JSONObject jsonSubsidies = subsidies.getJSONObject(i);

                                                    feesList.add(new Fees_Model(jsonSubsidies, true));
                                                }

                                                feesAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    // Any status other than "ok" shows the server's message in a
                                    // toast.
                                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        catch (final JSONException e)
                        {
                            e.printStackTrace();
                        }

                        return responseCode;
                    }
                },
                new ErrorCallbackKey()
                {
                    @Override
                    public void doAction(String key)
                    {
                        try
                        {
                            Log.e("API","RESPONSE ERROR CALLBACK");
                            // A transport failure reaches the page as a synthetic code "500" with
                            // a small JSON message, so the page handles it like an HTTP error.
                            call_onResponseError(wv, "{\"message\":\"RESPONSE ERROR CALLBACK\"}", "500" + "", key);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                //end api request
            );

        }
    }


    /**
     * Creates a dialog only when none is showing, so a second tap during a request does not stack
     * dialogs.
     */
    private void showProgressDialog() {
        try {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(this, null, this.getString(R.string.progress_dialog_please_wait));
            }
        }
        catch (Throwable ne) {

        }
    }

    private void hideProgressDialog() {
        try {
            // If no dialog was ever created, the null dismiss throws and the Throwable catch
            // ignores it.
            progressDialog.dismiss();
        }
        catch (Throwable ne) {

        }
    }



    /**
     * Submits the prescription cached in SharedPreference. On success it rebuilds an Order from
     * the response, reports analytics, clears the cart state and saves the order, then opens the
     * payment screen or the success screen.
     */
    private void doPurchase()
    {
        if (Utilities.isOnline())
        {
            showProgressDialog();


            //purch resep
            {
                // Reads the prescription stored under cache_recipe, which must be saved before
                // this screen can order.
                final Prescription prescription =(Prescription) SharedPreference.Get(this, getResources().getString(R.string.cache_recipe), Prescription.class);
                API.apiPurchasePres(prescription, new ResponseCallback()
                {
                    @Override
                    public int doAction(String jsonString, int responseCode)
                    {
                        hideProgressDialog();
                        try {
                            // On 401 the screen switches to login. On other errors the body must
                            // still be JSON with status and message, or the catch below shows the
                            // connection error toast.
                            if (responseCode>=400 || responseCode==0) {
                                if (responseCode == 401) {
                                    requireLogin();
                                } else {
                                    JSONObject jsonObject = new JSONObject(jsonString);
                                    String status = jsonObject.getString("status");
                                    String message = jsonObject.getString("message");
                                    Utilities.toast(Shipping_Prescription_Activity.this, (message==null?getString(R.string.error_connection):message));
                                }
                            }
                            else {
                                JSONObject jsonObject = new JSONObject(jsonString);
                                String status = jsonObject.getString("status");
                                String message = jsonObject.getString("message");

                                if (status.equals("ok"))
                                {
                                    JSONObject poParams = jsonObject.getJSONObject("data");

                                    final Order order = new Order();
                                    Gson gson = new Gson();

                                    {
                                        // Gson maps the response's data object onto ResponseOrder,
                                        // and the fields are copied into order.details.
                                        final ResponseOrder res = gson.fromJson(poParams.toString(), ResponseOrder.class);
                                        order.details.purchaseOrderId = res.po;
                                        order.details.status = res.status;
                                        order.details.transactionTime = new Date();
                                        order.details.recipientName = res.recipientName;
                                        order.details.recipientPhone = res.recipientPhone;
                                        order.details.patientName = res.patientName;
                                        order.details.patientGender = res.patientGender;
                                        order.details.patientBirth = res.patientBirth;
                                        order.details.address = res.address;
                                        // A null status becomes "" before the equals checks, so
                                        // both this test and the waiting-payment test below work
                                        // with a status-less order.
                                        if (res.status == null) res.status = "";
                                        order.details.status = res.status;
                                        // Subscriptions copy the interval and their two dates.
                                        // Other orders copy pricing and shipping, and
                                        // transactionTime is replaced with the server's SQL date
                                        // in place of new Date().
                                        if (res.status.equals("subscription")) {
                                            order.details.subscriptionInterval = res.subscriptionInterval;
                                            order.details.subscriptionLastProcessedAt = Utilities.getDateFromSQLString(res.subscriptionLastProcessedAt);
                                            order.details.subscriptionOrderedAt = Utilities.getDateFromSQLString(res.subscriptionOrderedAt);
                                        }
                                        else {
                                            order.details.purchaseOrderId = res.po;
                                            order.details.shippingMethod = res.shippingMethod;
                                            order.details.shippingFee = res.shippingFee;
                                            order.details.subtotal = res.subtotal;
                                            order.details.discount = res.discount;
                                            order.details.fees = res.fees;
                                            order.details.tax = res.tax;
                                            order.details.coupon = res.voucherCode;
                                            order.details.total = res.total;
                                            order.details.transactionTime = Utilities.getDateFromSQLString(res.transactionTime);
                                            order.details.prescriptions = res.prescriptions;
                                        }

                                        if (res.items != null) {
                                            for (ResponseOrder.ResponseOrderItem orderItem : res.items) {
                                                // Items the server sends without a name take it from
                                                // the local drug table by sku, if a row exists.
                                                if (orderItem.name == null) {
                                                    Drug drug = ProsehatContract.Drugs.get(orderItem.sku);
                                                    if (drug != null) orderItem.name = drug.name;
                                                }
                                                // qty, regularPrice and salePrice are unboxed here,
                                                // so each item needs all three.
                                                order.addItem(orderItem.sku, orderItem.name,
                                                        orderItem.qty.intValue(),
                                                        orderItem.regularPrice.floatValue(),
                                                        orderItem.salePrice.floatValue(),
                                                        orderItem.image);
                                            }
                                        }
                                    }

                                    //analytics
                                    {
                                        // A null coupon becomes "" so every analytics call below
                                        // receives a string.
                                        if (order.details.coupon == null)
                                            order.details.coupon = "";

                                        Answers.getInstance().logCustom(new CustomEvent("Purchase")
                                                .putCustomAttribute("coupon", order.details.coupon)
                                                .putCustomAttribute("total", order.details.total)
                                                .putCustomAttribute("usingPrescriptions", order.details.prescriptions != null ? "yes" : "no"));
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("orderId", order.details.purchaseOrderId);
                                        params.put("coupon", order.details.coupon);
                                        // Sends the prescription count when there is a
                                        // prescription list, otherwise "no". For example, two
                                        // prescriptions give "2".
                                        params.put("prescriptions", order.details.prescriptions != null ? String.valueOf(order.details.prescriptions.size()) : "no");
                                        params.put("orderTotal", String.valueOf(order.details.total));
                                        params.put("orderItemCount", String.valueOf(order.items.size()));
                                        Utilities.track("NEW_ORDER_SHIPPING_DETAILS_PURCHASE", params);
                                    }

                                    sendAnalytics_(order);
                                    sendAnalytics_appsFlyer(order);

                                    // analytics
                                    {
                                        Bundle parameters = new Bundle();
                                        parameters.putString("coupon", order.details.coupon);
                                        parameters.putFloat("total", order.details.total);
                                        parameters.putString("usingPrescriptions", order.details.prescriptions != null ? "yes" : "no");
                                        AppEventsLogger.newLogger(Shipping_Prescription_Activity.this).logEvent("fb_mobile_purchase", parameters);
                                    }

                                    // Clears the cart, reorder flag, coupon, coupon value, cached
                                    // drug search and subscription interval, so the next order
                                    // starts empty.
                                    SharedPreference.Clear(Shipping_Prescription_Activity.this, getResources().getString(R.string.currentCart));
                                    SharedPreference.Clear(Shipping_Prescription_Activity.this, getResources().getString(R.string.currentCartIsReorder));
                                    SharedPreference.Clear(Shipping_Prescription_Activity.this, getString(R.string.currentCoupon));
                                    SharedPreference.Clear(Shipping_Prescription_Activity.this, getString(R.string.currentCouponValue));
                                    SharedPreference.Clear(Shipping_Prescription_Activity.this, getResources().getString(R.string.cache_currentDrugsSearchList));
                                    SharedPreference.Clear(Shipping_Prescription_Activity.this, getResources().getString(R.string.currentSubscriptionInterval));

                                    // goPayment reads the order back from this key, so it must be
                                    // saved before the status check below.
                                    SharedPreference.Save(Shipping_Prescription_Activity.this, getResources().getString(R.string.cache_current_order), order);


                                    // Cancels the scheduled notifications with these three ids.
                                    Utilities.cancelScheduledNotification(200);
                                    Utilities.cancelScheduledNotification(201);
                                    Utilities.cancelScheduledNotification(202);

                                    // "waiting-payment" opens the order detail screen in
                                    // direct-payment mode. Every other status, including "", goes
                                    // to the success screen.
                                    if (order.details.status.equals("waiting-payment")) {
                                        SharedPreference.Save(Shipping_Prescription_Activity.this, getResources().getString(R.string.cache_current_order), order);
                                        goPayment();
                                    } else {
                                        goWaiting();
                                    }

                                }
                                else
                                {
                                    {
                                        // Failed orders are tracked with the server's message, or
                                        // with "unknown" when the message is null.
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("error", message == null ? "unknown" : message);
                                        Utilities.track("NEW_ORDER_SHIPPING_DETAILS_PURCHASE_FAILED", params);
                                    }
                                    Utilities.toast(Shipping_Prescription_Activity.this, (message == null ? getString(R.string.error_connection) : message));
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            Utilities.toast(Shipping_Prescription_Activity.this, getString(R.string.error_connection));
                        }

                        return responseCode;
                    }
                }, new ErrorCallback()
                {
                    // A transport failure only closes the progress dialog, and no message is
                    // shown.
                    @Override
                    public void doAction()
                    {
                        try {
                            hideProgressDialog();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            //end purchase resep
        }
        else
        {
            Utilities.toast(this, getResources().getString(R.string.error_connection));
        }
    }




    public void goPayment()
    {
        // Reads back the order that doPurchase saved. It passes the order id with directPayment
        // "yes" and finishes this screen.
        final Order order = (Order) SharedPreference.Get(this, getResources().getString(R.string.cache_current_order), Order.class);
        Intent intent = new Intent(this, OrderDetail_Activity.class);
        Bundle bundle = new Bundle();
        bundle.putString("order_id", order.details.purchaseOrderId);
        bundle.putString("directPayment", "yes");
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }



    public void goWaiting()
    {
        Intent homeIntent = new Intent(this, Home_Activity.class);
        // NEW_TASK with CLEAR_TASK makes Home the root of a fresh task. The success screen is then
        // started above it, so Back from the success screen lands on Home.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);

        Intent intent = new Intent(this, SuccesOrderActivity.class);
        startActivity(intent);

        finish();
    }




    private void api_console_log(final String json)
    {
        // Sends a console error report. The reply is only parsed, and both results and failures
        // are otherwise ignored.
        API.console_log_crash(this, json, new ResponseCallback() {
                    @Override
                    public int doAction(String response, int responseCode)
                    {
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                        }
                        catch (JSONException e)
                        {

                            e.printStackTrace();
                        }

                        return responseCode;
                    }
                },
                new ErrorCallback() {
                    @Override
                    public void doAction() {

                    }
                });
    }





    /**
     * Shows the total as "Rp " plus Utilities.formatNumber(total), and stores canPurchase for the
     * order button. The button turns blue when ordering is allowed and grey when it is not.
     */
    private void updateDataCart(int total, boolean canPurchase)
    {
        TextView tvTotalPesanan = (TextView) findViewById(R.id.tv_total_pesanan);
        RelativeLayout btnPesan = (RelativeLayout) findViewById(R.id.btn_pesan);

        tvTotalPesanan.setText("Rp " + Utilities.formatNumber(total));

        // this. is needed because the parameter has the same name as the field.
        this.canPurchase = canPurchase;
        if (canPurchase)
            btnPesan.setBackgroundColor(Color.parseColor("#2196F3"));
        else
            btnPesan.setBackgroundColor(Color.parseColor("#8F8F8F"));
    }


    private void updateCartCount()
    {
        if (cartCount == null)
            return;
        // With no saved cart the badge shows 0, otherwise it shows the number of cart items.
        Cart cart = (Cart) SharedPreference.Get(this, this.getResources().getString(R.string.currentCart), Cart.class);
        if (cart == null)
            cartCount.setText("0");
        else
        {
            Log.d(Home_Activity.class.getSimpleName(), " cart count = " + cart.items.size());
            cartCount.setText(String.valueOf(cart.items.size()));
        }
    }



    private void setToolBar()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {


            //title
            {
                // The title comes from the deeplink's title parameter, with '+' turned back into
                // spaces because getQueryParameter does not convert it. For example,
                // "title=My+Order" becomes "My Order". A missing title makes replace throw, and
                // the default title is used.
                String title = null;
                try
                {
                    Uri uri = Uri.parse(deeplink);

                    title = uri.getQueryParameter("title");

                    title = title.replace("+", " ");
                } catch (Throwable tr)
                {
                    Log.d("title error", tr.toString());
                }
                if(title==null || title.equals(""))
                    title = "Keranjang Belanja";

                Log.d("title name",title.toString());
                getSupportActionBar().setTitle(title);
            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            //marquee
            try
            {
                // Toolbar keeps its title view in a private field, so reflection is used to make
                // long titles scroll as a marquee. The marquee runs only while the view is
                // single-line and selected, and -1 repeats it without limit. If the field is not
                // found, the default title display stays.
                Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
                f.setAccessible(true);
                TextView titleTextView = (TextView) f.get(toolbar);
                titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                titleTextView.setFocusable(true);
                titleTextView.setFocusableInTouchMode(true);
                titleTextView.requestFocus();
                titleTextView.setSingleLine(true);
                titleTextView.setSelected(true);
                titleTextView.setMarqueeRepeatLimit(-1);
            }
            catch (NoSuchFieldException nse)
            {

            }
            catch (IllegalAccessException nse)
            {

            }
            //end marquee
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without inflating a menu, so the toolbar shows only the Up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {

            // Up closes this screen instead of navigating to a declared parent.
            case android.R.id.home:
                finish();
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
     * Sends an af_purchase event with parallel arrays indexed by order item, plus the currency
     * IDR. Any failure is logged and does not affect the purchase flow.
     */
    private void sendAnalytics_appsFlyer(Order order)
    {
        try {
            String[] af_content_id = new String[order.items.size()];
            String[] af_content_type = new String[order.items.size()];
            Integer[] af_quantity = new Integer[order.items.size()];
            Float[] af_price = new Float[order.items.size()];
            Float[] af_revenue = new Float[order.items.size()];

            for (int i = 0; i < order.items.size(); i++)
            {
                Order.OrderItem orderItem = order.items.get(i);

                // Each item's price is its sale price when that is above 0, otherwise its regular
                // price. Revenue is that price times the quantity. For example, sale 0, regular
                // 10000 and quantity 2 give price 10000 and revenue 20000.
                af_revenue[i] = orderItem.salePrice > 0 ? orderItem.salePrice * orderItem.quantity : orderItem.regularPrice * orderItem.quantity;

                af_content_type[i] = orderItem.category;
                af_content_id[i] = orderItem.sku;
                af_quantity[i] = orderItem.quantity;
                af_price[i] = orderItem.salePrice > 0 ? orderItem.salePrice : orderItem.regularPrice;
            }

            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_revenue", af_revenue);
            eventValue.put("af_content_type", af_content_type);
            eventValue.put("af_content_id", af_content_id);
            eventValue.put("af_quantity", af_quantity);
            eventValue.put("af_price", af_price);
            eventValue.put("af_currency", "IDR");

            AppsFlyerLib.getInstance().trackEvent(this, "af_purchase", eventValue);
        }
        catch (Throwable tr)
        {
            Log.e("analytics appsflyer", "Error send analytics " + tr.toString());
        }
    }

    /**
     * Handles analytics JSON from the page. Only type "detail" is used, and it needs data with
     * sku, name, category, brand and variant. It sends a product detail screen view named after
     * the product, and other types are ignored.
     */
    public void sendAnalytics(String data)
    {

        try
        {
            JSONObject jsonObject = new JSONObject(data);

            String type = jsonObject.getString("type");

            if (type.equals("detail"))
            {
                JSONObject productObject = jsonObject.getJSONObject("data");

                    Product product = new Product()
                            .setId(productObject.getString("sku"))
                            .setName(productObject.getString("name"))
                            .setCategory(productObject.getString("category"))
                            .setBrand(productObject.getString("brand"))
                            .setVariant(productObject.getString("variant"));

                    ProductAction productAction = new ProductAction("detail");

                    // Build and send an Action view containing the product information.
                    HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                            .addProduct(product)
                            .setProductAction(productAction);

                    mTracker.setScreenName(productObject.getString("name"));
                    mTracker.send(builder.build());


            }

        } catch (final JSONException e)
        {
            e.printStackTrace();
        }




    }


    /**
     * Sends the two checkout-step events first, then one purchase screen view named "transaction".
     * That view carries every item and the order-level revenue, tax, shipping and coupon.
     */
    private void sendAnalytics_(Order order)
    {

        sendAnalytics_checkout(order);


        try
        {
            ArrayList<Product> products = new ArrayList<Product>();

            for (int i = 0; i < order.items.size(); i++) {
                Order.OrderItem orderItem = order.items.get(i);

                // Uses the same price rule as the AppsFlyer event: the sale price when above 0,
                // otherwise the regular price. Every product carries the order's coupon.
                Product product = new Product().setId(orderItem.sku)
                        .setName(orderItem.name)
                        .setCategory(orderItem.category) // Category (Optional)
                        .setBrand(orderItem.brand)
                        .setVariant(orderItem.variant)
                        .setPrice(orderItem.salePrice > 0 ? orderItem.salePrice : orderItem.regularPrice) // Price (Optional)
                        .setCouponCode(order.details.coupon)
                        .setQuantity(orderItem.quantity);// Quantity (Optional)

                products.add(product);
            }

            // Build the transation and add a product.
            ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                    .setTransactionId(order.details.purchaseOrderId)
                    .setTransactionRevenue(order.details.total)
                    .setTransactionTax(order.details.tax)
                    .setTransactionShipping(order.details.shippingFee)
                    .setTransactionCouponCode(order.details.coupon);
            // Send transaction
            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
            for (int i = 0; i < products.size(); i++)
                builder.addProduct(products.get(i));
            builder.setProductAction(productAction);

            mTracker.setScreenName("transaction");
            mTracker.send(builder.build());
        }
        catch (Throwable tr)
        {
            Log.d("analytics", "Error send analytics " + tr.toString());
        }
    }

    /**
     * Records checkout step 2 with the payment option and step 3 with the shipping method, each as
     * its own event. A failure in either is logged and does not affect the purchase.
     */
    private void sendAnalytics_checkout(Order order)
    {
        try
        {
            // checkout step 2
            ProductAction productAction2 = new ProductAction(ProductAction.ACTION_CHECKOUT);
            productAction2.setCheckoutStep(2);
            productAction2.setCheckoutOptions(order.details.payment);
            HitBuilders.EventBuilder eventBuilder2 = new HitBuilders.EventBuilder().setProductAction(productAction2);

            mTracker.setScreenName("checkoutStep2");
            mTracker.send(eventBuilder2.build());


            Log.d("checkout ","payment " + order.details.payment);
            Log.d("checkout ","shipping " + order.details.shippingMethod);
            // checkout step 3
            ProductAction productAction3 = new ProductAction(ProductAction.ACTION_CHECKOUT);
            productAction3.setCheckoutStep(3);
            productAction3.setCheckoutOptions(order.details.shippingMethod);
            HitBuilders.EventBuilder eventBuilder3 = new HitBuilders.EventBuilder().setProductAction(productAction3);

            mTracker.setScreenName("checkoutStep3");
            mTracker.send(eventBuilder3.build());
        }
        catch (Throwable tr)
        {
            Log.e("analytics", tr.toString());
        }
    }





    /**
     * Called from onPageFinished with the deeplink.
     */
    public void call_init (final WebView webView, final String data)
    {
    }




    /**
     * Reads the key query parameter from the command URL, URL-encodes it and calls getPostData
     * with it. A missing key sends ''. For example, the key "a b" arrives as 'a+b'.
     */
    public void call_getPostData(final WebView webView, final String url)
    {
        // WebView calls must run on the UI thread, and post queues the work there whatever thread
        // the caller uses.
        webView.post(new Runnable()
        {
            @Override
            public void run()
            {
                String key = "";

                try
                {
                    Uri uri = Uri.parse(url);

                    String _key = uri.getQueryParameter("key");
                    if (_key != null)
                        key = _key;

                } catch (Throwable tr)
                {

                }

                String data = null;
                try
                {
                    data = URLEncoder.encode(key, "UTF-8");
                } catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }

                webView.loadUrl("javascript:getPostData('" + data + "')");
            }
        });
    }


    /**
     * Sends the label of the tapped dialog button to the page's onAlertButtonClick, URL-encoded so
     * that it fits inside the single-quoted JavaScript string.
     */
    public void call_responseDialog(final WebView webView, final String data)
    {
        webView.post(new Runnable()
        {
            @Override
            public void run()
            {
                String data_ = null;
                try
                {
                    data_ = URLEncoder.encode(data, "UTF-8");
                } catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }

                webView.loadUrl("javascript:onAlertButtonClick('" + data_ + "')");
            }
        });
    }


    /**
     * Hands the response body to onDataReceived as NO_WRAP Base64. That output uses only letters,
     * digits, '+', '/' and '=', so it fits inside the quoted JavaScript string. The key is passed
     * as a quoted literal built by toJsString.
     */
    public void call_onDataReceived(final WebView webView, final String value, final String key)
    {
        try
        {
            webView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    String data = Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);

                    webView.loadUrl("javascript:onDataReceived(" + toJsString(key) + ",'" + data + "')");
                }
            });
        }
        catch (Exception e)
        {

        }
    }



    /**
     * Sends the error body as NO_WRAP Base64 to onResponseError, with the key and status code as
     * quoted literals. For example, a 404 arrives as onResponseError("getCart",'<base64>',"404").
     */
    public void call_onResponseError(final WebView webView, final String errorMessage, final String responseCode, final String key)
    {
        webView.post(new Runnable()
        {
            @Override
            public void run()
            {
                String data = Base64.encodeToString(errorMessage.getBytes(), Base64.NO_WRAP);

                webView.loadUrl("javascript:onResponseError(" + toJsString(key) + ",'" + data + "'," + toJsString(responseCode) + ")");
            }
        });
    }


    private static String toJsString(String value)
    {
        return JSONObject.quote(value == null ? "" : value).replace("%", "\\u0025");
    }


    /**
     * Sends the whole command URL to getAnalyticsData, URL-encoded for the single-quoted argument.
     */
    public void call_responseAnalytic(final WebView webView, final String url)
    {
        webView.post(new Runnable()
        {
            @Override
            public void run()
            {
                String data = null;
                try
                {
                    data = URLEncoder.encode(url, "UTF-8");
                } catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }

                webView.loadUrl("javascript:getAnalyticsData('" + data + "')");
            }
        });
    }



    /**
     * Splits the button labels on '|'. One or two labels give the confirm dialog, three give the
     * list dialog, and four or more show nothing. For example, "OK" gives one button and "Yes|No"
     * gives two. Each tap reports the chosen label through callback.
     */
    public void dialog_alert (String title, String message, String buttons, MyCallback callback)
    {
        String[] splits = buttons.split("\\|");
        if (splits.length == 1)
        {
            dialog_info_confirm(title, message, splits, callback);
        }
        else if (splits.length == 2)
        {
            dialog_info_confirm(title, message, splits, callback);
        }
        else if (splits.length == 3)
        {
            dialog_list(title, message, splits, callback);
        }
    }



    /**
     * Shows a non-cancelable dialog, so the user must tap a button. The title and message are
     * hidden when null or empty. The first label is always shown, the second button appears only
     * when there are exactly two labels, and any exception leaves the dialog unshown.
     */
    private void dialog_info_confirm(String title, String message, final String[] buttons, final MyCallback callback)
    {
        {
            try
            {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_confirm_info);
                dialog.setOnCancelListener(new Dialog.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        if (dialogInterface != null)
                            dialogInterface.dismiss();
                    }
                });
                dialog.setCancelable(false);


                String value = "";



                final TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
                final TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
                final Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
                Button btnNo = (Button) dialog.findViewById(R.id.btnNo);


                //key value
                {
                    value = title;
                    if (value == null  ||  value.equals(""))
                    {
                        tvTitle.setVisibility(View.GONE);
                    }
                    else
                    {
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(value);
                    }

                    value = message;
                    if (value == null  ||  value.equals(""))
                    {
                        tvMessage.setVisibility(View.GONE);
                    }
                    else
                    {
                        tvMessage.setVisibility(View.VISIBLE);
                        tvMessage.setText(value);
                    }

                    value = buttons[0];
                    btnYes.setText(value);
                    btnYes.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // The dialog is dismissed before the callback, so the page's reply
                            // cannot be shown over the closing dialog.
                            dialog.dismiss();
                            callback.callbackCall(buttons[0]);
                        }
                    });

                    if (buttons.length == 2)
                    {
                        value = buttons[1];
                        btnNo.setText(value);
                        btnNo.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                dialog.dismiss();
                                callback.callbackCall(buttons[1]);
                            }
                        });
                    }
                    else
                    {
                        btnNo.setVisibility(View.GONE);
                    }



                    dialog.show();
                }


            } catch (Exception e)
            {

            }
        }
    }


    /**
     * Three-button variant that expects exactly three labels. Unlike the confirm dialog it stays
     * cancelable, and cancelling only dismisses it, so the page gets no onAlertButtonClick.
     */
    public void dialog_list(String title, String message, final String[] buttons, final MyCallback callback)
    {
        {
            try
            {
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_list);
                dialog.setOnCancelListener(new Dialog.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialogInterface)
                    {
                        if (dialogInterface != null)
                            dialogInterface.dismiss();
                    }
                });


                String value = "";



                final TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
                final TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
                final Button btn1 = (Button) dialog.findViewById(R.id.btn1);
                Button btn2 = (Button) dialog.findViewById(R.id.btn2);
                Button btn3 = (Button) dialog.findViewById(R.id.btn3);


                //key value
                {
                    value = title;
                    if (value == null  ||  value.equals(""))
                    {
                        tvTitle.setVisibility(View.GONE);
                    }
                    else
                    {
                        tvTitle.setVisibility(View.VISIBLE);
                        tvTitle.setText(value);
                    }

                    value = message;
                    if (value == null  ||  value.equals(""))
                    {
                        tvMessage.setVisibility(View.GONE);
                    }
                    else
                    {
                        tvMessage.setVisibility(View.VISIBLE);
                        tvMessage.setText(value);
                    }




                    btn1.setText(buttons[0]);
                    btn2.setText(buttons[1]);
                    btn3.setText(buttons[2]);



                    btn1.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            dialog.dismiss();
                            callback.callbackCall(buttons[0]);
                        }
                    });

                    btn2.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            dialog.dismiss();
                            callback.callbackCall(buttons[1]);
                        }
                    });
                    btn3.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            dialog.dismiss();
                            callback.callbackCall(buttons[2]);
                        }
                    });


                    dialog.show();
                }
            } catch (Exception e)
            {

            }
        }
    }


    class MyJavaScriptInterface
    {
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void androidCallback(final String value)
        {
            Log.e("WEB_VIEW CALLBACK", value);

            // Page requests go straight to apiDinamic, which posts its results back to the page
            // through call_onDataReceived or call_onResponseError.
            apiDinamic(value);
        }



        @SuppressWarnings("unused")
        @JavascriptInterface
        public void analyticsCallback(final String value)
        {
            Log.e("WEB_VIEW CALLBACK", value);

            // Page analytics JSON goes to sendAnalytics, which acts only on type "detail".
            sendAnalytics(value);
        }


    }


}
