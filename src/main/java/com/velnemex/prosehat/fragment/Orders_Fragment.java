/*
 * Shows the user's order history as a paged list. The first page is fetched when the view is
 * created, and more pages are fetched when scrolling nears the bottom. Both fetch paths call the
 * same paged endpoint with the shared page counter. They keep only orders that have items or
 * prescriptions and copy them into Order models held in orders_, which the inner adapter reads
 * directly. A null entry at the end of orders_ stands for the loading row, and the flags
 * isRefresh, endLoadMore and the adapter's isLoading decide when another page may be requested.
 * Each row opens a detail screen; finished or cancelled orders can also be reordered, which fills
 * the cart and opens it.
 */
package com.velnemex.prosehat.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnemex.prosehat.Cart_Html_Activity;
import com.velnemex.prosehat.Login_Activity;
import com.velnemex.prosehat.OrderDetail_Activity;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.app.AnalyticsApplication;
import com.velnemex.prosehat.app.OnLoadMoreListener;
import com.velnemex.prosehat.model.Order;
import com.velnemex.prosehat.responseModel.ResponseOrder;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting activity is finished whenever this screen leaves for the cart, login or catalog, so
 * the order list is not kept behind those screens.
 */
public class Orders_Fragment extends Fragment {

    // Orders status filter
    public static final String ORDER_ALL = "all";
    public static final String ORDER_PROCESS = "process";
    public static final String ORDER_RECEIVED = "received";
    public static final String ORDER_CANCELLED = "cancelled";
    public static final String ORDER_SUBSCRIPTION = "subscription";

