/*
 * Robolectric tests that drive the app's catalogue, product page, cart, wallet voucher and
 * checkout screens against the server AppDriver starts, and check both what the screens show and
 * what the server holds afterwards. Tests that need an account sign up or sign in through
 * keepSession, so the token used by http, serverQty and walletCodes matches the user stored for
 * the app. Screen helpers launch Home_Activity, tap a tile, follow the started intents to
 * FindDrugs_Activity, and poll with AppDriver.idleUntil until asynchronous lists and dialogs
 * settle. The cart field keeps the controller of the last cart opened by openCart, so a test can
 * pause and resume it.
 */
package com.velnemex.prosehat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import com.velnemex.prosehat.app.AppConstans;
import com.velnemex.prosehat.model.Cart;
import com.velnemex.prosehat.model.CartTemp;
import com.velnemex.prosehat.model.CategoryProductModel;
import com.velnemex.prosehat.model.Drug;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;
import com.velnemex.prosehat.view.DialogResponse;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** The native catalogue, product detail, add to cart, share, the native cart, wallet voucher, checkout. */
@RunWith(RobolectricTestRunner.class)
public class CatalogCartTest {
    /**
     * Seeded from the clock modulo 100000000 so sign-up numbers differ between runs as well as
     * between calls in one run; incrementAndGet hands each call the next number, e.g. a seed of
     * 12345678 makes the first sign-up use 12345679.
     */
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100000000L);
    private Application app;
    /**
     * The baseToken of the last sign-in, set by keepSession and sent by http and walletCodes.
     */
    private String token;

    @Before
    public void setUp() {
        // Must come before any screen or request in a test, since these reach the server.
        AppDriver.startServer();
        app = RuntimeEnvironment.getApplication();
        // App statics outlive an activity in this JVM; a fresh start has them unset.
        AppConstans.query_search = null;
        AppConstans.isActive_drugsActivity = false;
    }

    // ---- session and server ----

    /** Keeps the session Login_Activity keeps after a sign-in: token (AppDriver stored it) and user_data. */
    private void keepSession(JSONObject reply) throws Exception {
        // The whole reply is the assertion message, so a refused sign-in shows the server's answer
        // instead of failing later on a missing key.
        assertEquals(reply.toString(), "ok", reply.getString("status"));
        token = reply.getString("baseToken");
        JSONObject u = reply.getJSONObject("user");
        User user = new User();
        user.id = u.getDouble("id");
        user.name = u.getString("fullname");
        user.email = u.getString("email");
        user.phone = u.getString("phone");
        // Screens read the signed-in user from this key; c9CheckoutWithoutStoredUserSignsInFirst
        // clears it while the token stays, to reach the sign-in branch of checkout.
        SharedPreference.Save(app, app.getString(R.string.user_data), user);
    }

    /** A new account (with an empty cart), signed in. */
    private void signUpFresh() throws Exception {
        long n = SEQ.incrementAndGet();
        // The phone is 0815 followed by n zero-padded to eight digits, and the modulo keeps it at
        // eight, e.g. n = 42 gives 081500000042.
        keepSession(AppDriver.signUp("belanja" + n + "@prosehat.example", "rahasia1",
                String.format("0815%08d", n % 100000000L), "Pembeli Uji"));
    }

    /** Siti, who has wallet vouchers, signed in with her cart emptied. */
    private void signInSiti() throws Exception {
        keepSession(AppDriver.signIn("siti@prosehat.example", "sehat123"));
        JSONObject cart = http("GET", "cart");
        // Null data means there is no cart to empty; otherwise each listed item gets one
        // cart/remove call with its sku and qty 1.
        if (!cart.isNull("data")) {
            JSONArray items = cart.getJSONObject("data").getJSONArray("items");
            for (int i = 0; i < items.length(); i++) http("POST", "cart/remove", "sku", items.getJSONObject(i).getString("sku"), "qty", "1");
        }
    }

    /** A v1.5 request as the signed-in user, outside the app (to set up or read server state); form is name, value pairs. */
    private JSONObject http(String method, String path, String... form) {
        // The path goes under the v1.5 prefix of the app's endpoint, e.g. "cart/add" becomes
        // getEndPoint() + "v1.5/cart/add"; the form pairs pass through unchanged.
        return AppDriver.json(method, Utilities.getEndPoint() + "v1.5/" + path, token, form);
    }

    private int serverQty(String sku) throws Exception {
        JSONObject cart = http("GET", "cart");
        // No cart at all counts as zero, the same as a sku missing from the cart.
        if (cart.isNull("data")) return 0;
        JSONArray items = cart.getJSONObject("data").getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            // The first item with this sku gives the answer.
            if (items.getJSONObject(i).getString("sku").equals(sku)) return items.getJSONObject(i).getInt("qty");
        }
        return 0;
    }

    /** The codes of the signed-in user's wallet vouchers with this status, as v2 wallet lists them. */
    private List<String> walletCodes(String status) throws Exception {
        // This path starts with a slash and is passed whole, without the endpoint and v1.5 prefix
        // that http adds; codes keep the server's order, which c8 compares with the voucher
        // dialog's order.
        JSONArray data = AppDriver.json("GET", "/v2/wallet", token).getJSONArray("data");
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            if (data.getJSONObject(i).getString("status").equals(status)) codes.add(data.getJSONObject(i).getString("voucher_code"));
        }
        return codes;
    }

    // ---- screens ----

    private Home_Activity home() {
        return AppDriver.launch(new Intent(app, Home_Activity.class));
    }

    /** Taps a home tile and opens the catalogue it starts. */
    private FindDrugs_Activity fromHome(int tile) {
        Home_Activity home = home();
        // The tap handler is called directly with the tile's view, as a click on the tile would.
        home.onTileTap(home.findViewById(tile));
        return catalogStarted();
    }

    /** Opens the catalogue the app started (Home may have opened its pop-up page before it). */
    private static FindDrugs_Activity catalogStarted() {
        Intent next;
        do {
            // Each pass takes the next started intent, waiting up to ten seconds; intents for
            // other screens, such as Home's pop-up page, are skipped, and running out of intents
            // fails the assertion instead of a null dereference.
            next = AppDriver.nextStarted(10000);
            assertNotNull("the catalogue was not started", next);
        } while (!FindDrugs_Activity.class.getName().equals(next.getComponent().getClassName()));
        // Launching from the started intent carries its extras, such as a search query from Home,
        // into the catalogue.
        return AppDriver.launch(next);
    }

    private static ListView view(FindDrugs_Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitProducts(FindDrugs_Activity a, int count) {
        // Both conditions are needed: after a page that adds nothing the count already matches
        // while a fetch may still show the progress bar, as after the empty page 3 in c1.
        AppDriver.idleUntil(count + " products", () -> view(a, R.id.productlist_list).getAdapter().getCount() == count
                && a.findViewById(R.id.progress).getVisibility() == View.GONE, 10000);
    }

    private static List<String> skus(FindDrugs_Activity a) {
        ListAdapter adapter = view(a, R.id.productlist_list).getAdapter();
        List<String> out = new ArrayList<>();
        // The product list's adapter items are Drug objects.
        for (int i = 0; i < adapter.getCount(); i++) out.add(((Drug) adapter.getItem(i)).sku);
        return out;
    }

    private static void clickRow(ListView list, int position) {
        // A new row is built from the adapter rather than taken from laid-out children, and the
        // click reports the position as the row id too.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        // Runs the main-looper work the click posted, so its effects are in place when this
        // returns.
        idle();
    }

    /** Waits for the categories, then taps the one with this name. */
    private static void tapCategory(FindDrugs_Activity a, String name) {
        ListView categories = view(a, R.id.listCategory);
        // Categories load asynchronously; the tap waits until at least one is listed.
        AppDriver.idleUntil("categories", () -> categories.getAdapter().getCount() > 0, 10000);
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            // Names are matched exactly and the first match is tapped.
            if (((CategoryProductModel) categories.getAdapter().getItem(i)).name.equals(name)) {
                clickRow(categories, i);
                return;
            }
        }
        // Reached only when no listed category has this name.
        throw new AssertionError("no category " + name);
    }

    /** Types a query in the catalogue's search box and presses Enter. */
    private static void search(FindDrugs_Activity a, String query) {
        EditText box = (EditText) a.findViewById(R.id.medlist_txtSearch);
        box.setText(query);
        // Only the key-down of Enter is sent, so the search box's key handling has to act on
        // key-down.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();
    }

    /** The list stops scrolling near its end, as the user's fling would; a page fetch shows the progress bar at once. */
    private static void scrollToEnd(FindDrugs_Activity a) throws Exception {
        // The list's private scroll listener is read by reflection and told the scroll went idle,
        // without moving the list, so the catalogue decides from its own paging state whether to
        // ask for the next page.
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        ListView list = view(a, R.id.productlist_list);
        ((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static String title(FindDrugs_Activity a) {
        // Catalogue and product page screens set their title here, e.g. "Cari Produk" for the
        // catalogue and "Detail Produk" for a product.
        return a.getSupportActionBar().getTitle().toString();
    }

    /** Opens the product in row position of the list and waits for its detail page. */
    private static View openDetail(FindDrugs_Activity a, int position) {
        clickRow(view(a, R.id.productlist_list), position);
        // The product page replaces the catalogue's content in the frmMeds container, so the wait
        // ends once that container holds a GetDrugDetails_Fragment.
        AppDriver.idleUntil("product page", () -> a.getSupportFragmentManager().findFragmentById(R.id.frmMeds)
                instanceof GetDrugDetails_Fragment, 10000);
        return a.getSupportFragmentManager().findFragmentById(R.id.frmMeds).getView();
    }

    /** Home, its catalogue tile, then the category with this name. */
    private FindDrugs_Activity category(String name) {
        FindDrugs_Activity a = fromHome(R.id.btnKatalog);
        tapCategory(a, name);
        return a;
    }

    /**
     * Controller of the cart opened last by openCart; c7 pauses and resumes the cart through it.
     */
    private ActivityController<Cart_Activity> cart;

    /** Opens the native cart as the catalogue's cart badge does, and waits for the server's cart. */
    private Cart_Activity openCart(int lines) {
        // The same flags the catalogue's cart badge uses to open the cart.
        Intent intent = new Intent(app, Cart_Activity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        cart = Robolectric.buildActivity(Cart_Activity.class, intent).setup();
        Cart_Activity a = cart.get();
        // The adapter check keeps cartLines from reading a null adapter before the server's cart
        // arrives; the wait also needs the progress bar gone and the expected line count.
        AppDriver.idleUntil(lines + " cart lines", () -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE
                && ((ListView) a.findViewById(R.id.cart_list)).getAdapter() != null
                && cartLines(a) == lines, 10000);
        return a;
    }

    private static int cartLines(Cart_Activity a) {
        ListView list = (ListView) a.findViewById(R.id.cart_list);
        // The adapter counts footer rows too, so they are subtracted, e.g. a count of 3 with one
        // footer gives 2 lines.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static Dialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails with a readable message instead of a null dereference at the caller.
        assertNotNull("no dialog", d);
        return d;
    }

    /** Sets the quantity dialog's picker and taps its add button. */
    private static void pickQty(int qty) {
        Dialog d = latestDialog();
        ((NumberPicker) d.findViewById(R.id.meddialog_txtNumber)).setValue(qty);
        // The add button submits the picker's value, so the value must be set first.
        d.findViewById(R.id.meddialog_btnAdd).performClick();
        idle();
    }

    // ---- lists ----

    @Test
    public void c1CategoriesThenACategorysProductsPageByPageUntilTheLastPage() throws Exception {
        // The catalogue tile opens the category list under the "Cari Produk" title.
        FindDrugs_Activity a = fromHome(R.id.btnKatalog);
        assertEquals("Cari Produk", title(a));
        tapCategory(a, "Obat Bebas");
        assertEquals("Obat Bebas", title(a));
        // The first page of Obat Bebas holds four products, and the category list is hidden while
        // products show.
        waitProducts(a, 4);
        assertEquals(View.GONE, a.findViewById(R.id.listCategory).getVisibility());

        scrollToEnd(a);
        // The second page appends one product after the first four, keeping their order.
        waitProducts(a, 5);
        assertEquals(Arrays.asList("OBT-0001", "OBT-0002", "OBT-0003", "OBT-0004", "OBT-0005"), skus(a));
        scrollToEnd(a); // page 3 is empty: the last page was passed
        waitProducts(a, 5);
        // After the empty page no further fetch starts; a fetch would show the progress bar at
        // once, so it is checked straight after the scroll.
        scrollToEnd(a);
        assertEquals("no further page is asked for", View.GONE, a.findViewById(R.id.progress).getVisibility());

        View row = view(a, R.id.productlist_list).getAdapter().getView(1, null, view(a, R.id.productlist_list));
        // Row 1 shows its price, discount and buy label, and row 2 is out of stock and shows its
        // notice.
        assertEquals("Rp 21.000", text(row, R.id.list_meds_txtPrice));
        assertEquals("-16%", text(row, R.id.tvDiscountProducts));
        assertEquals("BELI", text(row, R.id.list_meds_btnGetDetail));
        row = view(a, R.id.productlist_list).getAdapter().getView(2, null, view(a, R.id.productlist_list));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvStokHabis).getVisibility());

        // Back from the products returns to the category list instead of leaving the catalogue.
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.findViewById(R.id.listCategory).getVisibility());
    }

    @Test
    public void c2SearchFromHomeThenWithinACategory() throws Exception {
        Home_Activity home = home();
        ((EditText) home.findViewById(R.id.etSearch)).setText("vitamin");
        // The query typed in Home's search box is carried into the catalogue by the search tile.
        home.onTileTap(home.findViewById(R.id.btnCari));
        FindDrugs_Activity a = catalogStarted();
        waitProducts(a, 3);
        assertEquals("Cari Produk", title(a));
        assertEquals(Arrays.asList("VIT-0001", "VIT-0002", "VIT-0003"), skus(a));
        a.onBackPressed(); // to the categories
        a.onBackPressed(); // leaves the catalogue and forgets the query
        assertTrue(a.isFinishing());

        // A new catalogue opened into a category shows all three vitamin products, and a search
        // inside it narrows them to the one matching "anak".
        FindDrugs_Activity inCategory = category("Vitamin & Suplemen");
        waitProducts(inCategory, 3);
        search(inCategory, "anak");
        waitProducts(inCategory, 1);
        assertEquals(Arrays.asList("VIT-0002"), skus(inCategory));
    }

    @Test
    public void c2SearchWithoutResultShowsTheNotFoundPanelAndItsTwoButtons() {
        FindDrugs_Activity a = category("Obat Bebas");
        waitProducts(a, 4);
        // A search without results hides the list, shows the not-found panel and puts the query
        // into the order-product button's label.
        search(a, "xyzzy");
        AppDriver.idleUntil("not found", () -> a.findViewById(R.id.medlist_notfound).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, a.findViewById(R.id.productlist_list).getVisibility());
        assertEquals("PESAN PRODUK xyzzy", text(a.getWindow().getDecorView(), R.id.medlist_btnCartManual));

        // Each button starts its own screen, read in click order from the started intents.
        a.findViewById(R.id.medlist_btnCartManual).performClick();
        assertEquals(CartManualInput_Activity.class.getName(), AppDriver.nextStarted(1000).getComponent().getClassName());
        a.findViewById(R.id.medlist_btnKirimResep).performClick();
        assertEquals(Prescription_Activity.class.getName(), AppDriver.nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void c3PromoProductsThenASearchAmongThem() throws Exception {
        // The promo tile lists discounted products from several categories, four on the first page
        // and a fifth after scrolling.
        FindDrugs_Activity a = fromHome(R.id.btnPromo);
        waitProducts(a, 4);
        assertEquals("Promo Sehat", title(a));
        scrollToEnd(a);
        waitProducts(a, 5);
        assertEquals(Arrays.asList("OBT-0002", "VIT-0001", "VIT-0003", "PRW-0002", "VKS-0002"), skus(a));

        // The search stays among promo products: from Home, "vitamin" finds VIT-0001 to VIT-0003,
        // but here only VIT-0001 and VIT-0003, the two vitamins in the promo list.
        search(a, "vitamin");
        waitProducts(a, 2);
        assertEquals(Arrays.asList("VIT-0001", "VIT-0003"), skus(a));
    }

    // ---- product ----

    @Test
    public void c4ProductDetailWithItsQuestionButton() {
        FindDrugs_Activity a = category("Vitamin & Suplemen");
        waitProducts(a, 3);
        // Row 0 of this category is VIT-0001; its prices give the badge, 68.000 / 85.000 = 0.8, so
        // 20% off.
        View page = openDetail(a, 0);
        assertEquals("Detail Produk", title(a));
        assertEquals("Vitamin C 1000 mg", text(page, R.id.tvName));
        assertEquals("Rp 85.000", text(page, R.id.drug_txtRegularPrice));
        assertEquals("Rp 68.000", text(page, R.id.drug_txtPrice));
        assertEquals("-20%", text(page, R.id.tvDiscount));
        assertEquals("BELI", text(page, R.id.btnBeli));
        assertEquals("Tablet salut", text(page, R.id.drug_info_txtPreparationCategory));
        assertEquals("Asam askorbat 1000 mg", text(page, R.id.drug_info_txtComposition));
        assertEquals(View.VISIBLE, page.findViewById(R.id.drug_txtSupplier).getVisibility());

        // The question button starts TanyaProSehat_Activity with the product's name and sku as
        // extras.
        page.findViewById(R.id.drug_btnTanyaProduk).performClick();
        Intent ask = AppDriver.nextStarted(1000);
        assertEquals(TanyaProSehat_Activity.class.getName(), ask.getComponent().getClassName());
        assertEquals("Vitamin C 1000 mg", ask.getStringExtra("name"));
        assertEquals("VIT-0001", ask.getStringExtra("sku"));
    }

    @Test
    public void c4OutOfStockProductOpensFromItsNoticeAndCannotBeBought() {
        FindDrugs_Activity a = category("Obat Bebas");
        waitProducts(a, 4);
        ListView list = view(a, R.id.productlist_list);
        View row = list.getAdapter().getView(2, null, list);
        // An out-of-stock row hides its buy button, so its page is reached by tapping the stock
        // notice.
        assertEquals(View.GONE, row.findViewById(R.id.list_meds_btnGetDetail).getVisibility());
        row.findViewById(R.id.tvStokHabis).performClick();
        AppDriver.idleUntil("product page", () -> a.getSupportFragmentManager().findFragmentById(R.id.frmMeds)
                instanceof GetDrugDetails_Fragment, 10000);
        View page = a.getSupportFragmentManager().findFragmentById(R.id.frmMeds).getView();
        assertEquals("Antasida Doen Tablet Kunyah", text(page, R.id.tvName));
        assertEquals("STOK KOSONG", text(page, R.id.btnBeli));
        // The latest dialog is compared by identity before and after the tap; an unchanged dialog
        // means no quantity dialog opened.
        Dialog before = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.btnBeli).performClick();
        assertEquals("no quantity dialog", before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void c5BuyFromTheProductPageAddsToTheServerCartAndOpensTheCart() throws Exception {
        // A fresh account has an empty cart, so the server quantity and the one stored cart line
        // come from this test's purchase alone.
        signUpFresh();
        FindDrugs_Activity a = category("Vitamin & Suplemen");
        waitProducts(a, 3);
        // Row 2 here is VIT-0003, Minyak Ikan Omega 3, which c5 and c7 also use for their stock
        // checks.
        View page = openDetail(a, 2);
        page.findViewById(R.id.btnBeli).performClick();
        pickQty(3);

        Intent next = AppDriver.nextStarted(10000);
        assertEquals(Cart_Activity.class.getName(), next.getComponent().getClassName());
        // After the add the cart is started with from_find set to true.
        assertTrue(next.getBooleanExtra("from_find", false));
        assertEquals(3, serverQty("VIT-0003"));
        // The app keeps its own copy of the cart under the currentCart key.
        assertEquals(1, ((Cart) SharedPreference.Get(app, app.getString(R.string.currentCart), Cart.class)).items.size());

        // The badge counts lines, not units: three units of one product show 1.
        assertEquals("1", a.cartCountView.getText().toString());
        a.cartCountView.performClick();
        Intent badge = AppDriver.nextStarted(1000);
        assertEquals(Cart_Activity.class.getName(), badge.getComponent().getClassName());

        Cart_Activity c = AppDriver.launch(badge);
        // Three units of VIT-0003 at Rp 99.000 make Rp 297.000.
        AppDriver.idleUntil("cart", () -> "Rp 297.000".equals(text(c.getWindow().getDecorView(), R.id.cart_txtTotal)), 10000);
    }

    @Test
    public void c5AddBeyondTheStockShowsTheServersRefusal() throws Exception {
        signUpFresh();
        FindDrugs_Activity a = category("Vitamin & Suplemen");
        waitProducts(a, 3);
        ListView list = view(a, R.id.productlist_list);
        // The row's buy button opens the quantity dialog straight from the list, without the
        // product page.
        list.getAdapter().getView(2, null, list).findViewById(R.id.list_meds_btnGetDetail).performClick();
        // 13 is one more than the 12 left in stock.
        pickQty(13);
        AppDriver.idleUntil("refusal", () -> {
            // The snackbar view exists only once it is shown, hence the null check.
            View bar = a.findViewById(R.id.snackbar_text);
            return bar != null && ((TextView) bar).getText().toString().equals("Stok Minyak Ikan Omega 3 tidak mencukupi, tersisa 12");
        }, 10000);
        // The refused add leaves the server cart empty and starts no screen; a wait of zero only
        // looks at intents already started.
        assertEquals(0, serverQty("VIT-0003"));
        assertNull(AppDriver.nextStarted(0));
    }

    @Test
    public void c6ShareTheProductBeingViewed() {
        FindDrugs_Activity a = category("Vitamin & Suplemen");
        waitProducts(a, 3);
        openDetail(a, 0);
        // The share item is fed straight to the menu handler, which reports it handled.
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(R.id.action_btn_share)));
        Intent chooser = AppDriver.nextStarted(1000);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent; only the beginning of the shared text, name,
        // price and indication, is checked, and the full text is the failure message.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT)
                .startsWith("Vitamin C 1000 mg\nHarga : Rp 68.000\nIndikasi : Suplemen vitamin C."));
    }

    // ---- cart ----

    @Test
    public void c7CartChangeQuantityRemoveLineAndItsReminders() throws Exception {
        signUpFresh();
        // Both lines are put on the server before the cart opens: 2 × 68.000 + 1 × 12.000 = Rp
        // 148.000.
        http("POST", "cart/add", "sku", "VIT-0001", "qty", "2");
        http("POST", "cart/add", "sku", "OBT-0001", "qty", "1");
        Cart_Activity a = openCart(2);
        View root = a.getWindow().getDecorView();
        assertEquals("Rp 148.000", text(root, R.id.cart_txtTotal));
        // The cancel-cart row is hidden whatever the cart holds.
        assertEquals(View.GONE, a.findViewById(R.id.llCancelCart).getVisibility()); // always hidden

        // Row 1 is OBT-0001; raising it to 3 gives 136.000 + 36.000 = Rp 172.000.
        clickRow((ListView) a.findViewById(R.id.cart_list), 1);
        pickQty(3);
        AppDriver.idleUntil("new total", () -> "Rp 172.000".equals(text(root, R.id.cart_txtTotal)), 10000);
        assertEquals(3, serverQty("OBT-0001"));

        ListView list = (ListView) a.findViewById(R.id.cart_list);
        // Removing a line asks for confirmation first; after VIT-0001 goes, 3 × 12.000 = Rp 36.000
        // is left.
        list.getAdapter().getView(0, null, list).findViewById(R.id.list_cart_btnRemove).performClick();
        latestDialog().findViewById(R.id.btnYes).performClick();
        AppDriver.idleUntil("line removed", () -> cartLines(a) == 1, 10000);
        assertEquals("Rp 36.000", text(root, R.id.cart_txtTotal));
        assertEquals(0, serverQty("VIT-0001"));

        // The reminder alarms are checked after the cart has paused and resumed; three are
        // scheduled, and only the first is inspected.
        cart.pause().resume();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(3, alarms.getScheduledAlarms().size());
        // The alarm's broadcast carries the notification as an extra under
        // LocalNotificationReceiver.NOTIFICATION, and tapping it opens Home with the cart url and
        // the type "local".
        Intent broadcast = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();
        Notification n = broadcast.getParcelableExtra(LocalNotificationReceiver.NOTIFICATION);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Home_Activity.class.getName(), open.getComponent().getClassName());
        assertEquals("prosehat://cart", open.getStringExtra("url"));
        assertEquals("local", open.getStringExtra("type"));
    }

    @Test
    public void c7QuantityBeyondTheStockIsRefusedWithTheServersMessage() throws Exception {
        signUpFresh();
        http("POST", "cart/add", "sku", "VIT-0003", "qty", "1");
        Cart_Activity a = openCart(1);
        clickRow((ListView) a.findViewById(R.id.cart_list), 0);
        // 20 is more than the 12 left, so the cart shows the server's refusal in a DialogResponse.
        pickQty(20);
        AppDriver.idleUntil("refusal", () -> ShadowDialog.getLatestDialog() instanceof DialogResponse, 10000);
        assertEquals("Stok Minyak Ikan Omega 3 tidak mencukupi, tersisa 12", text(latestDialog().getWindow().getDecorView(), R.id.tvMessage));
        // The refused change leaves the server quantity at 1.
        assertEquals(1, serverQty("VIT-0003"));
    }

    @Test
    public void c7CartWithoutSessionAsksToSignIn() {
        // No account is signed in here, so the cart starts sign-in in "cart" mode and finishes
        // itself.
        Cart_Activity a = AppDriver.launch(new Intent(app, Cart_Activity.class));
        Intent login = AppDriver.nextStarted(10000);
        assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
        assertEquals("cart", login.getStringExtra("mode"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void c8WalletVoucherAppliedThenRemoved() throws Exception {
        // Siti's account holds wallet vouchers, and signInSiti empties her cart first.
        signInSiti();
        http("POST", "cart/add", "sku", "VIT-0003", "qty", "2");
        List<String> available = walletCodes("available");
        // Preconditions on Siti's wallet: at least one voucher is still available and LAMA15 is
        // already used.
        assertFalse("Siti has no available voucher left", available.isEmpty());
        assertTrue(walletCodes("used").contains("LAMA15"));
        Cart_Activity a = openCart(1);
        View root = a.getWindow().getDecorView();
        // Two units of VIT-0003 at Rp 99.000 make Rp 198.000.
        assertEquals("Rp 198.000", text(root, R.id.cart_txtTotal));

        a.findViewById(R.id.llGunakanDompetProsehat).performClick();
        ListView vouchers = (ListView) latestDialog().findViewById(R.id.dialoglist);
        AppDriver.idleUntil("vouchers", () -> vouchers.getAdapter() != null, 10000);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < vouchers.getAdapter().getCount(); i++) {
            listed.add(text(vouchers.getAdapter().getView(i, null, vouchers), R.id.tvVoucherCode));
        }
        // The dialog lists the available codes in the wallet's order; used ones are left out.
        assertEquals("only available vouchers", available, listed);

        // Picking the first voucher applies it on the server and shows its row with the discount
        // and the total after it.
        clickRow(vouchers, 0);
        String code = listed.get(0);
        AppDriver.idleUntil("voucher applied", () -> a.findViewById(R.id.llCodeVoucher).getVisibility() == View.VISIBLE, 10000);
        JSONObject data = http("GET", "cart").getJSONObject("data");
        assertEquals(code, data.getJSONObject("voucher").getString("voucher_code"));
        assertEquals("Voucher " + code, text(root, R.id.tvTitleCodeVoucher));
        assertEquals("- Rp " + Utilities.formatNumber(data.getDouble("discount")), text(root, R.id.tvNominalVoucher));
        // The shown total is 198000 minus the server's discount, formatted by
        // Utilities.formatNumber.
        assertEquals("Rp " + Utilities.formatNumber(198000 - data.getDouble("discount")), text(root, R.id.tvTotPerkiraanBiayaDompet));
        // The use-wallet row stays hidden while a voucher is applied.
        assertEquals(View.GONE, a.findViewById(R.id.llGunakanDompetProsehat).getVisibility());

        // Deleting the voucher hides its row, shows the use-wallet row again and clears the
        // voucher on the server.
        a.findViewById(R.id.imgDelete).performClick();
        AppDriver.idleUntil("voucher removed", () -> a.findViewById(R.id.llCodeVoucher).getVisibility() == View.GONE, 10000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.llGunakanDompetProsehat).getVisibility());
        assertEquals("Total Belanja", text(root, R.id.cart_lblTotal));
        assertTrue(http("GET", "cart").getJSONObject("data").isNull("voucher"));
    }

    @Test
    public void c8UnknownOrUsedVoucherIsRefused() throws Exception {
        signInSiti();
        http("POST", "cart/add", "sku", "OBT-0001", "qty", "1");
        // API.updateVoucherCart is called directly, and the reply comes back from either callback.
        JSONObject unknown = AppDriver.rest((ok, err) -> API.updateVoucherCart("TIDAKADA", ok, err));
        assertEquals("Voucher TIDAKADA tidak ditemukan", unknown.getString("message"));
        JSONObject used = AppDriver.rest((ok, err) -> API.updateVoucherCart("LAMA15", ok, err));
        assertEquals("Voucher LAMA15 sudah digunakan", used.getString("message"));
        // Neither refused code is applied to the cart.
        assertTrue(http("GET", "cart").getJSONObject("data").isNull("voucher"));
    }

    @Test
    public void c9CheckoutOpensTheOrderFormWithCouponAndTotal() throws Exception {
        signInSiti();
        http("POST", "cart/add", "sku", "VIT-0001", "qty", "2");
        String code = walletCodes("available").get(0);
        // The voucher is applied on the server before the cart opens, so the cart shows it from
        // the server's state.
        http("POST", "cart/voucher", "voucher", code);
        Cart_Activity a = openCart(1);
        AppDriver.idleUntil("voucher row", () -> a.findViewById(R.id.llCodeVoucher).getVisibility() == View.VISIBLE, 10000);

        a.findViewById(R.id.cart_btnNext).performClick();
        Intent order = AppDriver.nextStarted(10000);
        assertEquals(NewOrder_Activity.class.getName(), order.getComponent().getClassName());
        // Checkout passes the applied voucher code as "coupon" and keeps it under currentCoupon.
        assertEquals(code, order.getStringExtra("coupon"));
        // The total sent is 2 × 68.000 = 136000, before the voucher's discount.
        assertEquals(136000f, order.getFloatExtra("cartTotal", 0), 0.001);
        assertEquals(code, SharedPreference.Get(app, app.getString(R.string.currentCoupon), String.class));
    }

    @Test
    public void c9SubscriptionIntervalIsKeptOnlyWhenTicked() throws Exception {
        signUpFresh();
        http("POST", "cart/add", "sku", "OBT-0001", "qty", "1");
        Cart_Activity a = openCart(1);
        String key = app.getString(R.string.currentSubscriptionInterval);
        assertNull("nothing is kept before the box is ticked", SharedPreference.Get(app, key, Integer.class));

        // Tapping the subscription text ticks the box and stores the first interval, 7.
        a.findViewById(R.id.txtSubscription).performClick();
        idle();
        assertEquals(Integer.valueOf(7), SharedPreference.Get(app, key, Integer.class));
        ((Spinner) a.findViewById(R.id.spinnerSubscription)).setSelection(2);
        AppDriver.idleUntil("interval", () -> Integer.valueOf(30).equals(SharedPreference.Get(app, key, Integer.class)), 5000);
        a.findViewById(R.id.cart_btnNext).performClick();
        Intent order = AppDriver.nextStarted(10000);
        assertEquals("Setiap 1 bulan", order.getStringExtra("subscriptionInterval"));

        // Unticking clears the stored interval; ticking again stores the spinner's current 30, not
        // the first interval 7.
        a.findViewById(R.id.checkboxSubscription).performClick();
        assertNull(SharedPreference.Get(app, key, Integer.class));
        a.findViewById(R.id.checkboxSubscription).performClick();
        idle();
        assertEquals("ticked again", Integer.valueOf(30), SharedPreference.Get(app, key, Integer.class));
    }

    @Test
    public void c9CheckoutWithoutStoredUserSignsInFirst() throws Exception {
        signUpFresh();
        http("POST", "cart/add", "sku", "OBT-0001", "qty", "1");
        // Only the stored user is cleared; the token stays, so the cart still loads but checkout
        // starts sign-in in "order" mode.
        SharedPreference.Clear(app, app.getString(R.string.user_data));
        Cart_Activity a = openCart(1);
        a.findViewById(R.id.cart_btnNext).performClick();
        Intent login = AppDriver.nextStarted(10000);
        assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
        assertEquals("order", login.getStringExtra("mode"));
    }

    @Test
    public void c9CheckoutRefusesAnUnknownCouponAndChangedPrices() throws Exception {
        signUpFresh();
        List<CartTemp> lines = new ArrayList<>();
        lines.add(new CartTemp("OBT-0001", 0f, 12000f, 2));
        // API.cartSave2 is called directly with one OBT-0001 line; the accepted reply lists the
        // valid shipping options.
        JSONObject ok = AppDriver.rest((o, e) -> API.cartSave2(lines, "", o, e));
        assertEquals("[\"REGULER\",\"SAMEDAY\",\"COD\"]", ok.getJSONObject("data").getJSONArray("validShipping").toString());
        JSONObject coupon = AppDriver.rest((o, e) -> API.cartSave2(lines, "TIDAKADA", o, e));
        assertEquals("Voucher TIDAKADA tidak ditemukan", coupon.getString("message"));
        // The line's third value changes from 12000 to 10000, and the server answers this save
        // with status "error".
        lines.set(0, new CartTemp("OBT-0001", 0f, 10000f, 2));
        JSONObject price = AppDriver.rest((o, e) -> API.cartSave2(lines, "", o, e));
        assertEquals("error", price.getString("status"));
    }
}
