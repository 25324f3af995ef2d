/*
 * Robolectric tests for signing in, both sign-up flows with SMS codes, Facebook sign-in and
 * password reset against the stub server. Tests tap real views and catch the screens the app
 * starts with nextStartedOf, then check the stored user through Utilities and the server through
 * AppDriver's REST calls. Account data is made unique per test by unique(), phone() and email(),
 * so sign-ups never collide with seeded or earlier accounts. setUp resets two static fields,
 * because statics outlive a test inside one Robolectric run. Flows spanning screens need helpers
 * such as receiveSms, runStartedCountdowns and returnResult to do what the OS would.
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
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.github.glomadrian.codeinputlib.CodeInput;
import com.velnemex.prosehat.app.AppConstans;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.services.CountdownService;
import com.velnemex.prosehat.stubserver.StubServer;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.CustomViewPager;
import com.velnemex.prosehat.utilities.Utilities;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in, legacy sign-up and SMS verification, sign-up by phone or email, Facebook, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    /**
     * Shared counter that keeps unique() distinct between calls in the same second; being static,
     * it keeps counting across tests in the run.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();
    private Application app;

    @Before
    public void setUp() {
        AppDriver.startServer();
        app = RuntimeEnvironment.getApplication();
        // As in a fresh process: no countdown running, no Facebook profile carried over.
        AppConstans.is_can_resend = true;
        Register_Activity.user_fb = null;
    }

    // ---- sign in ----

    @Test
    public void signInFromTheDrawerOpensMyAccount() {
        Home_Activity home = AppDriver.launch(new Intent(app, Home_Activity.class));
        ((ListView) home.findViewById(R.id.lvNavDrawer)).performItemClick(null, 3, 3);
        Intent toLogin = nextStartedOf(Login_Activity.class);
        assertEquals("myAccount", toLogin.getStringExtra("mode"));

        Login_Activity login = AppDriver.launch(toLogin);
        signInOnScreen(login, "siti@prosehat.example", "sehat123");
        nextStartedOf(MyAccount_Activity.class);
        User user = Utilities.getUser();
        assertEquals("Siti Rahmawati", user.name);
        assertTrue(user.verified);
        // The stored identifier must equal the seeded account's uuid, showing sign-in stores the
        // server's identifier.
        assertEquals("3f6c2a10-8b1e-4c55-9d2a-5a0f1c7e9b01", Utilities.getIdentifier());
        assertNotNull(Utilities.getTokenAuth());
        // Login_Activity finishes itself after handing off to MyAccount_Activity.
        assertTrue(login.isFinishing());
    }

    @Test
    public void signInWithoutModeGoesHomeOrToSmsVerification() {
        Login_Activity login = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prosehat://login")));
        signInOnScreen(login, "siti@prosehat.example", "sehat123");
        Intent home = nextStartedOf(Home_Activity.class);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        login = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prosehat://login")));
        // This second seeded account is not verified, so the same sign-in goes to
        // VerifikasiSms_Activity and the stored user keeps verified false.
        signInOnScreen(login, "budi@prosehat.example", "budi4567");
        nextStartedOf(VerifikasiSms_Activity.class);
        assertFalse(Utilities.getUser().verified);
    }

    @Test
    public void signInGoesOnWhereTheLinkOrTheCallerAsked() {
        // The link's "to=cart" query sends the signed-in user on to Cart_Html_Activity.
        Login_Activity login = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prosehat://login?to=cart")));
        signInOnScreen(login, "siti@prosehat.example", "sehat123");
        nextStartedOf(Cart_Html_Activity.class);

        login = AppDriver.launch(new Intent(app, Login_Activity.class)
                .putExtra("mode", "webview_Activity").putExtra("deeplink", "prosehat://article?id=1"));
        signInOnScreen(login, "siti@prosehat.example", "sehat123");
        Intent view = AppDriver.nextStarted(10000);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("prosehat://article?id=1", view.getDataString());
    }

    @Test
    public void signInRefusesAnEmptyFieldAndAWrongPassword() {
        Login_Activity login = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prosehat://login")));
        signInOnScreen(login, "siti@prosehat.example", "");
        // The empty password is caught before any request, so the isi_data_login toast is already
        // there without waiting.
        assertEquals(app.getString(R.string.isi_data_login), ShadowToast.getTextOfLatestToast());

        signInOnScreen(login, "siti@prosehat.example", "salah123");
        AppDriver.idleUntil("the error toast", () -> "Email atau password salah".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // nextStarted(0) does not wait, and null means no screen was started; no user is stored
        // either.
        assertNull(AppDriver.nextStarted(0));
        assertNull(Utilities.getUser());
    }

    // ---- legacy sign-up with the terms page ----

    @Test
    public void legacySignUpStoresTheUserAndAsksForTheSmsCode() {
        String n = unique();
        Login_Activity login = openLegacySignUp();
        fillLegacySignUp(login, "Rina " + n, phone(n), email(n), "rahasia1");
        login.findViewById(R.id.register_btnSubmit).performClick();
        // Submitting before ticking register_chkAgree gives the terms toast and nothing is sent.
        assertEquals(app.getString(R.string.persyaratan_dan_ketentuan), ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.register_chkAgree).performClick();
        login.findViewById(R.id.register_btnSubmit).performClick();
        nextStartedOf(VerifikasiSms_Activity.class);
        User user = Utilities.getUser();
        assertEquals("Rina " + n, user.name);
        assertEquals(phone(n), user.phone);
        assertFalse(user.verified);
        // Signing up also starts CountdownService for the resend timer; only the start is
        // recorded, since Robolectric does not run started services itself.
        assertEquals(CountdownService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("ok", apiLoginStatus(email(n), "rahasia1"));
        // The stub server records the SMS code it would have sent, so tests can read it from
        // there.
        assertNotNull(StubServer.lastSmsCode(phone(n)));
    }

    @Test
    public void theTermsLinkShowsTheTermsPage() {
        Login_Activity login = openLegacySignUp();
        assertEquals("Daftar Anggota", login.getSupportActionBar().getTitle());
        login.findViewById(R.id.register_linkRulesReg).performClick();
        // Idling the main looper lets the pending fragment change run before the fragment and the
        // action bar title are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.frmLogin) instanceof RulesRegF);
        assertEquals("Syarat & Ketentuan", login.getSupportActionBar().getTitle());
    }

    @Test
    public void legacySignUpRefusesMissingDataAndATakenEmail() {
        String n = unique();
        Login_Activity login = openLegacySignUp();
        fillLegacySignUp(login, "Rina " + n, "", email(n), "rahasia1");
        login.findViewById(R.id.register_chkAgree).performClick();
        login.findViewById(R.id.register_btnSubmit).performClick();
        // An empty phone field is refused locally with isi_data_registrasi.
        assertEquals(app.getString(R.string.isi_data_registrasi), ShadowToast.getTextOfLatestToast());

        // The same screen is refilled with an email that the seeded data already uses, so this
        // time the server refuses the sign-up.
        fillLegacySignUp(login, "Rina " + n, phone(n), "siti@prosehat.example", "rahasia1");
        login.findViewById(R.id.register_btnSubmit).performClick();
        AppDriver.idleUntil("the error toast", () -> "Email sudah terdaftar".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertNull(AppDriver.nextStarted(0));
    }

    // ---- legacy SMS verification ----

    @Test
    public void theSmsCodeFromSignUpVerifiesTheAccount() {
        String n = unique();
        VerifikasiSms_Activity verify = AppDriver.launch(legacySignUp(n));
        // The code is read from the stub server for this test's unique phone number.
        confirmLegacyCode(verify, StubServer.lastSmsCode(phone(n)));
        AppDriver.idleUntil("the success dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && hasText(ShadowDialog.getLatestDialog(), "TUTUP"), 10000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertTrue(Utilities.getUser().verified);
        assertTrue(verify.isFinishing());
        assertTrue(AppDriver.login(email(n), "rahasia1").optJSONObject("user").optBoolean("verified"));
    }

    @Test
    public void aNewCodeWaitsForTheCountdownAndReplacesTheOldOne() {
        String n = unique();
        Intent toVerify = legacySignUp(n);
        // Running the countdown service makes the resend timer active, so the first resend tap
        // below is refused with "Silahkan tunggu".
        runStartedCountdowns();
        VerifikasiSms_Activity verify = AppDriver.launch(toVerify);
        String oldCode = StubServer.lastSmsCode(phone(n));

        verify.findViewById(R.id.btnVerifikasiResend).performClick();
        assertEquals("Silahkan tunggu", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView countdown = verify.findViewById(R.id.tv_count_down);
        // Two seconds into the countdown the label reads "Silahkan tunggu : 00 : 5" followed by
        // one more digit; after sixty more seconds the label is empty and resending is allowed.
        assertTrue(countdown.getText().toString(), countdown.getText().toString().startsWith("Silahkan tunggu : 00 : 5"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("", countdown.getText().toString());

        verify.findViewById(R.id.btnVerifikasiResend).performClick();
        AppDriver.idleUntil("the resend toast",
                () -> app.getString(R.string.permitaaan_kode_verifikasi).equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The accepted resend starts a new CountdownService, which is run here so that
        // is_can_resend turns false again.
        runStartedCountdowns();
        assertFalse("the countdown runs again", AppConstans.is_can_resend);
        // The code from the first SMS no longer verifies after a resend, so the account stays
        // unverified.
        confirmLegacyCode(verify, oldCode);
        AppDriver.idleUntil("the error toast", () -> "Kode verifikasi salah".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(Utilities.getUser().verified);
    }

    // ---- sign up by phone or email ----

    @Test
    public void signUpByPhoneReadsTheSmsCodeAndCreatesTheAccount() {
        String n = unique();
        Register_Activity register = AppDriver.launch(new Intent(app, Register_Activity.class));
        Intent toVerify = requestSignUpCode(register, phone(n));
        // The "status" extra tells VerifikasiSmsNew_Activity this is sign-up verification rather
        // than a password reset.
        assertEquals(VerifikasiSmsNew_Activity.VERIFICATION, toVerify.getStringExtra("status"));

        VerifikasiSmsNew_Activity verify = AppDriver.launch(toVerify);
        // Delivers the stub server's full SMS text as a received SMS, so the screen must pick the
        // code out of the message itself; no code is typed.
        receiveSms(StubServer.lastSmsText(phone(n)));
        AppDriver.idleUntil("the verified code", verify::isFinishing, 10000);
        // The code screen's result is handed back manually, and only then does the
        // Register_Activity pager move to its second page, index 1.
        returnResult(register, toVerify, verify);
        assertEquals(1, ((CustomViewPager) register.findViewById(R.id.viewPager)).getCurrentItem());

        fillSignUpForm(register, "Andi " + n, email(n), "rahasia1", "rahasia1");
        register.findViewById(R.id.btn_regis).performClick();
        nextStartedOf(Home_Activity.class);
        User user = Utilities.getUser();
        assertEquals(phone(n), user.phone);
        assertTrue(user.verified);
        // A new account's uuid is also stored as the identifier, as with sign-in.
        assertEquals(user.uuid, Utilities.getIdentifier());
        assertNotNull(Utilities.getTokenAuth());
        assertEquals("ok", apiLoginStatus(email(n), "rahasia1"));
    }

    @Test
    public void signUpRefusesATakenNumberAWrongCodeAndUnequalPasswords() {
        String n = unique();
        Register_Activity register = AppDriver.launch(new Intent(app, Register_Activity.class));
        register.findViewById(R.id.btn_submit).performClick();
        // Empty input gives the hint without a request; the hasText check is a substring match.
        AppDriver.idleUntil("the hint", () -> hasText(register, "Masukkan email atau no handphone"), 5000);
        ((EditText) register.findViewById(R.id.et_email_phone)).setText("081234567801");
        register.findViewById(R.id.btn_submit).performClick();
        AppDriver.idleUntil("the error", () -> hasText(register, "Nomor handphone sudah terdaftar"), 10000);

        Intent toVerify = requestSignUpCode(register, phone(n));
        VerifikasiSmsNew_Activity verify = AppDriver.launch(toVerify);
        String code = StubServer.lastSmsCode(phone(n));
        // Three digits are too few, so the screen only shows the "masukkan kode" hint. A six-digit
        // code is assumed by the substring(0, 5) below.
        typeCode(verify, code.substring(0, 3));
        verify.findViewById(R.id.btn_verifikasi).performClick();
        AppDriver.idleUntil("the hint", () -> hasText(verify, "masukkan kode"), 5000);
        // The sixth digit is swapped for one that must differ: 9 becomes 0 and any other digit
        // becomes 9, so a code ending in 4 is sent ending in 9.
        typeCode(verify, code.substring(0, 5) + (code.charAt(5) == '9' ? '0' : '9'));
        verify.findViewById(R.id.btn_verifikasi).performClick();
        AppDriver.idleUntil("the error", () -> hasText(verify, "Kode verifikasi salah"), 10000);

        // A new code request for the same phone replaces the one just mistyped.
        Intent again = requestSignUpCode(register, phone(n));
        VerifikasiSmsNew_Activity verify2 = AppDriver.launch(again);
        typeCode(verify2, StubServer.lastSmsCode(phone(n)));
        verify2.findViewById(R.id.btn_verifikasi).performClick();
        AppDriver.idleUntil("the verified code", verify2::isFinishing, 10000);
        returnResult(register, again, verify2);
        fillSignUpForm(register, "Andi " + n, email(n), "rahasia1", "rahasia2");
        register.findViewById(R.id.btn_regis).performClick();
        AppDriver.idleUntil("the error", () -> hasText(register, "Konfirm password tidak sama"), 5000);
        // Unequal passwords stop the sign-up, so the server has no account for this email.
        assertEquals("error", apiLoginStatus(email(n), "rahasia1"));
    }

    // ---- Facebook ----

    @Test
    public void facebookSignInOfAKnownAccountGoesHome() throws Exception {
        Register_Activity register = AppDriver.launch(new Intent(app, Register_Activity.class));
        register.findViewById(R.id.fb).performClick();
        // The Facebook button starts the SDK's FacebookActivity; the test does not run it and
        // injects the outcome with facebookAnswered.
        Intent sdk = nextStartedOf(com.facebook.FacebookActivity.class);
        assertNotNull(sdk);

        // The stub server rejects this token, so the app shows an error toast and stays on the
        // screen.
        facebookAnswered(register, "fb-token-palsu");
        AppDriver.idleUntil("the error toast", () -> "Token Facebook tidak valid".equals(ShadowToast.getTextOfLatestToast()), 10000);

        // This token maps to the seeded account, so the app signs that user in and goes to
        // Home_Activity.
        facebookAnswered(register, "fb-token-siti");
        nextStartedOf(Home_Activity.class);
        assertEquals("Siti Rahmawati", Utilities.getUser().name);
        assertEquals("3f6c2a10-8b1e-4c55-9d2a-5a0f1c7e9b01", Utilities.getIdentifier());
        assertNotNull(Utilities.getTokenAuth());
        assertTrue(register.isFinishing());
    }

    @Test
    public void facebookSignUpOfANewAccountFillsTheForm() throws Exception {
        String n = unique();
        Register_Activity register = AppDriver.launch(new Intent(app, Register_Activity.class));
        facebookAnswered(register, "fb-token-dewi");
        // For a token with no matching account, the app asks for a phone number and hides the
        // Facebook button and the "atau" divider.
        AppDriver.idleUntil("the prompt", () -> "Silahkan masukkan No. Handphone".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(View.GONE, register.findViewById(R.id.btn_regis_fb).getVisibility());
        assertEquals(View.GONE, register.findViewById(R.id.container_atau).getVisibility());

        Intent toVerify = requestSignUpCode(register, phone(n));
        VerifikasiSmsNew_Activity verify = AppDriver.launch(toVerify);
        typeCode(verify, StubServer.lastSmsCode(phone(n)));
        verify.findViewById(R.id.btn_verifikasi).performClick();
        AppDriver.idleUntil("the verified code", verify::isFinishing, 10000);
        returnResult(register, toVerify, verify);
        // After verification, the form's name and email are prefilled from the Facebook profile
        // the server returned.
        assertEquals("Dewi Lestari", ((EditText) register.findViewById(R.id.et_name)).getText().toString());
        assertEquals("dewi@prosehat.example", ((EditText) register.findViewById(R.id.et_email)).getText().toString());
    }

    // ---- forgot password ----

    @Test
    public void forgotPasswordFromLoginSetsANewPassword() {
        String n = unique();
        // The account is created over REST first, so the app flow only covers the reset.
        apiRegister(n, "lama1234");
        ForgotPassword_Activity forgot = toNewPasswordPage(phone(n));
        Fragment page = passwordPage(forgot);
        // The new-password page shows the phone that was verified.
        assertEquals(phone(n), ((EditText) page.getView().findViewById(R.id.et_email_phone)).getText().toString());

        ((EditText) page.getView().findViewById(R.id.et_password)).setText("baru5678");
        ((EditText) page.getView().findViewById(R.id.et_password_confirm)).setText("baru5678");
        page.getView().findViewById(R.id.btn_save).performClick();
        // Saving closes ForgotPassword_Activity; afterwards the server accepts only the new
        // password.
        AppDriver.idleUntil("the screen closes", forgot::isFinishing, 10000);
        assertEquals("Ubah password berhasil", ShadowToast.getTextOfLatestToast());
        assertEquals("ok", apiLoginStatus(email(n), "baru5678"));
        assertEquals("error", apiLoginStatus(email(n), "lama1234"));
    }

    @Test
    public void forgotPasswordRefusesAnUnknownAccountAndUnequalPasswords() {
        String n = unique();
        // The activity is opened by an ACTION_VIEW intent for the reset-password web URL, so it
        // handles that URL.
        ForgotPassword_Activity forgot = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(API.getResetPasswordWebUrl())));
        forgot.findViewById(R.id.btn_submit).performClick();
        AppDriver.idleUntil("the hint", () -> hasText(forgot, "Masukkan email atau no handphone"), 5000);
        ((EditText) forgot.findViewById(R.id.et_email_phone)).setText(email(n));
        forgot.findViewById(R.id.btn_submit).performClick();
        // The unique email has never been registered, so the server rejects it.
        AppDriver.idleUntil("the error", () -> hasText(forgot, "Email tidak terdaftar"), 10000);

        apiRegister(n, "lama1234");
        ForgotPassword_Activity forgot2 = toNewPasswordPage(phone(n));
        Fragment page = passwordPage(forgot2);
        // Saving with both fields empty gives the completion hint without contacting the server.
        page.getView().findViewById(R.id.btn_save).performClick();
        AppDriver.idleUntil("the hint", () -> hasText(forgot2, "Mohon lengkapi data password"), 5000);
        ((EditText) page.getView().findViewById(R.id.et_password)).setText("baru5678");
        ((EditText) page.getView().findViewById(R.id.et_password_confirm)).setText("baru5679");
        page.getView().findViewById(R.id.btn_save).performClick();
        AppDriver.idleUntil("the error", () -> hasText(forgot2, "Konfirmasi password tidak sama"), 10000);
        // After the mismatch error the screen stays open and the old password still works.
        assertFalse(forgot2.isFinishing());
        assertEquals("ok", apiLoginStatus(email(n), "lama1234"));
    }

    // ---- helpers ----

    private static String unique() {
        // Eight digits: the current second modulo 10000 followed by the counter, both padded to
        // four places; second 5123 with counter 7 gives "51230007". Beyond 9999 calls the counter
        // part grows past four digits.
        return String.format("%04d%04d", (System.currentTimeMillis() / 1000) % 10000, SEQ.incrementAndGet());
    }

    private static String phone(String n) {
        // Prefixes the unique digits, so "51230007" gives the 12-digit "081351230007".
        return "0813" + n;
    }

    private static String email(String n) {
        return "user" + n + "@prosehat.example";
    }

    /** The next activity the app started for this class, past others (e.g. Home's pop-up page). */
    private static Intent nextStartedOf(Class<? extends Activity> cls) {
        // Skips up to five other started intents, such as a pop-up page Home opens. Each wait
        // lasts up to 10 seconds; a null ends the search early, and no match fails the test.
        for (int i = 0; i < 5; i++) {
            Intent next = AppDriver.nextStarted(10000);
            if (next == null) {
                break;
            }
            // Intents without a component (implicit ones such as ACTION_VIEW) are skipped, not
            // matched.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                return next;
            }
        }
        throw new AssertionError("the app started no " + cls.getSimpleName());
    }

    private static void signInOnScreen(Login_Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_txtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.login_txtPassword)).setText(password);
        // Only the click is done; a caller that expects a server reply must wait for it itself.
        login.findViewById(R.id.login_btnSubmit).performClick();
    }

    /** The sign-in screen's "Daftar" button opens the legacy sign-up form. */
    private static Login_Activity openLegacySignUp() {
        Login_Activity login = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prosehat://login")));
        login.findViewById(R.id.login_btnRegister).performClick();
        // The sign-up form replaces the sign-in fragment, so the looper is idled before the
        // register_ fields are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    private static void fillLegacySignUp(Login_Activity login, String name, String phone, String email, String password) {
        ((EditText) login.findViewById(R.id.register_txtName)).setText(name);
        ((EditText) login.findViewById(R.id.register_txtPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.register_txtEmail)).setText(email);
        ((EditText) login.findViewById(R.id.register_txtPassword)).setText(password);
    }

    /** Signs up on the legacy form and returns the intent of the SMS screen it starts. */
    private static Intent legacySignUp(String n) {
        Login_Activity login = openLegacySignUp();
        fillLegacySignUp(login, "Rina " + n, phone(n), email(n), "rahasia1");
        // Ticks the terms box before submitting, unlike the test that checks the terms toast.
        login.findViewById(R.id.register_chkAgree).performClick();
        login.findViewById(R.id.register_btnSubmit).performClick();
        return nextStartedOf(VerifikasiSms_Activity.class);
    }

    /** Types the code, taps Verifikasi and answers YA in the prompt. */
    private static void confirmLegacyCode(VerifikasiSms_Activity verify, String code) {
        ((EditText) verify.findViewById(R.id.edtKodeVerifikasi)).setText(code);
        verify.findViewById(R.id.btnVerifikasi).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The confirmation dialog must echo the typed code before YA is pressed.
        assertTrue(hasText(prompt, code));
        prompt.findViewById(R.id.btnYes).performClick();
    }

    /** Does the host's part for the services the app started: creates and starts each CountdownService. */
    private void runStartedCountdowns() {
        Intent started;
        // Drains Robolectric's queue of started services; intents for other services are taken off
        // and dropped.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(CountdownService.class.getName())) {
                // Creates the service and calls onStartCommand with flags 0 and start id 1, as the
                // system would.
                Robolectric.buildService(CountdownService.class, started).create().startCommand(0, 1);
            }
        }
    }

    /** Enters the phone or email on Register_Activity's first page; returns the SMS screen's intent. */
    private static Intent requestSignUpCode(Register_Activity register, String phoneOrEmail) {
        ((EditText) register.findViewById(R.id.et_email_phone)).setText(phoneOrEmail);
        register.findViewById(R.id.btn_submit).performClick();
        return nextStartedOf(VerifikasiSmsNew_Activity.class);
    }

    /** Types digits into the code field as the keyboard does. */
    private static void typeCode(Activity verify, String digits) {
        CodeInput input = verify.findViewById(R.id.codeInput);
        // Clears the field one character at a time through a new input connection, so earlier
        // digits never mix with the new ones.
        while (input.getCode().length > 0) {
            input.onCreateInputConnection(new EditorInfo()).deleteSurroundingText(1, 0);
        }
        // All digits go in one commitText, as a keyboard entry would send them.
        input.onCreateInputConnection(new EditorInfo()).commitText(digits, 1);
    }

    /** The phone delivers an SMS with this text: the SMS_RECEIVED broadcast with its PDU. */
    private void receiveSms(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);          // no service centre address
        pdu.write(0x04);          // SMS-DELIVER
        String from = "1234";
        pdu.write(from.length());
        pdu.write(0x81);          // national number
        // Phone digits are packed two per octet, low nibble first: for "1234" the octets are 0x21
        // then 0x43; an odd-length number would read past its end.
        for (int i = 0; i < from.length(); i += 2) {
            pdu.write(((from.charAt(i + 1) - '0') << 4) | (from.charAt(i) - '0'));
        }
        pdu.write(0x00);          // protocol id
        pdu.write(0x08);          // UCS-2 text
        // With the zeros below, this makes the seven time-stamp octets.
        pdu.write(0x62);          // time stamp, 7 octets
        for (int i = 0; i < 6; i++) {
            pdu.write(0x00);
        }
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // write(int) keeps only the low eight bits, so the text's UTF-16 byte count must stay
        // under 256.
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        // Sent as the system's SMS_RECEIVED broadcast with the PDU in "pdus" and "format" set to
        // 3gpp, so receivers that parse it as a platform SMS message can read it.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()})
                .putExtra("format", "3gpp"));
        // Idling lets the receiver handle the broadcast before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the caller the result the finished screen set, as Android does. */
    private static void returnResult(Activity caller, Intent request, Activity finished) {
        // The finished screen must have set RESULT_OK; any other result fails here first.
        assertEquals(Activity.RESULT_OK, shadowOf(finished).getResultCode());
        // receiveResult delivers the result to the caller as onActivityResult for that request;
        // the looper is then idled so the page change it triggers has run.
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void fillSignUpForm(Register_Activity register, String name, String email, String password, String confirm) {
        ((EditText) register.findViewById(R.id.et_name)).setText(name);
        ((EditText) register.findViewById(R.id.et_email)).setText(email);
        ((EditText) register.findViewById(R.id.et_password)).setText(password);
        ((EditText) register.findViewById(R.id.et_password_confirm)).setText(confirm);
        // Tapping ln_agree ticks the terms, so every form filled here is agreed to.
        register.findViewById(R.id.ln_agree).performClick();
    }

    /**
     * What follows the Facebook SDK's login: its FacebookCallback gets the LoginResult and the app asks
     * Facebook's Graph API for the profile ("me"), which can't be reached here (its failed reply would
     * end in getDataLogin's object.getString on a null object). On the Graph reply the app calls
     * loginFacebook with the LoginResult's access token: this starts there.
     */
    private static void facebookAnswered(Register_Activity register, String accessToken) throws Exception {
        // loginFacebook is private, so it is called by reflection; the call runs on the test
        // thread like a normal UI callback.
        Method loginFacebook = Register_Activity.class.getDeclaredMethod("loginFacebook", String.class);
        loginFacebook.setAccessible(true);
        loginFacebook.invoke(register, accessToken);
    }

    /** Login -> "Lupa kata sandi?" -> ForgotPassword_Activity -> SMS code -> the new-password page. */
    private static ForgotPassword_Activity toNewPasswordPage(String phone) {
        Login_Activity login = AppDriver.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("prosehat://login")));
        login.findViewById(R.id.login_btnForgot).performClick();
        // The forgot link's intent is launched as ForgotPassword_Activity; the test relies on it
        // resolving to that screen.
        Intent web = AppDriver.nextStarted(5000);
        ForgotPassword_Activity forgot = AppDriver.launch(web);

        ((EditText) forgot.findViewById(R.id.et_email_phone)).setText(phone);
        forgot.findViewById(R.id.btn_submit).performClick();
        Intent toVerify = nextStartedOf(VerifikasiSmsNew_Activity.class);
        // The FORGOT_PASSWORD status sets the code screen to password reset instead of sign-up.
        assertEquals(VerifikasiSmsNew_Activity.FORGOT_PASSWORD, toVerify.getStringExtra("status"));
        VerifikasiSmsNew_Activity verify = AppDriver.launch(toVerify);
        typeCode(verify, StubServer.lastSmsCode(phone));
        verify.findViewById(R.id.btn_verifikasi).performClick();
        AppDriver.idleUntil("the verified code", verify::isFinishing, 10000);
        returnResult(forgot, toVerify, verify);
        // A verified code moves the pager to the new-password page, index 1.
        assertEquals(1, ((CustomViewPager) forgot.findViewById(R.id.viewPager)).getCurrentItem());
        return forgot;
    }

    private static Fragment passwordPage(ForgotPassword_Activity forgot) {
        // Uses Register_Activity.Adapter here too; callers read getView(), so this relies on
        // getItem(1) returning the fragment the pager actually shows.
        return ((Register_Activity.Adapter) ((CustomViewPager) forgot.findViewById(R.id.viewPager)).getAdapter()).getItem(1);
    }

    /** Creates an account through the app's REST sign-up, as another device would. */
    private static void apiRegister(String n, String password) {
        AppDriver.register(email(n), password, phone(n), "Pengguna " + n);
    }

    /** The status the server's REST login answers for this email and password. */
    private static String apiLoginStatus(String email, String password) {
        // optString gives "" when the reply has no status, so tests comparing with "ok" or "error"
        // fail.
        return AppDriver.login(email, password).optString("status");
    }

    private static boolean hasText(Activity activity, String text) {
        return hasText(activity.getWindow().getDecorView(), text);
    }

    private static boolean hasText(Dialog dialog, String text) {
        return hasText(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search that matches any TextView whose text contains text as a substring, unlike
     * an exact match; the first hit returns true.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
