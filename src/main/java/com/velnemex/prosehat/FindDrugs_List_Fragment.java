/*
 * Drives a product catalog screen inside FindDrugs_Activity that switches between a category list,
 * a paged product list, a not-found panel and a hand-off to a product detail page. The string
 * field currentPage selects the mode, and onResume, onBackPressed and showProductListView branch
 * on it to pick the title, the visible view and the fetch to run. Category and promo pages come
 * from the network through getDataCategory and getDataPromo. Both append into the products list
 * shared with the list adapter, and an idle scroll near the end bumps currentPageNumber and
 * fetches the next page. A blocking progress dialog guards the entry points, so taps made during a
 * first-page or detail load are ignored, and fetchRequestId lets only the newest page request
 * change the list.
 */
package com.velnemex.prosehat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.SearchEvent;
import com.facebook.appevents.AppEventsLogger;
import com.velnemex.prosehat.adapter.CategoryAdapter;
import com.velnemex.prosehat.adapter.ProductListAdapter;
import com.velnemex.prosehat.app.AppConstans;
import com.velnemex.prosehat.db.ProsehatContract;
import com.velnemex.prosehat.model.CategoryProductModel;
import com.velnemex.prosehat.model.Drug;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be FindDrugs_Activity: onCreateView casts getActivity() to it, and menuCart and
 * openDialog forward calls to it.
 */
public class FindDrugs_List_Fragment extends Fragment {

    private FindDrugs_Activity act;

    private ListView productList;

    private EditText txtSearch;

    private ProductListAdapter productListAdapter;

    private CategoryAdapter categoryAdapter;

    /**
     * 1-based page index sent with each fetch. Page 1 also means "replace the list": the fetch
     * methods clear products and scroll back to the top only when this is 1.
     */
    private int currentPageNumber = 1;

    /**
     * Tag sent to the category endpoint. showProductListView sets it to "all" for modes other than
     * "promo" and "categoryProducts".
     */
    private String currentCategoryTag;
    /**
     * Used as the screen title in "categoryProducts" mode and as the "category" tracking
     * parameter.
     */
    private String currentCategoryLabel;
    /**
     * Mode string; the shown branches use "categoryList", "categoryProducts", "promo", "product"
     * and "productRelatedSku". It is null until set, and a switch on a null String throws
     * NullPointerException.
     */
    private String currentPage;
    private String currentProductSKU;

    private ListView categoryList;
    private RelativeLayout noProductsFoundInfo;
    /**
     * Blocking dialog shared by all loads. Its isShowing state also serves as the busy guard for
     * search, category taps and product detail.
     */
    private ProgressDialog progressDialog;
    /**
     * Non-blocking bar shown during every fetch, including scroll-triggered pages that never open
     * the dialog.
     */
    private SmoothProgressBar progressIndicator;

    /**
     * Backing list handed to ProductListAdapter in onCreateView. Fetches append to it in place and
     * then call notifyDataSetChanged, and page-1 fetches clear it first.
     */
    private List<Drug> products = new ArrayList<>();
    private Button btnCartManual;
    /**
     * Set when a page fetch starts and cleared once its response is parsed, unless that page came
     * back empty (past the last page). The scroll listener checks it to avoid overlapping page
     * requests.
     */
    private boolean isLoadingData = false;
    /**
     * Makes "productRelatedSku" mode one-shot: the first onResume opens the product and the next
     * one finishes the activity.
     */
    private boolean isProductRelatedSku = false;
    /**
     * Raised by each network page fetch. A response that carries an older value is ignored.
     */
    private int fetchRequestId = 0;

    /**
     * Puts a new, empty products list in place and clears the search box. txtSearch is null until
     * onCreateView has run, hence the check.
     */
    public void reset() {
        products = new ArrayList<>();
        if (txtSearch != null) {
            txtSearch.setText("");
        }
    }

    /**
     * Categories filled by getCategoryList and shared with categoryAdapter. The click listener
     * maps rows to entries by position.
     */
    private ArrayList<CategoryProductModel> dataCategory = new ArrayList<CategoryProductModel>();
    private String TAGS_IBU = "ibu hamil & menyusui";
    private String TAGS_ANAK = "kebutuhan bayi & anak";
    private String TAGS_DIABETES = "lawan diabetes";

