package com.velnemex.prosehat.utilities;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import com.velnemex.prosehat.LocalNotificationReceiver;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.app.ProSehatApp;
import com.velnemex.prosehat.db.ProsehatContract;
import com.velnemex.prosehat.model.OrdersListBanners;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.view.DialogResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * App-wide helpers: messages and dialogs, tracking, formatting, connectivity, local reminders,
 * the session (tokens, identifier) and the settings the server sends with API.ping. Everything
 * that must survive a restart is kept in SharedPreference.
 */
public final class Utilities {

    /**
     * Picks the production hosts (API.getApiEndPoint_V2, getHtmlPoint, getEndPoint).
     */
    public static boolean isProduction = false;

    private static final Locale LOCALE_ID = new Locale("id", "ID");

    // SharedPreference keys. "token", "identifier", "tokenAuth" and "gcmToken" are also cleared by
    // name at logout (Settings_Fragment) and on a fresh install (Splash_Activity).
    private static final String KEY_TOKEN = "token";
    private static final String KEY_TOKEN_AUTH = "tokenAuth";
    private static final String KEY_IDENTIFIER = "identifier";
    private static final String KEY_GCM_TOKEN = "gcmToken";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_DELTA_TIME = "deltaTime";
    private static final String KEY_SHARE_COUPON_TEXT = "shareCouponText";
    private static final String KEY_CART_TEXT = "cartText";
    private static final String KEY_HOME_BANNER_URL = "homeBannerUrl";
    private static final String KEY_HOME_BANNERS = "homeBanners";
    private static final String KEY_ORDERS_LIST_BANNER_URL = "ordersListBannerUrl";
    private static final String KEY_ORDERS_LIST_BANNERS = "ordersListBanners";
    private static final String KEY_ACTIVE_PROMO_CODE = "activePromoCode";
    private static final String KEY_DEFAULT_SHIPPING_FEE = "defaultShippingFee";
    private static final String KEY_KONTES_IBU_PINTAR = "kontesIbuPintar";
    private static final String KEY_UPDATE_APP = "updateApp";
    private static final String KEY_INFO = "info";
    private static final String KEY_POPUP_URL = "popupUrl";
    private static final String KEY_CART_COUNT = "cartCount";
    private static final String KEY_PROMO_ITEMS = "promoItems";
    private static final String KEY_REFERRAL_CODE = "referralCode";
    private static final String KEY_REFERRAL_SHARE_TEXT = "referralShareText";
    private static final String KEY_REFERRAL_INFO_TEXT = "referralInfoText";
    private static final String KEY_CURRENT_VOUCHER_VALUE = "currentVoucherValue";

    /**
     * Listeners that asked for the orders list banners before API.ping stored any.
     */
    private static final List<OrdersListBannersReady> pendingOrdersListBanners = new ArrayList<>();

    private Utilities() {
    }

    public interface DialogOnClickListener {
        void onClick(View v, DialogResponse dialog);
    }

    public interface OrdersListBannersReady {
        void ordersListBannersReady(List<OrdersListBanners> banners);
    }

    private static Context context() {
        return ProSehatApp.getAppContext();
    }

