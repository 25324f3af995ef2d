/*
 * Drives the app's ordering flows end to end under Robolectric against a stub server: the cart and
 * prescription shipping pages, the native order form, the order history and My Account's orders
 * tab, payment and transfer confirmation, cancellation and reorder. Before each test, setUp starts
 * the server and signs the seeded user in, storing the user record, token and identifier the way
 * the login screen does. Helpers then set up server state directly over HTTP with that token
 * (cartOf, placeCartOrder, nativeOrder, Orders.staffSetStatus), drive screens through AppDriver,
 * and read the outcome back with order() or http(). Most checks wait with AppDriver.idleUntil,
 * because the app's requests answer asynchronously and the assertions must only run once each
 * reply has been handled.
 */
package com.velnemex.prosehat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.velnemex.prosehat.Payment.PaymentActivity;
import com.velnemex.prosehat.Payment.PaymentResult;
import com.velnemex.prosehat.fragment.Orders_Fragment;
import com.velnemex.prosehat.model.Cart;
import com.velnemex.prosehat.model.Drug;
import com.velnemex.prosehat.model.Order;
import com.velnemex.prosehat.model.Prescription;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.stubserver.Orders;
import com.velnemex.prosehat.stubserver.StubServer;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Checkout, orders and prescriptions. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    /**
     * Base for every path passed to http() and for the expected WebView URLs; the URL assertions
     * compare HOST plus a path with what the WebView last loaded, so HOST must equal the base the
     * app builds its pages from.
     */
    private static final String HOST = "http://bridge-dev.example";
    private Application app;
    /**
     * Token of the last signIn, sent by every http() call; tests that assign
     * ShopPagesTest.freshUser() to it make every later helper call act for that user instead.
     */
    private String token;

    @Before
    public void setUp() {
        // The server must be up before signIn, which posts the login to it.
        AppDriver.startServer();
        app = RuntimeEnvironment.getApplication();
        // Every test therefore starts signed in as the seeded user, with its saved addresses and
        // data on the server.
        signIn("siti@prosehat.example", "sehat123");
    }

    /** Signs in through the app's REST login and stores what Login_Activity stores. */
    private void signIn(String email, String password) {
        // Each getX below throws JSONException on a missing field; the catch turns it into an
        // AssertionError so setup fails at once instead of a later step failing for an unclear
        // reason.
        JSONObject reply = AppDriver.signIn(email, password);
        try {
            JSONObject u = reply.getJSONObject("user");
            User user = new User();
            // getDouble also accepts an integer JSON number, so an id sent as a whole number still
            // fits User.id.
            user.id = u.getDouble("id");
            user.name = u.getString("fullname");
            user.email = u.getString("email");
            user.gender = u.getString("gender");
            user.birth = u.getString("birth");
            user.phone = u.getString("phone");
            user.address = u.getString("address");
            user.verified = u.getBoolean("verified");
            // The token is kept only for the test's own requests; the identifier goes to
            // Utilities, where the app's own requests and the photo URL in
            // prescriptionPhotoToOrder read it.
            token = reply.getString("baseToken");
            Utilities.setIdentifier(reply.getString("identifier"));
            // Stored under the user_data key, the same key waitPageRatesAndShares clears to make
            // the app look signed out.
            SharedPreference.Save(app, app.getString(R.string.user_data), user);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A request to the server as the signed-in user; form is name, value pairs or none; a JSON array comes as {"list": [...]}. */
    private JSONObject http(String method, String path, String... form) {
        // Only the path is given by callers; HOST is prefixed here and the stored token added, so
        // each helper call acts for the current user.
        return AppDriver.json(method, HOST + path, token, form);
    }

    /** Empties the user's server cart, then puts the given sku, qty pairs in it. */
    private void cartOf(Object... skuQty) throws Exception {
        // A null data field means the server cart is already empty, so the removal loop is
        // skipped; optJSONArray gives null when items is absent, which the loop condition also
        // covers.
        JSONObject cart = http("GET", "/v2/cart");
        JSONArray items = cart.isNull("data") ? new JSONArray() : cart.getJSONObject("data").optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            // One remove request per line, keyed by sku, so any quantity of that sku goes in a
            // single call.
            http("POST", "/v2/cart/remove", "sku", items.getJSONObject(i).getString("sku"));
        }
        // Arguments come in pairs, sku at i and quantity at i + 1; for ("OBT-0001", 2, "OBT-0002",
        // 1) this sends two addtocart calls with qty "2" and "1". With no arguments the cart is
        // just emptied, as prescriptionThroughNativeForm uses it.
        for (int i = 0; i < skuQty.length; i += 2) {
            // The sku must be a String or the cast throws ClassCastException; the quantity may be
            // any object, since String.valueOf turns it into form text.
            http("POST", "/v2/cart/addtocart", "sku", (String) skuQty[i], "qty", String.valueOf(skuQty[i + 1]));
        }
        // Selecting the home address after filling the cart makes the shipping page start with it,
        // and the courier fees asserted later are the fees for that address.
        http("POST", "/v2/shippingdetail/selectaddress", "id", home());
    }

    /** The id of the user's seeded home address (Jl. Melati No. 5, Kebayoran Baru, Jakarta Selatan), as the address list picks it. */
    private String home() throws Exception {
        // Scans the user's address list for an exact match of the street text; the first match
        // wins, and no match fails the test.
        JSONArray all = http("GET", "/v2/address/all").getJSONArray("data");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("address").equals("Jl. Melati No. 5")) return all.getJSONObject(i).getString("id");
        }
        throw new AssertionError("no home address");
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException when the view is not a TextView and NullPointerException when
        // the id is absent from the activity's layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private JSONObject order(String po) throws Exception {
        // The server's view of one order by purchase-order number; tests read its status, total,
        // type and payment fields from it.
        return http("GET", "/v1.5/order/status/" + po);
    }

    // The cart's shipping page: the page picks the courier, the fee panel shows the total, the
    // order waits for payment and the app opens the order detail with direct payment.
    @Test
    public void cartOrderFromShippingPageGoesToPayment() throws Exception {
        // Two of OBT-0001 and one of OBT-0002, the items the totals below are built from.
        cartOf("OBT-0001", 2, "OBT-0002", 1);
        Activity shipping = AppDriver.launch(new Intent(app, Shipping_Activity.class));
        // The shipping screen must load the server's shipping page into its WebView as soon as it
        // is launched.
        assertEquals(HOST + "/html/detail-kirim.html", shadowOf((WebView) shipping.findViewById(R.id.webView)).getLastLoadedUrl());

        // The page's own request is played through AppDriver with getCart as its callback, and
        // waitForPage blocks until that callback has run, so the total read next reflects the
        // reply.
        AppDriver.pageCalls(shipping, "GET", "/v2/shippingdetail", null, "getCart");
        AppDriver.waitForPage(shipping, "getCart");
        // Before a courier is chosen the panel shows the items only: 2 x 12.000 + 21.000 = 45.000.
        assertEquals("Rp 45.000", text(shipping, R.id.tv_total_pesanan));

        // Choosing courier REG through the page's courier call, which is what makes the order
        // buyable.
        AppDriver.pageCalls(shipping, "POST", "/v2/shippingdetail/courier", "{\"code\":\"REG\"}", "courierCart");
        AppDriver.waitForPage(shipping, "courierCart");
        // 2 x 12.000 + 21.000 (sale price) + JNE Reguler 9.000 within DKI Jakarta
        assertEquals("Rp 54.000", text(shipping, R.id.tv_total_pesanan));

        shipping.findViewById(R.id.btn_pesan).performClick();
        // nextStarted waits up to the given milliseconds for the next started activity and gives
        // null when none starts, as purchaseWaitsUntilPageAllowsIt relies on.
        Intent next = AppDriver.nextStarted(10000);
        assertEquals(OrderDetail_Activity.class.getName(), next.getComponent().getClassName());
        // The order detail is told to go straight to payment.
        assertEquals("yes", next.getStringExtra("directPayment"));
        String po = next.getStringExtra("order_id");
        JSONObject placed = order(po);
        assertEquals("waiting-payment", placed.getString("status"));
        // The server's total agrees with the panel: 45.000 in items plus 9.000 for the courier.
        assertEquals(54000, placed.getInt("total"));
        assertEquals("JNE Reguler", placed.getString("shippingMethod"));
        // After the purchase the shipping screen closes itself, and the server has emptied the
        // cart.
        assertTrue(shipping.isFinishing());
        assertTrue("the cart is emptied", http("GET", "/v2/shippingdetail").isNull("data"));
    }

    // The cart's shipping page with pay on delivery: the order is packed at once, so the app shows Home and the success screen.
    @Test
    public void cashOnDeliveryOrderShowsSuccessScreen() throws Exception {
        // A single item, with the COD courier chosen on the page below.
        cartOf("OBT-0004", 1);
        Activity shipping = AppDriver.launch(new Intent(app, Shipping_Activity.class));
        AppDriver.pageCalls(shipping, "POST", "/v2/shippingdetail/courier", "{\"code\":\"COD\"}", "courierCart");
        AppDriver.waitForPage(shipping, "courierCart");

        shipping.findViewById(R.id.btn_pesan).performClick();
        // Two activities start, in this order; each nextStarted call takes the next one, so the
        // order of the two checks matters.
        Intent home = AppDriver.nextStarted(10000);
        assertEquals(Home_Activity.class.getName(), home.getComponent().getClassName());
        assertEquals(SuccesOrderActivity.class.getName(), AppDriver.nextStarted(1000).getComponent().getClassName());
    }

    // The purchase button does nothing while the page has not made the order buyable (no courier yet).
    @Test
    public void purchaseWaitsUntilPageAllowsIt() throws Exception {
        // No courier is chosen in this test, so the page has not made the order buyable.
        cartOf("OBT-0005", 1);
        Activity shipping = AppDriver.launch(new Intent(app, Shipping_Activity.class));
        AppDriver.pageCalls(shipping, "GET", "/v2/shippingdetail", null, "getCart");
        AppDriver.waitForPage(shipping, "getCart");
        shipping.findViewById(R.id.btn_pesan).performClick();
        // Nothing starts within half a second of the click, and the screen stays open.
        assertEquals(null, AppDriver.nextStarted(500));
        assertFalse(shipping.isFinishing());
    }

    // The success screen's buttons.
    @Test
    public void successScreenButtons() {
        Activity success = AppDriver.launch(new Intent(app, SuccesOrderActivity.class));
        // The orders button opens My Account on its orders tab, which the status extra selects.
        success.findViewById(R.id.btn_pesanan).performClick();
        Intent account = AppDriver.nextStarted(1000);
        assertEquals(MyAccount_Activity.class.getName(), account.getComponent().getClassName());
        assertEquals(MyAccount_Activity.PESANAN, account.getStringExtra("status"));

        // A second success screen serves the remaining two buttons.
        success = AppDriver.launch(new Intent(app, SuccesOrderActivity.class));
        success.findViewById(R.id.btn_chat_maya).performClick();
        assertEquals(TanyaProSehat_Activity.class.getName(), AppDriver.nextStarted(1000).getComponent().getClassName());

        // Closing finishes the success screen.
        success.findViewById(R.id.btn_close).performClick();
        assertTrue(success.isFinishing());
    }

    /** All texts of the view tree, joined. */
    private static String texts(View v) {
        // Depth-first walk: a TextView's text comes before its children's, each followed by a
        // newline; EditText and Button are TextViews and count too, other leaf views add nothing.
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static String latestDialogText() {
        // Gives an empty string when no dialog has been shown, so contains checks simply stay
        // false while a test waits for one.
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    /** The camera app's part: it writes a photo to the EXTRA_OUTPUT address and answers OK. */
    private void takePhoto(Activity a) throws Exception {
        // The capture intent must have been started within a second of the camera tap.
        Intent capture = AppDriver.nextStarted(1000);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // content://<pkg>.provider/camera/<name> is the file <external files>/camera/<name> (res/xml provider paths)
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // FileOutputStream needs the camera directory to exist already; it is expected to have
        // been made before the capture intent was sent.
        File file = new File(app.getExternalFilesDir(null), "camera/" + out.getLastPathSegment());
        try (OutputStream o = new FileOutputStream(file)) {
            // A blank 640 x 480 JPEG at quality 90; its content does not matter, only that it is a
            // valid JPEG, which the server later serves back as image/jpeg.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // The result carries no data Intent because the photo was written to the EXTRA_OUTPUT
        // location.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
    }

    // A prescription: a photo from the camera, the diagnosis, Next (prescription/checkout), then the
    // prescription shipping page and the multipart purchase; the pharmacist verifies the order next.
    @Test
    public void prescriptionPhotoToOrder() throws Exception {
        // With the camera permission granted, the camera tap goes straight to the capture intent
        // instead of a permission prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        // FileProvider caches each authority's roots statically, but every Robolectric test has new app directories.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        Activity pres = AppDriver.launch(new Intent(app, Prescription_Activity.class));
        pres.findViewById(R.id.llCamera).performClick();
        takePhoto(pres);
        // The photo grid becomes visible once a photo has been taken.
        assertEquals(View.VISIBLE, pres.findViewById(R.id.prescription_images).getVisibility());
        ((EditText) pres.findViewById(R.id.prescription_txtDiagnosis)).setText("Radang tenggorokan");
        pres.findViewById(R.id.btnNext).performClick();
        // Next leads to the prescription shipping screen, whose intent is launched below.
        Intent next = AppDriver.nextStarted(10000);
        assertEquals(Shipping_Prescription_Activity.class.getName(), next.getComponent().getClassName());

        Activity shipping = AppDriver.launch(next);
        // The address is chosen through the prescription endpoint after the screen is up; the
        // courier call below is priced for it.
        http("POST", "/v2/prescription/selectaddress", "id", home());
        assertEquals(HOST + "/html/prescription-detail-kirim.html", shadowOf((WebView) shipping.findViewById(R.id.webView)).getLastLoadedUrl());
        AppDriver.pageCalls(shipping, "POST", "/v2/prescription/courier", "{\"code\":\"YES\"}", "courierCart");
        AppDriver.waitForPage(shipping, "courierCart");
        // The fee panel shows the total the server computed for courier YES at the home address.
        assertEquals("Rp 18.000", text(shipping, R.id.tv_total_pesanan));
        shipping.findViewById(R.id.btn_pesan).performClick();
        assertEquals(Home_Activity.class.getName(), AppDriver.nextStarted(10000).getComponent().getClassName());
        assertEquals(SuccesOrderActivity.class.getName(), AppDriver.nextStarted(1000).getComponent().getClassName());

        // The test takes the first row of page 1 as the order just placed, so it relies on the
        // newest order being listed first.
        JSONObject placed = http("GET", "/v2/order?page=1").getJSONArray("data").getJSONObject(0);
        assertEquals("prescription", placed.getString("type"));
        assertEquals("order-verify", placed.getString("status"));
        assertEquals("Radang tenggorokan", placed.getString("diagnosis"));
        // Exactly one photo was taken, so exactly one prescription image belongs to the order.
        assertEquals(1, placed.getJSONArray("prescriptions").length());
        // the photo as the order screens load it: <url>/<token>/<identifier>/<build>/android
        HttpURLConnection photo = (HttpURLConnection) new URL(placed.getJSONArray("prescriptions").getString(0) + "/"
                + Utilities.getToken() + "/" + Utilities.getIdentifier() + "/" + API.getAppBuild() + "/android").openConnection();
        // A 200 reply of type image/jpeg shows the uploaded photo is stored and served with the
        // same query parts the app appends.
        assertEquals(200, photo.getResponseCode());
        assertEquals("image/jpeg", photo.getContentType());
    }

    /** The gallery's part: the user picks a photo, which comes back as the result's data URI. */
    private void pickFromGallery(Activity pres) throws Exception {
        pres.findViewById(R.id.llGallery).performClick();
        // The gallery tap opens a chooser within a second.
        Intent pick = AppDriver.nextStarted(1000);
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        // The picked image sits in the cache directory and comes back as a file Uri in the
        // result's data, as a gallery app would return it.
        File picked = new File(app.getCacheDir(), "resep.jpg");
        try (OutputStream o = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(pres).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    // A prescription from the gallery, with a coupon that the prescription order then carries.
    @Test
    public void prescriptionFromGalleryWithCoupon() throws Exception {
        // Storage permission is granted so the gallery tap opens the chooser without a prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity pres = AppDriver.launch(new Intent(app, Prescription_Activity.class));
        ((EditText) pres.findViewById(R.id.txtCouponCode)).setText("ongkirgratis");
        pres.findViewById(R.id.btnUseCoupon).performClick();
        // The coupon is checked on the server; the test waits until the used-coupon panel turns
        // visible.
        AppDriver.idleUntil("coupon", () -> pres.findViewById(R.id.rlCouponUsed).getVisibility() == View.VISIBLE, 10000);
        assertEquals("Gratis ongkos kirim hingga Rp 15.000", text(pres, R.id.txtCouponDescription));

        // The gallery photo is picked after the coupon, so the coupon must survive the photo step
        // and the move to shipping.
        pickFromGallery(pres);
        ((EditText) pres.findViewById(R.id.prescription_txtDiagnosis)).setText("Demam");
        pres.findViewById(R.id.btnNext).performClick();
        // The started intent is launched directly, which is the prescription shipping screen.
        Activity shipping = AppDriver.launch(AppDriver.nextStarted(10000));
        http("POST", "/v2/prescription/selectaddress", "id", home());
        AppDriver.pageCalls(shipping, "POST", "/v2/prescription/courier", "{\"code\":\"REG\"}", "courierCart");
        AppDriver.waitForPage(shipping, "courierCart");
        // JNE Reguler 9.000, taken off by the coupon
        assertEquals("Rp 0", text(shipping, R.id.tv_total_pesanan));
    }

    // An unknown coupon is refused with the app's dialog and nothing is stored.
    @Test
    public void invalidCouponRefused() {
        Activity pres = AppDriver.launch(new Intent(app, Prescription_Activity.class));
        ((EditText) pres.findViewById(R.id.txtCouponCode)).setText("BUKANKUPON");
        pres.findViewById(R.id.btnUseCoupon).performClick();
        // A refused coupon is shown in the app's dialog; latestDialogText keeps the wait going
        // until that dialog's text appears.
        AppDriver.idleUntil("refusal", () -> latestDialogText().contains("Kupon yang Anda masukkan tidak valid."), 10000);
        // The used-coupon panel stays hidden and no current coupon is stored in preferences.
        assertEquals(View.GONE, pres.findViewById(R.id.rlCouponUsed).getVisibility());
        assertEquals(null, SharedPreference.Get(app, app.getString(R.string.currentCoupon), String.class));
    }

    /** Taps opener until its bottom sheet lists label, then picks that row, as the user does. */
    private static void pickFromSheet(View opener, String label) {
        // One-element arrays, because a lambda may only capture effectively final locals but still
        // has to record what it found.
        final View[] row = new View[1];
        final int[] pos = new int[1];
        AppDriver.idleUntil("sheet row " + label, () -> {
            // The opener is tapped on every try, since the sheet's rows may still be loading; a
            // try that misses dismisses its dialog so the next try opens a fresh one.
            opener.performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            AbsListView list = d == null ? null : AppDriver.find(d.getWindow().getDecorView(), AbsListView.class);
            ListAdapter a = list == null ? null : list.getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                // A row built with a null convertView is used only to read its text;
                // performItemClick then passes position and adapter id, which runs the list's item
                // click listener as a tap would.
                View v = a.getView(i, null, list);
                if (texts(v).contains(label)) {
                    row[0] = v;
                    pos[0] = i;
                    list.performItemClick(v, i, a.getItemId(i));
                    return true;
                }
            }
            if (d != null) d.dismiss();
            // Returning false tells idleUntil to idle the looper and try again until the 10-second
            // limit.
            return false;
        }, 10000);
    }

    /** A cart order placed on the shipping page (the page's calls), with that courier and payment method. */
    private String placeCartOrder(String courier, String payment) throws Exception {
        // One OBT-0002 in the cart; courier, payment method and purchase are then sent as the
        // shipping page would send them, with no UI involved.
        cartOf("OBT-0002", 1);
        http("POST", "/v2/shippingdetail/courier", "code", courier);
        http("POST", "/v2/shippingdetail/payment", "method", payment);
        // The new purchase-order number comes back inside the reply's data object.
        return http("POST", "/v2/shippingdetail/purchase").getJSONObject("data").getString("po");
    }

    /** A native order form's order/new (what ShippingDetails_Fragment sends). */
    private String nativeOrder() throws Exception {
        // Three of OBT-0001 to JNE Reguler with subscription interval 0; the order/new reply
        // carries the po at its top level, unlike the v2 purchase reply.
        return http("POST", "/v1.5/order/new", "buyer_name", "SITI RAHMAWATI", "buyer_phone", "081234567801",
                "buyer_is_patient", "Y", "patient_name", "SITI RAHMAWATI", "patient_gender", "F", "patient_birth", "1990-04-12",
                "buyer_is_recipient", "Y", "recipient_name", "SITI RAHMAWATI", "recipient_phone", "081234567801",
                "shipping_method", "JNE Reguler", "shipping_code", "REG", "address", "JL. MELATI NO. 5", "note", "",
                "coupon", "", "subscription_interval", "0", "province", "DKI Jakarta", "city", "Jakarta Selatan",
                "district", "Tebet", "items[0][sku]", "OBT-0001", "items[0][qty]", "3").getString("po");
    }

    /** The order history (drawer "orders"), then CEK on the order's row, then waits until ready holds. */
    private OrderList_Activity orderDetails(String po, Predicate<OrderList_Activity> ready) {
        // Opens the order history list screen.
        OrderList_Activity list = AppDriver.launch(new Intent(app, OrderList_Activity.class));
        // The list is searched until the order's row shows up, because the history loads from the
        // server after launch.
        ListView lv = list.findViewById(R.id.orderlistlist_list);
        final View[] check = new View[1];
        AppDriver.idleUntil("order row " + po, () -> {
            ListAdapter a = lv.getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                // Rows that are not Order items are skipped by the instanceof check before the
                // cast.
                if (a.getItem(i) instanceof Order && po.equals(((Order) a.getItem(i)).details.purchaseOrderId)) {
                    // The CEK button is taken from a freshly built row view for that position.
                    check[0] = a.getView(i, null, lv).findViewById(R.id.list_order_btnCheck);
                    return true;
                }
            }
            return false;
        }, 10000);
        // After the tap the detail loads asynchronously; the caller's ready predicate says when it
        // has been drawn.
        check[0].performClick();
        // The same activity shows the detail, so the returned list activity is where callers find
        // the detail's views.
        AppDriver.idleUntil("details of " + po, () -> ready.test(list), 10000);
        return list;
    }

    private static boolean action(Activity a, String label) {
        // btnLanjutkan is null while the detail layout is not showing yet, which the null check
        // turns into false.
        TextView b = a.findViewById(R.id.btnLanjutkan);
        // True only when the button is visible and its text equals the label exactly, so a button
        // still showing an earlier action does not count.
        return b != null && b.getVisibility() == View.VISIBLE && label.contentEquals(b.getText());
    }

    // The native order form: region sheets, payment type, shipping method and its price list, order/new,
    // then the wait page while the pharmacy verifies.
    @Test
    public void nativeOrderFormPlacesOrder() throws Exception {
        // The server cart is filled for the order, and a matching local Cart is saved below, since
        // the form is started in cart mode from what is stored in preferences.
        cartOf("OBT-0001", 3);
        Cart cart = new Cart();
        cart.items = new ArrayList<>();
        Cart.CartItem item = cart.instantiateCartItem();
        item.drug = new Drug();
        item.drug.sku = "OBT-0001";
        item.drug.name = "Paracetamol 500 mg";
        item.drug.packaging = "Strip 10 tablet";
        item.qty = 3;
        cart.items.add(item);
        SharedPreference.Save(app, app.getString(R.string.currentCart), cart);
        // The order mode is saved before launch so the form starts in cart mode.
        SharedPreference.Save(app, app.getString(R.string.cache_current_ordermode), NewOrder_Activity.MODE_CART);
        // cartTotal is the items' value, 3 x 12.000 = 36.000.
        Activity form = AppDriver.launch(new Intent(app, NewOrder_Activity.class).putExtra("cartTotal", 36000f));
        // Three price rows are expected for the cart's shipping.
        fillShipping(form, 3);

        form.findViewById(R.id.rlNext).performClick();
        // The wait page is recognised by the action bar title it sets.
        AppDriver.idleUntil("wait page", () -> "Tunggu Konfirmasi".contentEquals(((NewOrder_Activity) form).getSupportActionBar().getTitle()), 10000);
        // The form caches the new order, which gives the test its purchase-order number.
        Order cached = SharedPreference.Get(app, app.getString(R.string.cache_current_order), Order.class);
        JSONObject placed = order(cached.details.purchaseOrderId);
        assertEquals("order-verify", placed.getString("status"));
        // 3 x 12.000 + JNE Reguler 9.000
        assertEquals(45000, placed.getInt("total"));
        // The wait page shows the order's number.
        assertTrue(texts(form.getWindow().getDecorView()).contains("Pesanan #" + cached.details.purchaseOrderId));
    }

    /** The form's region sheets (DKI Jakarta, Jakarta Selatan, Tebet), online payment and JNE Reguler; prices rows expected. */
    private static void fillShipping(Activity form, int prices) {
        // Province, city and district are picked in this order; pickFromSheet keeps tapping until
        // each sheet lists its row.
        pickFromSheet(form.findViewById(R.id.order_txt_provinsi), "DKI Jakarta");
        pickFromSheet(form.findViewById(R.id.order_txt_kota), "Jakarta Selatan");
        pickFromSheet(form.findViewById(R.id.order_txt_kecamatan), "Tebet");
        CheckBox online = form.findViewById(R.id.check_bayar_online);
        // isShown also needs every ancestor visible, so this waits until the payment choices are
        // really on screen before checking online payment.
        AppDriver.idleUntil("payment types", () -> online.getVisibility() == View.VISIBLE && online.isShown(), 10000);
        online.setChecked(true);
        pickFromSheet(form.findViewById(R.id.order_txt_shipping), "JNE Reguler");
        RecyclerView list = form.findViewById(R.id.listViewPrice);
        // The expected row count differs by mode: 3 for the cart order, 2 for the prescription.
        AppDriver.idleUntil("price list", () -> list.getAdapter().getItemCount() == prices, 10000);
    }

    // A prescription sent while signed out continues, after sign-in (mode "order"), in the native form:
    // v1.5 order/prescription with the photo.
    @Test
    public void prescriptionThroughNativeForm() throws Exception {
        // Called with no pairs, cartOf only empties the server cart, so the order holds nothing
        // but the prescription.
        cartOf();
        File photo = new File(app.getCacheDir(), "resep-form.jpg");
        try (OutputStream o = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // A prescription with a diagnosis and one photo is cached, and the mode is set to
        // prescription, before the form is launched.
        Prescription recipe = new Prescription();
        recipe.diagnosis = "Asma";
        recipe.images.add(photo);
        SharedPreference.Save(app, app.getString(R.string.cache_recipe), recipe);
        SharedPreference.Save(app, app.getString(R.string.cache_current_ordermode), NewOrder_Activity.MODE_PRESCRIPTION);
        Activity form = AppDriver.launch(new Intent(app, NewOrder_Activity.class));
        // The prescription form expects two price rows.
        fillShipping(form, 2);
        form.findViewById(R.id.rlNext).performClick();
        AppDriver.idleUntil("wait page", () -> "Tunggu Konfirmasi".contentEquals(((NewOrder_Activity) form).getSupportActionBar().getTitle()), 10000);
        Order cached = SharedPreference.Get(app, app.getString(R.string.cache_current_order), Order.class);
        JSONObject placed = order(cached.details.purchaseOrderId);
        // The server records a prescription order with the diagnosis and the one photo sent from
        // the form.
        assertEquals("prescription", placed.getString("type"));
        assertEquals("Asma", placed.getString("diagnosis"));
        assertEquals(1, placed.getJSONArray("prescriptions").length());
    }

    // The form refuses to send before a region is chosen.
    @Test
    public void nativeOrderFormNeedsRegion() {
        // An empty cart and no region chosen; Next must stop at the province check and show its
        // toast.
        Cart cart = new Cart();
        cart.items = new ArrayList<>();
        SharedPreference.Save(app, app.getString(R.string.currentCart), cart);
        SharedPreference.Save(app, app.getString(R.string.cache_current_ordermode), NewOrder_Activity.MODE_CART);
        Activity form = AppDriver.launch(new Intent(app, NewOrder_Activity.class));
        form.findViewById(R.id.rlNext).performClick();
        assertEquals(app.getString(R.string.masukkan_alamat_province), ShadowToast.getTextOfLatestToast());
    }

    // The pharmacy has verified the order; the user checks the total and confirms, then pays.
    @Test
    public void confirmVerifiedOrderGoesToPayment() throws Exception {
        // The stub server moves the order to order-conf, the state in which the user may confirm
        // it.
        String po = nativeOrder();
        Orders.staffSetStatus(po, "order-conf");
        // The detail is ready when its action button reads the check-total label.
        OrderList_Activity list = orderDetails(po, a -> action(a, "Cek total biaya"));
        list.findViewById(R.id.btnLanjutkan).performClick();
        Intent confirm = AppDriver.nextStarted(1000);
        // The confirm page is opened with page set to confirm.
        assertEquals("confirm", confirm.getStringExtra("page"));
        Activity page = AppDriver.launch(confirm);
        assertTrue(texts(page.getWindow().getDecorView()).contains("Pesanan #" + po));
        // The page shows the order's number and its total of 45.000, that is 3 x 12.000 + 9.000.
        assertTrue(texts(page.getWindow().getDecorView()).contains("Rp 45.000"));
        page.findViewById(R.id.btnNext).performClick();
        assertEquals(PaymentActivity.class.getName(), AppDriver.nextStarted(10000).getComponent().getClassName());
        // Confirming moves the order on the server from order-conf to waiting-payment.
        assertEquals("waiting-payment", order(po).getString("status"));
    }

    // Cancelling the verified order after the prompt.
    @Test
    public void cancelVerifiedOrder() throws Exception {
        String po = nativeOrder();
        Orders.staffSetStatus(po, "order-conf");
        OrderList_Activity list = orderDetails(po, a -> action(a, "Cek total biaya"));
        list.findViewById(R.id.btnLanjutkan).performClick();
        Activity page = AppDriver.launch(AppDriver.nextStarted(1000));
        page.findViewById(R.id.btnCancel).performClick();
        // The cancel prompt's Yes button sends the cancellation.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // Success is seen in the toast; the order then has the user-cancelled status and the page
        // closes.
        AppDriver.idleUntil("cancelled", () -> "Pesanan telah dibatalkan".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("cancelled-user", order(po).getString("status"));
        assertTrue(page.isFinishing());
    }

    // An order the pharmacy has not verified can't be confirmed.
    @Test
    public void unverifiedOrderCannotBeConfirmed() throws Exception {
        String po = nativeOrder();
        // Confirmation is sent straight to the server while the order is still order-verify; it is
        // refused and the status does not change.
        JSONObject refused = http("POST", "/v1.5/order/confirm", "po", po);
        assertEquals("error", refused.getString("status"));
        assertEquals("order-verify", order(po).getString("status"));
    }

    // The wait page after the order: rating and sharing the text of the ping that follows the sign-in
    // on a Home opened signed out.
    @Test
    public void waitPageRatesAndShares() throws Exception {
        // Clearing the stored user and both token keys makes Home start as if signed out.
        for (String key : new String[]{app.getString(R.string.user_data), "token", "tokenAuth"})
            SharedPreference.Clear(app, key);
        ActivityController<Home_Activity> home = Robolectric.buildActivity(Home_Activity.class).setup();
        // A Home started signed out first starts AdsActivity.
        assertEquals(AdsActivity.class.getName(), AppDriver.nextStarted(10000).getComponent().getClassName());
        signIn("siti@prosehat.example", "sehat123");
        // The pause and resume let Home react to the sign-in done meanwhile; the wallet ping's
        // referral code must then show up in the share text.
        home.pause().resume();
        String code = http("GET", "/v2/wallet/ping").getJSONObject("data").getString("referralCode");
        AppDriver.idleUntil("share text", () -> Utilities.getShareCouponText().contains(code), 10000);
        String po = nativeOrder();
        // A cached order in order-verify is what the wait page shows and rates.
        Order cached = new Order();
        cached.details.purchaseOrderId = po;
        cached.details.status = "order-verify";
        SharedPreference.Save(app, app.getString(R.string.cache_current_order), cached);
        Activity wait = AppDriver.launch(new Intent(app, NewOrder_Activity.class).putExtra("page", "wait"));
        ((RatingBar) wait.findViewById(R.id.orderconfirm_barRating)).setRating(4f);
        AppDriver.idleUntil("rating saved", () -> app.getString(R.string.feedback).equals(ShadowToast.getTextOfLatestToast()), 10000);

        // Next shares through a chooser wrapping an ACTION_SEND whose text includes the referral
        // code.
        wait.findViewById(R.id.btnNext).performClick();
        Intent chooser = AppDriver.nextStarted(1000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));

        // Back opens My Account on its orders tab.
        wait.findViewById(R.id.btnBack).performClick();
        assertEquals(MyAccount_Activity.PESANAN, AppDriver.nextStarted(1000).getStringExtra("status"));
    }

    // An order to be paid by bank transfer: the user reports the transfer from the order detail.
    @Test
    public void bankTransferConfirmation() throws Exception {
        // Paid by manual bank transfer, so the detail's action reads the continue label.
        String po = placeCartOrder("REG", "BankTransferManual");
        OrderList_Activity list = orderDetails(po, a -> action(a, "Lanjutkan"));
        list.findViewById(R.id.btnLanjutkan).performClick();
        Intent transfer = AppDriver.nextStarted(1000);
        // The transfer page is opened with page set to transfer.
        assertEquals("transfer", transfer.getStringExtra("page"));
        Activity page = AppDriver.launch(transfer);
        // The invoice number loads from the server; a length above 1 treats an empty or
        // single-character text as not yet loaded.
        AppDriver.idleUntil("payment detail", () -> text(page, R.id.tvPaymentInvoiceNumber).length() > 1, 10000);
        ((EditText) page.findViewById(R.id.transfer_txtName)).setText("Siti Rahmawati");
        ((EditText) page.findViewById(R.id.transfer_txtBankName)).setText("BNI");
        ((EditText) page.findViewById(R.id.transfer_txtAccNumber)).setText("0123456789");
        ((EditText) page.findViewById(R.id.transfer_txtAmount)).setText("30000");
        ((TextView) page.findViewById(R.id.transfer_txtDate)).setText("2026-12-17");
        // The destination account is picked from its sheet, and the field then shows the chosen
        // row's text.
        pickFromSheet(page.findViewById(R.id.transfer_txtRekTujuan), "BCA (000-00-00-000)");
        assertEquals("BCA (000-00-00-000)", text(page, R.id.transfer_txtRekTujuan));

        page.findViewById(R.id.btnNext).performClick();
        Intent result = AppDriver.nextStarted(10000);
        assertEquals(PaymentResult.class.getName(), result.getComponent().getClassName());
        // The result screen reports PENDING, and the server records the transfer report as
        // payment-conf with the manual transfer method.
        assertEquals("PENDING", result.getStringExtra("status"));
        assertTrue(page.isFinishing());
        JSONObject paid = order(po);
        assertEquals("payment-conf", paid.getString("status"));
        assertEquals("BankTransferManual", paid.getString("paymentMethod"));
    }

    // A transfer below the order's total is refused with the server's message.
    @Test
    public void transferBelowTotalRefused() throws Exception {
        String po = placeCartOrder("REG", "BankTransferManual");
        Order cached = new Order();
        cached.details.purchaseOrderId = po;
        SharedPreference.Save(app, app.getString(R.string.cache_current_order), cached);
        // Here the transfer page is opened directly with a cached order instead of through the
        // order list.
        Activity page = AppDriver.launch(new Intent(app, NewOrder_Activity.class).putExtra("page", "transfer"));
        ((EditText) page.findViewById(R.id.transfer_txtName)).setText("Siti Rahmawati");
        ((EditText) page.findViewById(R.id.transfer_txtBankName)).setText("BNI");
        ((EditText) page.findViewById(R.id.transfer_txtAccNumber)).setText("0123456789");
        ((EditText) page.findViewById(R.id.transfer_txtAmount)).setText("20000");
        ((TextView) page.findViewById(R.id.transfer_txtDate)).setText("2026-12-17");
        ((TextView) page.findViewById(R.id.transfer_txtRekTujuan)).setText("BRI (0000-00-000000-000)");
        AppDriver.idleUntil("payment detail", () -> text(page, R.id.tvPaymentInvoiceNumber).length() > 1, 10000);
        page.findViewById(R.id.btnNext).performClick();
        // The refusal comes back as a toast with the server's message, the page stays open and the
        // order keeps waiting for payment.
        AppDriver.idleUntil("refusal", () -> ("Jumlah transfer kurang dari total pesanan Rp 30.000").equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(page.isFinishing());
        assertEquals("waiting-payment", order(po).getString("status"));
    }

    // The order history: the filter, and reordering a finished order into the cart.
    @Test
    public void orderHistoryFilterAndReorder() throws Exception {
        // One completed order and one still waiting for payment, to tell the filter's two cases
        // apart.
        String done = placeCartOrder("REG", "DefaultPaymentGateway");
        Orders.staffSetStatus(done, "completed");
        String running = placeCartOrder("REG", "DefaultPaymentGateway");
        OrderList_Activity list = AppDriver.launch(new Intent(app, OrderList_Activity.class));
        ListView lv = list.findViewById(R.id.orderlistlist_list);
        // The test waits until the list holds more than two rows before filtering.
        AppDriver.idleUntil("orders", () -> lv.getAdapter().getCount() > 2, 10000);

        Spinner filter = list.findViewById(R.id.orderlistlist_cmb_filter);
        // Selection 1 is the filter under test; the wait passes once the completed order is listed
        // and the running one is not.
        filter.setSelection(1);
        AppDriver.idleUntil("received filter", () -> {
            ListAdapter a = lv.getAdapter();
            List<String> pos = new ArrayList<>();
            for (int i = 0; i < a.getCount(); i++) if (a.getItem(i) instanceof Order) pos.add(((Order) a.getItem(i)).details.purchaseOrderId);
            return pos.contains(done) && !pos.contains(running);
        }, 10000);

        ListAdapter a = lv.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof Order && done.equals(((Order) a.getItem(i)).details.purchaseOrderId)) {
                TextView again = a.getView(i, null, lv).findViewById(R.id.list_order_btnCheck);
                // A completed order's row button offers reorder instead of CEK.
                assertEquals("PESAN LAGI", again.getText().toString());
                assertEquals(View.VISIBLE, again.getVisibility());
                again.performClick();
                break;
            }
        }
        // Reordering opens the cart page, and the server cart now holds the reordered OBT-0002.
        assertEquals(Cart_Html_Activity.class.getName(), AppDriver.nextStarted(10000).getComponent().getClassName());
        assertEquals("OBT-0002", http("GET", "/v2/cart").getJSONObject("data").getJSONArray("items").getJSONObject(0).getString("sku"));
    }

    // The order detail and its timeline: the courier delivered, the user confirms receipt; asking about the order.
    @Test
    public void orderReceivedFromDetail() throws Exception {
        // Courier YES with the gateway, then the stub server steps the order through paid, making
        // and en-route, one status at a time.
        String po = placeCartOrder("YES", "DefaultPaymentGateway");
        Orders.staffSetStatus(po, "paid");
        Orders.staffSetStatus(po, "making");
        Orders.staffSetStatus(po, "en-route");
        // An en-route order's detail offers the received action, and the detail shows the order's
        // number.
        OrderList_Activity list = orderDetails(po, a -> action(a, "Pesanan diterima"));
        assertEquals("Pesanan #" + po, text(list, R.id.orderlistdetail_txtOrderNumber));
        list.findViewById(R.id.btnLanjutkan).performClick();
        // After the tap the received note appears and the server marks the order completed.
        AppDriver.idleUntil("received", () -> list.findViewById(R.id.orderlistdetail_txtReceived).getVisibility() == View.VISIBLE, 10000);
        assertEquals("completed", order(po).getString("status"));

        // Asking about the order opens the chat with the purchase-order number in its name extra.
        list.findViewById(R.id.orderBtnHubungiCs).performClick();
        Intent ask = AppDriver.nextStarted(1000);
        assertEquals(TanyaProSehat_Activity.class.getName(), ask.getComponent().getClassName());
        assertEquals(po, ask.getStringExtra("name"));
    }

    // My Account's orders tab (v2 order?page=1), CEK, and the HTML order detail with its fee panel.
    @Test
    public void ordersTabOpensHtmlDetail() throws Exception {
        String po = placeCartOrder("REG", "DefaultPaymentGateway");
        // My Account opened on its orders tab through the status extra.
        Activity account = AppDriver.launch(new Intent(app, MyAccount_Activity.class).putExtra("status", MyAccount_Activity.PESANAN));
        RecyclerView rv = account.findViewById(R.id.recycler_view);
        final View[] cek = new View[1];
        AppDriver.idleUntil("orders tab", () -> {
            // Only rows laid out as children of the RecyclerView are searched, so the order must
            // be among the first rows on screen.
            for (int i = 0; i < rv.getChildCount(); i++) {
                View row = rv.getChildAt(i);
                TextView id = row.findViewById(R.id.tv_order_id);
                if (id != null && id.getText().toString().contains(po)) {
                    cek[0] = row.findViewById(R.id.btn_action);
                    return true;
                }
            }
            return false;
        }, 10000);
        // A waiting order's row offers CEK, which opens the HTML order detail for that order id.
        assertEquals("CEK", ((TextView) cek[0]).getText().toString());
        cek[0].performClick();
        Intent detail = AppDriver.nextStarted(1000);
        assertEquals(OrderDetail_Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals(po, detail.getStringExtra("order_id"));

        Activity page = AppDriver.launch(detail);
        // The detail page is loaded with the order id in its query, and file URLs are not given
        // universal access.
        assertEquals(HOST + "/html/order-detail.html?order_id=" + po, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertFalse(((WebView) page.findViewById(R.id.webView)).getSettings().getAllowUniversalAccessFromFileURLs());
        AppDriver.pageCalls(page, "GET", "/v2/order/detail/" + po, null, "orderCart");
        AppDriver.waitForPage(page, "orderCart");
        // The detail's fee panel shows 30.000, that is 21.000 plus 9.000 for JNE Reguler.
        assertEquals("Rp 30.000", text(page, R.id.tv_total_pesanan));
    }

    // The shipping page's address link opens the address list (no animation); the chosen address changes the
    // couriers and fees on the page.
    @Test
    public void shippingPageAddressFromAddressList() throws Exception {
        cartOf("OBT-0001", 1);
        Activity shipping = AppDriver.launch(new Intent(app, Shipping_Activity.class));
        WebView wv = shipping.findViewById(R.id.webView);
        // The page's navigation to the app's own address link is played through the WebView
        // client, which is where such links are caught.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "prosehat://address?act=select&api=shippingdetail");
        Intent open = AppDriver.nextStarted(1000);
        // The address list is opened with the no-animation flag set; the mask checks that one flag
        // whatever other flags the intent has.
        assertEquals(Intent.FLAG_ACTIVITY_NO_ANIMATION, open.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Activity addresses = AppDriver.launch(open);
        assertEquals(AddressList_Activity.class, addresses.getClass());
        RecyclerView rv = addresses.findViewById(R.id.recycler_view);
        final View[] kantor = new View[1];
        AppDriver.idleUntil("addresses", () -> {
            for (int i = 0; i < rv.getChildCount(); i++) {
                // Every row is checked; the pick button of the office address row is kept once
                // found.
                if (texts(rv.getChildAt(i)).contains("Medan Merdeka")) kantor[0] = rv.getChildAt(i).findViewById(R.id.btn_pilih);
            }
            return kantor[0] != null;
        }, 10000);
        kantor[0].performClick();
        // Choosing an address finishes the address list.
        AppDriver.idleUntil("address chosen", addresses::isFinishing, 10000);

        AppDriver.pageCalls(shipping, "POST", "/v2/shippingdetail/courier", "{\"code\":\"SAMEDAY\"}", "courierCart");
        AppDriver.waitForPage(shipping, "courierCart");
        // Jakarta Pusat: GoSend Same Day serves only the pharmacy's own city
        assertTrue(AppDriver.latestPageReply(shipping).contains("Kurir tidak melayani alamat ini"));
        AppDriver.pageCalls(shipping, "POST", "/v2/shippingdetail/courier", "{\"code\":\"YES\"}", "courierYesCart");
        AppDriver.waitForPage(shipping, "courierYesCart");
        // Courier YES is accepted there, and the server's shipping detail now carries the address
        // named Kantor.
        assertEquals("Rp 30.000", text(shipping, R.id.tv_total_pesanan));
        JSONObject chosen = http("GET", "/v2/shippingdetail").getJSONObject("data").getJSONObject("address");
        assertEquals("Kantor", chosen.getString("name"));
    }

    // The order detail of a subscription: the detail cancels it through order/cancel/subscription.
    @Test
    public void cancelSubscriptionFromDetail() throws Exception {
        // Interval 30 makes this a subscription, so the reply has status subscription and a
        // subscriptionId in place of an ordinary order status.
        JSONObject sub = http("POST", "/v1.5/order/new", "buyer_name", "SITI RAHMAWATI", "buyer_phone", "081234567801",
                "buyer_is_patient", "Y", "patient_name", "SITI RAHMAWATI", "patient_gender", "F", "patient_birth", "1990-04-12",
                "buyer_is_recipient", "Y", "recipient_name", "SITI RAHMAWATI", "recipient_phone", "081234567801",
                "shipping_method", "JNE Reguler", "shipping_code", "REG", "address", "JL. MELATI NO. 5", "coupon", "",
                "subscription_interval", "30", "province", "DKI Jakarta", "city", "Jakarta Selatan", "district", "Tebet",
                "items[0][sku]", "VIT-0001", "items[0][qty]", "1");
        assertEquals("subscription", sub.getString("status"));
        int id = sub.getInt("subscriptionId");
        OrderList_Activity list = AppDriver.launch(new Intent(app, OrderList_Activity.class));
        ListView lv = list.findViewById(R.id.orderlistlist_list);
        final View[] check = new View[1];
        AppDriver.idleUntil("subscription row", () -> {
            ListAdapter a = lv.getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                // The row is matched by subscription id, not by purchase-order number.
                if (a.getItem(i) instanceof Order && ((Order) a.getItem(i)).details.subscriptionId == id) {
                    check[0] = a.getView(i, null, lv).findViewById(R.id.list_order_btnCheck);
                    return true;
                }
            }
            return false;
        }, 10000);
        check[0].performClick();
        // The detail is ready when its number field shows the subscription title.
        AppDriver.idleUntil("details", () -> "Pesanan Langganan".equals(text(list, R.id.orderlistdetail_txtOrderNumber)), 10000);
        View cancel = list.findViewById(R.id.orderlistdetail_btnCancel);
        assertTrue(cancel.isShown());
        // Cancelling asks first; Yes sends the subscription cancel, after which the list view
        // comes back.
        cancel.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        AppDriver.idleUntil("back to list", () -> list.findViewById(R.id.orderlistlist_list) != null, 10000);
        // The order behind the subscription is then cancelled by the user on the server.
        assertEquals("cancelled-user", order(sub.getString("po")).getString("status"));
    }

    // The orders tab's paging: the tab loads the next page of v2 order?page=N as the list nears its end.
    @Test
    public void ordersTabLoadsNextPage() throws Exception {
        // Eleven new orders make more than one page of ten.
        for (int i = 0; i < 11; i++) placeCartOrder("REG", "DefaultPaymentGateway");
        // all is the user's full order count, not just the eleven, so the check holds whatever
        // orders already exist.
        int all = http("GET", "/v1.5/order/list").getJSONArray("list").length();
        Activity account = AppDriver.launch(new Intent(app, MyAccount_Activity.class).putExtra("status", MyAccount_Activity.PESANAN));
        RecyclerView rv = account.findViewById(R.id.recycler_view);
        // The first page must have arrived before scrolling starts.
        AppDriver.idleUntil("first page", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 10, 10000);
        AppDriver.idleUntil("all pages", () -> {
            // Each try scrolls to the last row, which asks for the next page, until every order is
            // listed.
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            return rv.getAdapter().getItemCount() == all;
        }, 20000);
    }

    /** The list of My Account's orders tab. */
    private static RecyclerView ordersTab(MyAccount_Activity account) {
        // The first Orders_Fragment among the attached fragments owns the orders tab's list.
        for (Fragment f : account.getSupportFragmentManager().getFragments()) {
            if (f instanceof Orders_Fragment) return f.getView().findViewById(R.id.recycler_view);
        }
        // Without an attached orders fragment the test fails here.
        throw new AssertionError("no orders tab");
    }

    // Back on the orders tab, its first page is asked for once: each order shows once.
    @Test
    public void ordersTabOpenedAgainShowsEachOrderOnce() throws Exception {
        // A new user, so the two orders below are the only ones the tab can show.
        token = ShopPagesTest.freshUser();
        nativeOrder();
        nativeOrder();
        MyAccount_Activity account = AppDriver.launch(new Intent(app, MyAccount_Activity.class).putExtra("status", MyAccount_Activity.PESANAN));
        AppDriver.idleUntil("orders", () -> ordersTab(account).getAdapter().getItemCount() == 2, 10000);
        ViewPager pager = account.findViewById(R.id.viewpager);
        // Moving the pager away and back to the orders tab, without animation, brings the tab back
        // into view.
        pager.setCurrentItem(0, false);
        pager.setCurrentItem(3, false);
        // About 1.5 seconds of wall time are idled through so any second reply for the first page
        // would already have been applied; the count must still be two.
        long settled = System.currentTimeMillis() + 1500;
        AppDriver.idleUntil("the replies", () -> System.currentTimeMillis() > settled, 5000);
        assertEquals(2, ordersTab(account).getAdapter().getItemCount());
    }

    // A next page the server fails takes its loading row away, and the next scroll asks for it again.
    @Test
    public void ordersTabAsksAgainForAPageThatFailed() throws Exception {
        token = ShopPagesTest.freshUser();
        for (int i = 0; i < 11; i++) nativeOrder();
        // The stub server fails the request for page 2 once.
        StubServer.downOnce("/v2/order?page=2");
        MyAccount_Activity account = AppDriver.launch(new Intent(app, MyAccount_Activity.class).putExtra("status", MyAccount_Activity.PESANAN));
        RecyclerView rv = ordersTab(account);
        AppDriver.idleUntil("the failed page", () -> {
            // The guard skips scrolling while the list is empty, since the last position would
            // then be -1.
            if (rv.getAdapter().getItemCount() > 0) rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            return StubServer.downServed();
        }, 10000);
        // After the failure the loading row is removed, leaving the ten rows of page 1.
        AppDriver.idleUntil("the loading row gone", () -> rv.getAdapter().getItemCount() == 10, 10000);
        rv.scrollToPosition(0);
        // Scrolling back to the top first means the next scroll to the end is a new scroll that
        // asks for page 2 again.
        AppDriver.idleUntil("the list's top", () -> ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition() == 0, 10000);
        AppDriver.idleUntil("the page again", () -> {
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            // Page 2 has been retried once the list holds eleven items and the eleventh's view
            // type shows it is not a loading row.
            return rv.getAdapter().getItemCount() == 11 && rv.getAdapter().getItemViewType(10) == 0;
        }, 10000);
    }

    // Leaving My Account before the reorder's answer: the cart is filled and the app goes on without the closed screen.
    @Test
    public void reorderAnsweredAfterLeavingMyAccount() throws Exception {
        token = ShopPagesTest.freshUser();
        // The new user's single order is completed, so its row offers reorder.
        Orders.staffSetStatus(nativeOrder(), "completed");
        ActivityController<MyAccount_Activity> c = Robolectric.buildActivity(MyAccount_Activity.class,
                new Intent(app, MyAccount_Activity.class).putExtra("status", MyAccount_Activity.PESANAN)).setup();
        RecyclerView rv = ordersTab(c.get());
        AppDriver.idleUntil("the order", () -> rv.getChildCount() > 0, 10000);
        // The first row is that order, and its action button must read the reorder label.
        TextView again = rv.getChildAt(0).findViewById(R.id.btn_action);
        assertEquals("PESAN LAGI", again.getText().toString());
        again.performClick();
        // The screen is destroyed right after the tap, before the server has answered.
        c.pause().stop().destroy();
        // The reorder still reaches the server cart; the wait of about 1.5 seconds then lets a
        // late reply run against the closed screen.
        AppDriver.idleUntil("the cart", () -> !http("GET", "/v2/cart").isNull("data"), 10000);
        long settled = System.currentTimeMillis() + 1500;
        AppDriver.idleUntil("the reply", () -> System.currentTimeMillis() > settled, 5000);
        // The cart holds the reordered OBT-0001.
        assertEquals("OBT-0001", http("GET", "/v2/cart").getJSONObject("data").getJSONArray("items").getJSONObject(0).getString("sku"));
    }

    // The HTML order detail's cancel link: the app's alert dialog, the page's answer (order/cancel)
    // through the bridge.
    @Test
    public void htmlOrderDetailCancelsThroughAlert() throws Exception {
        String po = placeCartOrder("REG", "DefaultPaymentGateway");
        Activity page = AppDriver.launch(new Intent(app, OrderDetail_Activity.class).putExtra("order_id", po));
        WebView wv = page.findViewById(R.id.webView);
        // A device has no app for the page's own command links.
        shadowOf(app).checkActivities(true);
        try {
            // The page's alert link carries title, message and button labels, which the app shows
            // in its own dialog.
            shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv,
                    "prosehat-order://alert?title=Batalkan%20Pesanan&message=Yakin%3F&buttons=Ya|Tidak");
        } finally {
            shadowOf(app).checkActivities(false);
        }
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(texts(alert.getWindow().getDecorView()).contains("Batalkan Pesanan"));
        // Yes sends the first button's label back to the page as a javascript call.
        alert.findViewById(R.id.btnYes).performClick();
        AppDriver.idleUntil("answer to the page", () -> "javascript:onAlertButtonClick('Ya')".equals(shadowOf(wv).getLastLoadedUrl()), 10000);

        // The page's cancel request is then played through the bridge with cancelOrder as its
        // callback, and the order ends up cancelled by the user.
        AppDriver.pageCalls(page, "POST", "/v1.5/order/cancel", new JSONObject().put("po", po).toString(), "cancelOrder");
        AppDriver.waitForPage(page, "cancelOrder");
        assertEquals("cancelled-user", order(po).getString("status"));
    }

    // The prescription's photo grid: a photo is removed after the prompt, and Next then refuses to go on without one.
    @Test
    public void removedPhotoLeavesNothingToSend() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity pres = AppDriver.launch(new Intent(app, Prescription_Activity.class));
        pickFromGallery(pres);
        android.widget.GridView grid = pres.findViewById(R.id.prescription_images);
        // A tile built for position 0 carries the remove button of the only photo.
        View tile = grid.getAdapter().getView(0, null, grid);
        tile.findViewById(R.id.prescription_comp_remove).performClick();
        // After the prompt's Yes the grid is hidden and the add tile is shown again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, pres.findViewById(R.id.tivAdd).getVisibility());

        ((EditText) pres.findViewById(R.id.prescription_txtDiagnosis)).setText("Batuk");
        pres.findViewById(R.id.btnNext).performClick();
        // With a diagnosis but no photo, Next shows the validation toast and starts nothing within
        // 300 ms.
        assertEquals(app.getString(R.string.validasi_diagnosa), ShadowToast.getTextOfLatestToast());
        assertEquals(null, AppDriver.nextStarted(300));
    }
}
