/*
 * Robolectric tests that drive the home, account, profile, password, logout, notification,
 * reminder and pop-up screens against a stub server that setUp starts before every test. Each test
 * signs up a fresh account through the REST helpers when it needs a session, then taps real views,
 * idles the main looper and waits with AppDriver.idleUntil for asynchronous replies. Results are
 * checked on three sides: the views, what SharedPreference and the notification database hold, and
 * what the server now accepts (profileStatus, canSignIn, Users). AppDriver.nextStarted hands out
 * started intents one at a time, so each tap's intent must be taken before the next tap.
 */
package com.velnemex.prosehat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.google.firebase.messaging.RemoteMessage;
import com.velnemex.prosehat.app.AppConstans;
import com.velnemex.prosehat.db.NotifDbHelper;
import com.velnemex.prosehat.fragment.Settings_Fragment;
import com.velnemex.prosehat.model.Cart;
import com.velnemex.prosehat.model.Notif;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.stubserver.StubServer;
import com.velnemex.prosehat.stubserver.Users;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home, my account, password, log out, profiles, notifications, reminders, pop-up page. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Seeded from the clock modulo 100000000 so separate JVM runs likely start at different
     * numbers, and incremented once per Account, so accounts made in one JVM never share a number
     * and the stub server never sees a duplicate sign-up.
     */
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100000000L);
    /**
     * Set in setUp before each test; every helper reads preferences and resources through it.
     */
    private Application app;

    @Before
    public void setUp() {
        // Started before the application is taken, so every REST and GraphQL call made during the
        // test has a server to reach.
        AppDriver.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Preference keys are string resources, so the tests look them up exactly as the app does
     * rather than hard-coding the key text.
     */
    private String key(int id) {
        return app.getString(id);
    }

    /** Fresh account data, distinct in every test of the JVM. */
    private static final class Account {
        final String email;
        final String phone;
        final String password = "rahasia1";
        /**
         * Filled by signUp from the register reply; the logout tests replay it against
         * user/profile to see whether the server still honours the session.
         */
        String token;

        Account() {
            long n = SEQ.incrementAndGet();
            email = "akun" + n + "@prosehat.example";
            phone = String.format("0813%08d", n % 100000000L);
        }
    }

    /**
     * Signs up a new account through the app's REST register and keeps the session as
     * Login_Activity does after a sign-in (token, identifier, user_data).
     */
    private Account signUp(String name) {
        final Account a = new Account();
        // The register reply carries the token, the identifier and the user object that are read
        // below.
        JSONObject r = AppDriver.signUp(a.email, a.password, a.phone, name);
        try {
            a.token = r.getString("baseToken");
            JSONObject u = r.getJSONObject("user");
            // The identifier goes where Utilities keeps it and the user object is saved under
            // user_data, the two places that screens check to decide whether someone is signed in.
            Utilities.setIdentifier(r.getString("identifier"));
            User user = new User();
            user.id = u.getDouble("id");
            user.name = u.getString("fullname");
            user.email = u.getString("email");
            user.phone = u.getString("phone");
            user.address = u.getString("address");
            user.verified = u.getBoolean("verified");
            // Saved under the user_data resource key, so storedUser and the screens read back this
            // same User.
            SharedPreference.Save(app, key(R.string.user_data), user);
        } catch (Exception e) {
            // A parse failure becomes an AssertionError so the test fails at once instead of going
            // on without a session.
            throw new AssertionError(e);
        }
        return a;
    }

    /** Signs in by the REST login (without storing anything) and tells whether it succeeded. */
    private boolean canSignIn(String email, String password) {
        // optString yields an empty string when status is absent, so a reply without it counts as
        // a failed sign-in rather than throwing.
        return "ok".equals(AppDriver.login(email, password).optString("status"));
    }

    /** HTTP status of GET v1.5/user/profile with this token, as the server sees it. */
    private int profileStatus(String token) throws Exception {
        // Goes straight to the server without the app's API layer, so the status shows whether the
        // token itself is still valid: 200 while signed in, 401 after logout.
        HttpURLConnection c = (HttpURLConnection) new URL(Utilities.getEndPoint() + "v1.5/user/profile").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        try {
            return c.getResponseCode();
        } finally {
            // Disconnected in finally so an exception from getResponseCode still releases the
            // connection.
            c.disconnect();
        }
    }

    private User storedUser() {
        return SharedPreference.Get(app, key(R.string.user_data), User.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    private static void click(View root, int id) {
        // performClick returns true only when a click listener ran, so a view with no handler
        // fails here; idling the looper then runs whatever the handler posted.
        assertTrue(root.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitToast(String text) {
        // Compares only the latest toast, so the expected text must be the last toast shown within
        // the ten seconds.
        AppDriver.idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** Waits until no progress dialog shows, i.e. the screen's request has been answered. */
    private static void waitForReply(String what) {
        // Passes when no dialog has been shown at all or when the latest one is hidden, so it
        // relies on the screen having already shown its progress dialog.
        AppDriver.idleUntil(what, () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), 10000);
    }

    /** The first view under root (itself included) that matches, or null. */
    private static View firstView(View root, Predicate<View> match) {
        // Depth-first pre-order search: the root is tested first, then each child subtree in index
        // order, and the first match ends the walk.
        if (match.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = firstView(((ViewGroup) root).getChildAt(i), match);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static GridView sheetGrid() {
        // The bottom sheet is a dialog, so the latest shown dialog is taken and its decor view
        // searched for the grid that holds the entries.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue("no bottom sheet shows", sheet != null && sheet.isShowing());
        // The cast is on whatever firstView returns, so a sheet without a GridView hands callers a
        // null grid.
        return (GridView) firstView(sheet.getWindow().getDecorView(), v -> v instanceof GridView);
    }

    /** Taps the entry with this title in the bottom sheet that shows, as the user does. */
    private static void pickInSheet(String title) {
        GridView grid = sheetGrid();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each adapter item is a MenuItem; contentEquals compares its CharSequence title with
            // the wanted text.
            MenuItem item = (MenuItem) grid.getAdapter().getItem(i);
            if (title.contentEquals(item.getTitle())) {
                // A fresh row view is built with getView(i, null, grid) because performItemClick
                // needs a view, and the grid's own children may not be laid out yet.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, grid.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no entry matched, so a misspelt or unloaded title fails with the name
        // that was sought.
        throw new AssertionError(title + " is not in the sheet");
    }

    /** The titles in the bottom sheet that shows. */
    private static String sheetTitles() {
        GridView grid = sheetGrid();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Titles are joined with commas and no spaces, giving for instance "Coblong,Sukajadi"
            // for a two-entry district sheet.
            sb.append(i == 0 ? "" : ",").append(((MenuItem) grid.getAdapter().getItem(i)).getTitle());
        }
        return sb.toString();
    }

    private static <T extends Fragment> T tab(MyAccount_Activity a, Class<T> cls) {
        // The pager can hold fragments whose views are not built; only one with a view counts, so
        // the returned fragment can be searched with getView.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) return cls.cast(f);
        }
        throw new AssertionError(cls.getSimpleName() + " is not shown");
    }

    // ---- Home ----

    /** Opens Home as Splash_Activity does and takes the pop-up page it opens once user/ping answers. */
    private Home_Activity openHome() {
        // Home is opened without a login extra, as the splash screen does.
        Home_Activity home = AppDriver.launch(new Intent(app, Home_Activity.class));
        // Home starts the pop-up page once user/ping answers; taking that intent here leaves later
        // nextStarted calls with only the intents caused by taps.
        Intent popup = AppDriver.nextStarted(10000);
        assertEquals(AdsActivity.class.getName(), popup.getComponent().getClassName());
        return home;
    }

    private static String startedClass() {
        // Waits up to five seconds for the next started intent and fails with a message if none
        // came.
        Intent i = AppDriver.nextStarted(5000);
        assertNotNull("nothing was started", i);
        return i.getComponent().getClassName();
    }

    private static Intent tapDrawerRow(Home_Activity home, int position) {
        ListView drawer = home.findViewById(R.id.lvNavDrawer);
        // The row position doubles as its item id; the row view is built fresh for the same reason
        // as in pickInSheet.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the tap started no screen, which the logout row relies on.
        return AppDriver.nextStarted(5000);
    }

    /** Taps the view that shows this text (the bottom bar's entries have no ids). */
    private static void tapText(View root, String text) {
        // Matches on the shown text because the bottom bar entries have no ids; the first TextView
        // in pre-order with that text is tapped.
        View v = firstView(root, x -> x instanceof TextView && text.contentEquals(((TextView) x).getText()));
        assertNotNull("no view shows " + text, v);
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeShowsThePingBannersAndABannerTapOpensItsLink() {
        // The ping answer fills Utilities.getHomeBanners and the slider, so both are checked
        // before a banner is tapped.
        Home_Activity home = openHome();
        SliderLayout banners = home.findViewById(R.id.sliderBanner);
        assertEquals(View.VISIBLE, banners.getVisibility());
        assertFalse(Utilities.getHomeBanners().isEmpty());

        BaseSliderView current = banners.getCurrentSlider();
        // The current slide's view is tapped, and the started intent must carry the first banner's
        // URL.
        assertTrue(current.getView().performClick());
        Intent opened = AppDriver.nextStarted(5000);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Utilities.getHomeBanners().get(0).url, opened.getDataString());
        // The banner link is a plain ACTION_VIEW; resolving it through the package manager shows
        // which activity's intent filter receives it.
        assertEquals(CatalogDetailActivity.class.getName(), app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }

    @Test
    public void homeDrawerOpensEachAreaAndOffersLogoutOnlyToASignedInUser() throws Exception {
        Home_Activity home = openHome();
        ListView drawer = home.findViewById(R.id.lvNavDrawer);
        // Signed out, the drawer has six rows with no Logout.
        assertEquals(6, drawer.getAdapter().getCount());
        assertEquals(AddressList_Activity.class.getName(), tapDrawerRow(home, 0).getComponent().getClassName());
        Intent orders = tapDrawerRow(home, 1);
        assertEquals(MyAccount_Activity.class.getName(), orders.getComponent().getClassName());
        assertEquals(MyAccount_Activity.PESANAN, orders.getStringExtra("status"));
        assertEquals(TanyaProSehat_Activity.class.getName(), tapDrawerRow(home, 2).getComponent().getClassName());
        // Row 3 starts login with mode myAccount while signed out; after sign-up the same row goes
        // straight to MyAccount_Activity.
        Intent login = tapDrawerRow(home, 3);
        assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
        assertEquals("myAccount", login.getStringExtra("mode"));
        assertEquals(DompetProsehat_Activity.class.getName(), tapDrawerRow(home, 4).getComponent().getClassName());
        assertEquals(InfoKesehatan_Activity.class.getName(), tapDrawerRow(home, 5).getComponent().getClassName());

        Account a = signUp("Maya Anggraini");
        // Opened again after signUp so the drawer is built for the stored session.
        Home_Activity signedIn = openHome();
        ListView drawer2 = signedIn.findViewById(R.id.lvNavDrawer);
        assertEquals(7, drawer2.getAdapter().getCount());
        assertEquals("Logout", drawer2.getAdapter().getItem(6));
        assertEquals(MyAccount_Activity.class.getName(), tapDrawerRow(signedIn, 3).getComponent().getClassName());
        // Logout starts no screen, so nextStarted returns null after its wait; the toast then
        // shows the server reply has come.
        assertNull("logout opens no screen", tapDrawerRow(signedIn, 6));
        AppDriver.idleUntil("logged out", () -> "Logout berhasil".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertNull(storedUser());
        assertNull(Utilities.getTokenAuth());
        // The same adapter drops back to six rows, so the drawer is refreshed in place without
        // reopening Home.
        assertEquals(6, drawer2.getAdapter().getCount());
        // A 401 for the saved token shows that logout ended the session on the server too, not
        // only on the device.
        assertEquals(401, profileStatus(a.token));
    }

    @Test
    public void homeTilesAndBottomBarOpenTheirScreens() {
        Home_Activity home = openHome();
        View root = home.getWindow().getDecorView();
        // Each tap is followed by taking its intent, so each assertion reads the intent of the tap
        // just made.
        click(root, R.id.btnKatalog);
        assertEquals(FindDrugs_Activity.class.getName(), startedClass());
        click(root, R.id.btnPromo);
        // Promo has no separate screen check; the started intent only has to carry promo set to
        // true.
        assertTrue(AppDriver.nextStarted(5000).getBooleanExtra("promo", false));
        click(root, R.id.btnVaksin);
        assertEquals(CatalogDetailActivity.class.getName(), startedClass());
        click(root, R.id.btnResep);
        assertEquals(Prescription_Activity.class.getName(), startedClass());
        click(root, R.id.btnKeranjang);
        assertEquals(Cart_Html_Activity.class.getName(), startedClass());
        click(root, R.id.btnPesanan);
        assertEquals(OrderList_Activity.class.getName(), startedClass());
        click(root, R.id.btnDompet);
        assertEquals(DompetProsehat_Activity.class.getName(), startedClass());
        click(root, R.id.btnNotif);
        assertEquals(NotifListActivity.class.getName(), startedClass());
        // Search: an empty query opens nothing; a query opens the product search with it.
        click(root, R.id.btnCari);
        // nextStarted(0) looks without waiting, so a search with an empty field must start nothing
        // at once.
        assertNull(AppDriver.nextStarted(0));
        type(root, R.id.etSearch, "vitamin c");
        click(root, R.id.btnCari);
        assertEquals(FindDrugs_Activity.class.getName(), startedClass());
        // The search text reaches FindDrugs_Activity through this static field, not through an
        // intent extra.
        assertEquals("vitamin c", AppConstans.query_search);
        // Left set, the static would leak into later tests in the same JVM.
        AppConstans.query_search = null; // as leaving the search screen does; it is static

        tapText(root, "Beranda");
        assertEquals(Home_Activity.class.getName(), startedClass());
        tapText(root, "Artikel");
        assertEquals(InfoKesehatan_Activity.class.getName(), startedClass());
        tapText(root, "Tanya");
        assertEquals(TanyaProSehat_Activity.class.getName(), startedClass());
        tapText(root, "Akun");
        // The bottom bar's account entry opens the REST profile form, not MyAccount_Activity.
        assertEquals(EditProfile_Activity.class.getName(), startedClass());
        tapText(root, "Bantuan");
        // Help opens the same ask screen as Tanya, told apart by the tanyaPesanan extra set to
        // yes.
        Intent help = AppDriver.nextStarted(5000);
        assertEquals(TanyaProSehat_Activity.class.getName(), help.getComponent().getClassName());
        assertEquals("yes", help.getStringExtra("tanyaPesanan"));
    }

    // ---- My account ----

    @Test
    public void myAccountShowsTheStoredProfileAndOpensTheOrdersTabForPesanan() {
        Account a = signUp("Rina Wulandari");
        // The PESANAN status extra selects the orders page on opening.
        Intent intent = new Intent(app, MyAccount_Activity.class).putExtra("status", MyAccount_Activity.PESANAN);
        MyAccount_Activity account = AppDriver.launch(intent);

        ViewPager pager = account.findViewById(R.id.viewpager);
        // Five pages with settings at index 0 and orders at index 3, so the PESANAN extra must
        // land the pager on page 3.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("PENGATURAN", pager.getAdapter().getPageTitle(0));
        assertEquals("PESANAN", pager.getAdapter().getPageTitle(3));
        assertEquals(3, pager.getCurrentItem());
        // Name, email and phone come from the User that signUp stored.
        assertEquals("Rina Wulandari", text(account, R.id.tv_name));
        assertEquals(a.email, text(account, R.id.tv_email));
        assertEquals(a.phone, text(account, R.id.tv_phone));

        click(account.getWindow().getDecorView(), R.id.tv_edit_profile);
        assertEquals(EditProfileNew_Activity.class.getName(), AppDriver.nextStarted(5000).getComponent().getClassName());
    }

    @Test
    public void myAccountWithoutStatusOpensTheSettingsTab() {
        signUp("Tono Prasetyo");
        // A stale name is saved locally first, so seeing the real name proves the screen reloaded
        // the profile from the server.
        User stale = storedUser();
        stale.name = "nama lama";
        SharedPreference.Save(app, key(R.string.user_data), stale);
        MyAccount_Activity account = AppDriver.launch(new Intent(app, MyAccount_Activity.class));
        AppDriver.idleUntil("profile from the server", () -> "Tono Prasetyo".equals(text(account, R.id.tv_name)), 10000);
        // Without a status extra the pager stays on page 0, the settings page.
        assertEquals(0, ((ViewPager) account.findViewById(R.id.viewpager)).getCurrentItem());
        assertNotNull(tab(account, Settings_Fragment.class));
    }

    // ---- Change password (GraphQL) ----

    @Test
    public void changePasswordInSettingsTabSetsTheNewPassword() {
        Account a = signUp("Dian Sastro");
        MyAccount_Activity account = AppDriver.launch(new Intent(app, MyAccount_Activity.class));
        // The settings page is reached through its fragment's view, since its buttons live inside
        // the pager.
        View settings = tab(account, Settings_Fragment.class).getView();

        click(settings, R.id.btn_change_pass);
        // The change-password section is hidden until btn_change_pass is tapped.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.container_pass).getVisibility());
        type(settings, R.id.et_password, a.password);
        type(settings, R.id.et_new_password, "barubaru9");
        type(settings, R.id.et_conf_password, "barubaru9");
        click(settings, R.id.btn_simpan);

        // The screen finishes when the change succeeds, so waiting for isFinishing waits for the
        // server's answer.
        AppDriver.idleUntil("password changed", account::isFinishing, 10000);
        assertEquals(key(R.string.berhasil_ganti_pass), ShadowToast.getTextOfLatestToast());
        assertTrue(canSignIn(a.email, "barubaru9"));
        // Both sign-ins are tried, so the test fails if the server keeps the old password as well.
        assertFalse(canSignIn(a.email, a.password));
    }

    @Test
    public void changePasswordRefusesShortDifferingOrWrongPasswords() {
        Account a = signUp("Eko Saputra");
        MyAccount_Activity account = AppDriver.launch(new Intent(app, MyAccount_Activity.class));
        View settings = tab(account, Settings_Fragment.class).getView();
        click(settings, R.id.btn_change_pass);

        type(settings, R.id.et_password, a.password);
        // A five-character new password is refused on the device with pass_length on the
        // new-password field, before any request.
        type(settings, R.id.et_new_password, "abc12");
        type(settings, R.id.et_conf_password, "abc12");
        click(settings, R.id.btn_simpan);
        assertEquals(key(R.string.pass_length), ((EditText) settings.findViewById(R.id.et_new_password)).getError().toString());

        type(settings, R.id.et_new_password, "abcdef1");
        // Passwords of the right length that differ are refused with pass_tidak_sama on the
        // confirmation field.
        type(settings, R.id.et_conf_password, "abcdef2");
        click(settings, R.id.btn_simpan);
        assertEquals(key(R.string.pass_tidak_sama), ((EditText) settings.findViewById(R.id.et_conf_password)).getError().toString());

        // The server refuses a wrong old password; its message is shown and the screen stays.
        type(settings, R.id.et_password, "bukanini");
        // The new-password field still holds abcdef1 from above, so matching the confirmation
        // makes the form valid and only the wrong old password is left.
        type(settings, R.id.et_conf_password, "abcdef1");
        click(settings, R.id.btn_simpan);
        waitToast("Password lama salah");
        // After the server's refusal the screen stays open and the original password still signs
        // in.
        assertFalse(account.isFinishing());
        assertTrue(canSignIn(a.email, a.password));
    }

    // ---- Log out ----

    @Test
    public void logoutEndsTheSessionAndClearsEveryStoredKey() throws Exception {
        Account a = signUp("Fajar Nugroho");
        // Every cache and session key that logout must clear gets a placeholder value first, so a
        // null afterwards proves it was removed.
        int[] keys = {R.string.currentCart, R.string.currentCartIsReorder, R.string.cache_currentDrugsSearchList,
                R.string.cache_currentlyViewingDrug, R.string.cache_current_order, R.string.cache_processed_order,
                R.string.cache_cookies, R.string.cache_recipe, R.string.currentCoupon, R.string.cache_order_list,
                R.string.group_chat_id_anonymous};
        for (int k : keys) SharedPreference.Save(app, key(k), "x");
        // The push token and its sent flag are stored under literal keys, not resource keys.
        SharedPreference.Save(app, "gcmToken", "reg-" + a.phone);
        SharedPreference.Save(app, "sentTokenToServer", true);
        Utilities.setCurrentVoucherValue("10000");
        Utilities.setReferralCode("KODE1");
        Utilities.setReferralInfoText("info");
        Utilities.setReferralShareText("bagikan");
        // A 200 before logout makes the later 401 mean the logout ended the session.
        assertEquals(200, profileStatus(a.token));

        MyAccount_Activity account = AppDriver.launch(new Intent(app, MyAccount_Activity.class));
        click(tab(account, Settings_Fragment.class).getView(), R.id.btn_logout);
        AppDriver.idleUntil("logged out", account::isFinishing, 10000);

        assertEquals("Logout berhasil", ShadowToast.getTextOfLatestToast());
        assertNull(storedUser());
        // Each key is read back as Object so any stored type counts; the key name is the failure
        // message.
        for (int k : keys) assertNull(key(k), SharedPreference.Get(app, key(k), Object.class));
        // Literal keys for the push token, its sent flag and the session values, none of which may
        // survive logout.
        for (String k : new String[]{"gcmToken", "sentTokenToServer", "token", "identifier", "tokenAuth"}) {
            assertNull(k, SharedPreference.Get(app, k, Object.class));
        }
        assertNull(Utilities.getCurrentVoucherValue());
        assertNull(Utilities.getReferralCode());
        assertNull(Utilities.getReferralInfoText());
        assertNull(Utilities.getReferralShareText());
        // The server must refuse the old token once logout has finished.
        assertEquals("the server ended the session", 401, profileStatus(a.token));
    }

    // ---- Edit profile and region (REST) ----

    /** Opens EditProfile_Activity as the bottom bar's account icon does and waits for the form. */
    private EditProfile_Activity openEditProfile() {
        // CLEAR_TOP is added as the bottom bar does, and the form is only usable after
        // waitForReply sees the loading dialog gone.
        EditProfile_Activity edit = AppDriver.launch(new Intent(app, EditProfile_Activity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        waitForReply("profile and region lists");
        return edit;
    }

    private static void pickRegion(Activity a, String province, String city, String district) {
        // Province, city and district are picked in order; each level's list is loaded from the
        // server after the level above is chosen, hence the waits between sheets.
        click(a.getWindow().getDecorView(), R.id.order_txt_provinsi);
        pickInSheet(province);
        waitForReply("cities");
        click(a.getWindow().getDecorView(), R.id.order_txt_kota);
        pickInSheet(city);
        waitForReply("districts");
        click(a.getWindow().getDecorView(), R.id.order_txt_kecamatan);
        pickInSheet(district);
    }

    @Test
    public void editProfileSavesTheProfileAndRegionAndRestoresThem() {
        Account a = signUp("Gita Permata");
        EditProfile_Activity edit = openEditProfile();
        View form = edit.getWindow().getDecorView();
        assertEquals("Gita Permata", text(edit, R.id.edtFullname));
        assertEquals(a.email, text(edit, R.id.edtEmail));
        // With no region saved, the province field shows its placeholder text.
        assertEquals("Pilih Provinsi", text(edit, R.id.order_txt_provinsi));

        type(form, R.id.edtFullname, "Gita Permata Sari");
        type(form, R.id.edtAddress, "Jl. Dago No. 12");
        pickRegion(edit, "Jawa Barat", "Kota Bandung", "Coblong");
        click(form, R.id.btnSave);
        // The success toast is the sign that the server accepted the save.
        waitToast(key(R.string.berhasil_update_profile));

        User stored = storedUser();
        // The stored User must hold the edited name and address and the picked region, so the
        // screen writes the reply back locally.
        assertEquals("Gita Permata Sari", stored.name);
        assertEquals("Jl. Dago No. 12", stored.address);
        assertEquals("Jawa Barat", stored.province);
        assertEquals("Kota Bandung", stored.city);
        assertEquals("Coblong", stored.district);

        // Opened again, the form shows the saved region and its lists come from address/populate.
        EditProfile_Activity again = openEditProfile();
        assertEquals("Jl. Dago No. 12", text(again, R.id.edtAddress));
        assertEquals("Kota Bandung", text(again, R.id.order_txt_kota));
        click(again.getWindow().getDecorView(), R.id.order_txt_kecamatan);
        // On reopening, the district sheet lists the saved city's districts, so the lists are
        // reloaded for the saved region without new picks.
        assertEquals("Coblong,Sukajadi", sheetTitles());
    }

    @Test
    public void editProfileRefusesMissingFieldsMalformedEmailAndUnpickedRegion() {
        Account a = signUp("Hadi Wijaya");
        EditProfile_Activity edit = openEditProfile();
        View form = edit.getWindow().getDecorView();
        // An email with no dot in its domain, an empty phone, and an address and region never
        // filled in.
        type(form, R.id.edtEmail, "hadi@contoh");
        type(form, R.id.edtPhone, "");
        click(form, R.id.btnSave);

        // All four field errors show at once, so the form checks every field before failing; the
        // missing district is reported by a toast.
        assertEquals(key(R.string.validasi_format_email), ((EditText) edit.findViewById(R.id.edtEmail)).getError().toString());
        assertEquals(key(R.string.masukkan_no_hp), ((EditText) edit.findViewById(R.id.edtPhone)).getError().toString());
        assertEquals(key(R.string.masukkan_alamat), ((EditText) edit.findViewById(R.id.edtAddress)).getError().toString());
        assertEquals(key(R.string.masukkan_alamat_province), ((TextView) edit.findViewById(R.id.order_txt_provinsi)).getError().toString());
        assertEquals(key(R.string.masukkan_alamat_distrinct), ShadowToast.getTextOfLatestToast());
        // The refused form leaves the stored email unchanged.
        assertEquals(a.email, storedUser().email);

        // A complete form whose email belongs to another account: the server refuses it.
        type(form, R.id.edtEmail, "siti@prosehat.example");
        type(form, R.id.edtPhone, a.phone);
        type(form, R.id.edtAddress, "Jl. Kenanga 3");
        pickRegion(edit, "DKI Jakarta", "Jakarta Pusat", "Menteng");
        click(form, R.id.btnSave);
        waitToast("Email sudah terdaftar");
        // The server's refusal must not touch the stored profile.
        assertEquals(a.email, storedUser().email);
    }

    @Test
    public void editProfileWithoutSessionAsksToSignIn() {
        EditProfile_Activity edit = AppDriver.launch(new Intent(app, EditProfile_Activity.class));
        // With no stored session the screen starts login with mode editProfile and finishes
        // itself.
        Intent login = AppDriver.nextStarted(10000);
        assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
        assertEquals("editProfile", login.getStringExtra("mode"));
        assertTrue(edit.isFinishing());
    }

    // ---- Change password, legacy (REST) ----

    @Test
    public void legacyChangePasswordOnEditProfileSetsTheNewPassword() {
        Account a = signUp("Indah Lestari");
        EditProfile_Activity edit = openEditProfile();
        View form = edit.getWindow().getDecorView();

        // The password button swaps the form: the password section shows and the save button
        // hides.
        click(form, R.id.btnChange);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.llPass).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.btnSave).getVisibility());
        // Back in password mode returns to the profile form.
        edit.onBackPressed();
        assertEquals(View.GONE, edit.findViewById(R.id.llPass).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.llTitlePassword).getVisibility());
        assertFalse(edit.isFinishing());

        click(form, R.id.btnChange);
        type(form, R.id.edtOldPassword, "salahlama");
        type(form, R.id.edtNewPassword, "gantibaru7");
        type(form, R.id.edtConfPassword, "gantibaru7");
        click(form, R.id.btnChangePassword);
        // A wrong old password gets the server's message and the screen stays open for another
        // try.
        waitToast("Password lama salah");
        assertFalse(edit.isFinishing());

        type(form, R.id.edtOldPassword, a.password);
        click(form, R.id.btnChangePassword);
        // With the right old password the screen finishes on success, and the new password then
        // signs in.
        AppDriver.idleUntil("password changed", edit::isFinishing, 10000);
        assertEquals(key(R.string.berhasil_ganti_pass), ShadowToast.getTextOfLatestToast());
        assertTrue(canSignIn(a.email, "gantibaru7"));
    }

    // ---- Edit profile, new (GraphQL) ----

    /** The account as the server describes it on sign-in. */
    private JSONObject serverUser(String email, String password) {
        // Signs in again to read the server's copy of the user, independent of what the device
        // stored.
        return AppDriver.login(email, password).optJSONObject("user");
    }

    private EditProfileNew_Activity openEditProfileNew() {
        MyAccount_Activity account = AppDriver.launch(new Intent(app, MyAccount_Activity.class));
        click(account.getWindow().getDecorView(), R.id.tv_edit_profile);
        // Returns the EditProfileNew_Activity that the tap on tv_edit_profile started.
        return AppDriver.follow();
    }

    @Test
    public void editProfileNewSavesTheProfileAndVerifiesThePhoneBySms() throws Exception {
        Account a = signUp("Joko Susilo");
        EditProfileNew_Activity edit = openEditProfileNew();
        View form = edit.getWindow().getDecorView();
        assertEquals("Joko Susilo", text(edit, R.id.et_name));
        assertEquals(a.phone, text(edit, R.id.et_phone));
        // The verify link shows because a new account's phone is unverified.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.tv_verify_phone).getVisibility());

        type(form, R.id.et_name, "Joko Susilo Utomo");
        // Months are zero-based as in Android's date picker, so (1991, 2, 7) is stored as
        // 1991-03-07.
        edit.onDateSet(null, 1991, 2, 7);
        form.findViewById(R.id.rb_male).performClick();
        click(form, R.id.btn_save);
        waitToast(key(R.string.berhasil_update_profile));
        User stored = storedUser();
        assertEquals("Joko Susilo Utomo", stored.name);
        assertEquals("1991-03-07", stored.birth);
        // The male button maps to the gender code M.
        assertEquals("M", stored.gender);
        assertEquals("Joko Susilo Utomo", serverUser(a.email, a.password).getString("fullname"));
        // A newly launched account screen must show the name saved on the server.
        MyAccount_Activity account = AppDriver.launch(new Intent(app, MyAccount_Activity.class));
        assertEquals("Joko Susilo Utomo", text(account, R.id.tv_name));

        // Verify the phone: a code by SMS, typed on VerifikasiSmsNew_Activity, then updatePhoneNumber.
        click(form, R.id.tv_verify_phone);
        Intent verifyIntent = AppDriver.nextStarted(10000);
        assertEquals(VerifikasiSmsNew_Activity.class.getName(), verifyIntent.getComponent().getClassName());
        // The verify screen is told through its status extra that this is an existing user.
        assertEquals(VerifikasiSmsNew_Activity.VERIFICATION_OLD_USER, verifyIntent.getStringExtra("status"));
        VerifikasiSmsNew_Activity verify = AppDriver.launch(verifyIntent);
        View code = verify.findViewById(R.id.codeInput);
        // Each digit of the code the stub server sent by SMS is typed as a key press; KEYCODE_0 to
        // KEYCODE_9 are consecutive, so '4' maps to KEYCODE_4.
        for (char c : StubServer.lastSmsCode(a.phone).toCharArray()) {
            int k = KeyEvent.KEYCODE_0 + (c - '0');
            code.onKeyDown(k, new KeyEvent(KeyEvent.ACTION_DOWN, k));
        }
        click(verify.getWindow().getDecorView(), R.id.btn_verifikasi);
        AppDriver.idleUntil("code verified", verify::isFinishing, 10000);
        // Robolectric does not pass results between activities by itself, so the verify screen's
        // result intent is handed to the edit screen by hand.
        shadowOf(edit).receiveResult(verifyIntent, Activity.RESULT_OK, shadowOf(verify).getResultIntent());

        waitToast(key(R.string.berhasil_verifikasi_no_hp));
        // After a successful result the verify link hides and both the stored and the server's
        // user read as verified.
        assertEquals(View.GONE, edit.findViewById(R.id.tv_verify_phone).getVisibility());
        assertTrue(storedUser().verified);
        assertTrue(serverUser(a.email, a.password).getBoolean("verified"));
    }

    @Test
    public void editProfileNewRefusesMissingOrMalformedFieldsAndATakenEmail() {
        Account a = signUp("Kartika Dewi");
        EditProfileNew_Activity edit = openEditProfileNew();
        View form = edit.getWindow().getDecorView();

        // A name of one space counts as missing, so the check trims before testing.
        type(form, R.id.et_name, " ");
        click(form, R.id.btn_save);
        // Each check fails with its own toast, one at a time in this order: name, email format,
        // birth date, gender.
        assertEquals(key(R.string.masukkan_nama_lengkap), ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_name, "Kartika Dewi");
        type(form, R.id.et_email, "kartika.dewi");
        click(form, R.id.btn_save);
        assertEquals(key(R.string.validasi_format_email), ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_email, "siti@prosehat.example");
        click(form, R.id.btn_save);
        assertEquals(key(R.string.masukkan_tanggal_lahir), ShadowToast.getTextOfLatestToast());
        edit.onDateSet(null, 1995, 0, 15);
        click(form, R.id.btn_save);
        assertEquals(key(R.string.pilih_jenis_kelamin), ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.rb_female).performClick();
        click(form, R.id.btn_save);
        // Only once every field is valid does the form reach the server, which refuses the taken
        // email.
        waitToast("Email sudah terdaftar");
        assertEquals(a.email, storedUser().email);
    }

    // ---- Notification inbox ----

    /** The push host hands the app's push service a message. */
    private static void deliver(String notifId, String title, String link) {
        // setupService creates the push service as the system would, and the message carries only
        // data keys, as the service reads them.
        Robolectric.setupService(PushMessagingService.class).onMessageReceived(new RemoteMessage.Builder("prosehat@fcm.googleapis.com")
                .addData("notif_id", notifId).addData("title", title).addData("message", "Pesan " + title)
                .addData("image", Utilities.getEndPoint() + "img/notif.png").addData("link", link).build());
    }

    private static View row(NotifListActivity inbox, int position) {
        RecyclerView list = inbox.findViewById(R.id.recycleView);
        // Robolectric lays out nothing on its own, so the list is measured and laid out at 480 by
        // 1600 to bind its row view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // A position that did not bind in that size gives a null holder and a
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void pushMessagesFillTheInboxThatHomeOpensAndATapMarksItsRowRead() {
        deliver("n-1", "Vitamin murah", "prosehat://katalog?tag=vitamin&label=Vitamin");
        deliver("n-2", "Artikel baru", "prosehat://artikel?id=12");
        // The posted notification's tap goes to Home with the push link as an extra.
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Home_Activity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getStringExtra("link").startsWith("prosehat://"));

        Home_Activity home = openHome();
        home.findViewById(R.id.btnNotif).performClick();
        NotifListActivity inbox = AppDriver.follow();
        assertEquals(View.GONE, inbox.findViewById(R.id.layoutNoData).getVisibility());
        // Rows are newest first, so the second push is row 0 and the first is row 1.
        View newest = row(inbox, 0);
        assertEquals("Artikel baru", ((TextView) newest.findViewById(R.id.tv_title)).getText().toString());
        // Dates read as day/month/year with the time in brackets, for example 07/03/2020 (14:05).
        assertTrue(((TextView) newest.findViewById(R.id.tvDate)).getText().toString().matches("\\d\\d/\\d\\d/\\d{4} \\(\\d\\d:\\d\\d\\)"));
        // Unread rows use the bold default typeface.
        assertSame(Typeface.DEFAULT_BOLD, ((TextView) newest.findViewById(R.id.tv_title)).getTypeface());
        assertSame(Typeface.DEFAULT_BOLD, ((TextView) row(inbox, 1).findViewById(R.id.tv_title)).getTypeface());

        click(row(inbox, 1), R.id.card_view);
        Intent opened = AppDriver.nextStarted(5000);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The old katalog link is rewritten: tag becomes cat and label becomes title, and the
        // result resolves to the catalog screen.
        assertEquals("prosehat://catalog?cat=vitamin&title=Vitamin", opened.getDataString());
        assertEquals(CatalogDetailActivity.class.getName(),
                app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        List<Notif> stored = new NotifDbHelper(app).getAllNotif();
        // Only the tapped notification is marked read in the database; the other keeps isread 0.
        assertEquals(0, stored.get(0).isread);
        assertEquals(1, stored.get(1).isread);

        // Back on the inbox, the row reads as read.
        NotifListActivity again = AppDriver.launch(new Intent(app, NotifListActivity.class));
        // A freshly opened inbox draws the read row in the normal typeface.
        assertSame(Typeface.DEFAULT, ((TextView) row(again, 1).findViewById(R.id.tv_title)).getTypeface());
    }

    @Test
    public void newPushTokenIsSavedAndRegisteredForTheSignedInUser() {
        Account a = signUp("Rina Kartika");
        // A new push token is saved locally at once and, with a session stored, sent to the
        // server.
        Robolectric.setupService(PushMessagingService.class).onNewToken("push-token-1");
        assertEquals("push-token-1", Utilities.getGCMToken());
        // The sent flag is set only after the server has answered, so waiting for it waits for the
        // upload.
        AppDriver.idleUntil("token sent", () -> Boolean.TRUE.equals(SharedPreference.Get(app, "sentTokenToServer", Boolean.class)), 10000);
        // The stub server's record for this account must now hold the token.
        assertEquals("push-token-1", Users.byEmail(a.email).regId);
    }

    @Test
    public void notifInboxRewritesOldPromoAndArticleLinks() {
        // n-4 arrives last, so it is row 0 and the promo is row 1.
        deliver("n-3", "Promo", "prosehat://promo");
        deliver("n-4", "Artikel", "prosehat://artikel?id=7");
        NotifListActivity inbox = AppDriver.launch(new Intent(app, NotifListActivity.class));
        click(row(inbox, 1), R.id.card_view);
        // The promo link is rewritten to a catalog link titled Promo with promo=true.
        assertEquals("prosehat://catalog?title=Promo&promo=true", AppDriver.nextStarted(5000).getDataString());
        click(row(inbox, 0), R.id.card_view);
        Intent article = AppDriver.nextStarted(5000);
        // artikel becomes article with the same id, which resolves to the article detail screen.
        assertEquals("prosehat://article?id=7", article.getDataString());
        assertEquals(InfoKesehatanDetailActivity.class.getName(),
                app.getPackageManager().resolveActivity(article, 0).activityInfo.name);
    }

    @Test
    public void emptyNotifInboxShowsTheNoDataLayout() {
        NotifListActivity inbox = AppDriver.launch(new Intent(app, NotifListActivity.class));
        // With no stored notifications the inbox shows its empty layout and hides the list.
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.layoutNoData).getVisibility());
        assertEquals(View.GONE, inbox.findViewById(R.id.recycleView).getVisibility());
    }

    // ---- Local reminders ----

    @Test
    public void cartRemindersPostANotificationWhoseTapOpensTheCartThroughHome() {
        signUp("Lina Marlina");
        // Adds an item through the app's API with two callbacks; AppDriver.rest gives back the
        // reply so its status can be checked.
        JSONObject added = AppDriver.rest((ok, err) -> API.addItemCart("OBT-0001", 2, ok, err));
        assertEquals(added.toString(), "ok", added.optString("status"));
        ActivityController<Cart_Activity> cart = Robolectric.buildActivity(Cart_Activity.class, new Intent(app, Cart_Activity.class)).setup();
        // The cart is loaded asynchronously, so the test waits until the stored cart holds the one
        // item before pausing.
        AppDriver.idleUntil("cart loaded", () -> {
            Cart c = SharedPreference.Get(app, key(R.string.currentCart), Cart.class);
            return c != null && c.items != null && c.items.size() == 1;
        }, 10000);
        // The user leaves the cart and comes back twice: the reminders restart, they do not pile up.
        cart.pause().resume();
        cart.pause().resume();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(3, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        // The earliest alarm fires an hour after now, give or take one second.
        assertEquals(SystemClock.elapsedRealtime() + 60 * 60 * 1000, first.getTriggerAtMs(), 1000);

        alarms.fireAlarm(first);
        shadowOf(Looper.getMainLooper()).idle();
        // Firing the alarm posts a notification with id 200 that cancels itself when tapped.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(200);
        assertNotNull("no notification was posted", shown);
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The long text counts the cart's items, here one.
        assertTrue(shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().contains("(1) item"));

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Home_Activity.class.getName(), tap.getComponent().getClassName());
        assertEquals("local", tap.getStringExtra("type"));
        assertTrue(tap.getBooleanExtra("pushNotification", false));
        // Opening Home with this local tap forwards the user to the cart link.
        AppDriver.launch(tap);
        Intent opened = AppDriver.nextStarted(5000);
        assertEquals("prosehat://cart", opened.getDataString());
        // The cart link resolves to the HTML cart screen.
        assertEquals(Cart_Html_Activity.class.getName(), app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }

    // ---- Pop-up ad page ----

    @Test
    public void popupPageFromPingShowsAndClosesOnItsButton() throws Exception {
        AppDriver.launch(new Intent(app, Home_Activity.class));
        Intent popup = AppDriver.nextStarted(10000);
        // The pop-up intent taken from Home is launched on its own so its WebView can be checked.
        AdsActivity ads = AppDriver.launch(popup);
        WebView page = ads.findViewById(R.id.webView);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(Utilities.getPopupUrl(), url);
        // The same URL is fetched directly to check the stub server serves the expected page.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("Promo Bulan Ini"));

        // The close button finishes the pop-up page.
        click(ads.getWindow().getDecorView(), R.id.btnClose);
        assertTrue(ads.isFinishing());
    }
}
