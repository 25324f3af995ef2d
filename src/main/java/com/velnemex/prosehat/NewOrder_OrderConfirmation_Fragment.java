/*
 * Builds the order confirmation screen from the order cached in shared preferences. It renders one
 * row per ordered item, or the prescription images when the order has no items, and for
 * non-subscription orders a footer with subtotal, voucher, extra fees, shipping and total. It then
 * fills in patient, contact, address and recipient details. The confirm button sends the order
 * through the host activity and opens PaymentActivity when the server answers "ok". The cancel
 * button asks for confirmation and then calls cancelOrder, which cancels either the subscription
 * or the purchase order. Both requests share one progress dialog field, which blocks a second
 * request while one is pending.
 */
package com.velnemex.prosehat;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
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
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.velnemex.prosehat.Payment.PaymentActivity;
import com.velnemex.prosehat.adapter.FeesAdapter;
import com.velnemex.prosehat.db.ProsehatContract;
import com.velnemex.prosehat.model.Drug;
import com.velnemex.prosehat.model.Order;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;
import com.velnemex.prosehat.view.DialogResponse;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Must be hosted by NewOrder_Activity, because onCreateView casts getActivity() to it and a
 * different host would throw ClassCastException.
 */
public class NewOrder_OrderConfirmation_Fragment extends Fragment {

    /**
     * Host activity, used for login redirects, finishing the flow, confirming the order, inflating
     * rows and as the context for toasts and dialogs.
     */
    private NewOrder_Activity act;
    /**
     * Read from the cache once in onCreateView; the shipping branch there may add the default
     * shipping fee to details.total in memory before the total is shown.
     */
    private Order order;

