/*
 * Shows the signed-in user's shopping cart as the server reports it, and lets the user change
 * quantities, remove items, apply or clear a wallet voucher, pick a delivery interval and move on
 * to checkout. The three server calls getData, updateCartAPI and updateVoucher each rebuild the
 * whole cart state from the response (items, subtotal, total, shipping info, info rows and voucher
 * fields) and then call setData, which repaints the list, the voucher rows and the totals. The
 * voucher picker is a managed dialog filled by getVoucherWalletList. Checkout first saves the cart
 * to the server, stores the returned shipping options in a static list, then opens the login or
 * order screen. Each resume reschedules three local reminder notifications while the cart holds
 * items.
 */
package com.velnemex.prosehat;

import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.velnemex.prosehat.adapter.CartListAdapter;
import com.velnemex.prosehat.adapter.InfoCartAdapter;
import com.velnemex.prosehat.adapter.ReferralCodeAdapterListview;
import com.velnemex.prosehat.adapter.ShippingInfoAdapter;
import com.velnemex.prosehat.app.AnalyticsApplication;
import com.velnemex.prosehat.app.AppConstans;
import com.velnemex.prosehat.app.BaseActivity;
import com.velnemex.prosehat.model.Cart;
import com.velnemex.prosehat.model.CartTemp;
import com.velnemex.prosehat.model.Drug;
import com.velnemex.prosehat.model.InfoModel;
import com.velnemex.prosehat.model.ReferralVoucher;
import com.velnemex.prosehat.model.Shipping;
import com.velnemex.prosehat.model.ShippingInfo;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;
import com.velnemex.prosehat.view.DialogResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own cart rows. onRemoveCartItem, onRemoveCartItemNoData and
 * openDialog are public, so code outside this class can reach them; inside this class only
 * onItemClick calls openDialog.
 */
public class Cart_Activity extends BaseActivity implements AdapterView.OnItemClickListener
{
	
	/**
	 * Analytics tracker taken from the application in onCreate; used for screen views and for the
	 * remove, add and checkout product hits.
	 */
	private Tracker mTracker;
	private AnalyticsApplication application;
	/**
	 * Read from preferences on every onResume; orderNow sends the user to login while it is null.
	 */
	private User user;
	private ListView lstCart;
	private TextView txtTotal, txtLabelTotal, txtLabelTotalVocher, txtEmptyCart;
	private CartListAdapter cartAdapter;
	private RelativeLayout containerTotalEstimates,containerSubscription;
	private View footerView;
	private LinearLayout btnCancelCart, linearWallet,linearCodeVoucher,linearTotPerkiraanBiayaDompet;
	private CheckBox checkboxSubscription;
	private TextView txtSubscription, tvNominalVoucher, tvTitleCodeVoucher, tvTotPerkiraanBiayaDompet;
	private Spinner spinnerSubscription;
	/**
	 * Set from the "voucher" object of each cart response and sent as the coupon at checkout;
	 * becomes "" when a response carries no voucher.
	 */
	private String currentCouponCode;
	private String currentCouponType;    
	/**
	 * Starts at 0 but becomes null when a response has no voucher or the voucher view is hidden,
	 * so every reader checks for null before comparing it with 0.
	 */
	private Float currentCouponValue = Float.valueOf(0);
	private Float currentCouponCap;
	/**
	 * Last cart parsed from a server response; each response replaces it with a new object rather
	 * than editing the old one.
	 */
	private Cart cart;
	private ProgressDialog progressDialog;
	/**
	 * Backing list of CartListAdapter. setData clears and refills this same instance from
	 * cart.items, and the removal and cancel paths edit it directly.
	 */
	private List<Cart.CartItem> cartItems = new ArrayList<Cart.CartItem>();
    private ProgressBar progressBar;
    /**
     * Server "subtotal", shown as the main total; cartTotalFinal holds the server "total", shown
     * only on the voucher row.
     */
    private Float cartTotal = Float.valueOf(0);
    private Float cartTotalFinal = Float.valueOf(0);
	/**
	 * Vouchers with status "available" from the wallet call; a row position in the voucher dialog
	 * is used directly as an index here.
	 */
	private List<ReferralVoucher> referralVoucherList = new ArrayList<ReferralVoucher>();
	private TextView priceWarninglayout;
	/**
	 * Views inside voucher dialog 0, kept in fields because the wallet response callback fills
	 * them after onCreateDialog has returned.
	 */
	private ListView dialogListView;
	private ProgressBar dialogProgressBar;
	private TextView dialogNoVouchersText;
	/**
	 * Code of the voucher last picked in the dialog; it is the coupon code sendAnalytics attaches
	 * to checkout products, and stays null until a pick is made.
	 */
	private String voucherCode;
    private RecyclerView rcShipping;
    private ShippingInfoAdapter shippingInfoAdapter;
    /**
     * Rebuilt by orderCheckout from the "validShipping" strings and passed to the order screen.
     */
    private ArrayList<Shipping> shippingList  =  new ArrayList<>();
    private ArrayList<ShippingInfo> shippingInfoList  =  new ArrayList<>();
    private ArrayList<InfoModel> infoList  =  new ArrayList<>();
    private InfoCartAdapter infoCartAdapter;


    private TextView txtDeliveryDesc, txtDeliveryFee;
	private RelativeLayout containerDeliveryFee;
    private RecyclerView rcInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Every findViewById below needs this layout to be set first.
		setContentView(R.layout.cart_activity);
		application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        AppsFlyerLib.getInstance().sendDeepLinkData(this);
        
        // A missing flag counts as false, so the order mode saved for the order screen is the
        // reorder mode only when the flag was stored as true.
        Boolean currentCartIsReorder = (Boolean) SharedPreference.Get(this, getString(R.string.currentCartIsReorder), Boolean.class);
        if ((currentCartIsReorder == null ? false : currentCartIsReorder.booleanValue())) {
            SharedPreference.Save(this, getResources().getString(R.string.cache_current_ordermode), NewOrder_Activity.MODE_REORDER);
        } else {
            SharedPreference.Save(this, getResources().getString(R.string.cache_current_ordermode), NewOrder_Activity.MODE_CART);
        }
        
