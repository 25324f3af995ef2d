/*
 * Robolectric tests that drive the payment screens against a local server through AppDriver, from
 * the hosted method page to the process, detail, redirect and result screens. setUp starts the
 * server, signs in and stores the user. Each test then creates a server order with order(), which
 * also caches it where the screens read it, and launches a screen. fetch() gets the page HTML the
 * WebView would receive, and tap() feeds a link to the screen's WebViewClient. Assertions read
 * loaded URLs, view text, toasts, started intents and the server order's fields.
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
import android.content.Intent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import com.velnemex.prosehat.Payment.Adapter.PaymentMethod;
import com.velnemex.prosehat.Payment.PaymentActivity;
import com.velnemex.prosehat.Payment.PaymentDetailActivity;
import com.velnemex.prosehat.Payment.PaymentProcessActivity;
import com.velnemex.prosehat.Payment.PaymentRedirectActivity;
import com.velnemex.prosehat.Payment.PaymentResult;
import com.velnemex.prosehat.model.Order;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.stubserver.Orders;
import com.velnemex.prosehat.stubserver.Users;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Paying an order that waits for payment online. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Base of every payment page the tests build (/pay/{id}, /pending/{id}, /pembayaran/proses)
     * and compare loaded URLs against.
     */
    private static final String BILLING = "http://pay.healthpay.example";
    /**
     * One address serves as the sign-in, the stored user, the owner of each created order and the
     * redirect form's email field.
     */
    private static final String EMAIL = "siti@prosehat.example";

    private Application app;

    @Before
    public void setUp() {
        // Started first so the sign-in below has a server to answer it.
        AppDriver.startServer();
        app = RuntimeEnvironment.getApplication();
        signIn(EMAIL, "sehat123");
        // Only the email is set on the stored user; the screens in these tests run with it and the
        // identifier from signIn.
        User user = new User();
        user.email = EMAIL;
        SharedPreference.Save(app, app.getString(R.string.user_data), user);
    }

    /** Signs in through the app's REST login and stores what a signed-in session keeps (Login_Activity). */
    private void signIn(String email, String password) {
        try {
            // Any failure, including a response without "identifier", becomes an AssertionError so
            // setUp fails instead of tests running signed out.
            Utilities.setIdentifier(AppDriver.signIn(email, password).getString("identifier"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A placed order at the status, cached as the app caches the order it goes on to pay (Shipping_Activity). */
    private Orders.Order order(String status, String paymentMethod) {
        // Every order has one item of quantity 2 and one fee, so amounts the pages show are the
        // same in each test.
        Orders.Order o = Orders.create(Users.byEmail(EMAIL), Orders.TYPE_CART,
                Collections.singletonList(new Orders.Item("SKU-PAY", "Vitamin C 500 mg", 2, 50000, 45000)),
                Collections.singletonList(new Orders.Fee("Biaya layanan", 2000)), status);
        // These are set on the server-side object itself; tests later read o.paymentMethod and
        // o.status to see what the server recorded.
        o.shippingFee = 15000;
        o.paymentMethod = paymentMethod;
        // The screens below are launched without order extras, so this cached copy is the only
        // order they are handed.
        Order cached = new Order();
        cached.details.purchaseOrderId = o.po;
        cached.details.status = o.status;
        cached.details.payment = o.paymentMethod;
        // total() is read after shippingFee and paymentMethod are set above.
        cached.details.total = o.total();
        SharedPreference.Save(app, app.getString(R.string.cache_current_order), cached);
        return o;
    }

    /** What the WebView would fetch or submit: the page at url (form: name, value pairs of a url-encoded POST). */
    private static String fetch(String url, String... form) {
        // Any form pairs make a POST; none make a GET. For example, fetch(url, "channel",
        // "BCA_VA") posts channel=BCA_VA.
        return AppDriver.http(form.length > 0 ? "POST" : "GET", url, null, form);
    }

    private static String link(String page, String hrefStart) {
        // The prefix is quoted so "?" and "." in URLs match literally; the group runs to the
        // closing quote, so trailing query parameters are kept.
        Matcher m = Pattern.compile("href=\"(" + Pattern.quote(hrefStart) + "[^\"]*)\"").matcher(page);
        // Fails with the whole page in the message when no such link exists.
        assertTrue("no link " + hrefStart + " in " + page, m.find());
        return m.group(1);
    }

    /** The pay code the billing stand-in gives: the channel's prefix, then the order id in 11 digits. */
    private static String code(String prefix, Orders.Order o) {
        // For id 42 and prefix "39358" this gives "3935800000000042"; ids longer than 11 digits
        // print in full.
        return prefix + String.format("%011d", o.id);
    }

    private static WebView web(Activity a, int id) {
        return a.findViewById(id);
    }

    private static String loaded(WebView w) {
        // Null until the screen calls loadUrl, which the tests use as their wait condition.
        return shadowOf(w).getLastLoadedUrl();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The user tapped a link in the page: the WebView asks the screen's client first. */
    private static boolean tap(WebView w, String url) {
        // Called directly, so nothing loads: true means the screen handled the URL itself (the
        // tests then expect a started activity), false leaves it to the WebView.
        return shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
    }

    private Intent started(Class<?> cls) {
        // Waits up to 5000 ms for the next started intent, then checks its target class by name.
        Intent next = AppDriver.nextStarted(5000);
        assertNotNull("nothing started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void hostedPageOpensAndAChosenMethodGoesToTheProcessScreen() {
        Orders.Order o = order(Orders.WAITING_PAYMENT, Orders.PAY_GATEWAY);
        PaymentActivity pay = AppDriver.launch(new Intent(app, PaymentActivity.class));
        WebView w = web(pay, R.id.linkPayWebView);
        // The hosted page loads after an asynchronous call, so the test polls for up to 10 s.
        AppDriver.idleUntil("hosted page", () -> loaded(w) != null, 10000);
        String page = BILLING + "/pay/" + o.id;
        assertEquals(page + "?header=hidden&from=app", loaded(w));

        // The select link is taken from the served page, so any extra query it carries is followed
        // as-is.
        String select = link(fetch(loaded(w)), page + "?select=BCA_VA");
        assertTrue(tap(w, select));
        PaymentProcessActivity process = AppDriver.launch(started(PaymentProcessActivity.class));
        WebView pw = web(process, R.id.paymentConfirmationWebView);
        // The select URL already has a query, so the process screen adds its parameter with "&"
        // rather than "?".
        assertEquals(select + "&header=hidden", loaded(pw));
        String confirm = fetch(loaded(pw));
        assertTrue(confirm.contains("Rp111.000"));
        assertTrue(confirm.contains("action=\"" + BILLING + "/pending/" + o.id + "\""));

        // The page's "Bayar" opens an unpaid bill for the method; the order is now paid by that method.
        String pending = fetch(BILLING + "/pending/" + o.id, "channel", "BCA_VA");
        assertTrue(pending.contains(code("39358", o)));
        assertTrue(pending.contains("belum dibayar"));
        // Opening the bill records the method on the order while the status stays waiting, since
        // the bill is unpaid.
        assertEquals("BCA_VA", o.paymentMethod);
        assertEquals(Orders.WAITING_PAYMENT, o.status);
    }

    @Test
    public void pageRulesMoveBetweenMethodsAndTheOpenBill() {
        Orders.Order o = order(Orders.WAITING_PAYMENT, Orders.PAY_GATEWAY);
        // Opens an ALFAMART bill before any screen starts, so the pending page exists.
        fetch(BILLING + "/pending/" + o.id, "channel", "ALFAMART");
        String pending = BILLING + "/pending/" + o.id;

        PaymentProcessActivity process = AppDriver.launch(new Intent(app, PaymentProcessActivity.class).putExtra("url", pending));
        WebView pw = web(process, R.id.paymentConfirmationWebView);
        // The pending URL has no query, so both parameters are appended after "?".
        assertEquals(pending + "?header=hidden&from=app", loaded(pw));
        String methods = link(fetch(loaded(pw)), BILLING + "/pay/");
        assertTrue(tap(pw, methods));
        // Leaving for the method list finishes the process screen instead of stacking a second
        // payment screen.
        assertTrue(process.isFinishing());

        PaymentActivity pay = AppDriver.launch(started(PaymentActivity.class));
        WebView w = web(pay, R.id.linkPayWebView);
        assertEquals(methods + "?header=hidden&from=app", loaded(w));
        // In the hosted page the link back to the open bill is also intercepted: the pay screen
        // finishes and passes the URL on as the "url" extra.
        assertTrue(tap(w, link(fetch(loaded(w)), pending)));
        assertTrue(pay.isFinishing());
        assertEquals(pending, started(PaymentProcessActivity.class).getStringExtra("url"));
        // A URL outside the billing paths is not intercepted.
        assertFalse("other pages stay in the WebView", tap(w, "http://bridge-dev.example/html/page/html/bantuan"));
    }

    @Test
    public void anOrderNotWaitingForPaymentGetsTheServersMessage() {
        // The order is already paid, so the server refuses and no page is loaded.
        Orders.Order o = order(Orders.PAID, Orders.PAY_GATEWAY);
        PaymentActivity pay = AppDriver.launch(new Intent(app, PaymentActivity.class));
        AppDriver.idleUntil("error toast", () -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("Pesanan " + o.po + " tidak sedang menunggu pembayaran", ShadowToast.getTextOfLatestToast());
        assertNull(loaded(web(pay, R.id.linkPayWebView)));
    }

    @Test
    public void payCodeDetailShowsTheBillAndChangesMethod() throws Exception {
        Orders.Order o = order(Orders.WAITING_PAYMENT, Orders.PAY_GATEWAY);
        // Opening a MANDIRI_VA bill gives the detail screen a method and a pay code to show.
        fetch(BILLING + "/pending/" + o.id, "channel", "MANDIRI_VA");
        PaymentDetailActivity detail = AppDriver.launch(new Intent(app, PaymentDetailActivity.class));
        AppDriver.idleUntil("pay code", () -> !text(detail, R.id.tvPaymentCode).isEmpty(), 10000);
        assertEquals(code("89508", o), text(detail, R.id.tvPaymentCode));
        assertEquals("#" + o.po, text(detail, R.id.tvPaymentInvoiceNumber));
        // The detail screen formats the amount as "Rp. 111.000", unlike the hosted page's
        // "Rp111.000".
        assertEquals("Rp. 111.000", text(detail, R.id.tvPaymentAmount));
        assertEquals("Mandiri Virtual Account", text(detail, R.id.tvMetodePembayaran));

        // The instructions page is fetched with the user's token, as the screen's client does.
        WebView how = web(detail, R.id.wvPayment_how_to);
        assertEquals("http://bridge-dev.example/html/payment/" + o.id + "/cara-bayar", loaded(how));
        // The client's interceptor is called directly with the loaded URL; its response body is
        // the instructions page.
        WebResourceResponse page = shadowOf(how).getWebViewClient().shouldInterceptRequest(how, loaded(how));
        String steps = AppDriver.read(page.getData());
        assertTrue(steps, steps.contains("Masukkan nomor virtual account " + code("89508", o)));

        // Changing the method starts the hosted page again and closes this detail screen.
        detail.findViewById(R.id.btnChangePaymentMethod).performClick();
        started(PaymentActivity.class);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void detailWithoutAChosenMethodShowsTheServersMessage() {
        // No bill was opened, so the server has no chosen method to report.
        Orders.Order o = order(Orders.WAITING_PAYMENT, Orders.PAY_GATEWAY);
        PaymentDetailActivity detail = AppDriver.launch(new Intent(app, PaymentDetailActivity.class));
        AppDriver.idleUntil("error toast", () -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("Metode pembayaran pesanan " + o.po + " belum dipilih", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(detail, R.id.tvPaymentCode));
    }

    @Test
    public void resultShowsTitleDescriptionAndTheStatusIcon() {
        // Parallel arrays: the i-th status expects the i-th drawable.
        int[] icons = {R.drawable.pay_success, R.drawable.pay_pending, R.drawable.pay_fail};
        String[] statuses = {"SUCCESS", "PENDING", "FAILED"};
        for (int i = 0; i < statuses.length; i++) {
            // The extras PaymentAPI.sendPayment gives a result that is neither a pay code nor a transfer.
            PaymentResult result = AppDriver.launch(new Intent(app, PaymentResult.class)
                    .putExtra("status", statuses[i]).putExtra("title", "Judul " + i).putExtra("description", "Keterangan " + i));
            assertEquals("Judul " + i, text(result, R.id.tvPaymentTitle));
            assertEquals("Keterangan " + i, text(result, R.id.tvPaymentDescription));
            ImageView icon = result.findViewById(R.id.ivPaymentResultIcon);
            // Compares the resource id the drawable was created from.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            result.findViewById(R.id.btnPaymentFinish).performClick();
            assertTrue(result.isFinishing());
        }
    }

    // The results PaymentResult forwards

    /** PaymentRedirectActivity as PaymentMethodAdapter starts it for a tapped method, over PaymentActivity. */
    private PaymentRedirectActivity redirect(String channel, String name) {
        // PaymentActivity is launched first because the redirect flow finishes it through
        // PaymentActivity.activity.
        PaymentActivity pay = AppDriver.launch(new Intent(app, PaymentActivity.class));
        // Waits for either a loaded page or a toast, so the helper returns whichever way the
        // server answers.
        AppDriver.idleUntil("hosted page", () -> loaded(web(pay, R.id.linkPayWebView)) != null
                || ShadowToast.getTextOfLatestToast() != null, 10000);
        return AppDriver.launch(new Intent(app, PaymentRedirectActivity.class)
                .putExtra("paymentMethod", new PaymentMethod("redirect", channel, name, null)));
    }

    /** The redirect page as the WebView gets it from the form the screen posts. */
    private static String redirectPage(Orders.Order o, String channel) {
        // Posts the same fields the redirect screen submits; the page is fetched directly rather
        // than through the screen's WebView.
        return fetch(BILLING + "/pembayaran/proses", "orderId", String.valueOf(o.id), "email", EMAIL,
                "via", "MOBILE", "paymentMethod", channel);
    }

    /** The page's "Lanjut": Android.execute(JSON.stringify(result)). */
    private static void execute(PaymentRedirectActivity a, String page) throws Exception {
        // The non-greedy match stops at the first "};", capturing the object literal assigned to
        // result, which is passed as the page's JSON.stringify would pass it.
        Matcher m = Pattern.compile("var result = (\\{.*?\\});").matcher(page);
        assertTrue(page, m.find());
        // The bridge object is reached by reflection, as its class is not visible to this test.
        Object android = shadowOf((WebView) a.findViewById(R.id.wvPayment_redirect)).getJavascriptInterface("Android");
        Method execute = android.getClass().getMethod("execute", String.class);
        execute.invoke(android, m.group(1));
    }

    @Test
    public void redirectFormPayCodeResultLeadsToThePayCodeScreen() throws Exception {
        Orders.Order o = order(Orders.WAITING_PAYMENT, Orders.PAY_GATEWAY);
        PaymentRedirectActivity redirect = redirect("BCA_VA", "BCA Virtual Account");
        execute(redirect, redirectPage(o, "BCA_VA"));
        assertTrue(redirect.isFinishing());
        // A pay-code result closes both the redirect screen and the hosted-page screen beneath it.
        assertTrue(PaymentActivity.activity.isFinishing());
        Intent result = started(PaymentResult.class);
        assertEquals(code("39358", o), result.getStringExtra("payCode"));
        assertEquals("BCA_VA", o.paymentMethod);

        // A result carrying a payCode hands over to the detail screen and finishes itself.
        PaymentResult screen = AppDriver.launch(result);
        started(PaymentDetailActivity.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void redirectFormTransferResultLeadsToTheTransferPage() throws Exception {
        Orders.Order o = order(Orders.WAITING_PAYMENT, Orders.PAY_GATEWAY);
        PaymentRedirectActivity redirect = redirect(Orders.PAY_TRANSFER, "Transfer Bank");
        execute(redirect, redirectPage(o, Orders.PAY_TRANSFER));
        PaymentResult screen = AppDriver.launch(started(PaymentResult.class));
        // A transfer result opens NewOrder_Activity at its "transfer" page and, unlike the
        // pay-code case, keeps the result screen open.
        assertEquals("transfer", started(NewOrder_Activity.class).getStringExtra("page"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void redirectPageClosesTheScreenWithItsMessage() throws Exception {
        Orders.Order o = order(Orders.WAITING_PAYMENT, Orders.PAY_GATEWAY);
        PaymentRedirectActivity redirect = redirect("OVO", "OVO");
        String page = redirectPage(o, "OVO");
        // Pulls the message literal the page passes to Android.closeActivity.
        Matcher m = Pattern.compile("var message = \"(.*?)\"; Android.closeActivity\\(message\\)").matcher(page);
        assertTrue(page, m.find());
        Object android = shadowOf((WebView) redirect.findViewById(R.id.wvPayment_redirect)).getJavascriptInterface("Android");
        android.getClass().getMethod("closeActivity", String.class).invoke(android, m.group(1));
        assertEquals("Metode pembayaran tidak tersedia", ShadowToast.getTextOfLatestToast());
        assertTrue(redirect.isFinishing());
        // The server answered with a message instead of opening a bill, so the order keeps its
        // earlier method.
        assertEquals("no bill opened", Orders.PAY_GATEWAY, o.paymentMethod);
    }
}
