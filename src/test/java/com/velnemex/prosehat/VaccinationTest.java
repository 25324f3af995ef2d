/*
 * Robolectric tests that walk the vaccination booking through its screens while doing the HTML
 * pages' work themselves. A test fetches the page a screen loaded from the server with the
 * signed-in token, answers the page's bridge requests by calling the HTMLOUT interface's
 * androidCallback and decoding the Base64 reply the app loads back as javascript:onDataReceived,
 * and taps page links by handing them to the WebView's client. bookUpTo sets up earlier booking
 * steps directly through the v2 API so each test starts at its own screen, and booking() reads the
 * server's booking to check what a screen sent. Activities the app starts are read in order from
 * AppDriver, skipping the AdsActivity pop-up.
 */
package com.velnemex.prosehat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import com.velnemex.prosehat.app.AppConstans;
import com.velnemex.prosehat.model.Patient_Model;
import com.velnemex.prosehat.utilities.Utilities;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The vaccination booking (vaccine, address, patient and checklist, doctor, schedule,
 * review and purchase, confirmation, order detail). The tests do the HTML pages' part: they read the page
 * the screen loaded, send its bridge requests through HTMLOUT and tap its links through the WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class VaccinationTest {
    /**
     * Base URL of the pages the WebView screens load; URL checks compare the last loaded URL
     * against HOST plus the page path.
     */
    private static final String HOST = "http://bridge-dev.example";
    private Application app;
    /**
     * The baseToken from the sign-in in setUp, sent with every request made through http().
     */
    private String token;

    @Before
    public void setUp() {
        AppDriver.startServer();
        app = RuntimeEnvironment.getApplication();
        // As on a device: a link no activity takes throws, so the WebView screens handle their commands.
        shadowOf(app).checkActivities(true);
        token = AppDriver.signIn("siti@prosehat.example", "sehat123").optString("baseToken");
    }

    // ---- session and server ----

    /** A request to the server as the signed-in user; the reply's body. */
    private String http(String method, String url, String... form) {
        // Callers pass form as name, value pairs, as in post("vaksinasi/product", "sku",
        // "VKS-0001").
        return AppDriver.http(method, url, token, form);
    }

    private JSONObject post(String path, String... form) throws Exception {
        JSONObject reply = new JSONObject(http("POST", "/v2/" + path, form));
        // The whole reply is the failure message, so a refused step shows the server's own answer.
        assertEquals(reply.toString(), "ok", reply.getString("status"));
        return reply;
    }

    /** The booking in progress as the server holds it (null when there is none). */
    private JSONObject booking() throws Exception {
        // optJSONObject yields null when the reply has no "data" object, which is how "no booking"
        // reaches the caller.
        return new JSONObject(http("GET", "/v2/vaksinasi/cart")).optJSONObject("data");
    }

    /** The id of the user's item whose field has this value, from a v2 list. */
    private String idOf(String path, String field, String value) throws Exception {
        JSONArray list = new JSONObject(http("GET", "/v2/" + path)).getJSONArray("data");
        for (int i = 0; i < list.length(); i++) {
            // The first item whose field equals value wins; a missing value fails the test instead
            // of returning null.
            if (value.equals(list.getJSONObject(i).getString(field))) return list.getJSONObject(i).getString("id");
        }
        throw new AssertionError(value + " not in " + path);
    }

    /** Takes the booking through the steps up to and including step (1 vaccine .. 6 schedule). */
    private void bookUpTo(int step, String district) throws Exception {
        // Step 1 always runs, so bookUpTo(1, null) never uses the district; steps 2 to 6 each add
        // one post on top.
        post("vaksinasi/product", "sku", "VKS-0001");
        if (step >= 2) post("vaksinasi/address", "id", idOf("address/all", "district", district));
        if (step >= 3) post("vaksinasi/patient", "id", idOf("pasien/all", "name", "Siti Rahmawati"));
        if (step >= 4) post("vaksinasi/checkout", "is_check_kemoterapi", "false", "is_check_pregnant", "false");
        if (step >= 5) post("vaksinasi/doctor", "doctorId", "DR-101");
        // The schedule step takes the first slot link the DR-101 schedule page offers at this
        // moment.
        if (step >= 6) post("vaksinasi/schedule", "datetime", firstFreeSchedule("DR-101"));
    }

    private String firstFreeSchedule(String doctorId) throws Exception {
        List<String> links = links(http("GET", "/html/vaksin-schedule.html?doctor_id=" + doctorId));
        // getQueryParameter decodes the date, so the slot is posted in its plain form.
        return Uri.parse(links.get(0)).getQueryParameter("date");
    }

    // ---- the page's part ----

    private static WebView webView(Activity a) {
        return (WebView) a.findViewById(R.id.webView);
    }

    /** The page the screen loaded. */
    private String page(Activity a) throws Exception {
        // Reads the page again from the server, with the token, at the URL the WebView last
        // loaded, since the shadow WebView keeps only the URL.
        return http("GET", shadowOf(webView(a)).getLastLoadedUrl());
    }

    private static List<String> links(String html) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("href=\"(prosehat://[^\"]+)\"").matcher(html);
        while (m.find()) out.add(m.group(1).replace("&amp;", "&"));
        return out;
    }

    private static String linkTo(String html, String prefix) {
        // Links are tried in page order, so the first one starting with prefix is returned.
        for (String l : links(html)) if (l.startsWith(prefix)) return l;
        throw new AssertionError("no link " + prefix + " in\n" + html);
    }

    /** The page taps a link: the WebView hands it to the screen's WebViewClient. */
    private static void tap(Activity a, String url) {
        WebView wv = webView(a);
        // Calls the client as the WebView would on a tap; idling the main looper then runs what
        // the client posted, such as an activity start.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page's getPostData(key): it sends REQUESTS[key] through HTMLOUT; returns the reply the app hands back. */
    private JSONObject bridge(Activity a, String html, String key) throws Exception {
        // REQUESTS must be a single-line object literal: . does not match a newline, and the
        // greedy .* runs to the last "});" on that line.
        Matcher m = Pattern.compile("var REQUESTS = (\\{.*\\});").matcher(html);
        assertTrue(html, m.find());
        // Only the entry for key is sent, serialized back to a JSON string as the page would send
        // it.
        String request = new JSONObject(m.group(1)).getJSONObject(key).toString();
        WebView wv = webView(a);
        Object htmlout = shadowOf(wv).getJavascriptInterface("HTMLOUT");
        // getDeclaredMethod plus setAccessible reaches androidCallback on the interface object
        // whatever its access modifier.
        Method callback = htmlout.getClass().getDeclaredMethod("androidCallback", String.class);
        callback.setAccessible(true);
        callback.invoke(htmlout, request);
        // The app answers by loading javascript:onDataReceived with the key in either quote style
        // and the payload in single quotes.
        Pattern reply = Pattern.compile("javascript:onDataReceived\\(['\"]" + key + "['\"],'(.*)'\\)");
        // String.valueOf turns a null URL into "null", which never matches, so the wait simply
        // continues.
        AppDriver.idleUntil("reply " + key, () -> reply.matcher(String.valueOf(shadowOf(wv).getLastLoadedUrl())).matches(), 10000);
        Matcher js = reply.matcher(shadowOf(wv).getLastLoadedUrl());
        assertTrue(js.matches());
        String b64 = js.group(1);
        // The payload is Base64 without line breaks over UTF-8 JSON, e.g. the list_doctor reply's
        // "data" array.
        return new JSONObject(new String(Base64.decode(b64, Base64.NO_WRAP), StandardCharsets.UTF_8));
    }

    /** The view with this id in the list row that shows text (any row when text is null). */
    private static <T extends View> T find(ViewGroup list, int id, String text) {
        // Each direct child is one row; rows exist only after layout, which is why callers lay the
        // list out before and after taps.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<View> row = new ArrayList<>();
            collect(list.getChildAt(i), row);
            boolean shows = text == null;
            View found = null;
            for (View v : row) {
                // Keeps the first view with the id in document order, so nested copies in the same
                // row are ignored.
                if (v.getId() == id && found == null) found = v;
                // A row qualifies when any TextView in it shows exactly text; null text accepts
                // the first row that has the id.
                if (v instanceof TextView && text != null && text.equals(((TextView) v).getText().toString())) shows = true;
            }
            if (shows && found != null) return cast(found);
        }
        throw new AssertionError("no view " + id + (text == null ? "" : " in the row of " + text));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T cast(View v) {
        return (T) v;
    }

    private static void collect(View v, List<View> out) {
        // Pre-order walk: the row itself first, then every descendant depth-first.
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static void layout(View v) {
        // An exact 1080 by 4000 measure and layout gives the list room to create its row views so
        // find can see them.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    /** The address list's rows, once loaded. */
    private static RecyclerView addresses(Activity a) {
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.recycler_view);
        // Waits until the adapter holds at least one address, with a limit of 10000, before laying
        // out the rows.
        AppDriver.idleUntil("addresses", () -> rv.getAdapter().getItemCount() > 0, 10000);
        layout(rv);
        return rv;
    }

    /** The patient list with the named patient opened, its checklist shown. */
    private static ExpandableListView openPatient(Activity a, String name) {
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.expandListView);
        AppDriver.idleUntil("patients", () -> list.getExpandableListAdapter().getGroupCount() > 0, 10000);
        int group = -1;
        // No break, so with two patients of the same name the last group is opened.
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            if (name.equals(((Patient_Model) list.getExpandableListAdapter().getGroup(i)).name)) group = i;
        }
        layout(list);
        // The group's flat position is used both to pick its row view and as the click position;
        // the click expands the group.
        list.performItemClick(list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group))),
                list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
        shadowOf(Looper.getMainLooper()).idle();
        // Laying out again after the expand creates the child rows that hold the checklist.
        layout(list);
        return list;
    }

    /** The next activity the app started, past the pop-up page Home opens by itself once its ping answers. */
    private Intent nextStarted() {
        Intent next = AppDriver.nextStarted(10000);
        while (next != null && AdsActivity.class.getName().equals(className(next))) next = AppDriver.nextStarted(10000);
        assertNotNull("the app started no activity", next);
        return next;
    }

    private static String className(Intent i) {
        return i.getComponent() == null ? null : i.getComponent().getClassName();
    }

    // ---- the jobs ----

    @Test
    public void v1VaccineFromHomeTileStartsBookingAndOpensAddressSelect() throws Exception {
        Activity home = AppDriver.launch(new Intent(app, Home_Activity.class));
        home.findViewById(R.id.btnVaksin).performClick();
        Intent tile = nextStarted();
        // The tile starts a data intent, not a named class, and the catalog screen is reached by
        // resolving it.
        assertEquals("prosehat://catalog?view=vaksinasi&title=Vaksinasi", tile.getDataString());
        CatalogDetailActivity list = AppDriver.launch(tile);
        // A tap needs the WebViewClient, which appears only once the catalog screen has set up its
        // WebView.
        AppDriver.idleUntil("vaccine list", () -> shadowOf(webView(list)).getWebViewClient() != null, 10000);
        // The vaccine list is read straight from the server page, not through page(list).
        String vaccines = http("GET", "/v1.5/page/html/vaksinasi");
        tap(list, linkTo(vaccines, "prosehat://product?sku=VKS-0001"));

        Activity product = AppDriver.launch(nextStarted());
        assertEquals(CatalogDetailVaksinActivity.class, product.getClass());
        assertEquals(HOST + "/html/product-detail.html?sku=VKS-0001", shadowOf(webView(product)).getLastLoadedUrl());
        // The action bar title comes from the product, not from the link, which carries only the
        // sku.
        assertEquals("Vaksin Influenza", ((AppCompatActivity) product).getSupportActionBar().getTitle());

        // addtovaksin both records the sku on the server booking and opens address selection in
        // vaksinasi mode.
        tap(product, linkTo(page(product), "prosehat://addtovaksin"));
        Intent next = nextStarted();
        assertEquals("prosehat://address?act=select&api=vaksinasi", next.getDataString());
        assertEquals(AddressList_Activity.class, AppDriver.launch(next).getClass());
        assertEquals("VKS-0001", booking().getString("sku"));
    }

    @Test
    public void v2AddToCartFromVaccinePageConfirmsThenOpensCart() throws Exception {
        Activity product = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prosehat://product?sku=VKS-0003&title=Vaksin+HPV")));
        tap(product, linkTo(page(product), "prosehat://addtocart"));
        // The quantity dialog starts at 1, so one plus tap reads "2".
        Dialog qty = ShadowDialog.getLatestDialog();
        qty.findViewById(R.id.btnPlus).performClick();
        assertEquals("2", ((TextView) qty.findViewById(R.id.tv_number)).getText().toString());
        qty.findViewById(R.id.meddialog_btnAdd).performClick();

        // Waits until a newer dialog, the success dialog, has replaced the quantity dialog.
        AppDriver.idleUntil("success dialog", () -> ShadowDialog.getLatestDialog() != qty, 10000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Three seconds of looper time pass before the cart screen starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Cart_Html_Activity.class.getName(), className(nextStarted()));
        JSONArray items = new JSONObject(http("GET", "/v2/cart")).getJSONObject("data").getJSONArray("items");
        boolean found = false;
        for (int i = 0; i < items.length(); i++) found |= "VKS-0003".equals(items.getJSONObject(i).getString("sku"));
        assertTrue(items.toString(), found);
        // The test leaves the cart without VKS-0003 again.
        post("cart/remove", "sku", "VKS-0003");
    }

    @Test
    public void v3AddressSelectSendsTheAddressThenOpensPatientStep() throws Exception {
        // Only the vaccine step is needed; the address is chosen on this screen.
        bookUpTo(1, null);
        Activity a = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prosehat://address?act=select&api=vaksinasi")));
        RecyclerView rv = addresses(a);
        // With null text the edit icon of the first row is taken; it opens the address form in
        // "update" mode.
        find(rv, R.id.img_edit, null).performClick();
        Intent edit = nextStarted();
        assertEquals(AddressNew_Activity.class.getName(), className(edit));
        assertEquals("update", edit.getStringExtra("status_page"));

        find(rv, R.id.btn_pilih, "Rumah").performClick();
        assertEquals(PatientList_Activity.class.getName(), className(nextStarted()));
        // The chosen district is kept in the static AppConstans.selected_district as well as sent
        // to the server.
        assertEquals("Kebayoran Baru", AppConstans.selected_district);
        assertEquals("Kebayoran Baru", booking().getJSONObject("address").getString("district"));
    }

    @Test
    public void v4PatientChecklistRefusedUntilAgreedThenOpensDoctorStep() throws Exception {
        bookUpTo(2, "Kebayoran Baru");
        Activity a = AppDriver.launch(new Intent(app, PatientList_Activity.class));
        ExpandableListView list = openPatient(a, "Siti Rahmawati");
        // The pregnancy line is shown for this patient's checklist.
        assertEquals(View.VISIBLE, find(list, R.id.ln_pregnant, null).getVisibility());

        a.findViewById(R.id.btn_next).performClick();
        // Next without the checklist agreed gives this toast and starts nothing.
        assertEquals("Silahkan ceks list tindakan vaksin", ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.nextStarted(0));

        find(list, R.id.ln_pregnant, null).performClick();
        // Rows are laid out again after each tap so find works on the rows as they are now.
        layout(list);
        find(list, R.id.ln_agree, null).performClick();
        layout(list);
        a.findViewById(R.id.btn_next).performClick();
        assertEquals(VaksinDoctor_Activity.class.getName(), className(nextStarted()));
        JSONObject b = booking();
        assertEquals("Siti Rahmawati", b.getJSONObject("patient").getString("name"));
        // Tapping the pregnancy line sent is_check_pregnant true, where bookUpTo posts false.
        assertTrue(b.getBoolean("is_check_pregnant"));
    }

    @Test
    public void v5DoctorChoiceOpensScheduleWithTheDoctor() throws Exception {
        bookUpTo(4, "Kebayoran Baru");
        Activity a = AppDriver.launch(new Intent(app, VaksinDoctor_Activity.class));
        assertEquals(HOST + "/html/vaksin-doctor.html", shadowOf(webView(a)).getLastLoadedUrl());
        String html = page(a);
        // Three doctors serve Kebayoran Baru; the first is DR-101, as the extra checked below
        // shows.
        JSONArray doctors = bridge(a, html, "list_doctor").getJSONArray("data");
        assertEquals(3, doctors.length());
        bridge(a, html, "vaksinCart");
        // The order total appears once the vaksinCart reply has been handled: Rp 250.000 before a
        // doctor is chosen.
        assertEquals("Rp 250.000", ((TextView) a.findViewById(R.id.tv_total_pesanan)).getText().toString());

        tap(a, "prosehat://vaksin-choose-doctor?id=" + doctors.getJSONObject(0).getString("id"));
        Intent next = nextStarted();
        assertEquals(VaksinSchedule_Activity.class.getName(), className(next));
        assertEquals("DR-101", next.getStringExtra("doctor_id"));
        assertEquals("dr. Andi Wijaya", booking().getJSONObject("doctor").getString("name"));
    }

    @Test
    public void v6DoctorProfileBooksTheVaccineAndAddsToCart() throws Exception {
        // A doctor deep link with a uuid and a URL-encoded title opens the doctor profile screen.
        Activity a = AppDriver.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("prosehat://doctor?doctor_uuid=7d0c2a4e-1b6f-4c55-9a0e-3f1d2b8c6a01&title=dr.%20Andi%20Wijaya")));
        assertEquals(DetailDokter_Activity.class, a.getClass());
        String html = page(a);
        assertEquals("dr. Andi Wijaya", bridge(a, html, "doctor").getJSONObject("data").getString("name"));

        // The profile page's own addtovaksin link carries VKS-0002 and starts the booking as the
        // product page does.
        tap(a, linkTo(html, "prosehat://addtovaksin?sku=VKS-0002"));
        assertEquals("prosehat://address?act=select&api=vaksinasi", nextStarted().getDataString());
        assertEquals("VKS-0002", booking().getString("sku"));

        tap(a, linkTo(html, "prosehat://addtocart?sku=VKS-0002"));
        Dialog qty = ShadowDialog.getLatestDialog();
        // "Add more" keeps the user on the doctor page; after the success dialog only the
        // animation view is shown.
        qty.findViewById(R.id.meddialog_btnAddMore).performClick();
        AppDriver.idleUntil("success dialog", () -> ShadowDialog.getLatestDialog() != qty, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, a.findViewById(R.id.img_animation).getVisibility());
        assertNull("continue shopping stays on the page", AppDriver.nextStarted(0));
        post("cart/remove", "sku", "VKS-0002");
    }

    @Test
    public void v7ScheduleChoiceOpensReview() throws Exception {
        bookUpTo(5, "Kebayoran Baru");
        Activity a = AppDriver.launch(new Intent(app, VaksinSchedule_Activity.class).putExtra("doctor_id", "DR-101"));
        assertEquals(HOST + "/html/vaksin-schedule.html?doctor_id=DR-101", shadowOf(webView(a)).getLastLoadedUrl());
        String html = page(a);
        bridge(a, html, "vaksinCart");
        // Rp 325.000 with a doctor chosen, against Rp 250.000 in the doctor step test before that
        // choice.
        assertEquals("Rp 325.000", ((TextView) a.findViewById(R.id.tv_total_pesanan)).getText().toString());
        String link = linkTo(html, "prosehat://vaksin-choose-schedule");
        tap(a, link);
        assertEquals(VaksinReview_Activity.class.getName(), className(nextStarted()));
        // The server stores the slot as the link's decoded date parameter.
        assertEquals(Uri.parse(link).getQueryParameter("date"), booking().getString("schedule"));
    }

    @Test
    public void v8ReviewPurchaseCreatesOrderWaitingForPayment() throws Exception {
        bookUpTo(6, "Kebayoran Baru");
        String slot = booking().getString("schedule");
        Activity a = AppDriver.launch(new Intent(app, VaksinReview_Activity.class));
        a.findViewById(R.id.btn_pesan).performClick();
        // Before the vaksinCart reply the purchase button starts nothing within 500.
        assertNull("no purchase before the totals say so", AppDriver.nextStarted(500));

        bridge(a, page(a), "vaksinCart");
        assertEquals("Rp 325.000", ((TextView) a.findViewById(R.id.tv_total_pesanan)).getText().toString());
        // The fee list shows two rows once the totals have arrived.
        assertEquals(2, ((ListView) a.findViewById(R.id.listViewFees)).getAdapter().getCount());
        a.findViewById(R.id.btn_pesan).performClick();

        // A purchase starts Home first, then the order detail on top of it.
        assertEquals(Home_Activity.class.getName(), className(nextStarted()));
        Intent order = nextStarted();
        assertEquals(OrderDetail_Activity.class.getName(), className(order));
        assertEquals("yes", order.getStringExtra("directPayment"));
        JSONObject detail = new JSONObject(http("GET", "/v2/vaksinasi/detail")).getJSONObject("data");
        assertEquals(detail.getString("po"), order.getStringExtra("order_id"));
        assertEquals("waiting-payment", detail.getString("status"));
        // Schedule links carry the URL-encoded date, so a booked slot is checked for in its
        // encoded form.
        assertFalse("the slot is taken", http("GET", "/html/vaksin-schedule.html?doctor_id=DR-101").contains(
                URLEncoder.encode(slot, "UTF-8")));
    }

    @Test
    public void v9FreeBookingIsConfirmedWithoutPaymentThenConfirmationButtons() throws Exception {
        Activity product = AppDriver.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("prosehat://product?sku=VKS-0004&title=Vaksin+Campak+Rubela")));
        tap(product, linkTo(page(product), "prosehat://addtovaksin"));
        // The whole booking here goes through the screens themselves, with no bookUpTo.
        find(addresses(AppDriver.launch(nextStarted())), R.id.btn_pilih, "Rumah").performClick();
        Activity patients = AppDriver.launch(nextStarted());
        ExpandableListView checklist = openPatient(patients, "Siti Rahmawati");
        // Only the agreement is ticked; this patient's pregnancy line is left as it is.
        find(checklist, R.id.ln_agree, null).performClick();
        layout(checklist);
        patients.findViewById(R.id.btn_next).performClick();
        tap(AppDriver.launch(nextStarted()), "prosehat://vaksin-choose-doctor?id=DR-105");
        Activity schedule = AppDriver.launch(nextStarted());
        tap(schedule, linkTo(page(schedule), "prosehat://vaksin-choose-schedule"));
        Activity review = AppDriver.launch(nextStarted());
        bridge(review, page(review), "vaksinCart");
        // VKS-0004 with DR-105 totals Rp 0, and a zero total is marked paid and opens the
        // confirmation instead of the order detail.
        assertEquals("Rp 0", ((TextView) review.findViewById(R.id.tv_total_pesanan)).getText().toString());
        review.findViewById(R.id.btn_pesan).performClick();

        assertEquals(Home_Activity.class.getName(), className(nextStarted()));
        Intent confirmation = nextStarted();
        assertEquals(SuccesVaksinActivity.class.getName(), className(confirmation));
        JSONObject detail = new JSONObject(http("GET", "/v2/vaksinasi/detail")).getJSONObject("data");
        assertEquals("paid", detail.getString("status"));
        assertEquals(0, detail.getInt("total"));

        Activity a = AppDriver.launch(confirmation);
        assertEquals(app.getString(R.string.ket_vaksin_1), ((TextView) a.findViewById(R.id.tv_header)).getText().toString());
        a.findViewById(R.id.btn_chat_maya).performClick();
        assertEquals(TanyaProSehat_Activity.class.getName(), className(nextStarted()));
        a.findViewById(R.id.btn_pesanan).performClick();
        Intent orders = nextStarted();
        assertEquals(MyAccount_Activity.class.getName(), className(orders));
        assertEquals(MyAccount_Activity.PESANAN, orders.getStringExtra("status"));
        // Opening the orders tab finishes the confirmation, so a fresh launch of the same intent
        // checks the close button.
        assertTrue(a.isFinishing());

        Activity b = AppDriver.launch(confirmation);
        b.findViewById(R.id.btn_close).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void v10OrderPageChangesTheScheduleThenDetailOpensPatientUpdate() throws Exception {
        bookUpTo(6, "Kebayoran Baru");
        // The purchase is made through the API, giving the order number the order screen is opened
        // with.
        String po = post("vaksinasi/purchase").getJSONObject("data").getString("po");
        Activity order = AppDriver.launch(new Intent(app, OrderDetail_Activity.class).putExtra("order_id", po));
        // The order page builds its schedule links in script with encodeURIComponent, so the test
        // builds the tap URL the same way.
        assertTrue(page(order).contains("prosehat://vaksin-choose-schedule?date='+encodeURIComponent("));
        // The orderCart request is made for the page through AppDriver rather than through the
        // REQUESTS bridge.
        AppDriver.pageCalls(order, "GET", "/v2/order/detail/" + po, null, "orderCart");
        AppDriver.waitForPage(order, "orderCart");
        JSONObject vaccination = new JSONObject(AppDriver.latestPageReply(order)).getJSONObject("data").getJSONObject("vaccination");
        assertEquals("dr. Andi Wijaya", vaccination.getString("doctor"));
        String slot = vaccination.getJSONArray("slots").getString(0);
        // Choosing a new slot from the order page opens the vaccination detail rather than the
        // review.
        tap(order, "prosehat://vaksin-choose-schedule?date=" + URLEncoder.encode(slot, "UTF-8"));

        Intent detail = nextStarted();
        assertEquals(VaksinDetail_Activity.class.getName(), className(detail));
        Activity a = AppDriver.launch(detail);
        assertEquals(HOST + "/html/vaksin-detail.html", shadowOf(webView(a)).getLastLoadedUrl());
        JSONObject data = bridge(a, page(a), "vaksinDetail").getJSONObject("data");
        assertEquals("waiting-payment", data.getString("status"));
        // The detail reports the order still waiting for payment with the new slot in place.
        assertEquals(slot, data.getString("schedule"));

        tap(a, "prosehat://patient-update?id=" + data.getJSONObject("patient").getString("id"));
        Intent edit = nextStarted();
        assertEquals(PatientNew_Activity.class.getName(), className(edit));
        Bundle extras = edit.getExtras();
        assertEquals("update", extras.getString("status_page"));
        // The patient is handed to the edit screen as a serialized Patient_Model together with
        // "update".
        assertEquals("Siti Rahmawati", ((Patient_Model) extras.getSerializable("data_patient")).name);
    }

    // ---- the rules the booking rests on ----

    @Test
    public void districtWithoutDoctorListsNoneAndRefusesAnotherDistrictsDoctor() throws Exception {
        // Gambir is the district for this booking, and no doctor serves it.
        bookUpTo(4, "Gambir");
        Activity a = AppDriver.launch(new Intent(app, VaksinDoctor_Activity.class));
        assertEquals(0, bridge(a, page(a), "list_doctor").getJSONArray("data").length());

        tap(a, "prosehat://vaksin-choose-doctor?id=DR-101");
        AppDriver.idleUntil("refusal", () -> ShadowToast.getTextOfLatestToast() != null, 10000);
        // The server's refusal names both the doctor and the district and is shown as a toast.
        assertEquals("dr. Andi Wijaya tidak melayani kecamatan Gambir", ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.nextStarted(0));
    }

    @Test
    public void productThatIsNoVaccineIsRefusedWithTheServersMessage() throws Exception {
        Activity a = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prosehat://product?sku=OBT-0001&title=Obat")));
        // The tap happens without reading the page, so the refusal comes from the server's reply
        // to the sku.
        tap(a, "prosehat://addtovaksin?sku=OBT-0001");
        AppDriver.idleUntil("refusal", () -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("Vaksin tidak ditemukan", ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.nextStarted(0));
    }

    @Test
    public void expiredSessionAsksForSignInAgain() throws Exception {
        bookUpTo(5, "Kebayoran Baru");
        // The slot is read with the test's token before the app's token is replaced.
        String slot = firstFreeSchedule("DR-101");
        Activity a = AppDriver.launch(new Intent(app, VaksinSchedule_Activity.class).putExtra("doctor_id", "DR-101"));
        // Only the app's token changes; the test's token field stays valid, so booking() still
        // works afterwards.
        Utilities.setBaseToken("kedaluwarsa");
        tap(a, "prosehat://vaksin-choose-schedule?date=" + URLEncoder.encode(slot, "UTF-8"));
        Intent login = nextStarted();
        assertEquals(Login_Activity.class.getName(), className(login));
        // The sign-in screen is opened in "cart" mode, and the schedule stays unset on the server.
        assertEquals("cart", login.getStringExtra("mode"));
        assertTrue(booking().isNull("schedule"));
    }
}