    /**
     * Binds views and listeners, starts the category fetch and hides all three content views.
     * onResume then picks which view to show from currentPage.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.finddrugs_list_fragment, viewGroup, false);

        act = (FindDrugs_Activity) getActivity();

        productList = (ListView) view.findViewById(R.id.productlist_list);
        progressIndicator = (SmoothProgressBar) view.findViewById(R.id.progress);
        txtSearch = (EditText) view.findViewById(R.id.medlist_txtSearch);
        LinearLayout btnNext = (LinearLayout) view.findViewById(R.id.btnNext);
        noProductsFoundInfo = (RelativeLayout) view.findViewById(R.id.medlist_notfound);
        categoryList = (ListView) view.findViewById(R.id.listCategory);
        Button btnSendPrescription = (Button) view.findViewById(R.id.medlist_btnKirimResep);
        btnCartManual = (Button) view.findViewById(R.id.medlist_btnCartManual);


        try {
            productListAdapter = new ProductListAdapter(getContext(), R.layout.finddrugs_listitem_drug, products, this);
            productList.setAdapter(productListAdapter);
            productList.setItemsCanFocus(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Clears the search text, then fetches the tapped row's sku. showProductPage does
                // nothing while the progress dialog is showing.
                txtSearch.setText("");
                showProductPage(products.get(position).sku);
            }
        });

        btnSendPrescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Prescription_Activity.class);
                getActivity().startActivity(intent);
                Utilities.track("CATALOG_NO_PRODUCTS_FOUND_PRESCRIPTION_BUTTON_TAP", null);
            }
        });

        btnCartManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CartManualInput_Activity.class);
                getActivity().startActivity(intent);
            }
        });

        // Loads the next page once scrolling stops (state 0 is SCROLL_STATE_IDLE) with the last
        // visible row within 10 of the end. Example: with 40 rows loaded, stopping with row 30 or
        // later visible requests page currentPageNumber + 1, unless isLoadingData is still set.
        productList.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (productList != null) {
                    //If not data loading
                    if (productList.getLastVisiblePosition() >= productList.getCount() - 10 && !isLoadingData) {
                        if (scrollState == 0) {
                            currentPageNumber++;

                            Utilities.filterSearchProductQuery(txtSearch.getText().toString());

                            // Both category modes page through getDataCategory with
                            // currentCategoryTag. Every other mode, "promo" included, pages
                            // through getDataPromo.
                            if ((currentPage.equals("categoryProducts")) || (currentPage.equals("categoryList"))) {
                                getDataCategory(txtSearch.getText().toString());
                            } else {
                                getDataPromo(txtSearch.getText().toString());
                            }
                        }
                    }
                }
            }

            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
            }
        });

        txtSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the key-down of Enter runs the search and is consumed. Other keys, and the
                // Enter key-up, pass through by returning false.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (i == KeyEvent.KEYCODE_ENTER)) {

                    // Repeated Enter presses are dropped while a load still shows the dialog.
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        progressDialog = ProgressDialog.show(getContext(), null, getString(R.string.progress_dialog_please_wait));

                        // The raw query is sent both to Answers and to the Facebook app-events
                        // logger as a search event.
                        Answers.getInstance().logSearch(new SearchEvent()
                                .putQuery(txtSearch.getText().toString()));

                        Bundle params = new Bundle();
                        params.putString("fb_search_string", txtSearch.getText().toString());
                        AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
                        logger.logEvent("fb_mobile_search", params);

                        // Going back to page 1 and emptying products makes showProductListView
                        // fetch instead of only redrawing the current rows.
                        currentPageNumber = 1;
                        products.clear();

                        showProductListView();
                    }
                    return true;
                }
                return false;
            }
        });

        // A query passed in through AppConstans.query_search opens straight into a searched
        // product list in "categoryProducts" mode. onBackPressed clears that field when it
        // finishes the activity.
        if(AppConstans.query_search != null ){
            currentCategoryLabel = "Cari Produk";
            currentPage = "categoryProducts";

            // Setting the text starts no fetch. The fetch happens when onResume calls
            // showProductListView and reads this text as the query.
            txtSearch.setText(AppConstans.query_search);
        }

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuCart();
            }
        });

        categoryAdapter = new CategoryAdapter(getActivity(), dataCategory);
        categoryList.setAdapter(categoryAdapter);

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

                // The tapped category's tag is sent to the server, and its name becomes the title
                // and tracking label.
                String tags = dataCategory.get(i).tag;
                String label = dataCategory.get(i).name;

                onClickDetailDrugs(tags, label);
            }
        });

        // Categories are fetched each time the view is created. getCategoryList clears
        // dataCategory first, so rows are not duplicated.
        getCategoryList();

        // All three content views start hidden, so nothing shows until onResume picks one for
        // currentPage.
        productList.setVisibility(View.GONE);
        categoryList.setVisibility(View.GONE);
        noProductsFoundInfo.setVisibility(View.GONE);

        return view;
    }

    /**
     * Queries the local Drugs table for the first page of the given category tag, using the terms
     * from Utilities.filterSearchProductQuery(""). Any exception yields null.
     */
    private List<Drug> cekingDataTags(String tags) {
        try {
            return ProsehatContract.Drugs.findDrugCategory(tags, Arrays.asList(Utilities.filterSearchProductQuery("")), 1);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Opens a category's products. It goes back to page 1, records the tag and label, clears the
     * search text and products, and logs a content view and a search event. Because the list is
     * now empty, showProductListView fetches through getDataCategory.
     */
    private void onClickDetailDrugs(String tags, String label) {

        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(getContext(), null, getString(R.string.progress_dialog_please_wait));
            if (tags != null) {

                currentPageNumber = 1;
                currentPage = "categoryProducts";
                currentCategoryTag = tags;
                currentCategoryLabel = label;

                txtSearch.setText("");
                products.clear();

                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentType("Screen")
                        .putContentName("Product Category: " + label));

                Bundle params = new Bundle();
                params.putString("fb_search_string", tags);
                AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
                logger.logEvent("fb_mobile_search", params);

                showProductListView();
            }
        }
    }

