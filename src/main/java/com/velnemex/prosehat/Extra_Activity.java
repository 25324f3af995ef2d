/*
 * Shows a page of web content chosen by the deep-link URI that started the activity. onCreate
 * stores that URI and sets the toolbar title from its "title" query parameter. getPage then
 * derives a page key from the URI, fetches the HTML through API.getPage and hands it to
 * setWebView, using resetPage to switch between the loading panel, the error panel and the
 * WebView. When the page finishes loading, call_init passes the URI to the page's JavaScript.
 * After that the page talks back through link clicks handled in shouldOverrideUrlLoading and
 * through the HTMLOUT bridge; both lead to API calls whose results the call_* methods push back
 * into JavaScript.
 */
package com.velnemex.prosehat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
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

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class Extra_Activity extends AppCompatActivity {
	private Toolbar toolbar;
	private MaterialSearchView searchView;
	private ImageView cartImage;
	/**
	 * Full URI string from the launching intent. The toolbar title, getPage and call_init all read
	 * it, so it must be set before any of them runs in onCreate.
	 */
	private String deeplink = "";
	/**
	 * Loading and error panels. resetPage hides both along with the WebView, and each caller then
	 * shows exactly one of the three.
	 */
	private LinearLayout  layout_error, layout_loading;
	private LinearLayout ln_anim;
	private ProgressDialog progressDialog;
	/**
	 * Key passed to API.getPage and to API.remove_CacheURL on an error status; rebuilt on every
	 * getPage call.
	 */
	String pageKey;
	private ImageView img_animation;
	private TextView tvPaymentWaiting;
	private ObservableWebView wv;
	/**
	 * Deep link last passed to call_init; it is written only in onPageFinished.
	 */
	private String last_init = "";
	private Tracker mTracker;
	private AnalyticsApplication application;
	/**
	 * Quantity shown in the add-to-cart dialog, kept between 1 and 100 by its buttons. It is not
	 * reset when a dialog closes, so the next dialog starts at the last chosen value.
	 */
	private int count_cart=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extra);
		// getData() must be non-null: an intent without a data URI throws here before anything is
		// set up.
		Log.d("deeplink ",getIntent().getData().toString() );
		deeplink = getIntent().getData().toString();
		application = (AnalyticsApplication) getApplication();
		mTracker = application.getDefaultTracker();
		AppsFlyerLib.getInstance().sendDeepLinkData(this);
		// The order matters: setToolBar reads deeplink, and setContent must find the views before
		// getPage changes their visibility.
		setToolBar();
		setContent();
		setNavigation();
		getPage();
	}


	private void setContent() {
		wv = (ObservableWebView) this.findViewById(R.id.webView);
		layout_loading =(LinearLayout) findViewById(R.id.layoutLoading);
		layout_error =(LinearLayout) findViewById(R.id.layoutError);
		tvPaymentWaiting = (TextView) findViewById(R.id.tvPaymentWaiting);
		img_animation = (ImageView) findViewById(R.id.img_animation);
		// Shows the error image fully desaturated at half opacity.
		Utilities.setImageViewSaturationAndAlpha((ImageView) findViewById(R.id.img_error), 0f, 0.5f);
		findViewById(R.id.btn_coba_lagi).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getPage();
			}
		});
	}

	/**
	 * Hides the error panel, the loading panel and the WebView; every caller then makes visible
	 * the one it needs.
	 */
	private void resetPage(){
		layout_error.setVisibility(View.GONE);
		layout_loading.setVisibility(View.GONE);
		wv.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sends a screen-view hit each time the activity returns to the foreground, not only on
		// creation.
		mTracker.setScreenName("Extra");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	private String interceptDeeplink(String url){
		return !url.contains("?") ? url + "?" : url;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * When offline, shows the error panel at once without a request. When online, the page key is
	 * the view query parameter if present, otherwise the host, a slash and the path. Because
	 * getPath keeps its leading slash, host promo with path /list gives promo//list. If parsing
	 * throws, the key stays empty and is still requested.
	 */
	private void getPage(){
		if (Utilities.isOnline()) {
			resetPage();
			layout_loading.setVisibility(View.VISIBLE);
			pageKey = "";
			try {
				Uri uri = Uri.parse(deeplink);
				String host = uri.getHost();
				String path = uri.getPath();
				String view = uri.getQueryParameter("view");
				if (view != null){
					pageKey = view;
				}else{
					pageKey = host+"/"+path;
				}
			}catch (Throwable ignored){
			}
			API.getPage(pageKey, false, new ResponseCallback() {
				@Override
				public int doAction(String responseBody, int http_code) {
					// Any status of 400 or more shows the error panel and asks API.remove_CacheURL
					// to drop the entry for this page key before a retry.
					if (http_code >= 400){
						resetPage();
						layout_error.setVisibility(View.VISIBLE);
						API.remove_CacheURL(pageKey);
					}else{
						setWebView(responseBody);
					}
					return http_code;
				}
			}, new ErrorCallback() {
				// A request that fails without a status also ends on the error panel, but leaves
				// the cache alone.
				@Override
				public void doAction() {
					resetPage();
					layout_error.setVisibility(View.VISIBLE);
				}
			});
		}else{
			resetPage();
			layout_error.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Forwards only ERROR-level console messages, comparing the enum name as a string. Each one
	 * becomes a JSON report with the activity name, device name, message, line and source, which
	 * is logged and posted through api_console_log.
	 */
	private void log(ConsoleMessage consoleMessage){
		String level = consoleMessage.messageLevel()+"";

		if(level.equals("ERROR")){
			JSONObject postData = new JSONObject();
			try {
				postData.put("page", this.getClass().getSimpleName());
				postData.put("device_id", API.getDeviceName());
				postData.put("console_level",level);
				postData.put("console_message",consoleMessage.message());
				postData.put("console_line",consoleMessage.lineNumber());
				postData.put("console_source",consoleMessage.sourceId());
				Log.e("console message ", postData.toString());
				api_console_log(postData.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	private void setWebView(String body) {
		// JavaScript is required, because the page's init, getPostData, onDataReceived and similar
		// functions are called through javascript: URLs.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wv.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				log(consoleMessage);
				return super.onConsoleMessage(consoleMessage);
			}
		});

		// Stops pages loaded from file URLs from reading other files or other origins; these
		// settings exist from API 16.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
			wv.getSettings().setAllowFileAccessFromFileURLs(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote debugging of the page is turned on only when the app is built debuggable.
			wv.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}

		// Consuming long clicks by returning true suppresses the WebView's text selection and
		// context menu.
		wv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		wv.setLongClickable(false);

		final MyJavaScriptInterface myJavaScriptInterface = new MyJavaScriptInterface();
		// Exposes MyJavaScriptInterface to page scripts as window.HTMLOUT, so the page can call
		// HTMLOUT.androidCallback with a payload string.
		wv.addJavascriptInterface(myJavaScriptInterface, "HTMLOUT");
		wv.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
			@Override
			public void onScroll(int dx, int dy) {
			}
		});
		wv.setWebViewClient(new WebViewClient() {
			@TargetApi(21)
			@SuppressWarnings("deprecation")
			@Override
			public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
				// Requests to URLs that UrlAllower rejects get an empty resource instead of being
				// fetched; allowed ones load normally.
				boolean isMyUrl = UrlAllower.isMyUrl(url);
				Log.d("WEB_VIEW","URL "+isMyUrl+" "+url.toString());
				if (isMyUrl) {
					return super.shouldInterceptRequest(view, url);
				} else {
					WebResourceResponse emptyResponse = UrlAllower.createEmptyResource();
					return emptyResponse;
				}
			}

			// Each link is first offered to other apps as an ACTION_VIEW intent. Only when no app
			// can handle it does the host decide what happens. A host containing alert shows a
			// dialog built from the title, message and buttons query parameters, addtocart opens
			// the quantity dialog, and anything else goes to the page's getPostData. Returning
			// true means the WebView never navigates away on its own.
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				Log.d("WEB_VIEW","deeplink "+url);
				try {
					Intent intent = new Intent("android.intent.action.VIEW");
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Log.e("WEB_VIEW","Error opening external app " + url +" : " + e.toString());
					// Any exception in this fallback, such as a URL without a host or an alert
					// link without buttons, is swallowed and the click does nothing.
					try {
						final Uri uri = Uri.parse(url);
						String host = uri.getHost();
						if (host.contains("alert")){
							String title = uri.getQueryParameter("title");
							String message= uri.getQueryParameter("message");
							String buttons= uri.getQueryParameter("buttons");
							dialog_alert(title, message, buttons, new MyCallback() {
								@Override
								public void callbackCall(String data) {
									// The label of the pressed button goes back to the page
									// through onAlertButtonClick.
									call_responseDialog(wv, data);
								}
							});
						}else if (host.contains("addtocart")){
							openDialog_Cart(url);
						}else {
							call_getPostData(wv, url);
						}
					}catch (Throwable ignored){
					}

				}
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			// After each load the page scrolls to the top and receives the launch URI through
			// call_init. Only then is the WebView shown in place of the loading panel.
			@Override
			public void onPageFinished(WebView view, String url) {
				wv.pageUp(true);
				super.onPageFinished(view, url);
				Log.d("WEB_VIEW","page finished "+url);
				last_init = deeplink;
				call_init(wv, deeplink);
				resetPage();
				wv.setVisibility(View.VISIBLE);
			}

			// Both error callbacks only log; neither switches to the error panel.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.i("WEB_VIEW_TEST_1","error code:" + errorCode);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@TargetApi(android.os.Build.VERSION_CODES.M)
			@Override
			public void onReceivedError(WebView view, WebResourceRequest req, final WebResourceError rerr) {
				super.onReceivedError(view, req, rerr);
				Log.i("WEB_VIEW_TEST","error code:" + rerr);
			}
		});
		// Loads the HTML returned by API.getPage as a string. With a null base URL the document's
		// base is about:blank.
		wv.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null);
	}

	/**
	 * Sends a payload through API.gateWays and reports the outcome to the page. A parsable body
	 * with a status below 400, other than 0, gets an http_code field and goes to onDataReceived; a
	 * 200 body {"ok":1} arrives carrying both ok and http_code 200. A status of 400 or more, a
	 * status of 0, an unparsable body or a failed request all go to onResponseError as
	 * {"http_code":N}, with N set to 0 when no status exists.
	 */
	private void api_gateways(String data){
		API.gateWays(this, data, new ResponseCallback() {
			@Override
			public int doAction(String responseBody, int http_code) {
				try {
					JSONObject json = new JSONObject(responseBody);
					json.put("http_code", http_code);
					if (http_code >= 400 || http_code==0){
						call_onResponseError(wv, "{\"http_code\":"+http_code+"}");
					}else{
						call_onDataReceived(wv, json.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					call_onResponseError(wv, "{\"http_code\":"+http_code+"}");
				}
				return http_code;
			}
		}, new ErrorCallback() {
			@Override
			public void doAction() {
				try {
					Log.e("API","RESPONSE ERROR CALLBACK");
					call_onResponseError(wv, "{\"http_code\":0}");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Posts a console error report. The response is only checked to be JSON and failures are
	 * ignored, so reporting never affects the page.
	 */
	private void api_console_log(String data){
		API.console_log_crash(this, data, new ResponseCallback() {
			@Override
			public int doAction(String responseBody, int http_code) {
				try {
					new JSONObject(responseBody);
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


	/**
	 * Shakes the cart icon, then moves img_animation over 850 ms from the payment-waiting text's
	 * screen position to the cart icon's. The image is hidden again when the animation ends.
	 */
	private void showAnimation(){
		//animate cart
		Animation animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
		cartImage.startAnimation(animShake);

		//path animation
		img_animation.setVisibility(View.VISIBLE);
		int[] location1 = new int[2];
		tvPaymentWaiting.getLocationOnScreen(location1);
		float x1 = location1[0];
		float y1 = location1[1];

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		int[] location2 = new int[2];
		cartImage.getLocationOnScreen(location2);
		float x2 = location2[0];
		float y2 = location2[1];

		Animation.AnimationListener animationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				img_animation.setVisibility(View.GONE);
				img_animation.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}
		};
		Animations animations = new Animations();
		Animation anim = animations.fromAtoB(x1, y1, x2, y2, animationListener, 850);
		img_animation.setAnimation(anim);
		anim.startNow();
	}

	/**
	 * Builds a translate animation from pixel values. An AnticipateOvershootInterpolator with
	 * tension 1 pulls back slightly before moving and briefly passes the end point before
	 * settling. A null listener is simply not attached.
	 */
	public class Animations{
		//animate image position from A to B with animation (start_at_coordinate_A, end_at_coordinate_B, Animation_listener, Duration)
		public Animation fromAtoB(float x1, float y1, float x2, float y2, Animation.AnimationListener listener, int duration){
			Animation anim = new TranslateAnimation(
					Animation.ABSOLUTE, x1,
					Animation.ABSOLUTE, x2,
					Animation.ABSOLUTE, y1,
					Animation.ABSOLUTE, y2);
			anim.setDuration(duration);
			anim.setInterpolator(new AnticipateOvershootInterpolator(1f));
			if (listener!=null)
				anim.setAnimationListener(listener);
			return anim;
		}
	}
	/**
	 * Shows a confirmation that closes itself after 2 seconds. However it closes, the dismiss
	 * listener then calls goToCart with the given action.
	 */
	public void dialog_success(final String action) {
		final Dialog dialog = new Dialog(Extra_Activity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.cart_dialog_success);
		dialog.setOnCancelListener(
				new Dialog.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						if (dialogInterface != null)
							dialogInterface.dismiss();
					}
				});

		new CountDownTimer(2000, 1000){
			@Override
			public void onTick(long millisUntilFinished) {}

			@Override
			public void onFinish() {
				dialog.dismiss();
			}
		}.start();

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				goToCart(action);
			}
		});

		dialog.show();
	}

	/**
	 * The action to_cart opens the cart screen; any other action stays here and plays the cart
	 * animation instead.
	 */
	private void goToCart(String action){
		if(action.equals("to_cart")) {
			startActivity(new Intent(Extra_Activity.this, Cart_Html_Activity.class));
		}else{
			showAnimation();
		}
	}

	/**
	 * Quantity picker for an addtocart link. Each of the two add buttons closes the dialog and
	 * sends the original link with the chosen quantity, one with action to_cart and the other with
	 * continue_shopping. Closing through the close icon sends nothing.
	 */
	public void openDialog_Cart(final String url) {
		final Dialog dialog = new Dialog(Extra_Activity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.cart_dialog_new);
		dialog.setOnCancelListener(
				new Dialog.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						if (dialogInterface != null)
							dialogInterface.dismiss();
					}
				});
		final TextView tv_number = (TextView) dialog.findViewById(R.id.tv_number);
		RelativeLayout img_close = (RelativeLayout) dialog.findViewById(R.id.img_close);
		final RelativeLayout btnPlus = (RelativeLayout) dialog.findViewById(R.id.btnPlus);
		final RelativeLayout btnMin = (RelativeLayout) dialog.findViewById(R.id.btnMin);
		final Button meddialog_btnAdd = (Button) dialog.findViewById(R.id.meddialog_btnAdd);
		final Button meddialog_btnAddMore = (Button) dialog.findViewById(R.id.meddialog_btnAddMore);
		tv_number.setText(""+count_cart);

		btnMin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Lower bound of 1: pressing minus at 1 does nothing.
				if (count_cart > 1) {
					count_cart = count_cart - 1;
					tv_number.setText(""+count_cart);
				}
			}
		});

		btnPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Upper bound of 100: pressing plus at 100 does nothing.
				if (count_cart < 100) {
					count_cart = count_cart + 1;
					tv_number.setText(""+count_cart);
				}
			}
		});

		img_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		meddialog_btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				add_to_cart(url, "to_cart");
			}
		});
		meddialog_btnAddMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				add_to_cart(url, "continue_shopping");
			}
		});
		dialog.show();
	}
	private void add_to_cart(String url, String action){
		String postData = url+"&qty="+count_cart;
		postData = postData+"&act="+action;

		api_gateways("{\"deeplink\":\"" + postData + "\", \"data\":null}");
	}

	/**
	 * Takes the title from the deep link's title query parameter and turns + into spaces, which
	 * getQueryParameter leaves in place. If the parameter is missing, replace throws on null; that
	 * is caught and the title becomes empty.
	 */
	private void setToolBar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		/** Enabling Back navigation on Action Bar icon **/
		if (getSupportActionBar() != null) {
			String title = null;
			try{
				title = Uri.parse(deeplink).getQueryParameter("title");
				title = title.replace("+", " ");
			}catch (Throwable throwable){
				Log.d("title error", throwable.toString());
			}
			if (title == null || title.equals("")){
				title = "";
			}
			Log.d("title name", title.toString());
			getSupportActionBar().setTitle(title);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			try {
				// Reaches the toolbar's private title view through reflection so long titles
				// scroll as an endless marquee, which needs the view single-line, focused and
				// selected. If no field has that name, the styling is skipped.
				Field titleField = toolbar.getClass().getDeclaredField("mTitleTextView");
				titleField.setAccessible(true);
				TextView title_ = (TextView) titleField.get(toolbar);
				title_.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				title_.setFocusable(true);
				title_.setFocusableInTouchMode(true);
				title_.requestFocus();
				title_.setSingleLine(true);
				title_.setSelected(true);
				title_.setMarqueeRepeatLimit(-1);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
			}
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow just closes this activity.
		if (item.getItemId() == android.R.id.home){
			finish();
			return true;
		}else{
			return super.onOptionsItemSelected(item);
		}
	}

	private void setNavigation() {
	}

	/**
	 * Returns true without inflating anything, so the toolbar shows no menu items.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public void call_init(final WebView webView, final String intent_url) {
		if(webView !=null){
			webView.post(new Runnable() {
				@Override
				public void run() {
					JSONObject json = new JSONObject();
					try {
						String queryString = "";
						try{
							queryString = (intent_url.contains("?")?intent_url.substring(intent_url.lastIndexOf("?")+1):"");
						}catch (Throwable ignored){
						}
						json.put("uri", intent_url);
						json.put("os", "android");
						json.put("versionCode", API.getAppBuild());
						json.put("versionOs", API.getSDKVersion());
						json.put("queryString", queryString);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					final String data = Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP);
					webView.loadUrl("javascript:init('" + data + "')");
				}
			});
		}
	}

	/**
	 * Passes the clicked link to the page's getPostData URL-encoded, so it fits inside the quoted
	 * JavaScript string.
	 */
	public void call_getPostData(WebView webView, final String intent_url) {
		webView.post(new Runnable() {
			@Override
			public void run() {
				String url = null;
				try {
					url = URLEncoder.encode(intent_url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				webView.loadUrl("javascript:getPostData('" + url + "')");
			}
		});
	}

	/**
	 * Uses the same encoding as call_getPostData to deliver the chosen alert button's label to
	 * onAlertButtonClick.
	 */
	public void call_responseDialog(WebView webView, final String intent_url) {
		webView.post(new Runnable() {
			@Override
			public void run() {
				String url = null;
				try {
					url = URLEncoder.encode(intent_url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				webView.loadUrl("javascript:onAlertButtonClick('" + url + "')");
			}
		});
	}

	/**
	 * Delivers a gateway response to onDataReceived as Base64 of the string's bytes, posted to the
	 * UI thread.
	 */
	public void call_onDataReceived(final WebView webView, final String data) {
		try{
			webView.post(new Runnable() {
				@Override
				public void run() {
					final String data_ = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
					webView.loadUrl("javascript:onDataReceived('" + data_ + "')");
				}
			});
		}catch(Exception e){}
	}

	/**
	 * Error counterpart of call_onDataReceived: calls onResponseError with the same encoding.
	 */
	public void call_onResponseError(final WebView webView, final String data) {
		webView.post(new Runnable() {
			@Override
			public void run() {
				final String data_ = Base64.encodeToString(data.getBytes(), Base64.NO_WRAP);
				webView.loadUrl("javascript:onResponseError('" + data_ + "')");
			}
		});
	}



	/**
	 * Same pattern as call_getPostData, for the page's getAnalyticsData function.
	 */
	public void call_responseAnalytic(WebView webView, final String intent_url) {
		webView.post(new Runnable() {
			@Override
			public void run() {
				String url = null;
				try {
					url = URLEncoder.encode(intent_url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				webView.loadUrl("javascript:getAnalyticsData('" + url + "')");
			}
		});
	}

	/**
	 * Button labels arrive as one string separated by |. One or two labels give the info/confirm
	 * dialog, three give the list dialog, and any other count shows nothing. For example,
	 * OK|Cancel yields two buttons. A null string throws on split.
	 */
	public void dialog_alert(String title, String message, String button, MyCallback mCallback){
		String[] buttons = button.split("\\|");
		if (buttons.length==1){
			dialog_info_confirm(title, message, buttons, mCallback);
		}else if (buttons.length==2){
			dialog_info_confirm(title, message, buttons, mCallback);
		}else if (buttons.length==3){
			dialog_list(title, message, buttons, mCallback);
		}
	}
	/**
	 * The dialog cannot be cancelled by back or an outside touch, so the user must press a button,
	 * and each press reports that button's label. An empty or null title or message hides that
	 * view, and with one label the second button is hidden. Any exception while building the
	 * dialog drops it silently.
	 */
	private void dialog_info_confirm(String title, String message, final String[] buttons, final MyCallback mCallback) {
		try {
			final Dialog dialog = new Dialog(Extra_Activity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_confirm_info);
			dialog.setOnCancelListener(
					new Dialog.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							if (dialogInterface != null)
								dialogInterface.dismiss();
						}
					});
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
			btnYes.setText(buttons[0]);
			btnYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					mCallback.callbackCall(buttons[0]);
				}
			});
			if (buttons.length==2){
				btnNo.setText(buttons[1]);
				btnNo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						mCallback.callbackCall(buttons[1]);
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
	 * Three-button variant: each button shows one label and reports it after dismissing. Unlike
	 * the confirm dialog it stays cancelable, and cancelling reports no label.
	 */
	public void dialog_list(String title, String message, final String[] buttons, final MyCallback mCallback) {
		try {
			final Dialog dialog = new Dialog(Extra_Activity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_list);
			dialog.setOnCancelListener(
					new Dialog.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							if (dialogInterface != null)
								dialogInterface.dismiss();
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
			btn1.setText(buttons[0]);
			btn2.setText(buttons[1]);
			btn3.setText(buttons[2]);
			btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					mCallback.callbackCall(buttons[0]);
				}
			});
			btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					mCallback.callbackCall(buttons[1]);
				}
			});
			btn3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					mCallback.callbackCall(buttons[2]);
				}
			});
			dialog.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Bridge object registered with the WebView under the name HTMLOUT.
	 */
	class MyJavaScriptInterface {
		/**
		 * Callable from page JavaScript; the body is passed unchanged to api_gateways as the
		 * request payload. Bridge methods are called on a WebView background thread, and results
		 * return to the page through webView.post.
		 */
		@JavascriptInterface
		public void androidCallback(final String body) {
			Log.e("WEB_VIEW CALLBACK", body);
			api_gateways(body);
		}
	}

}