    //********************************************************************************
    //   Messages and dialogs
    //********************************************************************************
    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * One-button dialog. The listener gets the dialog and dismisses it itself.
     */
    public static void showInfoDialog(Context context, String message, String okText, final DialogOnClickListener listener) {
        final DialogResponse dialog = new DialogResponse(context, DialogResponse.DialogType.INFO);
        dialog.setMessage(message);
        dialog.setYesText(okText);
        dialog.setYesOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v, dialog);
            }
        });
        dialog.show();
    }

    /**
     * Yes/no dialog; each listener dismisses the dialog itself.
     */
    public static void showPromptDialog(Context context, String message, String yesText, final DialogOnClickListener yesListener,
                                        String noText, final DialogOnClickListener noListener) {
        final DialogResponse dialog = new DialogResponse(context, DialogResponse.DialogType.YES_NO);
        dialog.setMessage(message);
        dialog.setYesText(yesText);
        dialog.setNoText(noText);
        dialog.setYesOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yesListener.onClick(v, dialog);
            }
        });
        dialog.setNoOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noListener.onClick(v, dialog);
            }
        });
        dialog.show();
    }

    /**
     * One-button dialog about the account verification. It can only be closed with its button,
     * which runs the listener.
     */
    public static void showVerifikasiDialog(Context context, String message, String buttonText, final DialogOnClickListener listener) {
        final DialogResponse dialog = new DialogResponse(context, DialogResponse.DialogType.INFO);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        dialog.setYesText(buttonText);
        dialog.setYesOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v, dialog);
            }
        });
        dialog.show();
    }

    //********************************************************************************
    //   Tracking
    //********************************************************************************

    /**
     * Stores the event with its properties (may be null) in the local track table, from where
     * API.uploadTrackedEvents sends them.
     */
    public static void track(String event, HashMap<String, String> properties) {
        ProsehatContract.TrackingOffline.add(event, properties);
    }

    //********************************************************************************
    //   Formatting
    //********************************************************************************

    /**
     * Whole rupiah with Indonesian grouping, e.g. 50000 gives "50.000". Callers put "Rp " in
     * front.
     */
    public static String formatNumber(double number) {
        DecimalFormat format = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(LOCALE_ID));
        return format.format(number);
    }

    /**
     * Reads an SQL datetime "yyyy-MM-dd HH:mm:ss". Null or unreadable text gives null.
     */
    public static Date getDateFromSQLString(String sqlDate) {
        if (sqlDate == null) return null;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(sqlDate);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Formats with Indonesian month names, e.g. "d MMMM yyyy" gives "5 Maret 2019".
     */
    public static String formatDateByLocale(Date date, String pattern) {
        if (date == null) return "";
        return new SimpleDateFormat(pattern, LOCALE_ID).format(date);
    }

    /**
     * "5 minutes ago" style text relative to now.
     */
    public static CharSequence getRelativeTime(Date date) {
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * Splits a search query into lower-case terms: "Para 500 " gives ["para", "500"]. An empty
     * query gives one empty term.
     */
    public static String[] filterSearchProductQuery(String query) {
        return query.trim().toLowerCase().split("\\s+");
    }

    /**
     * Draws the image with the given colour saturation (0 = grey, 1 = normal) and alpha.
     */
    public static void setImageViewSaturationAndAlpha(ImageView imageView, float saturation, float alpha) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
        imageView.setAlpha(alpha);
    }

    /**
     * Joins the pieces with glue, each piece wrapped in quote: (["a", "b"], ",", "'") gives
     * "'a','b'".
     */
    public static String dbImplode(List<String> pieces, String glue, String quote) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < pieces.size(); i++) {
            if (i > 0) sb.append(glue);
            sb.append(quote).append(pieces.get(i)).append(quote);
        }
        return sb.toString();
    }

    /**
     * Flat map of the object's keys to the text of their values (RequestManager.post_ sends
     * every value as a String). JSON null becomes a null value, which the form leaves out.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.get(key);
            map.put(key, value == JSONObject.NULL ? null : value.toString());
        }
        return map;
    }

    /**
     * GZIP of the UTF-8 text. Callers Base64-encode the result.
     */
    public static byte[] compress(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bytes);
        gzip.write(text.getBytes("UTF-8"));
        gzip.close();
        return bytes.toByteArray();
    }

    /**
     * MIME type from the file's extension, e.g. "image/jpeg" for a .jpg.
     */
    public static String getMimeType(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = null;
        if (extension != null)
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        if (type == null)
            type = URLConnection.guessContentTypeFromName(path);
        return type != null ? type : "application/octet-stream";
    }

    /**
     * Optional GraphQL text fields are stored as "" instead of null.
     */
    public static String handleNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Optional GraphQL flags are stored as false instead of null.
     */
    public static Boolean handleNull(Boolean value) {
        return value == null ? Boolean.FALSE : value;
    }

    //********************************************************************************
    //   Connectivity and local reminders
    //********************************************************************************
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Posts the notification after delay ms through LocalNotificationReceiver, which also tracks
     * label. requestCode tells the reminders apart for cancelScheduledNotification.
     */
    public static void scheduleNotification(String label, Notification notification, int delay, int requestCode, int notificationId, int flags) {
        Context context = context();
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.putExtra(LocalNotificationReceiver.NOTIFICATION, notification);
        intent.putExtra(LocalNotificationReceiver.NOTIFICATION_ID, notificationId);
        intent.putExtra(LocalNotificationReceiver.TRACKING_LABEL, label);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent);
    }

    public static void cancelScheduledNotification(int requestCode) {
        Context context = context();
        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    //********************************************************************************
    //   Endpoints
    //********************************************************************************

    /**
     * Base of the REST API; v1.5 lives under getEndPoint() + "v1.5/".
     */
    public static String getEndPoint() {
        return isProduction ? "https://bridge.example/" : "http://bridge-dev.example/";
    }

    /**
     * Base of the hosted payment pages.
     */
    public static String getEndPointPayment() {
        return "http://pay.healthpay.example/";
    }

    //********************************************************************************
    //   Session
    //********************************************************************************
    private static String getString(String key) {
        return SharedPreference.Get(context(), key, String.class);
    }

    private static void saveString(String key, String value) {
        SharedPreference.Save(context(), key, value);
    }

    /**
     * The session token that the WebView requests and the prescription image URLs carry.
     */
    public static String getToken() {
        return getString(KEY_TOKEN);
    }

    /**
     * The session token that API and LinkPayAPI send (X-API-Token, Authorization: Bearer).
     */
    public static String getTokenAuth() {
        return getString(KEY_TOKEN_AUTH);
    }

    /**
     * Token of a GraphQL sign-in (access_token); it is the session token everywhere.
     */
    public static void setTokenAuth(String token) {
        saveString(KEY_TOKEN_AUTH, token);
        saveString(KEY_TOKEN, token);
    }

    /**
     * Token of a REST sign-in (baseToken); it is the session token everywhere.
     */
    public static void setBaseToken(String token) {
        saveString(KEY_TOKEN, token);
        saveString(KEY_TOKEN_AUTH, token);
    }

    public static String getIdentifier() {
        return getString(KEY_IDENTIFIER);
    }

    public static void setIdentifier(String identifier) {
        saveString(KEY_IDENTIFIER, identifier);
    }

    /**
     * Push registration id; null until one is registered.
     */
    public static String getGCMToken() {
        return getString(KEY_GCM_TOKEN);
    }

    public static void setGCMToken(String token) {
        saveString(KEY_GCM_TOKEN, token);
    }

    public static String getDeviceId() {
        return getString(KEY_DEVICE_ID);
    }

    public static void setDeviceId(String deviceId) {
        saveString(KEY_DEVICE_ID, deviceId);
    }

    /**
     * Local clock minus server clock, in seconds.
     */
    public static void setDeltaTime(long deltaTime) {
        SharedPreference.Save(context(), KEY_DELTA_TIME, deltaTime);
    }

    /**
     * The signed-in user, or null.
     */
    public static User getUser() {
        Context context = context();
        return SharedPreference.Get(context, context.getString(R.string.user_data), User.class);
    }

    public static boolean isLoggedIn() {
        return getUser() != null;
    }

    //********************************************************************************
    //   Settings sent by the server (API.ping)
    //********************************************************************************
    public static String getShareCouponText() {
        return handleNull(getString(KEY_SHARE_COUPON_TEXT));
    }

    public static void setShareCouponText(String text) {
        saveString(KEY_SHARE_COUPON_TEXT, text);
    }

    public static String getCartText() {
        return getString(KEY_CART_TEXT);
    }

    public static void setCartText(String text) {
        saveString(KEY_CART_TEXT, text);
    }

    public static String getHomeBannerUrl() {
        return getString(KEY_HOME_BANNER_URL);
    }

    public static void setHomeBannerUrl(String url) {
        saveString(KEY_HOME_BANNER_URL, url);
    }

    /**
     * The home banners of the last ping; an empty list when none were sent.
     */
    public static List<OrdersListBanners> getHomeBanners() {
        OrdersListBanners[] banners = SharedPreference.Get(context(), KEY_HOME_BANNERS, OrdersListBanners[].class);
        return banners == null ? new ArrayList<OrdersListBanners>() : new ArrayList<>(Arrays.asList(banners));
    }

    public static void setHomeBanners(List<OrdersListBanners> banners) {
        SharedPreference.Save(context(), KEY_HOME_BANNERS, banners);
    }

    public static void setOrdersListBannerUrl(String url) {
        saveString(KEY_ORDERS_LIST_BANNER_URL, url);
    }

    /**
     * Stores the banners and hands them to the listeners that were waiting for them.
     */
    public static void setOrdersListBanners(List<OrdersListBanners> banners) {
        SharedPreference.Save(context(), KEY_ORDERS_LIST_BANNERS, banners);
        List<OrdersListBannersReady> waiting = new ArrayList<>(pendingOrdersListBanners);
        pendingOrdersListBanners.clear();
        for (OrdersListBannersReady listener : waiting) {
            listener.ordersListBannersReady(new ArrayList<>(banners));
        }
    }

    /**
     * Gives the listener the stored banners now, or once API.ping has stored some.
     */
    public static void getOrdersListBanners(OrdersListBannersReady listener) {
        OrdersListBanners[] banners = SharedPreference.Get(context(), KEY_ORDERS_LIST_BANNERS, OrdersListBanners[].class);
        if (banners != null) {
            listener.ordersListBannersReady(new ArrayList<>(Arrays.asList(banners)));
        } else {
            pendingOrdersListBanners.add(listener);
        }
    }

    public static String getActivePromoCode() {
        return getString(KEY_ACTIVE_PROMO_CODE);
    }

    public static void setActivePromoCode(String code) {
        saveString(KEY_ACTIVE_PROMO_CODE, code);
    }

    /**
     * Shipping fee shown before an order has its own; 0 until the server sends one.
     */
    public static float getDefaultShippingFee() {
        Float fee = SharedPreference.Get(context(), KEY_DEFAULT_SHIPPING_FEE, Float.class);
        return fee == null ? 0f : fee;
    }

    public static void setDefaultShippingFee(Float fee) {
        SharedPreference.Save(context(), KEY_DEFAULT_SHIPPING_FEE, fee);
    }

    public static void setKontesIbuPintarFlag(Boolean flag) {
        SharedPreference.Save(context(), KEY_KONTES_IBU_PINTAR, flag);
    }

    public static void setUpdateApp(Boolean update) {
        SharedPreference.Save(context(), KEY_UPDATE_APP, update);
    }

    /**
     * The info items of the last ping; null clears them.
     */
    public static void setInfo(List<?> info) {
        if (info == null) SharedPreference.Clear(context(), KEY_INFO);
        else SharedPreference.Save(context(), KEY_INFO, info);
    }

    /**
     * Page that AdsActivity shows; null when the last ping had none.
     */
    public static String getPopupUrl() {
        return getString(KEY_POPUP_URL);
    }

    public static void setPopupUrl(String url) {
        if (url == null) SharedPreference.Clear(context(), KEY_POPUP_URL);
        else saveString(KEY_POPUP_URL, url);
    }

    /**
     * Number of items in the server cart as last reported, e.g. "3"; null before any report.
     */
    public static String getCartCount() {
        return getString(KEY_CART_COUNT);
    }

    public static void setCartCount(String count) {
        saveString(KEY_CART_COUNT, count);
    }

    /**
     * SKUs of the promo catalogue, or null when none are stored.
     */
    public static List<String> getPromoItems() {
        String[] items = SharedPreference.Get(context(), KEY_PROMO_ITEMS, String[].class);
        return items == null ? null : new ArrayList<>(Arrays.asList(items));
    }

    //********************************************************************************
    //   Wallet and referral (kept so the next visit can show them at once)
    //********************************************************************************
    public static String getReferralCode() {
        return getString(KEY_REFERRAL_CODE);
    }

    public static void setReferralCode(String code) {
        saveString(KEY_REFERRAL_CODE, code);
    }

    public static void clearReferralCode() {
        SharedPreference.Clear(context(), KEY_REFERRAL_CODE);
    }

    public static String getReferralShareText() {
        return getString(KEY_REFERRAL_SHARE_TEXT);
    }

    public static void setReferralShareText(String text) {
        saveString(KEY_REFERRAL_SHARE_TEXT, text);
    }

    public static void clearReferralShareText() {
        SharedPreference.Clear(context(), KEY_REFERRAL_SHARE_TEXT);
    }

    public static String getReferralInfoText() {
        return getString(KEY_REFERRAL_INFO_TEXT);
    }

    public static void setReferralInfoText(String text) {
        saveString(KEY_REFERRAL_INFO_TEXT, text);
    }

    public static void clearReferralInfoText() {
        SharedPreference.Clear(context(), KEY_REFERRAL_INFO_TEXT);
    }

    public static String getCurrentVoucherValue() {
        return getString(KEY_CURRENT_VOUCHER_VALUE);
    }

    public static void setCurrentVoucherValue(String value) {
        saveString(KEY_CURRENT_VOUCHER_VALUE, value);
    }

    public static void clearCurrentVoucherValue() {
        SharedPreference.Clear(context(), KEY_CURRENT_VOUCHER_VALUE);
    }
}
