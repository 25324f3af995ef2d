/*
 * Shows the signed-in user's orders as a list that a spinner can narrow by status group, with an
 * optional banner slider in the list header, and starts reorders. onCreateView builds the views
 * and asks the host activity for the order list. It converts each response entry into an Order
 * kept in orders, then calls updateOrderList, which copies the matching subset into
 * filteredOrders, the list the adapter displays. The adapter is given this fragment, so rows can
 * call getDetails, reorder and newOrder. Reorders go through addCartReorder, which asks the server
 * to rebuild the cart and then hands control back to the activity.
 */
package com.velnemex.prosehat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnemex.prosehat.adapter.OrderListAdapter;
import com.velnemex.prosehat.adapter.SpinnerFilterAdapter;
import com.velnemex.prosehat.app.AnalyticsApplication;
import com.velnemex.prosehat.db.ProsehatContract;
import com.velnemex.prosehat.model.Cart;
import com.velnemex.prosehat.model.Cart.CartItem;
import com.velnemex.prosehat.model.Drug;
import com.velnemex.prosehat.model.Order;
import com.velnemex.prosehat.model.Order.OrderItem;
import com.velnemex.prosehat.model.OrdersListBanners;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.responseModel.ResponseOrder;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreate casts the host to OrderList_Activity, so this fragment can only be attached to that
 * activity.
 */
public class OrderList_List_Fragment extends Fragment {

    private ListView lstOrder;
    private RelativeLayout containerFilter;

    /**
     * The host activity is set in onCreate. It fetches orders, switches pages and titles, and
     * serves as the context for preferences and dialogs.
     */
    private OrderList_Activity act;
    /**
     * The initial load and a reorder share this dialog; showLoading and the load path only create
     * a new one when none is showing.
     */
    private ProgressDialog progressDialog;
    /**
     * This header text is reused for the empty-filter message and the error message, and is hidden
     * while the list has rows.
     */
    private TextView txtInfo;
    private Tracker mTracker;
    private AnalyticsApplication application;
    private SliderLayout sliderShow;

    /**
     * These are filter keys for updateOrderList; filterOrder maps each to a set of server status
     * strings. "subscription" is also the raw status that decides which detail fields are copied
     * from the response.
     */
    public final static String ORDER_CANCELLED = "cancelled";
    public final static String ORDER_PROCESS = "process";
    public final static String ORDER_RECEIVED = "received";
    public final static String ORDER_ALL = "all";
    public final static String ORDER_SUBSCRIPTION = "subscription";

    /**
     * Every converted order from the last successful response; it is replaced as a whole on each
     * load and is never bound to the adapter.
     */
    private List<Order> orders;
    /**
     * This is the same list instance the adapter holds, so updateOrderList clears and refills it
     * in place instead of reassigning it.
     */
    private List<Order> filteredOrders;
    private OrderListAdapter orderAdapter;
    private Spinner cmbFilter;
    SpinnerFilterAdapter spinnerFilterAdapter;