    /**
     * Rebuilds the screen for currentPage each time the fragment resumes, including the first
     * display.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {

            switch (currentPage) {
                case "product":
                    // After the product opens once, the mode falls back to "categoryList", so
                    // coming back from the detail shows categories instead of opening the product
                    // again.
                    showProductPage(currentProductSKU);
                    setCurrentPage("categoryList");
                    break;

                case "productRelatedSku":
                    // The first resume opens the related product. A later resume, such as
                    // returning from its detail page, closes the whole activity.
                    if (!isProductRelatedSku) {
                        isProductRelatedSku = true;
                        showProductPage(currentProductSKU);
                    } else {
                        act.finish();
                    }
                    break;

                case "categoryList":
                    showCategoryListView();
                    break;

                case "categoryProducts":
                    showProductListView();
                    break;

                case "promo":
                    showPromoPage();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These setters only store values. Nothing is redrawn until onResume or a later fetch reads
     * them.
     */
    public void setCurrentPage(String page) {
        currentPage = page;
    }

    public void setCurrentCategoryTag(String tag, String label) {
        currentCategoryTag = tag;
        currentCategoryLabel = label;
    }

    public void setProductSKUToView(String sku) {
        currentProductSKU = sku;
    }

    /**
     * Steps back one level, from a category's products to the category list. Any other mode clears
     * AppConstans.query_search and closes the activity, so the old search is not prefilled again
     * by onCreateView. A null or empty mode is treated as "categoryList".
     */
    public void onBackPressed() {
        if (currentPage == null || currentPage.equals("")) {
            currentPage = "categoryList";
        }

        switch (currentPage) {
            case "categoryProducts":
                currentPage = "categoryList";
                showCategoryListView();
                break;

            case "categoryList":
                AppConstans.query_search = null;
                act.finish();
                break;

            case "promo":
                AppConstans.query_search = null;
                act.finish();
                break;

            default:
                AppConstans.query_search = null;
                act.finish();
                break;
        }
    }

    /**
     * Forwards to the host activity. The cast throws ClassCastException if the host is another
     * activity type.
     */
    private void menuCart() {
        ((FindDrugs_Activity) getActivity()).menuCart();
    }

    public void openDialog(final Drug drug) {
        ((FindDrugs_Activity) getActivity()).openDialog(drug);
    }

    /**
     * Shows only the not-found panel and labels the manual-order button with the current search
     * text. The query argument goes only into the tracking params, with the category label added
     * in "categoryProducts" mode.
     */
    private void showNotFoundInfoView(String query) {
        noProductsFoundInfo.setVisibility(View.VISIBLE);
        categoryList.setVisibility(View.GONE);
        productList.setVisibility(View.GONE);

        String txt_query = txtSearch.getText().toString();
        btnCartManual.setText("PESAN PRODUK " + txt_query);

        HashMap<String, String> params = new HashMap<>();
        params.put("search", query);

        if (currentPage.equals("categoryProducts")) {
            params.put("category", currentCategoryLabel);
        }

        Utilities.track("CATALOG_NO_PRODUCTS_FOUND", params);
    }

