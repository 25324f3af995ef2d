/*
 * Robolectric tests drive the patient form, the vaccination history screens, the My Account tabs
 * for patients, addresses and wallet, the address form with its map picker, and the wallet screen,
 * then read the server's lists back to check what each screen saved. Each test first calls
 * newUser, which sets the shared token that serverList, addPatient and addAddress send, so newUser
 * must run before any of those. An activity the app starts is caught with started and then built
 * with start or AppDriver.launch, because nothing launches it on its own. DialogPlus pop-ups are
 * reached through last and inDialog and must be closed with settle before the next field is
 * touched. The static map point in AppConstans is reset before every test.
 */
package com.velnemex.prosehat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import com.google.android.gms.maps.SupportMapFragment;
import com.velnemex.prosehat.adapter.Search_ExpandAdapter;
import com.velnemex.prosehat.app.AppConstans;
import com.velnemex.prosehat.model.Patient_Model;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.stubserver.StubServer;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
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

/** Patients, vaccination history, addresses, the map and the wallet. */
@RunWith(RobolectricTestRunner.class)
public class PatientsAddressesTest {
    /**
     * Prefix for every versioned server path here: serverList, addPatient, addAddress, friendCode
     * and the wallet ping all append a path to it.
     */
    private static final String V2 = "http://bridge-dev.example/v2/";
    /**
     * Seeded from the clock modulo 100000 so separate runs start from different numbers, and
     * static so the count carries across tests in one JVM. With a seed of 42317, the first newUser
     * gets 42318, giving a mail address ending in 42318 and the phone 085700042318.
     */
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.currentTimeMillis() % 100000));
    private Application app;
    /**
     * Set only by newUser. It stays null until newUser runs, so any server helper called before
     * that sends no user token.
     */
    private String token;

    @Before
    public void setUp() {
        // Runs before each test, so every test starts with server state that no earlier test left
        // behind.
        AppDriver.startServer();
        app = RuntimeEnvironment.getApplication();
        // AppConstans.lat/lng are static and the map test reads them after saving. Resetting them
        // keeps another test's saved point from leaking in. At 0 the map test's eastward check
        // fails unless the map really moved.
        AppConstans.lat = 0.0;
        AppConstans.lng = 0.0;
    }

    // ---- session and server ----

    /** Registers a fresh user (verified by its SMS code when asked), signs in through API.login and stores the user. */
    private User newUser(boolean verified) throws Exception {
        // Each call takes a new number, so the mail address and phone never repeat a user created
        // earlier in the run.
        int n = SEQ.incrementAndGet();
        String email = "pasien" + n + "@prosehat.example";
        // %08d pads to eight digits, so the phone is always 12 characters while n stays below
        // 100000000.
        String phone = "0857" + String.format("%08d", n);
        JSONObject reg = AppDriver.register(email, "rahasia1", phone, "Pengguna Uji");
        // Only a verified user sends the code the server recorded for this phone to the activation
        // endpoint. The wallet tests that need a full account pass true.
        if (verified) {
            AppDriver.http("POST", "http://bridge-dev.example/v1.5/user/activation/activate", reg.getString("baseToken"),
                    "activationCode", StubServer.lastSmsCode(phone));
        }
        // The sign-in token, not the registration token, becomes the token every later server call
        // in the test sends.
        token = AppDriver.signIn(email, "rahasia1").getString("baseToken");
        User user = new User();
        user.name = "Pengguna Uji";
        user.email = email;
        user.phone = phone;
        user.verified = verified;
        // Saved under the user_data key so the screens see this user as signed in. The verified
        // flag here matches the server state chosen above.
        SharedPreference.Save(app, app.getString(R.string.user_data), user);
        return user;
    }

    /** The referral code of another fresh user, who has registered and shares it. */
    private static String friendCode() throws Exception {
        // Shares the same counter and uses the 0858 prefix, so the friend's phone and mail never
        // clash with the signed-in user's 0857 numbers.
        int n = SEQ.incrementAndGet();
        String friendToken = AppDriver.register("teman" + n + "@prosehat.example", "rahasia1",
                "0858" + String.format("%08d", n), "Teman Uji").getString("baseToken");
        // The friend is never activated or signed in; its registration token alone is enough to
        // read its referral code from the wallet ping.
        return AppDriver.json("GET", V2 + "wallet/ping", friendToken).getJSONObject("data").getString("referralCode");
    }

    private JSONArray serverList(String path) throws Exception {
        // Reads the data array of a GET with the current token. The tests use it to check what a
        // screen really sent, not what the screen shows.
        return AppDriver.json("GET", V2 + path, token).getJSONArray("data");
    }

    private JSONObject addPatient(String name) throws Exception {
        // Seeds a patient directly on the server, skipping the form. Gender, birth date, phone and
        // one allergy are fixed. The returned data object is what the edit test wraps in a
        // Patient_Model.
        return AppDriver.json("POST", V2 + "pasien/add", token, "name", name, "gender", "F", "dob", "1995-2-3",
                "phone", "081299990000", "allergy[0]", "Udang").getJSONObject("data");
    }

    private JSONObject addAddress(String title, String districtId) throws Exception {
        // Seeds an address in which only the title and district id vary. It is never the default,
        // and its point at -6.2 is where the edit test expects the map to open.
        return AppDriver.json("POST", V2 + "address/add", token, "name", title, "receiver", "Penerima",
                "phone", "081211112222", "address", "Jl. Uji No. 1", "postal_code", "12810", "province_id", "31",
                "city_id", "3171", "district_id", districtId, "default", "false", "lat", "-6.2", "lng", "106.8")
                .getJSONObject("data");
    }

    // ---- driving the screens ----

    private static <T extends Activity> ActivityController<T> start(Intent intent) {
        // Builds any activity from an intent by resolving its class from the component name. This
        // lets intents captured from the app be started the same way as intents made here.
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume. Idling the main looper
            // afterwards runs work the activity posted while starting.
            ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return c;
        } catch (ClassNotFoundException e) {
            // A component that names no class on the classpath fails the test as an assertion, not
            // as a checked exception.
            throw new AssertionError(e);
        }
    }

    private static Intent started(Class<?> expected) {
        // Takes the next activity the app started, waiting up to the given limit. A null result
        // fails with the expected screen's name.
        Intent next = AppDriver.nextStarted(10000);
        assertNotNull("no activity started, expected " + expected.getSimpleName(), next);
        // Compares full class names so a screen with the same simple name in another package
        // cannot pass.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static void waitFinished(Activity a) {
        // Idles until the activity reports it is finishing, which is how the tests know a save
        // went through.
        AppDriver.idleUntil(a.getClass().getSimpleName() + " to finish", a::isFinishing, 10000);
    }

    private static void waitToast(String text) {
        // Polled, not asserted at once, because this toast appears only after a server reply. The
        // form checks elsewhere read their toast right after the click.
        AppDriver.idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /** The last view with this id under root (a dialog added later comes later). */
    private static View last(View root, int id) {
        // The root counts as a match too, but any matching descendant found later replaces it.
        View found = root.getId() == id ? root : null;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                // The walk is depth-first in child order, and each later match overwrites the
                // earlier one. A dialog added to the decor view after the screen's layout
                // therefore wins over the screen's own view with the same id. When nothing
                // matches, the result is null.
                View v = last(g.getChildAt(i), id);
                if (v != null) found = v;
            }
        }
        return found;
    }

    /** Lets a closing DialogPlus dialog finish its animation and leave the window. */
    private static void settle(Activity a) {
        // Two seconds of looper time lets the closing animation run. The check then makes sure the
        // old dialog's views are gone, so the next last() call cannot return a field from it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull("a dialog is still showing", a.getWindow().getDecorView().findViewById(com.orhanobut.dialogplus.R.id.dialogplus_outmost_container));
    }

    /** The view with id in the newest DialogPlus dialog that holds anchorId. */
    private static View inDialog(Activity a, int anchorId, int id) {
        // Starts from the newest anchor and climbs parents until a subtree holds the wanted id.
        // For the gender pop-up, the anchor tv_perempuan leads to the pop-up's own btn_save before
        // reaching the form's btn_save higher up.
        View v = last(a.getWindow().getDecorView(), anchorId);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        return v.findViewById(id);
    }

    /** Lays the list out and clicks the view with id in the row at position. */
    private static void clickRow(RecyclerView rv, int position, int id) {
        // Without a measure and layout pass, RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition returns null. A fixed 1080 by 4000 box is tall enough
        // for every row these tests reach.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        // Only rows that fit inside the 4000 height get bound. A position beyond them fails the
        // assertion below.
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, h);
        (id == 0 ? h.itemView : h.itemView.findViewById(id)).performClick();
    }

    private static View row(RecyclerView rv, int position) {
        // Same layout pass as clickRow, but it does not check for null, so a missing row fails
        // with a NullPointerException.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the item with this title in the bottom sheet that is showing. */
    private static void pickSheet(String title) {
        // Waits for a showing dialog that holds a list, so a loading dialog still on screen is not
        // mistaken for the sheet.
        AppDriver.idleUntil("bottom sheet", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AbsListView.class) != null, 10000);
        Dialog sheet = ShadowDialog.getLatestDialog();
        AbsListView list = AppDriver.find(sheet.getWindow().getDecorView(), AbsListView.class);
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The sheet's adapter holds MenuItems, so items are matched by their title text.
            if (title.equals(String.valueOf(((android.view.MenuItem) adapter.getItem(i)).getTitle()))) {
                // The item click is sent with a null view; the listener gets only the position and
                // id.
                list.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A title missing from the sheet fails the test instead of leaving the field unchanged.
        throw new AssertionError("no sheet item " + title);
    }

    /** Ticks the named choices in the search pop-up (launched from the intent the app started) and saves. */
    private static void pickInSearch(Intent popUp, String... names) {
        // Callers pause the screen that opened the pop-up before this runs and resume it
        // afterwards, and only then read the chosen values back.
        ActivityController<SearchPopUpActivity> c = start(popUp);
        SearchPopUpActivity search = c.get();
        ExpandableListView list = search.findViewById(R.id.lvExp);
        Search_ExpandAdapter adapter = (Search_ExpandAdapter) list.getExpandableListAdapter();
        for (String name : names) {
            boolean found = false;
            for (int g = 0; g < adapter.getGroupCount() && !found; g++) {
                for (int ch = 0; ch < adapter.getChildrenCount(g) && !found; ch++) {
                    if (name.equals(adapter.getChild(g, ch))) {
                        // Each tick clicks the container of a freshly built child view. Clicking a
                        // choice that is already ticked unticks it. The history edit test relies
                        // on this: picking Demam on an entry that already had it leaves no
                        // complaint.
                        adapter.getChildView(g, ch, false, null, list).findViewById(R.id.container_).performClick();
                        found = true;
                    }
                }
            }
            // A name that is in no group fails the test; it is not skipped.
            assertTrue("no choice " + name, found);
        }
        // The screen's own save button, not the one in the list's "add" row.
        View save = search.findViewById(R.id.btn_save);
        for (View p = save; p != null && p.getParent() instanceof View; p = (View) p.getParent()) {
            if (p == list) save = last(search.getWindow().getDecorView(), R.id.btn_save);
        }
        save.performClick();
        // Saving closes the pop-up at once, with no server call to wait for.
        assertTrue(search.isFinishing());
    }

    private static DatePickerDialog datePicker(Activity a, String tag) {
        // The click only queues the date picker fragment. Running pending transactions makes it
        // findable by its tag.
        a.getFragmentManager().executePendingTransactions();
        DatePickerDialog d = (DatePickerDialog) a.getFragmentManager().findFragmentByTag(tag);
        assertNotNull("no date picker " + tag, d);
        return d;
    }

    /** My Account as Home's drawer opens it, on the tab at index. */
    private <F> F myAccountTab(int index, Class<F> type) {
        // Opens My Account the way the drawer does. The indices used here are 1 for addresses, 2
        // for the wallet and 4 for patients.
        ActivityController<MyAccount_Activity> c = start(new Intent(app, MyAccount_Activity.class));
        ViewPager pager = c.get().findViewById(R.id.viewpager);
        // false switches the page without the smooth scroll, and the idle lets the fragment attach
        // before its view is read.
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        Object f = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        return type.cast(f);
    }

    // ---- PatientNew_Activity ----

    @Test
    public void newPatientFromMyAccountIsSavedWithItsMedicalProfile() throws Exception {
        // An unverified user is enough for the patient screens.
        newUser(false);
        com.velnemex.prosehat.fragment.Patient_Fragment tab = myAccountTab(4, com.velnemex.prosehat.fragment.Patient_Fragment.class);
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view);
        // Row 0 of the patient list holds the add button, not a patient.
        AppDriver.idleUntil("patient list", () -> list.getVisibility() == View.VISIBLE, 10000);
        clickRow(list, 0, R.id.btn_add_pasien);
        Intent intent = started(PatientNew_Activity.class);
        // The new-patient intent carries status_page "new"; the edit intents later carry "update".
        assertEquals("new", intent.getStringExtra("status_page"));
        ActivityController<PatientNew_Activity> c = start(intent);
        PatientNew_Activity form = c.get();

        // Name, phone and similar text fields each open a pop-up with an et_name field. tv_btn
        // confirms it, and settle waits for it to close before the next field.
        form.findViewById(R.id.name).performClick();
        ((EditText) last(form.getWindow().getDecorView(), R.id.et_name)).setText("Rina Lestari");
        last(form.getWindow().getDecorView(), R.id.tv_btn).performClick();
        settle(form);
        form.findViewById(R.id.gender).performClick();
        last(form.getWindow().getDecorView(), R.id.tv_perempuan).performClick();
        inDialog(form, R.id.tv_perempuan, R.id.btn_save).performClick();
        settle(form);
        form.findViewById(R.id.pob_dob).performClick();
        // onDateSet is called straight on the form because the picker's own buttons are not
        // driven. Its month is zero-based: 1992, 6, 15 reaches the server as "1992-7-15", with no
        // zero padding.
        form.onDateSet(datePicker(form, "DateDob"), 1992, 6, 15);
        form.findViewById(R.id.phone).performClick();
        ((EditText) last(form.getWindow().getDecorView(), R.id.et_name)).setText("081377778888");
        last(form.getWindow().getDecorView(), R.id.tv_btn).performClick();
        settle(form);
        form.findViewById(R.id.bbi).performClick();
        ((EditText) last(form.getWindow().getDecorView(), R.id.et_tinggi)).setText("160");
        ((EditText) last(form.getWindow().getDecorView(), R.id.et_berat)).setText("55");
        inDialog(form, R.id.et_tinggi, R.id.btn_save).performClick();
        settle(form);
        form.findViewById(R.id.blood_type).performClick();
        ((android.widget.NumberPicker) last(form.getWindow().getDecorView(), R.id.spinner)).setValue(2);
        inDialog(form, R.id.spinner, R.id.btn_save).performClick();
        settle(form);

        form.findViewById(R.id.hubungan).performClick();
        AppDriver.idleUntil("relation list", () -> last(form.getWindow().getDecorView(), R.id.recycleView) != null, 10000);
        RecyclerView relations = (RecyclerView) last(form.getWindow().getDecorView(), R.id.recycleView);
        // The relation at position 3 is "Anak"; each relation row is picked by clicking its cv
        // card.
        clickRow(relations, 3, R.id.cv);
        inDialog(form, R.id.recycleView, R.id.btn_save).performClick();
        settle(form);
        assertEquals("Anak", ((TextView) form.findViewById(R.id.tv_hubungan)).getText().toString());

        form.findViewById(R.id.alergi).performClick();
        // The allergy field opens the shared search pop-up titled "Alergi".
        Intent popUp = started(SearchPopUpActivity.class);
        assertEquals("Alergi", popUp.getStringExtra("title"));
        c.pause();
        pickInSearch(popUp, "Udang", "Debu");
        c.resume();
        // The chosen allergies are joined with ", " in the order they were ticked.
        assertEquals("Udang, Debu", ((TextView) form.findViewById(R.id.tv_alergi)).getText().toString());

        // Saving finishes the form only after the server accepts it. The server list then shows
        // exactly one patient with every field set above; the weight is not checked.
        form.findViewById(R.id.btn_save).performClick();
        waitFinished(form);
        JSONArray patients = serverList("pasien/all");
        assertEquals(1, patients.length());
        JSONObject p = patients.getJSONObject(0);
        assertEquals("Rina Lestari", p.getString("name"));
        assertEquals("F", p.getString("gender"));
        assertEquals("1992-7-15", p.getString("dob"));
        assertEquals("081377778888", p.getString("phone"));
        assertEquals("160", p.getString("height"));
        assertEquals("AB+", p.getString("bloodType"));
        assertEquals("Anak", p.getString("familyRelationship"));
        // Allergies come back in the order they were ticked.
        assertEquals("[\"Udang\",\"Debu\"]", p.getJSONArray("allergy").toString());
    }

    @Test
    public void patientFormRefusesMissingRequiredFieldsInOrder() throws Exception {
        newUser(false);
        Intent intent = new Intent(app, PatientNew_Activity.class).putExtra("status_page", "new");
        PatientNew_Activity form = AppDriver.launch(intent);
        // With every field empty, the name is reported first. Each toast is read at once because
        // these checks make no server call.
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("Silahkan masukkan nama Anda", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.name).performClick();
        ((EditText) last(form.getWindow().getDecorView(), R.id.et_name)).setText("Tanpa Telepon");
        last(form.getWindow().getDecorView(), R.id.tv_btn).performClick();
        settle(form);
        form.findViewById(R.id.gender).performClick();
        // Only the pop-up's save is pressed, with tv_laki used just as an anchor, so nothing is
        // ticked. The next message still skips any gender complaint and asks for the birth date.
        inDialog(form, R.id.tv_laki, R.id.btn_save).performClick();
        settle(form);
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("Silahkan masukkan tanggal lahir Anda", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.pob_dob).performClick();
        // January 1st is month 0. Once the date is set, the phone is the only required field left.
        form.onDateSet(datePicker(form, "DateDob"), 1980, 0, 1);
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("Silahkan masukkan nomor ponsel Anda", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // No refused save reaches the server.
        assertEquals(0, serverList("pasien/all").length());
    }

    /** Fills the four fields the patient form requires. */
    private void fillRequired(PatientNew_Activity form, String name) {
        // Gender is saved without ticking an option, as in the refusal test. The fixed birth date
        // 2015, 0, 20 means 20 January 2015.
        form.findViewById(R.id.name).performClick();
        ((EditText) last(form.getWindow().getDecorView(), R.id.et_name)).setText(name);
        last(form.getWindow().getDecorView(), R.id.tv_btn).performClick();
        settle(form);
        form.findViewById(R.id.gender).performClick();
        inDialog(form, R.id.tv_laki, R.id.btn_save).performClick();
        settle(form);
        form.findViewById(R.id.pob_dob).performClick();
        form.onDateSet(datePicker(form, "DateDob"), 2015, 0, 20);
        form.findViewById(R.id.phone).performClick();
        ((EditText) last(form.getWindow().getDecorView(), R.id.et_name)).setText("081255556666");
        last(form.getWindow().getDecorView(), R.id.tv_btn).performClick();
        settle(form);
    }

    // ---- vaccination history ----

    @Test
    public void unsavedPatientIsSavedFirstThenItsEmptyHistoryOpensANewEntry() throws Exception {
        newUser(false);
        ActivityController<PatientNew_Activity> c = start(new Intent(app, PatientNew_Activity.class).putExtra("status_page", "new"));
        PatientNew_Activity form = c.get();
        fillRequired(form, "Bayu Anak");
        // Opening the history on a form that was never saved first saves the patient, so the
        // history has an id to work with.
        form.findViewById(R.id.riwayat_vaksin).performClick();
        Intent historyIntent = started(RiwayatVaksin_Activity.class);
        JSONArray patients = serverList("pasien/all");
        assertEquals(1, patients.length());
        String id = patients.getJSONObject(0).getString("id");
        // The history screen gets the id the server gave the new patient.
        assertEquals(id, historyIntent.getStringExtra("patient_id"));
        // The form stays open, now holding the saved patient, so a later save would update it
        // rather than add another.
        assertFalse("the form stays open in update mode", form.isFinishing());

        ActivityController<RiwayatVaksin_Activity> hc = start(historyIntent);
        RiwayatVaksin_Activity history = hc.get();
        // An empty history starts a new-entry screen on its own, in "new" mode, for the same
        // patient.
        Intent newEntry = started(RiwayatVaksinNew_Activity.class);
        assertEquals(id, newEntry.getStringExtra("patient_id"));
        assertEquals("new", newEntry.getStringExtra("status_page"));
        assertEquals(View.VISIBLE, history.findViewById(R.id.tv_info_empty).getVisibility());

        ActivityController<RiwayatVaksinNew_Activity> ec = start(newEntry);
        RiwayatVaksinNew_Activity entry = ec.get();
        entry.findViewById(R.id.jenis_vaksin).performClick();
        pickSheet("Hepatitis B");
        assertEquals("Hepatitis B", ((TextView) entry.findViewById(R.id.tv_vaksin_name)).getText().toString());
        entry.findViewById(R.id.btn_tambahkan).performClick();
        // The vaccine type alone is refused; the date is required before saving.
        assertEquals("Masukkan tanggal vaksin", ShadowToast.getTextOfLatestToast());
        entry.findViewById(R.id.tgl_vaksin).performClick();
        // May is month 4, so the server stores "2020-5-10".
        entry.onDateSet(datePicker(entry, "DateVaksin"), 2020, 4, 10);
        entry.findViewById(R.id.keluhan_vaksin).performClick();
        Intent popUp = started(SearchPopUpActivity.class);
        assertEquals("Keluhan Pasca Vaksinasi", popUp.getStringExtra("title"));
        ec.pause();
        // Demam is ticked before Nyeri, but the server stores them in the reverse order, as the
        // check below shows.
        pickInSearch(popUp, "Demam", "Nyeri");
        ec.resume();
        entry.findViewById(R.id.btn_tambahkan).performClick();
        waitFinished(entry);

        // Pausing and resuming the history reloads it from the server, which is how the new row
        // appears.
        hc.pause().resume();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        AppDriver.idleUntil("history row", () -> list.getAdapter().getItemCount() == 1, 10000);
        assertEquals("Hepatitis B", ((TextView) row(list, 0).findViewById(R.id.tv_vaksin_name)).getText().toString());
        JSONObject saved = serverList("pasien/vaccine_history/list/" + id).getJSONObject(0);
        assertEquals("2020-5-10", saved.getString("vaccinehistory_date"));
        assertEquals("[\"Nyeri\",\"Demam\"]", saved.getJSONArray("vaccinehistory_complaint").toString());
    }

    @Test
    public void historyEntryIsEditedWithItsComplaintsClearedAndAnotherDeleted() throws Exception {
        newUser(false);
        JSONObject patient = addPatient("Sari");
        String pid = patient.getString("id");
        // Two entries are seeded: Influenza with the complaint Demam, then Tifoid with no
        // complaint.
        AppDriver.http("POST", V2 + "pasien/vaccine_history/create/" + pid, token, "vaccinehistory_date", "2019-1-2",
                "vaccinehistory_vaccine_type", "Influenza", "vaccinehistory_complaint[0]", "Demam");
        AppDriver.http("POST", V2 + "pasien/vaccine_history/create/" + pid, token, "vaccinehistory_date", "2019-6-7",
                "vaccinehistory_vaccine_type", "Tifoid");

        // Update mode takes the patient built from the server's JSON, so its id matches the seeded
        // entries.
        Intent edit = new Intent(app, PatientNew_Activity.class).putExtra("status_page", "update")
                .putExtra("data_patient", new Patient_Model(patient));
        PatientNew_Activity form = AppDriver.launch(edit);
        form.findViewById(R.id.riwayat_vaksin).performClick();
        Intent historyIntent = started(RiwayatVaksin_Activity.class);
        assertEquals(pid, historyIntent.getStringExtra("patient_id"));
        ActivityController<RiwayatVaksin_Activity> hc = start(historyIntent);
        RiwayatVaksin_Activity history = hc.get();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        AppDriver.idleUntil("history rows", () -> list.getAdapter().getItemCount() == 2, 10000);
        // A zero wait checks that nothing was started. A history that already has rows opens no
        // new-entry screen.
        assertNull("a filled history opens no new entry", AppDriver.nextStarted(0));

        // Row 0 is the first entry created, Influenza.
        clickRow(list, 0, R.id.btn_edit);
        Intent editEntry = started(RiwayatVaksinNew_Activity.class);
        assertEquals("update", editEntry.getStringExtra("status_page"));
        ActivityController<RiwayatVaksinNew_Activity> ec = start(editEntry);
        RiwayatVaksinNew_Activity entry = ec.get();
        // In update mode the add button reads "Perbarui".
        assertEquals("Perbarui", ((TextView) entry.findViewById(R.id.btn_tambahkan)).getText().toString());
        entry.findViewById(R.id.keluhan_vaksin).performClick();
        Intent popUp = started(SearchPopUpActivity.class);
        ec.pause();
        // Ticking Demam again unticks the complaint that was already there, leaving the field
        // empty, shown as "Tidak Ada".
        pickInSearch(popUp, "Demam");
        ec.resume();
        assertEquals("Tidak Ada", ((TextView) entry.findViewById(R.id.tv_vaksin_complaint)).getText().toString());
        entry.findViewById(R.id.btn_tambahkan).performClick();
        waitFinished(entry);
        JSONObject first = serverList("pasien/vaccine_history/list/" + pid).getJSONObject(0);
        assertEquals("Influenza", first.getString("vaccinehistory_vaccine_type"));
        // The update sends an empty complaint array rather than keeping the old one.
        assertEquals(0, first.getJSONArray("vaccinehistory_complaint").length());

        hc.pause().resume();
        AppDriver.idleUntil("history reload", () -> list.getVisibility() == View.VISIBLE, 10000);
        // Row 1 is Tifoid; after it is deleted, only Influenza remains on the server.
        clickRow(list, 1, R.id.btn_hapus);
        AppDriver.idleUntil("row deleted", () -> list.getAdapter().getItemCount() == 1, 10000);
        JSONArray left = serverList("pasien/vaccine_history/list/" + pid);
        assertEquals(1, left.length());
        assertEquals("Influenza", left.getJSONObject(0).getString("vaccinehistory_vaccine_type"));
    }

    // ---- Patient_Fragment ----

    @Test
    public void patientTabSetsDefaultDeletesAndOpensEdit() throws Exception {
        newUser(false);
        addPatient("Pertama");
        addPatient("Kedua");
        com.velnemex.prosehat.fragment.Patient_Fragment tab = myAccountTab(4, com.velnemex.prosehat.fragment.Patient_Fragment.class);
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view);
        // Three rows: the add row plus the two seeded patients.
        AppDriver.idleUntil("patients", () -> list.getAdapter().getItemCount() == 3, 10000);
        assertEquals("Pertama", ((TextView) row(list, 1).findViewById(R.id.tv_name)).getText().toString());
        // The first patient added is the default; its switch is on and it sits right under the add
        // row.
        assertTrue(((android.widget.Switch) row(list, 1).findViewById(R.id.sw_dafault)).isChecked());

        // img_more opens the row's actions, which holds the switch. Turning Kedua's switch on
        // moves it to the top spot, and the server then lists it first as the default.
        clickRow(list, 2, R.id.img_more);
        clickRow(list, 2, R.id.sw_dafault);
        AppDriver.idleUntil("new default first", () -> "Kedua".equals(
                ((TextView) row(list, 1).findViewById(R.id.tv_name)).getText().toString()), 10000);
        assertTrue(serverList("pasien/all").getJSONObject(0).getBoolean("default"));

        // Row 2 is now Pertama. Deleting it leaves one patient on the server and two rows in the
        // list.
        clickRow(list, 2, R.id.btn_hapus);
        AppDriver.idleUntil("patient deleted", () -> list.getAdapter().getItemCount() == 2, 10000);
        assertEquals(1, serverList("pasien/all").length());

        clickRow(list, 1, R.id.btn_edit);
        Intent edit = started(PatientNew_Activity.class);
        assertEquals("update", edit.getStringExtra("status_page"));
        // The edit intent carries the whole patient as a serializable extra in update mode.
        assertEquals("Kedua", ((Patient_Model) edit.getSerializableExtra("data_patient")).name);
    }

    // ---- Address_Fragment ----

    @Test
    public void addressTabSetsDefaultDeletesAndSavesAnEdit() throws Exception {
        newUser(false);
        addAddress("Rumah", "317102");
        addAddress("Kantor", "317101");
        com.velnemex.prosehat.fragment.Address_Fragment tab = myAccountTab(1, com.velnemex.prosehat.fragment.Address_Fragment.class);
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view);
        // Three rows: the add row plus the two seeded addresses. Only the default, right under the
        // add row, shows its default label.
        AppDriver.idleUntil("addresses", () -> list.getAdapter().getItemCount() == 3, 10000);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tvDefault).getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.tvDefault).getVisibility());

        // img_edit opens the row's options; switching Kantor to default moves it to the top spot.
        clickRow(list, 2, R.id.img_edit);
        clickRow(list, 2, R.id.sw_dafault);
        AppDriver.idleUntil("new default first", () -> "Kantor".equals(
                ((TextView) row(list, 1).findViewById(R.id.tvTitle)).getText().toString()), 10000);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tvDefault).getVisibility());

        // Row 2 is now Rumah; after the delete, one address is left on the server.
        clickRow(list, 2, R.id.btn_hapus);
        AppDriver.idleUntil("address deleted", () -> list.getAdapter().getItemCount() == 2, 10000);
        assertEquals(1, serverList("address/all").length());

        clickRow(list, 1, R.id.btn_edit);
        Intent edit = started(AddressNew_Activity.class);
        assertEquals("update", edit.getStringExtra("status_page"));
        AddressNew_Activity form = AppDriver.launch(edit);
        // The form shows the saved district's name, not its id.
        assertEquals("Kebayoran Baru", ((EditText) form.findViewById(R.id.et_kabupaten)).getText().toString());
        long opened = System.currentTimeMillis();
        // Idles for half a second of wall time so the form's own loading requests finish before
        // the map and save are used. The 5000 limit just keeps the wait bounded.
        AppDriver.idleUntil("the form's requests", () -> System.currentTimeMillis() > opened + 500, 5000);
        form.findViewById(R.id.rl_image_map).performClick();
        // The map opens at the latitude addAddress saved, -6.2.
        assertEquals("the map opens at the saved point", -6.2, started(Maps_Activity.class).getDoubleExtra("lat", 0), 1e-9);
        ((EditText) form.findViewById(R.id.et_address)).setText("Jl. Baru No. 9");
        form.findViewById(R.id.btn_save).performClick();
        waitFinished(form);
        JSONObject saved = serverList("address/all").getJSONObject(0);
        assertEquals("Jl. Baru No. 9", saved.getString("address"));
        // The edit keeps the district while changing only the street line.
        assertEquals("Kebayoran Baru", saved.getString("district"));
    }

    // ---- AddressNew_Activity, Maps_Activity ----

    private static double suggested(AddressNew_Activity form) {
        try {
            // SUGGEST_LOCATION is private, so reflection reads it. Its latitude stays 0 until the
            // chosen district has been geocoded.
            java.lang.reflect.Field f = AddressNew_Activity.class.getDeclaredField("SUGGEST_LOCATION");
            f.setAccessible(true);
            return ((com.google.android.gms.maps.model.LatLng) f.get(form)).latitude;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void waitNoProgress() {
        // Done when no dialog was ever shown or the latest one has closed. The address and wallet
        // screens show a loading dialog while their requests run.
        AppDriver.idleUntil("loading done", () -> ShadowDialog.getLatestDialog() == null
                || !ShadowDialog.getLatestDialog().isShowing(), 10000);
    }

    @Test
    public void newAddressTakesRegionsGeocodedDistrictAndMapPoint() throws Exception {
        newUser(false);
        // Location permission is granted up front so the form and map open without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        com.velnemex.prosehat.fragment.Address_Fragment tab = myAccountTab(1, com.velnemex.prosehat.fragment.Address_Fragment.class);
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view);
        AppDriver.idleUntil("address list", () -> list.getVisibility() == View.VISIBLE, 10000);
        clickRow(list, 0, R.id.btn_add_address);
        Intent intent = started(AddressNew_Activity.class);
        ActivityController<AddressNew_Activity> c = start(intent);
        AddressNew_Activity form = c.get();
        // The form loads its province list as it opens; fields are filled only after that dialog
        // closes.
        waitNoProgress();
        ((EditText) form.findViewById(R.id.et_title)).setText("Rumah Tebet");
        ((EditText) form.findViewById(R.id.et_name)).setText("Rina");
        ((EditText) form.findViewById(R.id.et_phone)).setText("081377778888");
        ((EditText) form.findViewById(R.id.et_address)).setText("Jl. Tebet Raya No. 1");
        ((EditText) form.findViewById(R.id.et_postalcode)).setText("12810");
        // Province, city and district are picked in order, because each choice loads the next list
        // behind a loading dialog.
        form.findViewById(R.id.et_province).performClick();
        pickSheet("DKI Jakarta");
        waitNoProgress();
        form.findViewById(R.id.et_city).performClick();
        pickSheet("Jakarta Selatan");
        waitNoProgress();
        form.findViewById(R.id.et_kabupaten).performClick();
        pickSheet("Tebet");
        // Choosing a district triggers geocoding. The map is opened only after its point arrives.
        AppDriver.idleUntil("geocoded district", () -> suggested(form) != 0, 10000);

        form.findViewById(R.id.rl_map).performClick();
        Intent mapIntent = started(Maps_Activity.class);
        // The map intent carries the geocoded district point, -6.2261 and 106.8536.
        assertEquals(-6.2261, mapIntent.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(106.8536, mapIntent.getDoubleExtra("lng", 0), 1e-9);
        // The form is paused while the map runs and resumed after, so it picks up the point on
        // resume. The map is saved without moving, keeping the geocoded point.
        c.pause();
        Maps_Activity map = AppDriver.launch(mapIntent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        map.findViewById(R.id.btn_simpan).performClick();
        assertTrue(map.isFinishing());
        c.resume();
        // Once a point is chosen, the map image shows on the form.
        assertEquals(View.VISIBLE, form.findViewById(R.id.rl_image_map).getVisibility());

        form.findViewById(R.id.btn_save).performClick();
        waitFinished(form);
        JSONObject saved = serverList("address/all").getJSONObject(0);
        assertEquals("Rumah Tebet", saved.getString("name"));
        assertEquals("Tebet", saved.getString("district"));
        assertEquals("Jakarta Selatan", saved.getString("city"));
        assertEquals(-6.2261, saved.getDouble("lat"), 1e-6);
        assertEquals(106.8536, saved.getDouble("lng"), 1e-6);
        // The user's first address becomes the default even though the form never set it.
        assertTrue("the first address is the default", saved.getBoolean("default"));
    }

    @Test
    public void addressFormAsksForEachMissingFieldInOrder() throws Exception {
        newUser(false);
        AddressNew_Activity form = AppDriver.launch(new Intent(app, AddressNew_Activity.class).putExtra("status_page", "new"));
        waitNoProgress();
        form.findViewById(R.id.btn_save).performClick();
        // With nothing filled in, the title is reported first.
        assertEquals("Masukkan judul alamat", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_title)).setText("Kos");
        ((EditText) form.findViewById(R.id.et_name)).setText("Rina");
        ((EditText) form.findViewById(R.id.et_phone)).setText("0813");
        form.findViewById(R.id.btn_save).performClick();
        // With title, name and a short phone filled in, the next complaint is the missing
        // province; the phone's length raises nothing before it.
        assertEquals("Silahkan pilih provinsi", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(0, serverList("address/all").length());
    }

    @Test
    public void mapOpensAtTheGivenPointAndSavesTheCentreTheUserMovedTo() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Starts the map at a given point without any form around it.
        Intent intent = new Intent(app, Maps_Activity.class).putExtra("lat", -6.8885).putExtra("lng", 107.6141);
        Maps_Activity map = AppDriver.launch(intent);
        // Three seconds of looper time lets the map fragment load before it is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.framentMap);
        View area = fragment.getView();
        long t = SystemClock.uptimeMillis();
        // The drag runs from (500, 500) to (300, 650): the finger moves left and down, so the view
        // pans east and north and the centre's lng and lat both grow.
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 650, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 650, 0));
        // Saving writes the map's centre into AppConstans.lat and lng, which the reset in setUp
        // made 0 beforehand.
        map.findViewById(R.id.btn_simpan).performClick();
        assertTrue(map.isFinishing());
        assertTrue("moved north of the start", AppConstans.lat > -6.8885);
        assertTrue("moved east of the start", AppConstans.lng > 107.6141);
        // A 200-by-150 pixel drag stays within 0.1 degree of the start in both directions.
        assertTrue("still near the start", Math.abs(AppConstans.lat + 6.8885) < 0.1 && Math.abs(AppConstans.lng - 107.6141) < 0.1);
    }

    // ---- DompetProsehat_Activity, Dompet_Fragment ----

    @Test
    public void walletShowsReferralCodeAndTakesAFriendsCode() throws Exception {
        // The wallet screen needs a verified user; unverifiedUserIsSentToVerifyBeforeTheWallet
        // covers the other case.
        newUser(true);
        String myCode = AppDriver.json("GET", V2 + "wallet/ping", token).getJSONObject("data").getString("referralCode");
        // The friend's code is created before the wallet opens, so the redeem below finds it on
        // the server.
        String friend = friendCode();
        DompetProsehat_Activity wallet = AppDriver.launch(new Intent(app, DompetProsehat_Activity.class));
        TextView code = wallet.findViewById(R.id.tvReferralCode);
        TextView total = wallet.findViewById(R.id.tvTotalVoucher);
        AppDriver.idleUntil("referral code", () -> myCode.equals(code.getText().toString()), 10000);
        // The summary total uses a space and no dot after Rp, as in "Rp 0".
        assertEquals("Rp 0", total.getText().toString());
        waitNoProgress();

        wallet.findViewById(R.id.btnAddPromoCode).performClick();
        // The promo pop-up is a plain dialog, read as the latest dialog right after the click.
        Dialog promo = ShadowDialog.getLatestDialog();
        ((EditText) promo.findViewById(R.id.edtYourPromotionCode)).setText(friend);
        promo.findViewById(R.id.btnSendCode).performClick();
        // One friend's code is worth 50.000, shown in the summary as "Rp 50.000". The voucher row
        // formats the same amount as "Rp.50.000".
        AppDriver.idleUntil("new total", () -> "Rp 50.000".equals(total.getText().toString()), 10000);
        RecyclerView vouchers = wallet.findViewById(R.id.rvHistoryRefferal);
        AppDriver.idleUntil("voucher row", () -> vouchers.getAdapter().getItemCount() == 1, 10000);
        View voucher = row(vouchers, 0);
        assertEquals("Rp.50.000", ((TextView) voucher.findViewById(R.id.tvNominal)).getText().toString());

        voucher.findViewById(R.id.rlList).performClick();
        // Tapping a voucher opens a dialog whose WebView holds the terms, loaded from HTML that
        // names the friend's code.
        AppDriver.idleUntil("terms", () -> ShadowDialog.getLatestDialog().findViewById(R.id.TnCContent) != null, 10000);
        android.webkit.WebView terms = ShadowDialog.getLatestDialog().findViewById(R.id.TnCContent);
        assertTrue(shadowOf(terms).getLastLoadDataWithBaseURL().data.contains("Voucher Referral " + friend));
        assertEquals("the list stays", 1, vouchers.getAdapter().getItemCount());

        wallet.findViewById(R.id.llShare).performClick();
        Intent chooser = AppDriver.nextStarted(1000);
        // The share button starts a chooser; the real share intent sits inside it under
        // EXTRA_INTENT, and its text holds the user's own code.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(myCode));
    }

    @Test
    public void walletRefusesAnUnknownReferralCode() throws Exception {
        newUser(true);
        DompetProsehat_Activity wallet = AppDriver.launch(new Intent(app, DompetProsehat_Activity.class));
        // Waits until the summary is filled and loading has closed, so the promo dialog is the
        // latest dialog when read.
        AppDriver.idleUntil("summary", () -> ((TextView) wallet.findViewById(R.id.tvTotalVoucher)).getText().length() > 0, 10000);
        waitNoProgress();
        wallet.findViewById(R.id.btnAddPromoCode).performClick();
        Dialog promo = ShadowDialog.getLatestDialog();
        ((EditText) promo.findViewById(R.id.edtYourPromotionCode)).setText("TIDAKADA99");
        promo.findViewById(R.id.btnSendCode).performClick();
        // The refusal comes back from the server, so the toast is polled for.
        waitToast("Kode referral tidak ditemukan");
        // A refused code adds nothing to the wallet on the server.
        assertEquals(0, serverList("wallet").length());
    }

    @Test
    public void unverifiedUserIsSentToVerifyBeforeTheWallet() throws Exception {
        newUser(false);
        DompetProsehat_Activity wallet = AppDriver.launch(new Intent(app, DompetProsehat_Activity.class));
        // For an unverified user, the screen hides sharing and shows a verify button instead.
        assertEquals(View.GONE, wallet.findViewById(R.id.llShare).getVisibility());
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.btnVerifikasi).getVisibility());
        // A dialog shown at launch offers verification. Its yes button starts the SMS check and
        // closes the wallet.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        started(VerifikasiSms_Activity.class);
        assertTrue(wallet.isFinishing());
    }

    @Test
    public void walletTabShowsTheFormattedTotalAndRedeemsACode() throws Exception {
        // The wallet tab, unlike the wallet screen, lets an unverified user redeem a code.
        newUser(false);
        com.velnemex.prosehat.fragment.Dompet_Fragment tab = myAccountTab(2, com.velnemex.prosehat.fragment.Dompet_Fragment.class);
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view);
        AppDriver.idleUntil("total", () -> "Rp 0".equals(
                ((TextView) row(list, 0).findViewById(R.id.tvTotalVoucher)).getText().toString()), 10000);
        // Before any redeem, only the summary row is listed; it holds the total and the code
        // field.
        assertEquals(1, list.getAdapter().getItemCount());

        ((EditText) row(list, 0).findViewById(R.id.et_voucher_code)).setText(friendCode());
        // The code is typed into the summary row and redeemed through that row's use button.
        clickRow(list, 0, R.id.btn_use);
        AppDriver.idleUntil("redeemed voucher", () -> list.getAdapter().getItemCount() == 2, 10000);
        View voucher = row(list, 1);
        // The redeemed voucher shows as row 1, with a code starting "REF" and the value formatted
        // as "Rp.50.000".
        assertTrue(((TextView) voucher.findViewById(R.id.tv_voucher_code)).getText().toString().startsWith("REF"));
        assertEquals("Rp.50.000", ((TextView) voucher.findViewById(R.id.tv_voucher_value)).getText().toString());
        AppDriver.idleUntil("new total", () -> "Rp 50.000".equals(
                ((TextView) row(list, 0).findViewById(R.id.tvTotalVoucher)).getText().toString()), 10000);

        voucher.findViewById(R.id.tv_sk).performClick();
        AppDriver.idleUntil("terms", () -> ShadowDialog.getLatestDialog().findViewById(R.id.TnCContent) != null, 10000);
        android.webkit.WebView terms = ShadowDialog.getLatestDialog().findViewById(R.id.TnCContent);
        // The terms here write the amount as "Rp50.000", with no space or dot, a third format
        // besides the summary and the row.
        assertTrue(shadowOf(terms).getLastLoadDataWithBaseURL().data.contains("Rp50.000"));
    }
}