    public OrderList_List_Fragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        act = (OrderList_Activity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.orderlist_fragment, container, false);
        // Reports a screen view to Google Analytics under the screen name "List Pesanan" each time
        // the view is created.
        application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("List Pesanan");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // The header is inflated without a parent and added to the ListView below, so the banner
        // and info text scroll together with the orders.
        final View headerView = getActivity().getLayoutInflater().inflate(R.layout.header_orderlist, null);
        txtInfo = (TextView) headerView.findViewById(R.id.orderlistlist_info);
        sliderShow = (SliderLayout) headerView.findViewById(R.id.sliderBanner);
        // The slider stays hidden unless the banner callback delivers at least one banner.
        sliderShow.setVisibility(View.GONE);
        Utilities.getOrdersListBanners(new Utilities.OrdersListBannersReady() {
            @Override
            public void ordersListBannersReady(final List<OrdersListBanners> banners) {
                if(banners.size() > 0){
                    for(int z = 0; z < banners.size(); z++){
                        DefaultSliderView textSliderView = new DefaultSliderView(getActivity());
                        textSliderView
                                .image(banners.get(z).image)
                                .setScaleType(BaseSliderView.ScaleType.Fit);
                        sliderShow.addSlider(textSliderView);
                        // Each click listener needs its own index, so z is copied into a final
                        // local; every slide then opens its own banner's url.
                        final int position = z;
                        textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                            @Override
                            public void onSliderClick(BaseSliderView slider) {
                                String url = banners.get(position).url;
                                // A null or empty url makes the slide do nothing, and any
                                // exception from starting the view intent, such as no app handling
                                // the link, is swallowed.
                                if(url != null && !url.equalsIgnoreCase("")) {
                                    try {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        startActivity(browserIntent);
                                    } catch (Exception e) { }
                                }
                            }
                        });
                    }
                    sliderShow.setVisibility(View.VISIBLE);
                    // With exactly one banner auto-cycling is stopped; with two or more the slides
                    // rotate every 6000 ms.
                    if(banners.size() == 1){
                        sliderShow.stopAutoCycle();
                    } else {
                        sliderShow.startAutoCycle();
                        sliderShow.setDuration(6000);
                    }
                    sliderShow.setPresetTransformer(SliderLayout.Transformer.Default);
                    sliderShow.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
                }
            }
        });

        // The cached user is read from shared preferences; a null result is treated as an expired
        // session further down.
        User user = (User) SharedPreference.Get(act, getResources().getString(R.string.user_data), User.class);
        orders = new ArrayList<Order>();
        filteredOrders = new ArrayList<Order>();
        // The adapter is bound to filteredOrders and given this fragment so its rows can call back
        // into it.
        orderAdapter = new OrderListAdapter(getContext(), R.layout.orderlist_listitem_order, filteredOrders, this);

        containerFilter = (RelativeLayout) view.findViewById(R.id.orderlistlist_container_filter);
        cmbFilter = (Spinner) view.findViewById(R.id.orderlistlist_cmb_filter);
        // The spinner entries come from R.array.orderListFilter, and their order must match both
        // the switch below and the messages in showInfo: 0 all, 1 received, 2 process, 3
        // cancelled, 4 subscription.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(act, R.array.orderListFilter, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cmbFilter.setAdapter(adapter);
        cmbFilter.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any position outside 0 to 4 leaves the current list unchanged.
                switch (position) {
                    case 0:
                    updateOrderList(ORDER_ALL);
                    break;
                    case 1:
                        updateOrderList(ORDER_RECEIVED);
                        break;
                    case 2:
                        updateOrderList(ORDER_PROCESS);
                        break;
                    case 3:
                        updateOrderList(ORDER_CANCELLED);
                        break;
                    case 4:
                        updateOrderList(ORDER_SUBSCRIPTION);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // addHeaderView is called before setAdapter, which older ListView versions require; any
        // error during this setup is swallowed.
        try {
            lstOrder = (ListView) view.findViewById(R.id.orderlistlist_list);
            lstOrder.addHeaderView(headerView);
            lstOrder.setAdapter(orderAdapter);
            lstOrder.setItemsCanFocus(true);
            lstOrder.setFooterDividersEnabled(false);

        } catch (Throwable e) { }



        // The list starts visible with the info text hidden until a filter result decides which
        // one to show.
        txtInfo.setVisibility(View.GONE);
        lstOrder.setVisibility(View.VISIBLE);
        spinnerFilterAdapter = new SpinnerFilterAdapter(getActivity());

        // If session expired
        if (user == null)
            requireLogin();
        else {
            // The order request sits inside this check, so no second request starts while a
            // loading dialog is already up.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(act, null, getString(R.string.progress_dialog_please_wait));

            act.getOrderList(
                new ResponseCallback() {
                    @Override
                    public int doAction(String response, int statusCode) {
                        try {
                            // The dialog is dismissed before the status is examined, so it closes
                            // on 401, on success and on parse failure alike.
                            progressDialog.dismiss();

                            // A 401 goes through the activity's requireLogin, not this fragment's.
                            if (statusCode == 401)
                                act.requireLogin();
                            else {
                                // Gson parses the body as a JSON array of ResponseOrder; a
                                // malformed body or a failure while converting any entry falls to
                                // the catch below and only a server-error toast is shown.
                                List<ResponseOrder> responseOrders = new Gson().fromJson(response, new TypeToken<List<ResponseOrder>>() {}.getType());
                                // A fresh list is built for each response, so a repeated load
                                // replaces earlier orders instead of adding duplicates.
                                orders = new ArrayList<Order>();

                                for (ResponseOrder responseOrder : responseOrders) {

                                    // An entry whose items and prescriptions are both null or
                                    // empty is skipped, so an order with neither never reaches the
                                    // list.
                                    if ((responseOrder.items == null || responseOrder.items.size() == 0) && (responseOrder.prescriptions == null || responseOrder.prescriptions.size() == 0)) {

                                    } else {

                                    Order order = new Order();

                                    order.details.recipientName = responseOrder.recipientName;
                                    order.details.recipientPhone = responseOrder.recipientPhone;
                                    order.details.patientName = responseOrder.patientName;
                                    order.details.patientGender = responseOrder.patientGender;
                                    order.details.patientBirth = responseOrder.patientBirth;
                                    order.details.address = responseOrder.address;
                                    order.details.status = responseOrder.status;
                                    // For status "subscription" only the schedule fields are
                                    // copied; for any other status the purchase id, payment,
                                    // shipping, price fields, transaction time and prescriptions
                                    // are copied. A subscription Order therefore has no purchase
                                    // id or totals.
                                    if (responseOrder.status.equals("subscription")) {
                                        order.details.subscriptionInterval = responseOrder.subscriptionInterval;
                                        order.details.subscriptionLastProcessedAt = Utilities.getDateFromSQLString(responseOrder.subscriptionLastProcessedAt);
                                        order.details.subscriptionOrderedAt = Utilities.getDateFromSQLString(responseOrder.subscriptionOrderedAt);
                                        order.details.subscriptionId = responseOrder.subscriptionId;
                                    } else {
                                        order.details.purchaseOrderId = responseOrder.po;
                                        order.details.payment = responseOrder.paymentMethod;
                                        order.details.shippingMethod = responseOrder.shippingMethod;
                                        order.details.shippingFee = responseOrder.shippingFee;
                                        order.details.subtotal = responseOrder.subtotal;
                                        order.details.discount = responseOrder.discount;
                                        order.details.fees = responseOrder.fees;
                                        order.details.tax = responseOrder.tax;
                                        order.details.total = responseOrder.total;
                                        order.details.transactionTime = Utilities.getDateFromSQLString(responseOrder.transactionTime);
                                        order.details.prescriptions = responseOrder.prescriptions;
                                    }

                                    if (responseOrder.items != null) {
                                        for (ResponseOrder.ResponseOrderItem responseOrderItem : responseOrder.items) {
                                            // Quantity is narrowed to int and both prices to float
                                            // before being added as an order item.
                                            order.addItem(responseOrderItem.sku, responseOrderItem.name, responseOrderItem.qty.intValue(), responseOrderItem.regularPrice.floatValue(), responseOrderItem.salePrice.floatValue(), responseOrderItem.image);
                                        }
                                    }

                                    orders.add(order);
                                    }

                                }

                                // The "page" extra on the activity's intent chooses the first
                                // filter: "subscriptions" moves the spinner to position 4 and
                                // shows subscriptions. Any other value, or no extra, shows all
                                // orders.
                                String filterByIntent = getActivity().getIntent().getStringExtra("page");
                                if (filterByIntent != null) {
                                    switch (filterByIntent) {
                                        case "subscriptions": cmbFilter.setSelection(4); updateOrderList(ORDER_SUBSCRIPTION); break;
                                        default: updateOrderList(ORDER_ALL); break;
                                    }
                                } else {
                                    updateOrderList(ORDER_ALL);
                                }
                            }
                        } catch (Exception e) {
                            // Any exception while converting or filtering ends here with only a
                            // server-error toast; orders keeps whatever was assigned before the
                            // failure.
                            Utilities.toast(act, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        }

                        // The status code is returned unchanged to the caller of the callback.
                        return statusCode;
                    }
                },

                new ErrorCallback() {
                    @Override
                    public void doAction() {
                        // On a network error the dialog is closed and the error text replaces the
                        // list; any exception during this is swallowed.
                        try {
                            progressDialog.dismiss();
                            showError();
                        } catch (Throwable e) {
                        }
                    }
                }
            );
            }

        }

        // The background bitmap is tiled in both directions to fill the whole screen layout.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_tile_home_prosehat);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bmp);
        bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        RelativeLayout orderListLayout = (RelativeLayout) view.findViewById(R.id.orderlistlist_screen);
        orderListLayout.setBackgroundDrawable(bitmapDrawable);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is set again on each resume so it is restored when this page returns to the
        // front.
        act.changeTitle("Daftar Pesanan");
    }

    /**
     * Picks the empty-result message from the spinner's current position, so the text always names
     * the active filter. The filter row stays visible so the user can switch groups.
     */
    public void showInfo() {
        switch(cmbFilter.getSelectedItemPosition()) {
            case 0: txtInfo.setText(getResources().getString(R.string.orderlist_no_orders)); break;
            case 1: txtInfo.setText(getResources().getString(R.string.orderlist_no_received_orders)); break;
            case 2: txtInfo.setText(getResources().getString(R.string.orderlist_no_processing_orders)); break;
            case 3: txtInfo.setText(getResources().getString(R.string.orderlist_no_cancelled_orders)); break;
            case 4: txtInfo.setText(getResources().getString(R.string.orderlist_no_order_subscriptions)); break;
        }
        txtInfo.setGravity(Gravity.CENTER_HORIZONTAL);
        txtInfo.setVisibility(View.VISIBLE);
        lstOrder.setVisibility(View.GONE);
        containerFilter.setVisibility(View.VISIBLE);
    }

    /**
     * Opens Login_Activity with mode "orderList" and finishes the host activity, so the order list
     * is not left behind it on the back stack.
     */
    public void requireLogin() {
        Intent intent = new Intent(getContext(), Login_Activity.class);
        intent.putExtra("mode", "orderList");
        startActivity(intent);
        act.finish();
    }

    /**
     * Clears and hides the info text and shows both the list and the filter row.
     */
    public void showList() {
        txtInfo.setText("");
        txtInfo.setVisibility(View.GONE);
        lstOrder.setVisibility(View.VISIBLE);
        containerFilter.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike showInfo, this also hides the filter row, since there is no data to filter.
     */
    public void showError() {
        txtInfo.setText(getResources().getString(R.string.orderlist_error));
        txtInfo.setVisibility(View.VISIBLE);
        lstOrder.setVisibility(View.GONE);
        containerFilter.setVisibility(View.GONE);
    }

    /**
     * Refills the adapter's list in place, notifies it, and switches to the empty message when
     * nothing matches. Every call, including the initial one after loading, logs the filter as a
     * content view to Answers, Utilities.track and Facebook app events.
     */
    public void updateOrderList(String filter){
        filteredOrders.clear();
        filteredOrders.addAll(filterOrder(orders, filter));
        orderAdapter.notifyDataSetChanged();

        if (filteredOrders.size() > 0)
            showList();
        else
            showInfo();

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Order List")
                .putContentType("Screen")
                .putContentId(filter));
        HashMap<String, String> map = new HashMap<>();
        map.put("list", filter);
        Utilities.track("MY_ORDERS", map);
        Bundle params = new Bundle();
        params.putString("Content Name", "Order List");
        params.putString("Content Type", "Screen");
        params.putString("Content Id", filter);
        AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
        logger.logEvent("fb_mobile_content_view", params);
    }

    /**
     * The filter key is compared without regard to case, but each status is matched exactly with
     * equals. ORDER_ALL returns the source list itself rather than a copy. For example, an order
     * with status "paid" appears under ORDER_PROCESS, and "refunded" appears under ORDER_RECEIVED.
     * An unknown key leaves matches empty and returns an empty list.
     */
    public List<Order> filterOrder(List<Order> source, String filter) {
        List<Order> filteredOrder = new ArrayList<Order>();
        String[] matches = new String[] { };

        if (filter.equalsIgnoreCase(ORDER_ALL))
            return source;
        else {
            if (filter.equalsIgnoreCase(ORDER_CANCELLED))
                matches = new String[] { "order-invalid", "stock-empty", "cancelled-user", "cancelled-nopay" };
            else if (filter.equalsIgnoreCase(ORDER_PROCESS))
                matches = new String[] { "order-verify", "order-valid", "stock-available", "order-conf", "waiting-payment", "payment-conf", "paid", "making", "en-route" };
            else if (filter.equalsIgnoreCase(ORDER_RECEIVED))
                matches = new String[] { "completed", "returned", "refunded" };
            else if (filter.equalsIgnoreCase(ORDER_SUBSCRIPTION))
                matches = new String[] { "subscription" };

            for (Order order : source) {
                if (Arrays.asList(matches).contains(order.details.status))
                    filteredOrder.add(order);
            }
        }

        return filteredOrder;
    }

    /**
     * Caches the chosen order under cache_current_order before switching the activity to its
     * "details" page. If reading the purchase id throws, the event is still tracked with an empty
     * map.
     */
    public void getDetails(Order order) {
        SharedPreference.Save(act, getResources().getString(R.string.cache_current_order), order);
        act.changePage("details");

        HashMap<String, String> map = new HashMap<>();
        try {
            map.put("orderId", order.details.purchaseOrderId);
        }
        catch (Exception e) { }
        finally {
            Utilities.track("MY_ORDERS_ORDER_DETAILS", map);
        }

    }

    /**
     * Starting a new order is left to the activity's finishHome.
     */
    public void newOrder() {

        act.finishHome();
    }

    /**
     * Reordering goes through the server-side cart rebuild in addCartReorder.
     */
    public void reorder(final Order order){
        addCartReorder(order);
    }

    /**
     * Linear search by SKU ignoring case; it returns the first match, or null when the SKU is not
     * in the list.
     */
    private Drug findDrugsFromList(String sku, List<Drug> drugs) {
        for(Drug d:drugs) {
            if(d.sku.equalsIgnoreCase(sku)) {
                return d;
            }
        }
        return null;
    }

    /**
     * Builds a cart from the local drug table on a background thread, then on the main thread
     * saves it as the current cart flagged as a reorder and calls the activity's reorder.
     */
    private class QueryReorderItems extends AsyncTask<Order, Void, Cart> {

        @Override
        protected Cart doInBackground(Order... params) {
            return buildCart(params);
        }

        @Override
        protected void onPostExecute(Cart cart){
            saveCartAndReorder(cart);
        }

        /**
         * Only params[0] is used. The SKUs go into a single ProsehatContract.Drugs.get query, then
         * one CartItem is made per order item, so a repeated SKU gives separate items. An item
         * whose SKU is not found gets a null drug.
         */
        protected Cart buildCart(Order... params) {
            Cart cart;
            Order order = params[0];

            List<String> skus = new ArrayList<String>();
            for(OrderItem ochi:order.items) {
                skus.add(ochi.sku);
            }

            List<Drug> drugsInCart = ProsehatContract.Drugs.get(skus);

            cart = new Cart();
            cart.items = new ArrayList<CartItem>();

            for(OrderItem ochi:order.items) {
                CartItem ci = cart.instantiateCartItem();
                ci.drug = findDrugsFromList(ochi.sku, drugsInCart);
                ci.qty = ochi.quantity;

                cart.items.add(ci);
            }

            return cart;
        }

        protected void saveCartAndReorder(Cart cart) {
            progressDialog.dismiss();

            // The cart and the reorder flag are both saved before act.reorder runs, so they are
            // already stored when the activity takes over.
            SharedPreference.Save(act, getResources().getString(R.string.currentCart), cart);
            SharedPreference.Save(act, getResources().getString(R.string.currentCartIsReorder), true);

            act.reorder();
        }
    }

    /**
     * Creates a new dialog only when none exists or the current one is not showing.
     */
    private void showLoading() {
        if (progressDialog == null || !progressDialog.isShowing())
            progressDialog = ProgressDialog.show(act, null, getString(R.string.progress_dialog_please_wait));
    }

    /**
     * hide keeps the dialog object, and a hidden dialog reports not showing, so the next
     * showLoading creates a fresh one.
     */
    private void hideLoading() {
        if (progressDialog != null || progressDialog.isShowing())
            progressDialog.hide();
    }

    private void addCartReorder(final Order order) {
        showLoading();
        String PO = "";
        try {
            // The server id is the part after the first hyphen of the purchase order id:
            // "PO-12345" gives "12345", and "A-B-C" gives "B". If the id is missing or has no
            // hyphen, the exception is swallowed and an empty id is sent.
            PO = order.details.purchaseOrderId.split("-")[1];
        } catch (Throwable throwable) { }
        API.addCartReorderV2(PO, new ResponseCallback() {
            @Override
            public int doAction(String raw, int statusCode) {
                // Loading is hidden before parsing, so it closes whatever the response holds.
                hideLoading();
                try{
                    JSONObject response = new JSONObject(raw);
                    // On status "ok" the reorder is tracked, one Google Analytics add-to-cart hit
                    // is sent per returned item, and then the activity's reorder runs. Any other
                    // status shows the server's message field as a toast.
                    if (response.getString("status").equals("ok")) {
                        HashMap<String, String> map = new HashMap<>();
                        try {
                            map.put("orderId", order.details.purchaseOrderId);
                        }
                        catch (Exception e) { }
                        finally {
                            Utilities.track("MY_ORDERS_REORDER", map);
                        }
                        JSONArray productCart = response.getJSONObject("data").getJSONArray("items");
                        for(int i = 0; i < productCart.length(); i++) {
                            JSONObject prod = productCart.getJSONObject(i);
                            String sku = prod.getString("sku");
                            String name = prod.getString("name");

                            String variant = prod.getString("variant");
                            String qtyString = prod.getString("qty");
                            String priceString = prod.getString("regularPrice");
                            String brand = prod.getString("brand");
                            String category = prod.getString("category");

                            // An empty price or quantity string is read as zero; for example qty
                            // "" becomes 0 and regularPrice "" becomes 0.0.
                            if(priceString.equals(""))
                                priceString = "0";
                            Double price = Double.parseDouble(priceString);

                            if(qtyString.equals(""))
                                qtyString = "0";
                            int qty = Integer.parseInt(qtyString);

                            Product product = new Product()
                                    .setId(sku)
                                    .setName(name)
                                    .setCategory(category)
                                    .setVariant(variant)
                                    .setBrand(brand)
                                    .setPrice(price)
                                    .setQuantity(qty);

                            // Each product goes in its own screen-view hit carrying an add action,
                            // so N returned items send N hits.
                            ProductAction productAction = new ProductAction(ProductAction.ACTION_ADD);

                            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                                    .addProduct(product)
                                    .setProductAction(productAction);
                            mTracker.send(builder.build());
                        }
                        act.reorder();
                    } else {
                        String message = response.getString("message");
                        Utilities.toast(getActivity(), message);
                    }
                } catch (JSONException e) {
                    // A JSON error is written to the log and Crashlytics only; the user sees no
                    // message and the activity's reorder is not called.
                    Log.d("response", e.toString());
                    Crashlytics.getInstance().core.logException(e);
                }
                return statusCode;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                // On a network error the only action is hiding the loading dialog. If that throws,
                // the exception text is shown in a toast using the Facebook SDK's application
                // context and also reported to Crashlytics.
                try{
                    hideLoading();
                } catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(FacebookSdk.getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                    Crashlytics.getInstance().core.logException(e);
                }

            }
        });
    }
}
