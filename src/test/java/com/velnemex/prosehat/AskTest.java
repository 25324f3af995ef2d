/*
 * Robolectric tests that drive the "ask" screens the way a user would: new-question form, inbox
 * and thread detail. Each test starts the stub server through AppDriver and then taps and types on
 * views. AppDriver.idleUntil waits for network work to land, and AppDriver.follow or nextStarted
 * picks up the next screen. The server is also read directly over REST to check what was stored.
 * Some tests use a fresh account from ShopPagesTest.freshUser. Others use signInSiti, whose seeded
 * threads TPS-1001 and TPS-1002 carry known read, status and reply data.
 */
package com.velnemex.prosehat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.cocosw.bottomsheet.BottomSheet;
import com.velnemex.prosehat.model.TanyaProSehatThread;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.SharedPreference;
import java.lang.reflect.Field;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Ask ProSehat's new question, the inbox and a thread with its reply. */
@RunWith(RobolectricTestRunner.class)
public class AskTest {
    private Application app;

    /**
     * Runs before each test, so every test gets a started server and the current Application for
     * resources, strings and intents.
     */
    @Before
    public void setUp() {
        AppDriver.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    /** Picks the sheet's item whose menu id is id (a topic) or, for the category sheet, the id-th item. */
    private static void pick(BottomSheet sheet, int id) throws Exception {
        // BottomSheet has no public accessor for its item grid, so the private "list" field is
        // read by reflection; a change to that field's name or type in the library breaks every
        // caller here.
        Field f = BottomSheet.class.getDeclaredField("list");
        f.setAccessible(true);
        GridView grid = (GridView) f.get(sheet);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The match is on each adapter item's MenuItem id, not on its position; the first
            // match is clicked and the search stops, while no match fails the test with an
            // AssertionError.
            if (((MenuItem) grid.getAdapter().getItem(i)).getItemId() == id) {
                grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no sheet item " + id);
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text exactly, with no
     * substring match. It returns null when none is found, and callers that chain performClick
     * then fail with a NullPointerException.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private String text(View root, int id) {
        // The cast also covers EditText, a TextView subclass, which is how the cleared etSubject
        // and etReply fields are read.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String ask(String type, String subject, String message, String category) throws Exception {
        // Posts a question through the app's own API.newQuestion with AppDriver.rest supplying the
        // success and error callbacks, and returns the reply's data.ticketId so a test can find
        // the thread later.
        return AppDriver.rest((ok, err) -> API.newQuestion(type, subject, message, category, ok, err))
                .getJSONObject("data").getString("ticketId");
    }

    private void signInSiti() {
        // AppDriver.signIn covers the server session only; the local User record is saved
        // separately under the user_data key.
        AppDriver.signIn("siti@prosehat.example", "sehat123");
        User siti = new User();
        siti.name = "Siti Rahmawati";
        siti.email = "siti@prosehat.example";
        SharedPreference.Save(app, app.getString(R.string.user_data), siti);
    }

    // ---- new question ----

    @Test
    public void doctorQuestionNeedsACategoryThenOpensAThread() throws Exception {
        // The returned token is kept to query /v2/ask for this user after the form is sent.
        String token = ShopPagesTest.freshUser();
        TanyaProSehat_Activity form = AppDriver.launch(new Intent(app, TanyaProSehat_Activity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        assertEquals(app.getString(R.string.tanya_dokter).toUpperCase(), text(form.getWindow().getDecorView(), R.id.tvTopicTitle));
        // The form shows a dialog while it loads categories; the test waits up to 10 seconds for
        // it to close, because picking a category before the list arrives would find no sheet
        // items.
        AppDriver.idleUntil("categories", () -> !ShadowDialog.getLatestDialog().isShowing(), 10000);

        ((EditText) form.findViewById(R.id.etSubject)).setText("Ruam pada bayi");
        ((EditText) form.findViewById(R.id.etMessage)).setText("Muncul ruam merah di pipi sejak dua hari.");
        // Subject and message are filled but no category is chosen, so the submit is stopped
        // locally with the isi_kategori toast.
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals(app.getString(R.string.isi_kategori), ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.rlKategori).performClick();
        // Sheet item id 1 shows "Anak" on screen, yet the server later records category "2", so
        // the id in the sheet and the stored category value differ.
        pick((BottomSheet) ShadowDialog.getLatestDialog(), 1);
        assertEquals("Anak", text(form.getWindow().getDecorView(), R.id.tvKategori));
        form.findViewById(R.id.btnSubmit).performClick();
        AppDriver.idleUntil("sent", () -> app.getString(R.string.pesanan_diterima).equals(ShadowToast.getTextOfLatestToast()), 10000);
        // A cleared subject field shows that the form resets after a successful send.
        assertEquals("", text(form.getWindow().getDecorView(), R.id.etSubject));

        // A fresh user has no other threads, so index 0 of data is the question just sent.
        JSONObject thread = AppDriver.json("GET", "/v2/ask", token).getJSONArray("data").getJSONObject(0);
        assertEquals("tanya_dokter", thread.getString("type"));
        assertEquals("2", thread.getString("category"));
        assertEquals("Ruam pada bayi", thread.getString("subject"));
    }

    @Test
    public void helpTabOpensTheOrderTopicAndTheTopicSheetSwitchesIt() throws Exception {
        ShopPagesTest.freshUser();
        Bundle b = new Bundle();
        // The "tanyaPesanan" extra set to "yes" makes the form open on the pesanan_saya topic
        // instead of the default tanya_dokter.
        b.putString("tanyaPesanan", "yes");
        TanyaProSehat_Activity form = AppDriver.launch(new Intent(app, TanyaProSehat_Activity.class).putExtras(b));
        View root = form.getWindow().getDecorView();
        assertEquals(app.getString(R.string.pesanan_saya).toUpperCase(), text(root, R.id.tvTopicTitle));

        form.findViewById(R.id.rlTopicSelector).performClick();
        pick((BottomSheet) ShadowDialog.getLatestDialog(), R.id.topic_03);
        assertEquals(app.getString(R.string.aplikasi_prosehat).toUpperCase(), text(root, R.id.tvTopicTitle));
        // The aplikasi_prosehat topic hides the category row, so the empty-submit check below can
        // only trip on the missing subject (isi_perihal), not on the category.
        assertEquals(View.GONE, form.findViewById(R.id.rlKategori).getVisibility());
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals(app.getString(R.string.isi_perihal), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedOutQuestionGoesToSignInFirst() {
        TanyaProSehat_Activity form = AppDriver.launch(new Intent(app, TanyaProSehat_Activity.class));
        // With no stored user the form starts Login_Activity right away with mode "contactUs" and
        // finishes itself; nextStarted waits up to one second for that intent.
        Intent login = AppDriver.nextStarted(1000);
        assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
        assertEquals("contactUs", login.getStringExtra("mode"));
        assertTrue(form.isFinishing());
    }

    // ---- inbox ----

    @Test
    public void inboxShowsReadAndUnreadThreadsAndOpensOne() throws Exception {
        signInSiti();
        TanyaProSehat_Activity form = AppDriver.launch(new Intent(app, TanyaProSehat_Activity.class));
        // The inbox is reached from the form's "Kotak Masuk" button, found by its exact text.
        withText(form.getWindow().getDecorView(), "Kotak Masuk").performClick();
        TanyaProSehatInbox_Activity inbox = AppDriver.follow();
        RecyclerView list = inbox.findViewById(R.id.lvThreadEntryList);
        // The guard checks for a null adapter first, because the list may not have one until the
        // threads arrive; at least two rows are needed for both seeded tickets.
        AppDriver.idleUntil("threads", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2, 10000);

        View unread = null;
        View read = null;
        for (View row : ShopPagesTest.rows(list)) {
            // Rows are matched by ticket id rather than position. If either seeded ticket is
            // missing, its variable stays null and the checks below throw.
            if (text(row, R.id.tvTicketId).equals("TPS-1001")) unread = row;
            if (text(row, R.id.tvTicketId).equals("TPS-1002")) read = row;
        }
        int blue = app.getResources().getColor(R.color.light_blue_transparant);
        int white = app.getResources().getColor(R.color.white);
        // An unread thread's rlIsRead background is light_blue_transparant and a read one is
        // white; both are compared as ColorDrawable colours.
        assertEquals(blue, ((ColorDrawable) unread.findViewById(R.id.rlIsRead).getBackground()).getColor());
        assertEquals(white, ((ColorDrawable) read.findViewById(R.id.rlIsRead).getBackground()).getColor());
        assertEquals("close", text(read, R.id.tvThreadStatus));

        unread.performClick();
        Intent open = AppDriver.nextStarted(1000);
        assertEquals(TanyaProSehatDetail_Activity.class.getName(), open.getComponent().getClassName());
        // The detail screen receives the whole TanyaProSehatThread as a Serializable extra named
        // "thread".
        assertEquals("TPS-1001", ((TanyaProSehatThread) open.getSerializableExtra("thread")).getTicketId());
    }

    @Test
    public void inboxSignedOutGoesToSignIn() {
        TanyaProSehatInbox_Activity inbox = AppDriver.launch(new Intent(app, TanyaProSehatInbox_Activity.class));
        // The inbox finishes itself once it finds no user, so the test waits for that before
        // reading the Login intent.
        AppDriver.idleUntil("finish", inbox::isFinishing, 10000);
        Intent login = AppDriver.nextStarted(1000);
        assertEquals(Login_Activity.class.getName(), login.getComponent().getClassName());
        // The inbox's sign-in redirect uses the "intentHome" extra, whereas the form uses "mode".
        assertEquals("Login", login.getStringExtra("intentHome"));
    }

    // ---- thread ----

    @Test
    public void threadShowsTheMessagesAndTakesAReply() throws Exception {
        String token = ShopPagesTest.freshUser();
        // Category "5" with type tanya_dokter; the topic icon checked below comes from the type.
        String ticket = ask("tanya_dokter", "Sakit gigi berlubang", "Gigi geraham nyeri saat makan.", "5");
        TanyaProSehatInbox_Activity inbox = AppDriver.launch(new Intent(app, TanyaProSehatInbox_Activity.class));
        RecyclerView list = inbox.findViewById(R.id.lvThreadEntryList);
        // Exactly one row is expected, since the fresh account has only the question just asked.
        AppDriver.idleUntil("threads", () -> list.getAdapter().getItemCount() == 1, 10000);
        ShopPagesTest.rows(list).get(0).performClick();
        TanyaProSehatDetail_Activity thread = AppDriver.follow();
        View root = thread.getWindow().getDecorView();
        assertEquals(ticket, text(root, R.id.tvTicketId));
        assertEquals(R.drawable.icon_tanya_tanyadokter,
                shadowOf(((ImageView) thread.findViewById(R.id.ivThreadTopicIcon)).getDrawable()).getCreatedFromResId());
        LinearLayout messages = thread.findViewById(R.id.llMessages);
        // The opening question is the first and only message, shown in the user's own bubble
        // (tvMessageTextMe).
        AppDriver.idleUntil("messages", () -> messages.getChildCount() == 1, 10000);
        assertEquals("Gigi geraham nyeri saat makan.", text(messages.getChildAt(0), R.id.tvMessageTextMe));

        ((EditText) thread.findViewById(R.id.etReply)).setText("Sudah dua hari belum membaik.");
        withText(root, "Kirim").performClick();
        // Sending appends a second message view and clears the reply field; the server's replies
        // array then holds the reply at index 1.
        AppDriver.idleUntil("reply", () -> messages.getChildCount() == 2, 10000);
        assertEquals("", text(root, R.id.etReply));
        JSONArray replies = AppDriver.json("GET", "/v2/ask/" + ticket, token).getJSONObject("data").getJSONArray("replies");
        assertEquals("Sudah dua hari belum membaik.", replies.getJSONObject(1).getString("message"));
    }

    @Test
    public void closedThreadRefusesAReply() throws Exception {
        signInSiti();
        // This launch passes only the "ticketid" extra, so the screen loads TPS-1002 by id instead
        // of getting a thread object.
        TanyaProSehatDetail_Activity thread = AppDriver.launch(new Intent(app, TanyaProSehatDetail_Activity.class)
                .putExtra("ticketid", "TPS-1002"));
        LinearLayout messages = thread.findViewById(R.id.llMessages);
        AppDriver.idleUntil("messages", () -> messages.getChildCount() == 2, 10000);
        // The second message is the staff answer, with its sender shown in tvSenderCS.
        assertEquals("Apoteker ProSehat", text(messages.getChildAt(1), R.id.tvSenderCS));

        ((EditText) thread.findViewById(R.id.etReply)).setText("Boleh untuk ibu hamil?");
        // The toast record is cleared so the wait below only ends on a toast raised by this send,
        // not an older one.
        ShadowToast.reset();
        withText(thread.getWindow().getDecorView(), "Kirim").performClick();
        AppDriver.idleUntil("refused", () -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals(app.getString(R.string.error_connection), ShadowToast.getTextOfLatestToast());
        // A refused reply on this thread shows the error_connection toast, adds no message and
        // leaves the typed text in etReply.
        assertEquals(2, messages.getChildCount());
        assertEquals("Boleh untuk ibu hamil?", text(thread.getWindow().getDecorView(), R.id.etReply));
    }

    @Test
    public void answerWithAWebAddressLinksTheWholeAddress() {
        signInSiti();
        TanyaProSehatDetail_Activity thread = AppDriver.launch(new Intent(app, TanyaProSehatDetail_Activity.class)
                .putExtra("ticketid", "TPS-1001"));
        LinearLayout messages = thread.findViewById(R.id.llMessages);
        AppDriver.idleUntil("messages", () -> messages.getChildCount() == 2, 10000);
        TextView answer = messages.getChildAt(1).findViewById(R.id.tvMessageTextCS);
        URLSpan[] links = ((Spanned) answer.getText()).getSpans(0, answer.length(), URLSpan.class);
        // Exactly one URLSpan must cover the answer's address, and its URL must be the full
        // address, path included.
        assertEquals(1, links.length);
        assertEquals("https://www.shop.example/artikel/1", links[0].getURL());
    }
}
