/*
 * Runs the shop screens end to end under Robolectric against a test server that AppDriver starts
 * before each test, playing the web page's part by hand. A test launches a screen or follows one
 * the app started, fires the WebView client's callbacks itself, and calls the page bridge by
 * reflection. It then reads the app's answer from the last javascript: URL the shadow WebView
 * recorded, whose arguments are parsed by jsArg and decoded from Base64 JSON by b64. On a page,
 * loadedPage must come before pageFinished, and pageFinished before androidCallback, because
 * init's queryString feeds the deeplink sent back through the bridge. Static app state written by
 * the screens is reset in tearDown so one test's choices cannot leak into another's expected
 * links.
 */
package com.velnemex.prosehat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import com.daimajia.slider.library.SliderLayout;
import com.velnemex.prosehat.adapter.PopUpFilter_Adapter;
import com.velnemex.prosehat.app.AppConstans;
import com.velnemex.prosehat.model.FilterProductModel;
import com.velnemex.prosehat.model.Info;
import com.velnemex.prosehat.model.Search_Model;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.stubserver.Html;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Objects;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The web catalogue and its add to cart, the HTML cart and its checkout,
 * the generic HTML page, health articles, the promo web page, the multi-select picker, the catalogue
 * pop-up and ordering a missing product. The WebView runs no JavaScript here: the tests do the page's
 * part through the screen's HTMLOUT object and its WebViewClient.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopPagesTest {
    /**
     * Base the cart screen loads its page from and that bridge requests name; the cart test
     * compares the loaded URL against it, so it must match the app's configured host.
     */
    private static final String HOST = "http://bridge-dev.example";
    /**
     * Counter appended to generated account ids so two sign-ups in the same millisecond still
     * differ; it is static and never reset, so it keeps growing across the tests of a run.
     */
    private static int users;
    private Application app;

    @Before
    public void setUp() {
        // The server has to be up before any screen is created, since several screens fetch data
        // as soon as they start.
        AppDriver.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Several tests turn on checking that a started activity resolves; switching it back off
        // keeps later tests from inheriting that check.
        shadowOf(app).checkActivities(false);
        // These statics are written by the screens (search text, the catalogue's category, filter
        // and sort parts, the picked allergies) and outlive the activity, so they are put back to
        // empty here; the filter test asserts the exact filter string and would see earlier clicks
        // otherwise.
        AppConstans.query_search = null;
        AppConstans.kategori_deeplink = "";
        AppConstans.filter_deeplink = "";
        AppConstans.sort_deeplink = "";
        PatientNew_Activity.ALERGIS = new ArrayList<>();
    }

    // ---- helpers ----

    /** Registers a new account through the app's API.register and keeps the session a signed-in user has. */
    static String freshUser() {
        // Last eight digits of the clock plus the counter, e.g. clock ending 12345678 with counter
        // 3 gives 123456783, which then makes the e-mail, the phone number (prefixed with 08) and
        // the display name unique.
        String id = System.currentTimeMillis() % 100000000 + "" + (++users);
        // The returned token is what later tests pass to AppDriver.json to read this account's
        // cart or questions directly from the server; optString yields an empty string if the
        // field is absent.
        String token = AppDriver.signUp("tes" + id + "@prosehat.example", "rahasia1", "08" + id, "Pengguna Tes " + id)
                .optString("baseToken");
        // Only name and email are filled in; the saved profile under the user_data key is what the
        // screens read to treat the session as signed in.
        User user = new User();
        user.name = "Pengguna Tes " + id;
        user.email = "tes" + id + "@prosehat.example";
        SharedPreference.Save(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getString(R.string.user_data), user);
        return token;
    }

    /**
     * Returns whatever was last passed to loadUrl, which is either a page URL or a javascript:
     * call the app made into the page.
     */
    static String lastJs(WebView wv) {
        return shadowOf(wv).getLastLoadedUrl();
    }

    /** The i-th quoted argument of the javascript: call the app made last. */
    static String jsArg(WebView wv, String function, int i) throws Exception {
        // Fails early with a clear message when nothing has been loaded or the last call is to a
        // different page function.
        String js = lastJs(wv);
        assertNotNull("no JavaScript call", js);
        assertTrue(js, js.startsWith("javascript:" + function + "("));
        // Takes the text between the first '(' and the last ')', turns single quotes into double
        // quotes and parses it as a JSON array; for a call like onDataReceived('getCart','eyJ...')
        // index 0 gives getCart. This relies on the arguments themselves containing no quote
        // characters, which holds for keys, status codes and Base64 text.
        return new JSONArray("[" + js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')).replace('\'', '"') + "]").getString(i);
    }

    static JSONObject b64(String s) throws Exception {
        // The app passes its replies as Base64 (no line wrapping) of UTF-8 JSON, so this undoes
        // that encoding and parses the result.
        return new JSONObject(new String(Base64.decode(s, Base64.NO_WRAP), StandardCharsets.UTF_8));
    }

    /** Calls the screen's HTMLOUT.androidCallback as the page does and waits for the app's call back into the page. */
    static void androidCallback(WebView wv, String json, String answer) throws Exception {
        // The screen registers its bridge object with addJavascriptInterface under this name; the
        // shadow keeps it so the test can call it as page script would.
        Object htmlout = shadowOf(wv).getJavascriptInterface("HTMLOUT");
        assertNotNull("no HTMLOUT on the page", htmlout);
        // The bridge class need not be public, so the method is looked up by reflection and made
        // accessible before it is invoked.
        Method m = htmlout.getClass().getMethod("androidCallback", String.class);
        m.setAccessible(true);
        // The previous call is remembered so that an older call to the same function is not
        // mistaken for the reply; an answer identical to the previous one would therefore not be
        // seen and the wait would time out.
        String before = lastJs(wv);
        m.invoke(htmlout, json);
        AppDriver.idleUntil(answer, () -> !Objects.equals(lastJs(wv), before)
                && lastJs(wv).startsWith("javascript:" + answer + "("), 10000);
    }

    /** Waits for the page the screen loads into its WebView and returns its HTML. */
    static String loadedPage(WebView wv) {
        // The catalogue-style screens put their page in with loadDataWithBaseURL, so waiting for
        // that call means the HTML has been fetched and handed to the WebView.
        AppDriver.idleUntil("page", () -> shadowOf(wv).getLastLoadDataWithBaseURL() != null, 10000);
        return shadowOf(wv).getLastLoadDataWithBaseURL().data;
    }

    /** What the WebView does once the page has loaded (the app then calls the page's init); init's JSON. */
    static JSONObject pageFinished(WebView wv) throws Exception {
        // No page actually loads here, so the client's onPageFinished is called directly; the app
        // reacts by calling the page's init function.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "file:///android_asset/");
        // Runs the main-thread work the callback posted so that the init call is recorded before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return b64(jsArg(wv, "init", 0));
    }

    static void addToCart(String sku, String qty) {
        // Goes through the app's own API with the saved session, so the item lands in that user's
        // cart before a cart screen is opened.
        AppDriver.rest((ok, err) -> API.apiAddToCart(sku, qty, ok, err));
    }

    /** Lays the list out so its rows exist, and returns them. */
    static ArrayList<View> rows(RecyclerView rv) {
        // Robolectric does not lay views out by itself; measuring and laying out at 1080 by 5000
        // pixels makes the RecyclerView bind rows, but only those that fit in that height.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        ArrayList<View> out = new ArrayList<>();
        // Only the attached child views are returned, in layout order, not every item in the
        // adapter.
        for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
        return out;
    }

    static View rowNamed(RecyclerView rv, String name) {
        // Each call lays the list out again, so the rows reflect the adapter's current state after
        // earlier clicks.
        for (View row : rows(rv)) {
            if (name.equals(((TextView) row.findViewById(R.id.tvName)).getText().toString())) return row;
        }
        // An AssertionError naming the missing row makes the test fail with that name rather than
        // a null pointer.
        throw new AssertionError("no row " + name);
    }

    // ---- web catalogue ----

    @Test
    public void catalogueFromHomeBannerListsPromoProductsAndAddsOneToTheCart() throws Exception {
        // The token is kept to check the server-side cart at the end.
        String token = freshUser();
        // From here any activity the app starts must resolve, so a wrong target fails the test.
        shadowOf(app).checkActivities(true);
        // Home is given the catalogue deep link as its link extra and opens the catalogue itself;
        // follow takes the activity Home started.
        AppDriver.launch(new Intent(app, Home_Activity.class).putExtra("link", "prosehat://catalog?title=Promo&promo=true"));
        CatalogDetailActivity catalog = AppDriver.follow();
        WebView wv = catalog.findViewById(R.id.webView);

        // The fetched page must contain the init function that pageFinished will see called.
        assertTrue(loadedPage(wv).contains("function init("));
        // The deep link's query string reaches init unchanged.
        assertEquals("title=Promo&promo=true", pageFinished(wv).getString("queryString"));
        // The page asks for its data by sending the same deep link back through the bridge.
        androidCallback(wv, "{\"deeplink\":\"prosehat://catalog?title=Promo&promo=true\",\"data\":null}", "onDataReceived");
        JSONArray products = b64(jsArg(wv, "onDataReceived", 0)).getJSONObject("data").getJSONArray("products");
        JSONObject vitaminC = null;
        // vitaminC stays null if the promo list lacks that product, which then fails at the price
        // check.
        for (int i = 0; i < products.length(); i++) {
            if (products.getJSONObject(i).getString("sku").equals("VIT-0001")) vitaminC = products.getJSONObject(i);
        }
        // The same products as the native promo list.
        assertEquals(AppDriver.json("GET", "/v1.5/product/promo?page=1", null).getInt("total"), products.length());
        // The product JSON carries the price as a plain integer in rupiah.
        assertEquals(68000, vitaminC.getInt("price"));

        // Beli: the page's add-to-cart link, then 2 pieces in the quantity dialog and "to the cart".
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, vitaminC.getString("addToCart"));
        Dialog qty = ShadowDialog.getLatestDialog();
        // The dialog starts at 1, so one tap on plus shows 2.
        qty.findViewById(R.id.btnPlus).performClick();
        assertEquals("2", ((TextView) qty.findViewById(R.id.tv_number)).getText().toString());
        qty.findViewById(R.id.meddialog_btnAdd).performClick();
        // The cart count counts distinct items, not pieces: two pieces of one product give 1.
        AppDriver.idleUntil("added", () -> "1".equals(Utilities.getCartCount()), 10000);
        // The badge in the toolbar shows the same count.
        assertEquals("1", ((TextView) catalog.findViewById(R.id.action_btn_cart_count)).getText().toString());
        // Advances the main looper's clock so delayed work posted after adding, such as moving on
        // to the cart, gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Activities started in order are taken one by one; a null here means nothing was started
        // within the wait.
        Intent next = AppDriver.nextStarted(1000);
        // Home's pop-up page (AdsActivity) may have been started meanwhile.
        while (next != null && next.getComponent().getClassName().equals(AdsActivity.class.getName())) {
            next = AppDriver.nextStarted(1000);
        }
        assertEquals(Cart_Html_Activity.class.getName(), next.getComponent().getClassName());
        // Read straight from the server with the saved token, so the quantity check does not
        // depend on what the screen shows.
        JSONObject item = AppDriver.json("GET", "/v2/cart", token).getJSONObject("data").getJSONArray("items").getJSONObject(0);
        assertEquals("VIT-0001", item.getString("sku"));
        assertEquals(2, item.getInt("qty"));
    }

    @Test
    public void continueShoppingStaysOnTheCatalogueWithTheFlyToCartAnimation() {
        // Adding to the cart needs a signed-in user.
        freshUser();
        shadowOf(app).checkActivities(true);
        // The catalogue deep link opens the catalogue screen directly, without Home.
        CatalogDetailActivity catalog = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prosehat://catalog?cat=ibu-anak")));
        WebView wv = catalog.findViewById(R.id.webView);
        // A link without qty still opens the quantity dialog at its default of 1.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "prosehat://addtocart?sku=IBA-0001");
        // The continue-shopping button adds the item and keeps the catalogue open.
        ShadowDialog.getLatestDialog().findViewById(R.id.meddialog_btnAddMore).performClick();
        AppDriver.idleUntil("added", () -> "1".equals(Utilities.getCartCount()), 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The fly-to-cart image stays visible after the animation has run.
        assertEquals(View.VISIBLE, catalog.findViewById(R.id.img_animation).getVisibility());
        // Nothing is started within the wait, so the screen does not move to the cart.
        assertNull(AppDriver.nextStarted(300));
    }

    @Test
    public void productPageAddWithZeroPiecesIsRefused() throws Exception {
        freshUser();
        CatalogDetailActivity catalog = AppDriver.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("prosehat://catalog?sku=VIT-0002&title=Multivitamin+Anak")));
        WebView wv = catalog.findViewById(R.id.webView);
        // The page must be in place before pageFinished can fire init.
        loadedPage(wv);
        // The title comes from the title parameter, with + decoded to a space.
        assertEquals("Multivitamin Anak", catalog.getSupportActionBar().getTitle().toString());
        // The query string init received is put back into a catalogue deeplink, as the page script
        // would.
        androidCallback(wv, "{\"deeplink\":\"prosehat://catalog?" + pageFinished(wv).getString("queryString") + "\",\"data\":null}",
                "onDataReceived");
        JSONObject product = b64(jsArg(wv, "onDataReceived", 0)).getJSONObject("data").getJSONObject("product");
        assertEquals("Multivitamin Anak Rasa Jeruk", product.getString("name"));

        // The dialog's minus goes down to 0; v2 cart/addtocart refuses that and the app shows why.
        shadowOf(app).checkActivities(true);
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, product.getString("addToCart"));
        Dialog qty = ShadowDialog.getLatestDialog();
        // One tap on minus takes the default 1 down to 0; the dialog allows that and leaves the
        // refusal to the server.
        qty.findViewById(R.id.btnMin).performClick();
        qty.findViewById(R.id.meddialog_btnAdd).performClick();
        // The toast carries the server's reason for the refusal.
        AppDriver.idleUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("Jumlah produk minimal 1", ShadowToast.getTextOfLatestToast());
        // Nothing was added, so no cart count has been stored for this fresh user.
        assertNull(Utilities.getCartCount());
    }

    @Test
    public void catalogueBridgeErrorsReachThePageAndA401GoesToSignIn() throws Exception {
        // No user is saved in this test, so the session is signed out.
        CatalogDetailActivity catalog = AppDriver.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("prosehat://catalog?cat=vitamin&title=Vitamin")));
        WebView wv = catalog.findViewById(R.id.webView);
        loadedPage(wv);

        // A deeplink the bridge does not know is answered through onResponseError with a 404, and
        // the screen stays open.
        androidCallback(wv, "{\"deeplink\":\"prosehat://tidakada?x=1\",\"data\":null}", "onResponseError");
        assertEquals(404, b64(jsArg(wv, "onResponseError", 0)).getInt("http_code"));
        assertFalse(catalog.isFinishing());

        // Signed out, adding to the cart through the gateway is refused with 401: sign in first.
        androidCallback(wv, "{\"deeplink\":\"prosehat://addtocart?sku=VIT-0001&qty=1&act=to_cart\",\"data\":null}", "onResponseError");
        // A 401 from the add-to-cart gateway is passed to the page and also sends the user to sign
        // in.
        assertEquals(401, b64(jsArg(wv, "onResponseError", 0)).getInt("http_code"));
        Intent login = AppDriver.nextStarted(1000);
        assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
        // The sign-in screen gets the webview_Activity mode and the catalogue's own deep link so
        // it can return there afterwards, while the catalogue finishes.
        assertEquals("webview_Activity", login.getStringExtra("mode"));
        assertEquals("prosehat://catalog?cat=vitamin&title=Vitamin", login.getStringExtra("deeplink"));
        assertTrue(catalog.isFinishing());
    }

    @Test
    public void missingPageShowsTheErrorLayout() {
        // A view name the server has no page for makes the fetch fail.
        CatalogDetailActivity catalog = AppDriver.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("prosehat://catalog?view=halaman-tidak-ada")));
        // The screen then shows its error layout in place of the WebView.
        AppDriver.idleUntil("error layout", () -> catalog.findViewById(R.id.layoutError).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, catalog.findViewById(R.id.webView).getVisibility());
    }

    @Test
    public void pageComesFromTheCacheUntilPullToRefresh() throws Exception {
        // The same intent is launched twice so both screens ask for the same page.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("prosehat://catalog?cat=perawatan"));
        loadedPage(AppDriver.<CatalogDetailActivity>launch(view).findViewById(R.id.webView));
        // Html.served counts the page requests the server received for paths under catalog/.
        int served = Html.served("catalog/");

        CatalogDetailActivity again = AppDriver.launch(view);
        loadedPage(again.findViewById(R.id.webView));
        // An unchanged count shows the second screen was served from the app's page cache.
        assertEquals("the second load comes from the page cache", served, Html.served("catalog/"));

        SwipeRefreshLayout swipe = again.findViewById(R.id.swipeContainer);
        // SwipeRefreshLayout keeps its listener in a private field with no getter, so it is read
        // by reflection and called as a pull-down would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A refresh bypasses the cache, so exactly one more request must reach the server.
        AppDriver.idleUntil("refetch", () -> Html.served("catalog/") == served + 1, 10000);
    }

    // ---- HTML cart ----

    @Test
    public void htmlCartShowsTheFeePanelAndChecksOutToShipping() throws Exception {
        freshUser();
        // One piece is put in the cart before the cart screen opens.
        addToCart("VIT-0001", "1");
        Cart_Html_Activity cart = AppDriver.launch(new Intent(app, Cart_Html_Activity.class));
        WebView wv = cart.findViewById(R.id.webView);
        // The cart page is loaded by URL from the server, not from fetched HTML.
        assertEquals(HOST + "/html/daftar-belanja.html", lastJs(wv));
        TextView total = cart.findViewById(R.id.tv_total_pesanan);
        ListView fees = cart.findViewById(R.id.listViewFees);

        // The page's bridge request gives url, method, body and a key; the reply's first argument
        // echoes the key so the page can match replies to requests.
        androidCallback(wv, "{\"url\":\"" + HOST + "/v2/cart\",\"method\":\"GET\",\"data\":null,\"key\":\"getCart\"}", "onDataReceived");
        assertEquals("getCart", jsArg(wv, "onDataReceived", 0));
        assertEquals("Rp 83.000", total.getText().toString());
        // The fee panel lists its fees as separate rows.
        assertEquals(2, fees.getAdapter().getCount());

        // A second piece: from Rp 100.000 shipping is free, which the panel shows as a subsidy.
        androidCallback(wv, "{\"url\":\"" + HOST + "/v2/cart/update\",\"method\":\"POST\",\"data\":{\"sku\":\"VIT-0001\",\"qty\":\"2\"},"
                + "\"key\":\"updateCart\"}", "onDataReceived");
        // Two pieces at 68.000 give 136.000, above the 100.000 free-shipping threshold, so a third
        // fee row for the subsidy appears.
        assertEquals("Rp 136.000", total.getText().toString());
        // getView builds the row straight from the adapter, so no layout pass is needed.
        View subsidy = fees.getAdapter().getView(2, null, fees);
        assertEquals("Gratis Ongkir", ((TextView) subsidy.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("- Rp 15.000", ((TextView) subsidy.findViewById(R.id.tv_value)).getText().toString());

        // With items in the cart the order button moves on to shipping.
        cart.findViewById(R.id.btn_pesan).performClick();
        Intent next = AppDriver.nextStarted(10000);
        assertEquals(Shipping_Activity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyHtmlCartCannotCheckOut() throws Exception {
        freshUser();
        // The cart deep link opens the same HTML cart screen.
        Cart_Html_Activity cart = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prosehat://cart")));
        WebView wv = cart.findViewById(R.id.webView);
        androidCallback(wv, "{\"url\":\"" + HOST + "/v2/cart\",\"method\":\"GET\",\"data\":null,\"key\":\"getCart\"}", "onDataReceived");
        // A fresh account's cart is empty, so the total is Rp 0.
        assertEquals("Rp 0", ((TextView) cart.findViewById(R.id.tv_total_pesanan)).getText().toString());
        cart.findViewById(R.id.btn_pesan).performClick();
        // With an empty cart the order button starts nothing.
        assertNull(AppDriver.nextStarted(500));
    }

    @Test
    public void htmlCartRequestSignedOutGoesToSignInAndReachesThePageErrorFunction() throws Exception {
        // No user is saved, so the cart request is refused.
        Cart_Html_Activity cart = AppDriver.launch(new Intent(app, Cart_Html_Activity.class));
        WebView wv = cart.findViewById(R.id.webView);
        androidCallback(wv, "{\"url\":\"" + HOST + "/v2/cart\",\"method\":\"GET\",\"data\":null,\"key\":\"getCart\"}", "onResponseError");
        // On error the page gets three arguments: the request key, the Base64 JSON body, and the
        // HTTP code as a string.
        assertEquals("getCart", jsArg(wv, "onResponseError", 0));
        assertEquals("error", b64(jsArg(wv, "onResponseError", 1)).getString("status"));
        assertEquals("401", jsArg(wv, "onResponseError", 2));
        Intent login = AppDriver.nextStarted(1000);
        assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
        // The sign-in screen is opened in cart mode, which tells it where to return.
        assertEquals("cart", login.getStringExtra("mode"));
    }

    // ---- generic HTML page ----

    @Test
    public void extraPageAddsToCartThroughTheGateway() throws Exception {
        String token = freshUser();
        Extra_Activity extra = AppDriver.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("prosehat://extra?view=promo-produk&title=Produk+Promo")));
        // The toolbar title is taken from the title parameter of the deep link.
        assertEquals("Produk Promo", extra.getSupportActionBar().getTitle().toString());
        WebView wv = extra.findViewById(R.id.webView);
        // The generic page is plain HTML whose links use the app's add-to-cart scheme.
        assertTrue(loadedPage(wv).contains("href=\"prosehat://addtocart?sku=PRW-0002\""));

        shadowOf(app).checkActivities(true);
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "prosehat://addtocart?sku=PRW-0002");
        // The last call is noted so the wait below only ends on the reply to this add.
        String before = lastJs(wv);
        ShadowDialog.getLatestDialog().findViewById(R.id.meddialog_btnAddMore).performClick();
        AppDriver.idleUntil("reply", () -> !Objects.equals(before, lastJs(wv)), 10000);
        JSONObject reply = b64(jsArg(wv, "onDataReceived", 0));
        // The reply tells the page which button was used and the new cart count, here 1 for one
        // item.
        assertEquals("continue_shopping", reply.getJSONObject("data").getString("act"));
        assertEquals("1", reply.getJSONObject("data").getString("totalCartItem"));
        // Continue shopping adds the default single piece.
        assertEquals(1, AppDriver.json("GET", "/v2/cart", token).getJSONObject("data").getJSONArray("items").getJSONObject(0).getInt("qty"));
    }

    // ---- health articles ----

    @Test
    public void articleListOpensAnArticleThatSharesItsTitleAndLink() throws Exception {
        InfoKesehatan_Activity list = AppDriver.launch(new Intent(app, InfoKesehatan_Activity.class));
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // The first page of articles has at least five items.
        AppDriver.idleUntil("articles", () -> rv.getAdapter().getItemCount() >= 5, 10000);
        View first = rows(rv).get(0);
        assertEquals("Pertolongan Pertama saat Anak Batuk", ((TextView) first.findViewById(R.id.titleTextView)).getText().toString());
        // The last row is on screen, so the list asks for the next page, then finds no third.
        AppDriver.idleUntil("all articles", () -> rv.getAdapter().getItemCount() == 7, 10000);

        // Opening an article passes both a deep link with its id and the Info object itself.
        first.performClick();
        Intent open = AppDriver.nextStarted(1000);
        assertEquals("prosehat://article?id=7", open.getDataString());
        assertEquals(7, ((Info) open.getSerializableExtra("info")).getId());

        // The intent the list built is launched to open the article screen.
        InfoKesehatanDetailActivity article = AppDriver.launch(open);
        WebView wv = article.findViewById(R.id.webView_);
        loadedPage(wv);
        // The article screen learns its article through the bridge request, which it needs before
        // it can share.
        androidCallback(wv, "{\"deeplink\":\"prosehat://article?" + pageFinished(wv).getString("queryString") + "\",\"data\":null}",
                "onDataReceived");
        // The share action is driven through the menu handler directly, without a real menu.
        article.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // Share goes through a chooser, whose EXTRA_INTENT holds the actual send intent.
        Intent share = AppDriver.nextStarted(1000).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("[ProSehat] Pertolongan Pertama saat Anak Batuk", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the article's web link followed by a period and a space.
        assertEquals("https://www.shop.example/artikel/7. ", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void unknownArticleReachesThePageErrorFunctionAndSharesNothing() throws Exception {
        // The artikel host opens the same article screen.
        InfoKesehatanDetailActivity article = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prosehat://artikel?id=99")));
        WebView wv = article.findViewById(R.id.webView_);
        loadedPage(wv);
        // The server knows no article 99, so the page gets a 404 through onResponseError.
        androidCallback(wv, "{\"deeplink\":\"prosehat://article?id=99\",\"data\":null}", "onResponseError");
        assertEquals(404, b64(jsArg(wv, "onResponseError", 0)).getInt("http_code"));
        article.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        // With no article loaded, share starts nothing.
        assertNull(AppDriver.nextStarted(300));
    }

    // ---- promo web page ----

    @Test
    public void homeBannerWithAWebLinkOpensThePromoPage() {
        Home_Activity home = AppDriver.launch(new Intent(app, Home_Activity.class));
        // Home opens its pop-up page first; it is taken off the queue of started activities here.
        assertEquals(AdsActivity.class.getName(), AppDriver.nextStarted(10000).getComponent().getClassName());
        SliderLayout banners = home.findViewById(R.id.sliderBanner);
        int web = 0;
        // Finds the first banner pointing at the shop's website; if none does, get throws and the
        // test fails.
        while (!Utilities.getHomeBanners().get(web).url.startsWith("https://www.shop.example/"))
            web++;
        // The slider is moved to that banner so its view is the current one to click.
        banners.setCurrentPosition(web);
        banners.getCurrentSlider().getView().performClick();
        Promo_Activity promo = AppDriver.follow();
        // The promo screen takes its title from the link's title parameter and loads the link
        // itself.
        assertEquals("Promo Akhir Tahun", promo.getSupportActionBar().getTitle().toString());
        assertEquals("https://www.shop.example/promo-akhir-tahun?title=Promo+Akhir+Tahun",
                shadowOf((WebView) promo.findViewById(R.id.wvPromo)).getLastLoadedUrl());
    }

    @Test
    public void promoPageDispatchesAnAppLink() {
        Bundle data = new Bundle();
        // A link using the app's own scheme is not loaded in the promo WebView.
        data.putString("url", "prosehat://cart");
        data.putString("title", "Keranjang");
        Promo_Activity promo = AppDriver.launch(new Intent(app, Promo_Activity.class).putExtra("data", data));
        // Instead the promo screen finishes at once and hands the link on as a view intent.
        assertTrue(promo.isFinishing());
        Intent next = AppDriver.nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("prosehat://cart", next.getDataString());
    }

    // ---- multi-select picker ----

    @Test
    public void pickerTogglesFiltersAddsFreeTextAndSavesToTheCaller() throws Exception {
        freshUser();
        final JSONArray[] groups = new JSONArray[1];
        // The allergy groups are fetched with the app's own call and signed-in session; a body
        // that does not parse fails the test with the body as its message.
        API.getAlergi(new ResponseCallback() {
            @Override
            public int doAction(String response, int code) {
                try {
                    groups[0] = new JSONObject(response).getJSONArray("data");
                } catch (Exception e) {
                    throw new AssertionError(response, e);
                }
                return code;
            }
        }, null);
        AppDriver.idleUntil("allergies", () -> groups[0] != null, 10000);
        // As PatientNew_Activity builds it: the server's groups, with "Aspirin" already chosen, and "Lainnya".
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add("Aspirin");
        ArrayList<Search_Model> dataList = new ArrayList<>();
        // Each group is turned into a Search_Model with the chosen list, so Aspirin starts out
        // ticked.
        for (int i = 0; i < groups[0].length(); i++) dataList.add(new Search_Model(groups[0].getJSONObject(i), chosen));
        // The Lainnya group has no children; its only row is the one for adding free text.
        dataList.add(new Search_Model("Lainnya", new ArrayList<Search_Model.Search_Model_Child>()));
        Bundle extras = new Bundle();
        extras.putSerializable("dataList", dataList);
        extras.putString("title", "Alergi");
        SearchPopUpActivity picker = AppDriver.launch(new Intent(app, SearchPopUpActivity.class).putExtras(extras));
        ExpandableListView list = picker.findViewById(R.id.lvExp);

        ((EditText) picker.findViewById(R.id.et_search)).setText("udang");
        // Typing a search term narrows the groups to those matching it, here one.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // Clicking the first child row ticks Udang in the filtered view.
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.container_).performClick();
        ((EditText) picker.findViewById(R.id.et_search)).setText("");
        // Once the search is cleared, Lainnya is the last group again.
        int lainnya = list.getExpandableListAdapter().getGroupCount() - 1;
        // Asking for its child as the last child gives the add-your-own row.
        View add = list.getExpandableListAdapter().getChildView(lainnya, 0, true, null, list);
        // The add button reveals the text field, and save stores what was typed as a free-text
        // entry.
        add.findViewById(R.id.btn_add).performClick();
        ((EditText) add.findViewById(R.id.et_add)).setText("Seafood kaleng");
        add.findViewById(R.id.btn_save).performClick();

        // The screen's own Simpan button (the list's rows have buttons with the same id).
        ViewGroup screen = (ViewGroup) list.getParent();
        // Only direct children of the screen are clicked, so the save buttons inside list rows are
        // not.
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i).getId() == R.id.btn_save) screen.getChildAt(i).performClick();
        }
        assertTrue(picker.isFinishing());
        // The result is written to the patient screen's static list in the order chosen: the
        // preselected item, the ticked one, then the free text prefixed with ": ".
        assertEquals("[Aspirin, Udang, : Seafood kaleng]", PatientNew_Activity.ALERGIS.toString());
    }

    // ---- catalogue pop-up ----

    @Test
    public void catalogueFilterPopUpChoicesReachTheCatalogue() throws Exception {
        shadowOf(app).checkActivities(true);
        CatalogDetailActivity catalog = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prosehat://catalog?promo=true")));
        WebView wv = catalog.findViewById(R.id.webView);
        // The catalogue hands the pop-up link to its client, which opens the pop-up screen.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "prosehat://catalogpopup");
        CatalogPopUpActivity popup = AppDriver.follow();
        RecyclerView kategori = popup.findViewById(R.id.rv_kategori);
        // The pop-up fetches seven categories.
        AppDriver.idleUntil("choices", () -> kategori.getAdapter().getItemCount() == 7, 10000);

        // Picking a category closes the pop-up and opens the catalogue for it, with & encoded as
        // %26 and spaces as +.
        rowNamed(kategori, "Vitamin & Suplemen").findViewById(R.id.cv).performClick();
        assertTrue(popup.isFinishing());
        assertEquals("prosehat://catalog?cat=vitamin&title=Vitamin+%26+Suplemen", AppDriver.nextStarted(1000).getDataString());

        // A second pop-up opened on its own still starts from the category picked before, since
        // the category part is kept in AppConstans between launches.
        CatalogPopUpActivity again = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prosehat://catalogpopup")));
        RecyclerView filter = again.findViewById(R.id.rv_filter);
        RecyclerView sort = again.findViewById(R.id.rv_sort);
        // Waiting on the sort list, which has three entries, gives the choices time to load.
        AppDriver.idleUntil("choices", () -> sort.getAdapter().getItemCount() == 3, 10000);
        // Switching a filter on does not leave the pop-up; picking a sort does.
        rowNamed(filter, "Stok tersedia").findViewById(R.id.imgOnOF).performClick();
        rowNamed(sort, "Harga terendah").findViewById(R.id.cv).performClick();
        Intent filtered = AppDriver.nextStarted(1000);
        // The new link is category, then the filter's query string, then the sort.
        assertEquals("prosehat://catalog?cat=vitamin&title=Vitamin+%26+Suplemen&stok=ada&sort=harga_asc", filtered.getDataString());

        // The filtered link is opened to check the catalogue honours it.
        CatalogDetailActivity result = AppDriver.launch(filtered);
        assertEquals("Vitamin & Suplemen", result.getSupportActionBar().getTitle().toString());
        WebView rwv = result.findViewById(R.id.webView);
        loadedPage(rwv);
        androidCallback(rwv, "{\"deeplink\":\"prosehat://catalog?" + pageFinished(rwv).getString("queryString") + "\",\"data\":null}",
                "onDataReceived");
        JSONArray products = b64(jsArg(rwv, "onDataReceived", 0)).getJSONObject("data").getJSONArray("products");
        // More than one product is needed for the order check to mean anything.
        assertTrue(products.length() > 1);
        for (int i = 0; i < products.length(); i++) {
            assertEquals("Y", products.getJSONObject(i).getString("inStock"));
            // Every product is in stock, and prices never drop from one product to the next,
            // matching the lowest-price sort.
            if (i > 0) assertTrue(products.getJSONObject(i - 1).getInt("price") <= products.getJSONObject(i).getInt("price"));
        }
    }

    // A filter whose query string begins another's is on and off by itself.
    @Test
    public void catalogueFilterIsToggledByItsWholeQueryString() throws Exception {
        // The pop-up is used only as a host for an adapter with two chosen filters.
        CatalogPopUpActivity popup = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prosehat://catalogpopup")));
        ArrayList<FilterProductModel> filters = new ArrayList<>();
        // The first filter's query string is a prefix of the second's.
        filters.add(new FilterProductModel(new JSONObject("{\"name\":\"Merek 1\",\"queryString\":\"&merek=1\"}")));
        filters.add(new FilterProductModel(new JSONObject("{\"name\":\"Merek 12\",\"queryString\":\"&merek=12\"}")));
        RecyclerView list = popup.findViewById(R.id.rv_filter);
        // Replacing the adapter drops the server's filters so only these two rows exist.
        list.setAdapter(new PopUpFilter_Adapter(popup, filters));

        // Switching on the longer filter must not switch on the shorter one.
        rowNamed(list, "Merek 12").findViewById(R.id.imgOnOF).performClick();
        // Laying the list out again rebinds the rows after the click.
        rows(list);
        assertFalse(filters.get(0).isActive);
        rowNamed(list, "Merek 1").findViewById(R.id.imgOnOF).performClick();
        // Query strings are appended in the order they are switched on.
        assertEquals("&merek=12&merek=1", AppConstans.filter_deeplink);
        rowNamed(list, "Merek 1").findViewById(R.id.imgOnOF).performClick();
        // Switching the shorter filter off removes only its own string and leaves the longer one
        // whole.
        assertEquals("&merek=12", AppConstans.filter_deeplink);
    }

    // ---- order a missing product ----

    @Test
    public void missingProductOrderGoesToProSehatAsAProductQuestion() throws Exception {
        String token = freshUser();
        // The search text is read by the form and put into the product name.
        AppConstans.query_search = "Salep Kulit Langka";
        CartManualInput_Activity form = AppDriver.launch(new Intent(app, CartManualInput_Activity.class));
        assertEquals("Salep Kulit Langka", ((EditText) form.findViewById(R.id.et_nama_produk)).getText().toString());

        // Sending without a quantity is refused with a toast and the form stays open.
        form.findViewById(R.id.btn_kirim).performClick();
        assertEquals(app.getString(R.string.isi_jumlah_produk), ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.et_jumlah)).setText("2");
        ((EditText) form.findViewById(R.id.et_keterangan)).setText("Ukuran 15 g");
        form.findViewById(R.id.btn_kirim).performClick();
        // With a quantity the form sends, shows its confirmation and finishes.
        AppDriver.idleUntil("sent", form::isFinishing, 10000);
        assertEquals(app.getString(R.string.pesanan_diterima), ShadowToast.getTextOfLatestToast());

        // The order arrives as the newest question thread on the account, read with the saved
        // token.
        JSONObject thread = AppDriver.json("GET", "/v2/ask", token).getJSONArray("data").getJSONObject(0);
        assertEquals("product", thread.getString("type"));
        assertEquals("Pesan produk: Salep Kulit Langka", thread.getString("subject"));
        // The first reply holds the quantity line followed by the notes on a new line.
        assertEquals("Jumlah: 2\nUkuran 15 g", thread.getJSONArray("replies").getJSONObject(0).getString("message"));
    }
}
