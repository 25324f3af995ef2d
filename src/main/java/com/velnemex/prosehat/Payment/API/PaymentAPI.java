/*
 * Wraps the app's payment endpoints in static calls. Each call builds a URL, pairs a response
 * callback with an error callback, and passes both to API.RequestManager only when
 * Utilities.isOnline() reports a connection. Three of the four methods take the order id from the
 * order cached in SharedPreference; sendPayment instead posts params supplied by the caller.
 * Results come back in one of two ways: by changing shared UI state (the WebView,
 * PaymentActivity.paymentMethodList and its adapter, or the processing overlay on the static
 * PaymentActivity.activity), or through ICallbackAPI. Every response body is read as a JSON object
 * whose status field selects between "ok", with the payload under data, and "error", with text
 * under message.
 */
package com.velnemex.prosehat.Payment.API;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.LinkedTreeMap;
import com.velnemex.prosehat.NewOrder_Activity;
import com.velnemex.prosehat.Payment.Adapter.PaymentMethod;
import com.velnemex.prosehat.Payment.Adapter.PaymentMethodAdapter;
import com.velnemex.prosehat.Payment.PaymentActivity;
import com.velnemex.prosehat.Payment.PaymentDetailActivity;
import com.velnemex.prosehat.Payment.PaymentResult;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.model.Order;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentAPI {

    /**
     * Asks the payment endpoint for this order's payment page and loads the returned uri into
     * webView. A progress dialog covers the wait, and each handler below tries to dismiss it
     * before returning.
     */
    public static void loadLinkPayUrl(final Context context, final WebView webView) {

        Order mOrder = (Order) SharedPreference.Get(context, context.getResources().getString(R.string.cache_current_order), Order.class);
        // The order id is the second dash-separated piece of the cached purchaseOrderId: "PO-57"
        // splits into ["PO","57"] and gives 57, so the request goes to payment/57. An id with no
        // dash, or with a non-numeric second piece, throws here, before the dialog exists and
        // outside any catch, so the exception reaches the caller.
        String[] p1 = mOrder.details.purchaseOrderId.split("-");
        int orderId = Integer.valueOf(p1[1]);

        String url = API.getApiEndPoint_V2("payment/" + orderId);
        final ProgressDialog postProgressDialog = new ProgressDialog(context);
        // The dialog is cancelable, so the user can back out of the wait; for that reason every
        // dismiss below checks isShowing first.
        postProgressDialog.setCancelable(true);
        postProgressDialog.setMessage("Loading...");
        postProgressDialog.setIndeterminate(true);
        postProgressDialog.show();

        // Receives the GET's body and status code. Parsing sits inside one try, so a malformed
        // body leads to the error report and toast in the catch rather than to an uncaught
        // exception.
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public int doAction(String response, int statusCode) {
                try {
                    GsonBuilder builder = new GsonBuilder();
                    JsonParser parser = new JsonParser();
                    // The body is parsed as a tree rather than into a model class. A body that is
                    // not a JSON object, or one with no status field, throws at this line or the
                    // next and goes to the catch.
                    JsonObject mainObject = parser.parse(response).getAsJsonObject();

                    String status = mainObject.get("status").getAsString();

                    // A status other than error or ok (compared case-insensitively) matches
                    // neither branch, so the only effect is that the dialog is dismissed.
                    if (status.equalsIgnoreCase("error")) {
                        String message = mainObject.get("message").getAsString();
                        Utilities.toast(context, message);

                    } else if (status.equalsIgnoreCase("ok")) {

                        JsonObject dataObject = mainObject.get("data").getAsJsonObject();
                        String linkpayUri = dataObject.get("uri").getAsString();
                        // The fixed query header=hidden&from=app is appended directly to the
                        // returned uri: for a uri ending in /pay/9, the WebView loads
                        // .../pay/9?header=hidden&from=app.
                        webView.loadUrl(linkpayUri + "?header=hidden&from=app");
                    }

                    // Any error from dismiss, for example when the dialog's window is already
                    // gone, is swallowed, so a successful load cannot fall into the catch branch
                    // afterwards.
                    try {
                        if (postProgressDialog.isShowing()) {
                            postProgressDialog.dismiss();
                        }
                    } catch (Throwable ignored) {
                    }

                } catch (Exception e) {
                    // A failure is reported three ways: a Crashlytics non-fatal, a tracked
                    // GET_LINKPAY_URI_ERROR event carrying the exception message, and a generic
                    // server-error toast.
                    Crashlytics.getInstance().core.logException(e);

                    HashMap<String, String> eventValue = new HashMap<>();
                    eventValue.put("error", e.getMessage());
                    Utilities.track("GET_LINKPAY_URI_ERROR", eventValue);
                    Utilities.toast(context, context.getResources().getString(R.string.terjadi_kesalahan_pada_server));
                    Log.d("SDK_catch", e.getMessage());

                    try {
                        if (postProgressDialog.isShowing()) {
                            postProgressDialog.dismiss();
                        }
                    } catch (Throwable ignored) {
                    }
                }
                // The status code is returned exactly as received; this callback never changes it.
                return statusCode;
            }
        };

        // doAction takes no arguments, so no cause reaches it, and the tracked error is the fixed
        // string response_error.
        ErrorCallback errorCallback = new ErrorCallback() {
            @Override
            public void doAction() {
                try {
                    HashMap<String, String> eventValue = new HashMap<>();
                    eventValue.put("error", "response_error");
                    Utilities.track("GET_LINKPAY_URI_ERROR", eventValue);
                    Utilities.toast(context, "gagal mengambil data");

                    if (postProgressDialog.isShowing()) {
                        postProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utilities.toast(context, "gagal mengambil data");
                    if (postProgressDialog.isShowing()) {
                        postProgressDialog.dismiss();
                    }
                }
            }
        };

        // The request is queued only when online. When offline, the connection toast is shown, the
        // dialog closes at once, and webView keeps whatever it already showed.
        if (Utilities.isOnline()) {
            API.RequestManager.get(url, responseCallback, errorCallback);
            Log.d("It is called ?", "It is called?");
        } else {
            Utilities.toast(context, context.getResources().getString(R.string.error_connection));
            if (postProgressDialog.isShowing()) {
                postProgressDialog.dismiss();
            }
        }

    }

    /**
     * Loads the payment methods offered for the cached order from the same payment/{orderId}
     * endpoint that loadLinkPayUrl uses, rebuilds PaymentActivity.paymentMethodList from the data
     * array, and then notifies adapter.
     */
    public static void getAvailablePaymentMethod(final Context context, final PaymentMethodAdapter adapter){

        Order mOrder = (Order) SharedPreference.Get(context, context.getResources().getString(R.string.cache_current_order), Order.class);
        String[] p1 = mOrder.details.purchaseOrderId.split("-");
        int orderId = Integer.valueOf(p1[1]);

        // The id is parsed to int and converted back, so purchaseOrderId "PO-007" is tracked as
        // "7" and requested as payment/7.
        final String mOrderId = String.valueOf(orderId);

        final ProgressDialog postProgressDialog = new ProgressDialog(context);
        postProgressDialog.setCancelable(true);
        postProgressDialog.setMessage("Loading...");
        postProgressDialog.setIndeterminate(true);
        postProgressDialog.show();

        String url = API.getApiEndPoint_V2("payment/" + orderId);

        ResponseCallback scallback = new ResponseCallback() {
            @Override
            public int doAction(String response, int statusCode) {
                try {
                    GsonBuilder builder = new GsonBuilder();
                    Gson gsonWithExposeAnnotation = builder.create();
                    // Parsing into Object gives a LinkedTreeMap for a JSON object and lists for
                    // arrays. A body that is not an object fails the cast below and goes to the
                    // catch.
                    Object object = gsonWithExposeAnnotation.fromJson(response, Object.class);
                    LinkedTreeMap lt = (LinkedTreeMap) object;
                    String status = (String) lt.get("status");

                    Log.d("response paymentlist", response);

                    if (status.equalsIgnoreCase("error")) {
                        String message = (String) lt.get("message");
                        Utilities.toast(context, message);
                    } else if (status.equalsIgnoreCase("ok")){

                        // These casts are unchecked. Each array element is read as a map by the
                        // four keys passed to PaymentMethod, in the order mobileProcessWith,
                        // paymentChannel, paymentName, paymentIcon; a missing key passes null for
                        // that argument.
                        List<Map<String, String>> data = ((List<Map<String, String>>) lt.get("data"));

                        // The list is cleared before refilling, so a repeated call replaces
                        // entries rather than appending. An error status or an exception before
                        // this line leaves the previous list and the adapter untouched.
                        PaymentActivity.paymentMethodList.clear();

                        for (int i = 0; i < data.size(); i++) {

                            Map<String, String> tempData = data.get(i);

                            PaymentMethod mGetStatusList = new PaymentMethod(
                                    tempData.get("mobileProcessWith"),
                                    tempData.get("paymentChannel"),
                                    tempData.get("paymentName"),
                                    tempData.get("paymentIcon")
                            );

                            PaymentActivity.paymentMethodList.add(mGetStatusList);
                        }

                        HashMap<String, String> eventValue = new HashMap<>();
                        eventValue.put("availablePaymentGateways", PaymentActivity.paymentMethodList.toString());
                        eventValue.put("orderId", mOrderId);
                        // The event is tracked only after the list is fully rebuilt, so it reports
                        // exactly the methods the list now holds, together with the numeric order
                        // id.
                        Utilities.track("GET_AVAILABLE_PAYMENT_GATEWAY", eventValue);

                        adapter.notifyDataSetChanged();
                    }

                    try {
                        if (postProgressDialog.isShowing()) {
                            postProgressDialog.dismiss();
                        }
                    } catch (Throwable ignored) {
                    }

                } catch (Exception e) {
                    Crashlytics.getInstance().core.logException(e);

                    HashMap<String, String> eventValue = new HashMap<>();
                    eventValue.put("error", e.getMessage());
                    Utilities.track("GET_AVAILABLE_PAYMENT_GATEWAY_ERROR", eventValue);
                    Utilities.toast(context, context.getResources().getString(R.string.terjadi_kesalahan_pada_server));
                    Log.d("SDK_catch", e.getMessage());

                    try {
                        if (postProgressDialog.isShowing()) {
                            postProgressDialog.dismiss();
                        }
                    } catch (Throwable ignored) {
                    }
                }
                return statusCode;
            }
        };

        // Handles request failure the same way as loadLinkPayUrl's error callback, tracking
        // response_error under this method's own event name and closing the dialog on both the
        // normal and the exception path.
        ErrorCallback ecallback = new ErrorCallback() {
            @Override
            public void doAction() {
                try {
                    HashMap<String, String> eventValue = new HashMap<>();
                    eventValue.put("error", "response_error");
                    Utilities.track("GET_AVAILABLE_PAYMENT_GATEWAY_ERROR", eventValue);
                    Utilities.toast(context, "gagal mengambil data");

                    if (postProgressDialog.isShowing()) {
                        postProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utilities.toast(context, "gagal mengambil data");

                    if (postProgressDialog.isShowing()) {
                        postProgressDialog.dismiss();
                    }
                }
            }
        };

        // When offline, the list and the adapter are left as they were; the user sees only the
        // connection toast.
        if (Utilities.isOnline()) {
            API.RequestManager.get(url, scallback, ecallback);
        } else {
            Utilities.toast(context, context.getResources().getString(R.string.error_connection));
            if (postProgressDialog.isShowing()) {
                postProgressDialog.dismiss();
            }
        }

    }

    /**
     * Posts params to the payment endpoint and routes on the result's resultType. When offline
     * a toast is shown and the overlay hidden, and callback receives neither onFinished nor onError.
     */
    public static void sendPayment(final Context context, final Map<String, String> params, final ICallbackAPI callback){

        // The overlay belongs to PaymentActivity's layout and is reached through its static
        // activity reference. hidePaymentProcessing later hides this same view.
        if(PaymentActivity.activity != null){
            LinearLayout layout = PaymentActivity.activity.findViewById(R.id.layoutPaymentProcessing);
            assert layout != null;
            layout.setVisibility(View.VISIBLE);
        }

        HashMap<String, String> eventValue = new HashMap<>();
        // The whole params map is tracked as its toString before the online check, so this event
        // fires even when no request is sent.
        eventValue.put("params", params.toString());
        Utilities.track("SEND_PAYMENT_REQUEST_PAYMENT_GATEWAY", eventValue);

        String url = API.getApiEndPoint_V2("payment");
        Log.e("Payment log", url);

        ResponseCallback scallback = new ResponseCallback() {
            @Override
            public int doAction(String response, int statusCode) {
                try {
                    GsonBuilder builder = new GsonBuilder();
                    Gson gsonWithExposeAnnotation = builder.create();
                    Object object = gsonWithExposeAnnotation.fromJson(response, Object.class);
                    LinkedTreeMap lt = (LinkedTreeMap) object;
                    String status = (String) lt.get("status");

                    // On an error status, the message is toasted and passed to onError, and then
                    // PaymentActivity is finished instead of hidePaymentProcessing being called.
                    if (status.equalsIgnoreCase("error")) {
                        String message = (String) lt.get("message");
                        Utilities.toast(context, message);
                        callback.onError(message);

                        if(PaymentActivity.activity != null) {
                            PaymentActivity.activity.finish();
                        }

                    } else if (status.equalsIgnoreCase("ok")) {

                        Map<String, String> data = ((Map<String, String>) lt.get("data"));

                        // onFinished receives data before any navigation, so the caller has the
                        // result even in the delayed bankTransfer case. The routing below depends
                        // on resultType, compared case-insensitively; a missing resultType takes
                        // the final branch.
                        callback.onFinished(data);

                        if(data.get("resultType") != null && data.get("resultType").equalsIgnoreCase("payCode")){

                            Intent intent = new Intent(context, PaymentDetailActivity.class);
                            context.startActivity(intent);

                            if(PaymentActivity.activity != null) {
                                PaymentActivity.activity.finish();
                            }

                        } else if(data.get("resultType") != null && data.get("resultType").equalsIgnoreCase("bankTransfer")) {

                            // new Handler() binds to the looper of the thread running this
                            // callback. After 2000 ms it opens NewOrder_Activity on its transfer
                            // page and only then finishes PaymentActivity, so the overlay stays
                            // visible during the delay.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {

                                    Intent intent = new Intent(context, NewOrder_Activity.class);
                                    intent.putExtra("page", "transfer");
                                    context.startActivity(intent);

                                    if (PaymentActivity.activity != null) {
                                        PaymentActivity.activity.finish();
                                    }
                                }
                            }, 2000);

                        } else {

                            // Any other resultType, including none, opens PaymentResult with
                            // data's status, title and description. resultType itself is not
                            // passed, so PaymentResult shows its message layout instead of routing
                            // a second time.
                            Intent intent = new Intent(context, PaymentResult.class);
                            intent.putExtra("status", data.get("status"));
                            intent.putExtra("title", data.get("title"));
                            intent.putExtra("description", data.get("description"));

                            context.startActivity(intent);

                            if(PaymentActivity.activity != null) {
                                PaymentActivity.activity.finish();
                            }

                        }
                    }

                } catch (Exception e) {
                    // An exception anywhere above is reported, its message is passed to onError,
                    // and the overlay is hidden while PaymentActivity stays open; this covers a
                    // null status, a failing onFinished, and a failed startActivity. onError can
                    // therefore follow an onFinished that has already run.
                    Crashlytics.getInstance().core.logException(e);

                    HashMap<String, String> eventValue = new HashMap<>();
                    eventValue.put("error", e.getMessage());
                    Utilities.track("SEND_PAYMENT_PAYMENT_GATEWAY_ERROR", eventValue);
                    Utilities.toast(context, context.getResources().getString(R.string.terjadi_kesalahan_pada_server));
                    Log.d("SDK_catch", e.getMessage());
                    callback.onError(e.getMessage());
                    hidePaymentProcessing();
                }
                return statusCode;
            }
        };

        // For a failed request, the overlay is hidden first, then the toast is shown and
        // response_error is reported through onError. PaymentActivity is not finished on this
        // path.
        ErrorCallback ecallback = new ErrorCallback() {
            @Override
            public void doAction() {
                try {
                    HashMap<String, String> eventValue = new HashMap<>();
                    eventValue.put("error", "response_error");
                    Utilities.track("SEND_PAYMENT_PAYMENT_GATEWAY_ERROR", eventValue);
                    hidePaymentProcessing();

                    Utilities.toast(context, "gagal mengambil data");
                    callback.onError("response_error");

                } catch (Exception e) {
                    e.printStackTrace();
                    Utilities.toast(context, "gagal mengambil data");
                    callback.onError(e.getMessage());
                }
            }
        };

        // When offline, nothing is posted and only the overlay is hidden; the callback is never
        // invoked.
        if (Utilities.isOnline()) {
            API.RequestManager.post(url, params, scallback, ecallback);
        } else {
            Utilities.toast(context, context.getResources().getString(R.string.error_connection));
            hidePaymentProcessing();
        }

    }

    /**
     * Both the activity and the view are null-checked, so this does nothing when PaymentActivity
     * is gone or its layout has no overlay.
     */
    private static void hidePaymentProcessing() {
        if (PaymentActivity.activity != null) {
            View layout = PaymentActivity.activity.findViewById(R.id.layoutPaymentProcessing);
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches payment/{orderId}/payment_detail for the cached order and passes its data object
     * through callback. Unlike the other getters, it shows no progress dialog and changes no
     * shared state.
     */
    public static void getPaymentDetail(final Context context, final ICallbackAPI callback){

        Order mOrder = (Order) SharedPreference.Get(context, context.getResources().getString(R.string.cache_current_order), Order.class);
        Log.e("Payment Log", mOrder.details.purchaseOrderId);
        String[] p1 = mOrder.details.purchaseOrderId.split("-");
        // The id is derived the same way as above: purchaseOrderId "PO-57" gives the path
        // payment/57/payment_detail.
        int orderId = Integer.valueOf(p1[1]);

        String url = API.getApiEndPoint_V2("payment/" + orderId + "/payment_detail");

        ResponseCallback scallback = new ResponseCallback() {
            @Override
            public int doAction(String response, int statusCode) {
                try {
                    GsonBuilder builder = new GsonBuilder();
                    Gson gsonWithExposeAnnotation = builder.create();
                    Object object = gsonWithExposeAnnotation.fromJson(response, Object.class);
                    LinkedTreeMap lt = (LinkedTreeMap) object;
                    String status = (String) lt.get("status");

                    if (status.equalsIgnoreCase("error")) {
                        String message = (String) lt.get("message");
                        Utilities.toast(context, message);
                        callback.onError(message);

                    } else if (status.equalsIgnoreCase("ok")) {

                        // When data is absent, the null cast succeeds and onFinished receives null
                        // rather than an error.
                        Map<String, String> data = ((Map<String, String>) lt.get("data"));
                        callback.onFinished(data);
                    }

                } catch (Exception e) {

                    Crashlytics.getInstance().core.logException(e);

                    HashMap<String, String> eventValue = new HashMap<>();
                    eventValue.put("error", e.getMessage());
                    Utilities.track("GET_AVAILABLE_PAYMENT_GATEWAY_ERROR", eventValue);
                    Utilities.toast(context, context.getResources().getString(R.string.terjadi_kesalahan_pada_server));
                    Log.d("SDK_catch", e.getMessage());

                    callback.onError(e.getMessage());
                }
                return statusCode;
            }
        };

        ErrorCallback ecallback = new ErrorCallback() {
            @Override
            public void doAction() {
                try {
                    HashMap<String, String> eventValue = new HashMap<>();
                    eventValue.put("error", "response_error");
                    Utilities.track("GET_REFERRAL_CODE_ERROR", eventValue);

                    // Here onError is called before the toast and receives the same fixed text as
                    // the toast, not response_error. Callers of this method and of sendPayment
                    // therefore receive different strings for a failed request.
                    callback.onError("gagal mengambil data");
                    Utilities.toast(context, "gagal mengambil data");
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage());
                    Utilities.toast(context, "gagal mengambil data");
                }
            }
        };

        if (Utilities.isOnline()) {
            API.RequestManager.get(url, scallback, ecallback);
        } else {
            // When offline, only the toast is shown; callback receives neither onFinished nor
            // onError.
            Utilities.toast(context, context.getResources().getString(R.string.error_connection));
        }

    }


}
