/*
 * Shows one catalog product in a WebView by loading a product-detail HTML page for the sku taken
 * from the launching deeplink's query string, and serves as the native side of a bridge with that
 * page. Page scripts call back through the HTMLOUT JavaScript interface to run generic API
 * requests (apiDinamic) and to report analytics (sendAnalytics). Results go back into the page by
 * loading javascript: URLs such as onDataReceived and onResponseError, posted to the WebView.
 * Links the page opens are first offered to other apps, and only when none can handle them is the
 * host checked for alert, addtocart, addtovaksin or analytics actions. Adding to cart or to the
 * vaccine list calls fixed API endpoints, refreshes the stored cart count and toolbar badge, and
 * sends Google Analytics and AppsFlyer events.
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
import android.support.annotation.NonNull;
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

public class CatalogDetailVaksinActivity extends AppCompatActivity {
	/**
	 * Full data URI of the launching intent, or empty when the intent carries none; later parsed
	 * for the sku and title and passed on to login and to call_init.
	 */
	private String deeplink = "";
	private String sku = "";
	private String last_init = "";
	private TextView cartCount, tvPaymentWaiting, notifCount;
	private ImageView cartImage,img_animation,img_arrow;
	private LinearLayout layout_loading, layout_error, btn_bottom,ln_anim, drag_view;
	private ListView listViewFees;
	private RelativeLayout bg_arrow;
	private SlidingUpPanelLayout mLayout;

	private String KEY = "";

	/**
	 * Rows of the cost breakdown: a subtotal row first, then one row per fee and one per subsidy,
	 * rebuilt from each successful cart response in apiDinamic.
	 */
	private ArrayList<Fees_Model> feesList = new ArrayList<>();
	private Fees_Adapter feesAdapter;

	private Tracker mTracker;
	private AnalyticsApplication application;
	/**
	 * Holds the last value passed to updateDataCart, which also picks the order button's colour
	 * from it.
	 */
	private boolean canCheckout = false;
	/**
	 * Reset at the start of every setWebView call; set by either onReceivedError overload and read
	 * by onLoadResource and onPageFinished to choose the error layout.
	 */
	private boolean isWebviewError = false;
	/**
	 * Reset at the start of every setWebView call and set by onPageFinished; until then
	 * onLoadResource keeps the loading layout visible.
	 */
	private boolean isPageFinished = false;
	/**
	 * Guards one-time WebView setup, so reloads from pull-to-refresh or the retry button only
	 * clear the cache and load again instead of adding the JavaScript interface and clients a
	 * second time.
	 */
	private Boolean wvInitialized = false;
	private ProgressDialog progressDialog;
	/**
	 * Quantity chosen in the add-to-cart dialog; it is kept between dialogs and held within 1..100
	 * by the minus and plus buttons.
	 */
	private int count_cart = 1;

	private ObservableWebView wv;
	private Toolbar toolbar;
	private MaterialSearchView searchView;
	private SwipeRefreshLayout swipeContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalog_vaksin);

		// Reading the data URI throws when the activity was started without one; the exception is
		// swallowed so deeplink stays empty.
		try{
			Log.d("deeplink ",getIntent().getData().toString());
			deeplink = getIntent().getData().toString();
		}catch (Throwable e){

		}
		// sku stays null when the deeplink carries no sku parameter.
		sku = Uri.parse(deeplink).getQueryParameter("sku");

		// google analytics
		application = (AnalyticsApplication) getApplication();
		// Default Google Analytics tracker from the application object, used for screen views and
		// e-commerce hits throughout this class.
		mTracker = application.getDefaultTracker();

		//APPSFlYER
		AppsFlyerLib.getInstance().sendDeepLinkData(this);

		// Order matters: the toolbar title is read from deeplink, and setContent starts the first
		// page load, which needs sku to be set already.
		setToolBar();
		setNavigation();
		setContent();
	}

	/**
	 * Starts the intent without a transition; setFlags replaces any flags already on the intent.
	 */
	private void startActivityNoAnimation(Intent intent) {
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	/**
	 * Binds the page-state views, wires the retry button to a cache-clearing reload, then starts
	 * the first load without clearing the cache and attaches pull-to-refresh.
	 */
	private void setContent() {
		wv = (ObservableWebView) findViewById(R.id.webView);
		layout_loading = (LinearLayout) findViewById(R.id.layoutLoading);
		layout_error = (LinearLayout) findViewById(R.id.layoutError);
		tvPaymentWaiting = (TextView) findViewById(R.id.tvPaymentWaiting);
		img_animation = (ImageView) findViewById(R.id.img_animation);

		ImageView img_error = (ImageView) findViewById(R.id.img_error);
		Utilities.setImageViewSaturationAndAlpha(img_error, 0f, .5f);

		View btn_ErrorReload = findViewById(R.id.btn_coba_lagi);
		btn_ErrorReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// setWebView ignores its html argument, so retry always requests the
				// product-detail page again, this time with the cache cleared.
				setWebView("", true);
			}
		});

		setWebView("", false);
		pullToRefresh();
	}

	// pull to refresh reloads the webview
	private void pullToRefresh(){
		swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The spinner is turned off at once; during the cache-clearing reload the loading
				// layout that onLoadResource shows indicates progress instead.
				swipeContainer.setRefreshing(false);
				setWebView("", true);
			}
		});
		// Configure the refreshing colors
		swipeContainer.setColorSchemeResources(R.color.loader_1, R.color.loader_2, R.color.loader_3);
	}


	// reset interface webview
	private void resetPage() {
		layout_error.setVisibility(View.GONE);
		layout_loading.setVisibility(View.GONE);
		wv.setVisibility(View.GONE);
	}
	@Override
	protected void onResume() {
		super.onResume();

		Log.d("WEB_VIEW", "htmlstring onResume");

		// tracker
		mTracker.setScreenName("Katalog Detail");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// updateKeranjang
		updateCartCount();
	}

	/**
	 * Appends a bare '?' when the string has no query part so parameters can be appended directly;
	 * for example "abc" becomes "abc?", while "abc?sku=1" is returned unchanged.
	 */
	private String interceptDeeplink(	String deeplink) {
		if (!deeplink.contains("?")) {
			return deeplink + "?";
		}
		return deeplink;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/* -----------------------------------------------------------------------------------
	 *  Webview methods
	 * ----------------------------------------------------------------------------------- */

	private void log(ConsoleMessage cm) {
		String level = "" + cm.messageLevel();

		if (level.equals("ERROR")) {
			JSONObject param = new JSONObject();
			try {
				param.put("page", getClass().getSimpleName());
				param.put("device_id", API.getDeviceName());
				param.put("console_level", level);
				param.put("console_message", cm.message());
				param.put("console_line", cm.lineNumber());
				param.put("console_source", cm.sourceId());
				Log.e("console message ", param.toString());
				api_console_log(param.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// init webview

	private void setWebView(String html, boolean clearCache) {
		Log.d("WEB_VIEW", "start htmlstring to webview: " + (wvInitialized ? "init" : "not init"));
		// Reset before loading so the outcome of an earlier load or error does not decide which
		// layout this load shows.
		isWebviewError = false;
		isPageFinished = false;

		if (!wvInitialized) {
			wvInitialized = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// On Lollipop and later the WebView blocks HTTP subresources on HTTPS pages by
				// default; this setting lets them load.
				wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			}

			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

			wv.setWebChromeClient(new WebChromeClient() {
				@Override
				public boolean onConsoleMessage(ConsoleMessage cm) {
					return super.onConsoleMessage(cm);
				}
			});

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// On Jelly Bean and later, scripts in file URLs are denied access to content from
				// other origins.
				wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			} else {
				wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			// Consuming long clicks and marking the view not long-clickable stops the WebView from
			// starting text selection or showing context actions.
			wv.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					return true;
				}
			});

			wv.setLongClickable(false);

			final MyJavaScriptInterface jsInterface = new MyJavaScriptInterface();
			// Exposes androidCallback and analyticsCallback to page scripts as window.HTMLOUT;
			// this runs once because the whole block is guarded by wvInitialized.
			wv.addJavascriptInterface(jsInterface, "HTMLOUT");

			wv.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
				@Override
				public void onScroll(int x, int y) {
				}
			});
			wv.setWebViewClient(new WebViewClient() {

				// Every resource request is filtered: URLs that UrlAllower accepts load normally,
				// and any other is answered with the empty resource UrlAllower supplies instead of
				// being fetched.
				@Override
				public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
					boolean isMyUrl = UrlAllower.isMyUrl(url);
					Log.d("WEB_VIEW", "URL " + isMyUrl + " " + url.toString());
					return isMyUrl ? super.shouldInterceptRequest(view, url) : UrlAllower.createEmptyResource();
				}

				// open links externally, otherwise handle the app's own deeplinks
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.d("WEB_VIEW", "deeplink " + url);

					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Log.e("WEB_VIEW", "Error opening external app " + url + " : " + e.toString());
						try{
							Uri uri = Uri.parse(url);
							String host = uri.getHost();
							// contains means any host that includes the word matches. A URL
							// without a host gives a null host, the call throws and the outer
							// catch ignores it, so nothing happens.
							if(host.contains("alert")) {
								String title = uri.getQueryParameter("title");
								String message = uri.getQueryParameter("message");
								String buttons = uri.getQueryParameter("buttons");

								// The buttons parameter holds labels separated by '|'; the label
								// the user taps is sent back to the page through
								// onAlertButtonClick.
								dialog_alert(title, message, buttons, new MyCallback() {
									@Override
									public void callbackCall(String buttonText) {
										call_responseDialog(wv,buttonText);
									}
								});
							}else if(host.contains("addtocart")){
								// Passes the whole URL so add_to_cart can read its sku parameter;
								// the quantity comes from the dialog.
								openDialog_Cart(url);
							}else if(host.contains("addtovaksin")){
								// Uses the sku from the activity's launching deeplink, not
								// anything from this URL.
								addToVaksin();
							}else if(host.contains("analytics")){
								call_responseAnalytic(wv,url);
							} else {
								call_getPostData(wv, url);
							}
						}catch (Throwable ex){

						}
					}
					return true;
				}

				//Show loader on url load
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

				// Fires after failed loads too, which is why the error flag is checked here.
				// pageUp(true) scrolls to the top, call_init receives the launching deeplink, then
				// the page is marked finished and the content or error layout is shown.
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

				// Only flags the error; the next onLoadResource or onPageFinished switches to the
				// error layout. On Marshmallow and later the newer overload's super call forwards
				// main-frame errors here as well.
				public void onReceivedError(WebView view,
											int errorCode,
											String description,
											String failingUrl) {

					Log.i("WEB_VIEW_TEST_1", "error code:" + errorCode);
					super.onReceivedError(view, errorCode, description, failingUrl);

					isWebviewError = true;
				}

				@TargetApi(android.os.Build.VERSION_CODES.M)
				@Override
				public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
					super.onReceivedError(view, req, rerr);
					// Subresource failures, such as one missing image, are ignored so only a
					// failed main document switches to the error layout.
					if (!req.isForMainFrame()) {
						return;
					}

					Log.i("WEB_VIEW_TEST", "error code:" + rerr);
					resetPage();
					layout_error.setVisibility(View.VISIBLE);
					isWebviewError = true;
				}
			});
		}

		// Passing true also removes cached files on disk, so the page and its scripts are fetched
		// again.
		if (clearCache) {
			wv.clearCache(true);
		}

		// Uri.encode escapes reserved characters in the sku so it stays a single query value.
		wv.loadUrl(API.getHtmlPoint("product-detail.html?sku=" + Uri.encode(sku)));
	}


	// require login
	public void requireLogin(){
		Intent intent = new Intent(this, Register_Activity.class);
		intent.putExtra("mode","webview_Activity");
		intent.putExtra("deeplink",deeplink);
		startActivity(intent);

	}
	/**
	 * Opens registration with no extras, unlike requireLogin.
	 */
	public void requireRegister(){
		Intent intent = new Intent(this, Register_Activity.class);
		startActivity(intent);

	}



	/**
	 * Runs a request described by the page. The JSON from androidCallback must carry url, method
	 * and key, with data optional; if parsing stops early the fields already read keep their
	 * values, the rest stay empty, and the request is still sent.
	 */
	private void apiDinamic(String responsePostData){
		String url = "";
		String method = "";
		String postData = "";
		String key = "";

		try {

			JSONObject j = new JSONObject(responsePostData);
			url= j.getString("url");
			method = j.getString("method");
			postData = j.optString("data");
			key = j.getString("key");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("KEY", key);
		API.dinamicRequest(this, url, method, postData, key, new ResponseCallbackKey() {
			@Override
			public int doAction(@NonNull String response, int statusCode, @NonNull String postData) {
			JSONObject json;
			try {
				// Status 0 and anything from 400 up count as failure; failures reach the page
				// through onResponseError, and 401 also opens login.
				if (statusCode < 400 && statusCode != 0) {
					json = new JSONObject(response);
					// The parsed response goes to the page before any native handling, so the page
					// sees every successful JSON reply even if reading status or data below
					// throws.
					call_onDataReceived(wv, json.toString(),postData);
					JSONObject j;

					String status = json.getString("status");
					String message = json.getString("message");

					if (status.equals("ok")) {

						// Only when the postData string contains "Cart" is the reply treated as a
						// cart and used to refresh the badge, totals and fees.
						if(postData.contains("Cart")) {
							if (!json.isNull("data")) {
							j = json.getJSONObject("data");
							// The stored count is the number of item entries, not the sum of
							// quantities: two items with qty 3 and 1 give "2".
							Utilities.setCartCount(j.getJSONArray("items").length() + "");
							updateCartCount();
							// bottombar
							int subtotal = j.getInt("subtotal");
							int total = j.getInt("total");
							boolean canCheckout = j.getBoolean("canCheckout");
							updateDataCart(total, canCheckout);

							// Rebuilt from scratch: with a subtotal of 50000, two fees and one
							// subsidy the list holds four rows, subtotal first and fees before
							// subsidies; the second constructor argument is true only for
							// subsidies.
							feesList.clear();
							feesList.add(new Fees_Model("Total Belanja", subtotal));
							// fees
							JSONArray fees = j.getJSONArray("fees");
							for (int i = 0; i < fees.length(); i++) {
								JSONObject ro = fees.getJSONObject(i);
								feesList.add(new Fees_Model(ro, false));
							}

							// subsidies
							JSONArray subsidies = j.getJSONArray("subsidies");
							for (int i = 0; i < subsidies.length(); i++) {
								JSONObject ro = subsidies.getJSONObject(i);
								feesList.add(new Fees_Model(ro, true));
							}

							if (feesAdapter != null) {
								feesAdapter.notifyDataSetChanged();
							}

						} else {
							// A null data object empties the fees and resets the total to 0 with
							// checkout disabled.
							feesList.clear();
							if (feesAdapter != null) {
								feesAdapter.notifyDataSetChanged();
							}
							updateDataCart(0, false);
						}

						}
					} else {
						// A non-ok status only shows the server message natively; the page already
						// received the reply through onDataReceived.
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
					}
				} else {
					if (statusCode == 401) {
						requireLogin();
					}
					call_onResponseError(wv, response, statusCode + "", postData);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
				return statusCode;
			}
		}, new ErrorCallbackKey() {
			@Override
			public void doAction(String postData) {
				// Transport failures reach the page as a synthetic 500 with a fixed message, so
				// page scripts can handle them like HTTP errors.
				try {
					Log.e("API", "RESPONSE ERROR CALLBACK");
					call_onResponseError(wv, "{\"message\":\"RESPONSE ERROR CALLBACK\"}", "500", postData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}



	/**
	 * Creates a new dialog on every call and overwrites the field, so hideLoadingDialog dismisses
	 * only the most recent one.
	 */
	private void showLoadingDialog() {
		try {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
		} catch (Throwable ignored) {

		}
	}

	/**
	 * Any failure, including no dialog having been created yet, is ignored.
	 */
	private void hideLoadingDialog() {
		try {
			progressDialog.dismiss();
		} catch (Throwable ignored) {

		}
	}


	/**
	 * Posts a console report; the reply is parsed and discarded, and transport errors are dropped.
	 */
	private void api_console_log(String param) {
		API.console_log_crash(this, param, new ResponseCallback() {
			@Override
			public int doAction(@NonNull String response, int statusCode) {
				try {
					JSONObject json = new JSONObject(response);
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

	public void call_init(final WebView webView, final String url) {
	}

	/**
	 * Posting to the WebView runs the javascript: load on the UI thread. The key query parameter,
	 * or an empty string when it is missing, is URL-encoded and passed to the page's getPostData.
	 */
	public void call_getPostData(final WebView webView, final String url) {
		webView.post(new Runnable() {
			public void run() {
				String key = "";

				try {
					String temp_key = Uri.parse(url).getQueryParameter("key");
					if (temp_key != null) {
						key = temp_key;
					}
				} catch (Throwable ex) {
				}

				String enkey = null;
				try {
					// URL-encoding keeps a quote in the key from ending the JavaScript string
					// literal early; a key "a b" is passed as "a+b".
					enkey = URLEncoder.encode(key, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				webView.loadUrl("javascript:getPostData('" + enkey + "')");

			}
		});
	}


	/**
	 * Shows the total after an "Rp " prefix via Utilities.formatNumber and stores canCheckout,
	 * painting the order button blue when checkout is allowed and grey otherwise.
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
	 * Does nothing until onCreateOptionsMenu has bound cartCount. The badge shows the item count
	 * of the cart stored in preferences, or 0 when none is stored.
	 */
	private void updateCartCount() {
		if (cartCount != null) {
			Cart thisCart = (Cart) SharedPreference.Get(this, getResources().getString(R.string.currentCart), Cart.class);
			if (thisCart==null) {
				cartCount.setText("0");
			} else {
				Log.d(Home_Activity.class.getSimpleName(), " cart count = "+ thisCart.items.size());
				cartCount.setText(String.valueOf(thisCart.items.size()));
			}
		}
	}

	/**
	 * Shakes the cart icon and flies img_animation from tvPaymentWaiting's on-screen position to
	 * the cart icon's over 850 ms, hiding it when the animation ends. cartImage is bound in
	 * onCreateOptionsMenu, so the menu must exist first.
	 */
	private void showAnimation(){
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		cartImage.startAnimation(shake);
		img_animation.setVisibility(View.VISIBLE);
		int [] from = new int[2];
		tvPaymentWaiting.getLocationOnScreen(from);
		final float mFromX = from[0];
		final float mFromY = from[1];

		Display d = getWindowManager().getDefaultDisplay();
		Point p = new Point();
		d.getSize(p);
		final int mScreenWidth = p.x;
		final int mScreenHeight = p.y;

		int [] to = new int[2];
		cartImage.getLocationOnScreen(to);
		float mToX = to[0];
		float mToY = to[1];

		Animation.AnimationListener listener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				img_animation.setVisibility(View.GONE);
				img_animation.clearAnimation();

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		};

		Animation mAnimation= new Animations().fromAtoB(mFromX, mFromY, mToX, mToY, listener, 850);
		img_animation.setAnimation(mAnimation);
		mAnimation.startNow();

	}

	/**
	 * Builds a translation in absolute coordinates with an anticipate-overshoot curve of tension
	 * 1, so the view pulls back slightly before moving and passes the target before settling on
	 * it.
	 */
	public class Animations {

		public Animation fromAtoB(float fromX, float fromY, float toX, float toY, Animation.AnimationListener listener, int animTime) {
			Animation mAnimation = new TranslateAnimation(
					Animation.ABSOLUTE, fromX, Animation.ABSOLUTE, toX,
					Animation.ABSOLUTE, fromY, Animation.ABSOLUTE, toY
			);
			mAnimation.setDuration(animTime);
			AnticipateOvershootInterpolator anInter = new AnticipateOvershootInterpolator(1);
			mAnimation.setInterpolator(anInter);
			if (listener!=null) {
				mAnimation.setAnimationListener(listener);
			}
			return mAnimation;
		}
	}



	/**
	 * Shows the success dialog for about two seconds, after which the timer dismisses it. However
	 * it is closed, by the timer or by cancelling, the dismiss listener then runs goToCart with
	 * nextStep.
	 */
	public void dialog_success(final String nextStep){
		try {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.cart_dialog_success);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (dialog!=null) {
						dialog.dismiss();
					}
				}
			});


			CountDownTimer cTimer = new CountDownTimer(2000, 1000) {
				public void onTick(long millisUntilFinished) {}

				public void onFinish() {
					try {
						dialog.dismiss();
					} catch (Throwable ignored) {
					}
				}
			};

			cTimer.start();


			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					goToCart(nextStep);
				}
			});
			dialog.show();
		} catch (Throwable ignored) {
		}

	}

	/**
	 * "to_cart" opens the cart screen; any other value, such as "continue_shopping", keeps the
	 * user here and plays the fly-to-cart animation.
	 */
	private void goToCart(String nextStep) {
		if (nextStep.equals("to_cart")) {
			startActivity(new Intent(this, Cart_Html_Activity.class));
		} else {
			showAnimation();
		}



	}

	/**
	 * Quantity picker. The counter starts from the last chosen count_cart rather than 1 because
	 * the field survives between dialogs; both add buttons close the dialog and call add_to_cart
	 * with the same deeplink, differing only in the next step.
	 */
	public void openDialog_Cart(String deeplink) {
		try {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.cart_dialog_new);

			final String deeplinkFinal = deeplink;

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});

			final TextView tv_number = (TextView) dialog.findViewById(R.id.tv_number);
			RelativeLayout btn_close = (RelativeLayout) dialog.findViewById(R.id.img_close);
			RelativeLayout btn_plus = (RelativeLayout) dialog.findViewById(R.id.btnPlus);
			RelativeLayout btn_min = (RelativeLayout) dialog.findViewById(R.id.btnMin);
			Button btn_add = (Button) dialog.findViewById(R.id.meddialog_btnAdd);
			Button btn_addMore = (Button) dialog.findViewById(R.id.meddialog_btnAddMore);

			tv_number.setText(count_cart + "");

			btn_min.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Minus stops at 1 and plus at 100, so 99 can step to 100 but no further.
					if (count_cart > 1) {
						count_cart=count_cart - 1;
						tv_number.setText(count_cart + "");
					}
				}
			});
			btn_plus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (count_cart < 100) {
						count_cart=count_cart + 1;
						tv_number.setText(count_cart + "");
					}
				}
			});
			btn_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			btn_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					add_to_cart(deeplinkFinal,"to_cart");
				}
			});
			btn_addMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					add_to_cart(deeplinkFinal,"continue_shopping");
				}
			});

			dialog.show();
		} catch (Throwable ignored) {
		}

	}


	/**
	 * The sku is read from the clicked URL, which can differ from the activity's own sku field;
	 * the quantity is the dialog's count_cart as a string.
	 */
	private void add_to_cart(String deeplink,final String next) {
		final Uri sURL = Uri.parse(deeplink);
		final String sku = sURL.getQueryParameter("sku");
		String qty= count_cart+"";
		Log.d("ADDTOCART", "deeplink" + deeplink);
		apiAddToCart(sku, qty,next);
	}


	/**
	 * On an ok reply, the item whose sku matches the added one is reported to Google Analytics as
	 * an add action and to AppsFlyer; then the badge count is set to the number of cart items and
	 * the success dialog is shown. Non-ok replies show the server message, 401 opens login, and
	 * other HTTP failures show nothing.
	 */
	private void apiAddToCart(final String sku, String qty, final String next) {
		API.apiAddToCart(sku, qty, new ResponseCallback() {
			@Override
			public int doAction(@NonNull String response, int statusCode) {
				JSONObject json;
				try {
					if (statusCode < 400 && statusCode != 0) {
						json = new JSONObject(response);
						JSONArray items;

						String status = json.getString("status");
						String message = json.getString("message");

						if (status.equals("ok")) {
							items = json.getJSONObject("data").getJSONArray("items");

							for (int i = 0; i < items.length(); i++) {
								JSONObject io = items.getJSONObject(i);
								String sku_analytic = io.getString("sku");
								if (sku.equals(sku_analytic)) {
									String product_id = io.getString("sku");
									String product_name = io.getString("name");
									String product_variant = io.getString("variant");
									String product_quantity = io.getString("qty");
									String product_price = io.getString("regularPrice");
									String product_brand = io.getString("brand");
									String product_category = io.getString("category");

									// Empty price or quantity strings are read as 0 before
									// parsing.
									if (product_price.equals("")) {
										product_price = "0";
									}

									double product_price_final = Double.parseDouble(product_price);

									if (product_quantity.equals("")) {
										product_quantity = "0";
									}

									int product_quantity_final = Integer.parseInt(product_quantity);

									final Product product = new Product()
											.setId(product_id)
											.setName(product_name).setCategory(product_category)
											.setVariant(product_variant).setBrand(product_brand)
											.setPrice(product_price_final)
											.setQuantity(product_quantity_final);

									ProductAction productAction = new ProductAction(ProductAction.ACTION_ADD);

									HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
											.addProduct(product)
											.setProductAction(productAction);

									mTracker.send(builder.build());

									analytics_Appsflyer(product_category, product_price_final, product_quantity_final);
								}

							}
							int total = items.length();
							Utilities.setCartCount(total + "");
							updateCartCount();
							dialog_success(next);
						} else {
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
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

	/**
	 * Sends af_add_to_cart in IDR with af_content_id taken from the activity's sku field; any
	 * error is caught so tracking cannot interrupt the cart flow.
	 */
	private void analytics_Appsflyer(String category, double price, int qty){
		String currency = "IDR";

		try {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_content_id", sku);
			eventValue.put("af_content_type", category);
			eventValue.put("af_price", price);
			eventValue.put("af_currency", currency);
			eventValue.put("af_quantity", qty);
			AppsFlyerLib.getInstance().trackEvent(this, "af_add_to_cart", eventValue);

		} catch (Throwable ignored) {
		}
	}


	/* -----------------------------------------------------------------------------------
	  *  Vaccine methods
	  * ----------------------------------------------------------------------------------- */

	private void addToVaksin() {

		// Adds the launching sku through the vaccine endpoint; an ok reply opens a fixed
		// custom-scheme deeplink through redirectDeeplink, otherwise the server message is shown
		// or, on 401, login opens.
		API.apiAddToVaksin(sku, new ResponseCallback() {
			@Override
			public int doAction(@NonNull String response, int statusCode) {
				JSONObject json;
				try {
					if (statusCode < 400 && statusCode != 0) {
						json = new JSONObject(response);

						String status = json.getString("status");
						String message = json.getString("message");

						if (status.equals("ok")) {

							redirectDeeplink("prosehat://address?act=select&api=vaksinasi");
						} else {
							Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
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



	/**
	 * Hands the deeplink to whatever activity handles ACTION_VIEW for it; when none does, the
	 * failure is ignored and nothing happens.
	 */
	private void redirectDeeplink(String deeplink){
		try{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(deeplink));
			startActivity(intent);

		}catch (Throwable e){

		}

	}


		/* -----------------------------------------------------------------------------------
     *  Toolbar and menu methods
     * ----------------------------------------------------------------------------------- */

	private void setToolBar() {
		// getQueryParameter leaves '+' as is, so it is replaced here: "Flu+Shot" shows as "Flu
		// Shot". A missing title makes replace throw on null; the catch logs it and the fallback
		// title is used.
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			String title = null;
			try {
				title = Uri.parse(deeplink).getQueryParameter("title");
				title = title.replace("+", " ");
			} catch (Throwable t) {
				Log.d("title error", t.toString());
			}

			if (title==null||title.equals("")) {
				title = "Detail Produk";
			}

			Log.d("title name", title.toString());
			getSupportActionBar().setTitle(title);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			try {
				// Reflection reaches the toolbar's private mTitleTextView to scroll a long title
				// as a marquee; a marquee only runs while the view is single-line and selected,
				// and a repeat limit of -1 repeats it forever. If the field is not found the title
				// is left as is.
				Field f = toolbar.getClass().getDeclaredField("mTitleTextView");
				f.setAccessible(true);
				TextView title_ = (TextView) f.get(toolbar);
				title_.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				title_.setFocusable(true);
				title_.setFocusableInTouchMode(true);
				title_.requestFocus();
				title_.setSingleLine(true);
				title_.setSelected(true);
				title_.setMarqueeRepeatLimit(-1);
			} catch (NoSuchFieldException ignored) {

			} catch (IllegalAccessException ignored) {

			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_toolbar_detail, menu);
		// Keranjang
		RelativeLayout rlCartClick = (RelativeLayout) MenuItemCompat.getActionView(menu.findItem(R.id.action_btn_cart));
		cartImage = (ImageView) rlCartClick.findViewById(R.id.action_btn_cart_icon);

		RelativeLayout icon2 = (RelativeLayout) rlCartClick.findViewById(R.id.rlCart);
		cartImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CatalogDetailVaksinActivity.this, Cart_Html_Activity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);

				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("Toolbar Menu")
						.setAction("Tap")
						.setLabel("Cart")
						.setNonInteraction(false)
						.build());
			}
		});
		cartCount = (TextView) rlCartClick.findViewById(R.id.action_btn_cart_count);

		// onResume can run before the menu exists, while cartCount is still null, so the badge is
		// filled here as well.
		updateCartCount();

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The up arrow closes this screen instead of navigating to a parent.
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



	/* -----------------------------------------------------------------------------------
     *  Analytics methods
     * ----------------------------------------------------------------------------------- */

	private void sendAnalytics_Checkout(Cart thisCart, String coupon) {
		try {
			ProductAction productAction = new ProductAction(ProductAction.ACTION_CHECKOUT)
					.setCheckoutStep(1);

			HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();

			// Add the checkout action with its step number to the hit.
			builder.setProductAction(productAction);

			for (Cart.CartItem item : thisCart.items) {
				if (item != null && item.drug != null) {
					final Product product = new Product()
							.setId(item.drug.sku)
							.setName(item.drug.name)
							.setCategory(item.drug.category)
							.setBrand(item.drug.brand)
							.setVariant(item.drug.variant)
							.setCouponCode(coupon)
							.setPrice(item.drug.regularPrice)
							.setQuantity(item.qty);

					builder.addProduct(product);
				}
			}

			mTracker.setScreenName("checkoutStep1");
			mTracker.send(builder.build());
		} catch (Throwable t) {
		}
	}


	/**
	 * Handles analytics JSON from the page by its type field: detail sends a product detail view
	 * and an AppsFlyer af_content_view, update sends a remove hit for the old item then an add hit
	 * for the new one, and remove sends a remove hit. Unknown types do nothing.
	 */
	public void sendAnalytics(String analyticsData){
		try {
			JSONObject obj = new JSONObject(analyticsData);
			String key_object = obj.getString("type");
			if(key_object.equals("detail")) {
				JSONObject temp = obj.getJSONObject("data");
				final Product product = new Product()
						.setId(temp.getString("sku"))
						.setName(temp.getString("name")).setCategory(temp.getString("category"))
						.setBrand(temp.getString("brand")).setVariant(temp.getString("variant"));

				ProductAction productAction = new ProductAction(ProductAction.ACTION_DETAIL);
				HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
						.addProduct(product)
						.setProductAction(productAction);

				// The screen name becomes the product name and stays on the tracker for later hits
				// until onResume sets it again.
				mTracker.setScreenName(temp.getString("name"));
				mTracker.send(builder.build());

				//Appsflyer analytics
				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("af_content_id", temp.getString("sku"));
				eventValue.put("af_content_type", temp.getString("category"));
				eventValue.put("af_currency", "IDR");
				// Uses BaseActivity's static context rather than this activity.
				AppsFlyerLib.getInstance().trackEvent(BaseActivity.context, "af_content_view", eventValue);

			}

			if(key_object.equals("update")) {
				JSONObject temp2 = obj.getJSONObject("data");
				JSONObject data_dummy_old = temp2.getJSONObject("old");
				JSONObject data_dummy_new = temp2.getJSONObject("new");
				// Errors here are caught separately, so a bad old or new entry ends this update
				// without reaching the outer catch.
				try {
					final Product oldProduct = new Product()
							.setId(data_dummy_old.getString("sku"))
							.setName(data_dummy_old.getString("name")).setCategory(data_dummy_old.getString("category"))
							.setVariant(data_dummy_old.getString("variant")).setBrand(data_dummy_old.getString("brand"))
							.setPrice(data_dummy_old.getInt("regularPrice")).setQuantity(data_dummy_old.getInt("qty"));

					ProductAction productAction = new ProductAction(ProductAction.ACTION_REMOVE);
					HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
							.addProduct(oldProduct)
							.setProductAction(productAction);

					mTracker.send(builder.build());

					final Product product = new Product()
							.setId(data_dummy_new.getString("sku"))
							.setName(data_dummy_new.getString("name")).setCategory(data_dummy_new.getString("category"))
							.setVariant(data_dummy_new.getString("variant")).setBrand(data_dummy_new.getString("brand"))
							.setPrice(data_dummy_new.getInt("regularPrice")).setQuantity(data_dummy_new.getInt("qty"));

					ProductAction productAction2 = new ProductAction(ProductAction.ACTION_ADD);
					HitBuilders.ScreenViewBuilder builder2 = new HitBuilders.ScreenViewBuilder()
							.addProduct(product)
							.setProductAction(productAction2);

					mTracker.send(builder2.build());

				} catch (Throwable ignored) {

				}
			}

			if(key_object.equals("remove")) {

				JSONObject temp3 = obj.getJSONObject("data").getJSONObject("item");

				final Product product = new Product()
						.setId(temp3.getString("sku"))
						.setName(temp3.getString("name")).setCategory(temp3.getString("category"))
						.setVariant(temp3.getString("variant")).setBrand(temp3.getString("brand"))
						.setPrice(temp3.getInt("regularPrice")).setQuantity(temp3.getInt("qty"));

				ProductAction productAction = new ProductAction(ProductAction.ACTION_REMOVE);
				HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
						.addProduct(product)
						.setProductAction(productAction);

				mTracker.send(builder.build());

			}

		}catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Page scripts call these methods on a WebView background thread, not the UI thread, so
	 * apiDinamic and sendAnalytics start there too.
	 */
	class MyJavaScriptInterface {
		@JavascriptInterface
		public void androidCallback(String result) {
			Log.e("WEB_VIEW CALLBACK", result);
			apiDinamic(result);
		}
		@JavascriptInterface
		public void analyticsCallback(String result) {
			Log.e("WEB_VIEW CALLBACK", result);
			sendAnalytics(result);
		}
	}

	/**
	 * Base64 keeps quotes and newlines in the response from breaking the single-quoted JavaScript
	 * argument, and JSONObject.quote escapes the request string: a response {"a":1} is passed as
	 * eyJhIjoxfQ==.
	 */
	public void call_onDataReceived(final WebView webView, final String response, final String st) {
		try {
			webView.post(new Runnable() {
				public void run() {
					String temp = Base64.encodeToString(response.getBytes(), Base64.NO_WRAP);
					webView.loadUrl("javascript:onDataReceived(" + JSONObject.quote(st) + ",'" + temp + "')");
				}
			});
		} catch (Exception ignored) {

		}
	}

	/**
	 * Same encoding as onDataReceived plus the status, which is passed unescaped; this class's
	 * callers only pass a numeric code or "500".
	 */
	public void call_onResponseError(final WebView webView, final String response, final String status, final String postData) {
		webView.post(new Runnable() {
			public void run() {
				String temp = Base64.encodeToString(response.getBytes(), Base64.NO_WRAP);
				webView.loadUrl("javascript:onResponseError(" + JSONObject.quote(postData) + ",'" + temp + "','" + status + "')");
			}
		});
	}

	/**
	 * URL-encodes the tapped label before handing it to onAlertButtonClick; "Yes please" arrives
	 * as "Yes+please".
	 */
	public void call_responseDialog(final WebView webView, final String response) {
		webView.post(new Runnable() {
			public void run() {
				String txt = null;
				try {
					txt = URLEncoder.encode(response, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				webView.loadUrl("javascript:onAlertButtonClick('" + txt + "')");
			}
		});
	}

	/**
	 * Passes the whole analytics URL, URL-encoded, to the page's getAnalyticsData.
	 */
	public void call_responseAnalytic(final WebView webView, final String url) {
		webView.post(new Runnable() {
			public void run() {
				String enkey = null;
				try {
					enkey = URLEncoder.encode(url, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				webView.loadUrl("javascript:getAnalyticsData('" + enkey + "')");

			}
		});
	}
	/**
	 * Splits the labels on '|': one or two labels use the confirm dialog, three use the list
	 * dialog, and any other count shows nothing. A missing buttons parameter throws, which the
	 * caller's catch ignores.
	 */
	public void dialog_alert(String title,String message,String button,MyCallback callback){
		//confirm with choices

		String [] buttons = button.split("\\|");
		//1 button
		if(buttons.length==1){
			dialog_info_confirm(title,message,buttons,callback);

		}else if(buttons.length==2){
			dialog_info_confirm(title,message,buttons,callback);

		}else if(buttons.length==3){
			dialog_list(title,message,buttons,callback);

		}
	}

	/**
	 * Not cancelable, so a button must be chosen. The first label goes on the yes button and the
	 * second, if present, on the no button, which is hidden otherwise; each button dismisses and
	 * returns its label. An empty or null title or message hides its view.
	 */
	private void dialog_info_confirm(String title, String message, final String[] buttons, final MyCallback callback){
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
			dialog.setCancelable(false);

			TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
			TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
			Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
			Button btnNo = (Button) dialog.findViewById(R.id.btnNo);

			if(title!=null&&!title.equals("")){
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(title);
			}else {
				tvTitle.setVisibility(View.GONE);
			}
			if(message!=null&&!message.equals("")){
				tvMessage.setVisibility(View.VISIBLE);
				tvMessage.setText(message);
			}else {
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
			if(buttons.length==2) {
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

		} catch (Exception ignored) {

		}
	}

	/**
	 * Three-button variant that expects exactly the three labels dialog_alert passes; each button
	 * dismisses the dialog and returns its own label, and an empty or null title or message hides
	 * its view.
	 */
	public void dialog_list(String title,String message,final String[]buttons,final MyCallback callback){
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
			TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
			TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
			Button btn1 = (Button) dialog.findViewById(R.id.btn1);
			Button btn2 = (Button) dialog.findViewById(R.id.btn2);
			Button btn3 = (Button) dialog.findViewById(R.id.btn3);

			if(title!=null&&!title.equals("")){
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(title);
			}else {
				tvTitle.setVisibility(View.GONE);
			}
			if(message!=null&&!message.equals("")){
				tvMessage.setVisibility(View.VISIBLE);
				tvMessage.setText(message);
			}else {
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

		} catch (Exception ignored) {

		}
	}

	private void setNavigation(){
	}

}
