/*
 * Hosts the drug-catalog screens in one activity. It reads the launching intent to pick a start
 * page, sets up one list fragment for that page and adds it to the frmMeds container. Later it
 * swaps in a detail fragment on the back stack when a product is shown. The toolbar has a share
 * action, which reads the drug cached in shared preferences, and a cart badge whose count is also
 * read from shared preferences. Adding to the cart goes through a quantity dialog and then a
 * server call, whose response rebuilds and saves the local cart before the cart screen opens.
 */
package com.velnemex.prosehat;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;
import com.facebook.appevents.AppEventsLogger;
import com.velnemex.prosehat.app.AppConstans;
import com.velnemex.prosehat.model.Cart;
import com.velnemex.prosehat.model.Drug;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindDrugs_Activity extends AppCompatActivity {
    private ActionBar actionBar;
    /**
     * Cart rebuilt from the server's item list on each successful add and saved under the
     * currentCart key.
     */
    private Cart cart;
    /**
     * SKU from the intent, set only for the product and productRelatedSku start pages and
     * otherwise left null.
     */
    public String sku;
    /**
     * Start page chosen by detectIntent. Both onCreate and onResume read it, so detectIntent must
     * run first.
     */
    private String initialView;
    /**
     * Category tag and its display label, filled only when the intent data has a tag parameter.
     * tagLabel stays null if no label parameter is given.
     */
    private String tag, tagLabel;
    private ProgressDialog progressDialog;
    private boolean isFirstTime = true;
    /**
     * Badge views bound in onCreateOptionsMenu. updateCartCount writes through cartCountView, so
     * it needs the menu to have been created.
     */
    TextView cartCountView;
    RelativeLayout cartLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.finddrugs_activity);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();

        // Sets initialView, and sku or tag when present, before the switch below reads them.
        detectIntent();

        final FindDrugs_List_Fragment f = new FindDrugs_List_Fragment();
        // reset is called before any setter, so the page settings below are applied after it.
        f.reset();

        switch(initialView) {
            case "categoryList":
                f.setCurrentPage("categoryList");
                break;
            case "categoryProducts":
                f.setCurrentPage("categoryProducts");
                f.setCurrentCategoryTag(tag, tagLabel);
                break;
            case "product":
                f.setCurrentPage("product");
                f.setProductSKUToView(sku);
                break;
            case "productRelatedSku":
                f.setCurrentPage("productRelatedSku");
                f.setProductSKUToView(sku);
                break;
            case "promo":
                f.setCurrentPage("promo");
                break;
            // An unknown initialView adds the fragment with no page set after reset.
            default:
                break;
        }

        // The first fragment is added without a back stack entry, so a back press here goes to the
        // fragment's own onBackPressed instead of popping it.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.frmMeds, f)
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);

        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        // Only for start pages other than the category list with nothing pushed. The shared flag
        // toggles: the first resume sets it, and a later resume while it is still set restarts the
        // screen. Example: a deep link to a product sets the flag on its first resume; returning
        // from another screen then finishes this instance and clears the flag.
        if(!initialView.equals("categoryList") && backStackEntryCount == 0){
            if(AppConstans.isActive_drugsActivity){
                finish();
                // The new intent has no extras or data, so detectIntent in the new instance falls
                // through to the category list.
                startActivity(new Intent(this, FindDrugs_Activity.class));
                AppConstans.isActive_drugsActivity = false;
            }else{
                AppConstans.isActive_drugsActivity = true;
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag lets the next instance start its toggle from the unset state.
        AppConstans.isActive_drugsActivity = false;
    }

    /**
     * The checks run in order: promo first, then a sku query parameter, then a tag parameter, then
     * the productRelatedSku extra, otherwise the category list. Example: a URI carrying both sku
     * and tag opens the product, and a promo host wins over both.
     */
    private void detectIntent(){
        if(getIntent().getBooleanExtra("promo",false) || (getIntent().getData() != null && getIntent().getData().getHost().equals("promo"))){
            // PROMO
            initialView = "promo";
        }else if(getIntent().getData() != null && getIntent().getData().getQueryParameter("sku") != null){
            // PRODUCT
            initialView = "product";
            sku = getIntent().getData().getQueryParameter("sku");
        }else if(getIntent().getData() != null && getIntent().getData().getQueryParameter("tag") != null){
            // CATEGORY_PRODUCTS
            initialView = "categoryProducts";
            tag = getIntent().getData().getQueryParameter("tag");
            // The label is optional; without it tagLabel keeps its previous value.
            if(getIntent().getData().getQueryParameter("label") != null) tagLabel = getIntent().getData().getQueryParameter("label");
        }else if(getIntent().getStringExtra("productRelatedSku") != null){
            // SHOW PRODUCT RELATED BY SKU FROM PRODUCT PAGE
            initialView = "productRelatedSku";
            sku = getIntent().getStringExtra("productRelatedSku");
        }else{
            // DEFAULT
            initialView = "categoryList";
        }
        Log.d("response ",getIntent().toString() );

    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.menu_toolbar_active, menu);

        MenuItem menuCart = menu.findItem(R.id.action_btn_cart);
        // The cart item uses a custom action view, so taps are caught on the count TextView rather
        // than in onOptionsItemSelected.
        cartLayout = (RelativeLayout) MenuItemCompat.getActionView(menuCart);
        cartCountView = (TextView) cartLayout.findViewById(R.id.action_btn_cart_count);
        // Menu creation is the first point where cartCountView exists, so the badge is filled
        // here.
        updateCartCount();
        cartCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FindDrugs_Activity.this, Cart_Activity.class);
                // CLEAR_TOP brings an existing cart activity in the task forward and clears the
                // activities above it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // Handle action buttons
        switch(item.getItemId()) {
            case R.id.action_btn_share:
                // Reads the drug cached under cache_currentlyViewingDrug. If none is cached,
                // nothing is shared but the click is still reported as handled.
                Drug currentlyViewingDrug = (Drug) SharedPreference.Get(this, getString(R.string.cache_currentlyViewingDrug), Drug.class);
                if(currentlyViewingDrug != null){
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);

                    String price = "";
                    // The sale price is shown only when it is positive and below the regular
                    // price. Example: regular 50000 and sale 45000 shows 45000; a sale of 0 or of
                    // 50000 falls back to 50000.
                    if(currentlyViewingDrug.regularPrice > currentlyViewingDrug.salePrice && currentlyViewingDrug.salePrice > 0) {
                        price = "Rp "+Utilities.formatNumber(currentlyViewingDrug.salePrice);
                    }else {
                        price = "Rp "+Utilities.formatNumber(currentlyViewingDrug.regularPrice);
                    }
                    String text = currentlyViewingDrug.name+"\nHarga : "+price+"\nIndikasi : "+currentlyViewingDrug.indications+"\nInstall aplikasi ObatKu di https://app.obatku.example";
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Beli Obat Online di Aplikasi ObatKu");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(Intent.createChooser(sendIntent, "Share via"));

                    String id = currentlyViewingDrug.sku, name = currentlyViewingDrug.name;

                    // The same share is reported to Answers, to Utilities.track as
                    // CATALOG_SHARE_PRODUCT and to the Facebook app-events logger.
                    Answers.getInstance().logShare(new ShareEvent()
                            .putContentName(name)
                            .putContentId(id));

                    HashMap<String, String> data = new HashMap<>();
                    data.put("sku", id);
                    data.put("name", name);
                    Utilities.track("CATALOG_SHARE_PRODUCT", data);

                    Bundle params = new Bundle();
                    params.putString("Content Name", name);
                    params.putString("Content Id", id);
                    AppEventsLogger.newLogger(this).logEvent("Share", params);
                }
                return true;
            case android.R.id.home:
                // ActionBar logo
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sets the toolbar title and shows the up arrow. It does nothing when no support action bar
     * was set.
     */
    public void updateTitle(String pageTitle){
        if(actionBar != null) {
            actionBar.setTitle(pageTitle);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBackPressed(){
        try{
            FragmentManager fm = getSupportFragmentManager();
            if(fm.getBackStackEntryCount() > 0){
                fm.popBackStack();
            }else{
                Fragment f = fm.findFragmentById(R.id.frmMeds);
                // Exact class equality, so a subclass of the list fragment would not receive the
                // press.
                if(f.getClass().equals(FindDrugs_List_Fragment.class))
                    ((FindDrugs_List_Fragment)f).onBackPressed();
            }
        }catch(Exception e){
            // If frmMeds holds no fragment, f is null and getClass throws; the exception is caught
            // and only printed.
            e.printStackTrace();
        }
    }

    /**
     * Replaces frmMeds with a new detail fragment and records the swap on the back stack. This
     * lets onBackPressed's popBackStack restore the previous page.
     */
    public void showProductPage(){
        updateTitle("Detail Produk");

        try{
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frmMeds, new GetDrugDetails_Fragment());
            transaction.addToBackStack(null);
            transaction.commit();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void sendEmail(){

        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type targets email apps; the catch below covers the case where no
        // activity can handle the intent.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"cs@obatku.example"});
        i.putExtra(Intent.EXTRA_SUBJECT, "Order Obat");
        i.putExtra(Intent.EXTRA_TEXT   , "");
        try {
            startActivity(Intent.createChooser(i, "Send email..."));
        } catch (ActivityNotFoundException ex) {
            Utilities.toast(this, "There are no email clients installed.");
        }
    }

    public void menuCart(){
        // Opens the cart with from_find set, and without the flags used by the badge tap.
        Intent i = new Intent(this,Cart_Activity.class).putExtra("from_find",true);
        startActivity(i);
    }

    /**
     * Shows a quantity picker for the drug. Add dismisses the dialog and passes the drug and the
     * chosen quantity to addCartAPI.
     */
    public void openDialog(final Drug _drug){

        final Dialog dialog = new Dialog(FindDrugs_Activity.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cart_dialog_additem);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(dialog != null) dialog.dismiss();
            }
        });

        TextView meddialog_txtPackaging = (TextView) dialog.findViewById(R.id.meddialog_txtPackaging);
        // Blank or null packaging shows "pcs". Otherwise it shows "x " plus the packaging, with
        // any "@" part moved to an indented, small grey line. Example: "Box@10 strip" shows "x
        // Box", then "@10 strip" below it in small grey text.
        meddialog_txtPackaging.setText(_drug.packaging != null && !_drug.packaging.trim().equals("") ? Html.fromHtml("x "+(_drug.packaging.contains("@") ? _drug.packaging.replace("@", "<br> &nbsp;&nbsp;<font color='#656565'><small>@")+"</small></font>" : _drug.packaging)) : "pcs" );

        final NumberPicker meddialog_txtNumber = (NumberPicker) dialog.findViewById(R.id.meddialog_txtNumber);
        // The range is 1 to 99 starting at 1, so this dialog never sends a zero or negative
        // quantity.
        meddialog_txtNumber.setMaxValue(99);
        meddialog_txtNumber.setMinValue(1);
        meddialog_txtNumber.setValue(1);

        final Button meddialog_btnAdd = (Button) dialog.findViewById(R.id.meddialog_btnAdd);
        meddialog_btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                addCartAPI(_drug, meddialog_txtNumber.getValue());
            }
        });

        dialog.show();
    }

    /**
     * Shows the number of line items, not the sum of quantities. Example: items with qty 3 and 1
     * show "2"; with no saved cart it shows "0".
     */
    private void updateCartCount(){
        Cart currentCart = (Cart) SharedPreference.Get(this, getResources().getString(R.string.currentCart), Cart.class);
        if(currentCart == null)
            cartCountView.setText("0");
        else
            cartCountView.setText(String.valueOf(currentCart.items.size()));
    }
    private void showLoading(){
        // Keeps one progress dialog on screen: a new one is made only if none exists or the last
        // one is no longer showing.
        if(progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.progress_dialog_please_wait));
        }
    }
    private void hideLoading() {
        if(progressDialog != null || progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sends the SKU and quantity to the server. On an ok status with data, the server's full item
     * list replaces the local cart, which is then saved, counted and reported, and the cart screen
     * opens. A non-ok status shows the server message in a snackbar.
     */
    private void addCartAPI(final Drug drug, final int qty) {
        showLoading();

        API.addItemCart(drug.sku, qty, new ResponseCallback() {
            @Override
            public int doAction(String response, int statusCode) {
                // The loader is hidden before parsing, so it also goes away when the JSON is
                // malformed.
                hideLoading();

                JSONObject jsonResponse = null;

                try {
                    jsonResponse = new JSONObject(response);

                    if (jsonResponse.getString("status").equals("ok")) {
                        // An ok status with null data only hides the loader.
                        if (!jsonResponse.isNull("data")) {
                            JSONArray arrItems = jsonResponse.getJSONObject("data").getJSONArray("items");
                            // A fresh cart, so the local items held before are dropped.
                            cart = new Cart();
                            cart.items = new ArrayList<Cart.CartItem>();

                            // karena json dari server return seluruh items di cart,
                            // loop ini agar cart local di device supaya sinkron dengan cart di server
                            for (int i = 0; i < arrItems.length(); i++) {
                                JSONObject jsonObject = arrItems.getJSONObject(i);
                                Cart.CartItem cartItem = cart.instantiateCartItem();

                                cartItem.drug = new Drug(jsonObject);
                                cartItem.qty = jsonObject.getInt("qty");
                                cart.items.add(cartItem);
                            }

                            // Built only for the analytics events below; it is not added to
                            // cart.items, so the saved cart comes only from the server list.
                            Cart.CartItem cartItem = cart.instantiateCartItem();
                            cartItem.drug = drug;
                            cartItem.qty = qty;

                            // log add to cart event
                            Answers.getInstance().logAddToCart(new AddToCartEvent()
                                    .putItemId(cartItem.drug.sku)
                                    .putItemPrice(BigDecimal.valueOf((cartItem.drug.salePrice > 0 ? cartItem.drug.salePrice : cartItem.drug.regularPrice)))
                                    .putItemName(cartItem.drug.name));

                            Bundle params = new Bundle();
                            String id = drug.sku,
                                    name = cartItem.drug.name;
                            // Uses the sale price whenever it is positive, even if it exceeds the
                            // regular price. Example: a sale of 0 and a regular price of 12000
                            // reports 12000.
                            float price = cartItem.drug.salePrice > 0 ? cartItem.drug.salePrice : cartItem.drug.regularPrice;
                            params.putString("Item Id", id);
                            params.putFloat("Item Price", price);
                            params.putString("Item Name", name);

                            AppEventsLogger logger = AppEventsLogger.newLogger(FindDrugs_Activity.this);
                            logger.logEvent("fb_mobile_add_to_cart", params);

                            HashMap<String, String> data = new HashMap<>();
                            data.put("sku", drug.sku);
                            data.put("name", drug.name);
                            data.put("qty", String.valueOf(cartItem.qty));
                            Utilities.track("CATALOG_ADD_TO_CART", data);

                            // Saved before updateCartCount because the badge reads the count back
                            // from shared preferences.
                            SharedPreference.Save(FindDrugs_Activity.this, getResources().getString(R.string.currentCart), cart);
                            updateCartCount();

                            Snackbar.make(findViewById(R.id.snackbarPosition), "Produk ini ditambahkan", Snackbar.LENGTH_SHORT).show();

                            menuCart();
                        }
                    } else {
                        // A missing message key throws JSONException, which is caught below.
                        String errorMessage = jsonResponse.getString("message");
                        Snackbar.make(findViewById(R.id.snackbarPosition), errorMessage, Snackbar.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.d("response", e.toString());
                    Crashlytics.getInstance().core.logException(e);

                }
                // The status code is returned whatever the parse outcome.
                return statusCode;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                // On a request error the loader is hidden; any exception while hiding it is shown
                // in a toast and logged to Crashlytics.
                try{
                    hideLoading();
                }catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),e.toString(),Toast.LENGTH_SHORT).show();
                    Crashlytics.getInstance().core.logException(e);
                }

            }
        });
    }
}