    /**
     * Shows only the category list under the fixed title "Cari Produk". It does not reload
     * categories.
     */
    private void showCategoryListView() {
        act.updateTitle("Cari Produk");

        noProductsFoundInfo.setVisibility(View.GONE);
        categoryList.setVisibility(View.VISIBLE);
        productList.setVisibility(View.GONE);

        Utilities.track("CATALOG_CATEGORY_LIST", null);
    }

    /**
     * Promo has no view of its own. showProductListView keys its title and fetch on currentPage
     * being "promo".
     */
    private void showPromoPage() {
        showProductListView();
    }

    /**
     * Shows the product list for the current mode and either redraws loaded rows or starts a page
     * fetch. It does not reset currentPageNumber, so callers that start a new list set it to 1 and
     * clear products first.
     */
    private void showProductListView() {
        String query = txtSearch.getText().toString();

        HashMap<String, String> params = new HashMap<>();
        // A blank or whitespace-only query is left out of the tracking params.
        if (!query.trim().isEmpty()) {
            params.put("search", query);
        }

        // A null mode defaults to "categoryProducts" here, so the switches below always see a
        // string.
        if (currentPage == null) {
            currentPage = "categoryProducts";
        }

        switch (currentPage) {
            case "categoryProducts":
                act.updateTitle(currentCategoryLabel);
                params.put("category", currentCategoryLabel);
                Utilities.track("CATALOG_CATEGORY_PRODUCTS", params);
                break;

            case "promo":
                act.updateTitle("Promo Sehat");
                Utilities.track("CATALOG_PROMO", params);
                break;

            default:
                act.updateTitle("Cari Produk");
                Utilities.track("CATALOG", params);
                break;
        }

        noProductsFoundInfo.setVisibility(View.GONE);
        categoryList.setVisibility(View.GONE);
        productList.setVisibility(View.VISIBLE);

        // Rows already loaded, for example on returning from a product page, are redrawn without a
        // network call. An empty list triggers a fetch for the current page number.
        if (products != null && products.size() > 0) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            productListAdapter.notifyDataSetChanged();
        } else {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(getContext(), null, getString(R.string.progress_dialog_please_wait));
            }

