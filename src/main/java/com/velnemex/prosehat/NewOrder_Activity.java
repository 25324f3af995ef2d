/*
 * Hosts the steps of placing an order in one fragment container: shipping details, order
 * confirmation, waiting for confirmation, and bank transfer confirmation. onCreate picks the first
 * fragment from the intent's "page" extra, defaulting to shipping details, and public methods let
 * hosted code switch steps with changePage or leave through the require, go and finish methods,
 * which start another activity and close this one. The action bar title doubles as the record of
 * the current step: finishActivity reads it to decide where back leads. Network actions go to API
 * only when online, otherwise a connection toast is shown.
 */
package com.velnemex.prosehat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.RatingEvent;
import com.facebook.appevents.AppEventsLogger;
import com.velnemex.prosehat.model.Order;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.HashMap;

public class NewOrder_Activity extends AppCompatActivity {

    /**
     * Order mode names; getMode returns the cached mode, which callers can compare with these.
     */
    public static String MODE_CART = "cart";
    public static String MODE_PRESCRIPTION = "prescription";
    public static String MODE_REORDER = "reorder";
    private String mode, page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.neworder_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

        }

        FragmentTransaction ft;
        // No "page" extra starts a new order at shipping details; an unrecognised value adds no
        // fragment and tracks nothing.
        page = getIntent().getStringExtra("page");

        // A null result is replaced with "" at the end of onCreate, so getMode never returns null.
        mode = (String) SharedPreference.Get(this, getResources().getString(R.string.cache_current_ordermode), String.class);

        if (page != null) {
            if (page.equalsIgnoreCase("confirm")) {
                changeTitle("Konfirmasi Pemesanan");
                ft = getSupportFragmentManager().beginTransaction();
                // The first fragment is added without a back stack entry, so the back stack count
                // stays 0 and finishActivity simply finishes.
                ft.add(R.id.frmOrder, new NewOrder_OrderConfirmation_Fragment());
                ft.commit();
                Utilities.track("NEW_ORDER_USER_CONFIRMATION", null);
            } else if (page.equalsIgnoreCase("wait")) {
                changeTitle("Tunggu Konfirmasi");
                ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.frmOrder, new NewOrder_VerifyingOrder_Fragment());
                ft.commit();
                Utilities.track("NEW_ORDER_RATING", null);
            } else if (page.equalsIgnoreCase("transfer")) {
                changeTitle("Konfirmasi Transfer Bank");
                ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.frmOrder, new OrderList_PaymentConfirmation_Fragment());
                ft.commit();
                Utilities.track("NEW_ORDER_BANK_TRANSFER_CONFIRMATION", null);
            }
        } else {
            changeTitle("Detail Pengiriman");
            ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.frmOrder, new ShippingDetails_Fragment());
            ft.commit();
            Utilities.track("NEW_ORDER_SHIPPING_DETAILS", null);
        }

        if (mode == null) mode = "";
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finishActivity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back and up both go through finishActivity.
        finishActivity();
    }

    /**
     * finishActivity reads this title back, so step titles set here must match the strings it
     * compares against.
     */
    public void changeTitle(String title) {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(title);
        }
    }

    public String getMode() {
        return mode;
    }

    public void finishOrder() {

        Intent myAccount = new Intent(this, MyAccount_Activity.class);
        // Makes MyAccount_Activity open on its orders tab.
        myAccount.putExtra("status", MyAccount_Activity.PESANAN);
        startActivity(myAccount);
        finish();
    }

    public void goPayment() {
        // Expects the current order to be cached under cache_current_order with details set;
        // "directPayment" is passed along as the string "yes".
        Order order = (Order) SharedPreference.Get(this, getResources().getString(R.string.cache_current_order), Order.class);
        Intent intent = new Intent(this, OrderDetail_Activity.class);
        Bundle b = new Bundle();
        b.putString("order_id", order.details.purchaseOrderId);
        b.putString("directPayment", "yes");
        intent.putExtras(b);
        startActivity(intent);
        finish();
    }

    public void requireLocation() {
        startActivity(new Intent(NewOrder_Activity.this, Maps_Activity.class));
        finish();
    }

    public void requireLogin() {
        Intent loginEmail = new Intent(this, Login_Activity.class);
        loginEmail.putExtra("mode", "order");
        startActivity(loginEmail);
        finish();
    }

    public void requirePurchase() {
        startActivity(new Intent(this, Cart_Activity.class));
        finish();
    }

    public void requirePrescription() {
        startActivity(new Intent(this, Prescription_Activity.class));
        finish();
    }

    /**
     * Each switch replaces the container and pushes a back stack entry, which is what lets
     * finishActivity take its order detail path; unknown values change nothing.
     */
    public void changePage(String switchTo) {

        FragmentTransaction ft;

        if (switchTo.equalsIgnoreCase("input")) {

            changeTitle("Detail Pengiriman");
            ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frmOrder, new ShippingDetails_Fragment());
            ft.addToBackStack(null);
            ft.commit();
        } else if (switchTo.equalsIgnoreCase("wait")) {

            changeTitle("Tunggu Konfirmasi");
            ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frmOrder, new NewOrder_VerifyingOrder_Fragment());
            ft.addToBackStack(null);
            ft.commit();
        } else if (switchTo.equalsIgnoreCase("confirm")) {

            changeTitle("Konfirmasi Pemesanan");
            ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frmOrder, new NewOrder_OrderConfirmation_Fragment());
            ft.addToBackStack(null);
            ft.commit();
        } else if (switchTo.equalsIgnoreCase("transfer")) {

            changeTitle("Konfirmasi Transfer Bank");
            ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frmOrder, new OrderList_PaymentConfirmation_Fragment());
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    public void saveRating(String orderId, int rating, ResponseCallback responseCallback, ErrorCallback errorCallback) {

        // The rating is logged to Answers, app tracking and Facebook before the connectivity
        // check, so these events are recorded even when offline and no request is sent.
        Answers.getInstance().logRating(new RatingEvent().
                putRating(rating)
                .putContentName("Order")
                .putContentId(orderId));

        HashMap<String, String> orderData = new HashMap<>();
        // The order id fills both "name" and "id".
        orderData.put("name", orderId);
        orderData.put("id", orderId);
        orderData.put("rating", String.valueOf(rating));

        Utilities.track("ORDER", orderData);

        Bundle params = new Bundle();
        params.putString("Content Name", orderId);
        params.putString("Content Id", orderId);
        params.putInt("Rating", rating);

        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent("fb_mobile_rate", params);

        if (Utilities.isOnline()) {
            API.rateOrder(orderId, rating, responseCallback, errorCallback);
        } else {
            Utilities.toast(this, getResources().getString(R.string.error_connection));
        }
    }

    public void confirmOrder(String orderId, ResponseCallback responseCallback, ErrorCallback errorCallback) {

        // Offline, neither callback is invoked, so callers waiting on them get no reply.
        if (Utilities.isOnline()) {
            API.confirmOrder(orderId, responseCallback, errorCallback);
        } else {
            Utilities.toast(this, getResources().getString(R.string.error_connection));
        }
    }

    public void confirmPayment(String orderId, String bankName, String accountName, String accountNum, float totalPrice, ResponseCallback responseCallback, ErrorCallback errorCallback) {

        if (Utilities.isOnline()) {
            // API.confirmPayment takes accountName before bankName, the reverse of this method's
            // parameter order.
            API.confirmPayment(orderId, accountName, bankName, accountNum, totalPrice, responseCallback, errorCallback);
        } else {
            Utilities.toast(this, getResources().getString(R.string.error_connection));
        }
    }

    public void finishActivity() {
        // With back stack entries and a title among the three confirmation titles, opens the
        // cached order's detail screen and finishes; with entries but any other title, such as
        // shipping details, it does nothing. Without entries it just finishes.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
            String currPage = getSupportActionBar().getTitle().toString();

            if (currPage.equalsIgnoreCase("Konfirmasi Pemesanan") ||
                    currPage.equalsIgnoreCase("Konfirmasi Transfer Bank") ||
                    currPage.equalsIgnoreCase("Tunggu Konfirmasi")) {

                Order order = (Order) SharedPreference.Get(this, getResources().getString(R.string.cache_current_order), Order.class);
                Intent intent = new Intent(this, OrderDetail_Activity.class);
                intent.putExtra("order_id", order.details.purchaseOrderId);
                // CLEAR_TOP with SINGLE_TOP reuses an existing detail screen and removes
                // activities above it instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
        else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // activateApp and deactivateApp are paired across onResume and onPause so Facebook app
        // events see when this screen is active.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }
}
