/*
 * Shows the signed-in user's voucher wallet: referral code, voucher total, an info text and a list
 * of available vouchers, plus dialogs for terms and for entering a promo code. onCreate sends
 * users with no stored profile to login and unverified users to a verification prompt. Other users
 * go through getVoucherWallet, which shows values cached through Utilities, fetches fresh ones,
 * saves them and then calls getVoucherWalletList. A submitted code goes to inputReferralCode,
 * whose success path calls getVoucherWallet again. The four network methods share progressDialog
 * as a busy flag: each returns early while it shows, and callbacks dismiss it before chaining the
 * next request.
 */
package com.velnemex.prosehat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.velnemex.prosehat.adapter.ReferralAdapter;
import com.velnemex.prosehat.app.AnalyticsApplication;
import com.velnemex.prosehat.app.BaseActivity;
import com.velnemex.prosehat.app.CustomLinearLayoutManager;
import com.velnemex.prosehat.model.ReferralVoucher;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;
import com.velnemex.prosehat.view.DialogResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DompetProsehat_Activity extends BaseActivity {
    private Tracker mTracker;
    private AnalyticsApplication application;
    /**
     * Shared busy indicator for every request: each network method returns early while it is
     * showing, so a second tap, or a chained call made before dismissal, is dropped.
     */
    private ProgressDialog progressDialog;
    /**
     * Backing list handed to ReferralAdapter in onCreate; getVoucherWalletList clears and refills
     * this same instance and then calls notifyDataSetChanged on the adapter built from it.
     */
    private List<ReferralVoucher> referralList = new ArrayList<ReferralVoucher>();
    private ReferralAdapter mAdapter;
    private TextView tvReferralCode, tvTextVoucher, tvTextUI;
    /**
     * Filled first from the cache and then from the server in getVoucherWallet; the share row
     * sends referralShareText and refuses to share while referralCode is still null.
     */
    private String referralCode, referralShareText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dompet_prosehat_);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        AppsFlyerLib.getInstance().sendDeepLinkData(this);

        Button  btnAddPromoCode = (Button)findViewById(R.id.btnAddPromoCode), btnVerifikasi = (Button)findViewById(R.id.btnVerifikasi);
        LinearLayout llShare = (LinearLayout)findViewById(R.id.llShare);
        ImageView imgInfo = (ImageView)findViewById(R.id.imgInfo);
        tvReferralCode = (TextView)findViewById(R.id.tvReferralCode);
        tvTextVoucher = (TextView)findViewById(R.id.tvTotalVoucher);
        tvTextUI = (TextView)findViewById(R.id.tvTextUI);
        RecyclerView rvHistory = (RecyclerView)findViewById(R.id.rvHistoryRefferal);


        // Records the screen view with two analytics services once per creation; onResume
        // separately reports to the Google Analytics tracker each time the screen comes back.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentType("Screen").putContentName("Wallet"));
        Utilities.track("WALLET", null);

        // Tile the wallet pattern across the background
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.wallet_pattern_bg);
        // The pattern bitmap is repeated in both directions rather than stretched, so it keeps its
        // own size on any screen.
        BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        LinearLayout mLayout = (LinearLayout) findViewById(R.id.llBackStageDompet);
        if (mLayout != null) {
            // setBackground exists only from API 16, so API 15 and older fall back to
            // setBackgroundDrawable.
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                mLayout.setBackgroundDrawable(bd);
            else
                mLayout.setBackground(bd);
        }

        // With no stored profile the screen hands off to login with mode "dompet" and returns
        // before any list or listener wiring, so none of that is set up on a finishing activity.
        User user = (User) SharedPreference.Get(this, getResources().getString(R.string.user_data), User.class);
        if (user == null) {
            Intent intent = new Intent(this, Login_Activity.class);
            intent.putExtra("mode", "dompet");
            startActivity(intent);
            finish();
            return;
        }

        // verified is nullable, so both null and false count as unverified: sharing is hidden, the
        // verify button is shown and the wallet is never fetched; only a true flag reaches
        // getVoucherWallet.
        if (user.verified == null || !user.verified){
            if (llShare != null && btnVerifikasi != null){
                llShare.setVisibility(View.GONE);
                btnVerifikasi.setVisibility(View.VISIBLE);
            }
            dialogVerifikasi();
        }
        else
            getVoucherWallet();

        mAdapter = new ReferralAdapter(this, referralList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        // Vertical and not reversed, so rows appear top to bottom in the order they were added to
        // referralList.
        CustomLinearLayoutManager customLayoutManager = new CustomLinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);

        if (rvHistory != null){
            rvHistory.setLayoutManager(customLayoutManager);
            rvHistory.smoothScrollToPosition(0);
            // Focus and nested scrolling are turned off for the list, so it does not take focus
            // when the screen opens and does not take part in nested scrolling with its parent.
            rvHistory.setFocusable(false);
            rvHistory.setItemAnimator(new DefaultItemAnimator());
            rvHistory.setAdapter(mAdapter);
            rvHistory.setNestedScrollingEnabled(false);
        }

        if (llShare != null) {
            llShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // referralCode stays null for unverified users and for any offline open, since
                    // getVoucherWallet reads the cache only after its online check; those cases
                    // get the toast instead of an empty share.
                    if (referralCode != null) {
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "[medikita.example] Hemat Rp50.000,00 Belanja Produk Kesehatan, INSTALL SEKARANG!");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, referralShareText);
                        // The chooser lets the user pick any app that accepts plain text; the
                        // fixed subject and the server-supplied share text go in as extras.
                        startActivity(Intent.createChooser(sharingIntent, "Share via"));
                        Utilities.track("WALLET_SHARE_REFERRAL", null);
                        trackEvent("WALLET", "SHARE REFERAL", "SHARE SOSMED", 1, true);
                    }
                    else
                        Utilities.toast(DompetProsehat_Activity.this, "Tidak dapat menggunakan fungsi ini karena Referral Kode Anda kosong.");
                }
            });
        }

        if (btnAddPromoCode != null) {
            btnAddPromoCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogPromoCode();
                }
            });
        }

        if (imgInfo != null){
            imgInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    dialogInfo();
                    Utilities.track("WALLET_T&C", null);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("Dompet MediKita");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Shows the verification prompt; its button opens SMS verification and finishes this screen,
     * removing it from the back stack. An exception while showing the prompt is caught and
     * ignored, leaving the screen without it.
     */
    private void dialogVerifikasi(){
        try{
            Utilities.showVerifikasiDialog(this, "Anda belum dapat menggunakan fitur Dompet MediKita ini karena akun yang digunakan belum terverifikasi.", "VERIFIKASI SEKARANG", new Utilities.DialogOnClickListener() {
                @Override
                public void onClick(View dialog, DialogResponse response) {
                    Intent intent = new Intent(DompetProsehat_Activity.this, VerifikasiSms_Activity.class);
                    startActivity(intent);
                    finish();
                    response.dismiss();
                }
            });
        }
        catch (Exception e){
        }
    }

    /**
     * Renders server-supplied terms HTML, reached from getSK. The null base URL leaves relative
     * links or images in the markup with no base to resolve against. The OK button dismisses the
     * dialog.
     */
    public void dialogInfoSK(String terms) {
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.custom_dialog_syarat_ketentuan, null);

        WebView  webView1 = (WebView) dialogLayout.findViewById(R.id.TnCContent);
        webView1.loadDataWithBaseURL(null, terms.toString(), "text/html", "UTF-8", null);

        AlertDialog.Builder builder = new AlertDialog.Builder(DompetProsehat_Activity.this);
        builder.setView(dialogLayout);
        // The dialog is created and shown before the OK listener is attached; the listener reaches
        // it through this captured final local.
        final AlertDialog dialogInfo = builder.create();
        dialogInfo.show();

        Button btnOk = (Button) dialogLayout.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogInfo.dismiss();

            }
        });
    }

    /**
     * Same dialog layout as dialogInfoSK, but the HTML comes from a bundled string resource
     * through loadData, so no request is made.
     */
    private void dialogInfo() {
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.custom_dialog_syarat_ketentuan, null);

        WebView  webView1 = (WebView) dialogLayout.findViewById(R.id.TnCContent);
        webView1.loadData(getString(R.string.syarat_ketentuan_voucher), "text/html", "UTF-8");

        AlertDialog.Builder builder = new AlertDialog.Builder(DompetProsehat_Activity.this);
        builder.setView(dialogLayout);
        final AlertDialog dialogInfo = builder.create();
        dialogInfo.show();

        Button btnOk = (Button) dialogLayout.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogInfo.dismiss();

            }
        });
    }

    /**
     * The send button passes the text exactly as typed, with no trimming or empty check, to
     * inputReferralCode and closes the dialog at once; the outcome arrives later as a toast or a
     * wallet refresh.
     */
    public void showDialogPromoCode(){
        LayoutInflater inflater = (LayoutInflater) getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.custom_dialog_promo_code, null);

        final EditText edtCode = (EditText) dialogLayout.findViewById(R.id.edtYourPromotionCode);
        Button btnSendCode    = (Button) dialogLayout.findViewById(R.id.btnSendCode);

        AlertDialog.Builder builder = new AlertDialog.Builder(DompetProsehat_Activity.this);
        builder.setView(dialogLayout);
        final AlertDialog dialog = builder.create();
        dialog.show();

        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtCode.requestFocus();
                String code = edtCode.getText().toString();
                inputReferralCode(code);
                dialog.dismiss();
                Utilities.track("WALLET_ADD_BUTTON_TAP",  null);

            }
        });
    }

    /**
     * Called when the wallet request answers 401; it passes the same "dompet" mode extra as the
     * no-profile branch in onCreate and finishes this screen.
     */
    public void requireLogin() {
        Intent intent = new Intent(this, Login_Activity.class);
        intent.putExtra("mode", "dompet");
        startActivity(intent);
        finish();
    }

    /**
     * When offline it toasts and returns before reading the cache, so no cached values are shown
     * and referralCode keeps whatever it held.
     */
    private void getVoucherWallet() {
        if (!Utilities.isOnline()) {
            Utilities.toast(this, getResources().getString(R.string.error_connection));
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) return;

        // Cached values from the last successful response, written back in the ok branch below.
        referralCode = Utilities.getReferralCode();
        referralShareText = Utilities.getReferralShareText();
        String currentValueString = Utilities.getCurrentVoucherValue();
        String  referralInfoText = Utilities.getReferralInfoText();

        // Show cached values right away; only block with a dialog when nothing is cached
        if (referralCode != null) {
            tvReferralCode.setText(referralCode);
            // Example: a cached value of "50000" parses to 50000.0f and is shown as "Rp " followed
            // by the output of Utilities.formatNumber; when a code is cached, the cached value
            // must be a numeric string.
            tvTextVoucher.setText("Rp "+ Utilities.formatNumber(Float.parseFloat(currentValueString)));
            tvTextUI.setText(referralInfoText);

        } else
            progressDialog = ProgressDialog.show(this, null, getString(R.string.progress_dialog_please_wait));

        final Activity activity = this;
        API.getVoucherWallet(new ResponseCallback() {
            @Override
            public int doAction(String response, int code) {
                try {
                    // Null-checked because an earlier cached code means no dialog was necessarily
                    // opened. Dismissing first also clears the busy guard that
                    // getVoucherWalletList checks further down.
                    if (progressDialog != null)
                        progressDialog.dismiss();

                    // A 401 ends the screen through requireLogin before the body is parsed.
                    if (code == 401) {
                        requireLogin();
                        return code;
                    }

                    Gson gson = new GsonBuilder().create();
                    // Gson maps untyped JSON to plain collections: objects become LinkedTreeMap,
                    // arrays become lists and numbers become Double. The String casts below
                    // therefore need totalVoucher and the other fields sent as strings; a mismatch
                    // throws ClassCastException into the catch.
                    Object o = gson.fromJson(response, Object.class);
                    LinkedTreeMap m = (LinkedTreeMap) o;

                    // A missing status throws NullPointerException into the catch; a status other
                    // than error or ok changes nothing.
                    String status = (String) m.get("status");

                    if (status.equalsIgnoreCase("error")) {
                        String message = (String) m.get("message");
                        Utilities.toast(activity, message);
                    }

                    else if (status.equalsIgnoreCase("ok")) {
                        Map nested = (Map) m.get("data");
                        referralCode = (String) nested.get("referralCode");
                        String totalVoucher  = (String) nested.get("totalVoucher");
                        referralShareText = (String) nested.get("textShare");
                        String textUI = (String) nested.get("textUI");

                        // Saved so that the next visit can show these values before its request
                        // returns.
                        Utilities.setReferralCode(referralCode);
                        Utilities.setCurrentVoucherValue(totalVoucher);
                        Utilities.setReferralShareText(referralShareText);
                        Utilities.setReferralInfoText(textUI);
                        tvReferralCode.setText(referralCode);
                        tvTextVoucher.setText("Rp "+ Utilities.formatNumber(Float.parseFloat(totalVoucher)));
                        tvTextUI.setText(textUI);
                        // Started only after the dialog was dismissed above; otherwise its busy
                        // guard would return without fetching.
                        getVoucherWalletList();
                    }
                }
                catch (Exception e) {
                    // Any failure while parsing or updating views is logged to Crashlytics,
                    // tracked with the exception message and shown as a generic server error.
                    Crashlytics.getInstance().core.logException(e);
                    HashMap<String, String> eventValue = new HashMap<String, String>();
                    eventValue.put("error", e.getMessage());
                    Utilities.track("GET_REFERRAL_CODE_ERROR", eventValue);

                    Utilities.toast(activity, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                }
                return code;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                try {
                    // Here dismiss has no null check: if no dialog was ever shown, the
                    // NullPointerException lands in the catch below, which still toasts but skips
                    // the tracking event.
                    progressDialog.dismiss();
                    HashMap<String, String> eventValue = new HashMap<String, String>();
                    eventValue.put("error", "response_error");
                    Utilities.track("GET_REFERRAL_CODE_ERROR", eventValue);
                    Utilities.toast(activity, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Utilities.toast(activity, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                }
            }
        });
    }

    /**
     * Reached from the success path of getVoucherWallet; it replaces the rows with the vouchers
     * the server marks as available.
     */
    private void getVoucherWalletList(){
        // The list is cleared before the online check, so going offline leaves the previous
        // entries removed from both the backing list and the view.
        referralList.clear();
        mAdapter.notifyDataSetChanged();

        if (!Utilities.isOnline()) {
            Utilities.toast(this, getResources().getString(R.string.error_connection));
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) return;

        // Unlike getVoucherWallet, this always blocks with a dialog, since there is no cached list
        // to show meanwhile.
        progressDialog = ProgressDialog.show(this, null, getString(R.string.progress_dialog_please_wait));
        final Activity activity = this;
        API.getVoucherWalletList(new ResponseCallback() {
            @Override
            public int doAction(String response, int code) {
                try{
                    progressDialog.dismiss();
                    Gson gson = new GsonBuilder().create();
                    Object o = gson.fromJson(response, Object.class);
                    LinkedTreeMap m = (LinkedTreeMap) o;

                    String status = (String) m.get("status");

                    if (status.equalsIgnoreCase("error")) {
                        String message = (String) m.get("message");
                        Utilities.toast(activity, message);
                    }

                    else if (status.equalsIgnoreCase("ok")) {
                        // Only entries whose status is exactly "available" (case-sensitive) become
                        // rows. For example, entries with statuses available, used and available
                        // yield two rows, kept in server order. A missing data list leaves the
                        // already cleared list empty.
                        List nested = (List) m.get("data");
                        if (nested != null){
                            for(int i =0; i<nested.size();i++){
                                Map values = (Map) nested.get(i);
                                String voucherStatus = (String) values.get("status");

                                if (voucherStatus.equals("available")){
                                    ReferralVoucher dataReferral = new ReferralVoucher();
                                    // Each field is read as a String; the keys mix snake case and
                                    // camel case (expiredAt) and must match the server's names
                                    // exactly.
                                    dataReferral.setVoucherCode((String) values.get("voucher_code"));
                                    dataReferral.setCreatedAt((String) values.get("created_at"));
                                    dataReferral.setNominal((String) values.get("nominal"));
                                    dataReferral.setExpiredAt((String) values.get("expiredAt"));
                                    dataReferral.setType((String) values.get("type"));
                                    dataReferral.setLabel((String) values.get("label"));
                                    dataReferral.setCap((String) values.get("cap"));
                                    dataReferral.setSk((String) values.get("sk"));
                                    referralList.add(dataReferral);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
                catch (Exception e) {
                    Crashlytics.getInstance().core.logException(e);
                    HashMap<String, String> eventValue = new HashMap<String, String>();
                    eventValue.put("error", e.getMessage());
                    Utilities.track("GET_REFERRAL_CODE_ERROR", eventValue);

                    Utilities.toast(activity, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                }

                return code;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                try {
                    progressDialog.dismiss();
                    HashMap<String, String> eventValue = new HashMap<String, String>();
                    eventValue.put("error", "response_error");
                    Utilities.track("GET_REFERRAL_CODE_ERROR", eventValue);
                    Utilities.toast(activity, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                }
                catch (Exception e) {
                    e.printStackTrace();
                    Utilities.toast(activity, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                }
            }
        });
    }

    /**
     * Fetches voucher terms from the given URL and, when status is exactly "ok", shows the
     * returned HTML through dialogInfoSK; any other status just closes the progress dialog.
     */
    public void getSK(String urlSK) {
        if (!Utilities.isOnline()) {
            Utilities.toast(this, getResources().getString(R.string.error_connection));
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) return;

        progressDialog = ProgressDialog.show(this, null, getString(R.string.progress_dialog_please_wait));
        final Activity activity = this;
        API.getVoucherWalletSK(urlSK ,new ResponseCallback() {
            @Override
            public int doAction(String response, int code) {
                try {
                    progressDialog.dismiss();

                    // Parsed with org.json, and status is compared case-sensitively, unlike the
                    // Gson paths; a missing key makes get throw JSONException into the catch.
                    JSONObject jsonobject = new JSONObject(response);
                    String status = (String) jsonobject.get("status");
                    if (status.equals("ok")) {
                        String terms = (String) jsonobject.get("data");
                        dialogInfoSK(terms);

                    }
                } catch (Exception e) {
                    Crashlytics.getInstance().core.logException(e);
                    HashMap<String, String> eventValue = new HashMap<String, String>();
                    eventValue.put("error", e.getMessage());
                    Utilities.track("GET_REFERRAL_CODE_ERROR", eventValue);

                    Utilities.toast(activity, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                }

                return code;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                try {
                    progressDialog.dismiss();
                    HashMap<String, String> eventValue = new HashMap<String, String>();
                    eventValue.put("error", "response_error");
                    Utilities.track("GET_REFERRAL_CODE_ERROR", eventValue);
                    Utilities.toast(activity, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                } catch (Exception e) {
                    e.printStackTrace();
                    Utilities.toast(activity, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                }
            }
        });
    }


    /**
     * Submits a promo or referral code; the parameter is final so that the success event can
     * record which code was used.
     */
    private void inputReferralCode(final String code) {
        if (!Utilities.isOnline()) {
            Utilities.toast(this, getResources().getString(R.string.error_connection));
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) return;

        progressDialog = ProgressDialog.show(this, null, getString(R.string.progress_dialog_please_wait));
        final Activity activity = this;
        API.inputReferralCode(code, new ResponseCallback() {
            @Override
            public int doAction(String response, int responseCode) {
                try {
                    progressDialog.dismiss();

                    Gson gson = new GsonBuilder().create();
                    Object o = gson.fromJson(response, Object.class);
                    LinkedTreeMap m = (LinkedTreeMap) o;

                    String status = (String) m.get("status");

                    if (status.equalsIgnoreCase("error")) {
                        String message = (String) m.get("message");
                        Utilities.toast(activity, message);
                    }
                    else if (status.equalsIgnoreCase("ok")) {
                        HashMap<String, String> eventValue = new HashMap<String, String>();
                        eventValue.put("code", code);
                        Utilities.track("WALLET_SUBMIT_CODE", eventValue);
                        // Refreshes the totals and the voucher list; the dialog was dismissed
                        // first, so the busy guard lets the refresh run.
                        getVoucherWallet();
                    }
                }
                catch (Exception e) {
                    Crashlytics.getInstance().core.logException(e);
                    HashMap<String, String> eventValue = new HashMap<String, String>();
                    eventValue.put("error", e.getMessage());
                    Utilities.track("INPUT_REFERRAL_CODE_ERROR", eventValue);

                    Utilities.toast(activity, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                }

                return responseCode;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                try {
                    progressDialog.dismiss();
                    HashMap<String, String> eventValue = new HashMap<String, String>();
                    eventValue.put("error", "response_error");
                    Utilities.track("INPUT_REFERRAL_CODE_ERROR", eventValue);
                    Utilities.toast(activity, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                }
                catch (Exception e) {
                    // Unlike the other error callbacks, a failure here only prints the stack trace
                    // and shows no toast.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hides the soft keyboard for whichever view holds focus; does nothing when no view is
     * focused.
     */
    private void keyboardDown() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow simply finishes, returning to whatever screen lies below in the
        // back stack.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
