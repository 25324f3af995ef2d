/*
 * Hosts the order screens, swapping OrderList_List_Fragment and OrderList_OrderDetails_Fragment in
 * the frmOrderList container, and offers navigation and API helpers that those fragments call.
 * onCreate picks the first fragment from the "page" extra. changePage replaces it later and can
 * record back-stack history. finishActivity pops that history before closing the activity, so the
 * Up arrow and the back key behave alike. The other methods start related activities or forward to
 * API with the caller's callbacks.
 */
package com.velnemex.prosehat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.facebook.appevents.AppEventsLogger;
import com.velnemex.prosehat.Payment.PaymentActivity;
import com.velnemex.prosehat.Payment.PaymentDetailActivity;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.Utilities;

public class OrderList_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.orderlist_activity);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar()!=null){
            changeTitle("Daftar Pesanan");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // After recreation the fragment manager restores the fragments already in the container.
        if (savedInstanceState!=null)
            return;

        FragmentTransaction fragmentTransaction = null;
        // Check if requested page
        String page = getIntent().getStringExtra("page");
        // The extra is lowercased, so "Details" and "DETAILS" also open the details fragment.
        if (page!=null){
            switch(page.toLowerCase()){
                case "details":
                    fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.frmOrderList, new OrderList_OrderDetails_Fragment());
                    fragmentTransaction.commit();

                    break;
            }
        }

        // The return runs for every non-null page, so a value other than "details" adds no
        // fragment here.
        if (page!=null)
            return;

        // Load fragment order list when no page is requested
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.frmOrderList, new OrderList_List_Fragment());
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            case android.R.id.home:
                finishActivity();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handle back button
     */
    @Override
    public void onBackPressed() {
        finishActivity();
    }

    public void changeTitle(String title){
        if (getSupportActionBar()!=null)
            getSupportActionBar().setTitle(title);
    }

    public String getTitleBar(){
        // Returns an empty string when there is no action bar.
        return getSupportActionBar()!=null?getSupportActionBar().getTitle().toString():"";
    }

    public void changePage(String page, boolean addToHistory){
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Matching ignores case, and replace drops whatever fragment is in the container.
        if (page.equalsIgnoreCase("list"))
            fragmentTransaction.replace(R.id.frmOrderList, new OrderList_List_Fragment());
        else if (page.equalsIgnoreCase("details"))
            fragmentTransaction.replace(R.id.frmOrderList, new OrderList_OrderDetails_Fragment());

        // Recording the swap lets finishActivity pop back to the previous fragment instead of
        // closing the activity.
        if (addToHistory)
            fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void changePage(String page){
        // Defaults to recording history, so back returns to the previous page.
        changePage(page, true);
    }

    public void requireLogin(){
        Intent intent = new Intent(this, Login_Activity.class);
        startActivity(intent);
        // Finishing means returning from login does not land back on this screen.
        finish();
    }

    public void finishHome(){
        Intent intent = new Intent(this, Home_Activity.class);
        startActivity(intent);
        finish();
    }

    public void viewVerification(){
        Intent intent = new Intent(this, NewOrder_Activity.class);
        // The "page" extra selects which screen NewOrder_Activity opens; this class sends "wait",
        // "transfer" and "confirm".
        intent.putExtra("page", "wait");
        startActivity(intent);
    }

    public void viewDetailPayment(String paymentGateway){
        // Gateway names are compared ignoring case; any name other than the two listed opens
        // PaymentDetailActivity.
        if (paymentGateway.equalsIgnoreCase("DefaultPaymentGateway")){
            Intent intent = new Intent(this, PaymentActivity.class);
            startActivity(intent);
        }else if (paymentGateway.equalsIgnoreCase("BankTransferManual")){
            // Normal transfer bank
            Intent intent = new Intent(this, NewOrder_Activity.class);
            intent.putExtra("page", "transfer");
            startActivity(intent);
        }else{
            Intent intent = new Intent(this, PaymentDetailActivity.class);
            startActivity(intent);
        }
    }

    public void receivedOrder(String orderId, ResponseCallback resCallback, ErrorCallback errCallback){
        // Offline, a toast is shown and neither callback runs, so callers must not wait on them in
        // that case.
        if (Utilities.isOnline()){
            API.receivedOrder(orderId, resCallback, errCallback);
        }
        else{
            Utilities.toast(this, getResources().getString(R.string.error_connection));
        }
    }

    public void viewConfirmation(){
        Intent pageConfirm = new Intent(this, NewOrder_Activity.class);
        pageConfirm.putExtra("page", "confirm");
        startActivity(pageConfirm);
    }

    /**
     * Unlike receivedOrder, this and the next two helpers call the API without checking
     * connectivity.
     */
    public void getOrderList(ResponseCallback resCallback, ErrorCallback erCallback){
        API.getOrders(resCallback, erCallback);
    }

    public void cancelOrder(String id, ResponseCallback resCallback, ErrorCallback erCallback){
        API.cancelOrder(id, resCallback, erCallback);
    }

    public void cancelSubscriptionOrder(int id, ResponseCallback resCallback, ErrorCallback erCallback){
        API.cancelSubscription(id, resCallback, erCallback);
    }

    public void reorder(){
        Intent intent = new Intent(this, Cart_Html_Activity.class);
        startActivity(intent);
        // The order list closes so that going back from the cart skips it.
        finish();
    }

    public void finishActivity(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        int backstackCount = fragmentManager.getBackStackEntryCount();
        // With one entry (list, then details added to history) the list title is restored before
        // popping; with none, the activity finishes.
        if (backstackCount > 0){
            if (backstackCount==1)
                changeTitle("Daftar Pesanan");
            fragmentManager.popBackStack();
        }else
            finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The paired activate and deactivate calls let the Facebook SDK measure time spent in this
        // activity.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
