/*
 * Shows the signed-in user's orders as a paged list in a RecyclerView. onCreate binds the views,
 * then getOrders fetches page 1. When scrolling nears the end, the adapter's scroll listener fires
 * the load-more listener, which appends a null placeholder row (drawn as a spinner) and calls
 * getDataLoadMore for the current page. Both fetch methods parse the JSON "data" array, drop
 * orders that have neither items nor prescriptions, map each ResponseOrder into an Order appended
 * to orders_ (the list the adapter reads directly), and then advance page or set endLoadMore. A
 * 401 response sends the user to the login screen and closes this one.
 */
package com.velnemex.prosehat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnemex.prosehat.app.OnLoadMoreListener;
import com.velnemex.prosehat.model.Order;
import com.velnemex.prosehat.responseModel.ResponseOrder;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Test_Activity extends AppCompatActivity {

    public static final String ORDER_ALL = "all";
    public static final String ORDER_PROCESS = "process";
    public static final String ORDER_RECEIVED = "received";
    public static final String ORDER_CANCELLED = "cancelled";
    public static final String ORDER_SUBSCRIPTION = "subscription";

    /**
     * Assigned in setContent before the adapter is built, because the adapter's constructor reads
     * this field's layout manager.
     */
    private RecyclerView recyclerView;
    private OrderList_Adapter orderAdapter;
    private LinearLayoutManager linearLayoutManager;
    private ProgressDialog progressDialog;

    /**
     * Backing list shared with OrderList_Adapter, which reads it by position. A null entry is the
     * load-more placeholder, shown with the loading layout, and each fetch callback removes the
     * last entry before appending new orders.
     */
    private ArrayList<Order> orders_ = new ArrayList<>();

    /**
     * This counter is advanced in getOrders and getDataLoadMore, after a response whose "data"
     * array is non-empty.
     */
    private int page = 1;
    /**
     * Load-more runs only while this is false. Nothing in this class sets it to true.
     */
    private boolean isRefresh = false;
    /**
     * Set once a response returns an empty "data" array. After that, onLoadMore no longer adds a
     * placeholder or sends a request.
     */
    private boolean endLoadMore = false;

    private ProgressBar progressBar;
    private TextView tv_empty_data;



    /**
     * Order matters: setContent must build the views and adapter before getOrders, because the
     * fetch callback writes to orders_ and notifies orderAdapter.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_pesanan);
        setContent();
        getOrders();
    }

    /**
     * Binds the three views and wires the list. The layout manager is set before the adapter is
     * created, because the adapter's constructor casts recyclerView.getLayoutManager() and would
     * get null otherwise.
     */
    private void setContent(){
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tv_empty_data = (TextView) findViewById(R.id.tv_empty_data);

        //create linear layout manager and initiate orderadapter
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        orderAdapter = new OrderList_Adapter();
        recyclerView.setAdapter(orderAdapter);

        //load more
        orderAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // If this guard fails, nothing is added, but the adapter has still set isLoading
                // to true after calling this listener. Scroll-triggered loads then stay off until
                // setLoaded runs again.
                if(!isRefresh && !endLoadMore) {
                    Log.e("orderlist", "Load More");
                    // The null entry becomes the spinner row through getItemViewType. The fetch
                    // callback removes it as the last element before appending the next page.
                    orders_.add(null);
                    // The insert notification is posted rather than called directly, because this
                    // code runs inside the RecyclerView's onScrolled callback, where RecyclerView
                    // rejects structural adapter updates.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            orderAdapter.notifyItemInserted(orders_.size() - 1);
                        }
                    });
                    //Load more data for reyclerview
                    getDataLoadMore();
                }
                Log.d("response ", "isRefresh " + isRefresh);
            }
        });
    }

    /**
     * Loads the first page, always page 1 whatever the page field holds. It shows the progress bar
     * until any callback fires.
     */
    public void getOrders() {
        showLoading();
        API.getOrdersV2(1, new ResponseCallback() {
            @Override
            public int doAction(String msg, int code) {
                hideLoading();
                // A code of 0 or 400 and above counts as a failure. Only 401 leads anywhere (to
                // login); other failure codes leave the list unchanged with no message.
                if (code >= 400 || code == 0) {
                    if (code == 401)
                        requireLogin();
                }
                else
                {
                    try {
                        JSONObject root = new JSONObject(msg);
                        String status = root.getString("status");
                        String message = root.getString("message");
                        if (status.equals("ok")) {
                            // Removes the last entry whenever the list is non-empty, which is the
                            // placeholder row if a load-more added one. On the first call the list
                            // is empty and nothing is removed.
                            if(orders_.size() > 0) {
                                orders_.remove(orders_.size() - 1);
                                orderAdapter.notifyItemRemoved(orders_.size());
                            }

                            JSONArray resultA = root.getJSONArray("data");
                            // Gson turns the raw "data" array into ResponseOrder objects. Entries
                            // are then filtered and converted one at a time below.
                            List<ResponseOrder> responseOrderList = new Gson().fromJson(resultA.toString(), new TypeToken<List<ResponseOrder>>(){}.getType());
                            for(ResponseOrder responseOrder : responseOrderList) {
                                //skip invalid item orders
                                if((responseOrder.items == null || responseOrder.items.size() == 0) && (responseOrder.prescriptions == null || responseOrder.prescriptions.size() == 0))
                                    continue;

                                Order order = new Order();
                                order.details.recipientName = responseOrder.recipientName;
                                order.details.recipientPhone = responseOrder.recipientPhone;
                                order.details.patientName = responseOrder.patientName;
                                order.details.patientGender = responseOrder.patientGender;
                                order.details.patientBirth = responseOrder.patientBirth;
                                order.details.address = responseOrder.address;
                                order.details.status = responseOrder.status;
                                // The status value picks which fields are copied. Subscription
                                // orders get interval, dates and subscription id. All others get
                                // purchase-order, payment, shipping and money fields, and only
                                // these carry prescriptions.
                                if(responseOrder.status.equals("subscription")) {
                                    order.details.subscriptionInterval = responseOrder.subscriptionInterval;
                                    order.details.subscriptionLastProcessedAt = Utilities.getDateFromSQLString(responseOrder.subscriptionLastProcessedAt);
                                    order.details.subscriptionOrderedAt = Utilities.getDateFromSQLString(responseOrder.subscriptionOrderedAt);
                                    order.details.subscriptionId = responseOrder.subscriptionId;
                                }
                                else {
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

                                // Each item's boxed qty and prices are unboxed to int and float
                                // for addItem.
                                if(responseOrder.items != null) {
                                    for (ResponseOrder.ResponseOrderItem item : responseOrder.items)
                                        order.addItem(item.sku, item.name, item.qty.intValue(), item.regularPrice.floatValue(), item.salePrice.floatValue(), item.image);
                                }

                                orders_.add(order);
                            }
                            // The whole list is refreshed, and setLoaded clears the adapter's
                            // isLoading flag so the scroll listener can request the next page.
                            orderAdapter.notifyDataSetChanged();
                            orderAdapter.setLoaded();
                            // Advancement uses the raw array length, not the number of orders
                            // kept. A page of 10 entries that were all skipped still moves page
                            // from 1 to 2, while an empty array stops further loading.
                            if(resultA.length() > 0)
                                page ++;
                            else
                                endLoadMore = true;

                        } else {
                            Utilities.toast(Test_Activity.this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return code;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                try {
                    hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This requests the current page and appends its orders to orders_, using the same skip rule
     * and field mapping as getOrders.
     */
    private  void getDataLoadMore(){
        showLoading();
        // Requests the page field's current value. After a first successful getOrders it has moved
        // from 1 to 2, so the first load-more asks for page 2.
        API.getOrdersV2(page, new ResponseCallback() {
            @Override
            public int doAction(String msg, int code) {
                hideLoading();
                // Same failure rule as getOrders: 0 or 400 and above fails, and only 401 redirects
                // to login.
                if (code >= 400 || code == 0) {
                    if (code == 401)
                        requireLogin();
                }
                else {
                        try {
                            JSONObject root = new JSONObject(msg);
                            String status = root.getString("status");
                            String message = root.getString("message");
                            if (status.equals("ok")) {
                                JSONArray resultA = root.getJSONArray("data");
                                List<ResponseOrder> responseOrderList = new Gson().fromJson(resultA.toString(), new TypeToken<List<ResponseOrder>>(){}.getType());
                                // The placeholder added in onLoadMore is the last entry. It is
                                // removed before new orders are appended so they follow the real
                                // rows, not the spinner.
                                if(orders_.size() > 0) {
                                    orders_.remove(orders_.size() - 1);
                                    orderAdapter.notifyItemRemoved(orders_.size());
                                }
                                for(ResponseOrder responseOrder : responseOrderList) {
                                    //skip invalid item orders
                                    if((responseOrder.items == null || responseOrder.items.size() == 0) && (responseOrder.prescriptions == null || responseOrder.prescriptions.size() == 0))
                                        continue;

                                    Order order = new Order();
                                    order.details.recipientName = responseOrder.recipientName;
                                    order.details.recipientPhone = responseOrder.recipientPhone;
                                    order.details.patientName = responseOrder.patientName;
                                    order.details.patientGender = responseOrder.patientGender;
                                    order.details.patientBirth = responseOrder.patientBirth;
                                    order.details.address = responseOrder.address;
                                    order.details.status = responseOrder.status;
                                    if(responseOrder.status.equals("subscription")) {
                                        order.details.subscriptionInterval = responseOrder.subscriptionInterval;
                                        order.details.subscriptionLastProcessedAt = Utilities.getDateFromSQLString(responseOrder.subscriptionLastProcessedAt);
                                        order.details.subscriptionOrderedAt = Utilities.getDateFromSQLString(responseOrder.subscriptionOrderedAt);
                                        order.details.subscriptionId = responseOrder.subscriptionId;
                                    }
                                    else {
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

                                    if(responseOrder.items != null) {
                                        for (ResponseOrder.ResponseOrderItem item : responseOrder.items)
                                            order.addItem(item.sku, item.name, item.qty.intValue(), item.regularPrice.floatValue(), item.salePrice.floatValue(), item.image);
                                    }

                                    orders_.add(order);
                                }
                                orderAdapter.notifyDataSetChanged();
                                // Same rule as getOrders: a non-empty array moves to the next
                                // page, and an empty one sets endLoadMore so onLoadMore stops
                                // requesting.
                                if(resultA.length() > 0)
                                    page ++;
                                else
                                    endLoadMore = true;
                                Log.d("ORDER LIST", " "+ orderAdapter.getItemCount() + " model " + orders_.size());
                            } else {
                                Utilities.toast(Test_Activity.this, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                // Runs for every response that reaches this callback, including failure codes and
                // non-ok statuses, so scrolling can trigger another attempt. The ErrorCallback
                // below only hides the progress bar and does not call setLoaded.
                orderAdapter.setLoaded();
                return code;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                try {
                    hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the progress bar and hides the empty-state text. The recycler is set to GONE and then
     * VISIBLE, so it stays visible under the bar.
     */
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        tv_empty_data.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the progress bar and leaves the list visible and the empty text hidden. Both fetch
     * callbacks call this before looking at the response code.
     */
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        tv_empty_data.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * The only method here that shows the empty-state text. It hides both the list and the
     * progress bar.
     */
    public void showEmptyData() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        tv_empty_data.setVisibility(View.VISIBLE);
    }

    /**
     * Creates a new dialog on each call, and any Throwable from creating or showing it is
     * swallowed.
     */
    private void showLoadingDialog() {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } catch (Throwable throwable) {
        }
    }

    /**
     * Dismisses whatever dialog showLoadingDialog last stored. Any Throwable, including one from a
     * dialog that was never created, is swallowed.
     */
    private void hideLoadingDialog() {
        try {
            progressDialog.dismiss();
        } catch (Throwable throwable) {
        }

    }

    /**
     * Opens Login_Activity with extra "mode" set to "myAccount", then finishes this activity so it
     * is not left on the back stack.
     */
    public void requireLogin() {
        Intent next = new Intent(this, Login_Activity.class);
        next.putExtra("mode", "myAccount");
        startActivity(next);
        finish();
    }

    /**
     * Renders orders_ with two row types: an order card for real entries and a spinner for null
     * placeholders. It also owns the scroll listener that triggers paging through
     * mOnLoadMoreListener.
     */
    class OrderList_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;

        // The minimum amount of items to have below your current scroll position
        // before loading more.
        private int visibleThreshold = 5;
        /**
         * Updated on every scroll event from the layout manager. They are only used inside the
         * threshold check.
         */
        private int lastVisibleItem, totalItemCount;
        /**
         * Set to true right after a load-more trigger and cleared only by setLoaded, so one
         * pending request cannot be triggered again by further scrolling.
         */
        private boolean isLoading;
        private OnLoadMoreListener mOnLoadMoreListener;

        public OrderList_Adapter() {
            // The layout manager is captured once here. It must already be set on recyclerView
            // when this adapter is constructed.
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Fires when the last visible position is within visibleThreshold of the end.
                    // With 20 items and lastVisibleItem 15, 20 <= 15 + 5 triggers, while
                    // lastVisibleItem 14 gives 19 and does not.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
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
            // Null entries are the load-more placeholders, and everything else is an order card.
            return orders_.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {
                View view =
                        LayoutInflater.from(Test_Activity.this).inflate(R.layout.item_orderlist, parent, false);
                return new ViewHolder(view);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view =
                        LayoutInflater.from(Test_Activity.this).inflate(R.layout.item_loading, parent, false);
                return new LoadingViewHolder(view);
            }
            // Reached only for a view type other than the two that getItemViewType returns.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ViewHolder) {
                final ViewHolder viewHolder = (ViewHolder) holder;
                Order order = orders_.get(position);
                // Subscription rows show a fixed title, an empty price and the subscription's
                // order date. Other rows show the purchase order id, a price and the transaction
                // time.
                if(order.details.status.equalsIgnoreCase("subscription")) {
                    viewHolder.orderId.setText("Pesanan Langganan");
                    viewHolder.totalPrice.setText("");
                    viewHolder.date.setText("Dipesan pada " + Utilities.formatDateByLocale(order.details.subscriptionOrderedAt, "d MMMM yyyy"));
                }
                else {
                    viewHolder.orderId.setText("#" + order.details.purchaseOrderId);
                    // Price rule: no items gives a blank price. A positive shipping fee, or a
                    // status outside the five pre-verification statuses, shows the total as
                    // stored. Otherwise the default shipping fee is added and the text is bolded;
                    // for example, status "order-verify" with shippingFee null shows the total
                    // plus that default fee.
                    if(order.items == null || order.items.size() == 0)
                        viewHolder.totalPrice.setText("");
                    else if ((order.details.shippingFee != null && order.details.shippingFee > 0) || Arrays.asList("order-verify", "order-invalid", "order-valid", "stock-available", "stock-empty").indexOf(order.details.status) == -1)
                        viewHolder.totalPrice.setText(" Rp " + Utilities.formatNumber(order.details.total.floatValue()));
                    else {
                        viewHolder.totalPrice.setText(" Rp " + Utilities.formatNumber(order.details.total.floatValue() + Utilities.getDefaultShippingFee()) + " ");
                        viewHolder.totalPrice.setTypeface(null, Typeface.BOLD);
                    }
                    viewHolder.date.setText(Utilities.formatDateByLocale(order.details.transactionTime, "d MMMM yyyy"));
                }

                String txtItem = "";
                String html = "";
                if (order.items != null && order.items.size() > 0) {
                    for (Order.OrderItem item : order.items)
                        txtItem += item.name + ", ";
                    // Cuts off the trailing ", " left by the loop. Items "A" and "B" build "A, B,
                    // ", which becomes "A, B".
                    html = txtItem.substring(0, txtItem.length() - 2);
                } else {
                    // Orders kept only for their prescriptions have no item names, so an italic
                    // label is shown instead. It is rendered through Html.fromHtml below.
                    html += "<i>Foto Resep</i>";
                }
                viewHolder.itemList.setText(Html.fromHtml(html));

                String status = "";
                // Maps server status codes to display labels. Any code not listed, including
                // "subscription", leaves the label empty.
                switch (order.details.status) {
                    case "cancelled-user":
                        status = "Pesanan Dibatalkan";
                        break;
                    case "completed":
                        status = "Pesanan Diterima";
                        break;
                    case "refunded":
                        status = "Dana Telah Dikembalikan";
                        break;
                    case "returned":
                        status = "Retur";
                        break;
                    case "payment-conf":
                        status = "Konfirmasi Pembayaran";
                        break;
                    case "paid":
                        status = "Pembayaran Diterima";
                        break;
                    case "cancelled-nopay":
                        status = "Pesanan Dibatalkan";
                        break;
                    case "making":
                        status = "Pengemasan";
                        break;
                    case "en-route":
                        status = "Pengiriman";
                        break;
                    case "order-conf":
                        status = "Konfirmasi Pemesanan";
                        break;
                    case "waiting-payment":
                        status = "Menunggu Pembayaran";
                        break;
                    case "order-verify":
                        status = "Verifikasi Pesanan";
                        break;
                    case "order-valid":
                        status = "Pesanan Valid";
                        break;
                    case "order-invalid":
                        status = "Pesanan Tidak Valid";
                        break;
                    case "stock-available":
                        status = "Stok Tersedia";
                        break;
                    case "stock-empty":
                        status = "Stok Belum Tersedia";
                        break;
                    case "making-cod":
                        status = "Pengemasan";
                        break;
                }

                // Colours the label by status: red for cancelled, invalid, out-of-stock and
                // returned orders, green for "making", blue for "completed", and plain text for
                // the rest. Subscription rows replace the status line with the next delivery date.
                if (order.details.status.equals("cancelled-user")
                        || order.details.status.equals("cancelled-nopay")
                        || order.details.status.equals("order-invalid")
                        || order.details.status.equals("stock-empty")
                        || order.details.status.equals("returned"))
                    viewHolder.status.setText(Html.fromHtml("STATUS : <font color='#fc0606'>" + status + "</font>"));
                else if(order.details.status.equals("making")) {
                    viewHolder.status.setText(Html.fromHtml("STATUS : <font color='#97c75e'>" + status + "</font>"));
                }
                else if(order.details.status.equals("completed")) {
                    viewHolder.status.setText(Html.fromHtml("STATUS : <font color='#3ba2f3'>" + status + "</font>"));
                }else if(order.details.status.equals("subscription")) {
                    // Next delivery is the ordered date plus subscriptionInterval days. With an
                    // interval of 30, it is shown 30 days after the order date.
                    DateTime dateTime = new DateTime(order.details.subscriptionOrderedAt).plusDays(order.details.subscriptionInterval);
                    viewHolder.status.setText(Html.fromHtml("Pengiriman Selanjutnya: <font color='#000000'>" + Utilities.formatDateByLocale(dateTime.toDate(), "d MMM yyyy") + "</font>"));
                    viewHolder.status.setTextSize(13);
                }
                else
                    viewHolder.status.setText("STATUS : " + status);

                viewHolder.actionButton.setFocusable(false);
                // Finished statuses (cancelled, returned, completed, refunded) show a reorder
                // label on actionButton and a visible second "CEK" button. All other statuses hide
                // the second button and label actionButton "CEK".
                switch (order.details.status) {
                    case "cancelled-user":
                    case "cancelled-nopay":
                    case "returned":
                    case "completed":
                    case "refunded":
                        viewHolder.actionButton.setText("PESAN LAGI");
                        // The long-click handler only turns the text white and returns false, so
                        // the long press is not consumed.
                        viewHolder.actionButton.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                viewHolder.actionButton.setTextColor(Color.parseColor("#FFFFFF"));
                                return false;
                            }
                        });
                        // Click and long-click handlers are replaced on every bind, so a recycled
                        // holder never keeps the handlers from an earlier row.
                        viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                viewHolder.actionButton.setTextColor(Color.parseColor("#FFFFFF"));
                            }
                        });
                        viewHolder.reorderButton.setVisibility(View.VISIBLE);
                        viewHolder.reorderButton.setText("CEK");
                        viewHolder.reorderButton.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                viewHolder.reorderButton.setTextColor(Color.parseColor("#FFFFFF"));
                                return false;
                            }
                        });
                        viewHolder.reorderButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                viewHolder.reorderButton.setTextColor(Color.parseColor("#FFFFFF"));
                            }
                        });
                        break;
                    default:
                        // The second button is hidden explicitly because a recycled holder may
                        // have made it visible for a finished order.
                        viewHolder.reorderButton.setVisibility(View.GONE);
                        viewHolder.actionButton.setText("CEK");
                        viewHolder.actionButton.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                viewHolder.actionButton.setTextColor(Color.parseColor("#FFFFFF"));
                                return false;
                            }
                        });
                        viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                viewHolder.actionButton.setTextColor(Color.parseColor("#FFFFFF"));
                            }
                        });
                        break;
                }
            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                // The placeholder row has no data to bind; its progress bar is only set to
                // indeterminate.
                loadingViewHolder.progressBar2.setIndeterminate(true);
            }
        }

        @Override
        public int getItemCount() {
            // Placeholder entries count as rows, so a pending load-more adds one to this count.
            return orders_ != null ? orders_.size() : 0;
        }

        /**
         * Clears the load-more guard so the next scroll near the end can trigger onLoadMore again.
         * Both fetch callbacks call it.
         */
        public void setLoaded() {
            isLoading = false;
        }

        /**
         * Reparses a "yyyy-MM-dd HH:mm:ss" string and formats it as "dd/MM/yyyy". A parse
         * exception is caught and printed before the formatting step.
         */
        public String customConvertDate(String aDate) {
            SimpleDateFormat fromDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String newDate = "";

            // Convert String to Date
            Date dateS = null;
            try {
                dateS = fromDate.parse(aDate);
            } catch (Exception e) {
                e.printStackTrace();
            }


            SimpleDateFormat toDate = new SimpleDateFormat("dd/MM/yyyy");
            newDate = toDate.format(dateS);

            return newDate;
        }

    }

    /**
     * Holds the views of one order card from item_orderlist. onBindViewHolder fills them for each
     * row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout card;
        TextView status;
        TextView orderId;
        TextView date;
        TextView totalPrice;
        TextView itemList;
        Button actionButton;
        Button reorderButton;


        ViewHolder(View view) {
            super(view);
            card = (LinearLayout) view.findViewById(R.id.cv);
            orderId = (TextView) view.findViewById(R.id.tv_order_id);
            date = (TextView) view.findViewById(R.id.tv_date);
            totalPrice = (TextView) view.findViewById(R.id.tv_total_order);
            status = (TextView) view.findViewById(R.id.tv_status);
            itemList = (TextView) view.findViewById(R.id.list_txtItem);
            actionButton = (Button) view.findViewById(R.id.btn_action);
            reorderButton = (Button) view.findViewById(R.id.btn_pesan);
        }

    }

    /**
     * Holder for the item_loading row that stands in for a null placeholder entry in orders_.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar2;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar2 = (ProgressBar) itemView.findViewById(R.id.progressBar2);
        }
    }
}