        this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        if (getSupportActionBar()!=null){
            this.getSupportActionBar().setTitle("Keranjang Belanja");

            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Inflated without a parent and attached as a list footer; it holds the cancel-cart row,
		// which is why that row is looked up in footerView further down.
		footerView = (View) getLayoutInflater().inflate(R.layout.cart_component_footer, null);
		
		lstCart = (ListView) findViewById(R.id.cart_list);
		if (lstCart != null) {
			// On older Android versions a footer must be added before setAdapter, which setData
			// calls later.
			lstCart.addFooterView(footerView);
		}
		txtTotal = (TextView) findViewById(R.id.cart_txtTotal);
		txtLabelTotal = (TextView) findViewById(R.id.cart_lblTotal);
		txtLabelTotalVocher = (TextView) findViewById(R.id.txtLabelTotalVocher);
		txtEmptyCart = (TextView) findViewById(R.id.txtEmptyCart);
		containerTotalEstimates = (RelativeLayout) findViewById(R.id.containerTotalEstimates);

		
        linearWallet = (LinearLayout) findViewById(R.id.llGunakanDompetProsehat);
        linearCodeVoucher = (LinearLayout) findViewById(R.id.llCodeVoucher);
        linearTotPerkiraanBiayaDompet = (LinearLayout) findViewById(R.id.llTotPerkiraanBiayaByDompet);
        tvNominalVoucher = (TextView) findViewById(R.id.tvNominalVoucher);
        tvTitleCodeVoucher = (TextView) findViewById(R.id.tvTitleCodeVoucher);
        tvTotPerkiraanBiayaDompet = (TextView) findViewById(R.id.tvTotPerkiraanBiayaDompet);

        final ImageView deleteImage = (ImageView) findViewById(R.id.imgDelete);

		checkboxSubscription = (CheckBox) findViewById(R.id.checkboxSubscription);
		txtSubscription = (TextView) findViewById(R.id.txtSubscription);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		// Logged-in users get managed dialog 0, built in onCreateDialog. Otherwise requireLogin
		// opens the login screen and finishes this activity, and the toast and tracking calls
		// below still run.
		if (linearWallet != null) {
			linearWallet.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					if (Utilities.isLoggedIn()) {
                        // call popup dompet Prosehat

                        Cart_Activity.this.showDialog(0);

                        Utilities.track("CART_USE_WALLET_TAP", null);
                        Cart_Activity.this.trackEvent("CART", "TAP BUTTON", "USE WALLET", 1, true);
                    } else {
                        requireLogin();
                        Utilities.toast(Cart_Activity.this, "Silahkan login lebih dulu");
                        Utilities.track("CART_USE_WALLET_TAP_NOT_LOGGED_IN", null);
                        Cart_Activity.this.trackEvent("CART", "TAP BUTTON", "USE WALLET NOT LOGGED IN", 1, true);
                    }
				}				
			});
		}
		
		
		// Tapping the label forwards to the checkbox so both go through the same toggle handler.
		txtSubscription.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				checkboxSubscription.performClick();
			}
		});
		
		checkboxSubscription.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toggleSubscriptionLayer();
			}
		});

		// Sending an empty code asks the server to drop the voucher; the response then rebuilds
		// the cart without one.
		if (deleteImage != null) {
            deleteImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    updateVoucher("");
                }
            });
        }
        
        
		containerSubscription = (RelativeLayout) findViewById(R.id.containerSubscription);
		spinnerSubscription = (Spinner) findViewById(R.id.spinnerSubscription);
        // Spinner labels come from one array and the stored interval numbers from
        // subscriptionOptionsValues; the two arrays are read by the same index.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.subscriptionOptions, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSubscription.setAdapter(adapter);
		spinnerSubscription.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// The number at the chosen position is stored, not the label: picking position 1
				// saves interval[1].
				int[] interval = getResources().getIntArray(R.array.subscriptionOptionsValues);
				SharedPreference.Save(Cart_Activity.this, getString(R.string.currentSubscriptionInterval), interval[position]);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
		
		});
		
		// The saved interval is copied into a local before performClick, because performClick runs
		// toggleSubscriptionLayer, which saves the number at the spinner's current position. The
		// loop then looks for the index whose number equals the copied value and selects it, and
		// the selection listener saves that number again. A value with no match leaves the spinner
		// where it is.
		Integer currentSubscriptionInterval = (Integer) SharedPreference.Get(this, getString(R.string.currentSubscriptionInterval),	Integer.class);
		if (currentSubscriptionInterval != null && currentSubscriptionInterval > 0) {
			int[] interval = getResources().getIntArray(R.array.subscriptionOptionsValues);
			checkboxSubscription.performClick();
			for (int i = 0; i < interval.length; i++) {
				if (interval[i] == currentSubscriptionInterval) {
					spinnerSubscription.setSelection(i);
					break;
				}
			}
		}
		
		Button btnNext = (Button) findViewById(R.id.cart_btnNext);
		if (btnNext != null) {
			btnNext.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Checkout starts with a server save of the cart; see orderCheckout.
					orderCheckout();
				}
			});
		}
		
		btnCancelCart = (LinearLayout) footerView.findViewById(R.id.llCancelCart);
		btnCancelCart.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cancelCart();
			}
		});

        // Bound to shippingInfoList. The response handlers clear and refill that same list and
        // notify this adapter instead of creating a new one.
        rcShipping = (RecyclerView) findViewById(R.id.rcShipping);
        shippingInfoAdapter = new ShippingInfoAdapter(this, shippingInfoList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        if (rcShipping != null) {
            rcShipping.setLayoutManager(mLayoutManager);
            rcShipping.smoothScrollToPosition(0);
            rcShipping.setFocusable(false);
            rcShipping.setItemAnimator(new DefaultItemAnimator());
            rcShipping.setAdapter(shippingInfoAdapter);
        }

        // Bound to infoList in the same way as the shipping list above.
        rcInfo = (RecyclerView) findViewById(R.id.rcInfo);
        infoCartAdapter = new InfoCartAdapter(this, infoList);
        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(getApplicationContext());
        if (rcInfo != null) {
            rcInfo.setLayoutManager(mLayoutManager2);
            rcInfo.smoothScrollToPosition(0);
            rcInfo.setFocusable(false);
            rcInfo.setItemAnimator(new DefaultItemAnimator());
            rcInfo.setAdapter(infoCartAdapter);
        }

        // Runs last because the response callback writes to the views, adapters and lists set up
        // above.
        getData();
        
    }

    /**
     * Hides the cart list behind the progress bar for the first load; edits use the modal dialog
     * instead.
     */
    private void showLoading() {
        lstCart.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        lstCart.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }


	/**
	 * Opens a new progress dialog only when none is showing, so nested calls do not stack dialogs.
	 * Any Throwable is ignored, so a failure to show the dialog does not stop the request that
	 * follows.
	 */
	private void showLoadingDialog()
	{
		try {
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = ProgressDialog.show(this, null, getString(R.string.progress_dialog_please_wait));
			}
		} catch (Throwable t) {
			
		}
	}
	
	/**
	 * Dismisses only a dialog that is showing; errors are ignored in the same way as when showing
	 * it.
	 */
	private void hideLoadingDialog()
	{
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Throwable t) {
			
		}
	}


	/**
	 * Loads the cart from the server and rebuilds all cart state from the reply. updateCartAPI and
	 * updateVoucher parse their replies with the same steps, so a change to the response format
	 * has to be made in all three.
	 */
	private void getData() {
        showLoading();


        API.getCart(new ResponseCallback() {
            @Override
            public int doAction(String response, int statusCode) {
                // Runs before any status check, so the list comes back even when the reply is an
                // error or cannot be parsed.
                hideLoading();

                try{
                    // A 401 opens login, which finishes this activity, so nothing is parsed.
                    if (statusCode == 401) {
                        requireLogin();
                        return statusCode;
                    }

                    JSONObject jResult = new JSONObject(response);
                    String status = jResult.getString("status");
                    if(status.equals("ok")){
                        // A null "data" means an empty cart: items, shipping info and info rows
                        // are all cleared, while the totals and voucher fields keep their previous
                        // values.
                        if (jResult.isNull("data")) {
                            cart = new Cart();
                            cart.items = new ArrayList<Cart.CartItem>();  
                            shippingInfoList.clear();
                            shippingInfoAdapter.notifyDataSetChanged();
                            infoList.clear();
                            infoCartAdapter.notifyDataSetChanged();
                        } else {
                            JSONObject jData = jResult.getJSONObject("data");
                            JSONArray jItems = jData.getJSONArray("items");
                            cart = new Cart();
                            cart.items = new ArrayList<Cart.CartItem>();
                            // Each entry yields one CartItem; the Drug is built from the whole
                            // entry object and the quantity from its "qty" field.
                            for (int i=0; i<jItems.length(); i++) {
                                JSONObject jItem =  jItems.getJSONObject(i);
                                Cart.CartItem cItem = cart.instantiateCartItem();
                                cItem.drug = new Drug(jItem);
                                cItem.qty = jItem.getInt("qty");
                                cart.items.add(cItem);
                            }
                            // Both totals arrive as JSON strings and are parsed, e.g. "150000"
                            // becomes 150000.0.
                            cartTotal = Float.parseFloat(jData.getString("subtotal"));
                            cartTotalFinal = Float.parseFloat(jData.getString("total"));
                            // The shipping list is replaced only when the key is present and not
                            // null; otherwise the previous rows stay on screen.
                            if (!jData.isNull("shippingInfo")) {
                                shippingInfoList.clear();
                                JSONArray jShippingInfo = jData.getJSONArray("shippingInfo");
                                for (int j = 0; j < jShippingInfo.length(); j++) {
                                    JSONObject jVirtualData = jShippingInfo.getJSONObject(j);
                                    shippingInfoList.add(new ShippingInfo(jVirtualData));
                                }
                                shippingInfoAdapter.notifyDataSetChanged();
                            }
                            // Same rule as for shipping info: without an "info" value the old info
                            // rows remain.
                            if (!jData.isNull("info")) {
                                infoList.clear();
                                JSONArray jInfo = jData.getJSONArray("info");
                                for (int k = 0; k < jInfo.length(); k++) {
                                    JSONObject jVirtualData = jInfo.getJSONObject(k);
                                    infoList.add(new InfoModel(jVirtualData));
                                }
                                infoCartAdapter.notifyDataSetChanged();
                            }

                            // With a voucher all four coupon fields come from the response;
                            // without one the code becomes "" and the rest null, which setData
                            // reads as having no voucher.
                            if (!jData.isNull("voucher")) {
                                JSONObject jVoucher = jData.getJSONObject("voucher");
                                currentCouponCode = jVoucher.getString("voucher_code");
                                currentCouponType = jVoucher.getString("type");
                                currentCouponValue = Float.parseFloat(jVoucher.getString("nominal"));
                                currentCouponCap = Float.parseFloat(jVoucher.getString("cap"));
                            } else {
                                currentCouponCode = "";
                                currentCouponValue = null;
                                currentCouponType = null;
                                currentCouponCap = null;
                            }
                        }
                        // Runs for both the empty and the filled branch so an emptied cart is
                        // repainted too.
                        setData();
                    }
                    else {
                        // A non-"ok" status shows the server message and leaves the screen as it
                        // was.
                        String msg = jResult.getString("message");
                        showInfoDialog(msg);
                    }

                }catch ( JSONException errJ) {
                    // Parse errors are only logged; setData is skipped, so the screen keeps its
                    // last state.
                    Log.d("response",errJ.toString());
                }
                return statusCode;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                // The failure callback only restores the list; no message is shown unless hiding
                // the loader itself throws.
                try {
                    hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends one item change to the server. Callers in this class pass "remove" with the item's
     * current quantity, or "update" with the new quantity from the picker. The reply is parsed in
     * the same way as in getData and replaces the whole cart.
     */
    private void updateCartAPI(String type,String sku, final int qty) {
        showLoadingDialog();

        API.updateItemCart(type,sku,qty,new ResponseCallback() {

            @Override
            public int doAction(String response, int statusCode) {

                hideLoadingDialog();
                // Unlike getData and updateVoucher, the 401 check sits outside the try, which
                // makes no difference since requireLogin throws no JSONException.
                if (statusCode == 401) {
                    requireLogin();
                    return statusCode;
                }

                try{

                    JSONObject jResult = new JSONObject(response);
                    String status = jResult.getString("status");
                    if(status.equals("ok")){

                        if (jResult.isNull("data")) {
                            cart = new Cart();
                            cart.items = new ArrayList<Cart.CartItem>();
                            shippingInfoList.clear();
                            shippingInfoAdapter.notifyDataSetChanged();
                            infoList.clear();
                            infoCartAdapter.notifyDataSetChanged();
                        } else {
                            JSONObject jData = jResult.getJSONObject("data");
                            JSONArray jItems = jData.getJSONArray("items");
                            cart = new Cart();
                            cart.items = new ArrayList<Cart.CartItem>();
                            for (int i=0; i<jItems.length(); i++) {
                                JSONObject jItem =  jItems.getJSONObject(i);
                                Cart.CartItem cItem = cart.instantiateCartItem();
                                cItem.drug = new Drug(jItem);
                                cItem.qty = jItem.getInt("qty");
                                cart.items.add(cItem);

                            }

                            cartTotal = Float.parseFloat(jData.getString("subtotal"));
                            cartTotalFinal = Float.parseFloat(jData.getString("total"));

                            if (!jData.isNull("shippingInfo")) {
                                shippingInfoList.clear();
                                JSONArray jShippingInfo = jData.getJSONArray("shippingInfo");
                                for (int j = 0; j < jShippingInfo.length(); j++) {
                                    JSONObject jVirtualData = jShippingInfo.getJSONObject(j);
                                    shippingInfoList.add(new ShippingInfo(jVirtualData));
                                }
                                shippingInfoAdapter.notifyDataSetChanged();
                            }
                            if (!jData.isNull("info")) {
                                infoList.clear();
                                JSONArray jInfo = jData.getJSONArray("info");
                                for (int k = 0; k < jInfo.length(); k++) {
                                    JSONObject jVirtualData = jInfo.getJSONObject(k);
                                    infoList.add(new InfoModel(jVirtualData));
                                }
                                infoCartAdapter.notifyDataSetChanged();
                            }

                            if (!jData.isNull("voucher")) {
                                JSONObject jVoucher = jData.getJSONObject("voucher");
                                currentCouponCode = jVoucher.getString("voucher_code");
                                currentCouponType = jVoucher.getString("type");
                                currentCouponValue = Float.parseFloat(jVoucher.getString("nominal"));
                                currentCouponCap = Float.parseFloat(jVoucher.getString("cap"));
                            } else {
                                currentCouponCode = "";
                                currentCouponValue = null;
                                currentCouponType = null;
                                currentCouponCap = null;
                            }
                        }
                        // The whole cart is redrawn from the reply, not patched locally, so totals
                        // and voucher always match what the server computed.
                        setData();
                    } else {
                        String msg = jResult.getString("message");
                        showInfoDialog(msg);
                    }
                }catch ( JSONException  error) {
                    Log.d("response",error.toString());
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
                    Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Applies a voucher code, or removes the voucher when the code is empty. Whether a voucher
     * ends up shown depends only on the "voucher" object in the reply, not on the code sent.
     */
    private void updateVoucher(String voucherCode) {
        showLoadingDialog();

        API.updateVoucherCart(voucherCode,new ResponseCallback() {

            @Override
            public int doAction(String response, int statusCode) {

                hideLoadingDialog();

				try{

                    if (statusCode == 401) {
                        requireLogin();
                        return statusCode;
                    }

                    JSONObject jResult = new JSONObject(response);
                    String status = jResult.getString("status");
                    if(status.equals("ok")){
                        if (jResult.isNull("data")) {
                            cart = new Cart();
                            cart.items = new ArrayList<Cart.CartItem>();
                            shippingInfoList.clear();
                            shippingInfoAdapter.notifyDataSetChanged();
                            infoList.clear();
                            infoCartAdapter.notifyDataSetChanged();
                        } else {
                            JSONObject jData = jResult.getJSONObject("data");
                            JSONArray jItems = jData.getJSONArray("items");
                            cart = new Cart();
                            cart.items = new ArrayList<Cart.CartItem>();
                            for (int i=0; i<jItems.length(); i++) {
                                JSONObject jItem =  jItems.getJSONObject(i);
                                Cart.CartItem cItem = cart.instantiateCartItem();
                                cItem.drug = new Drug(jItem);
                                cItem.qty = jItem.getInt("qty");
                                cart.items.add(cItem);
                            }

                            cartTotal = Float.parseFloat(jData.getString("subtotal"));
                            cartTotalFinal = Float.parseFloat(jData.getString("total"));

                            if (!jData.isNull("shippingInfo")) {
                                shippingInfoList.clear();
                                JSONArray jShippingInfo = jData.getJSONArray("shippingInfo");
                                for (int j = 0; j < jShippingInfo.length(); j++) {
                                    JSONObject jVirtualData = jShippingInfo.getJSONObject(j);
                                    shippingInfoList.add(new ShippingInfo(jVirtualData));
                                }
                                shippingInfoAdapter.notifyDataSetChanged();
                            }
                            if (!jData.isNull("info")) {
                                infoList.clear();
                                JSONArray jInfo = jData.getJSONArray("info");
                                for (int k = 0; k < jInfo.length(); k++) {
                                    JSONObject jVirtualData = jInfo.getJSONObject(k);
                                    infoList.add(new InfoModel(jVirtualData));
                                }
                                infoCartAdapter.notifyDataSetChanged();
                            }

                            if (!jData.isNull("voucher")) {
                                JSONObject jVoucher = jData.getJSONObject("voucher");
                                currentCouponCode = jVoucher.getString("voucher_code");
                                currentCouponType = jVoucher.getString("type");
                                currentCouponValue = Float.parseFloat(jVoucher.getString("nominal"));
                                currentCouponCap = Float.parseFloat(jVoucher.getString("cap"));
                            } else {
                                currentCouponCode = "";
                                currentCouponValue = null;
                                currentCouponType = null;
                                currentCouponCap = null;
                            }
                        }
                        setData();
                    } else {
                        String msg = jResult.getString("message");
                        showInfoDialog(msg);
                    }
                }catch ( JSONException error) {
                    Log.d("response",error.toString());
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
                    Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

	/**
	 * Saves the cart to preferences, copies its items into the adapter's list, shows or hides the
	 * voucher rows, then installs a fresh adapter and refreshes the empty state and the total. The
	 * order matters: checkCartContent hides the wallet and voucher rows for an empty cart after
	 * the voucher branch may have shown them.
	 */
	private void setData()
	{


		SharedPreference.Save(this, getResources().getString(R.string.currentCart), cart);
		// A null cart is swapped for an empty one and the stored coupon keys are cleared, so later
		// code can read cart.items without a null check.
		if (cart == null) {
			cart = new Cart();
            SharedPreference.Clear(this, getString(R.string.currentCoupon));
            SharedPreference.Clear(this, getString(R.string.currentCouponValue));
			btnCancelCart.setVisibility(View.GONE);
		} else {
			cartItems.clear();
			cartItems.addAll(cart.items);
            // A value above 0 together with a code shows the voucher rows; null resets the value
            // to 0 and hides them, and hideVoucherUsedView sets it back to null. A value of
            // exactly 0 falls through both branches and leaves the rows as they were.
            if (currentCouponValue != null) {
                if (currentCouponValue > 0 && currentCouponCode != null) {
                    showVoucherUsedView(currentCouponType, currentCouponCap, currentCouponCode, currentCouponValue);
                }
            } else {
                currentCouponValue = Float.valueOf(0);
                hideVoucherUsedView();
            }
			btnCancelCart.setVisibility(View.GONE);
        }
        // A new adapter is built on every refresh over the same cartItems list, with this activity
        // passed in as well.
        cartAdapter = new CartListAdapter(this, R.layout.cart_listitem_drug, cartItems, this);

        lstCart.setFooterDividersEnabled(false);
        lstCart.setAdapter(cartAdapter);
        lstCart.setItemsCanFocus(true);
        // Clicks reach onItemClick below, which opens the quantity dialog.
        lstCart.setOnItemClickListener(this);

        checkCartContent();
        calculateCartTotal();
	}

	/**
	 * Only id 0, the wallet voucher picker, is built; any other id returns null. Managed dialogs
	 * are created once and cached, so getVoucherWalletList runs only the first time; later
	 * showDialog(0) calls reuse the same list.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
        switch (id) {
            case 0:

                LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_dompet_prosehat_list, null);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setView(layout);
                dialogBuilder.setTitle("Silahkan pilih Voucher");
                dialogBuilder.setCancelable(true);
                dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {

                    }
                });
                dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                    }
                });

                dialog = dialogBuilder.create();
                // These views are kept in fields because getVoucherWalletList fills them from its
                // callback.
                dialogListView = (ListView) layout.findViewById(R.id.dialoglist);
                dialogProgressBar = (ProgressBar) layout.findViewById(R.id.dialogProgressBar);
                dialogNoVouchersText = (TextView) layout.findViewById(R.id.noVouchersText);
                // The list stays hidden and the spinner visible until the wallet response arrives.
                dialogListView.setVisibility(View.GONE);
                dialogProgressBar.setVisibility(View.VISIBLE);
                getVoucherWalletList();
                dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
                    {

                        // The row position indexes referralVoucherList directly, so the adapter
                        // must show that list in the same order.
                        ReferralVoucher item = referralVoucherList.get(position);
                        String voucherType = item.getType();
                        voucherCode = item.getVoucherCode();
                        String voucherNominal = item.getNominal();
                        String voucherCap = item.getCap();
                        // dismissDialog keeps the cached dialog for reuse instead of destroying
                        // it.
                        dismissDialog(0);

                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("voucher", voucherCode);
                        Utilities.track("CART_SELECT_WALLET_VOUCHER", params);
                        Cart_Activity.this.trackEvent("CART", "TAP BUTTON", "SELECT WALLET "+voucherCode, 1, true);
                        // Applying the voucher goes through the server, whose reply then drives
                        // the voucher rows via setData.
                        updateVoucher(voucherCode);
                    }
                });

                break;
        }

		return dialog;
	}
	/**
	 * Swaps the wallet button for the voucher row and the row with the total after the voucher.
	 * The discount shown is the nominal passed in, and the final amount is cartTotalFinal from the
	 * server rather than a local subtraction.
	 */
	private void showVoucherUsedView(String type, Float cap, String code, Float nominal) {
		linearTotPerkiraanBiayaDompet.setVisibility(View.VISIBLE);
		linearCodeVoucher.setVisibility(View.VISIBLE);
		linearWallet.setVisibility(View.GONE);

		tvTitleCodeVoucher.setText("Voucher "+code);

		// The texts and colours change only when a subtotal is known; the row visibility above
		// changes in any case.
		if (cartTotal != null) {

            tvNominalVoucher.setText("- Rp " + Utilities.formatNumber(nominal));
            tvTotPerkiraanBiayaDompet.setText("Rp " + Utilities.formatNumber(cartTotalFinal));

            txtLabelTotal.setText("Subtotal");
            containerTotalEstimates.setBackgroundColor(Color.parseColor("#7dc1f6"));

        }
	}

	/**
	 * Reverses showVoucherUsedView and nulls currentCouponValue before calling calculateCartTotal.
	 * Because the value is then null, calculateCartTotal does not re-show the voucher rows, so the
	 * two methods do not call each other in a loop.
	 */
	private void hideVoucherUsedView() {
		linearTotPerkiraanBiayaDompet.setVisibility(View.GONE);
		linearCodeVoucher.setVisibility(View.GONE);
		linearWallet.setVisibility(View.VISIBLE);
		txtLabelTotal.setText("Total Belanja");
		containerTotalEstimates.setBackgroundColor(Color.parseColor("#2196F3"));
        currentCouponValue = null;
        calculateCartTotal();
	}

	/**
	 * Nothing beyond the default, so a cached voucher dialog reopens with its old list and no new
	 * request is made.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args)
	{
		super.onPrepareDialog(id, dialog, args);

	}


	/**
	 * Fetches the wallet vouchers into the open voucher dialog. Nothing is requested while
	 * offline, and the dialog then keeps its progress spinner.
	 */
	private void getVoucherWalletList() {
		final Context cart_AActivity = this;
        if (Utilities.isOnline()) {

            API.getVoucherWalletList( new ResponseCallback() {


				@Override
				public int doAction(String response, int statusCode) {

					try {

						// A 401 opens login and finishes this activity before any parsing.
						if (statusCode == 401) {
							requireLogin();
							return statusCode;
						}

						Gson gson = new GsonBuilder().create();
						// Gson parsing into Object yields nested maps for JSON objects and lists
						// for arrays. Every field read below is cast to String, so those fields
						// must be JSON strings; any other type throws and ends in the catch block.
						LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) gson.fromJson(response, Object.class);
						String status = (String) map.get("status");
						String msg;
						// An "error" status shows the server message as a toast and leaves the
						// dialog open with its spinner still running.
						if (status.equalsIgnoreCase("error")) {
							msg = (String) map.get("message");
							Utilities.toast(cart_AActivity, msg);
						} else if (status.equalsIgnoreCase("ok")) {
							List<Object> vouchers = (List<Object>) map.get("data");
							// Only vouchers whose status equals "available" are added; the others
							// are skipped without notice.
							if (vouchers.size() > 0) {
								for (int i = 0; i < vouchers.size(); i++) {
									Map<String, Object> voucher = (Map<String, Object>) vouchers.get(i);
									String statusVoucher = (String) voucher.get("status");
									if(statusVoucher.equals("available")){
                                        ReferralVoucher referralVoucher = new ReferralVoucher();
                                        referralVoucher.setVoucherCode((String) voucher.get("voucher_code"));
                                        referralVoucher.setCreatedAt((String) voucher.get("created_at"));
                                        referralVoucher.setNominal((String) voucher.get("nominal"));
                                        referralVoucher.setExpiredAt((String) voucher.get("expiredAt"));
                                        referralVoucher.setType((String) voucher.get("type"));
                                        referralVoucher.setLabel((String) voucher.get("label"));
                                        referralVoucher.setCap((String) voucher.get("cap"));
                                        referralVoucherList.add(referralVoucher);
									}
								}

								// New vouchers are appended to referralVoucherList, which is never
								// cleared in this class, and a new adapter is set over it.
								dialogListView.setAdapter(new ReferralCodeAdapterListview(Cart_Activity.this, referralVoucherList));
								dialogListView.setVisibility(View.VISIBLE);
								dialogNoVouchersText.setVisibility(View.GONE);
							} else {
								dialogNoVouchersText.setVisibility(View.VISIBLE);
							}
							dialogProgressBar.setVisibility(View.GONE);
						} else {
							dismissDialog(0);
						}

					} catch (Exception e) {
						Crashlytics.getInstance().core.logException(e);
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("error", e.getMessage());
                        Utilities.track("GET_REFERRAL_CODE_ERROR", params);
                        dismissDialog(0);
						Utilities.toast(cart_AActivity, getResources().getString(R.string.terjadi_kesalahan_pada_server));
					}
					return statusCode;
				}

			}, new ErrorCallback() {
				// On a failed request the failure is tracked and a toast is shown; if any of that
				// throws, only the toast is repeated.
				@Override
				public void doAction() {
					try {
						progressDialog.dismiss();
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("error", "response_error");
						Utilities.track("GET_REFERRAL_CODE_ERROR", params);
						Utilities.toast(cart_AActivity, getResources().getString(R.string.gagal_login));
					} catch (Exception e) {
						e.printStackTrace();
						Utilities.toast(cart_AActivity, getResources().getString(R.string.gagal_login));
					}
				}
			});
		}
	}
    
    /**
     * Finishing this activity removes the cart from the back stack, so returning from login does
     * not land on this instance.
     */
    public void requireLogin() {
        Intent intent = new Intent(this,Login_Activity.class);
		intent.putExtra("mode", "cart");
		startActivity(intent);
		this.finish();
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_active_cart, menu);
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
 		// The search action opens the catalog through a deep link, with flags that clear the
 		// activities above it in its task or start a new task.
 		if (item.getItemId() == R.id.action_btn_searchmed) {
 			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("prosehat://catalog"));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			return true;
 		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Removal always goes through the confirmation prompt below before the server is called.
	 */
	public void onRemoveCartItem(final int position)
	{
		showDialogRemoveItem(position);
	}
	
	/**
	 * Removes an item locally without calling the server, then copies cartItems into cart.items
	 * and saves the cart so both stay in step. position must be a valid index into cartItems.
	 */
	public void onRemoveCartItemNoData(final int position)
	{
		cartItems.remove(position);
		cartAdapter.notifyDataSetChanged();
		cart.items.clear();
		cart.items.addAll(cartItems);
        SharedPreference.Save(this, getResources().getString(R.string.currentCart), cart);

        checkCartContent();
        calculateCartTotal();
    }
	
	/**
	 * Shows a server message with a single button that only closes the dialog.
	 */
	private void showInfoDialog(String msg) {
        Utilities.showInfoDialog(this, msg, "OK", new Utilities.DialogOnClickListener() {
            @Override
            public void onClick(View v, DialogResponse dialog) {
                dialog.dismiss();
            }
        });
    }
	
	/**
	 * Asks before removing. On confirm the item is read at position at that moment, removal
	 * analytics are sent, and updateCartAPI asks the server to remove the item; the reply rebuilds
	 * the list. Any exception while showing the prompt is ignored.
	 */
	private void showDialogRemoveItem(final int position) {
	    try {
            Utilities.showPromptDialog(this, "Hapus produk dari keranjang belanja?", "YA", new Utilities.DialogOnClickListener() {
                @Override
                public void onClick(View v, DialogResponse dialog) {
                    dialog.dismiss();
                    final Cart.CartItem cartItem = cartItems.get(position);

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("sku", cartItem.drug.sku);
                    params.put("name", cartItem.drug.name);
                    params.put("qty", String.valueOf(cartItem.qty));
                    Utilities.track("CART_REMOVE_ITEM", params);
                    trackEvent("CART", "REMOVE ITEM", "sku = " + cartItem.drug.sku + " &  name = " + cartItem.drug.name, cartItem.qty, true);

                    try {

                        // The price reported is salePrice when above 0, otherwise regularPrice:
                        // salePrice 0 and regularPrice 25000 gives 25000.
                        Product product = new Product()
                                .setId(cartItem.drug.sku)
                                .setName(cartItem.drug.name)
                                .setCategory(cartItem.drug.category)
                                .setVariant(cartItem.drug.variant)
                                .setBrand(cartItem.drug.brand)
                                .setPrice(cartItem.drug.salePrice>0?cartItem.drug.salePrice:cartItem.drug.regularPrice)
                                .setQuantity(cartItem.qty);

                        // add the Products to a product action and
                        // set the ProductAction to the ScreenViewBuilder
                        // add the ScreenViewBuilders to the tracker then send it.
                        ProductAction productAction = new ProductAction("remove");
                        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                                .addProduct(product)
                                .setProductAction(productAction);

                        // Analytics errors are swallowed so that the server removal below still
                        // runs.
                        mTracker.send(builder.build());

                    } catch (Throwable t) {

                    }
                    updateCartAPI("remove", cartItem.drug.sku, cartItem.qty);

                }
            }, "TIDAK", new Utilities.DialogOnClickListener() {
                @Override
                public void onClick(View v, DialogResponse dialog) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {

        }
	}
	

	
	/**
	 * Opens a quantity picker for one cart item and, when the chosen quantity differs from the
	 * current one, sends the new quantity to the server. The dialog is built anew on each call.
	 */
	public void openDialog(final Cart.CartItem cartItem) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.cart_dialog_additem);
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				dialog.dismiss();
			}
		});
		
		
		TextView txtPackaging = (TextView) dialog.findViewById(R.id.meddialog_txtPackaging);
		// A non-blank packaging gets an "x " prefix. Any "@" starts a new line in small grey text,
		// so "strip@10 tablet" becomes "x strip<br> &nbsp;&nbsp;<font color='#656565'><small>@10
		// tablet</small></font>". A null or blank packaging shows "pcs".
		String txtMedPackaging = (cartItem.drug.packaging!=null && !cartItem.drug.packaging.trim().equals("") && !cartItem.drug.packaging.trim().equals("") ? "x "+ (cartItem.drug.packaging.contains("@") ? cartItem.drug.packaging.replace("@", "<br> &nbsp;&nbsp;<font color='#656565'><small>@")+"</small></font>" : cartItem.drug.packaging) : "pcs");
		@SuppressWarnings("deprecation")
		CharSequence fromHtml = Html.fromHtml(txtMedPackaging);
		// The same non-blank check as above picks between the HTML-formatted packaging and the
		// plain fallback text.
		txtPackaging.setText((cartItem.drug.packaging!=null && !cartItem.drug.packaging.trim().equals("") && !cartItem.drug.packaging.trim().equals("")) ? fromHtml : "pcs");
		
		// The picker allows 1 to 99 and starts at the item's current quantity.
		final NumberPicker numberPicker = (NumberPicker) dialog.findViewById(R.id.meddialog_txtNumber);
		numberPicker.setMaxValue(99);
		numberPicker.setMinValue(1);
		numberPicker.setValue(cartItem.qty);
		
		Button btnAdd = (Button) dialog.findViewById(R.id.meddialog_btnAdd);
		btnAdd.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Finds the item's index in cart.items by case-insensitive SKU: for items A, B, C
				// and cartItem B, cartPos ends at 1. The item must be in cart.items; otherwise
				// cartPos ends at the list size and the get below throws.
				int cartPos = 0;

				for (Cart.CartItem item : cart.items) {
					if (item.drug.sku.equalsIgnoreCase(cartItem.drug.sku)) {
						break;
					}
					cartPos++;
				}


				// Closed before the comparison, so picking the same quantity just closes the
				// dialog and sends nothing.
				dialog.dismiss();

				if (cart.items.get(cartPos).qty != numberPicker.getValue()) {
					int qtyFrom = cart.items.get(cartPos).qty;
					int qtyTo = numberPicker.getValue();


					HashMap<String, String> params = new HashMap<String, String>();
					params.put("sku", cart.items.get(cartPos).drug.sku);
					params.put("name", cart.items.get(cartPos).drug.name);
					params.put("qtyFrom", String.valueOf(qtyFrom));
					params.put("qtyTo", String.valueOf(qtyTo));
					Utilities.track("CART_CHANGE_QTY", params);
					trackEvent("CART", "CHANGE QTY", "sku = " + cart.items.get(cartPos).drug.sku + " &  name = " + cart.items.get(cartPos).drug.name, qtyTo, true);

					// A quantity change is reported as a remove of the old quantity followed by an
					// add of the new one, each priced as salePrice when above 0, else
					// regularPrice.
					try {

                        Product product = new Product()
                                .setId(cartItem.drug.sku)
                                .setName(cartItem.drug.name)
                                .setCategory(cartItem.drug.category)
                                .setVariant(cartItem.drug.variant)
                                .setBrand(cartItem.drug.brand)
                                .setPrice(cartItem.drug.salePrice>0?cartItem.drug.salePrice:cartItem.drug.regularPrice)
                                .setQuantity(qtyFrom);

                        // add the Products to a product action and
                        // set the ProductAction to the ScreenViewBuilder
                        // add the ScreenViewBuilders to the tracker then send it.
                        ProductAction productAction = new ProductAction("remove");
                        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                                .addProduct(product)
                                .setProductAction(productAction);

                        mTracker.send(builder.build());

                        // add product value from spinner
                        Product product2 = new Product()
                                .setId(cartItem.drug.sku)
                                .setName(cartItem.drug.name)
                                .setCategory(cartItem.drug.category)
                                .setVariant(cartItem.drug.variant)
                                .setBrand(cartItem.drug.brand)
                                .setPrice(cartItem.drug.salePrice>0?cartItem.drug.salePrice:cartItem.drug.regularPrice)
                                .setQuantity(qtyTo);

                        // add the Products to a product action and
                        // set the ProductAction to the ScreenViewBuilder
                        // add the ScreenViewBuilders to the tracker then send it.
                        ProductAction productAction2 = new ProductAction("add");
                        HitBuilders.ScreenViewBuilder builder2 = new HitBuilders.ScreenViewBuilder()
                                .addProduct(product2)
                                .setProductAction(productAction2);

                        mTracker.send(builder2.build());
                    } catch (Throwable t) {

                    }
					// Sends the picked quantity as the new total for that SKU, not as a
					// difference.
					updateCartAPI("update", cartItem.drug.sku, numberPicker.getValue());
				}

			}
		});
		
		dialog.show();
		
	}
	
	//cart listview listener
	@Override
	public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3)
	{
		// Positions at or beyond the adapter count belong to the footer: with 3 items the footer
		// sits at position 3, and 3 < 3 fails, so nothing opens.
		if (position < cartAdapter.getCount()) {
			final Cart.CartItem cartItem = cartAdapter.getItem(position);
			openDialog(cartItem);
		}
	}

	/**
	 * Shows the voucher rows again when there are items and a voucher with a value above 0, then
	 * writes the subtotal into the total text. The displayed total is cartTotal, not the
	 * post-voucher cartTotalFinal.
	 */
	private void calculateCartTotal() {

        if(cartItems != null && cartItems.size() > 0 && currentCouponValue  != null && currentCouponValue > 0 && currentCouponCode != null){
            showVoucherUsedView(currentCouponType, currentCouponCap, currentCouponCode, currentCouponValue);
        }

		String promoCode =  Utilities.getActivePromoCode();
		if (promoCode!=null) {
			if (promoCode.equals("hemat50")) {

			}
		}

		// The total views are looked up again each time, giving the same views found in onCreate.
		txtTotal = (TextView) findViewById(R.id.cart_txtTotal);
		txtLabelTotal = (TextView) findViewById(R.id.cart_lblTotal);

		txtTotal.setText("Rp "+Utilities.formatNumber(cartTotal));
    }

	/**
	 * Switches between the empty-cart message and the totals block. An empty or null item list
	 * also hides the cancel, wallet and voucher rows; a non-empty list shows the totals without
	 * re-showing those rows, which is left to the voucher view methods. cart itself must not be
	 * null.
	 */
	private void checkCartContent()
	{
		if (((cart.items != null && cart.items.size() == 0) || cart.items == null)) {
			txtEmptyCart.setVisibility(View.VISIBLE);
			containerTotalEstimates.setVisibility(View.GONE);
			btnCancelCart.setVisibility(View.GONE);
            linearWallet.setVisibility(View.GONE);
            linearCodeVoucher.setVisibility(View.GONE);
            linearTotPerkiraanBiayaDompet.setVisibility(View.GONE);
		} else {
			txtEmptyCart.setVisibility(View.GONE);
			containerTotalEstimates.setVisibility(View.VISIBLE);
		}
	}
	
	


	/**
	 * Saves the current items and coupon to the server, then moves on to orderNow only if the
	 * server returns shipping options. An empty cart shows a validation toast and nothing is sent.
	 */
	private void orderCheckout()
	{
	    // Reset on every attempt so options from an earlier checkout are not carried over.
	    shippingList = new ArrayList<Shipping>();
		if (cartItems.size() > 0) {
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = ProgressDialog.show(Cart_Activity.this, null, getString(R.string.progress_dialog_please_wait));
			}
			// Items without a drug are skipped; each remaining item sends its SKU, both prices and
			// its quantity.
			List<CartTemp> req = new ArrayList<CartTemp>();
			if (cartItems != null && cartItems.size() > 0) {
				for (Cart.CartItem cartItem : cartItems) {
					if (cartItem != null && cartItem.drug != null) {
						req.add(new CartTemp(cartItem.drug.sku, cartItem.drug.salePrice, cartItem.drug.regularPrice, cartItem.qty));
					}
				}
			}

			// The coupon sent can be "" or null when no voucher is active.
			API.cartSave2(req, currentCouponCode , new ResponseCallback()
			{
				@Override
				public int doAction(String response, int statusCode)
				{
					Log.d("responseCart", response);
					try {
						// Closed first so every path below, including the 401 return, leaves no
						// spinner behind.
						progressDialog.dismiss();

						if (statusCode == 401) {
							requireLogin();
							return statusCode;
						}

						JSONObject jResult = new JSONObject(response);
						
						String status = (String)jResult.get("status");
						
						if (status.equals("ok")){
                            JSONObject jResultData = (JSONObject) jResult.get("data");
                            // "validShipping" must be an array of strings; each one becomes a
                            // Shipping, and any other entry type throws into the catch block.
                            JSONArray shipping = (JSONArray) jResultData.get("validShipping");

                            for (int j = 0; j < shipping.length(); j++) {
                                String objShip = (String) shipping.get(j);
                                shippingList.add(new Shipping(objShip));
                            }
                            // make public static shipping list
							AppConstans.shippingsList = new ArrayList<Shipping>();
                            AppConstans.shippingsList = shippingList;

                            // Analytics are sent only after a successful save and before
                            // navigation.
                            sendAnalytics(cartItems);

                            orderNow();
                        } else {
                            String msg = (String)jResult.get("message");
                            Utilities.toast(Cart_Activity.this, msg.toString());
                        }
                    } catch (Exception error) {
                        Crashlytics.getInstance().core.logException(error);
                        Utilities.toast(Cart_Activity.this, getResources().getString(R.string.terjadi_kesalahan_pada_server));
						try {
							progressDialog.dismiss();
						} catch (Throwable t) {

						}
					}
					return statusCode;
				}
			}, new ErrorCallback()
			{
				@Override
				public void doAction()
				{
					// A failed request only closes the spinner; the user stays on the cart without
					// a message.
					hideLoadingDialog();
				}
			});
		} else {
			Utilities.toast(this, getResources().getString(R.string.validasi_pesanan));
		}
	}
	
	/**
	 * Sends one checkout-step-1 hit listing every item with a drug, each priced as salePrice when
	 * above 0, else regularPrice. The coupon attached is voucherCode, which is null unless a
	 * voucher was picked from the dialog in this activity. Errors are swallowed so checkout
	 * continues.
	 */
	private void sendAnalytics(List<Cart.CartItem> cartItems) {
		try {

			ProductAction productAction = new ProductAction("checkout").setCheckoutStep(1); // checkout 1
			HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
			builder.setProductAction(productAction);

			for (Cart.CartItem cartItem : cartItems) {
				if (cartItem != null && cartItem.drug != null) {
					Product product = new Product()
					    .setId(cartItem.drug.sku)
					    .setName(cartItem.drug.name)
					    .setCategory(cartItem.drug.category)
					    .setBrand(cartItem.drug.brand)
					    .setVariant(cartItem.drug.variant)
					    .setCouponCode(voucherCode)
					    .setPrice(cartItem.drug.salePrice>0?cartItem.drug.salePrice:cartItem.drug.regularPrice)
					    .setQuantity(cartItem.qty);

					builder.addProduct(product);
				}
			}

			mTracker.setScreenName("checkoutStep1");
			mTracker.send(builder.build());

		} catch (Throwable t) {
			
		}
	}
	
	/**
	 * Chooses the next screen: without a stored user the login screen with mode "order", otherwise
	 * the order screen. Both paths start the chosen activity.
	 */
	private void orderNow()
	{
		if (cartItems.size() > 0) {
			Intent intent = null;
			
			if (user == null) {
				intent = new Intent(Cart_Activity.this, Login_Activity.class);
				intent.putExtra("mode", "order");				
			} else {

				intent = new Intent(Cart_Activity.this, NewOrder_Activity.class);
                // The coupon extra is added only when non-empty, but the preference below is
                // written even when the code is "" or null.
                if (currentCouponCode != null && !currentCouponCode.isEmpty()) {
                    intent.putExtra("coupon", currentCouponCode);
                }
                SharedPreference.Save(this, getString(R.string.currentCoupon), currentCouponCode);
                // The amount passed on is the subtotal, not the post-voucher total.
                intent.putExtra("cartTotal", cartTotal);
				// The extra holds the spinner's display text, not the number saved in preferences.
				if (checkboxSubscription.isChecked()) {
					intent.putExtra("subscriptionInterval", spinnerSubscription.getSelectedItem().toString());
				}
                Bundle args = new Bundle();
                // The shipping options from orderCheckout travel as a serializable extra as well
                // as through the static list.
                args.putSerializable("shippingList",shippingList);
                intent.putExtras(args);
                HashMap<String, String> params = new HashMap<String, String>();
				// The analytics coupon is read back from preferences, where currentCouponCode was
				// saved above; it may be null.
				params.put("coupon", (String) SharedPreference.Get(this, getString(R.string.currentCoupon), String.class));
				params.put("cartTotal", String.valueOf(cartTotal));
				params.put("subscription", (checkboxSubscription.isChecked() ? spinnerSubscription.getSelectedItem().toString() : "NO"));
				
				String voucherCode = (String) SharedPreference.Get(this, getString(R.string.currentCoupon), String.class);
				String grandTotal = String.valueOf(cartTotal);
				String subs = (checkboxSubscription.isChecked() ? spinnerSubscription.getSelectedItem().toString() : "NO");
				
				Utilities.track("CART_CHECKOUT", params);
				trackEvent("CART", "CHECKOUT", "voucherCode = " + voucherCode + " &  cartTotal = " + grandTotal + " & isSubscription = "+ subs, 1, true);
				
			}
			startActivity(intent);
		} else {
			Utilities.toast(this, getResources().getString(R.string.validasi_pesanan));
		}
	}
	
	/**
	 * After confirmation, empties the cart on this device only: both item lists are cleared, the
	 * footer with the cancel row is removed and the empty cart is saved. No server call is made,
	 * so a later getData reloads whatever the server still holds.
	 */
	private void cancelCart()
	{
		final DialogResponse dialog = new DialogResponse(this);
		dialog.setMessage("Apakah Anda yakin ingin membatalkan seluruh pesanan?");
		dialog.setYesOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				if(cartItems != null) {
                    cartItems.clear();
                }
				cartAdapter.notifyDataSetChanged();
				if(cart != null && cart.items != null) {
                    cart.items.clear();
                }
				lstCart.removeFooterView(footerView);
				SharedPreference.Save(Cart_Activity.this, getResources().getString(R.string.currentCart), cart);

                Utilities.track("CART_CANCEL", null);

                checkCartContent();
            }
		});
		dialog.show();
	}
	/**
	 * Checking shows the interval picker and saves the number for the spinner's current position,
	 * e.g. position 2 saves the third value. Unchecking hides it and clears the saved interval,
	 * which onCreate then reads as no subscription.
	 */
	private void toggleSubscriptionLayer()
	{
		if (checkboxSubscription.isChecked()) {
            txtSubscription.setText("Saya ingin berlangganan,\nkirimkan pesanan setiap :");
            containerSubscription.setVisibility(View.VISIBLE);
            SharedPreference.Save(this, getString(R.string.currentSubscriptionInterval), getResources().getIntArray(R.array.subscriptionOptionsValues)[spinnerSubscription.getSelectedItemPosition()]);
        } else {
            txtSubscription.setText("Saya ingin berlangganan");
            containerSubscription.setVisibility(View.GONE);
            SharedPreference.Clear(this, getString(R.string.currentSubscriptionInterval));
		}
    }

	@Override
	protected void onResume()
	{
		super.onResume();
		
		AppEventsLogger.activateApp(this);
		
		// The screen view is sent on every resume, not only on first creation.
		mTracker.setScreenName("Cart");
						
		// send screen view
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		user = (User) SharedPreference.Get(this, getResources().getString(R.string.user_data), User.class);
		
		// Runs only when cartItems already holds items, which depends on an earlier cart response
		// having arrived.
		if (cartItems.size() > 0) {
			HashMap<String, String> params = new HashMap<String, String>();			
			params.put("cartItemCount", String.valueOf(cartItems.size()));
			Utilities.track("CART", params);
			
			// The three reminders are cancelled before being scheduled again, so each resume
			// restarts them instead of adding copies; the ids cancelled here are the same ones
			// passed as the fourth argument below.
			Utilities.cancelScheduledNotification(200);
			Utilities.cancelScheduledNotification(201);
			Utilities.cancelScheduledNotification(202);
			
			String text = "Anda masih memiliki ("+cartItems.size()+") item dalam keranjang belanja Anda. Tap di sini untuk melanjutkan proses order.";
			
			// 1 hour
			Utilities.scheduleNotification("Cart reminder: 1 hour", getScheduledNotification(text), 1000 * 60 * 60, 200, 200, PendingIntent.FLAG_UPDATE_CURRENT);
						
			// 6 hours
			Utilities.scheduleNotification("Cart reminder: 6 hours", getScheduledNotification(text), 1000 * 60 * 60 * 6, 201, 200, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// 24 hours
			Utilities.scheduleNotification("Cart reminder: 24 hours", getScheduledNotification(text), 1000 * 60 * 60 * 24, 202, 200, PendingIntent.FLAG_UPDATE_CURRENT);
		}
	}
	
	/**
	 * Builds the reminder notification; tapping it opens Home_Activity with extras marking a local
	 * notification and carrying the cart deep link.
	 */
	private Notification getScheduledNotification(String text)
	{
		Intent i = new Intent(this, Home_Activity.class);
		i.putExtra("type", "local").putExtra("url", "prosehat://cart").putExtra("pushNotification", true);
		// Current time cut to an int serves as the request code, so each call gets its own
		// PendingIntent instead of reusing an earlier one.
		PendingIntent intent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), i, 0);

		android.support.v4.app.NotificationCompat.Builder b = new android.support.v4.app.NotificationCompat.Builder(this);
		b.setContentTitle("ProSehat").setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(text)).setSmallIcon(R.mipmap.ic_launcher).setContentIntent(intent);
		
		return b.build();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Pairs with activateApp in onResume so the Facebook logger sees matching foreground and
		// background calls.
		AppEventsLogger.deactivateApp(this);
	}


}
