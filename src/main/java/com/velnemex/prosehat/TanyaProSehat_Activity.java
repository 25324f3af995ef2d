/*
 * Screen where a logged-in user sends a question about one of four topics: product, order, app or
 * doctor. onCreate reads the stored user and either sends them to login or loads doctor categories
 * and wires the category picker. It then picks the starting topic from intent extras or deep-link
 * query parameters. processInput turns the shown topic title back into a topic key, checks the
 * fields in a fixed order and posts the question through API.newQuestion, reporting the outcome
 * with toasts. The progressDialog field is shared by the category load and the submit, and each
 * skips its request while the dialog is showing.
 */
package com.velnemex.prosehat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.velnemex.prosehat.app.AnalyticsApplication;
import com.velnemex.prosehat.model.VelnemexCategory;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TanyaProSehat_Activity extends AppCompatActivity {

    /**
     * Set to this in onCreate; the API callbacks use it for toasts and for the progress dialog.
     */
    private Context context;
    /**
     * Read from SharedPreference in onCreate, where null means nobody is logged in; it is saved
     * back under the same key after a successful submit.
     */
    private User user;

    private RelativeLayout rlTopicSelector, rlContainer;
    private TextView tvSelectedTopic, tvTopicTitle, tvSubjectLabel, tvMessageLabel, tvFormDisclaimer, tvCategory, tvKategori;
    private EditText etSubject, etMessage;
    private ImageView ivTopicIcon;

    /**
     * Shared by getCategories and processInput, and each checks isShowing before starting a
     * request. A submit tapped while categories are still loading therefore does nothing.
     */
    ProgressDialog progressDialog;

    /**
     * Rebuilt by setCategories on every tap of the category row, so it lists whatever categories
     * have loaded by then.
     */
    private BottomSheet.Builder bottomSheetBulder;
    private RelativeLayout rlKategori;
    /**
     * Filled by getCategories, which appends to it. Each entry's index is also the id of its
     * bottom-sheet item, which lets the sheet listener map the tapped id back to an entry.
     */
    private ArrayList<VelnemexCategory> categories = new ArrayList<>();
    /**
     * Stays empty until a category is picked. processInput requires it only for the doctor topic,
     * but sends its current value with every topic.
     */
    private String categori_id = "";

    private Tracker mTracker;
    private AnalyticsApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.tanyaprosehat);

        //Google Analytics
        application = (AnalyticsApplication) getApplication();
        // The cast works only when the application class is AnalyticsApplication; the tracker it
        // returns is used for screen views and navigation events.
        mTracker = application.getDefaultTracker();

        context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        rlTopicSelector = (RelativeLayout) findViewById(R.id.rlTopicSelector);
        rlContainer = (RelativeLayout) findViewById(R.id.rlContainer);

        tvSelectedTopic = (TextView) findViewById(R.id.tvSelectedTopic);
        ivTopicIcon = (ImageView) findViewById(R.id.ivTopicIcon);
        tvTopicTitle = (TextView) findViewById(R.id.tvTopicTitle);
        tvSubjectLabel = (TextView) findViewById(R.id.tvSubjectLabel);
        tvMessageLabel = (TextView) findViewById(R.id.tvMessageLabel);
        tvFormDisclaimer = (TextView) findViewById(R.id.tvFormDisclaimer);

        etSubject = (EditText) findViewById(R.id.etSubject);
        etMessage = (EditText) findViewById(R.id.etMessage);
        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);

        tvCategory = (TextView) findViewById(R.id.tvCategory);
        tvKategori = (TextView) findViewById(R.id.tvKategori);
        rlKategori = (RelativeLayout) findViewById(R.id.rlKategori);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Tanya ProSehat");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Loads the saved user object stored under the user_data string resource key.
        user = (User) SharedPreference.Get(context, getResources().getString(R.string.user_data), User.class);

        if (user == null) {
            requireLogin();
        } else {
            // Categories are fetched only for a logged-in user, so the category row gets its click
            // handler only in this branch.
            getCategories();
            setNavigation();
        }


        // Extras take priority, and the deep-link data is read only when there are no extras. With
        // extras that hold neither a name and sku pair nor tanyaPesanan, no preset is applied and
        // the layout's own texts remain. For example, name="Obat" with sku="" still counts as a
        // pair, because both values are non-null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String intentNama = bundle.getString("name");
            String intentSKU = bundle.getString("sku");
            String tanyaPesanan = bundle.getString("tanyaPesanan");
            if (intentNama != null && intentSKU != null) {
                tanyaProduk(intentNama, intentSKU);
            } else if(tanyaPesanan != null){
                tanyaPesanan();
            }
        } else {
            String intentNama = null;
            String intentSKU = null;
            String tanyaPesanan = null;
            // getData() is null for an intent with no URI. The resulting exception is caught and
            // logged, all three values stay null, and the doctor default below is used.
            try {
                intentNama = getIntent().getData().getQueryParameter("name");
                intentSKU = getIntent().getData().getQueryParameter("sku");
                tanyaPesanan = getIntent().getData().getQueryParameter("tanyaPesanan");
                Log.e("deep link tanyaprosehat", intentNama + " " + intentSKU + " " + tanyaPesanan);
            } catch (Exception e) {
                Log.e("deep link tanyaprosehat", e.toString());
            }
            if (intentNama != null && intentSKU != null) {
                tanyaProduk(intentNama, intentSKU);
            } else if(tanyaPesanan != null){
                tanyaPesanan();
            } else {
                // Default topic is the doctor one with its category row shown. The subject and
                // message labels keep their layout values here, unlike the doctor case of the
                // topic sheet.
                indicatorDokter();

                tvSelectedTopic.setText(R.string.tanya_dokter);
                tvTopicTitle.setText(getString(R.string.tanya_dokter).toUpperCase());
                ivTopicIcon.setImageResource(R.drawable.icon_tanya_tanyadokter);
                tvCategory.setVisibility(View.VISIBLE);

                rlKategori.setVisibility(View.VISIBLE);
            }
        }

        // Tapping the topic row opens a bottom sheet built from menu_botsheet_contact_topic. which
        // is the id of the tapped menu item.
        rlTopicSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BottomSheet.Builder(TanyaProSehat_Activity.this).listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both fields are cleared before the topic changes, so text typed for one
                        // topic never carries over to another. The picked category is not reset.
                        etSubject.setText("");
                        etMessage.setText("");

                        // Each case sets the label, icon, uppercased title, hints, disclaimer and
                        // subject input type, and logs a Fabric Answers screen view. The title
                        // text is what processInput later matches to decide the topic.
                        switch (which) {
                            case R.id.topic_01:
                                tvSelectedTopic.setText(R.string.produk_obat);
                                ivTopicIcon.setImageResource(R.drawable.product_suplement);
                                tvTopicTitle.setText(getString(R.string.produk_obat).toUpperCase());
                                tvSubjectLabel.setText(R.string.hint_input_product_name_sku);
                                etSubject.setInputType(InputType.TYPE_CLASS_TEXT);
                                tvMessageLabel.setText(R.string.hint_input_message);
                                tvFormDisclaimer.setText(R.string.disclaimer_others);

                                tvCategory.setVisibility(View.GONE);
                                rlKategori.setVisibility(View.GONE);

                                //Fabric Answers
                                Answers.getInstance().logContentView(new ContentViewEvent()
                                        .putContentType("Screen")
                                        .putContentName("Ask Product"));
                                break;

                            case R.id.topic_02:
                                tvSelectedTopic.setText(R.string.pesanan_saya);
                                ivTopicIcon.setImageResource(R.drawable.icon_tanya_pesanan);
                                tvTopicTitle.setText(getString(R.string.pesanan_saya).toUpperCase());
                                tvSubjectLabel.setText(R.string.hint_input_order_id);
                                // Order numbers are typed on the phone keypad; every other topic
                                // uses plain text input.
                                etSubject.setInputType(InputType.TYPE_CLASS_PHONE);
                                tvMessageLabel.setText(R.string.hint_input_message);
                                tvFormDisclaimer.setText(R.string.disclaimer_others);

                                tvCategory.setVisibility(View.GONE);
                                rlKategori.setVisibility(View.GONE);

                                //Fabric Answers
                                Answers.getInstance().logContentView(new ContentViewEvent()
                                        .putContentType("Screen")
                                        .putContentName("Ask Order"));
                                break;

                            case R.id.topic_03:
                                tvSelectedTopic.setText(R.string.aplikasi_prosehat);
                                ivTopicIcon.setImageResource(R.drawable.icon_tanya_aplikasi);
                                tvTopicTitle.setText(getString(R.string.aplikasi_prosehat).toUpperCase());
                                tvSubjectLabel.setText(R.string.hint_input_app);
                                etSubject.setInputType(InputType.TYPE_CLASS_TEXT);
                                tvMessageLabel.setText(R.string.hint_input_message);
                                tvFormDisclaimer.setText(R.string.disclaimer_others);

                                tvCategory.setVisibility(View.GONE);
                                rlKategori.setVisibility(View.GONE);

                                //Fabric Answers
                                Answers.getInstance().logContentView(new ContentViewEvent()
                                        .putContentType("Screen")
                                        .putContentName("Ask App"));
                                break;

                            case R.id.topic_04:
                                tvSelectedTopic.setText(R.string.tanya_dokter);
                                ivTopicIcon.setImageResource(R.drawable.icon_tanya_tanyadokter);
                                tvTopicTitle.setText(getString(R.string.tanya_dokter).toUpperCase());
                                tvSubjectLabel.setText(R.string.hint_input_subject_askdoctor);
                                etSubject.setInputType(InputType.TYPE_CLASS_TEXT);
                                tvMessageLabel.setText(R.string.hint_input_message_askdoctor);
                                tvFormDisclaimer.setText(R.string.disclaimer_askdoctor);

                                // Only the doctor topic shows the category label and row, matching
                                // the rule in processInput that only this topic needs a category.
                                tvCategory.setVisibility(View.VISIBLE);
                                rlKategori.setVisibility(View.VISIBLE);

                                //Fabric Answers
                                Answers.getInstance().logContentView(new ContentViewEvent()
                                        .putContentType("Screen")
                                        .putContentName("Ask Doctor"));
                                break;
                        }
                    }
                }).sheet(R.menu.menu_botsheet_contact_topic).show();
            }
        });

        // Guarded because the layout lookup can return null; with no button, processInput is never
        // called from this screen.
        if (btnSubmit != null) {
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processInput();
                }
            });
        }

        // Facebook content-view event, logged once each time the activity is created.
        Bundle parameters = new Bundle();
        parameters.putString("Content Type", "Screen");
        parameters.putString("Content Name", "Contact Us");
        AppEventsLogger.newLogger(this).logEvent("fb_mobile_content_view", parameters);

        // Enter or D-pad center on the subject moves focus to the message field. Returning true
        // consumes the key, so the subject field never receives it.
        etSubject.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //If the keyevent is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
                    // Places the message caret at its current selection start, so focus returns
                    // where the user last was in that text.
                    Selection.setSelection(etMessage.getText(), etMessage.getSelectionStart());
                    etMessage.requestFocus();

                    return true;
                }

                return false;
            }
        });
        etSubject.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //If the keyevent is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
                    Selection.setSelection(etMessage.getText(), etMessage.getSelectionStart());
                    etMessage.requestFocus();

                    return true;
                }

                return false;
            }
        });

        //track
        Utilities.track("ASK_PROSEHAT", null);
    }

    /**
     * Shows the customer-service indicator and hides the doctor one; used by the product and order
     * presets.
     */
    private void indicatorCs() {
        final View cs = findViewById(R.id.indicator_cs);
        final View dokter = findViewById(R.id.indicator_dokter);
        RelativeLayout btnTanyaDokter = (RelativeLayout) findViewById(R.id.btnVelneMex);
        RelativeLayout btnTanyaPesanan = (RelativeLayout) findViewById(R.id.btnChat);

        btnTanyaPesanan.setFocusable(false);

        cs.setVisibility(View.VISIBLE);
        dokter.setVisibility(View.GONE);
    }

    /**
     * Mirror of indicatorCs, showing the doctor indicator; used only by the default doctor path in
     * onCreate.
     */
    private void indicatorDokter() {
        final View cs = findViewById(R.id.indicator_cs);
        final View dokter = findViewById(R.id.indicator_dokter);
        RelativeLayout btnTanyaDokter = (RelativeLayout) findViewById(R.id.btnVelneMex);
        RelativeLayout btnTanyaPesanan = (RelativeLayout) findViewById(R.id.btnChat);

        btnTanyaDokter.setFocusable(false);

        cs.setVisibility(View.GONE);
        dokter.setVisibility(View.VISIBLE);
    }

    /**
     * Product preset used for a product link; name and sku must be non-null, which both callers
     * check. Category row visibility is not changed here.
     */
    private void tanyaProduk(String name, String sku) {
        indicatorCs();

        //Google Analytics
        mTracker.setScreenName("Tanya Produk");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        tvSelectedTopic.setText(R.string.produk_obat);
        ivTopicIcon.setImageResource(R.drawable.product_suplement);
        tvTopicTitle.setText(getString(R.string.produk_obat).toUpperCase());
        tvSubjectLabel.setText(R.string.hint_input_product_name_sku);
        etSubject.setInputType(InputType.TYPE_CLASS_TEXT);
        // The separator appears only when both parts are non-empty. For example, name "Obat A"
        // with sku "X12" gives "Obat A / X12", while sku "" gives "Obat A".
        String x = name.equals("") || sku.equals("") ? "" : " / ";
        etSubject.setText(name + x + sku);
        tvMessageLabel.setText(R.string.hint_input_message);
        tvFormDisclaimer.setText(R.string.disclaimer_others);
    }

    /**
     * Order preset reached through the tanyaPesanan extra or query parameter. Unlike the product
     * preset, it leaves the subject field empty.
     */
    private void tanyaPesanan() {
        indicatorCs();

        //Google Analytics
        mTracker.setScreenName("Tanya Pesanan");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        tvSelectedTopic.setText(R.string.pesanan_saya);
        ivTopicIcon.setImageResource(R.drawable.icon_tanya_pesanan);
        tvTopicTitle.setText(getString(R.string.pesanan_saya).toUpperCase());
        tvSubjectLabel.setText(R.string.hint_input_order_id);
        etSubject.setInputType(InputType.TYPE_CLASS_PHONE);
        tvMessageLabel.setText(R.string.hint_input_message);
        tvFormDisclaimer.setText(R.string.disclaimer_others);
    }

    /**
     * The builder is created at tap time rather than here, because categories may still be loading
     * when this runs.
     */
    private void setNavigation() {
        findViewById(R.id.rlKategori).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCategories();
                bottomSheetBulder.show();
            }
        });
    }

    /**
     * Each category i is added as sheet item id i, so the listener's which is the list index. An
     * empty list gives an empty sheet.
     */
    private void setCategories() {
        bottomSheetBulder = new BottomSheet.Builder(this).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Keeps the visible name and the id that processInput sends with the question.
                tvKategori.setText(categories.get(which).name);
                categori_id = categories.get(which).id;
            }
        });
        for (int i = 0; i < categories.size(); i++) {
            bottomSheetBulder.sheet(i, categories.get(i).name);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_contact, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar up arrow simply closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The topic is recovered from the title text, which is set uppercased. equalsIgnoreCase is
     * therefore what lets it match the plain string resources: a title set from the uppercased
     * pesanan_saya string gives "order".
     */
    public void processInput() {
        String topicTitle = tvTopicTitle.getText().toString();
        String subject = etSubject.getText().toString();
        String message = etMessage.getText().toString();

        boolean allowed = false;
        String topic = "";

        if (topicTitle.equalsIgnoreCase(getString(R.string.produk_obat)))
            topic = "product";
        else if (topicTitle.equalsIgnoreCase(getString(R.string.pesanan_saya)))
            topic = "order";
        else if (topicTitle.equalsIgnoreCase(getString(R.string.aplikasi_prosehat)))
            topic = "app";
        else if(topicTitle.equalsIgnoreCase(getString(R.string.tanya_dokter)))
            topic = "tanya_dokter";

        // Checks run in order: topic, then subject, then message, then category for the doctor
        // topic only. The first failure shows its own toast and stops the submit.
        if (topic.isEmpty()) {
            Utilities.toast(context, getResources().getString(R.string.pilih_topik_masukan));
        } else if (subject.isEmpty()) {
            switch (topic) {
                case "product":
                    Utilities.toast(context, getResources().getString(R.string.isi_nama_produk));
                    break;

                case "order":
                    Utilities.toast(context, getResources().getString(R.string.isi_no_pesanan));
                    break;

                case "app":
                    Utilities.toast(context, getResources().getString(R.string.isi_perihal));
                    break;

                case "tanya_dokter":
                    Utilities.toast(context, getResources().getString(R.string.isi_keluhan));
                    break;
            }
        } else if (message.isEmpty()) {
            switch (topic) {
                case "product":
                case "order":
                case "app":
                    Utilities.toast(context, getResources().getString(R.string.isi_pertanyaan_anda));
                    break;

                case "tanya_dokter":
                    Utilities.toast(context, getResources().getString(R.string.isi_penjelasan_keluhan));
                    break;
            }
        } else if (categori_id.equals("") && topic.equals("tanya_dokter")) {
            Utilities.toast(context, getResources().getString(R.string.isi_kategori));
        } else {
            allowed = true;
        }

        if (allowed) {
            // An offline device gets the connection toast without any request being made.
            if (Utilities.isOnline()) {
                try {
                    // A request is started only when no dialog is showing. This keeps a second tap
                    // from sending the question twice while a request is in flight.
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        progressDialog = ProgressDialog.show(context, null, getString(R.string.progress_dialog_please_wait));

                        // Sends the topic key, subject, message text and categori_id. The category
                        // is sent for every topic, not only for doctor questions.
                        API.newQuestion(topic, subject, !topic.equals("tanya_dokter") ? etMessage.getText().toString() : message, categori_id, new ResponseCallback() {
                            @Override
                            public int doAction(String response, int httpCode) {

                                // The dialog is dismissed before the response is handled, so every
                                // branch below runs with it closed.
                                progressDialog.dismiss();
                                // HTTP 401 sends the user to login, which finishes this screen.
                                if (httpCode == 401) {
                                    requireLogin();
                                } else {
                                    try {
                                        Gson gson = new GsonBuilder().create();
                                        // Gson parses a JSON object read as Object into a
                                        // LinkedTreeMap. If status is missing, status is null, and
                                        // the call on it below throws into the catch, which shows
                                        // the failure toast.
                                        LinkedTreeMap<String, Object> linkedTreeMap = (LinkedTreeMap<String, Object>) gson.fromJson(response, Object.class);
                                        String status = (String) linkedTreeMap.get("status");

                                        // "error" shows the server's own message, "ok" counts as
                                        // success, and any other status shows the generic not-sent
                                        // toast.
                                        if (status.equalsIgnoreCase("error")) {
                                            String message = (String) linkedTreeMap.get("message");
                                            Utilities.toast(TanyaProSehat_Activity.this, message);
                                        } else if (status.equalsIgnoreCase("ok")) {
                                            // Ticket tracking has its own try, so a missing data
                                            // object or ticketId does not stop the success steps
                                            // after it.
                                            try {
                                                LinkedTreeMap<String, Object> linkedTreeMap2 = (LinkedTreeMap<String, Object>) linkedTreeMap.get("data");
                                                String ticket = (String) linkedTreeMap2.get("ticketId");

                                                HashMap<String, String> value = new HashMap<>();
                                                value.put("ticketId", ticket);
                                                Utilities.track("ASK_PROSEHAT_NEW_THREAD", value);
                                            } catch (Exception e) {

                                            }
                                            SharedPreference.Save(context, getResources().getString(R.string.user_data), user);

                                            // Only the text fields are cleared on success; the
                                            // topic and the picked category remain for the next
                                            // question.
                                            etSubject.setText("");
                                            etMessage.setText("");

                                            Utilities.toast(context, getResources().getString(R.string.pesanan_diterima));
                                        } else {
                                            Utilities.toast(context, getResources().getString(R.string.pesanan_tidak_terkirim));
                                        }
                                    } catch (Exception e) {

                                        // Parse or cast failures are reported to Crashlytics and
                                        // shown to the user as a not-sent message.
                                        Crashlytics.getInstance().core.logException(e);

                                        Utilities.toast(context, getResources().getString(R.string.pesanan_tidak_terkirim));
                                    }
                                }
                                return httpCode;
                            }
                        }, new ErrorCallback() {
                            @Override
                            public void doAction() {
                                // A failed request closes the dialog and shows the same not-sent
                                // message as an unexpected response.
                                progressDialog.dismiss();
                                Utilities.toast(context, getResources().getString(R.string.pesanan_tidak_terkirim));
                            }
                        });
                    }
                } catch (NullPointerException e) {
                    Utilities.toast(context, getString(R.string.error_connection));
                }
            } else {
                Utilities.toast(context, getString(R.string.error_connection));
            }
        }
    }

    /**
     * Loads doctor categories once, at creation, and only when online. Offline, the list stays
     * empty, so the picker is empty and a doctor question cannot pass the category check.
     */
    public void getCategories() {
        if (Utilities.isOnline()) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(context, null, getString(R.string.progress_dialog_please_wait));
                API.getVelnemexKategori(new ResponseCallback() {
                                            @Override
                                            public int doAction(String response, int httpCode) {
                                                progressDialog.dismiss();
                                                try {
                                                    JSONObject json = new JSONObject(response);
                                                    String status = (String) json.get("status");
                                                    // Only a status of exactly "ok" is accepted; any
                                                    // other value leaves the list unchanged. Each
                                                    // element of the data array becomes one
                                                    // VelnemexCategory, appended in server order.
                                                    if (status.equals("ok")) {
                                                        JSONArray array = (JSONArray) json.get("data");
                                                        for (int i = 0; i < array.length(); i++) {
                                                            JSONObject category = (JSONObject) array.get(i);
                                                            categories.add(new VelnemexCategory(category));
                                                        }

                                                    }
                                                } catch (JSONException e) {
                                                    Log.d("response", e.toString());
                                                    Crashlytics.getInstance().core.logException(e);
                                                }
                                                return httpCode;
                                            }
                                        }
                        , new ErrorCallback() {
                            @Override
                            public void doAction() {
                                // Dismissing the dialog is wrapped in a try, and any exception it
                                // raises is shown as a toast with the exception text.
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
            }
        } else {
            Utilities.toast(context, getString(R.string.error_connection));
        }
    }

    /**
     * Opens login with mode "contactUs" and finishes this screen, so going back from login does
     * not return to an unauthenticated form.
     */
    public void requireLogin() {
        Intent i = new Intent(this, Login_Activity.class);
        i.putExtra("mode", "contactUs");

        startActivity(i);
        finish();
    }

    /**
     * The flags bring an existing Home screen forward in a new or existing task and finish the
     * screens above it.
     */
    public void finishActivity() {
        Intent i = new Intent(this, Home_Activity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Takes a View so it has the signature of a layout onClick handler; it opens the inbox above
     * this screen.
     */
    public void showInbox(View v) {
        Intent i = new Intent(context, TanyaProSehatInbox_Activity.class);
        startActivity(i);
    }

    @Override
    protected void onResume() {
        // Paired with deactivateApp in onPause, so Facebook sees each time this screen enters and
        // leaves the foreground.
        super.onResume();

        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Logs 'app deactivate' App Event.
        AppEventsLogger.deactivateApp(this);
    }

    //bottom menu

    public void onHomeTap(View v) {
        // Bottom navigation: CLEAR_TOP finishes the screens above an existing Home instance in the
        // stack. Each tap also logs a Main Nav event with value 1, marked non-interaction.
        Intent intent = new Intent(this, Home_Activity.class);
        intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        //track
        Utilities.track("ARTICLE_TAP_ASK_PROSEHAT", null);
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Main Nav") //required
                .setAction("Tap") //required
                .setLabel("Home")
                .setValue(1)
                .setNonInteraction(true)//can ignore if not needed
                .build());
    }

    public void onArticlesIconTap(View v) {
        // Opens the health-articles screen with the same back-stack clearing and event logging as
        // the other tabs.
        Intent intent = new Intent(this, InfoKesehatan_Activity.class);
        intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        //track
        Utilities.track("HOME_TAP_ASK_PROSEHAT", null);
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Main Nav") //required
                .setAction("Tap") //required
                .setLabel("Artikel Kesehatan")
                .setValue(1)
                .setNonInteraction(true)//can ignore if not needed
                .build());
    }

    public void onAskProSehatIconTap(View v) {
        // Relaunches this screen. With CLEAR_TOP and no extras or data, a new instance starts on
        // the doctor default path and the current one is finished.
        Intent intent = new Intent(this, TanyaProSehat_Activity.class);
        intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        //track
        Utilities.track("ARTICLE_TAP_ASK_PROSEHAT", null);
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Main Nav") //required
                .setAction("Tap") //required
                .setLabel("Tanya Dokter")
                .setValue(1)
                .setNonInteraction(true)//can ignore if not needed
                .build());
    }

    public void onAkunIconTab(View v) {
        Intent intent = new Intent(this, EditProfile_Activity.class);
        intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        //track
        Utilities.track("ARTICLE_TAP_EDIT_PROFILE", null);
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Main Nav") //required
                .setAction("Tap") //required
                .setLabel("Profile")
                .setValue(1)
                .setNonInteraction(true)//can ignore if not needed
                .build());
    }

    /**
     * Relaunches this screen with the tanyaPesanan extra. onCreate checks it only for non-null, so
     * the value "yes" simply selects the order preset.
     */
    public void onBantuanIconTab(View v) {
        Bundle b = new Bundle();
        b.putString("tanyaPesanan", "yes");
        Intent intent = new Intent(this, TanyaProSehat_Activity.class);
        intent.putExtras(b);
        intent.addFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        //track
        Utilities.track("ARTICLE_TAP_ASK_PROSEHAT", null);
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Main Nav") //required
                .setAction("Tap") //required
                .setLabel("Tanya ProSehat")
                .setValue(1)
                .setNonInteraction(true)//can ignore if not needed
                .build());
    }
}