    private RecyclerView recyclerView;
    private OrderList_Adapter orderAdapter;
    /**
     * Backing list shared with the adapter, which reads this field on every call. getOrders
     * replaces the whole list, and during a load-more the last entry is a null placeholder that
     * the adapter draws as the loading row.
     */
    private ArrayList<Order> orders_ = new ArrayList<>();
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    private LinearLayout layoutInfo;
    private TextView tv_empty_data;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Next page to request, starting at 1. It goes up by one after each reply whose data array is
     * non-empty, so page 1 returning ten orders moves it to 2. It is reset to 1 only in
     * onViewCreated.
     */
    private int page = 1;
    /**
     * Set once a load-more reply returns an empty data array. After that the load-more listeners
     * add no placeholder and make no request.
     */
    private boolean endLoadMore = false;
    /**
     * True while getOrders is in flight. The listener from setContent skips load-more during that
     * time, so a first-page reply and a next-page reply cannot both write orders_.
     */
    private boolean isRefresh = false;
    private Tracker mTracker;
    private AnalyticsApplication application;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pesanan, container, false);

        // The cast requires the application class to be AnalyticsApplication. One screen view hit
        // is sent each time the view is created.
        application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("List Pesanan");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // setContent must run before any fetch, because it binds the views and the adapter that
        // the callbacks use. setNavigation only wires the empty-state button.
        setContent(v);
        setNavigation(v);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the views already exist. Resetting page and endLoadMore here
        // makes a recreated view start again from the first page.
        endLoadMore = false;
        page = 1;
        getOrders();
    }

    private void setNavigation(View v) {
        v.findViewById(R.id.btn_shoping_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hosting activity is finished before the catalog deep link is started. If no
                // activity handles the link, the exception is swallowed and only the finish takes
                // effect.
                getActivity().finish();
                try {
                    Intent intent = new Intent( "android.intent.action.VIEW" );
                    intent.setData( Uri.parse( "prosehat://catalog?promo=true&title=Produk+Promo+Bulan+Ini" ) );
                    startActivity( intent );
                } catch ( ActivityNotFoundException anfe ) {
                    // do nothing
                }
            }
        });
    }

    private void setContent(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        tv_empty_data = (TextView) v.findViewById(R.id.tv_empty_data);
        layoutInfo = (LinearLayout) v.findViewById(R.id.layoutInfo);

        // The layout manager has to be set before the adapter is built, because the
        // OrderList_Adapter constructor reads recyclerView.getLayoutManager() to hook up its
        // scroll listener.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        orderAdapter = new OrderList_Adapter();
        recyclerView.setAdapter(orderAdapter);

        orderAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The adapter sets its isLoading flag even when this check declines. So while a
                // first load runs, or after the end is reached, the scroll trigger stays off until
                // setLoaded is called.
                if (!isRefresh && !endLoadMore){
                    //add null , so the adapter will check view_type and show progress bar at bottom
                    Log.e("devtag", "Load More");
                    // Appending null grows the list by one row. getItemViewType maps it to the
                    // loading row, and getDataLoadMore or dropLoadMorePlaceholder takes it out
                    // again.
                    orders_.add(null);
                    // onLoadMore is called from onScrolled, and RecyclerView rejects adapter
                    // change notices made inside a scroll callback, so the insert notice is posted
                    // to run afterwards.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            orderAdapter.notifyItemInserted(orders_.size() - 1);
                        }
                    });

                    // Requests the current page. The placeholder must already be in orders_,
                    // because the success path removes the last entry as the placeholder.
                    getDataLoadMore();
                }
                Log.d("response ", "isRefresh " + isRefresh);
            }
        });
    }

    /**
     * Builds a fresh adapter and a vertical layout manager. Unlike the listener in setContent,
     * this one ignores isRefresh and checks only endLoadMore before adding the placeholder and
     * loading more.
     */
    private void setData() {
        orderAdapter = new OrderList_Adapter();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(orderAdapter);

        orderAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!endLoadMore){
                    //add null , so the adapter will check view_type and show progress bar at bottom
                    Log.e("devtag", "Load More");
                    orders_.add(null);
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            orderAdapter.notifyItemInserted(orders_.size() - 1);
                        }
                    });
                    getDataLoadMore();
                }
            }
        });
    }

    /**
     * Loads the page held in page and replaces orders_ with the result, showing the progress bar
     * until a reply or error arrives. It does not reset page itself, so a caller that wants to
     * reload from the start resets page first, as onViewCreated does.
     */
    public void getOrders() {
        showLoading();
        isRefresh = true;

        API.getOrdersV2(page, new ResponseCallback() {
            @Override
            public int doAction(String response, int status) {
                hideLoading();
                isRefresh = false;
                // Only replies with a status below 400 and not 0 are parsed. 401 leads to login;
                // any other failure status is returned as is and leaves the old list in place.
                if (status < 400 && status != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status_      = jsonObject.getString("status");
                        String message_     = jsonObject.getString("message");

                        // The body has its own status and message. Any value other than ok shows
                        // the message as a toast and leaves orders_ unchanged; a missing key
                        // throws JSONException, which is only printed.
                        if (status_.equals("ok")) {
                            JSONArray items = jsonObject.getJSONArray("data");

                            Gson gson = new Gson();
                            List<ResponseOrder> ordersList = gson.fromJson(items.toString(), new TypeToken<List<ResponseOrder>>(){}.getType());
                            // A new list object replaces the old one. The adapter still sees it
                            // because it reads the orders_ field on each call rather than keeping
                            // its own copy.
                            orders_ = new ArrayList<>();
                            for(ResponseOrder ro: ordersList){
                                // parsing orders for display
                                if ((ro.items != null && ro.items.size() != 0) || (ro.prescriptions != null && ro.prescriptions.size() != 0)) {
                                    Order newOrder = new Order();
                                    newOrder.details.recipientName = ro.recipientName;
                                    newOrder.details.recipientPhone = ro.recipientPhone;
                                    newOrder.details.patientName = ro.patientName;
                                    newOrder.details.patientGender = ro.patientGender;
                                    newOrder.details.patientBirth = ro.patientBirth;
                                    newOrder.details.address = ro.address;
                                    newOrder.details.status = ro.status;
                                    // Subscription orders get only the subscription fields, and
                                    // other orders only the purchase, payment, amount and
                                    // prescription fields. Recipient, patient, address and status
                                    // are copied for both.
                                    if (ro.status.equals("subscription")) {
                                        newOrder.details.subscriptionInterval = ro.subscriptionInterval;
                                        newOrder.details.subscriptionLastProcessedAt = Utilities.getDateFromSQLString(ro.subscriptionLastProcessedAt);
                                        newOrder.details.subscriptionOrderedAt = Utilities.getDateFromSQLString(ro.subscriptionOrderedAt);
                                        newOrder.details.subscriptionId = ro.subscriptionId;
                                    } else {
                                        newOrder.details.purchaseOrderId = ro.po;
                                        newOrder.details.payment = ro.paymentMethod;
                                        newOrder.details.shippingMethod = ro.shippingMethod;
                                        newOrder.details.shippingFee = ro.shippingFee;
                                        newOrder.details.subtotal = ro.subtotal;
                                        newOrder.details.discount = ro.discount;
                                        newOrder.details.fees = ro.fees;
                                        newOrder.details.tax = ro.tax;
                                        newOrder.details.total = ro.total;
                                        newOrder.details.transactionTime = Utilities.getDateFromSQLString(ro.transactionTime);
                                        newOrder.details.prescriptions = ro.prescriptions;
                                    }
                                    // Items are copied for both kinds. Each quantity and price is
                                    // unboxed from the response numbers into the int and float
                                    // that Order.addItem takes.
                                    if (ro.items != null) {
                                        for (ResponseOrder.ResponseOrderItem item : ro.items) {
                                            newOrder.addItem(item.sku, item.name, item.qty.intValue(), item.regularPrice.floatValue(), item.salePrice.floatValue(), item.image);
                                        }
                                    }
                                    orders_.add(newOrder);
                                }
                            }

                            // If nothing is left after filtering, the info layout replaces the
                            // list. For example, a page of three orders that all lack items and
                            // prescriptions ends up here.
                            if (orders_.size() < 1) {
                                showEmptyData();
                            }

                            Log.d("ORDER LIST", " " + orderAdapter.getItemCount() +" model "+ orders_.size());

                            orderAdapter.notifyDataSetChanged();

                            // Re-arms the adapter's scroll trigger, which stays set if the user
                            // scrolled while the first page was loading.
                            orderAdapter.setLoaded();
                            // Counts the raw data array, not the filtered list, so the page still
                            // advances when every order on it was dropped.
                            if (items.length() > 0) {
                                page += 1;
                            }

                        } else {
                            Utilities.toast(getActivity(), message_);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if(status == 401) {
                    requireLogin();
                }

                return status;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                // isRefresh is cleared on the error path too; otherwise the setContent listener
                // would block load-more until the next successful getOrders.
                isRefresh = false;
                try {
                    hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the next page and appends its orders after removing the placeholder row. Success
     * either advances page or, on an empty page, sets endLoadMore. Every outcome also passes
     * through dropLoadMorePlaceholder, so after a failure the same page can be tried again.
     */
    private void getDataLoadMore(){
        API.getOrdersV2(page, new ResponseCallback() {
            @Override
            public int doAction(String response, int status) {
                if (status < 400 && status != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status_      = jsonObject.getString("status");
                        String message_     = jsonObject.getString("message");

                        if (status_.equals("ok")) {
                            JSONArray items = jsonObject.getJSONArray("data");

                            Gson gson = new Gson();
                            List<ResponseOrder> loadMoreItems = gson.fromJson(items.toString(), new TypeToken<List<ResponseOrder>>(){}.getType());

                            // drop the loading placeholder row
                            if (orders_.size() > 0) {
                                // Takes the last entry to be the null placeholder added by
                                // onLoadMore. notifyItemRemoved gets the new size, which equals
                                // the old index of the removed row.
                                orders_.remove(orders_.size() - 1);
                                orderAdapter.notifyItemRemoved(orders_.size());
                            }

                            // Same filtering and field copying as in getOrders, but the new orders
                            // are appended to the existing list instead of replacing it.
                            for (ResponseOrder ro : loadMoreItems) {
                                // parsing orders for display
                                if ((ro.items != null && ro.items.size() != 0) || (ro.prescriptions != null && ro.prescriptions.size() != 0)) {
                                    Order newOrder = new Order();

                                    newOrder.details.recipientName = ro.recipientName;
                                    newOrder.details.recipientPhone = ro.recipientPhone;
                                    newOrder.details.patientName = ro.patientName;
                                    newOrder.details.patientGender = ro.patientGender;
                                    newOrder.details.patientBirth = ro.patientBirth;
                                    newOrder.details.address = ro.address;
                                    newOrder.details.status = ro.status;
                                    if (ro.status.equals("subscription")) {
                                        newOrder.details.subscriptionInterval = ro.subscriptionInterval;
                                        newOrder.details.subscriptionLastProcessedAt = Utilities.getDateFromSQLString(ro.subscriptionLastProcessedAt);
                                        newOrder.details.subscriptionOrderedAt = Utilities.getDateFromSQLString(ro.subscriptionOrderedAt);
                                        newOrder.details.subscriptionId = ro.subscriptionId;
                                    } else {
                                        newOrder.details.purchaseOrderId = ro.po;
                                        newOrder.details.payment = ro.paymentMethod;
                                        newOrder.details.shippingMethod = ro.shippingMethod;
                                        newOrder.details.shippingFee = ro.shippingFee;
                                        newOrder.details.subtotal = ro.subtotal;
                                        newOrder.details.discount = ro.discount;
                                        newOrder.details.fees = ro.fees;
                                        newOrder.details.tax = ro.tax;
                                        newOrder.details.total = ro.total;
                                        newOrder.details.transactionTime = Utilities.getDateFromSQLString(ro.transactionTime);
                                        newOrder.details.prescriptions = ro.prescriptions;
                                    }
                                    if (ro.items != null) {
                                        for (ResponseOrder.ResponseOrderItem item : ro.items) {
                                            newOrder.addItem(item.sku, item.name, item.qty.intValue(), item.regularPrice.floatValue(), item.salePrice.floatValue(), item.image);
                                        }
                                    }
                                    orders_.add(newOrder);
                                }
                            }

                            orderAdapter.notifyDataSetChanged();
                            orderAdapter.setLoaded();
                            Log.d("ORDER LIST", " " + orderAdapter.getItemCount() +" model "+ orders_.size());
                            // Example: with page at 3, a reply with five orders moves page to 4. A
                            // reply with an empty data array leaves page at 3 and sets
                            // endLoadMore, so no further load-more runs.
                            if (items.length() > 0) {
                                page += 1;
                            } else {
                                endLoadMore = true;
                            }
                        } else {
                            Utilities.toast(getActivity(), message_);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if(status == 401) {
                    requireLogin();
                }
                // Runs on every reply. After a successful parse the placeholder is already gone
                // and this does nothing. After a non-ok body, a parse error or a failure status,
                // the null entry is still there and is removed here.
                dropLoadMorePlaceholder();

                return status;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                // On a transport error the placeholder is removed and the trigger re-armed, with
                // page unchanged.
                dropLoadMorePlaceholder();
            }
        });
    }

    /**
     * After a load-more that did not succeed: takes the placeholder row out and re-arms the
     * adapter's scroll trigger, so the same page is asked for again on the next scroll.
     */
    private void dropLoadMorePlaceholder() {
        // List.remove(null) removes the first null entry and reports whether one was found, so a
        // call with no placeholder neither notifies nor re-arms.
        if (orders_.remove(null)) {
            orderAdapter.notifyDataSetChanged();
            orderAdapter.setLoaded();
        }
    }


    /**
     * Asks the server to put the items of a past order back in the cart and sends an analytics
     * add-to-cart hit for each returned item. It then opens the cart screen and finishes the
     * hosting activity. A progress dialog is shown for the length of the call.
     */
    private void addCartReorder(final Order oid) {
        showLoadingDialog();

        String reorderOrderId = "";
        try {
            // Takes the part after the first hyphen of the purchase order id, so A-123 yields 123
            // and so does A-123-4. A null id, or one with no hyphen, throws; that is swallowed and
            // the empty string is sent.
            reorderOrderId = oid.details.purchaseOrderId.split("-")[1];
        } catch (Throwable e) {}

        API.addCartReorderV2(reorderOrderId, new ResponseCallback() {
            @Override
            public int doAction(String response, int status) {

                try {
                    // The dialog is dismissed before parsing, so it closes even if the body is not
                    // valid JSON.
                    hideLoadingDialog();
                    JSONObject jsonObject = new JSONObject(response);
                    String status_      = jsonObject.getString("status");
                    if (status_.equals("ok")) {

                        HashMap<String, String> trackerParams = new HashMap<>();
                        try {
                            // A null details object would throw here. The empty catch and the
                            // finally block make sure the reorder event is tracked with or without
                            // the orderId.
                            trackerParams.put("orderId", oid.details.purchaseOrderId);
                        } catch(Exception e){
                        } finally {
                            Utilities.track("MY_ORDERS_REORDER", trackerParams);
                        }

                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray items = data.getJSONArray("items");
                        for (int i=0; i<items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);

                            String sku = item.getString("sku");
                            String name = item.getString("name");
                            String variant = item.getString("variant");
                            String qty = item.getString("qty");
                            String regularPrice = item.getString("regularPrice");
                            String brand = item.getString("brand");
                            String category = item.getString("category");

                            // Empty strings become zero so that parseDouble and parseInt get a
                            // number; for example, a qty of "" is sent as quantity 0.
                            if (regularPrice.equals("")) regularPrice = "0";
                            double price = Double.parseDouble(regularPrice);
                            if (qty.equals("")) qty = "0";
                            int quantity = Integer.parseInt(qty);

                            Product product = new Product()
                                    .setId(sku)
                                    .setName(name)
                                    .setCategory(category)
                                    .setVariant(variant)
                                    .setBrand(brand)
                                    .setPrice(price)
                                    .setQuantity(quantity);

                            // Each item goes out as its own screen view hit carrying one product
                            // with the add action, so three returned items produce three hits.
                            ProductAction productAction = new ProductAction(ProductAction.ACTION_ADD);

                            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                                    .addProduct(product)
                                    .setProductAction(productAction);

                            // Send the add-to-cart hit
                            mTracker.send(builder.build());
                        }

                        // On success the cart opens and this screen's activity is closed, unless the
                        // user has already left it.
                        if (!isAdded()) return status;
                        startActivity(new Intent(getActivity(), Cart_Html_Activity.class));
                        getActivity().finish();
                    } else {
                        // message is read only on this branch. If the key is missing,
                        // JSONException leads to the catch below, which logs it to Crashlytics.
                        String message_     = jsonObject.getString("message");
                        if (isAdded()) Utilities.toast(getActivity(), message_);
                    }
                } catch (JSONException e) {
                    // The dialog is dismissed again here. hideLoadingDialog swallows any error, so
                    // a second dismissal does not disturb the flow.
                    hideLoadingDialog();
                    Log.d("response", e.toString());
                    Crashlytics.getInstance().core.logException(e);
                }

                return status;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                try {
                    hideLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Uses the application context held by FacebookSdk rather than getActivity(),
                    // so the toast does not depend on this fragment still being attached.
                    Toast.makeText(FacebookSdk.getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                    Crashlytics.getInstance().core.logException(e);
                }
            }
        });
    }

    /**
     * Shows the progress bar and hides the info layout. The list ends up visible, since its last
     * visibility call sets VISIBLE.
     */
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        layoutInfo.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        layoutInfo.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Called only when a first-page load yields no orders to show. The next showLoading or
     * hideLoading hides the info layout again.
     */
    public void showEmptyData(){
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        layoutInfo.setVisibility(View.VISIBLE);
    }


    /**
     * Creates a new dialog on every call and keeps only the latest one in progressDialog. Any
     * throwable during creation or show is ignored, and no dialog appears.
     */
    private void showLoadingDialog() {
        try {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } catch (Throwable t) {

        }
    }


    /**
     * Dismisses the most recent dialog. A null field or a failed dismissal is swallowed.
     */
    private void hideLoadingDialog() {
        try {
            progressDialog.dismiss();
        } catch (Throwable t) {}
    }


    /**
     * Opens login with mode myAccount and finishes the hosting activity. Any throwable, for
     * example from a detached fragment, is swallowed.
     */
    public void requireLogin() {
        try {
            Intent i = new Intent(getActivity(), Login_Activity.class);
            i.putExtra("mode", "myAccount");
            startActivity(i);
            getActivity().finish();
        } catch (Throwable e) {}
    }


    /**
     * Draws orders_ row by row, using a loading row for null entries. It drives paging through its
     * own scroll listener, which fires the load-more callback once and then stays quiet until
     * setLoaded clears isLoading.
     */
    class OrderList_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;
        private OnLoadMoreListener mOnLoadMoreListener;
        private boolean isLoading;
        /**
         * How close to the end, in rows, the last visible row may come before more data is
         * requested.
         */
        private int visibleThreshold = 5;
        private int lastVisibleItem, totalItemCount;

        public OrderList_Adapter() {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: with 20 rows and the last visible row at position 15, 20 <= 15 + 5
                    // holds and load-more fires; at position 14 it does not.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                        // Set after calling the listener whether or not it started a request, so
                        // further scrolling cannot fire it again before setLoaded.
                        isLoading = true;
                    }
                }
            });
        }

        public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
            this.mOnLoadMoreListener = mOnLoadMoreListener;
        }

        @Override
        public int getItemViewType(int position) {
            return orders_.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_orderlist, parent, false);
                return new ViewHolder(v);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_loading, parent, false);
                return new LoadingViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ViewHolder){
                final ViewHolder viewHolder = (ViewHolder)holder;
                final Order order = orders_.get(position);

                // Case is ignored in this check, while the status checks further down use exact
                // matches.
                boolean isSubscription = order.details.status.equalsIgnoreCase("subscription");

                if (isSubscription) {
                    viewHolder.orderIdText.setText("Pesanan Langganan");
                    viewHolder.totalText.setText("");
                    viewHolder.dateText.setText("Dipesan pada " + Utilities.formatDateByLocale(order.details.subscriptionOrderedAt, "d MMMM yyyy"));
                } else {
                    viewHolder.orderIdText.setText("#" + order.details.purchaseOrderId);

                    if (order.items != null && order.items.size() != 0) {
                        // With a shipping fee above zero, the total is shown as is. For the listed
                        // pre-shipping statuses the default shipping fee is added, so a total of
                        // 100000 with a default fee of 10000 would show 110000 in bold. Any other
                        // status shows the plain total.
                        if (order.details.shippingFee != null && order.details.shippingFee > 0) {
                            viewHolder.totalText.setText(" Rp " + Utilities.formatNumber(order.details.total.floatValue()));
                        } else if (Arrays.asList(new String[]{"order-verify", "order-invalid", "order-valid", "stock-available", "stock-empty"}).indexOf(order.details.status) != -1) {
                            // shipping not charged yet: show total with default shipping fee
                            viewHolder.totalText.setText(" Rp " + Utilities.formatNumber(order.details.total.floatValue() + Utilities.getDefaultShippingFee()) + " ");
                            viewHolder.totalText.setTypeface(null, Typeface.BOLD);
                        } else {
                            viewHolder.totalText.setText(" Rp " + Utilities.formatNumber(order.details.total.floatValue()));
                        }
                    } else {
                        // Orders without items, such as prescription-only ones, show no amount.
                        viewHolder.totalText.setText("");
                    }

                    viewHolder.dateText.setText(Utilities.formatDateByLocale(order.details.transactionTime, "d MMMM yyyy"));
                }

                String orderItems = "";

                // Names are joined with a comma and space, and the trailing two characters are
                // cut, so items A and B become "A, B". Prescription-only orders get an italic
                // label instead, which is why the text goes through Html.fromHtml.
                if(order.items != null && order.items.size()>0) {
                    for (Order.OrderItem i : order.items){
                        orderItems += i.name + ", ";
                    }
                    orderItems = orderItems.substring(0, orderItems.length() - 2);
                } else {
                    orderItems = "<i>Foto Resep</i>";
                }

                viewHolder.itemsText.setText(Html.fromHtml(orderItems));

                String sent = "";
                // Maps the server status code to the label shown to the user. A status not listed
                // here keeps the empty label, so the row shows only the prefix.
                switch (order.details.status) {
                    case "order-verify":
                        sent = "Verifikasi Pesanan";
                        break;
                    case "order-valid":
                        sent = "Pesanan Valid";
                        break;
                    case "order-invalid":
                        sent = "Pesanan Tidak Valid";
                        break;
                    case "order-conf":
                        sent = "Konfirmasi Pemesanan";
                        break;
                    case "stock-available":
                        sent = "Stok Tersedia";
                        break;
                    case "stock-empty":
                        sent = "Stok Belum Tersedia";
                        break;
                    case "cancelled-user":
                        sent = "Pesanan Dibatalkan";
                        break;
                    case "waiting-payment":
                        sent = "Menunggu Pembayaran";
                        break;
                    case "payment-conf":
                        sent = "Konfirmasi Pembayaran";
                        break;
                    case "paid":
                        sent = "Pembayaran Diterima";
                        break;
                    case "cancelled-nopay":
                        sent = "Pesanan Dibatalkan";
                        break;
                    case "making":
                        sent = "Pengemasan";
                        break;
                    case "making-cod":
                        sent = "Pengemasan";
                        break;
                    case "en-route":
                        sent = "Pengiriman";
                        break;
                    case "returned":
                        sent = "Retur";
                        break;
                    case "completed":
                        sent = "Pesanan Diterima";
                        break;
                    case "refunded":
                        sent = "Dana Telah Dikembalikan";
                        break;
                }

                // Colours the label by group: the cancelled, invalid, stock-empty and returned
                // statuses share one colour, and making and completed each get their own.
                // Subscriptions replace the status line with the next delivery date.
                if (order.details.status.equals("cancelled-user") || order.details.status.equals("cancelled-nopay") || order.details.status.equals("order-invalid") || order.details.status.equals("stock-empty") || order.details.status.equals( "returned")) {
                    viewHolder.statusText.setText(Html.fromHtml("STATUS : <font color='#fc0606'>"+ sent +"</font>"));
                } else if (order.details.status.equals("making")) {
                    viewHolder.statusText.setText(Html.fromHtml("STATUS : <font color='#97c75e'>"+ sent +"</font>"));
                } else if (order.details.status.equals("completed")) {
                    viewHolder.statusText.setText(Html.fromHtml("STATUS : <font color='#3ba2f3'>"+ sent +"</font>"));
                } else if (order.details.status.equals("subscription")) {
                    // The next delivery is the order date plus subscriptionInterval days, so an
                    // interval of 30 puts it 30 days after the order date. It is counted from
                    // subscriptionOrderedAt, not from subscriptionLastProcessedAt.
                    DateTime subOrderedAt = new DateTime(order.details.subscriptionOrderedAt);
                    DateTime subNextAt = subOrderedAt.plusDays(order.details.subscriptionInterval);
                    viewHolder.statusText.setText(Html.fromHtml("Pengiriman Selanjutnya: <font color='#000000'>" + Utilities.formatDateByLocale(subNextAt.toDate(), "d MMM yyyy") + "</font>"));
                    viewHolder.statusText.setTextSize(13);
                } else {
                    viewHolder.statusText.setText("STATUS : "+ sent);
                }

                viewHolder.actionButton.setFocusable(false);

                // Finished or cancelled orders get two buttons: actionButton starts a reorder and
                // reorderButton opens the details. Every other status hides reorderButton and uses
                // actionButton for details. Listeners are set again on each bind because holders
                // are reused across rows.
                switch (order.details.status) {
                    case "completed":
                    case "refunded":
                    case "cancelled-nopay":
                    case "cancelled-user":
                    case "returned":
                        viewHolder.actionButton.setVisibility(View.VISIBLE);
                        viewHolder.actionButton.setText("PESAN LAGI");
                        viewHolder.actionButton.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // Both the long-click and the click listener turn the text white
                                // and start the reorder for the order bound to this row.
                                viewHolder.actionButton.setTextColor(Color.parseColor("#FFFFFF"));
                                addCartReorder(order);
                                return false;
                            }
                        });
                        viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewHolder.actionButton.setTextColor(Color.parseColor("#FFFFFF"));
                                addCartReorder(order);
                            }
                        });

                        viewHolder.reorderButton.setVisibility(View.VISIBLE);
                        viewHolder.reorderButton.setText("CEK");
                        viewHolder.reorderButton.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                viewHolder.reorderButton.setTextColor(Color.parseColor("#FFFFFF"));
                                getDetails(order);
                                return false;
                            }
                        });
                        viewHolder.reorderButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewHolder.reorderButton.setTextColor(Color.parseColor("#FFFFFF"));
                                getDetails(order);
                            }
                        });

                        break;
                    default:
                        viewHolder.reorderButton.setVisibility(View.GONE);
                        viewHolder.actionButton.setVisibility(View.VISIBLE);
                        viewHolder.actionButton.setText("CEK");
                        viewHolder.actionButton.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                viewHolder.actionButton.setTextColor(Color.parseColor("#FFFFFF"));
                                getDetails(order);
                                return false;
                            }
                        });
                        viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                viewHolder.actionButton.setTextColor(Color.parseColor("#FFFFFF"));
                                getDetails(order);
                            }
                        });
                }
            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                // The loading row shows an animated drawable, loaded through Glide each time the
                // row is bound.
                Glide.with(getActivity()).load(R.drawable.ellipsis).into(loadingViewHolder.img_loader);
            }
        }

        @Override
        public int getItemCount() {
            // Counts the null placeholder as a row, which is how the loading row gets a position.
            return orders_ == null ? 0 : orders_.size();
        }

        /**
         * Called by the fragment after each fetch completes or is abandoned, so the scroll
         * listener can fire again.
         */
        public void setLoaded() {
            isLoading = false;
        }

        /**
         * Stores the whole order under the cached current-order key before opening the detail
         * screen, which receives only the purchase order id as the order_id extra.
         */
        private void getDetails(Order order) {
            SharedPreference.Save(getActivity(), getResources().getString(R.string.cache_current_order), order);

            HashMap<String, String> trackerParams = new HashMap<>();
            try {
                // A null details object would throw here. The empty catch and the finally block
                // still send the detail event, with or without orderId.
                trackerParams.put("orderId", order.details.purchaseOrderId);
            } catch(Exception e){
            } finally {
                Utilities.track("MY_ORDERS_ORDER_DETAILS", trackerParams);
            }

            Intent intentDetails = new Intent(getActivity(), OrderDetail_Activity.class);
            intentDetails.putExtra("order_id", order.details.purchaseOrderId);
            startActivity(intentDetails);
        }

        /**
         * Parses text in the year-month-day hour:minute:second pattern and formats the same
         * instant as day/month/year. Both formatters use the default locale and time zone.
         */
        public String customConvertDate(String date){
            String inputPattern = "yyyy-MM-dd HH:mm:ss";
            String outputPattern = "dd/MM/yyyy";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

            Date date_date = null;
            String str = null;

            try {
                date_date = inputFormat.parse(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            str = outputFormat.format(date_date);

            return str;
        }
    }

    /**
     * Holds the views of the loading row; only img_loader is used when binding.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout progressBar2;
        public ImageView img_loader;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar2 = (RelativeLayout) itemView.findViewById(R.id.loader);
            img_loader = (ImageView) itemView.findViewById(R.id.img_loader);
        }
    }

    /**
     * Keeps the row views found once per inflated row, so binding only sets text, visibility and
     * listeners.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout cardLayout;
        TextView orderIdText;
        TextView dateText;
        TextView totalText;
        TextView statusText;
        TextView itemsText;
        Button actionButton;
        Button reorderButton;

        ViewHolder(View rowView) {
            super(rowView);
            cardLayout = (LinearLayout) rowView.findViewById(R.id.cv);
            orderIdText = (TextView) rowView.findViewById(R.id.tv_order_id);
            dateText = (TextView) rowView.findViewById(R.id.tv_date);
            totalText = (TextView) rowView.findViewById(R.id.tv_total_order);
            statusText = (TextView) rowView.findViewById(R.id.tv_status);
            itemsText = (TextView) rowView.findViewById(R.id.list_txtItem);
            actionButton = (Button) rowView.findViewById(R.id.btn_action);
            reorderButton = (Button) rowView.findViewById(R.id.btn_pesan);
        }
    }
}
