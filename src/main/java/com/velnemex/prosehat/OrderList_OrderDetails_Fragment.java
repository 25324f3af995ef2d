/*
 * Shows one order's details inside OrderList_Activity: the items with prices and totals, the
 * voucher, fees and shipping, prescription images, and a status timeline with the user's next
 * action. The order comes from the server when the launching intent carries a notification order
 * id, and from the cached current order in SharedPreference otherwise. getOrderDetails writes a
 * fetched order to that cache, and initializeView always renders from the cache. initializeView
 * fills the list, then calls initializeComponent, initializeComponentState and processOrderStatus
 * in that order: the later two use the timeline views the first binds, and processOrderStatus ends
 * in statusCurrent, which colours the stages. Cancelling and confirming receipt go through the
 * host activity, and their results lead back to the list page or to a fresh fetch.
 */
package com.velnemex.prosehat;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.velnemex.prosehat.adapter.FeesAdapter;
import com.velnemex.prosehat.app.AnalyticsApplication;
import com.velnemex.prosehat.app.AppConstans;
import com.velnemex.prosehat.db.ProsehatContract;
import com.velnemex.prosehat.model.Drug;
import com.velnemex.prosehat.model.Order;
import com.velnemex.prosehat.responseModel.ResponseOrder;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;
import com.velnemex.prosehat.view.DialogResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class OrderList_OrderDetails_Fragment extends Fragment {

    /**
     * Host activity, cast in onCreate. Page changes, titles, the payment and confirmation screens,
     * and the cancel and receive requests all go through it.
     */
    private OrderList_Activity act;
    /**
     * Order being shown. initializeView reloads it from the cache each time it runs, and the click
     * handlers below read its details when they are tapped, not when they are set.
     */
    private Order order;

    private TextView lblOrderNumber, txtSubtotal;
    private RelativeLayout statusDetailsContainer, btnHubungiCs, btnCancel, containerBtnCancel;
    private Button btnLanjutkan, btnConfirmTransfer, btnConfirmation, btnInfoVerification, btnReceived;

    /**
     * Shared by cancelOrder and receivedOrder. While it is showing, another tap on either action
     * is ignored, so only one of these requests runs at a time.
     */
    private ProgressDialog progressDialog;
    private ProgressBar progressBar, progressData;
    private LinearLayout lnData;

    private RelativeLayout containerOrderVerification, containerOrderVerificationInvalid,
            containerStock, containerConfirmation, containerTransfer, containerPackage,
            containerDelivery, containerReceived;
    private ImageView iconOrderVerification, iconStock, iconConfirmation, iconTransfer,
            iconPackage, iconDelivery, iconReceived;
    private TextView lblOrderVerification, txtOrderVerification,
            lblStock, txtStock,
            lblConfirmation, txtConfirmation,
            lblTransfer, txtTransfer,
            lblPackage, txtPackage,
            lblDelivery, txtDelivery,
            lblReceived, txtReceived;
    private TextView orderdetails_lblTotal;
    /**
     * Sum of the item prices, computed by calculateCartTotal and stored as a boxed Float.
     */
    private Float cartTotal;
    private View view;
    /**
     * Set in onCreateView from the cached order's status. When true, onResume does not refetch the
     * order.
     */
    private boolean isSubcription;

    private Tracker mTracker;
    private AnalyticsApplication application;

    /**
     * Order id from the launching intent's "notification_orderId" extra. When it is present, the
     * order is fetched from the server instead of read from the cache.
     */
    private String notificationOrderId;

    /**
     * Cancel confirmation prompt, kept in a field so the yes and no handlers can both dismiss it.
     */
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than OrderList_Activity.
        act = (OrderList_Activity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reports a "Detail Pesanan" screen view to the app's default analytics tracker each time
        // the view is created.
        application = (AnalyticsApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName("Detail Pesanan");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        view = inflater.inflate(R.layout.orderlist_details_fragment, container, false);
        lblOrderNumber = (TextView) view.findViewById(R.id.orderlistdetail_txtOrderNumber);
        statusDetailsContainer = (RelativeLayout) view.findViewById(R.id.orderlist_status_container);
        btnHubungiCs = (RelativeLayout)view.findViewById(R.id.orderBtnHubungiCs);
        btnCancel = (RelativeLayout)view.findViewById(R.id.orderlistdetail_btnCancel);
        containerBtnCancel = (RelativeLayout)view.findViewById(R.id.orderlistdetail_container_btnCancel);
        btnLanjutkan = (Button)view.findViewById(R.id.btnLanjutkan);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressData = (ProgressBar) view.findViewById(R.id.progressBarData);
        lnData=(LinearLayout) view.findViewById(R.id.lnData);
        // progressBar tracks prescription image loads and starts hidden. progressData, toggled by
        // showLoading and hideLoading, covers the server fetch.
        progressBar.setVisibility(View.GONE);


        // With a notification id, the order is fetched and rendered when the response arrives;
        // otherwise the cached order is rendered right away. The views above are bound first
        // because both paths write to them, lblOrderNumber in particular.
        notificationOrderId = act.getIntent().getStringExtra("notification_orderId");
        if(notificationOrderId!=null) getOrderDetails(notificationOrderId);
        else initializeView();

        // Reads the cache again to decide isSubcription. On the notification path this runs before
        // the fetch answers, so it sees whatever order was cached earlier. A missing cached order
        // or status throws, and the empty catch leaves isSubcription unchanged.
        Order orders = (Order) SharedPreference.Get(act,
                getResources().getString(R.string.cache_current_order), Order.class);
        try{
            if(orders.details.status.equalsIgnoreCase("subscription"))
                isSubcription = true;
            else
                isSubcription = false;
        }catch(Throwable t) {}

        // A "directPayment" extra of "yes" opens the payment screen with "DefaultPaymentGateway"
        // at most once. The static flag in AppConstans is cleared before the screen opens, so
        // later view creations in the same process skip it.
        String direct = getActivity().getIntent().getStringExtra("directPayment");
        if(direct != null && direct.equals("yes")) {
            Log.e("DIRECT PAYMENT", AppConstans.is_first_time_direct_payment+"");
            Log.e("DIRECT PAYMENT", direct+"");
            if(AppConstans.is_first_time_direct_payment) {
                AppConstans.is_first_time_direct_payment = false;
                act.viewDetailPayment("DefaultPaymentGateway");
                Log.e("DIRECT PAYMENT", "Masuk payment");
            }
        }
        return view;
    }

    /**
     * Hides the data layout and shows the spinner while getOrderDetails waits; hideLoading
     * reverses both.
     */
    private void showLoading(){
        lnData.setVisibility(View.GONE);
        progressData.setVisibility(View.VISIBLE);
    }

    private void hideLoading(){
        lnData.setVisibility(View.VISIBLE);
        progressData.setVisibility(View.GONE);
    }

    /**
     * Adds up each item's line price. salePrice is used only when it is above zero and below
     * regularPrice; otherwise regularPrice is used. For example, regular 10000, sale 8000 and
     * quantity 2 add 16000; with sale 0 they add 20000. The result goes to txtSubtotal, which must
     * already be bound from the footer.
     */
    private void calculateCartTotal() {
        cartTotal = 0F;
        if(order.items != null && order.items.size()>0) {
            for(Order.OrderItem i: order.items) {
                Float reguler = i.regularPrice;
                Float sales = i.salePrice;
                if(reguler > sales && sales > 0)
                    cartTotal += sales * i.quantity;
                else
                    cartTotal += reguler * i.quantity;
            }
        }

        // Formatted through Utilities.formatNumber behind an "Rp " prefix, the same way as every
        // other amount on this screen.
        String total = "Rp "+ Utilities.formatNumber(cartTotal);
        txtSubtotal.setText(total);
    }

    /**
     * Renders the cached current order. Any exception along the way is caught at the end and only
     * printed, so a failure leaves the screen as far as it got.
     */
    private void initializeView(){
        try{
            order = (Order) SharedPreference.Get(act,
                    getResources().getString(R.string.cache_current_order), Order.class);
            // A null cache asks the activity to go back to the list page.
            if(order == null){
                act.changePage("list");
            }

            // Logs the same order view three ways: to Answers, through Utilities.track, and to the
            // Facebook app events logger. Each is keyed by the purchase order id.
            Answers.getInstance().logContentView(new ContentViewEvent()
                    .putContentName("Order Details")
                    .putContentType("Screen")
                    .putContentId(order.details.purchaseOrderId));

            HashMap<String, String> tracking = new HashMap<String, String>();
            tracking.put("order_id", order.details.purchaseOrderId);
            Utilities.track("VIEW_ORDER_DETAILS", tracking);


            Bundle params = new Bundle();
            params.putString("Content Name", "Order Details");
            params.putString("Content Type", "Screen");
            params.putString("Content Id", order.details.purchaseOrderId);

            AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
            logger.logEvent( AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, params);

            // Copy of the items, used by the row loop below.
            ArrayList<Order.OrderItem> orderItems = new ArrayList<>();
            orderItems.addAll(order.items);
            // Opens the support chat screen with the purchase order id as "name" and an empty
            // "sku". The id is read when the button is tapped.
            btnHubungiCs.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent view = new Intent(getActivity(), TanyaProSehat_Activity.class);
                    view.putExtra("name",order.details.purchaseOrderId);
                    view.putExtra("sku","");
                    getActivity().startActivity(view);
                }
            });


            // Asks for confirmation in a title-less dialog. Only the yes button calls cancelOrder;
            // both buttons dismiss the dialog.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog = new Dialog(act);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.component_dialog_prompt);
                    TextView tvMessage= (TextView) dialog.findViewById(R.id.tvMessage);
                    tvMessage.setText("Apakah Anda yakin untuk membatalkan pesanan ini?");
                    Button btnYes=(Button)dialog.findViewById(R.id.btnYes);
                    Button btnNo=(Button)dialog.findViewById(R.id.btnNo);

                    btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cancelOrder();
                            dialog.dismiss();
                        }
                    });
                    btnNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });


            // Subscription orders hide the status section and show a fixed title instead of an
            // order number.
            if(order.details.status.equalsIgnoreCase("subscription")) {
                statusDetailsContainer.setVisibility(View.GONE);
                lblOrderNumber.setText("Pesanan Langganan");
                act.changeTitle("Pesanan Langganan");
            } else {
                lblOrderNumber.setText("Pesanan #" + order.details.purchaseOrderId);
                act.changeTitle("Pesanan #" + order.details.purchaseOrderId);
            }

            // Load List
            LinearLayout listView = (LinearLayout) view.findViewById(R.id.order_list);
            // Cleared first so that a rerender, such as the one after getOrderDetails, does not
            // append the rows twice.
            listView.removeAllViews();
            // With items, there is one row per item, plus a footer with totals for
            // non-subscription orders. Without items, the prescription images are shown instead,
            // if there are any.
            if(orderItems.size()>0){
                for(Order.OrderItem i : orderItems){
                    LinearLayout convertView = (LinearLayout) act.getLayoutInflater().inflate(R.layout.orderlist_listitem_drug, null);
                    initializeOrderItemRow(convertView, i);
                    listView.addView(convertView);
                    // Subscription rows hide the price.
                    if(order.details.status.equalsIgnoreCase("subscription")){
                        ((TextView) convertView.findViewById(R.id.list_orderitem_txtPrice)).setVisibility(View.GONE);
                    }
                }
                if(!order.details.status.equalsIgnoreCase("subscription")){
                    LinearLayout orderFooter = (LinearLayout) act.getLayoutInflater().inflate(R.layout.orderlist_component_footer, null);
                    // Kept in a field because processOrderStatus later relabels it with the
                    // total-cost string for several statuses.
                    orderdetails_lblTotal = (TextView) orderFooter.findViewById(R.id.orderdetails_lblTotal);
                    TextView orderdetails_lblShipping = (TextView) orderFooter.findViewById(R.id.orderdetails_lblShipping);
                    TextView orderdetails_lblShippingDesc = (TextView) orderFooter.findViewById(R.id.orderdetails_lblShippingDesc);
                    TextView orderdetails_txtDeliveryFee = (TextView)orderFooter.findViewById(R.id.orderdetails_txtDeliveryFee);
                    TextView tvTitleCodeVoucher=(TextView)orderFooter.findViewById(R.id.tvTitleCodeVoucher);
                    TextView tvNominalVoucher=(TextView)orderFooter.findViewById(R.id.tvNominalVoucher);
                    LinearLayout llCodeVoucher=(LinearLayout)orderFooter.findViewById(R.id.llCodeVoucher);
                    ListView listViewFees=(ListView)orderFooter.findViewById(R.id.listViewFees);

                    txtSubtotal = (TextView) orderFooter.findViewById(R.id.subtotalValue);
                    // txtSubtotal is bound on the line before, and calculateCartTotal writes to
                    // it.
                    calculateCartTotal();

                    Log.d("discount voucher ", order.details.walletVoucher.toString());
                    // walletVoucher is a map read by "label" and "value". A value that does not
                    // parse leaves nominal at 0. The number is negated before it is formatted
                    // behind the "- Rp " prefix.
                    if(order.details.walletVoucher.size()>0) {
                        String title = order.details.walletVoucher.get("label");
                        float nominal = 0;
                        try {
                            nominal = Float.parseFloat(order.details.walletVoucher.get("value"));
                        } catch (Throwable t) {
                        }
                        nominal = nominal * -1;

                        llCodeVoucher.setVisibility(View.VISIBLE);
                        tvTitleCodeVoucher.setText(title);
                        tvNominalVoucher.setText("- Rp "+Utilities.formatNumber(nominal));
                    } else {
                        llCodeVoucher.setVisibility(View.GONE);
                    }

                    // Fees are listed through FeesAdapter, and the ListView is then sized to show
                    // all its rows at once.
                    if(order.fees_.size() > 0){
                        listViewFees.setVisibility(View.VISIBLE);
                        listViewFees.setAdapter(new FeesAdapter(getActivity(), order.fees_));
                        setListViewHeightBasedOnChildren(listViewFees);
                    }

                    // The real shipping fee and method are shown when a fee above zero is set, or
                    // when the status is not one of the five verification and stock statuses
                    // listed. For example, "paid" with no fee still takes this branch, while
                    // "order-valid" with no fee takes the else branch.
                    if ((order.details.shippingFee != null && order.details.shippingFee > 0.0f)
                            || !Arrays.asList("order-verify", "order-invalid", "order-valid", "stock-available",  "stock-empty").contains(order.details.status)) {
                        orderdetails_txtDeliveryFee.setText("Rp " + Utilities.formatNumber(order.details.shippingFee));
                        orderdetails_lblShipping.setText("Biaya Kirim & Admin");
                        orderdetails_lblShippingDesc.setText("via " + order.details.shippingMethod);
                    } else {
                        // With the "hemat50" promo code active, the fee amount is hidden and the
                        // cart text replaces the shipping description.
                        String activeCode = Utilities.getActivePromoCode();

                        if (activeCode != null && activeCode.equals("hemat50")) {
                            orderdetails_lblShippingDesc.setText(Utilities.getCartText());
                            orderdetails_txtDeliveryFee.setVisibility(View.GONE);
                        }

                        // Adds the default shipping fee to the in-memory total only; nothing here
                        // saves it back to the cache. For example, a total of 50000 with a default
                        // fee of 10000 is displayed as 60000.
                        order.details.total += Utilities.getDefaultShippingFee();
                    }

                    TextView orderdetails_txtTotal = (TextView)orderFooter.findViewById(R.id.orderdetails_txtTotal);
                    orderdetails_txtTotal.setText("Rp " + Utilities.formatNumber(order.details.total));
                    listView.addView(orderFooter);
                }
            }  else if(order.details.prescriptions != null && order.details.prescriptions.size() > 0) {
                // Each prescription gets its own full-width, center-cropped image view. The URL is
                // the stored path followed by token, identifier, app build and "android", joined
                // by slashes.
                for (String i : order.details.prescriptions) {

                    // One progress bar is shared by all the images, so it hides as soon as any
                    // single load succeeds or fails.
                    progressBar.setVisibility(View.VISIBLE);
                    ImageView imageView = new ImageView(act);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    imageView.setLayoutParams(lp);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setAdjustViewBounds(true);
                    listView.addView(imageView);
                    String scaleUrl = (i + "/" + Utilities.getToken() + "/" + Utilities.getIdentifier()+ "/" + API.getAppBuild() + "/android");

                    Picasso.with(getActivity()).load(scaleUrl).placeholder(R.drawable.img_obat_default)
                            .into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError() {
                                    progressBar.setVisibility(View.GONE);
                                    Utilities.toast(getActivity(), getResources().getString(R.string.error_get_image));
                                }
                            });
                }
            }


            // The timeline views are bound, reset to their neutral state and then coloured for the
            // current status. Each of these calls uses fields set by the one before it.
            initializeComponent(view);
            initializeComponentState(order.details.payment);
            processOrderStatus(order.details.status, order.details.payment);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets a ListView's height to the sum of its rows so that all of them are laid out at once.
     * Each row is built from the adapter, reusing the previous view as convertView, and measured
     * with unbounded height. Dividers add dividerHeight times (count − 1). For example, three 40
     * px rows with a 2 px divider give 124 px. Returns without change when the list has no
     * adapter.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        // UNSPECIFIED mode means the width value does not constrain the rows while they are
        // measured.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.UNSPECIFIED);
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            listItem = listAdapter.getView(i, listItem, listView);
            if (i == 0)
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }


    /**
     * Binds the seven timeline stages: verification, stock, confirmation, transfer, package,
     * delivery and received. Each has a container, icon, label and detail text, and some also have
     * an action button. Must run before initializeComponentState, processOrderStatus and
     * statusCurrent, which all use these fields.
     */
    public void initializeComponent(View view) {
        containerOrderVerification = (RelativeLayout) view.findViewById(R.id.orderlistdetail_container_order_verification);
        iconOrderVerification = (ImageView) view.findViewById(R.id.orderlistdetail_icon_order_verification);
        lblOrderVerification = (TextView) view.findViewById(R.id.orderlistdetail_lbl_order_verification);
        txtOrderVerification = (TextView) view.findViewById(R.id.orderlistdetail_order_verification);
        containerOrderVerificationInvalid = (RelativeLayout) view.findViewById(R.id.orderlistdetail_container_order_verification_invalid);


        containerStock = (RelativeLayout) view.findViewById(R.id.orderlistdetail_container_stock);
        iconStock = (ImageView) view.findViewById(R.id.orderlistdetail_icon_stock);
        lblStock = (TextView) view.findViewById(R.id.orderlistdetail_lbl_stock);
        txtStock = (TextView) view.findViewById(R.id.orderlistdetail_txtStock);


        containerConfirmation = (RelativeLayout) view.findViewById(R.id.orderlistdetail_container_confirmation);
        iconConfirmation = (ImageView) view.findViewById(R.id.orderlistdetail_icon_confirmation);
        lblConfirmation = (TextView) view.findViewById(R.id.orderlistdetail_lbl_confirmation);
        txtConfirmation = (TextView) view.findViewById(R.id.orderlistdetail_txtConfirmation);


        containerTransfer = (RelativeLayout) view.findViewById(R.id.orderlistdetail_container_transfer);
        iconTransfer = (ImageView) view.findViewById(R.id.orderlistdetail_icon_transfer);
        lblTransfer = (TextView) view.findViewById(R.id.orderlistdetail_lbl_transfer);
        txtTransfer = (TextView) view.findViewById(R.id.orderlistdetail_txtTransfer);
        btnConfirmTransfer = (Button) view.findViewById(R.id.orderlistdetail_btnConfirmPayment);
        btnConfirmation = (Button) view.findViewById(R.id.orderlistdetail_btnConfirmation);
        btnInfoVerification = (Button) view.findViewById(R.id.btn_info_verifikasi_pesanan);


        containerPackage = (RelativeLayout) view.findViewById(R.id.orderlistdetail_container_package);
        iconPackage = (ImageView) view.findViewById(R.id.orderlistdetail_icon_package);
        lblPackage = (TextView) view.findViewById(R.id.orderlistdetail_lbl_package);
        txtPackage = (TextView) view.findViewById(R.id.orderlistdetail_txtPackage);


        containerDelivery = (RelativeLayout) view.findViewById(R.id.orderlistdetail_container_delivery);
        iconDelivery = (ImageView) view.findViewById(R.id.orderlistdetail_icon_delivery);
        lblDelivery = (TextView) view.findViewById(R.id.orderlistdetail_lbl_delivery);
        txtDelivery = (TextView) view.findViewById(R.id.orderlistdetail_txtDelivery);
        btnReceived = (Button) view.findViewById(R.id.orderlistdetail_btnConfirmReceived);


        containerReceived = (RelativeLayout) view.findViewById(R.id.orderlistdetail_container_received);
        iconReceived = (ImageView) view.findViewById(R.id.orderlistdetail_icon_received);
        lblReceived = (TextView) view.findViewById(R.id.orderlistdetail_lbl_received);
        txtReceived = (TextView) view.findViewById(R.id.orderlistdetail_txtReceived);

    }

    /**
     * Turns a status string into a stage number from 0 to 8 for statusCurrent and fills in that
     * stage's detail text. Several statuses share a stage: "waiting-payment", "payment-conf",
     * "paid" and "cancelled-nopay" are all stage 5 and differ only in text. Unknown statuses give
     * 0, which colours nothing. Stage 2 ("order-valid") has no timeline row of its own.
     */
    public void processOrderStatus(String orderStatus, String payment) {

        Log.d("STATUS ", orderStatus);
        int statusCurrent = 0;
        int step = -1;

        // The invalid-order notice is hidden by default and shown only for "order-invalid".
        containerOrderVerificationInvalid.setVisibility(View.GONE);

        // Order Status.
        switch (orderStatus) {
            case "order-verify":
                statusCurrent = 1;

                txtOrderVerification.setText(getResources().getString(R.string.orderdetail_order_verification));
                break;
            case "order-invalid":
                statusCurrent = 1;
                containerOrderVerificationInvalid.setVisibility(View.VISIBLE);
                break;
            case "order-valid":
                statusCurrent = 2;

                orderdetails_lblTotal.setText(getResources().getString(R.string.total_biaya));
                txtOrderVerification.setText(getResources().getString(R.string.orderdetail_order_valid));
                break;
            case "stock-available":
                statusCurrent = 3;

                lblStock.setText(getResources().getString(R.string.orderlbl_stock_available));
                txtStock.setText(getResources().getString(R.string.orderdetail_stock));
                break;
            case "stock-empty":
                statusCurrent = 3;
                break;
            case "order-conf":
                statusCurrent = 4;

                orderdetails_lblTotal.setText(getResources().getString(R.string.total_biaya));
                txtConfirmation.setText(getResources().getString(R.string.orderdetail_confirm));
                break;
            case "cancelled-user":
                statusCurrent = 4;
                break;
            case "waiting-payment":
                statusCurrent = 5;

                orderdetails_lblTotal.setText(getResources().getString(R.string.total_biaya));
                txtTransfer.setText(getResources().getString(R.string.orderdetail_transfer));
                break;
            case "payment-conf":
                statusCurrent = 5;

                orderdetails_lblTotal.setText(getResources().getString(R.string.total_biaya));
                txtTransfer.setText(getResources().getString(R.string.orderdetail_transfer_process));
                break;
            case "paid":
                statusCurrent = 5;

                orderdetails_lblTotal.setText(getResources().getString(R.string.total_biaya));
                txtTransfer.setText(getResources().getString(R.string.orderdetail_transfer_end));
                break;
            case "cancelled-nopay":
                statusCurrent = 5;
                break;
            case "making":
            case "making-cod":
                statusCurrent = 6;

                orderdetails_lblTotal.setText(getResources().getString(R.string.total_biaya));
                txtPackage.setText(getResources().getString(R.string.orderdetail_package));
                break;
            case "en-route":
                statusCurrent = 7;

                orderdetails_lblTotal.setText(getResources().getString(R.string.total_biaya));
                txtDelivery.setText(getResources().getString(R.string.orderdetail_delivery));
                break;
            case "returned":
                statusCurrent = 7;

                txtDelivery.setText(getResources().getString(R.string.orderdetail_delivery_failed));
                break;
            case "completed":
                statusCurrent = 8;

                orderdetails_lblTotal.setText(getResources().getString(R.string.total_biaya));
                txtDelivery.setText(getResources().getString(R.string.orderdetail_received));
                break;

            default:
                statusCurrent = 0;
                break;
        }

        // Reads order.details.status, not the orderStatus argument, to decide whether cancelling
        // is still offered. The eight statuses listed, from "order-verify" through
        // "waiting-payment" plus "subscription", keep the cancel button. Any other status, such as
        // "paid" or "en-route", maps to -1.
        switch (order.details.status) {
            case "order-verify":
                step = 0;
                break;
            case "order-invalid":
                step = 1;
                break;
            case "order-valid":
                step = 2;
                break;
            case "stock-available":
                step = 3;
                break;
            case "stock-empty":
                step = 4;
                break;
            case "order-conf":
                step = 5;
                break;
            case "waiting-payment":
                step = 6;
                break;
            case "subscription":
                step = 7;
                break;
            default:
                step = -1;
                break;
        }

        // Steps 0 to 7 leave btnCancel as it is; -1 hides it.
        switch(step){
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                break;
            default:
                btnCancel.setVisibility(View.GONE);
                break;
        }
        statusCurrent(statusCurrent, orderStatus);
    }

    /**
     * Puts every timeline stage into its neutral state: container visible, label black, detail
     * text and action buttons hidden. statusCurrent then colours and reveals only what applies, so
     * this must run first.
     */
    public void initializeComponentState(String payment){
        containerReceived.setVisibility(View.VISIBLE);
        lblOrderVerification.setTextColor(getResources().getColor(R.color.black));
        txtOrderVerification.setVisibility(View.GONE);

        containerStock.setVisibility(View.VISIBLE);
        lblStock.setTextColor(getResources().getColor(R.color.black));
        txtStock.setVisibility(View.GONE);

        containerConfirmation.setVisibility(View.VISIBLE);
        lblConfirmation.setTextColor(getResources().getColor(R.color.black));
        txtConfirmation.setVisibility(View.GONE);
        btnConfirmation.setVisibility(View.GONE);

        containerTransfer.setVisibility(View.VISIBLE);
        lblTransfer.setTextColor(getResources().getColor(R.color.black));
        txtTransfer.setVisibility(View.GONE);
        btnConfirmTransfer.setVisibility(View.GONE);

        containerPackage.setVisibility(View.VISIBLE);
        lblPackage.setTextColor(getResources().getColor(R.color.black));
        txtPackage.setVisibility(View.GONE);

        containerDelivery.setVisibility(View.VISIBLE);
        lblDelivery.setTextColor(getResources().getColor(R.color.black));
        txtDelivery.setVisibility(View.GONE);
        btnReceived.setVisibility(View.GONE);

        containerReceived.setVisibility(View.VISIBLE);
        lblReceived.setTextColor(getResources().getColor(R.color.black));
        txtReceived.setVisibility(View.GONE);
    }

    /**
     * Colours the timeline up to the current stage and reveals that stage's detail and action.
     * Stages before the current one get the blue line background on their container. Stages up to
     * and including it get a blue icon circle and a blue label. Stage 2 has no views, so neither
     * loop touches anything for it. For example, stage 7 ("en-route") lines stages 1 and 3 to 6,
     * colours icons 1 and 3 to 7, shows txtDelivery and turns btnLanjutkan into the receive
     * button.
     */
    public void statusCurrent(int statusCurrent, String orderStatus) {
        // Initialize Past Value.
        for (int i = 1; i < statusCurrent; i++) {

            RelativeLayout tempL = null;
            switch (i) {
                case 1:
                    tempL = containerOrderVerification;
                    break;
                case 3:
                    tempL = containerStock;
                    break;
                case 4:
                    tempL = containerConfirmation;
                    break;
                case 5:
                    tempL = containerTransfer;
                    break;
                case 6:
                    tempL = containerPackage;
                    break;
                case 7:
                    tempL = containerDelivery;
                    break;
                default:
                    tempL = null;
                    break;
            }

            if (tempL != null) {
                tempL.setBackgroundResource(R.drawable.bg_orderlistdetail_line_themeblue_2196f3);
            }
        }

        for (int i = 1; i <= statusCurrent; i++) {

            ImageView tempImage = null;
            TextView tempText = null;

            switch (i) {
                case 1:
                    tempImage = iconOrderVerification;
                    tempText = lblOrderVerification;
                    break;
                case 3:
                    tempImage = iconStock;
                    tempText = lblStock;
                    break;
                case 4:
                    tempImage = iconConfirmation;
                    tempText = lblConfirmation;
                    break;
                case 5:
                    tempImage = iconTransfer;
                    tempText = lblTransfer;
                    break;
                case 6:
                    tempImage = iconPackage;
                    tempText = lblPackage;
                    break;
                case 7:
                    tempImage = iconDelivery;
                    tempText = lblDelivery;
                    break;
                case 8:
                    tempImage = iconReceived;
                    tempText = lblReceived;
                    break;
                default:
                    tempImage = null;
                    tempText = null;
                    break;
            }

            if (tempImage != null) {
                tempImage.setBackgroundResource(R.drawable.bg_circle_themeblue_2196f3);
            }

            if (tempText != null) {
                tempText.setTextColor(getResources().getColor(R.color.theme_blue));
            }
        }

        // btnLanjutkan is hidden first. Only "order-conf", "waiting-payment" and stage 7 show it
        // again.
        btnLanjutkan.setVisibility(View.GONE);
        if (statusCurrent == 1) {
            txtOrderVerification.setVisibility(View.VISIBLE);
            btnInfoVerification.setVisibility(View.GONE);
        } else if (statusCurrent == 3) {
            txtStock.setVisibility(View.VISIBLE);
            // "stock-empty" swaps the icon for the delete drawable with no padding or background,
            // and paints the label and text red. "cancelled-user" and "cancelled-nopay" below do
            // the same on their own stages.
            if (orderStatus.equalsIgnoreCase("stock-empty")) {
                iconStock.setImageResource(R.drawable.button_delete);
                iconStock.setPadding(0, 0, 0, 0);
                iconStock.setBackgroundColor(Color.TRANSPARENT);

                lblStock.setText(getResources().getString(R.string.orderlbl_stock_empty));
                lblStock.setTextColor(getResources().getColor(R.color.red));

                txtStock.setText(getResources().getString(R.string.orderdetail_stock_empty));
                txtStock.setTextColor(getResources().getColor(R.color.red));
            }
        } else if (statusCurrent == 4) {
            txtConfirmation.setVisibility(View.VISIBLE);
            // btnConfirmation stays hidden. The confirmation screen is reached through
            // btnLanjutkan, labelled "Cek total biaya".
            btnConfirmation.setVisibility(View.GONE);
            if(orderStatus.equalsIgnoreCase("order-conf")){
                btnConfirmation.setVisibility(View.GONE);
                btnConfirmation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.viewConfirmation();
                    }
                });
                btnLanjutkan.setText("Cek total biaya");
                btnLanjutkan.setVisibility(View.VISIBLE);
                btnLanjutkan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.viewConfirmation();
                    }
                });
            } else if (orderStatus.equalsIgnoreCase("cancelled-user")){
                iconConfirmation.setImageResource(R.drawable.button_delete);
                iconConfirmation.setPadding(0, 0, 0, 0);
                iconConfirmation.setBackgroundColor(Color.TRANSPARENT);

                lblConfirmation.setText("Dibatalkan");
                lblConfirmation.setTextColor(getResources().getColor(R.color.red));

                txtConfirmation.setText(getResources().getString(R.string.orderdetail_confirm_cancelled));
                txtConfirmation.setTextColor(getResources().getColor(R.color.red));
            }
        } else if (statusCurrent == 5) {
            txtTransfer.setVisibility(View.VISIBLE);

            // btnConfirmTransfer stays hidden. btnLanjutkan opens the payment details for the
            // order's payment method, which is read when it is tapped; its text is not changed
            // here.
            if(orderStatus.equalsIgnoreCase("waiting-payment")){
                btnConfirmTransfer.setVisibility(View.GONE);
                btnConfirmTransfer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.viewDetailPayment(order.details.payment);
                    }
                });
                btnLanjutkan.setVisibility(View.VISIBLE);
                btnLanjutkan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        act.viewDetailPayment(order.details.payment);
                    }
                });
            }

            if (orderStatus.equalsIgnoreCase("cancelled-nopay")) {
                iconTransfer.setImageResource(R.drawable.button_delete);
                iconTransfer.setPadding(0, 0, 0, 0);
                iconTransfer.setBackgroundColor(Color.TRANSPARENT);

                lblTransfer.setText("Tidak Ada Pembayaran");
                lblTransfer.setTextColor(getResources().getColor(R.color.red));

                txtTransfer.setText(getResources().getString(R.string.orderdetail_transfer_failed));
                txtTransfer.setTextColor(getResources().getColor(R.color.red));
            }


        } else if (statusCurrent == 6) {
            txtPackage.setVisibility(View.VISIBLE);
        } else if (statusCurrent == 7) {
            txtDelivery.setVisibility(View.VISIBLE);

            // btnReceived stays hidden. btnLanjutkan, relabelled "Pesanan diterima", calls
            // receivedOrder. Stage 7 also covers "returned", which gets the same button.
            btnReceived.setVisibility(View.GONE);
            btnReceived.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    receivedOrder();
                }
            });
            btnLanjutkan.setVisibility(View.VISIBLE);
            btnLanjutkan.setText("Pesanan diterima");
            btnLanjutkan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    receivedOrder();
                }
            });
        } else if (statusCurrent == 8) {
            txtReceived.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Sends a cancel request through the host activity and handles the answer. A showing progress
     * dialog means a request is already running, so the tap is ignored. Subscriptions are
     * cancelled by subscription id, other orders by purchase order id.
     */
    public void cancelOrder(){
        if (progressDialog==null || !progressDialog.isShowing()){
            progressDialog = ProgressDialog.show(act, null, getString(R.string.progress_dialog_please_wait));
            ResponseCallback responseCallback = new ResponseCallback() {
                // A 401 asks the user to log in. Otherwise the body is parsed into a generic map,
                // and its "status" decides what happens. "error" shows the server's message in a
                // dialog. "ok" returns to the list, flags orders for sync, sends the refund
                // analytics and shows a toast. Any other status does nothing visible.
                @Override
                public int doAction(String response, int code) {
                    try {
                        progressDialog.dismiss();
                        if(code == 401){
                            act.requireLogin();
                        } else {
                            // For an Object.class target, Gson turns a JSON object into a
                            // LinkedTreeMap, which the cast relies on.
                            Gson gson = new GsonBuilder().create();
                            LinkedTreeMap<String, Object> jsonObject = (LinkedTreeMap<String, Object>) gson.fromJson(response, Object.class);
                            String status = (String) jsonObject.get("status");
                            if (status.equalsIgnoreCase("error")) {
                                String message = (String) jsonObject.get("message");
                                Utilities.showInfoDialog(act, message, "OK", new Utilities.DialogOnClickListener() {
                                    @Override
                                    public void onClick(View view, DialogResponse response) {
                                        response.dismiss();
                                    }
                                });
                            } else if (status.equalsIgnoreCase("ok")) {
                                act.changePage("list", false);
                                API.shouldSyncOrders();
                                sendAnalytics();
                                try {
                                    Utilities.toast(act, getResources().getString(R.string.pesanan_dibatalkan));
                                }catch (Throwable t){}
                            }
                        }

                    } catch (Exception e){
                        // Parse failures, including a missing "status", are reported to
                        // Crashlytics and shown as a server error. The inner catches absorb
                        // getResources throwing when the fragment is no longer attached.
                        Crashlytics.getInstance().core.logException(e);
                        try {
                            Utilities.toast(act, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        } catch (Throwable t){
                        }
                    }
                    // The response code is returned unchanged.
                    return code;
                }
            };
            // A network failure closes the dialog and shows the cancel-failed message.
            ErrorCallback errorCallback = new ErrorCallback() {
                @Override
                public void doAction() {
                    try {
                        progressDialog.dismiss();
                        Utilities.toast(act, getResources().getString(R.string.gagal_membatalkan_pesanan));
                    }catch (Throwable t){
                    }

                }
            };
            if(order.details.status.equalsIgnoreCase("subscription")) {
                act.cancelSubscriptionOrder(order.details.subscriptionId, responseCallback, errorCallback);
            } else {
                act.cancelOrder(order.details.purchaseOrderId, responseCallback, errorCallback);
            }
        }
    }

    /**
     * Reports the cancellation to Google Analytics as a refund with the purchase order id as the
     * transaction id. Each item is added as a product with its sku and quantity, and the hit goes
     * out as a screen view named "refundProduct". That screen name stays set on the tracker for
     * later hits. Any failure is only logged.
     */
    private void sendAnalytics() {
        try {
            ProductAction productAction = new ProductAction(ProductAction.ACTION_REFUND).setTransactionId(order.details.purchaseOrderId);
            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
            for (int i = 0; i < order.items.size(); i++) {
                Product product = new Product()
                        .setId(order.items.get(i).sku)
                        .setQuantity(order.items.get(i).quantity);
                builder.addProduct(product);
            }
            builder.setProductAction(productAction);
            mTracker.setScreenName("refundProduct");
            mTracker.send(builder.build());
        }catch (Throwable t){
            Log.d("analytics", "Error send analytics");
        }
    }

    /**
     * Fills one item row: image, name, quantity text and prices. The image comes from the item
     * URL, or is a greyscale default when the URL is null or empty. If the local database has a
     * drug for the sku with its own image, that image is then loaded into the same view.
     */
    private void initializeOrderItemRow(LinearLayout convertView, Order.OrderItem orderItem){
        ImageView image = (ImageView)convertView.findViewById(R.id.ivPicture);
        TextView orderitem_txtName = (TextView)convertView.findViewById(R.id.list_orderitem_txtName);
        TextView orderitem_txtQty = (TextView)convertView.findViewById(R.id.list_orderitem_txtQty);
        TextView orderitem_txtRegularPrice = (TextView)convertView.findViewById(R.id.list_orderitem_txtRegularPrice);
        TextView orderitem_txtPrice = (TextView)convertView.findViewById(R.id.list_orderitem_txtPrice);

        if(orderItem.image == null || orderItem.image.equals("")){
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);

            image.setColorFilter(filter);
            image.setImageResource(R.drawable.img_obat_default);
        } else {
            Picasso.with(getActivity()).load(orderItem.image).placeholder(R.drawable.img_obat_default).error(R.drawable.img_obat_default).into(image);
        }

        // The quantity text is set only when the sku is found locally; otherwise the row keeps the
        // layout's text.
        Drug drug = ProsehatContract.Drugs.get(orderItem.sku);

        orderitem_txtName.setText(orderItem.name);

        if(drug != null){
            if(drug.image != null && !drug.image.equals(""))
                Picasso.with(getActivity()).load(drug.image).placeholder(R.drawable.img_obat_default).into(image);
            if(drug.packaging != null && !drug.packaging.trim().equals("")) {
                String packaging = drug.packaging;
                // The text from "@" onward is wrapped in small grey HTML. For example, quantity 2
                // and packaging "Strip @ 10 tablet" show "2x Strip " followed by a small grey "@
                // 10 tablet".
                if (drug.packaging.contains("@")) {
                    packaging = drug.packaging.replace("@", "<font color='#656565'><small>@") + "</small></font>";
                }

                orderitem_txtQty.setText(Html.fromHtml(orderItem.quantity + "x " + packaging));
            } else {
                orderitem_txtQty.setText(orderItem.quantity + " pcs");
            }
        }


        // Prices are line totals. A sale price above zero shows the regular total struck through
        // next to the sale total: regular 15000, sale 12000 and quantity 3 show 45000 struck and
        // 36000. Unlike calculateCartTotal, this does not also require the sale price to be below
        // the regular one.
        float regularPrice = orderItem.regularPrice * orderItem.quantity;
        float salePrice = orderItem.salePrice * orderItem.quantity;
        if(salePrice > 0){
            orderitem_txtRegularPrice.setText("Rp " + Utilities.formatNumber(regularPrice));
            orderitem_txtRegularPrice.setPaintFlags(orderitem_txtRegularPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            orderitem_txtPrice.setText("Rp " + Utilities.formatNumber(salePrice));
        } else {
            orderitem_txtRegularPrice.setVisibility(View.GONE);
            orderitem_txtPrice.setText("Rp " + Utilities.formatNumber(regularPrice));
        }
    }

    /**
     * Fetches one order from the server, builds an Order from it, saves it as the cached current
     * order and renders it with initializeView. The title shows the id at once, so the screen is
     * labelled while loading. When offline, no request is made; it returns to the list with a
     * toast ending in the id.
     */
    public void getOrderDetails(String orderId){
        lblOrderNumber.setText("Pesanan #" + orderId);
        act.changeTitle("Pesanan #" + orderId);
        // Flags the order list for sync before the request is made.
        API.shouldSyncOrders();
        if(Utilities.isOnline()){
            showLoading();
            API.getOrderDetails(orderId, new ResponseCallback() {
                @Override
                public int doAction(String response, int code) {
                    hideLoading();
                    // A 401 asks for login and skips parsing.
                    if(code == 401){
                        act.requireLogin();
                        return code;
                    }
                    try {
                        Gson gson = new Gson();
                        ResponseOrder responseOrder = gson.fromJson(response, ResponseOrder.class);
                        Order order = new Order();
                        order.details.recipientName = responseOrder.recipientName;
                        order.details.recipientPhone = responseOrder.recipientPhone;
                        order.details.patientName = responseOrder.patientName;
                        order.details.patientGender = responseOrder.patientGender;
                        order.details.patientBirth = responseOrder.patientBirth;
                        order.details.address = responseOrder.address;

                        order.details.status = responseOrder.status;


                        // Subscription responses fill only the subscription fields, including the
                        // subscription id. Other orders get the purchase order id, payment,
                        // shipping, money fields, wallet voucher, transaction time and
                        // prescriptions. Dates arrive as SQL strings and are parsed by Utilities.
                        if(responseOrder.status.equals("subscription")) {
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
                            order.details.walletVoucher = responseOrder.walletVoucher;
                            order.details.tax = responseOrder.tax;
                            order.details.total = responseOrder.total;
                            order.details.transactionTime = Utilities.getDateFromSQLString(responseOrder.transactionTime);
                            order.details.prescriptions = responseOrder.prescriptions;
                        }

                        if ((responseOrder.items != null)){
                            for(ResponseOrder.ResponseOrderItem i : responseOrder.items){
                                // Server numbers are narrowed: qty to int and both prices to
                                // float.
                                order.addItem(i.sku, i.name, i.qty.intValue(), i.regularPrice.floatValue(), i.salePrice.floatValue(), i.image);
                            }
                        }
                        if(responseOrder.fees_ != null && responseOrder.fees_.size() > 0){
                            for(ResponseOrder.ResponseFees_ i: responseOrder.fees_){
                                order.addFees_(i.label, i.value);
                            }
                        }

                        // The cache is the handoff: initializeView reads the order back from it
                        // rather than using this local object.
                        SharedPreference.Save(act, getResources().getString(R.string.cache_current_order), order);
                        initializeView();
                    }catch (Exception e){
                        try {
                            Utilities.toast(act, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        }catch (Throwable t){
                        }
                    }
                    return code;
                }
            }, new ErrorCallback() {
                @Override
                public void doAction() {
                    // A request failure hides the spinner and shows the load-failed toast. Errors
                    // from a detached fragment are swallowed.
                    try {
                        hideLoading();
                        Utilities.toast(act, getResources().getString(R.string.gagal_data_pesanan));
                    }catch (Throwable t){}
                }
            });


        } else {
            act.changePage("list");
            Utilities.toast(act, getResources().getString(R.string.tidak_memilki_pesanan) + orderId);
        }

    }


    /**
     * Tells the server the order was received, through the host activity, guarded by the same
     * progress dialog as cancelOrder. On "ok" the order is fetched again so the timeline moves on;
     * on "error" the server's message is shown as a toast. The tracking event is sent right after
     * the request is issued, before any answer arrives.
     */
    public void receivedOrder(){
        if (progressDialog==null || !progressDialog.isShowing()){
            progressDialog = ProgressDialog.show(getContext(), null, getString(R.string.progress_dialog_please_wait));
            act.receivedOrder(order.details.purchaseOrderId, new ResponseCallback() {
                @Override
                public int doAction(String response, int code) {
                    progressDialog.dismiss();
                    // Flags orders for sync whatever the response code.
                    API.shouldSyncOrders();
                    if(code == 401){
                        act.requireLogin();
                    } else {
                        try{
                            // Parsed into a generic map the same way as in cancelOrder.
                            Gson gson = new GsonBuilder().create();
                            LinkedTreeMap<String, Object> jsonObject = (LinkedTreeMap<String, Object>) gson.fromJson(response,
                                    Object.class);
                            String status = (String)jsonObject.get("status");
                            if(status.equalsIgnoreCase("error")){
                                String message = (String)jsonObject.get("message");
                                Utilities.toast(act, message);
                            } else if (status.equalsIgnoreCase("ok")){
                                getOrderDetails(order.details.purchaseOrderId);
                            }
                        } catch (Exception e){
                            Crashlytics.getInstance().core.logException(e);
                            Utilities.toast(act, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        }
                    }
                    return code;
                }
            }, new ErrorCallback() {
                @Override
                public void doAction() {
                    progressDialog.dismiss();
                    Utilities.toast(act, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                }
            });
            Utilities.track("NEW_ORDER_USER_CONFIRMATION_ORDER_RECEIVED", null);
        }
    }

    /**
     * Refetches the order each time the fragment resumes, unless it is a subscription. The id
     * comes from the notification extra, then the loaded order, then the cache. onResume follows
     * onCreateView, so opening the screen also fetches here.
     */
    @Override
    public void onResume() {
        super.onResume();
        String orderId = act.getIntent().getStringExtra("notification_orderId");
        if(orderId == null){
            if(order.details.purchaseOrderId != null)
                orderId = order.details.purchaseOrderId;
            else {
                Order orders = (Order) SharedPreference.Get(act,
                        getResources().getString(R.string.cache_current_order), Order.class);
                orderId = orders.details.purchaseOrderId;
            }
        }

        if(!isSubcription) {
            getOrderDetails(orderId);
        }
    }
}