            switch (currentPage) {
                case "promo":
                    getDataPromo(query);
                    break;

                case "categoryProducts":
                    getDataCategory(query);
                    break;

                // Any other mode sets currentCategoryTag to "all" and uses the category endpoint
                // with the typed query.
                default:
                    currentCategoryTag = "all";
                    getDataCategory(query);
                    break;
            }

        }

    }

    /**
     * Fetches one product's details by sku, stores them and asks the activity to show the detail
     * page. While the progress dialog is up the call does nothing, so a second tap during a load
     * is dropped.
     */
    public void showProductPage(String sku) {

        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(getContext(), null, getString(R.string.progress_dialog_please_wait));
            final Drug drug = new Drug();

            // Offline, the dialog is closed at once and only a connection-error toast is shown.
            if (!Utilities.isOnline()) {
                progressDialog.dismiss();
                Utilities.toast(act, getResources().getString(R.string.error_connection));
            } else {
                API.getDrugDetails(sku
                        , new ResponseCallback() {
                            @Override
                            public int doAction(String response, int statusCode) {
                                try {
                                    progressDialog.dismiss();
                                    JSONObject item = null;

                                    // A JSONException stops filling at the first missing or
                                    // mistyped field and is only logged. The partly filled drug is
                                    // still stored and shown.
                                    try {
                                        item = new JSONObject(response);

                                        drug.sku = item.getString("sku");
                                        drug.description = item.getString("description");
                                        drug.indications = item.getString("indications");
                                        drug.contraIndications = item.getString("contraIndications");
                                        drug.image = item.getString("image");
                                        drug.name = item.getString("name");
                                        drug.packaging = item.getString("packaging");

                                        // Prices are parsed only when non-empty; an empty string
                                        // leaves the field as Drug's constructor set it. A
                                        // non-numeric price throws NumberFormatException, which
                                        // reaches the outer catch.
                                        if (!item.getString("regularPrice").equals("")) {
                                            drug.regularPrice = Float.parseFloat(item.getString("regularPrice"));
                                        }

                                        if (!item.getString("salePrice").equals("")) {
                                            drug.salePrice = Float.parseFloat(item.getString("salePrice"));
                                        }

                                        drug.isStock = item.getString("inStock");
                                        drug.discount = item.getString("discount");
                                        drug.maker = item.getString("manufacturer");
                                        drug.drugComposition = item.getString("composition");
                                        drug.drugPreparationCategory = item.getString("drugPreparationCategory");
                                    } catch (JSONException e) {
                                        Log.d("response", e.toString());
                                    }

                                    // Detail fields are written to the local Drugs table, and the
                                    // whole Drug is cached in shared preferences under
                                    // cache_currentlyViewingDrug. Both steps finish before the
                                    // activity's showProductPage runs.
                                    ProsehatContract.Drugs.updateDetails(drug.sku,
                                            drug.description,
                                            drug.indications,
                                            drug.contraIndications,
                                            drug.drugPreparationCategory,
                                            drug.drugComposition,
                                            drug.maker
                                    );

                                    SharedPreference.Save(getActivity(),
                                            getResources().getString(R.string.cache_currentlyViewingDrug), drug);

                                    act.showProductPage();
                                    act.sku = null;
                                } catch (Exception e) {
                                    progressDialog.dismiss();
                                    Crashlytics.getInstance().core.logException(e);
                                    setCurrentPage("categoryList");
                                    showCategoryListView();
                                    Utilities.toast(act, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                                }
                                return statusCode;
                            }
                        }
                        , new ErrorCallback() {
                            @Override
                            public void doAction() {

                                progressDialog.dismiss();
                                Utilities.toast(act, getResources().getString(R.string.gagal_mengambil_detail_obat));
                            }
                        }
                );
            }

        }

    }

    /**
     * Dismisses the dialog if it is showing and swallows any Throwable, so network callbacks can
     * call it whatever state the dialog is in.
     */
    private void hideDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Replaces dataCategory with the server's categories. Rows are added only when status is "ok",
     * from the "data" array, but the progress bar is hidden after any parsed reply, whatever its
     * status.
     */
    private void getCategoryList() {
        dataCategory.clear();
        progressIndicator.setVisibility(View.VISIBLE);

        API.getCategoryProduct(new ResponseCallback() {
                                   @Override
                                   public int doAction(String response, int statusCode) {
                                       try {
                                           JSONObject jResult = new JSONObject(response);
                                           if (jResult.getString("status").equals("ok")) {
                                               JSONArray items = (JSONArray) jResult.get("data");
                                               for (int i = 0; i < items.length(); i++) {
                                                   JSONObject item = (JSONObject) items.get(i);
                                                   dataCategory.add(new CategoryProductModel(item));
                                               }

                                               categoryAdapter.notifyDataSetChanged();
                                           }

                                           progressIndicator.setVisibility(View.GONE);
                                       } catch (JSONException e) {
                                           Log.d("response", e.toString());
                                       }
                                       return statusCode;
                                   }
                               }
                , new ErrorCallback() {
                    @Override
                    public void doAction() {
                        try {
                            FindDrugs_List_Fragment.this.hideDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * Fetches one promo page for the query and appends it to products, so currentPageNumber must
     * already hold the page to load. Page 1 clears products first, so a new search replaces the
     * list rather than extending it.
     */
    private void getDataPromo(String query) {
        isLoadingData = true;
        progressIndicator.setVisibility(View.VISIBLE);
        if (currentPageNumber == 1) products.clear();

        // Each call takes a new id, and both callbacks drop themselves when a newer fetch has
        // started. Example: page 3 of a search is request 5, then the user runs a new search as
        // request 6. When request 5's reply arrives, 5 != 6, so it is discarded instead of
        // appending old rows.
        final int requestId = ++fetchRequestId;
        API.getProductPromo(query, currentPageNumber, new ResponseCallback() {
                    @Override
                    public int doAction(String response, int statusCode) {
                        // hideDialog runs only for the current request, so a stale reply cannot
                        // close the dialog of a newer load.
                        if (requestId != fetchRequestId) return statusCode;
                        hideDialog();

                        JSONObject jResult = null;

                        try {
                            jResult = new JSONObject(response);
                            JSONArray items = (JSONArray) jResult.get("items");

                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = (JSONObject) items.get(i);
                                products.add(new Drug(item));
                            }

                            progressIndicator.setVisibility(View.GONE);

                            try {
                                // An empty page leaves isLoadingData true, which stops the scroll
                                // listener from asking for further pages. A page with items clears
                                // the flag.
                                isLoadingData = items.length() == 0;
                                // Only a first page scrolls back to the top. Later pages keep the
                                // position, so appended rows appear below.
                                if (productList != null && currentPageNumber < 2) {
                                    productList.smoothScrollToPosition(0);
                                }

                                productListAdapter.notifyDataSetChanged();

                                // Later pages keep earlier rows, so the panel appears only when
                                // the whole list is empty. With rows present, the page number and
                                // query are tracked instead.
                                if (products.size() <= 0) {
                                    showNotFoundInfoView(String.valueOf(txtSearch.getText().toString()));
                                } else {
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("page", String.valueOf(currentPageNumber));
                                    params.put("search", String.valueOf(txtSearch.getText().toString()));
                                    if (currentPage.equals("categoryProducts")) {
                                        params.put("category", currentCategoryLabel);
                                    }
                                    Utilities.track("CATALOG_FETCH_PAGE", params);
                                }

                            } catch (Exception e) {

                            }


                        } catch (JSONException e) {
                            // A malformed reply clears the flag so scrolling can retry.
                            // currentPageNumber keeps the failed page's number.
                            Log.d("response", e.toString());
                            progressIndicator.setVisibility(View.GONE);
                            isLoadingData = false;
                        }

                        return statusCode;
                    }
                }
                , new ErrorCallback() {
                    @Override
                    public void doAction() {
                        if (requestId != fetchRequestId) return;
                        progressIndicator.setVisibility(View.GONE);
                        isLoadingData = false;
                        // A network failure steps the page number back, so the next idle scroll
                        // requests the same page again. Example: page 3 fails, currentPageNumber
                        // goes from 3 to 2, and the next trigger raises it to 3. Page 1 never
                        // drops to 0.
                        if (currentPageNumber > 1) currentPageNumber--;
                        try {
                            hideDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * Same flow as getDataPromo, but against the category endpoint and with currentCategoryTag,
     * which the category, search and default paths set beforehand.
     */
    private void getDataCategory(String query) {

        progressIndicator.setVisibility(View.VISIBLE);
        isLoadingData = true;
        if (currentPageNumber == 1) products.clear();

        final int requestId = ++fetchRequestId;
        API.getProductCategory(query, currentPageNumber, currentCategoryTag, new ResponseCallback() {
                    @Override
                    public int doAction(String response, int statusCode) {
                        if (requestId != fetchRequestId) return statusCode;
                        hideDialog();

                        JSONObject jResult = null;

                        try {
                            jResult = new JSONObject(response);
                            JSONArray items = (JSONArray) jResult.get("items");

                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = (JSONObject) items.get(i);
                                products.add(new Drug(item));
                            }

                            progressIndicator.setVisibility(View.GONE);

                            try {
                                isLoadingData = items.length() == 0;

                                // The dialog is dismissed here as well as through hideDialog. Any
                                // exception in this block is swallowed and skips the steps after
                                // it, including the not-found check.
                                progressDialog.dismiss();

                                if (productList != null && currentPageNumber < 2) {
                                    productList.smoothScrollToPosition(0);
                                }

                                // An OutOfMemoryError while redrawing is reported as a toast
                                // instead of propagating.
                                try {
                                    productListAdapter.notifyDataSetChanged();
                                } catch (OutOfMemoryError e) {
                                    Utilities.toast(getActivity(), getResources().getString(R.string.out_of_memory));
                                }


                                if (products.size() <= 0) {
                                    showNotFoundInfoView(String.valueOf(txtSearch.getText().toString()));
                                } else {
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("page", String.valueOf(currentPageNumber));
                                    params.put("search", String.valueOf(txtSearch.getText().toString()));
                                    if (currentPage.equals("categoryProducts")) {
                                        params.put("category", currentCategoryLabel);
                                    }
                                    Utilities.track("CATALOG_FETCH_PAGE", params);
                                }

                            } catch (Exception e) {

                            }


                        } catch (JSONException e) {
                            Log.d("response", e.toString());
                            progressIndicator.setVisibility(View.GONE);
                            isLoadingData = false;
                        }

                        return statusCode;
                    }
                }
                , new ErrorCallback() {
                    @Override
                    public void doAction() {
                        if (requestId != fetchRequestId) return;
                        progressIndicator.setVisibility(View.GONE);
                        isLoadingData = false;
                        if (currentPageNumber > 1) currentPageNumber--;
                        try {
                            hideDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
    }

    /**
     * Loads a category page from the local Drugs table off the main thread, using
     * currentCategoryTag, currentPageNumber and the term list passed as the first argument. It
     * then merges the result into products on the main thread.
     */
    private class QueryDrugsListCategory extends AsyncTask<List<String>, Void, List<Drug>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressIndicator.setVisibility(View.VISIBLE);
        }

        @SafeVarargs
        @Override
        final protected List<Drug> doInBackground(List<String>... params) {
            // The flag is set on the background thread, and showCategoryDrugs clears it again on
            // the main thread.
            isLoadingData = true;

            try {
                return ProsehatContract.Drugs.findDrugCategory(currentCategoryTag, params[0], currentPageNumber);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Drug> drugs) {
            showCategoryDrugs(drugs);
        }

        /**
         * Unlike the network fetches, page 1 is cleared only after the query returns, just before
         * the add. A null result makes products.addAll throw NullPointerException. The outer catch
         * swallows it, which skips the redraw and the not-found check.
         */
        protected void showCategoryDrugs(List<Drug> drugs) {
            progressIndicator.setVisibility(View.GONE);

            try {
                isLoadingData = false;

                progressDialog.dismiss();

                if (productList != null && currentPageNumber < 2) {
                    productList.smoothScrollToPosition(0);
                }

                if (currentPageNumber == 1) products.clear();

                try {
                    products.addAll(drugs);
                    productListAdapter.notifyDataSetChanged();
                } catch (OutOfMemoryError e) {
                    Utilities.toast(getActivity(), getResources().getString(R.string.out_of_memory));
                }


                if (products.size() <= 0) {
                    showNotFoundInfoView(String.valueOf(txtSearch.getText().toString()));
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("page", String.valueOf(currentPageNumber));
                    params.put("search", String.valueOf(txtSearch.getText().toString()));
                    if (currentPage.equals("categoryProducts")) {
                        params.put("category", currentCategoryLabel);
                    }
                    Utilities.track("CATALOG_FETCH_PAGE", params);
                }

            } catch (Exception e) {

            }

        }
    }

    /**
     * Local-database counterpart for search and promo. In "promo" mode it passes the SKUs from
     * Utilities.getPromoItems to findWSKU; otherwise it calls find with the term list. Both use
     * currentPageNumber.
     */
    private class QueryDrugsList extends AsyncTask<List<String>, Void, List<Drug>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressIndicator.setVisibility(View.VISIBLE);
        }

        @SafeVarargs
        @Override
        final protected List<Drug> doInBackground(List<String>... params) {
            isLoadingData = true;

            try {
                if (currentPage.equals("promo")) {
                    List<String> promoItems = Utilities.getPromoItems();
                    return ProsehatContract.Drugs.findWSKU(params[0], promoItems, currentPageNumber);
                } else {
                    return ProsehatContract.Drugs.find(params[0], currentPageNumber);
                }
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Drug> drugs) {
            showDrugs(drugs);
        }

        /**
         * Same merge as showCategoryDrugs, but with no OutOfMemoryError catch around the redraw.
         * Any Exception in the block, including one from a null result, is swallowed and skips the
         * steps after it.
         */
        protected void showDrugs(List<Drug> drugs) {
            progressIndicator.setVisibility(View.GONE);

            try {
                isLoadingData = false;

                progressDialog.dismiss();

                if (productList != null && currentPageNumber < 2) {
                    productList.smoothScrollToPosition(0);
                }

                if (currentPageNumber == 1) products.clear();

                products.addAll(drugs);

                productListAdapter.notifyDataSetChanged();

                if (products.size() <= 0) {
                    showNotFoundInfoView(String.valueOf(txtSearch.getText().toString()));
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("page", String.valueOf(currentPageNumber));
                    params.put("search", String.valueOf(txtSearch.getText().toString()));
                    if (currentPage.equals("categoryProducts")) {
                        params.put("category", currentCategoryLabel);
                    }
                    Utilities.track("CATALOG_FETCH_PAGE", params);
                }

            } catch (Exception e) {

            }

        }

    }

}
