/*
 * Shows a health article whose page is fetched as HTML and rendered in a WebView, with a two-way
 * bridge between the page's JavaScript and native code. The deeplink URI from the launching intent
 * selects the page to fetch, sets the toolbar title, and is handed to the page's init function
 * once loading finishes. The page sends requests through the HTMLOUT interface, and the replies go
 * back to its onDataReceived or onResponseError functions. Navigations from the page can instead
 * ask for a native alert dialog, whose chosen button label is returned to onAlertButtonClick. The
 * share menu only works after a gateway reply has set the article title.
 */
package com.velnemex.prosehat;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.velnemex.prosehat.app.AnalyticsApplication;
import com.velnemex.prosehat.app.BaseActivity;
import com.velnemex.prosehat.app.MyCallback;
import com.velnemex.prosehat.app.UrlAllower;
import com.velnemex.prosehat.model.Drug;
import com.velnemex.prosehat.model.Info;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.Utilities;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoKesehatanDetailActivity extends BaseActivity{
    private WebView wv;
    private Info info;
    private String title, content, url;
    private ArrayList<String> relatedProducts;
    private List<Drug> products;
    private Toolbar toolbar;
    private ExpandableHeightGridView gridRelatedProducts;
    private LinearLayout layout_error, layout_loading;
    private int id;
    private Tracker mTracker;
    private AnalyticsApplication application;
    private SwipeRefreshLayout swipeContainer;
    private ProgressDialog progressDialog;
    private MaterialSearchView searchView;
    private LinearLayout llRelatedProduct;
    /**
     * Intent data URI as a string, with "artikel" rewritten to "article"; it drives the title, the
     * page key and the init payload.
     */
    private String deeplink = "";
    /**
     * Records the link most recently passed to the page's init function.
     */
    private String last_init="";
    /**
     * Cache/fetch key for the page, rebuilt on every getPage call.
     */
    String pageKey;
    /**
     * Filled from the "title" and "url" of a successful gateway reply. While the title is still
     * empty, the share item does nothing.
     */
    private String article_title = "";
    private String article_link = "";
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_detail);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The activity needs the intent to carry a data URI, because this line and the next
        // dereference it directly.
        Log.d("deeplink ", getIntent().getData().toString());
        deeplink = getIntent().getData().toString();
        // Replaces every occurrence, so "…/artikel?id=5" becomes "…/article?id=5" before any later
        // parsing.
        if(deeplink.contains("artikel"))deeplink = deeplink.replace("artikel", "article");

        application = (AnalyticsApplication)getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Artikel Kesehatan");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        AppsFlyerLib.getInstance().sendDeepLinkData(this);
        context=this;

        setToolBar();

        // The id comes from a serialized Info extra when one is present, otherwise from the "id"
        // query parameter of the data URI.
        info = (Info)getIntent().getSerializableExtra("info");
        if(info==null) {
            try {
                id = Integer.parseInt(getIntent().getData().getQueryParameter("id"));
            }catch (Exception e){
                // A missing or non-numeric id ends up here. The early return keeps setting_webview
                // from running on an activity that is already finishing.
                Utilities.toast(this, "Terjadi kesalahan pada server. Mohon mencoba kembali");
                finish();
                return;
            }
        }else{
            id = info.getId();
        }


        setting_webview();
    }
    private void setToolBar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null){
            String title_name = null;
            try {
                // If the URI has no "title" parameter, title_name is null and replace throws. The
                // catch absorbs that, and the check below falls back to the default title.
                Uri uri = Uri.parse(deeplink);
                title_name = uri.getQueryParameter("title");
                title_name = title_name.replace("+", " ");

            }catch(Throwable t){ Log.d("title error", t.toString());}
            if (title_name == null || title_name.equals(""))title_name = "Artikel Kesehatan";;
            Log.d("title name", title_name.toString());
            getSupportActionBar().setTitle(title_name);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            try {
                // Reaches the toolbar's private title TextView by reflection so the title scrolls
                // as a single-line marquee; -1 repeats it without end. If the field is absent, the
                // exceptions are swallowed and the title stays static.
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
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) {
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_info_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Any item other than share closes the activity, including the home/up arrow enabled in
        // setToolBar.
        if (id != R.id.action_share) finish();
        else{
            // Nothing is shared until api_gateways has stored an article title, so tapping share
            // early has no effect.
            if(!article_title.equals("")){
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "[ProSehat] " + article_title);
                // The shared text is the article link, then ". ", then the coupon text.
                shareIntent.putExtra(Intent.EXTRA_TEXT, article_link + ". " + Utilities.getShareCouponText());
                startActivity(Intent.createChooser(shareIntent, "Share"));

                // After the chooser opens, the share is recorded in three analytics channels, each
                // labelled with the article title.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("title", article_title);
                Utilities.track("ARTICLE_SHARE", params);

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Toolbar Menu")
                        .setAction("Share Article")
                        .setLabel(article_title)
                        .setNonInteraction(true)
                        .build());

                Map<String, Object> event_params = new HashMap<String, Object>();
                event_params.put("af_description", article_title);
                AppsFlyerLib.getInstance().trackEvent(context, "af_share", event_params);
            }
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Binds the overlay layouts and then starts the first load. pullToRefresh runs afterwards
     * because a non-refresh getPage never touches swipeContainer, and swipeContainer is only
     * assigned there.
     */
    private void setting_webview(){
        wv = (WebView) findViewById(R.id.webView_);
        layout_loading = (LinearLayout)findViewById(R.id.layoutLoading);
        layout_error = (LinearLayout)findViewById(R.id.layoutError);

        // Shows the error image fully desaturated at half opacity.
        Utilities.setImageViewSaturationAndAlpha((ImageView) findViewById(R.id.img_error), 0f, .5f);

        View.OnClickListener ErrorHandle =  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPage(false);
            }
        };

        findViewById(R.id.btn_coba_lagi).setOnClickListener(ErrorHandle);
        //first load
        getPage(false);

        //pull to refresh.
        pullToRefresh();
    }

    /**
     * A swipe reloads through getPage(true), which leaves the current page on screen and ends the
     * spinner in every outcome.
     */
    private void pullToRefresh() {
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPage(true);
            }
        });

        swipeContainer.setColorSchemeResources(R.color.loader_1,
                R.color.loader_2,
                R.color.loader_3);
    }

    /**
     * Hides the error, loading and WebView layers so each caller can then show exactly one of
     * them.
     */
    private void resetPage(){
        layout_error.setVisibility(View.GONE);
        layout_loading.setVisibility(View.GONE);
        wv.setVisibility(View.GONE);
    }


    /**
     * refresh=false hides the content and shows the loading overlay. refresh=true relies on the
     * swipe spinner, which each callback must stop.
     */
    private void getPage(final boolean refresh){
        if(Utilities.isOnline()){
            if(!refresh){
                resetPage();
                layout_loading.setVisibility(View.VISIBLE);
            }

            pageKey = "";
            try {
                // The key is the "view" query parameter if present, otherwise host + "/" + path.
                // For example "…?view=abc" gives "abc", and host "info" with path "/article" gives
                // "info//article". A parse failure leaves the key "".
                Uri uri = Uri.parse(deeplink);
                String host = uri.getHost();
                String path = uri.getPath();
                String view = uri.getQueryParameter("view");

                if(view!=null)pageKey = view;
                else pageKey = host  + "/" + path;

            }catch(Throwable t){}

            // A pull-to-refresh drops the cached entry for this key before fetching.
            if(refresh)API.remove_CacheURL(pageKey);

            API.getPage(pageKey, false, new ResponseCallback() {
                @Override
                public int doAction(String result, int http_code) {
                    if(refresh)swipeContainer.setRefreshing(false);

                    // A status of 400 or more shows the error layout and also drops the key from
                    // the cache; lower codes pass the body to setWebView.
                    if(http_code>=400){
                        resetPage();
                        layout_error.setVisibility(View.VISIBLE);
                        API.remove_CacheURL(pageKey);
                    }else{
                        setWebView(result);
                    }

                    return http_code;
                }
            }, new ErrorCallback() {
                @Override
                public void doAction() {
                    if (!refresh) {
                        resetPage();
                        layout_error.setVisibility(View.VISIBLE);
                    } else {
                        swipeContainer.setRefreshing(false);
                    }
                }
            });

        }else{
            // Offline: a first load shows the error layout with its retry button, and a refresh
            // only stops the spinner.
            if(!refresh){
                resetPage();
                layout_error.setVisibility(View.VISIBLE);
            }else swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Only ERROR-level console messages are forwarded. They are packed as JSON with the activity
     * name, device, message, line and source, then sent through api_console_log.
     */
    private void log(ConsoleMessage c) {
        String level = c.messageLevel() + "";
        if (level.equals("ERROR")) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("page", getClass().getSimpleName());
                jsonObject.put("device_id", API.getDeviceName());
                jsonObject.put("console_level", level);
                jsonObject.put("console_message", c.message());
                jsonObject.put("console_line", c.lineNumber());
                jsonObject.put("console_source", c.sourceId());

                Log.e("console message ", jsonObject.toString());
                api_console_log(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setWebView(String html){

        //load web view
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv.setWebChromeClient(new WebChromeClient(){
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                log(cmsg);
                return super.onConsoleMessage(cmsg);
            }
        });
        // Disables cross-origin and file-URL access for file-scheme content on API 16+. Remote
        // debugging is enabled on API 19+ only when the app is built debuggable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
            wv.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        // Consuming long presses blocks text selection and the context menu in the article.
        wv.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
        wv.setLongClickable(false);

        MyJavaScriptInterface jsInterface = new MyJavaScriptInterface();
        // The page reaches native code as window.HTMLOUT.androidCallback(...).
        wv.addJavascriptInterface(jsInterface, "HTMLOUT");
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Any subresource URL that UrlAllower.isMyUrl rejects is answered with
                // UrlAllower.createEmptyResource instead of being loaded.
                if (UrlAllower.isMyUrl(url)) {
                    return super.shouldInterceptRequest(view, url);
                } else {
                    return UrlAllower.createEmptyResource();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                Log.d("WEB_VIEW", "deeplink " + url);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    Log.e("WEB_VIEW", "Error opening external app " + url + " : " + e.toString());
                    //check custom url
                    try {
                        Uri uri = Uri.parse(url);
                        if (uri.getHost().contains("alert")){

                            String title = uri.getQueryParameter("title");
                            String message = uri.getQueryParameter("message");
                            String btns = uri.getQueryParameter("buttons");

                            // The label of the pressed button is sent back to the page via
                            // onAlertButtonClick.
                            dialog_alert(title, message, btns, new MyCallback() {
                                @Override
                                public void callbackCall(String param) {
                                    call_responseDialog(wv, param);
                                }
                            });
                        }else{
                            call_getPostData(wv, url);
                        }
                    }catch(Throwable t){}
                }
                return true;
            }

            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            // Calls init only after load, so the page's init function exists, and then swaps the
            // loading overlay for the WebView.
            public void onPageFinished(WebView view, final String url) {
                wv.pageUp(true);
                super.onPageFinished(view, url);
                Log.d("WEB_VIEW", "page finished " + url);
                last_init = deeplink;

                call_init(wv, deeplink);

                resetPage();
                wv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.i("WEB_VIEW_TEST_1", "error code:" + errorCode);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.i("WEB_VIEW_TEST", "error code:" + error);
            }
        });
        // The HTML is loaded directly with no base URL rather than fetched by the WebView.
        wv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    class MyJavaScriptInterface {
        @JavascriptInterface
        public void androidCallback(String param) {
            Log.e("WEB_VIEW CALLBACK", param);
            api_gateways(param);
        }
    }

    /**
     * The reply goes to onDataReceived only when 0 < http_code < 400, with http_code added to the
     * JSON. Other codes, malformed JSON, or a missing "data" object go to onResponseError as
     * {"http_code":N}; for example a 404 yields {"http_code":404}. A transport failure reports
     * code 0.
     */
    private void api_gateways(String data) {
        API.gateWays(this, data, new ResponseCallback() {
            @Override
            public int doAction(String result, int http_code) {
                try {
                    JSONObject obj = new JSONObject(result);
                    obj.put("http_code", http_code);
                    if (http_code < 400 && http_code != 0) {
                        JSONObject json = obj.getJSONObject("data");
                        if(!json.isNull("title")) article_title = json.getString("title");
                        if(!json.isNull("url")) article_link = json.getString("url");
                        call_onDataReceived(wv, obj.toString());
                    } else {
                        call_onResponseError(wv, "{\"http_code\":" + http_code + "}");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    call_onResponseError(wv, "{\"http_code\":" + http_code + "}");
                }
                return http_code;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                try {

                    Log.e("API", "RESPONSE ERROR CALLBACK");

                    call_onResponseError(wv, "{\"http_code\":0}");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Sends the crash payload without using the result: the reply is parsed and discarded, and
     * failures are ignored.
     */
    private void api_console_log(String data){
        API.console_log_crash(this, data, new ResponseCallback() {
            @Override
            public int doAction(String result, int http_code) {
                try {
                    JSONObject obj = new JSONObject(result);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return http_code;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {

            }
        });
    }

    @Override
    public void call_init(final WebView wv, final String link){
        if (wv != null) {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    JSONObject jsonObject = new JSONObject();
                    String queryString = "";
                    try{
                        queryString = link.contains("?") ? link.substring(link.lastIndexOf("?") + 1) : "";
                    }catch(Throwable t){}
                    try {
                        jsonObject.put("uri", link);
                        jsonObject.put("os", "android");
                        jsonObject.put("versionCode", API.getAppBuild());
                        jsonObject.put("versionOs", API.getSDKVersion());
                        jsonObject.put("queryString", queryString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String dataToSend = Base64.encodeToString(jsonObject.toString().getBytes(), Base64.NO_WRAP);
                    wv.loadUrl("javascript:init('" + dataToSend + "')");
                }
            });
        }
    }

    @Override
    public void call_getPostData(final WebView wv, final String value){
        wv.post(new Runnable() {
            @Override
            public void run() {
                String utf8 = null;
                try {
                    utf8 = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                wv.loadUrl("javascript:getPostData('" + utf8 + "')");
            }
        });
    }

    @Override
    public void call_responseDialog(final WebView wv, final String value){
        wv.post(new Runnable() {
            @Override
            public void run() {
                String utf8 = null;
                try {
                    utf8 = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                wv.loadUrl("javascript:onAlertButtonClick('" + utf8 + "')");
            }
        });
    }

    @Override
    public void call_onDataReceived(final WebView wv, final String data){
        try {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    String dataToSend = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
                    wv.loadUrl("javascript:onDataReceived('" + dataToSend + "')");
                }
            });
        }catch(Exception e){}
    }

    @Override
    public void call_onResponseError(final WebView wv, final String data){
        wv.post(new Runnable() {
            @Override
            public void run() {
                String dataToSend = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
                wv.loadUrl("javascript:onResponseError('" + dataToSend + "')");
            }
        });
    }

    @Override
    public void call_responseAnalytic(final WebView wv, final String name){
        wv.post(new Runnable() {
            @Override
            public void run() {
                String utf8 = null;
                try {
                    utf8 = URLEncoder.encode(name, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                wv.loadUrl("javascript:getAnalyticsData('" + utf8 + "')");
            }
        });
    }

    @Override
    public void dialog_alert(String title, String message, String btns, MyCallback callback){
        String[] btnArr = btns.split("\\|");
        if(btnArr.length==1){
            dialog_info_confirm(title, message, btnArr, callback);
        }else if(btnArr.length==2){
            dialog_info_confirm(title, message, btnArr, callback);
        }else if(btnArr.length==3){
            dialog_list(title, message, btnArr, callback);
        }
    }

    /**
     * The first label always fills the OK button. The second button is shown only when there are
     * exactly two labels, otherwise it is hidden. Any exception is swallowed and no dialog
     * appears.
     */
    private void dialog_info_confirm(String title, String message, final String[] btnArr, final MyCallback callback){
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_confirm_info);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (dialog != null) dialog.dismiss();
                }
            });
            // Back and outside touches cannot close this dialog, so the user must pick a button
            // and the callback always fires.
            dialog.setCancelable(false);
            TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
            TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
            Button btnOK = (Button) dialog.findViewById(R.id.btnYes);
            Button btnCancel = (Button) dialog.findViewById(R.id.btnNo);

            if (title == null || title.equals("")) tvTitle.setVisibility(View.GONE);
            else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            }
            if (message == null || message.equals("")) tvMessage.setVisibility(View.GONE);
            else {
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(message);
            }

            btnOK.setText(btnArr[0]);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callback.callbackCall(btnArr[0]);
                }
            });

            if (btnArr.length == 2) {
                btnCancel.setText(btnArr[1]);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        callback.callbackCall(btnArr[1]);
                    }
                });
            } else {
                btnCancel.setVisibility(View.GONE);
            }
            dialog.show();
        }catch(Exception e){}
    }

    @Override
    public void dialog_list(String title, String message, final String[] btnArr, final MyCallback callback){
        try {
            final Dialog dialog = new Dialog(this);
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

            if (title == null || title.equals("")) tvTitle.setVisibility(View.GONE);
            else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            }
            if (message == null || message.equals("")) tvMessage.setVisibility(View.GONE);
            else {
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(message);
            }

            btn1.setText(btnArr[0]);
            btn2.setText(btnArr[1]);
            btn3.setText(btnArr[2]);

            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callback.callbackCall(btnArr[0]);
                }
            });
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callback.callbackCall(btnArr[1]);
                }
            });
            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callback.callbackCall(btnArr[2]);
                }
            });

            dialog.show();
        }catch(Exception e){}
    }
}
