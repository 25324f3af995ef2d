/*
 * Builds the HTTP calls this app sends to its backend and runs them. API's static methods turn
 * arguments and model objects into an endpoint URL and a form, JSON or multipart body, then hand
 * both to RequestManager. RequestManager stamps each request with device, client-version and token
 * headers, enqueues it on an OkHttpClient with fixed timeouts, and posts the body text and status
 * code back to the ResponseCallback on the main thread. When an ErrorCallback is given, network
 * failures reach it and show a short toast. Some calls keep state beyond the request: the order
 * list is cached in SharedPreference, ping copies server settings into Utilities, and page
 * requests use a disk cache that remove_CacheURL can prune.
 */
package com.velnemex.prosehat.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.app.ProSehatApp;
import com.velnemex.prosehat.model.Address_Model;
import com.velnemex.prosehat.model.Cart;
import com.velnemex.prosehat.model.CartTemp;
import com.velnemex.prosehat.model.Order;
import com.velnemex.prosehat.model.Patient_Model;
import com.velnemex.prosehat.model.Prescription;
import com.velnemex.prosehat.model.Vaksin_Model;
import com.velnemex.prosehat.responseModel.Ping;
import com.velnemex.prosehat.view.DialogResponse;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so no instance is ever created. Each public request method returns
 * before the network call completes. Results arrive later through the callbacks passed in, and
 * most methods just pair one endpoint path with one RequestManager sender.
 */
public class API {

    //********************************************************************************
    //   API Functions
    //********************************************************************************
    public static String getApiEndPoint(String endpoint) {
        // The base comes from Utilities.getEndPoint() with "v1.5/" appended, and the endpoint is
        // concatenated directly. No slash is inserted, so callers pass paths such as "cart/add"
        // with no leading slash.
        String apiUrl = (Utilities.isProduction) ? Utilities.getEndPoint() + "v1.5/" : Utilities.getEndPoint() + "v1.5/";
        return apiUrl + endpoint;
    }

    public static String getApiEndPoint_V2(String endpoint) {
        // Utilities.isProduction selects the production or development host for the v2 routes. As
        // with the v1.5 builder, the endpoint string is appended as given, query string included,
        // as in "order?page=2".
        String apiUrl = (Utilities.isProduction) ? "https://bridge.example/v2/" : "http://bridge-dev.example/v2/";
        return apiUrl + endpoint;
    }

    public static String getHtmlPoint(String endpoint) {
        // Uses the same production/development switch as getApiEndPoint_V2 but targets the html
        // path prefix instead of v2.
        String apiUrl = (Utilities.isProduction) ? "https://bridge.example/html/" : "http://bridge-dev.example/html/";
        return apiUrl + endpoint;
    }

