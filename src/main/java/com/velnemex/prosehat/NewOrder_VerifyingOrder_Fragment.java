/*
 * Shows the confirmation screen for the order cached in shared preferences, and lets the user go
 * back, share a coupon text or rate the order. onCreateView reads the cached order, fills the
 * order number and coupon text, then wires three listeners that call into the hosting
 * NewOrder_Activity or the analytics libraries. The rating listener shares the progressDialog
 * field with the response and error callbacks of saveRating. A showing dialog blocks repeat
 * submissions, and either callback dismisses it.
 */
package com.velnemex.prosehat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.velnemex.prosehat.app.BaseActivity;
import com.velnemex.prosehat.model.Order;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.HashMap;
import java.util.Map;

public class NewOrder_VerifyingOrder_Fragment extends Fragment {

    private TextView poNumber, couponInfo;
    private Button btnOrder, btnNext;
    private RatingBar rating;
    private Order order;
    private String couponInfoText;
    private ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.neworder_verifyingorder_fragment, container, false);
        // The cast requires the host to be NewOrder_Activity; any other host throws
        // ClassCastException when the view is created.
        final NewOrder_Activity activity = (NewOrder_Activity)getActivity();

        // check if order data is available
        order = (Order)SharedPreference.Get(activity, getResources().getString(R.string.cache_current_order), Order.class);
        couponInfoText = Utilities.getShareCouponText();
        if (order == null){
            activity.requirePurchase();
        }

        poNumber = (TextView) view.findViewById(R.id.orderconfirm_info_order);
        couponInfo = (TextView)view.findViewById(R.id.orderconfirm_couponinfo);
        rating = (RatingBar) view.findViewById(R.id.orderconfirm_barRating);

        // setup the data
        poNumber.setText("Pesanan #"+order.details.purchaseOrderId+"\nsedang diproses");
        couponInfo.setText(couponInfoText);
        btnOrder = (Button)view.findViewById(R.id.btnBack);
        // The back button hands control to the activity's finishOrder.
        btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finishOrder();
            }
        });

        btnNext = (Button)view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Call intent
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");

                String subject = getResources().getString(R.string.share_subject);
                // The share text is fetched again on each click, so it is whatever
                // getShareCouponText returns at that moment rather than the couponInfoText
                // captured at creation.
                String text = Utilities.getShareCouponText();

                share.putExtra(Intent.EXTRA_SUBJECT, subject);
                share.putExtra(Intent.EXTRA_TEXT, text);

                // createChooser makes the user pick the target app on every share, even if a
                // default handler exists.
                startActivity(Intent.createChooser(share, "Share via"));

                // Log share to answers
                ShareEvent shareEvent = new ShareEvent();
                shareEvent.putContentName("Share Coupon");
                Answers.getInstance().logShare(shareEvent);

                // Log share to FB analytics
                AppEventsLogger fbLogger = AppEventsLogger.newLogger(getContext());
                fbLogger.logEvent("Share Coupon");

                Utilities.track("NEW_ORDER_RATING_SHARE_COUPON", null);
            }
        });

        // Handle the event of rating changed
        rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // call api save rating
                // only execute when there is no progress loading
                if (progressDialog == null || !progressDialog.isShowing()){
                    progressDialog = ProgressDialog.show(getContext(), null, getString(R.string.progress_dialog_please_wait));

                    HashMap<String, String>properties = new HashMap<>();
                    // Math.round on the float rating rounds half up, so a value of 3.5 is tracked
                    // as "4" and 2.5 as "3".
                    properties.put("rating", String.valueOf(Math.round(rating)));

                    Utilities.track("NEW_ORDER_RATING_SUBMIT", properties);

                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("af_rating_value", Math.round(rating));
                    // A fixed maximum of 5 is reported as the scale for the rating value.
                    eventValue.put("af_max_rating_value", Math.round(5));
                    eventValue.put("af_content_type", "AFTER PURCHASE");
                    AppsFlyerLib.getInstance().trackEvent(BaseActivity.context, "af_rate", eventValue);

                    // The same rounded integer goes to the server as to analytics, so both record
                    // identical values.
                    activity.saveRating(order.details.purchaseOrderId, Math.round(rating), new ResponseCallback() {
                        @Override
                        public int doAction(String res, int statusCode) {
                            // Dismissing first closes the dialog on every response path, including
                            // the 401 and parse-failure branches.
                            progressDialog.dismiss();
                            // HTTP 401 Unauthorized sends the user to login without reading the
                            // body.
                            if (statusCode==401){
                                activity.requireLogin();
                                return statusCode;
                            }
                            try{
                                Gson gson = new GsonBuilder().create();
                                // Parsing into Object.class gives a LinkedTreeMap for a JSON
                                // object. A non-object body fails the cast, and an empty body
                                // yields null and fails on get; both land in the catch.
                                LinkedTreeMap data = (LinkedTreeMap) gson.fromJson(res, Object.class);
                                // check status
                                String status = (String)data.get("status");

                                // Only a status of "ok", in any case, counts as success; a missing
                                // or other status shows the failure toast.
                                if (status!=null && status.equalsIgnoreCase("ok")){
                                    Utilities.toast(activity, getResources().getString(R.string.feedback));
                                }
                                else{
                                    Utilities.toast(activity, getResources().getString(R.string.gagal_update_rating));
                                }
                            }
                            catch(Exception ex){
                                // Any parse or cast error is reported to Crashlytics and shown as
                                // a server-error toast.
                                Crashlytics.getInstance().core.logException(ex);
                                Utilities.toast(activity, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                            }
                            return statusCode;
                        }
                    }, new ErrorCallback() {
                        @Override
                        public void doAction() {
                            // Called when the request itself fails, so no status or body is
                            // available.
                            progressDialog.dismiss();
                            Utilities.toast(activity, getResources().getString(R.string.gagal_update_rating));
                        }
                    });
                }
            }
        });

        return view;
    }

}