    /**
     * Shared by confirm and cancel: a request starts only when this is null or not showing, so
     * extra taps while a request is pending do nothing.
     */
    private ProgressDialog progressDialog;
    /**
     * Cancel prompt, rebuilt on every tap of the cancel button.
     */
    private Dialog dialog;
    private TextView orderdetails_lblTotal;
    private TextView txtSubtotal;
    /**
     * Subtotal from calculateCartTotal, restarted at 0 on each call.
     */
    private Float cartTotal;

    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.neworder_orderconfirmation_fragment, container, false);
        act = (NewOrder_Activity)getActivity();

        // A missing user triggers the login flow, but rendering still continues; the contact
        // fields further down are skipped by their own null check.
        User user = (User) SharedPreference.Get(act, getResources().getString(R.string.user_data), User.class);
        if (user == null) {
            act.requireLogin();
        }

        // Without a cached order the flow is finished and the bare inflated view is returned, so
        // no buttons get listeners.
        order = (Order)SharedPreference.Get(act, getResources().getString(R.string.cache_current_order), Order.class);
        if(order==null){
            act.finishOrder();
            return v;
        }

        TextView infoOrderText = (TextView)v.findViewById(R.id.orderdone_info_order);
        TextView patientNameText = (TextView)v.findViewById(R.id.orderdone_txtPatientName);
        TextView patientBirthText = (TextView)v.findViewById(R.id.orderdone_txtPatientBirthDate);
        TextView patientGenderText = (TextView)v.findViewById(R.id.orderdone_txtPatientGender);
        TextView nameText = (TextView)v.findViewById(R.id.orderdone_txtName);
        TextView phoneText = (TextView)v.findViewById(R.id.orderdone_txtPhone);
        TextView emailText = (TextView)v.findViewById(R.id.orderdone_txtEmail);
        TextView addressText = (TextView)v.findViewById(R.id.orderdone_txtAddress);
        TextView recipientNameText = (TextView)v.findViewById(R.id.orderdone_txtRecipientName);
        TextView recipientPhoneText = (TextView)v.findViewById(R.id.orderdone_txtRecipientPhone);

        LinearLayout listItemsLayout = (LinearLayout)v.findViewById(R.id.order_list);
        ArrayList<Order.OrderItem> items = new ArrayList<>();
        Order.OrderItem item;

        items.addAll(order.items);

        progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        // Orders with items get item rows and, unless they are subscriptions, a price footer;
        // orders without items fall through to showing prescription images.
        if (items.size() > 0) {
            for (int j = 0; j < items.size(); j++) {
                item = items.get(j);

                LayoutInflater inflater1 = act.getLayoutInflater();
                LinearLayout row = (LinearLayout)inflater1.inflate(R.layout.orderlist_listitem_drug, null);

                initializeOrderItemRow(row, item);

                listItemsLayout.addView(row);

                // Subscription rows hide the price text; the status is compared ignoring case here
                // and in the footer check below.
                if(order.details.status.equalsIgnoreCase("subscription")){
                    row.findViewById(R.id.list_orderitem_txtPrice).setVisibility(View.GONE);
                }
            }

            // Subscriptions get no footer, so the subtotal, voucher, fees and total views are
            // never filled for them.
            if(!order.details.status.equalsIgnoreCase("subscription")) {
                LayoutInflater inflater1 = act.getLayoutInflater();
                LinearLayout layoutFooter = (LinearLayout) inflater1.inflate(R.layout.orderlist_component_footer, null);

                orderdetails_lblTotal = (TextView) layoutFooter.findViewById(R.id.orderdetails_lblTotal);
                TextView lblShipping = (TextView) layoutFooter.findViewById(R.id.orderdetails_lblShipping);
                TextView lblShippingDesc = (TextView) layoutFooter.findViewById(R.id.orderdetails_lblShippingDesc);
                TextView txtDeliveryFee = (TextView) layoutFooter.findViewById(R.id.orderdetails_txtDeliveryFee);
                TextView tvTitleCodeVoucher = (TextView) layoutFooter.findViewById(R.id.tvTitleCodeVoucher);
                TextView tvNominalVoucher = (TextView) layoutFooter.findViewById(R.id.tvNominalVoucher);
                LinearLayout llCodeVoucher = (LinearLayout) layoutFooter.findViewById(R.id.llCodeVoucher);
                ListView listViewFees = (ListView) layoutFooter.findViewById(R.id.listViewFees);
                txtSubtotal = (TextView) layoutFooter.findViewById(R.id.subtotalValue);
                // Must run after txtSubtotal is assigned on the line above, because
                // calculateCartTotal writes the subtotal into that view.
                calculateCartTotal();

                // The voucher map is read by its "label" and "value" keys; a missing or
                // unparseable value throws inside parseFloat, is caught, and falls back to 0.
                if (order.details.walletVoucher.size() > 0) {
                    String codeVoucher = order.details.walletVoucher.get("label");
                    float value = 0;

                    try {
                        value = Float.parseFloat(order.details.walletVoucher.get("value"));
                    } catch (Throwable e) {
                        value = 0;
                    }
                    value *= -1;

                    llCodeVoucher.setVisibility(View.VISIBLE);
                    tvTitleCodeVoucher.setText(codeVoucher);
                    tvNominalVoucher.setText("- Rp " + Utilities.formatNumber(value));

                } else {
                    llCodeVoucher.setVisibility(View.GONE);
                }

                // Display additional fees
                if (order.fees_.size() > 0) {

                    listViewFees.setVisibility(View.VISIBLE);

                    FeesAdapter adapter = new FeesAdapter(getActivity(), order.fees_);

                    listViewFees.setAdapter(adapter);

                    setListViewHeightBasedOnChildren(listViewFees);

                }

                // Shipping Fee with default delivery
                if ( (order.details.shippingFee != null && order.details.shippingFee > 0)
                || ( Arrays.asList("order-verify", "order-invalid", "order-valid", "stock-available", "stock-empty").indexOf(order.details.status) == -1 )) {
                    txtDeliveryFee.setText("Rp "+Utilities.formatNumber(order.details.shippingFee));
                    lblShipping.setText("Biaya Kirim & Admin");
                    lblShippingDesc.setText("via "+ order.details.shippingMethod);
                }
                else {

                    // Shipping Fee with promo code
                        String activePromo = Utilities.getActivePromoCode();
                        if ( activePromo!=null ) {
                            if( activePromo.equals("hemat50")){
                                lblShipping.setText(Utilities.getCartText());
                                txtDeliveryFee.setVisibility(View.GONE);
                            }
                        }

                    // In every else case the default shipping fee is added to the in-memory total,
                    // so a total of 100000 with a default fee of 15000 is displayed as 115000.
                    order.details.total +=  Utilities.getDefaultShippingFee();

                }

                // Read after the shipping step, so it includes any default fee added above.
                TextView orderdetails_txtTotal = (TextView) layoutFooter.findViewById(R.id.orderdetails_txtTotal);
                orderdetails_txtTotal.setText("Rp " + Utilities.formatNumber(order.details.total));

                listItemsLayout.addView(layoutFooter);

            }

        } else {

            // Each prescription gets its own full-width image view; the URL is the stored address
            // followed by token, identifier, app build and "android" as extra path segments.
            if (order.details.prescriptions != null && order.details.prescriptions.size() > 0) {
                for (String presUrl: order.details.prescriptions) {
                    // One progress bar serves all images: it is shown for each one and hidden by
                    // whichever load finishes, whether it succeeds or fails.
                    progressBar.setVisibility(View.VISIBLE);
                    ImageView imageView = new ImageView(act);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setAdjustViewBounds(true);

                    listItemsLayout.addView(imageView);

                    String imageUrl = presUrl +"/"+Utilities.getToken() +"/"+ Utilities.getIdentifier() +"/"+ API.getAppBuild() +"/android";
                    Picasso.with(getActivity()).load(imageUrl).into(imageView, new Callback() {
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

        }

        // Patient Information
        infoOrderText.setText("Pesanan #"+order.details.purchaseOrderId+"\nsiap diproses.");
        patientNameText.setText(order.details.patientName.toUpperCase());
        patientBirthText.setText(order.details.patientBirth);
        patientGenderText.setText(order.details.patientGender);

        // User Contact Information
        if (user != null) {
            nameText.setText(user.name);
            phoneText.setText(user.phone);
            emailText.setText(user.email);
        }

        // User Shipping Address
        addressText.setText(order.details.address);

        // Recipient Information
        recipientNameText.setText(order.details.recipientName);
        recipientPhoneText.setText(order.details.recipientPhone);

        Button btnNext = (Button)v.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts a request only if no progress dialog is currently showing, which prevents
                // double submission.
                if ((progressDialog == null || (progressDialog != null && !progressDialog.isShowing()))) {
                    progressDialog = ProgressDialog.show(getContext(), null, getString(R.string.progress_dialog_please_wait));

                    // The response callback receives the raw body and the HTTP status; network
                    // failures go to the ErrorCallback instead.
                    act.confirmOrder(order.details.purchaseOrderId, new ResponseCallback() {
                        @Override
                        public int doAction(String responseBody, int statusCode) {
                            progressDialog.dismiss();

                            // Orders are flagged for sync on every response that reaches this
                            // callback, before the status is checked.
                            API.shouldSyncOrders();

                            // A 401 sends the user to login without parsing the body.
                            if (statusCode == 401){
                                act.requireLogin();
                            }else {

                                try {
                                    GsonBuilder builder = new GsonBuilder();
                                    Gson gson = builder.create();
                                    // Gson parses a JSON object into a LinkedTreeMap. A non-object
                                    // body, a missing "status" key or a parse error throws, and
                                    // the catch below logs it and shows the generic server error.
                                    Object object = gson.fromJson(responseBody, Object.class);
                                    LinkedTreeMap<String, Object> linkedTreeMap = (LinkedTreeMap) object;

                                    String status = (String) linkedTreeMap.get("status");

                                    if (status.equalsIgnoreCase("error")) {
                                        String errorMsg = (String) linkedTreeMap.get("message");
                                        Utilities.toast(act, errorMsg);
                                    } else if (status.equalsIgnoreCase("ok")) {

                                        // On "ok" the payment screen opens and the host activity
                                        // is finished, so pressing back does not return to this
                                        // confirmation. Status values other than "error" and "ok"
                                        // only close the progress dialog.
                                        Intent intent = new Intent(getContext(), PaymentActivity.class);
                                        startActivity(intent);
                                        getActivity().finish();

                                    }
                                } catch (Exception ex){
                                    Crashlytics.getInstance().core.logException(ex);
                                    Utilities.toast(act, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                                }
                            }

                            // The status code is returned unchanged to the caller of the callback.
                            return statusCode;
                        }
                    }, new ErrorCallback() {
                        @Override
                        public void doAction() {
                            // Transport failure: closes the waiting dialog and shows the generic
                            // server error.
                            progressDialog.dismiss();

                            Utilities.toast(act, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        }
                    });

                    // Tracked as soon as the request is sent, whatever the server later answers.
                    Utilities.track("NEW_ORDER_USER_CONFIRMATION_USER_CONFIRM", null);

                }
            }
        });

        Button btnCancel = (Button)v.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes runs cancelOrder, which shows its own progress dialog, then tracks the event
                // and closes this prompt; No only closes the prompt.
                dialog = new Dialog(act);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.component_dialog_prompt);
                TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
                tvMessage.setText("Apakah Anda yakin untuk membatalkan pesanan ini?");
                Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
                Button btnNo = (Button) dialog.findViewById(R.id.btnNo);

                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelOrder();
                        Utilities.track("NEW_ORDER_USER_CONFIRMATION_USER_CANCEL", null);
                        dialog.dismiss();
                    }
                });
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });

        return v;
    }

    // Sums the item prices, using the sale price when it is lower, and shows the subtotal
    private void calculateCartTotal() {
        // The sale price is used only when it is positive and below the regular price. Example:
        // regular 20000, sale 15000, quantity 2 adds 30000; with a sale price of 0 the same item
        // adds 40000. A null or empty item list leaves the subtotal at 0.
        cartTotal = new Float(0);

        if (order.items != null  && order.items.size() > 0) {
            for (Order.OrderItem eachInCart : order.items) {

                float newPrice = 0;
                float regularPrice = eachInCart.regularPrice;
                float salePrice = eachInCart.salePrice;

                if (regularPrice > salePrice && salePrice > 0) {
                    newPrice = salePrice;
                } else {
                    newPrice = regularPrice;
                }

                cartTotal += newPrice * eachInCart.quantity;
            }
        }

        txtSubtotal.setText("Rp " + Utilities.formatNumber(cartTotal));
    }

    /**
     * Sets the list's height to its content height: it measures each adapter row and then adds the
     * dividers between rows. Example: three rows of 40px with a 1px divider give 40*3 + 1*2 = 122.
     * Returns early when the list has no adapter.
     */
    public static void setListViewHeightBasedOnChildren (ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null){
            return;
        }

        // The measure spec is built from the list's current width in UNSPECIFIED mode, so rows
        // report their natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;

        for (int i = 0; i < listAdapter.getCount(); i++){
            // The previous row is passed back as the convert view, so the adapter may reuse one
            // view for measuring every row.
            view = listAdapter.getView(i, view, listView);
            // Only the first row is given layout parameters, which are then kept if the adapter
            // reuses that view.
            if(i == 0){
                view.setLayoutParams(
                        new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Uses the same guard as the confirm button, so it does nothing while another request's dialog
     * is showing.
     */
    public void cancelOrder(){
        if ((progressDialog == null || (progressDialog != null && !progressDialog.isShowing()))) {
            progressDialog = ProgressDialog.show(act, null, getString(R.string.progress_dialog_please_wait));

            // Follows the confirm handler: 401 goes to login, and a body that cannot be read as a
            // map with a "status" string is logged and reported as a server error.
            ResponseCallback resCB = new ResponseCallback(){
                @Override
                public int doAction(String responseBody, int statusCode){
                    progressDialog.dismiss();
                    if (statusCode == 401){
                        act.requireLogin();
                    }else {

                        try {
                            GsonBuilder builder = new GsonBuilder();
                            Gson gson = builder.create();
                            Object object = gson.fromJson(responseBody, Object.class);
                            LinkedTreeMap<String, Object> linkedTreeMap = (LinkedTreeMap) object;

                            String status = (String) linkedTreeMap.get("status");

                            if (status.equalsIgnoreCase("error")) {
                                String errorMsg = (String) linkedTreeMap.get("message");
                                // Server-side refusals show the server's message in an info dialog
                                // that only closes itself.
                                Utilities.showInfoDialog(act, errorMsg, "OK", new Utilities.DialogOnClickListener(){
                                    @Override
                                    public void onClick(View v, DialogResponse dr){
                                        dr.dismiss();
                                    }
                                });
                            } else if (status.equalsIgnoreCase("ok")) {

                                // On success the host is finished first, then orders are flagged
                                // for sync and the toast is shown with the activity as its
                                // context.
                                act.finishActivity();

                                API.shouldSyncOrders();

                                Utilities.toast(act, "Pesanan telah dibatalkan");
                            }
                        } catch (Exception ex){
                            Crashlytics.getInstance().core.logException(ex);
                            Utilities.toast(act, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        }
                    }

                    return statusCode;
                }
            };

            ErrorCallback erCB = new ErrorCallback(){
                @Override
                public void doAction(){
                    progressDialog.dismiss();

                    Utilities.toast(act, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                }
            };

            // Subscriptions are cancelled by their subscriptionId, and all other orders by their
            // purchaseOrderId; both calls share the same callbacks.
            if(order.details.status.equalsIgnoreCase("subscription")) {
                API.cancelSubscription(order.details.subscriptionId, resCB, erCB);
            } else {
                API.cancelOrder(order.details.purchaseOrderId, resCB, erCB);
            }
        }
    }

    /**
     * Starts each row with the default drug image greyed out by a zero-saturation filter. The
     * filter stays on the view, so an image Picasso loads later is also shown in greyscale.
     */
    private void initializeOrderItemRow(LinearLayout row, Order.OrderItem item){
        ImageView imageView = (ImageView)row.findViewById(R.id.ivPicture);
        TextView itemNameText = (TextView)row.findViewById(R.id.list_orderitem_txtName);
        TextView qtyText = (TextView)row.findViewById(R.id.list_orderitem_txtQty);

        TextView txtRegularPrice = (TextView)row.findViewById(R.id.list_orderitem_txtRegularPrice);
        TextView txtPrice = (TextView)row.findViewById(R.id.list_orderitem_txtPrice);

        imageView.setImageResource(R.drawable.img_obat_default);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        imageView.setColorFilter(filter);

        // The drug is looked up by SKU. When no drug is found, the image stays the default and the
        // quantity view keeps its layout text.
        Drug drug = ProsehatContract.Drugs.get(item.sku);

        itemNameText.setText(item.name);

        if (drug != null) {
            if (drug.image != null && !drug.image.equals("")) {
                Picasso.with(getActivity()).load(drug.image).placeholder(R.drawable.img_obat_default).into(imageView);
            }

            String packaging = drug.packaging;
            if (packaging != null && !packaging.trim().equals("")) {
                // Every "@" is replaced by the start of a grey, small-font span, and one closing
                // tag is appended at the end. Example: "Strip @ 10 tablet" with quantity 2 becomes
                // "2x Strip" followed by "@ 10 tablet" in grey, rendered through Html.fromHtml.
                if (packaging.contains("@")) {
                    packaging = packaging.replace("@", "<font color='#656565'><small>@") + "</small></font>";
                }
                packaging = item.quantity + "x " + packaging;
                qtyText.setText(Html.fromHtml(packaging));
            } else {
                qtyText.setText(item.quantity + " pcs");
            }
        }

        float regularPriceTotal = item.regularPrice * item.quantity;
        float priceTotal = item.salePrice * item.quantity;

        // A positive sale total strikes through the regular total and shows the sale total;
        // otherwise the regular total is shown alone. Example: regular 12000, sale 10000, quantity
        // 3 shows 36000 struck through and 30000.
        if (priceTotal > 0) {
            txtRegularPrice.setText("Rp " + Utilities.formatNumber(regularPriceTotal));
            txtRegularPrice.setPaintFlags(txtRegularPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            txtPrice.setText("Rp " + Utilities.formatNumber(priceTotal));
        } else {
            txtRegularPrice.setVisibility(View.GONE);
            txtPrice.setText("Rp " + Utilities.formatNumber(regularPriceTotal));
        }

    }


}