    /**
     * Returns the Settings.Secure ANDROID_ID read through the application context. If that lookup
     * throws, the stack trace is printed and "" is returned. getRequest sends this value as the
     * X-API-DeviceId header on every request it builds.
     */
    public static String getIMEI() {
        String deviceId = "";

        try {
            Context context = ProSehatApp.getAppContext();
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Avoids repeating the brand when the model string already includes it. For example,
     * manufacturer "Acme" with model "Acme X1" gives "Acme X1", while model "X1" gives "Acme X1".
     * The startsWith check is case-sensitive, so "acme X1" would become "Acme acme X1".
     */
    public static String getDeviceName() {
        String deviceName = "";
        try {
            String manufacturer = android.os.Build.MANUFACTURER;
            String model = android.os.Build.MODEL;
            if (model.startsWith(manufacturer)) {
                deviceName = model;
            } else {
                deviceName = manufacturer + " " + model;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return deviceName;
    }

    public static String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * getRequest and getRequestPage send this integer API level as the X-OS-Version header.
     * getOSVersion's release string is not used for that header.
     */
    public static int getSDKVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    //********************************************************************************
    //   Application Specific
    //********************************************************************************
    public static String getAppVersion() {
        // Reads versionName of this app's own package. If the package manager cannot find the
        // package, it returns "" rather than null.
        try {
            Context context = ProSehatApp.getAppContext();
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pinfo.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            return "";
        }
    }

    /**
     * getRequest sends this integer versionCode as the X-Client-Version header. If the package
     * lookup fails, the header carries 0.
     */
    public static int getAppBuild() {
        try {
            Context context = ProSehatApp.getAppContext();
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int version = pinfo.versionCode;
            return version;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            return 0;
        }
    }

    /**
     * Asks the server to validate a coupon against the current cart contents. A null or empty cart
     * sends only the coupon field. A null couponCode is dropped from the form by
     * RequestManager.post, because post skips null values.
     */
    public static void checkCoupon(String couponCode, Cart cart, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("coupon/get");
        Map<String, String> params = new HashMap<>();
        params.put("coupon", couponCode);
        //Bagian items
        if (cart != null && cart.items.size() > 0) {
            // Each item is flattened into bracketed form keys by position. For example, two items
            // produce items[0][sku], items[0][qty], items[1][sku] and items[1][qty], and the
            // quantity is converted with String.valueOf.
            int i = 0;
            for (Cart.CartItem item : cart.items) {
                params.put("items[" + String.valueOf(i) + "][sku]", item.drug.sku);
                params.put("items[" + String.valueOf(i) + "][qty]", String.valueOf(item.qty));
                i++;

            }
        }

        RequestManager.post(endpoint, params, callback, errorCallback);

    }

    /**
     * Posts a feedback form. Any null argument, such as a missing orderId, is left out of the
     * form, because RequestManager.post drops entries with null values.
     */
    public static void contactUsFeedback(String topic, String comment, String orderId, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("user/feedback");
        Map<String, String> params = new HashMap<String, String>();
        params.put("topic", topic);
        params.put("comment", comment);
        params.put("order_id", orderId);

        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    /**
     * Unlike the other GETs, this one goes through get_page, which adds the Accept-Encoding header
     * and sends the call through an OkHttp disk cache in the app cache directory. remove_CacheURL
     * can later evict a cached page by matching part of its URL. get_html_only is passed along to
     * get_page.
     */
    public static void getPage(String slug, boolean get_html_only, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("page/html/" + slug);

        RequestManager.get_page(endpoint, get_html_only, callback, errorCallback);
    }


    /**
     * Sends the caller's string unchanged as a JSON body. toString() on a String returns the same
     * string, so params must already be valid JSON text.
     */
    public static void gateWays(Context context,String params, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("gateway");

        RequestManager.post_json(context, endpoint, params.toString(), callback, errorCallback);
    }

    /**
     * Like gateWays, posts a caller-built JSON string to the crash route through post_json, so the
     * body reaches the server exactly as given.
     */
    public static void console_log_crash(Context context,String params, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("crash");

        RequestManager.post_json(context,endpoint, params.toString(), callback, errorCallback);
    }


    /**
     * Sends a request whose endpoint, method and host tag all come from the caller. urlHost goes
     * back unchanged to both key-based callbacks, so a caller with several requests in flight can
     * tell the replies apart. Only the exact, case-sensitive string "POST" takes the form path.
     * Any other value, including "post", becomes a GET with no body.
     */
    public static void dinamicRequest(Context context, String endpoint,  String methods,String params,  String urlHost,
                                      final ResponseCallbackKey callback, final ErrorCallbackKey errorCallback) {
        if(methods.equals("POST")) {
            try {
                JSONObject data = null;
                // The literal text "null" stands for no parameters and produces an empty JSON
                // object. An empty form is then posted rather than the text being parsed, which
                // would throw a JSONException.
                if (params.equals("null")) {
                    data = new JSONObject();
                } else {
                    data = new JSONObject(params);
                }
                Map<String, Object> request = Utilities.jsonToMap(data);
                // Utilities.jsonToMap turns the parsed object into a map, and post_ form-encodes
                // it. If the params text is malformed, the catch below only prints the stack
                // trace, and neither callback is ever invoked.
                RequestManager.post_(endpoint, request,urlHost,callback, errorCallback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else{
            // The GET path ignores params entirely. Any query must already be part of the
            // endpoint.
            RequestManager.get_(endpoint,urlHost,callback, errorCallback);
        }
    }


    /**
     * Posts an empty form. The purchase is defined by the server-side state tied to the auth
     * headers, not by fields in this request.
     */
    public static void apiPurchase(final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("shippingdetail/purchase");
        Map<String, String> params = new HashMap<String, String>();
        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    public static void apiPurchaseVaksin(final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("vaksinasi/purchase");
        Map<String, String> params = new HashMap<String, String>();
        RequestManager.post(endpoint, params, callback, errorCallback);
    }


    /**
     * Sends the diagnosis as a text part and each prescription image as a file part in one
     * multipart request. A null diagnosis is skipped silently, because postPrescription swallows
     * errors while adding parts.
     */
    public static void apiPurchasePres(Prescription prescription, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("prescription/purchase");
        Map<String, String> params = new HashMap<String, String>();
        params.put("diagnosis", prescription.diagnosis);
        RequestManager.postPrescription(endpoint, params, prescription.images, callback, errorCallback);
    }


    public static void apiCheckout(final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("cart/checkout");
        Map<String, String> params = new HashMap<String, String>();
        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    /**
     * Reads the coupon stored under the currentCoupon string-resource key. If nothing is stored
     * and the read yields null, post leaves the coupon field out.
     */
    public static void apiCheckoutPres(final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("prescription/checkout");
        Map<String, String> params = new HashMap<String, String>();
        params.put("coupon", (String) SharedPreference.Get(ProSehatApp.getAppContext(), ProSehatApp.getAppContext().getString(R.string.currentCoupon), String.class));
        RequestManager.post(endpoint, params, callback, errorCallback);
    }


    public static void apiCartCount(final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("cart/totalitems");
        RequestManager.get(endpoint, callback, errorCallback);
    }

    /**
     * quantity travels as the caller's string unchanged. The v1.5 counterpart, addItemCart, takes
     * an int and converts it instead.
     */
    public static void apiAddToCart(String sku, String qty, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("cart/addtocart");

        Map<String, String> params = new HashMap<String, String>();
        params.put("sku", sku);
        params.put("qty", qty);

        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    public static void apiAddToVaksin(String sku, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("vaksinasi/product");

        Map<String, String> params = new HashMap<String, String>();
        params.put("sku", sku);

        RequestManager.post(endpoint, params, callback, errorCallback);
    }


    /**
     * Requires patient.agreement to hold at least one entry, because only element 0 is read. The
     * two flags are turned into text by concatenating with "", so a boolean true is sent as
     * "true".
     */
    public static void apiVaksinCheckout(Patient_Model patient, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("vaksinasi/checkout");
        Map<String, String> params = new HashMap<String, String>();
        params.put("is_check_kemoterapi", "" + patient.agreement.get(0).isKemoterapi);
        params.put("is_check_pregnant", "" + patient.agreement.get(0).isPregnant);

        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    public static void apiChooseDoctor(String code, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("vaksinasi/doctor");
        Map<String, String> params = new HashMap<String, String>();
        params.put("doctorId", code);
        RequestManager.post(endpoint, params, callback, errorCallback);

    }

    /**
     * Form-decodes the incoming date text before posting it, so "%3A" becomes ":" and "+" becomes
     * a space; for example, "a+b%3Ac" is sent as "a b:c". If the decode fails, the empty string is
     * posted instead.
     */
    public static void apiChooseSchedule(String date, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("vaksinasi/schedule");
        String dateUrl = "";
        try {
            dateUrl = URLDecoder.decode(date, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("datetime", dateUrl);
        RequestManager.post(endpoint, params, callback, errorCallback);

    }

    /**
     * Lists the user's saved addresses. The v2 builder supplies the host, and the auth headers
     * from getRequest tell the server which user is asking.
     */
    public static void apiAddressList(final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("address/all");
        RequestManager.get(endpoint, callback, errorCallback);
    }


    public static void apiPatientList(final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("pasien/all");
        RequestManager.get(endpoint, callback, errorCallback);
    }

    /**
     * The id is appended to the path without any encoding, so it must already be safe to use as a
     * URL path segment.
     */
    public static void apiPatientDetail(String id, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("pasien/get/" + id);
        RequestManager.get(endpoint, callback, errorCallback);
    }

    public static void apiProfileMedis(final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("profile/patient");
        RequestManager.get(endpoint, callback, errorCallback);
    }

    /**
     * Deletes by posting the id in a form rather than by an HTTP DELETE. Every mutation in this
     * class goes through POST or, for the vaccine history, GET.
     */
    public static void apiDeletePatient(String id, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("pasien/delete");

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);

        RequestManager.post(endpoint, params, callback, errorCallback);
    }


    public static void apiRemoveAddress(String id, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("address/delete");

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);

        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    public static void apiSetDefaultAddress(String id, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("address/setdefault");

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);

        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    /**
     * Maps the checkout flow name to its select-address route. A status that matches none of the
     * three leaves the endpoint as "", and that empty string is still handed to
     * RequestManager.post.
     */
    public static void apiAddressSelect(String id, String status, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = "";
        // Only this first comparison is case-sensitive. "shippingdetail" and "vaksinasi" also
        // match in any letter case.
        if (status.equals("prescription")) {
            endpoint = API.getApiEndPoint_V2("prescription/selectaddress");
        } else if (status.equalsIgnoreCase("shippingdetail")) {
            endpoint = API.getApiEndPoint_V2("shippingdetail/selectaddress");
        } else if (status.equalsIgnoreCase("vaksinasi")) {
            endpoint = API.getApiEndPoint_V2("vaksinasi/address");

        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    /**
     * The type "update" switches to the update route and adds the address id. Any other type,
     * including null-free values such as "add", creates a new address without an id. Fields are
     * sent under the server's key names, for example district_name as "district".
     */
    public static void apiAddressNew(Address_Model address, String type, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = type.equals("update") ? API.getApiEndPoint_V2("address/update") : API.getApiEndPoint_V2("address/add");
        Map<String, String> params = new HashMap<String, String>();
        if (type.equals("update")) params.put("id", address.id);
        params.put("name", address.name);
        params.put("phone", address.phone);
        params.put("address", address.address);
        params.put("district_id", address.district_id);
        params.put("district", address.district_name);
        params.put("city_id", address.city_id);
        params.put("city", address.city_name);
        params.put("province_id", address.province_id);
        params.put("province", address.province_name);
        params.put("receiver", address.receiver);
        params.put("postal_code", address.postal_code);
        // default_, lat and lng are stringified by concatenating with "", whatever their declared
        // types are.
        params.put("default", address.default_ + "");
        params.put("lat", address.lat + "");
        params.put("lng", address.lng + "");


        RequestManager.post(endpoint, params, callback, errorCallback);
    }


    /**
     * Picks the area route by level. City and district append the parent id to the path, while
     * province ignores id. Any other status leaves the endpoint as "".
     */
    public static void getLocation_V2(String status, String id, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = "";
        if (status.equals("province")) {
            endpoint = API.getApiEndPoint_V2("area/province");
        } else if (status.equals("city")) {
            endpoint = API.getApiEndPoint_V2("area/city/" + id);
        } else if (status.equals("district")) {
            endpoint = API.getApiEndPoint_V2("area/district/" + id);
        }
        RequestManager.get(endpoint, callback, errorCallback);
    }


    /**
     * Asks the public Google geocoding service to geocode a free-text location. Only spaces are
     * encoded, as %20, so characters such as & or # in the text are passed through unencoded.
     */
    public static void getLatLng(String location, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String url = "http://maps.google.com/maps/api/geocode/json?address=" + location.replaceAll(" ", "%20") + "&sensor=false";
        RequestManager.get(url, callback, errorCallback);
    }


    /**
     * The push registration id from Utilities.getGCMToken() is attached only when one exists. This
     * lets the server link the login to the device for notifications.
     */
    public static void login(String username, String password, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("user/login");

        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        if(Utilities.getGCMToken()!=null) params.put("regId", Utilities.getGCMToken());

        RequestManager.post(endpoint, params, callback, errorCallback);
    }


    /**
     * Adds fb_access_token to the usual credentials. As with login, the push token is included
     * only when Utilities has one.
     */
    public static void loginNew(String username, String password,String access_token, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("user/loginNew");

        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        params.put("fb_access_token", access_token);
        if(Utilities.getGCMToken()!=null) params.put("regId", Utilities.getGCMToken());

        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    public static void testLogin(final ResponseCallback callback, final ErrorCallback errorCallback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", "dev");
        params.put("password", "<password>");
        RequestManager.post("http://playground.example/api/v1/user/login", params, callback, errorCallback);

    }

    public static void test(final ResponseCallback callback, final ErrorCallback errorCallback) {
        RequestManager.get("http://playground.example/api/v1/ask/threads", callback, errorCallback);
    }

    public static void getCategoryProduct(final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("product/categories");
        RequestManager.get(endpoint, callback, errorCallback);
    }

    public static void getDataToolbar(final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("product/toolbar");
        RequestManager.get(endpoint, callback, errorCallback);
    }

    /**
     * A non-empty query runs a search limited to the promo category, and an empty query lists
     * promos. The query goes through replaceSpace so it stays one parameter. A null query throws
     * on equals before any request is made.
     */
    public static void getProductPromo(String query, int page, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = "";
        if (!query.equals("")) {
            endpoint = API.getApiEndPoint("product/search?q=" + replaceSpace(query) + "&cat=promo&page=" + page);
        } else {
            endpoint = API.getApiEndPoint("product/promo?page=" + page);
        }
        RequestManager.get(endpoint, callback, errorCallback);
    }

    /**
     * A null category is treated as "all", and that value drops the category filter. Examples:
     * query "flu" with null category gives "product/search?q=flu&page=1". An empty query with
     * category "vit c" gives "product/cat/vit+c?page=1".
     */
    public static void getProductCategory(String query, int page, String category_id, final ResponseCallback callback, final ErrorCallback errorCallback) {

        String endpoint = "";
        if (!query.equals("")) {
            if (category_id == null) category_id = "all";
            if (category_id.equals("all")) {
                endpoint = API.getApiEndPoint("product/search?q=" + replaceSpace(query) + "&page=" + page);
            } else {
                endpoint = API.getApiEndPoint("product/search?q=" + replaceSpace(query) + "&cat=" + replaceSpace(category_id) + "&page=" + page);
            }
        } else {
            if (category_id == null) category_id = "all";
            if (category_id.equals("all")) {
                endpoint = API.getApiEndPoint("product/all?page=" + page);
            } else {

                endpoint = API.getApiEndPoint("product/cat/" + replaceSpace(category_id) + "?page=" + page);
            }
        }

        RequestManager.get(endpoint, callback, errorCallback);
    }

    /**
     * Does a minimal encoding of text for use in a query string. Spaces become "+", "&" becomes
     * "%26" and "=" becomes "%3D", so "a b&c=d" becomes "a+b%26c%3Dd". Other reserved characters,
     * such as "#", "?" or "%", pass through unchanged.
     */
    public static String replaceSpace(String string) {
        return string.replaceAll(" ", "+").replaceAll("&", "%26").replaceAll("=", "%3D");
    }

    /**
     * Sends the push token, when one exists, so the server can unlink this device from the session
     * being closed.
     */
    public static void logout(final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("user/logout");
        HashMap<String, String> params = new HashMap<>();
        if (Utilities.getGCMToken() != null)
            params.put("regId", Utilities.getGCMToken());
        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    /**
     * Registers with an optional referral code. A null ref_code, or a missing push token, is left
     * out of the form instead of being sent empty.
     */
    public static void register(String username, String password, String phone, String fullname, String ref_code, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("user/register");

        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("phone", phone);
        params.put("password", password);
        params.put("fullname", fullname);
        params.put("ref", ref_code);
        if(Utilities.getGCMToken()!=null) params.put("regId", Utilities.getGCMToken());

        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    public static void registerNew(String username, String password, String phone, String fullname,  String ref_code, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("user/registerNew");

        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("phone", phone);
        params.put("password", password);
        params.put("fullname", fullname);
        params.put("ref", ref_code);
        if(Utilities.getGCMToken()!=null) params.put("regId", Utilities.getGCMToken());

        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    /**
     * Submits the SMS activation code. The resend call below is a plain GET, which relies on the
     * server identifying the user from the auth headers.
     */
    public static void verificationSms(String activationCode,  final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("user/activation/activate");
        Map<String, String> params = new HashMap<String, String>();
        params.put("activationCode", activationCode);

        RequestManager.post(endpoint, params, callback, errorCallback);
    }


    public static void verificationSmsResend( final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("user/activation/resend");
        RequestManager.get(endpoint, callback, errorCallback);

    }

    public static void addCartReorder(String po, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("order/reorder");

        Map<String, String> params = new HashMap<String, String>();
        params.put("orderId", po);

        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    /**
     * Same form as addCartReorder, but it targets the v2 host chosen by getApiEndPoint_V2.
     */
    public static void addCartReorderV2(String po, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("order/reorder");

        Map<String, String> params = new HashMap<String, String>();
        params.put("orderId", po);

        RequestManager.post(endpoint, params, callback, errorCallback);
    }


    public static void getCart(final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("cart");

        RequestManager.get(endpoint, callback, errorCallback);
    }


    public static void addItemCart(String sku, int qty, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("cart/add");

        Map<String, String> params = new HashMap<String, String>();
        params.put("sku", sku);
        // Converts the int quantity to text by concatenating it with "". A qty of 3 is sent as
        // "3".
        params.put("qty", qty + "");

        RequestManager.post(endpoint, params, callback, errorCallback);
    }


    /**
     * Only "remove" and "update" choose a route. Both still send sku and qty, and any other method
     * string leaves the endpoint as "".
     */
    public static void updateItemCart(String method, String sku, int qty, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = "";
        if (method.equals("remove")) {
            endpoint = API.getApiEndPoint("cart/remove");
        } else if (method.equals("update")) {
            endpoint = API.getApiEndPoint("cart/update");
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("sku", sku);
        params.put("qty", qty + "");

        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    public static void updateVoucherCart(String code, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = "";
        // An empty code calls the voucher-removal route, while still posting voucher="". A null
        // code throws here before any request is made.
        if (!code.equals("")) {
            endpoint = API.getApiEndPoint("cart/voucher");
        } else {
            endpoint = API.getApiEndPoint("cart/voucherRemove");
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("voucher", code);

        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    /**
     * Despite the ping route, this is an ordinary GET. It does not go through ping(), so its
     * response updates none of the Utilities settings.
     */
    public static void getVoucherWallet(final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("wallet/ping");
        RequestManager.get(endpoint, callback, errorCallback);
    }

    public static void getVoucherWalletList(final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("wallet");
        RequestManager.get(endpoint, callback, errorCallback);
    }

    public static void getVoucherWalletSK(String code, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("wallet/sk/" + code);
        RequestManager.get(endpoint, callback, errorCallback);
    }

    public static void getVoucherWalletById(String code, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("wallet/" + code);
        RequestManager.get(endpoint, callback, errorCallback);
    }


    public static void inputReferralCode(String code, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("wallet/input_referral_code");
        Map<String, String> params = new HashMap<String, String>();
        params.put("referralCode", code);
        // The device id comes from Utilities.getDeviceId(), not from getIMEI(). The header device
        // id and this form field may therefore come from different sources.
        params.put("deviceId", Utilities.getDeviceId());
        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    public static void getProfile(final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("user/profile");
        RequestManager.get(endpoint, callback, errorCallback);
    }

    public static void getAlergi(final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("pasien/reference/allergy");
        RequestManager.get(endpoint, callback, errorCallback);

    }

    /**
     * Every vaccine-history operation places the patient id, and where needed the vaccine entry
     * id, in the path without encoding.
     */
    public static void getHistoryVaksin(String id, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("pasien/vaccine_history/list/" + id);
        RequestManager.get(endpoint, callback, errorCallback);
    }

    /**
     * The delete is done with a GET whose path ends in both ids, not with a POST or DELETE.
     */
    public static void deleteHistoryVaksin(String id, String id_vaksin, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("pasien/vaccine_history/delete/" + id + "/" + id_vaksin);
        RequestManager.get(endpoint, callback, errorCallback);
    }

    /**
     * Each complaint becomes vaccinehistory_complaint[k] by list position. An empty list sends no
     * complaint key at all, whereas updateHistoryVaksin adds an explicit empty entry in that case.
     */
    public static void createHistoryVaksin(String id, Vaksin_Model vaksin, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("pasien/vaccine_history/create/" + id);
        Map<String, String> params = new HashMap<String, String>();
        params.put("vaccinehistory_date", vaksin.vaksin_date);
        params.put("vaccinehistory_vaccine_type", vaksin.vaksin_name);
        int k = 0;

        for (String value : vaksin.vaksin_complaint) {
            params.put("vaccinehistory_complaint[" + String.valueOf(k) + "]", value);
            k++;
        }
        RequestManager.post(endpoint, params, callback, errorCallback);

    }


    public static void updateHistoryVaksin(String id, Vaksin_Model vaksin, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("pasien/vaccine_history/update/" + id + "/" + vaksin.vaksin_id);
        Map<String, String> params = new HashMap<String, String>();
        params.put("vaccinehistory_date", vaksin.vaksin_date);
        params.put("vaccinehistory_vaccine_type", vaksin.vaksin_name);
        int k = 0;

        for (String value : vaksin.vaksin_complaint) {
            params.put("vaccinehistory_complaint[" + String.valueOf(k) + "]", value);
            k++;
        }
        // With no complaints left, an empty "vaccinehistory_complaint[]" field is still sent. The
        // form therefore carries the key even when the list is empty.
        if (vaksin.vaksin_complaint.size() == 0) params.put("vaccinehistory_complaint[]", "");


        RequestManager.post(endpoint, params, callback, errorCallback);

    }


    public static void getFamilyRelation(final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("pasien/reference/family-relationship");
        RequestManager.get(endpoint, callback, errorCallback);

    }

    public static void getPenyakit(final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("pasien/reference/genetic-disease");
        RequestManager.get(endpoint, callback, errorCallback);
    }

    public static void getVaksin(final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("pasien/reference/vaccine");
        RequestManager.get(endpoint, callback, errorCallback);
    }

    public static void getComplaint(final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("pasien/reference/complaint");
        RequestManager.get(endpoint, callback, errorCallback);

    }


    /**
     * This is the v1.5 counterpart of getLocation_V2 and uses the same level rules. Any status
     * other than province, city or district leaves the endpoint as "".
     */
    public static void getLocation(String status, String id, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = "";
        if (status.equals("province")) {
            endpoint = API.getApiEndPoint("address/province");
        } else if (status.equals("city")) {
            endpoint = API.getApiEndPoint("address/city/" + id);
        } else if (status.equals("district")) {
            endpoint = API.getApiEndPoint("address/district/" + id);
        }
        RequestManager.get(endpoint, callback, errorCallback);

    }

    public static void populateLocation(String lat, String lng, String address, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("address/populate");

        Map<String, String> params = new HashMap<String, String>();
        params.put("province", lat);
        params.put("city", lng);
        params.put("district", address);

        RequestManager.post(endpoint, params, callback, errorCallback);
    }


    public static void updateProfile(String fullname, String phone, String email, String address,
                                     String lat, String lng, String description,
                                     final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("user/profile");

        Map<String, String> params = new HashMap<String, String>();
        params.put("fullname", fullname);
        params.put("phone", phone);
        params.put("email", email);
        params.put("address", address);
        params.put("province", lat);
        params.put("city", lng);
        params.put("district", description);

        RequestManager.post(endpoint, params, callback, errorCallback);
    }


    public static void updateProfileNew(String fullname, String phone, String email, String male, String bod,
                                        final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("user/profile");
        // Gender is "M" only when the label equals "Pria", ignoring case. Every other value,
        // including "", becomes "F", and a null label throws.
        String gender = male.equalsIgnoreCase("Pria") ? "M" : "F";


        Map<String, String> params = new HashMap<String, String>();
        params.put("fullname", fullname);
        params.put("phone", phone);
        params.put("email", email);
        params.put("gender", gender);
        params.put("dob", bod);

        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    /**
     * Scalar fields are posted under the server's camelCase keys. Each allergy and genetic disease
     * becomes an indexed key, allergy[i] or geneticdisease[i], counted separately. Two allergies
     * and one disease give allergy[0], allergy[1] and geneticdisease[0]. Empty lists send nothing
     * for that field.
     */
    public static void submitPatient(Patient_Model patient, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("pasien/add");
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", patient.name);
        params.put("phone", patient.phone);
        params.put("dob", patient.dob);
        params.put("gender", patient.gender);
        params.put("pob", patient.pob);
        params.put("height", patient.height);
        params.put("weight", patient.weight);
        params.put("familyRelationship", patient.family_relationship);
        params.put("bloodType", patient.blood_type);
        int index = 0;
        int h = 0;
        for (String value1 : patient.alergi) {
            params.put("allergy[" + String.valueOf(index) + "]", value1);
            index++;
        }

        for (String value2 : patient.penyakit_keturunan) {
            params.put("geneticdisease[" + String.valueOf(h) + "]", value2);
            h++;
        }

        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    public static void updateDataPatient(Patient_Model patient, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("pasien/update");
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", patient.name);
        params.put("phone", patient.phone);
        params.put("dob", patient.dob);
        params.put("gender", patient.gender);
        params.put("pob", patient.pob);
        params.put("height", patient.height);
        params.put("weight", patient.weight);
        params.put("familyRelationship", patient.family_relationship);
        params.put("bloodType", patient.blood_type);
        int index = 0;
        int h = 0;
        for (String value1 : patient.alergi) {
            params.put("allergy[" + String.valueOf(index) + "]", value1);
            index++;
        }

        for (String value2 : patient.penyakit_keturunan) {
            params.put("geneticdisease[" + String.valueOf(h) + "]", value2);
            h++;
        }
        // When a list is empty, the update still sends an empty "allergy[]" or "geneticdisease[]"
        // key. The form therefore carries the field even when the list has no entries, which
        // submitPatient does not do.
        if (patient.alergi.size() == 0) params.put("allergy[]", "");

        if (patient.penyakit_keturunan.size() == 0) params.put("geneticdisease[]", "");
        // The id is added last. It is the only field that separates an update form from the add
        // form built by submitPatient.
        params.put("id", patient.id);

        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    public static void defaultPatient(String id, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("pasien/setdefault");

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);

        RequestManager.post(endpoint, params, callback, errorCallback);
    }


    /**
     * Chooses the patient for the vaccination flow. This is separate from defaultPatient, which
     * sets the account-wide default through a different route.
     */
    public static void selectPatient(String id, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("vaksinasi/patient");

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);

        RequestManager.post(endpoint, params, callback, errorCallback);
    }


    /**
     * The server receives all three password fields. This method does not check that the new
     * password matches its confirmation.
     */
    public static void changePassword(String password, String newpassword, String confirmPassword, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("user/changepassword");

        Map<String, String> params = new HashMap<String, String>();
        params.put("oldPassword", password);
        params.put("newPassword", newpassword);
        params.put("newPasswordConfirmation", confirmPassword);
        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    /**
     * Registers a push id directly. Login, register and logout instead attach the current push
     * token themselves.
     */
    public static void registerDevice(String regId, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("device/register");

        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);
        RequestManager.post(endpoint, params, callback, errorCallback);
    }


    /**
     * Sends a link to the server to extract data from. The URL travels as an ordinary form field,
     * so FormEncodingBuilder encodes it.
     */
    public static void generateUrl(String url, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("deeplink/extract");

        Map<String, String> params = new HashMap<String, String>();
        params.put("url", url);

        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    public static void getShippingInfo(String orderId, String sku, String qty, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("order/get_detail");

        Map<String, String> params = new HashMap<String, String>();
        params.put("province", orderId);
        params.put("city", sku);
        params.put("district", qty);
        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    public static void getShippingPrice(String province, String city, String district, String weight, String length, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("order/get_shipping_fee");

        Map<String, String> params = new HashMap<String, String>();
        params.put("province", province);
        params.put("city", city);
        params.put("district", district);
        params.put("courier", weight);
        params.put("code", length);

        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    public static void cartSave(List<Cart.CartItem> cartItems, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("cart/save");

        // Serialises the items with HTML escaping turned off, so characters such as "<" or "&" in
        // names stay literal.
        String cart = new GsonBuilder().disableHtmlEscaping().create().toJson(cartItems);
        String cart_compressed = "";
        try {
            // If compression throws an IOException, the catch leaves cart_compressed as "", which
            // the next choice treats as not available.
            cart_compressed = Base64.encodeToString(Utilities.compress(cart), Base64.DEFAULT);
        } catch (IOException e) {
        }

        Map<String, String> params = new HashMap<String, String>();
        // The shorter form is sent. For example, raw JSON of 1000 characters that compresses to
        // 400 Base64 characters is sent compressed. If the Base64 text comes out as long as or
        // longer than the raw JSON, the raw JSON is sent, so the server must accept either form.
        params.put("cart", (!cart_compressed.isEmpty() && cart_compressed.length() < cart.length()) ? cart_compressed : cart);

        RequestManager.post(endpoint, params, callback, errorCallback);
    }


    /**
     * Posts to the order checkout route. The cart JSON is built the same way as in cartSave.
     */
    public static void cartSave2(List<CartTemp> cartItems, String coupon, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("order/checkout");

        String cart = new GsonBuilder().disableHtmlEscaping().create().toJson(cartItems);
        String cart_compressed = "";
        try {
            cart_compressed = Base64.encodeToString(Utilities.compress(cart), Base64.DEFAULT);
        } catch (IOException e) {
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("coupon", coupon);
        // Always sends the Base64 form, with no shorter-wins choice. If compression failed, this
        // field is the empty string. The raw JSON is only written to the debug log.
        params.put("cart", cart_compressed);
        Log.d("params", cart.toString());
        RequestManager.post(endpoint, params, callback, errorCallback);
    }


    /**
     * Flattens order details and cart items into one form. The boolean flags become "Y" or "N",
     * and subscriptionInterval is stringified by concatenation. The cart must be non-null here,
     * unlike in checkCoupon.
     */
    public static void newOrder(Order order, Cart cart, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("order/new");

        Map<String, String> params = new HashMap<String, String>();
        params.put("buyer_name", order.details.buyerName);
        params.put("buyer_phone", order.details.buyerPhone);
        params.put("buyer_email", order.details.buyerEmail);
        params.put("buyer_is_patient", order.details.buyerIsPatient ? "Y" : "N");
        params.put("patient_name", order.details.patientName);
        params.put("patient_gender", order.details.patientGender);
        params.put("patient_birth", order.details.patientBirth);
        params.put("buyer_is_recipient", order.details.buyerIsRecipient ? "Y" : "N");
        params.put("recipient_name", order.details.recipientName);
        params.put("recipient_phone", order.details.recipientPhone);
        params.put("payment_type", order.details.payment);
        params.put("shipping_method", order.details.shippingMethod);
        params.put("shipping_code", order.details.shippingCode);
        params.put("address", order.details.address);
        params.put("note", order.details.note);
        params.put("coupon", order.details.coupon);
        params.put("subscription_interval", order.details.subscriptionInterval + "");
        //Alamat Baru
        params.put("province", order.details.province);
        params.put("city", order.details.city);
        params.put("district", order.details.district);

        int i = 0;
        // Sends four fields per item, indexed by position: sku, name, packaging and qty. Three
        // items produce twelve item keys, items[0][sku] through items[2][qty].
        for (Cart.CartItem item : cart.items) {
            params.put("items[" + String.valueOf(i) + "][sku]", item.drug.sku);
            params.put("items[" + String.valueOf(i) + "][name]", item.drug.name);
            params.put("items[" + String.valueOf(i) + "][packaging]", item.drug.packaging);
            params.put("items[" + String.valueOf(i) + "][qty]", String.valueOf(item.qty));
            i++;
        }

        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    /**
     * Carries the same buyer and shipping fields as newOrder plus the diagnosis. It has no cart
     * items and no coupon. The images are sent as files through postPrescription's multipart body,
     * not as form fields.
     */
    public static void newPrescriptionOrder(Order order, Prescription prescription, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("order/prescription");

        Map<String, String> params = new HashMap<String, String>();
        params.put("buyer_is_patient", order.details.buyerIsPatient ? "Y" : "N");
        params.put("buyer_is_recipient", order.details.buyerIsRecipient ? "Y" : "N");
        params.put("buyer_name", order.details.buyerName);
        params.put("buyer_phone", order.details.buyerPhone);
        params.put("buyer_email", order.details.buyerEmail);
        params.put("patient_name", order.details.patientName);
        params.put("patient_gender", order.details.patientGender);
        params.put("patient_birth", order.details.patientBirth);
        params.put("address", order.details.address);
        params.put("recipient_name", order.details.recipientName);
        params.put("recipient_phone", order.details.recipientPhone);
        params.put("payment_type", order.details.payment);
        params.put("note", order.details.note);
        params.put("diagnosis", prescription.diagnosis);
        params.put("shipping_method", order.details.shippingMethod);
        params.put("shipping_code", order.details.shippingCode);
        params.put("province", order.details.province);
        params.put("city", order.details.city);
        params.put("district", order.details.district);

        RequestManager.postPrescription(endpoint, params, prescription.images, callback, errorCallback);
    }


    /**
     * The rating is sent as its decimal text, so 4 becomes "4". The order is identified by its
     * purchase-order number under the key "po".
     */
    public static void rateOrder(String po, int rating, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("order/feedback");

        Map<String, String> params = new HashMap<String, String>();
        params.put("po", po);
        params.put("rating", String.valueOf(rating));

        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    public static void confirmOrder(String po, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("order/confirm");

        Map<String, String> params = new HashMap<String, String>();
        params.put("po", po);

        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    public static void receivedOrder(String po, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("order/received");

        Map<String, String> params = new HashMap<String, String>();
        params.put("po", po);

        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    public static void cancelOrder(String po, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("order/cancel");

        Map<String, String> params = new HashMap<String, String>();
        params.put("po", po);

        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    /**
     * Reports a bank transfer for an order. The float amount is stringified with String.valueOf,
     * so 15000f is sent as "15000.0", decimal point included.
     */
    public static void confirmPayment(String po, String accHolder, String accBank, String accNum, float amount, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("order/payment");

        Map<String, String> params = new HashMap<String, String>();
        params.put("po", po);
        params.put("acc_holder", accHolder);
        params.put("bank", accBank);
        params.put("acc_num", accNum);
        params.put("amount", String.valueOf(amount));

        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    /**
     * The int id is converted by concatenation, so 42 is sent as "42".
     */
    public static void cancelSubscription(int subscriptionId, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("order/cancel/subscription");

        Map<String, String> params = new HashMap<String, String>();
        params.put("id", subscriptionId + "");

        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    public static void getOrders(final ResponseCallback callback, final ErrorCallback errorCallback) {
        final String endpoint = API.getApiEndPoint("order/list");
        // Cek cached
        String cachedOrders = (String) SharedPreference.Get(ProSehatApp.getAppContext(), "cached_ordersList", String.class);
        // The timestamp is read into sync_timestamp and defaulted to 0, but nothing below uses it
        // to decide between the cache and the network.
        Integer sync_timestamp = (Integer) SharedPreference.Get(ProSehatApp.getAppContext(), "cached_ordersList_timestamp", Integer.class);
        if (sync_timestamp == null) sync_timestamp = 0;

        // Offline with a cached body, the callback runs at once, on the caller's thread, with
        // status 200, and no request is made. Online, or with nothing cached, the list is fetched.
        // If offline with no cache, the request is attempted and its failure goes to
        // errorCallback.
        if (cachedOrders != null && !Utilities.isOnline()) { // Use cached order if not connected to the internet
            callback.doAction(cachedOrders, 200);
        } else {
            // Wraps the caller's callback so the response can be cached first. Whatever body
            // arrives is saved, whatever its status code, before the caller sees it.
            RequestManager.get(endpoint, new ResponseCallback() {
                @Override
                public int doAction(String responseContent, int statusCode) {
                    // Update cached order pertama kali
                    SharedPreference.Save(ProSehatApp.getAppContext(), "cached_ordersList", responseContent);
                    // The saved timestamp is in epoch seconds; for example, 1,700,000,000,000 ms
                    // is stored as 1,700,000,000. shouldSyncOrders clears this key but leaves the
                    // cached body in place.
                    SharedPreference.Save(ProSehatApp.getAppContext(), "cached_ordersList_timestamp", Calendar.getInstance().getTimeInMillis() / 1000);

                    callback.doAction(responseContent, statusCode);
                    return statusCode;
                }
            }, errorCallback);
        }
    }


    public static void getOrdersV2(final int page, final ResponseCallback callback, final ErrorCallback errorCallback) {
        // The page number goes into the query string of the v2 order route. Caching follows the
        // same offline rule as getOrders, under a separate body key but the same timestamp key.
        final String endpoint = API.getApiEndPoint_V2("order?page="+page);
        // Cek cached
        String cachedOrders = (String) SharedPreference.Get(ProSehatApp.getAppContext(), "cached_ordersListV2", String.class);
        Integer sync_timestamp = (Integer) SharedPreference.Get(ProSehatApp.getAppContext(), "cached_ordersList_timestamp", Integer.class);
        if (sync_timestamp == null) sync_timestamp = 0;

        // All pages share the single "cached_ordersListV2" key. Offline, any page number gets back
        // whichever page was fetched last.
        if (cachedOrders != null && !Utilities.isOnline()) { // Use cached order if not connected to the internet
            callback.doAction(cachedOrders, 200);
        } else {
            RequestManager.get(endpoint, new ResponseCallback() {
                @Override
                public int doAction(String responseContent, int statusCode) {
                    // Update cached order pertama kali
                    SharedPreference.Save(ProSehatApp.getAppContext(), "cached_ordersListV2", responseContent);
                    // Both order-list methods write the shared timestamp key. A refresh through
                    // either one updates the value that shouldSyncOrders clears.
                    SharedPreference.Save(ProSehatApp.getAppContext(), "cached_ordersList_timestamp", Calendar.getInstance().getTimeInMillis() / 1000);
                    callback.doAction(responseContent, statusCode);
                    return statusCode;
                }
            }, errorCallback);
        }
    }




    public static void getOrderDetails(String po, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint("order/status/" + po);
        RequestManager.get(endpoint, callback, errorCallback);
    }

    /**
     * Removes only the sync timestamp. The cached order bodies stay, so offline reads still return
     * them.
     */
    public static void shouldSyncOrders() {
        SharedPreference.Clear(ProSehatApp.getAppContext(), "cached_ordersList_timestamp");
    }

    /**
     * The page number is part of the path rather than a query parameter.
     */
    public static void getArticles(int page, final ResponseCallback callback, final ErrorCallback errorCallback) {
        RequestManager.get(API.getApiEndPoint("articles/list/" + page), callback, errorCallback);
    }

    public static void getVelnemexKategori(final ResponseCallback callback, final ErrorCallback errorCallback) {
        RequestManager.get(API.getApiEndPoint("ask/categories"), callback, errorCallback);
    }

    public static void getArticle(String id, final ResponseCallback callback, final ErrorCallback errorCallback) {
        RequestManager.get(API.getApiEndPoint("articles/get/" + id), callback, errorCallback);
    }

    public static void getQuestions(final ResponseCallback callback, final ErrorCallback errorCallback) {
        RequestManager.get(API.getApiEndPoint_V2("ask"), callback, errorCallback);
    }

    public static void getQuestionThread(String id, final ResponseCallback callback, final ErrorCallback errorCallback) {
        RequestManager.get(API.getApiEndPoint_V2("ask/" + id), callback, errorCallback);
    }

    public static void getUnreadMessage(final ResponseCallback callback, final ErrorCallback errorCallback) {
        RequestManager.get(API.getApiEndPoint("ask/unread"), callback, errorCallback);
    }

    /**
     * Starts a new question thread. The caller's title is sent under the key "subject".
     */
    public static void newQuestion(String type, String title, String message, String category, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("ask");
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("category", category);
        params.put("subject", title);
        params.put("message", message);
        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    /**
     * Posts a reply to an existing thread. The thread id is placed in the path without encoding.
     */
    public static void replyToQuestionThread(String id, String message, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = API.getApiEndPoint_V2("ask/" + id + "/reply");

        Map<String, String> params = new HashMap<String, String>();
        params.put("message", message);

        RequestManager.post(endpoint, params, callback, errorCallback);
    }

    /**
     * Uploads collected tracking data with device details. It is sent through post_track, which
     * uses shorter timeouts than other requests.
     */
    public static void uploadTrackedEvents(String deviceId, String data, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endpoint = getApiEndPoint("track");

        String trackData = data;
        String trackData_compressed = "";
        try {
            trackData_compressed = Base64.encodeToString(Utilities.compress(trackData), Base64.DEFAULT);
        } catch (IOException e) {
        }

        Map<String, String> params = new HashMap<String, String>();
        if (Build.MANUFACTURER != null) params.put("deviceManufacturer", Build.MANUFACTURER);
        if (Build.MODEL != null) params.put("deviceModel", Build.MODEL);
        params.put("deviceId", deviceId);
        // Applies the same shorter-wins rule as cartSave. Compressed Base64 is sent only when it
        // is non-empty and shorter than the raw data; otherwise the raw data is sent.
        params.put("data", (!trackData_compressed.isEmpty() && trackData_compressed.length() < trackData.length()) ? trackData_compressed : trackData);

        // post_track's response handler does not catch errors while reading the body, unlike
        // createHttpRequest.
        RequestManager.post_track(endpoint, params, callback, errorCallback);
    }

    public static void getDrugs(String lastUpdate, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endPoint = null;
        try {
            // A non-null lastUpdate is URL-encoded into the query so only drugs changed since then
            // are requested, while null asks for the full list. If the encoding throws, no request
            // is sent and neither callback is called.
            endPoint = (lastUpdate != null) ? API.getApiEndPoint("drug/list?lastUpdate=" + URLEncoder.encode(lastUpdate, "UTF-8")) : API.getApiEndPoint("drug/list");
            RequestManager.get(endPoint, callback, errorCallback);
        } catch (UnsupportedEncodingException e) {
        }

    }

    public static void getDrugDetails(String sku, final ResponseCallback callback, final ErrorCallback errorCallback) {
        String endPoint = API.getApiEndPoint("product/item/" + sku);
        RequestManager.get(endPoint, callback, errorCallback);
    }

    /**
     * Fetches server-driven settings and copies each non-empty field into Utilities before the
     * caller's callback runs. Any message is shown as a dismissable dialog on the given context.
     * The callback may be null, in which case only the side effects happen.
     */
    public static void ping(final Context context, final ResponseCallback callback) {
        String endPoint = API.getApiEndPoint("user/ping");

        // The error callback is null, so a failed ping calls nothing here and shows no toast,
        // because the toast appears only when an error callback exists.
        RequestManager.get(endPoint, new ResponseCallback() {
            @Override
            public int doAction(String responseContent, int statusCode) {
                try {
                    Ping ping = new Gson().fromJson(responseContent, Ping.class);
                    // Most fields update Utilities only when present and non-empty. An absent
                    // field keeps the value already stored there, while info and popup, below, are
                    // reset to null when absent.
                    if (ping.message != null && !ping.message.isEmpty()) {
                        Utilities.showInfoDialog(context, ping.message, "OK", new Utilities.DialogOnClickListener() {
                            @Override
                            public void onClick(View v, DialogResponse dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                    if (ping.shareCoupon != null && !ping.shareCoupon.isEmpty())
                        Utilities.setShareCouponText(ping.shareCoupon);
                    if (ping.bottomCartText != null && !ping.bottomCartText.isEmpty())
                        Utilities.setCartText(ping.bottomCartText);
                    if (ping.homeBanner != null && !ping.homeBanner.isEmpty())
                        Utilities.setHomeBannerUrl(ping.homeBanner);

                    if (ping.homeBanners != null && !ping.homeBanners.isEmpty()) {
                        for (int i = 0; i < ping.homeBanners.size(); i++) {
                            Utilities.setHomeBanners(ping.homeBanners);
                        }
                    }

                    if (ping.ordersListBanners != null && !ping.ordersListBanners.isEmpty()) {
                        for (int i = 0; i < ping.ordersListBanners.size(); i++) {
                            Utilities.setOrdersListBanners(ping.ordersListBanners);
                        }
                    }

                    if (ping.ordersListBanner != null && !ping.ordersListBanner.isEmpty())
                        Utilities.setOrdersListBannerUrl(ping.ordersListBanner);
                    if (ping.activePromoCode != null && !ping.activePromoCode.isEmpty())
                        Utilities.setActivePromoCode(ping.activePromoCode);
                    // A shipping fee of 0 or below is ignored, so the stored default stays
                    // unchanged.
                    if (ping.defaultShippingFee != null && ping.defaultShippingFee > 0)
                        Utilities.setDefaultShippingFee(ping.defaultShippingFee);
                    if (ping.kontesIbuPintar != null)
                        Utilities.setKontesIbuPintarFlag(ping.kontesIbuPintar);
                    if (ping.isUpdate != null)
                        Utilities.setUpdateApp(ping.isUpdate);
                    // An absent or empty info list clears the stored info by passing null. Stale
                    // notices therefore do not outlive the server removing them.
                    if (ping.info != null && !ping.info.isEmpty()) {
                        for (int i = 0; i < ping.info.size(); i++) {
                            Utilities.setInfo(ping.info);
                        }
                    } else {
                        Utilities.setInfo(null);
                    }
                    // popup is cleared the same way when the server omits it.
                    if (ping.popup != null) {
                        Utilities.setPopupUrl(ping.popup);
                    } else {
                        Utilities.setPopupUrl(null);
                    }
                    if (ping.cartCount != null)
                        Utilities.setCartCount(ping.cartCount);

                    // Calculate clock delta
                    Long serverTime = Math.round(ping.timestamp);
                    // The clock delta is local epoch seconds minus the rounded server timestamp.
                    // For example, a local time of 1000 against a server time of 990.4 rounds to
                    // 990 and stores 10. A missing timestamp makes Math.round throw, which the
                    // catch below logs.
                    Utilities.setDeltaTime(Calendar.getInstance().getTimeInMillis() / 1000 - serverTime);


                    if (callback != null)
                        callback.doAction(responseContent, statusCode);
                } catch (Exception ex) {
                    // Any parsing or update error is reported to Crashlytics, and the caller's
                    // callback is skipped for that response.
                    Crashlytics.logException(ex);
                }
                return statusCode;
            }
        }, null);
    }


    /**
     * Opens the same directory and 10 MiB size that createHttpRequestPage uses, then removes every
     * cached URL containing the given substring. For example, "page/html/about" evicts any cached
     * page whose URL includes that text, so the next get_page fetches it again.
     */
    public static void remove_CacheURL(String cahceURL) {
        final long cacheSize = 10 * 1024 * 1024; // 10 MiB
        final Cache cache;
        try {
            cache = new Cache(ProSehatApp.getAppContext().getCacheDir(), cacheSize);

            for (Iterator<String> iterator = cache.urls(); iterator.hasNext(); ) {
                String url = (String) iterator.next();
                // This is a substring match, not an equality test, so a short fragment can evict
                // many entries.
                if (url.contains(cahceURL)) {
                    iterator.remove();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a fixed web address for the password-reset page. No request is made, and the result
     * does not depend on the production flag.
     */
    public static String getResetPasswordWebUrl() {
        return "https://www.shop.example/akun/hilang-sandi/";
    }

    //********************************************************************************
    //   API Request Manager
    //********************************************************************************
    public static class RequestManager {
        /**
         * Every createHttpRequest* method replaces this shared field with a new client before
         * enqueuing. The field holds only the most recent client, and each enqueued call keeps
         * running on the client that created it.
         */
        private static OkHttpClient httpClient = new OkHttpClient();
        /**
         * This media type is used for the JSON bodies built by post_json.
         */
        public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        /**
         * Rebuilds the request and writes its body into an okio Buffer to read it back as UTF-8
         * text. On an IOException it logs to Crashlytics and returns null. The body passed in must
         * be one that can be written more than once.
         */
        private static String stringifyRequestBody(Request requestCopy) {
            try {
                final Request copy = requestCopy.newBuilder().build();
                final Buffer buffer = new Buffer();
                copy.body().writeTo(buffer);
                return buffer.readUtf8();
            } catch (IOException ex) {
                Crashlytics.logException(ex);
            }
            return null;
        }

        /**
         * Adds the fixed headers to every request: device id, client name, OS, SDK level and app
         * build. The token and identifier headers are added only when both values exist. A
         * non-null body makes the request a POST; a null body leaves it a GET.
         */
        static Request getRequest(String endpoint, RequestBody formBody) {
            String identifier = Utilities.getIdentifier();
            String token = Utilities.getTokenAuth();

            Headers.Builder builder = new Headers.Builder()
                    .add("Connection", "close")
                    .add("Accept", "application/json")
                    .add("X-API-DeviceId", API.getIMEI())
                    .add("X-API-Client", "ClientApp")
                    .add("X-OS", "android")
                    .add("X-OS-Version", "" + API.getSDKVersion())
                    .add("X-Client-Version", "" + API.getAppBuild());
            if (token != null && identifier != null) {
                builder.add("X-API-Token", token)
                        .add("X-API-Identifier", identifier);
            }
            builder.add("Authorization", "Bearer " + token);

            Headers headers = builder.build();

            // The headers call replaces any headers on the builder with the set built above.
            Request.Builder reqBuilder = new Request.Builder()
                    .url(endpoint)
                    .headers(headers);
            if (formBody != null)
                reqBuilder.post(formBody);

            Request request = reqBuilder.build();

            if (formBody != null) {
                stringifyRequestBody(request);
            }
            // Records this endpoint in Crashlytics as the last API URL, so a crash report shows
            // which call was in progress.
            Crashlytics.getInstance().core.setString("apiUrl", endpoint);

            return request;
        }

        /**
         * Builds the same request as getRequest but adds an Accept-Encoding header. get_page and
         * post_page use this variant.
         */
        private static Request getRequestPage(String endpoint, RequestBody formBody) {
            String identifier = Utilities.getIdentifier();
            String token = Utilities.getTokenAuth();

            Headers.Builder builder = new Headers.Builder()
                    .add("Connection", "close")
                    .add("Accept", "application/json")
                    .add("Accept-Encoding", "application/gzip")
                    .add("X-API-DeviceId", API.getIMEI())
                    .add("X-API-Client", "ClientApp")
                    .add("X-OS", "android")
                    .add("X-OS-Version", "" + API.getSDKVersion())
                    .add("X-Client-Version", "" + API.getAppBuild());
            if (token != null && identifier != null) {
                builder.add("X-API-Token", token)
                        .add("X-API-Identifier", identifier);
            }
            builder.add("Authorization", "Bearer " + token);


            Headers headers = builder.build();

            Request.Builder reqBuilder = new Request.Builder()
                    .url(endpoint)
                    .headers(headers);
            if (formBody != null)
                reqBuilder.post(formBody);

            Request request = reqBuilder.build();

            if (formBody != null) {
                stringifyRequestBody(request);
            }
            Crashlytics.getInstance().core.setString("apiUrl", endpoint);
            return request;

        }

        /**
         * Unlike createHttpRequest, this attaches a 10 MiB disk cache in the app cache directory,
         * so page responses can be served from it under OkHttp's caching rules. remove_CacheURL
         * opens the same cache to evict entries. get_html_only does not change what happens here.
         */
        private static void createHttpRequestPage(final Request request, boolean get_html_only, final ResponseCallback callback, final ErrorCallback errorCallback) {
            httpClient = new OkHttpClient();
            final long cacheSize = 10 * 1024 * 1024; // 10 MiB
            final Cache cache;
            cache = new Cache(ProSehatApp.getAppContext().getCacheDir(), cacheSize);
            httpClient.setCache(cache);
            httpClient.setConnectTimeout(25L, TimeUnit.SECONDS);
            httpClient.setReadTimeout(25L, TimeUnit.SECONDS);

            // enqueue runs the call on OkHttp's background threads. The handler below moves every
            // callback to the main thread, so callers can update views directly.
            httpClient.newCall(request).enqueue(new Callback() {
                String responseContent;
                int statusCode;
                Handler handler = new Handler(Looper.getMainLooper());

                // The failure toast appears only when an errorCallback was supplied. Callers that
                // pass null get neither a callback nor a message.
                @Override
                public void onFailure(Request request, IOException ex) {
                    Crashlytics.logException(ex);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (errorCallback != null) {
                                errorCallback.doAction();
                                Context context = ProSehatApp.getAppContext();
                                Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.error_connection_2), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Response response) throws IOException {

                    try {
                        // Reads the whole body as text, and a response body can only be read once.
                        // If reading throws, the handler reports an empty body with status 500,
                        // unlike createHttpRequest, which keeps the real status code.
                        responseContent = response.body().string();

                        statusCode = response.code();
                    } catch (Throwable ex) {
                        responseContent = "";
                        statusCode = 500;
                        Log.d("API", "API Response Exception " + ex.toString());
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.doAction(responseContent, statusCode);
                        }
                    });

                }

            });
        }


        /**
         * This is the common path for most API methods, with 25-second connect and read timeouts.
         * The response handler below holds the body and status in fields, then delivers them
         * through the main-thread handler.
         */
        static void createHttpRequest(final Request request, final ResponseCallback callback, final ErrorCallback errorCallback) {
            httpClient = new OkHttpClient();
            httpClient.setConnectTimeout(25L, TimeUnit.SECONDS);
            httpClient.setReadTimeout(25L, TimeUnit.SECONDS);

            httpClient.newCall(request).enqueue(new Callback() {
                String responseContent;
                int statusCode;
                // Built from the main Looper, so every Runnable posted here runs on the UI thread,
                // whichever background thread delivered the response.
                Handler handler = new Handler(Looper.getMainLooper());

                @Override
                public void onFailure(Request request, IOException ex) {
                    Crashlytics.logException(ex);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (errorCallback != null) {
                                errorCallback.doAction();
                                Context context = ProSehatApp.getAppContext();
                                Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.error_connection_2), Toast.LENGTH_SHORT ).show();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Any status code, including errors such as 404 or 500, goes to the
                    // ResponseCallback with its body. Only transport failures reach onFailure, so
                    // callers must check statusCode themselves.
                    try {
                        responseContent = response.body().string();
                        statusCode = response.code();
                    } catch (Throwable ex) {
                        responseContent = "{}";
                        statusCode = response.code();
                        Log.d("API", "API Response Exception " + ex.toString());
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.doAction(responseContent, statusCode);
                        }
                    });
                }
            });
        }

        /**
         * This variant serves post_track, with 20-second timeouts and no cache. It reads the body
         * without a try block, so a read failure escapes the handler and no callback runs for that
         * response.
         */
        private static void createHttpRequestTrack(final Request request, final ResponseCallback callback, final ErrorCallback errorCallback) {
            httpClient = new OkHttpClient();
            httpClient.setConnectTimeout(20L, TimeUnit.SECONDS);
            httpClient.setReadTimeout(20L, TimeUnit.SECONDS);

            httpClient.newCall(request).enqueue(new Callback() {
                Handler handler = new Handler(Looper.getMainLooper());

                @Override
                public void onFailure(Request request, IOException ex) {
                    Crashlytics.logException(ex);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (errorCallback != null) {
                                errorCallback.doAction();
                                Context context = ProSehatApp.getAppContext();
                                Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.error_connection_2), Toast.LENGTH_SHORT).show();

                            }
                        }
                    });
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // The values are final locals, not fields, because the Runnable posted below
                    // captures them directly.
                    final String responseContent = response.body().string();
                    final int statusCode = response.code();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.doAction(responseContent, statusCode);
                        }
                    });
                }
            });
        }

        /**
         * This is the same flow as createHttpRequest, except that urlHost is passed back to both
         * callbacks. That lets dinamicRequest callers tell the responses of different hosts or
         * keys apart.
         */
        private static void createHttpRequestKey(final Request request, final String urlHost, final ResponseCallbackKey callback, final ErrorCallbackKey errorCallback) {
            httpClient = new OkHttpClient();
            httpClient.setConnectTimeout(25L, TimeUnit.SECONDS);
            httpClient.setReadTimeout(25L, TimeUnit.SECONDS);

            httpClient.newCall(request).enqueue(new Callback() {
                String responseContent;
                int statusCode;
                Handler handler = new Handler(Looper.getMainLooper());

                @Override
                public void onFailure(Request request, IOException ex) {
                    Crashlytics.logException(ex);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (errorCallback != null) {
                                // The error callback receives the urlHost tag in place of error
                                // details. The toast is shown as in the other variants.
                                errorCallback.doAction(urlHost);
                                Context context = ProSehatApp.getAppContext();
                                Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.error_connection_2), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }


                @Override
                public void onResponse(Response response) throws IOException {
                    try {
                        responseContent = response.body().string();
                        statusCode = response.code();
                    } catch (Throwable ex) {
                        responseContent = "{}";
                        statusCode = response.code();
                        Log.d("API", "API Response Exception " + ex.toString());
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.doAction(responseContent, statusCode, urlHost);
                        }
                    });
                }
            });
        }

        /**
         * Builds a GET with no body; any query must already be in endpoint. It is then sent
         * through the shared createHttpRequest path.
         */
        public static void get(String endpoint, ResponseCallback callback, ErrorCallback errorCallback) {
            String finalUrl = endpoint;
            Request request = getRequest(finalUrl, null);
            createHttpRequest(request, callback, errorCallback);
        }

        /**
         * This is a GET sent through the key-based path, so urlHost comes back to the callbacks.
         */
        public static void get_(String endpoint, String urlHost, ResponseCallbackKey callback, ErrorCallbackKey errorCallback) {
            String finalUrl = endpoint;
            Request request = getRequest(finalUrl, null);
            createHttpRequestKey(request, urlHost, callback, errorCallback);
        }

        /**
         * Uses the page headers and the cached client. Other GETs go through createHttpRequest
         * with no disk cache.
         */
        public static void get_page(String endpoint, boolean get_html_only, ResponseCallback callback, ErrorCallback errorCallback) {
            String finalUrl = endpoint;
            Request request = getRequestPage(finalUrl, null);
            createHttpRequestPage(request, get_html_only, callback, errorCallback);
        }

        /**
         * Form-encodes params and uses the page header variant. It then sends through
         * createHttpRequest, so, unlike get_page, no disk cache is attached.
         */
        public static void post_page(String endpoint, Map<String, String> params, ResponseCallback callback, ErrorCallback errorCallback) {
            FormEncodingBuilder formBuilder = new FormEncodingBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    formBuilder.add(e.getKey(), e.getValue());
                }
            }

            RequestBody requestBody = formBuilder.build();


            Request request = getRequestPage(endpoint, requestBody);
            createHttpRequest(request, callback, errorCallback);
        }

        /**
         * Form-encodes every entry whose key and value are both non-null. Null-valued fields are
         * left out rather than sent as empty or as the text "null". An empty map still produces a
         * valid empty form POST.
         */
        public static void post(String endpoint, Map<String, String> params, ResponseCallback callback, ErrorCallback errorCallback) {
            FormEncodingBuilder formBuilder = new FormEncodingBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    formBuilder.add(e.getKey(), e.getValue());
                }
            }
            RequestBody requestBody = formBuilder.build();

            Request request = getRequest(endpoint, requestBody);
            createHttpRequest(request, callback, errorCallback);

        }

        /**
         * Every non-null value is cast to String. Values of another type from Utilities.jsonToMap
         * would throw a ClassCastException here.
         */
        public static void post_(String endpoint, Map<String, Object> params, String tag, ResponseCallbackKey callback, ErrorCallbackKey errorCallback) {
            FormEncodingBuilder formBuilder = new FormEncodingBuilder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    formBuilder.add(e.getKey(), (String) e.getValue());
                }
            }
            RequestBody requestBody = formBuilder.build();


            Request request = getRequest(endpoint, requestBody);
            createHttpRequestKey(request, tag, callback, errorCallback);
        }


        /**
         * The string's bytes use the platform default charset, which is UTF-8 on Android and
         * matches the charset declared in JSON. The context argument is not used.
         */
        public static void post_json(Context context, String endpoint, String params, ResponseCallback callback, ErrorCallback errorCallback) {
            Log.d("API", "API Media type : " + JSON);

            RequestBody body = RequestBody.create(JSON, params.getBytes());

            Request request = getRequest(endpoint, body);
            createHttpRequest(request, callback, errorCallback);

        }


        /**
         * This is the same form encoding as post, sent through createHttpRequestTrack with its
         * shorter timeouts.
         */
        public static void post_track(String endpoint, Map<String, String> params, ResponseCallback callback, ErrorCallback errorCallback) {
            FormEncodingBuilder formBuilder = new FormEncodingBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    formBuilder.add(e.getKey(), e.getValue());
                }
            }
            RequestBody requestBody = formBuilder.build();

            Request request = getRequest(endpoint, requestBody);
            createHttpRequestTrack(request, callback, errorCallback);
        }


        /**
         * Builds a multipart form: one text part per map entry, then one file part per image, all
         * under the repeated name "prescription[]". Each file's MIME type comes from
         * Utilities.getMimeType on its path. images must be non-null, while an empty list sends
         * only the text parts.
         */
        public static void postPrescription(String endpoint, Map<String, String> params, ArrayList<File> images, ResponseCallback callback, ErrorCallback errorCallback) {
            MultipartBuilder multipartBuilder = new MultipartBuilder();
            multipartBuilder.type(MultipartBuilder.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A part that cannot be added, for example one with a null value, is skipped
                // silently. That entry is simply missing from the upload.
                try {
                    multipartBuilder.addFormDataPart(e.getKey(), e.getValue());
                } catch (Throwable th) {
                }
            }
            for (File image : images) {
                multipartBuilder.addFormDataPart("prescription[]", image.getName(),
                        RequestBody.create(MediaType.parse(Utilities.getMimeType(image.getPath())), image));
            }
            RequestBody requestBody = multipartBuilder.build();

            Request request = getRequest(endpoint, requestBody);
            createHttpRequest(request, callback, errorCallback);
        }
    }
}
