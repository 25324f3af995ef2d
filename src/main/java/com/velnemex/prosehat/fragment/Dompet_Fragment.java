/*
 * Shows the user's voucher wallet: a summary with the referral code, total voucher value and info
 * text, and below it a list of the vouchers that are still available. The summary lives in the
 * public fields info, voucherCode and voucherValue, and the fragment itself is passed to
 * Dompet_Adapter along with referralList, so each server reply updates these and then calls
 * notifyDataSetChanged. onViewCreated builds the list and loads the summary once, and onResume
 * reloads the list each time the screen returns. shareReferralCode, inputReferralCode and getSK
 * are public actions that use the fetched referral data. One progressDialog is shared by the
 * summary, code-entry and terms requests, and each of them starts only when that dialog is not
 * already showing.
 */
package com.velnemex.prosehat.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.velnemex.prosehat.Login_Activity;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.adapter.Dompet_Adapter;
import com.velnemex.prosehat.model.Address_Model;
import com.velnemex.prosehat.model.ReferralVoucher;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Dompet_Fragment extends Fragment {
    /**
     * Built in setContent over referralList, so adding to or clearing that list is only shown
     * after notifyDataSetChanged.
     */
    private Dompet_Adapter adapterVouchers;
    private ProgressBar progressBar;

    private ObservableRecyclerView recyclerView;
    private ArrayList<Address_Model> addressList = new ArrayList<Address_Model>();

    private String isPrescription = "false";
    /**
     * Holds only vouchers whose server status is "available"; it is the list the adapter draws, so
     * it is cleared and refilled in place and never replaced.
     */
    private List<ReferralVoucher> referralList = new ArrayList<ReferralVoucher>();

    /**
     * Shared by getVoucherWallet, inputReferralCode and getSK; while it is showing, a new call to
     * any of them does nothing.
     */
    private ProgressDialog progressDialog;

    /**
     * Stay null until a cached value or a server reply fills them; shareReferralCode checks
     * referralCode for null before sharing.
     */
    private String referralCode, referralShareText;
    /**
     * Summary texts exposed to the adapter; they start empty so nothing is drawn until the cache
     * or the server supplies values.
     */
    public String info = "", voucherCode = "", voucherValue = "";

    private TextView tv_empty_data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addresslist, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come before any loading, because getVoucherWallet and getDompetList both use
        // adapterVouchers, which is created in setContent.
        setContent(view);

        getVoucherWallet();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after onViewCreated in the fragment lifecycle, so the adapter already exists; it
        // reloads on every return to the screen.
        getDompetList();
    }

    private void setContent(View view) {
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        this.recyclerView = (ObservableRecyclerView) view.findViewById(R.id.recycler_view);

        adapterVouchers = new Dompet_Adapter(getActivity(), referralList, this);

        // Lets the RecyclerView skip a layout pass when the adapter contents change, since item
        // changes do not change the view's own size.
        recyclerView.setHasFixedSize(true);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapterVouchers);
    }

    /**
     * The spinner and the list are swapped, so only one of them is visible at a time.
     */
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both the spinner and the list, leaving neither on screen.
     */
    public void showEmptyData() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Shows cached summary values at once, then asks the server and replaces them. A blocking
     * dialog is used only when nothing is cached yet.
     */
    private void getVoucherWallet() {
        final Context context = getActivity();

        if(Utilities.isOnline()) {
            // Skips the request while another shared-dialog request is in progress, which stops
            // double taps from sending duplicate calls.
            if (progressDialog == null || !progressDialog.isShowing()) {
                referralCode = Utilities.getReferralCode();
                referralShareText = Utilities.getReferralShareText();
                String currentVoucherValue = Utilities.getCurrentVoucherValue();
                String referralInfoText = Utilities.getReferralInfoText();

                // A cached code means an earlier reply was stored, so the old values are shown
                // without blocking. The request below still runs to refresh them.
                if(referralCode != null) {
                    voucherCode = referralCode;
                    // The cached total is a string and is parsed to float before formatting; for
                    // example, "50000" becomes "Rp " followed by formatNumber(50000f).
                    voucherValue = "Rp " + Utilities.formatNumber(Float.parseFloat(currentVoucherValue));
                    info = referralInfoText;
                    adapterVouchers.notifyDataSetChanged();
                } else {
                    progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.progress_dialog_please_wait));
                }

                API.getVoucherWallet(new ResponseCallback() {
                    @Override
                    public int doAction(String response, int code) {
                        try {
                            // The null check is needed because no dialog is created on the cached
                            // path.
                            if (progressDialog != null)
                                progressDialog.dismiss();

                            // A 401 reply is not parsed and shows nothing; the dialog has already
                            // been dismissed above.
                            if (code != 401) {
                                Gson gson = new GsonBuilder().create();
                                // With Object.class as the target, Gson returns a LinkedTreeMap
                                // for a JSON object, so fields are read by key.
                                LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) gson.fromJson(response, Object.class);

                                String status = (String) map.get("status");

                                // A missing status makes this line throw, and the catch below then
                                // shows the generic server-error toast.
                                if (status.equalsIgnoreCase("error")) {
                                    String message = (String) map.get("message");
                                    Utilities.toast(context, message);
                                } else if (status.equalsIgnoreCase("ok")){
                                    // The values are read as strings, so a non-string value such
                                    // as a JSON number fails the assignment and lands in the catch
                                    // block.
                                    Map<String, String> data = (Map<String, String>) map.get("data");
                                    referralCode = data.get("referralCode");
                                    String totalVoucher = data.get("totalVoucher");
                                    referralShareText = data.get("textShare");
                                    String textUI = data.get("textUI");

                                    // Stored so the next call, or a new screen, can show these
                                    // values at once through the cached path.
                                    Utilities.setReferralCode(referralCode);
                                    Utilities.setCurrentVoucherValue(totalVoucher);
                                    Utilities.setReferralShareText(referralShareText);
                                    Utilities.setReferralInfoText(textUI);

                                    voucherCode = referralCode;
                                    voucherValue = "Rp " + Utilities.formatNumber(Float.parseFloat(totalVoucher));
                                    info = textUI;
                                    adapterVouchers.notifyDataSetChanged();
                                }
                            }
                        } catch (Exception e) {
                            Crashlytics.getInstance().core.logException(e);
                            HashMap<String, String> properties = new HashMap<>();
                            properties.put("error", e.getMessage());
                            Utilities.track("GET_REFERRAL_CODE_ERROR", properties);

                            Utilities.toast(context, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        }

                        return code;
                    }
                }, new ErrorCallback() {
                    @Override
                    public void doAction() {
                        try {
                            progressDialog.dismiss();

                            HashMap<String, String> properties = new HashMap<>();
                            properties.put("error", "response_error");
                            Utilities.track("GET_REFERRAL_CODE_ERROR", properties);

                            Utilities.toast(context, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        } catch (Exception e) {
                            e.printStackTrace();

                            Utilities.toast(context, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        }
                    }
                });
            }
        } else {
            Utilities.toast(context, getResources().getString(R.string.error_connection));
        }
    }

    /**
     * Shows the spinner, fetches the voucher list and rebuilds referralList from the reply.
     * inputReferralCode also calls it after a code is accepted.
     */
    public void getDompetList(){

        showLoading();

        API.getVoucherWalletList(new ResponseCallback() {
            @Override
            public int doAction(String response, int code) {
                hideLoading();

                // A code of 0 or 400 and above counts as failure; only 401 leads to the login
                // screen, and any other failure leaves the current list as it is.
                if (code >= 400 || code == 0) {
                    if (code == 401) {
                        requireLogin();
                    }
                } else {
                    // Cleared before parsing so that a repeat call from onResume does not add the
                    // same vouchers twice.
                    referralList.clear();
                    adapterVouchers.notifyDataSetChanged();

                    Gson gson = new GsonBuilder().create();
                    LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) gson.fromJson(response, Object.class);

                    String status = (String) map.get("status");

                    if (status.equalsIgnoreCase("error")) {
                        String message = (String) map.get("message");
                        Utilities.toast(getActivity(), message);
                    } else if (status.equalsIgnoreCase("ok")){
                        List<Map<String, Object>> data = (List<Map<String, Object>>) map.get("data");

                        if(data != null) {
                            for (int i = 0; i < data.size(); i++) {
                                Map<String, Object> item = data.get(i);
                                String state = (String) item.get("status");
                                // Entries with any other status are dropped; for example, items
                                // with statuses available, used and available give two rows. The
                                // compare is case-sensitive, and a missing status throws here.
                                if(state.equals("available")){
                                    ReferralVoucher address = new ReferralVoucher();
                                    address.setVoucherCode((String)item.get("voucher_code"));
                                    address.setCreatedAt((String)item.get("created_at"));
                                    address.setNominal((String)item.get("nominal"));
                                    address.setExpiredAt((String)item.get("expiredAt"));
                                    address.setType((String)item.get("type"));
                                    address.setLabel((String)item.get("label"));
                                    address.setCap((String)item.get("cap"));
                                    address.setSk((String)item.get("sk"));

                                    referralList.add(address);
                                }
                            }

                            Log.d("size voucher", ""+adapterVouchers.getItemCount());
                            // The adapter is notified once after the loop, not once per added
                            // voucher.
                            adapterVouchers.notifyDataSetChanged();
                        }
                    }
                }

                return code;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                try {
                    hideLoading();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Closes the soft keyboard if a view currently has focus. With no focused view there is
     * nothing to close, and the call is skipped.
     */
    private void keyboardDown() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Opens the system share chooser with the stored share text as the body. With no referral code
     * loaded yet, it shows a toast and shares nothing.
     */
    public void shareReferralCode(){
        if(referralCode != null) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "[ProSehat.com] Hemat Rp50.000,00 Belanja Produk Kesehatan, INSTALL SEKARANG!");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, referralShareText);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));

            Utilities.track("WALLET_SHARE_REFERRAL", null);
        } else {
            Utilities.toast(getActivity(), "Tidak dapat menggunakan fungsi ini karena Referral Kode Anda kosong.");
        }
    }

    /**
     * Sends the entered code to the server behind the shared blocking dialog. The keyboard is
     * closed first so it does not cover the dialog or toasts.
     */
    public void inputReferralCode(final String inputCode) {
        keyboardDown();

        final Context context = getActivity();

        if(Utilities.isOnline()) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.progress_dialog_please_wait));
                API.inputReferralCode(inputCode, new ResponseCallback() {
                    @Override
                    public int doAction(String response, int code) {
                        try {
                            // Dismissed first, so the getVoucherWallet call below sees no dialog
                            // showing and passes its guard.
                            progressDialog.dismiss();

                            Gson gson = new GsonBuilder().create();
                            // A reply without a status throws on the next compare, and the catch
                            // then tracks INPUT_REFERRAL_CODE_ERROR.
                            LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) gson.fromJson(response, Object.class);

                            String status = (String) map.get("status");

                            if (status.equalsIgnoreCase("error")) {
                                String message = (String) map.get("message");
                                Utilities.toast(context, message);
                            } else if (status.equalsIgnoreCase("ok")){
                                HashMap<String, String> properties = new HashMap<>();
                                // Only a successful submission is tracked with the code that was
                                // typed.
                                properties.put("code", inputCode);
                                Utilities.track("WALLET_SUBMIT_CODE", properties);

                                // Refreshes the list and the total so the voucher just redeemed shows up.
                                getDompetList();
                                getVoucherWallet();
                            }
                        } catch (Exception e) {
                            Crashlytics.getInstance().core.logException(e);
                            HashMap<String, String> properties = new HashMap<>();
                            properties.put("error", e.getMessage());
                            Utilities.track("INPUT_REFERRAL_CODE_ERROR", properties);

                            Utilities.toast(context, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        }

                        return code;
                    }
                }, new ErrorCallback() {
                    @Override
                    public void doAction() {
                        try {
                            progressDialog.dismiss();

                            HashMap<String, String> properties = new HashMap<>();
                            properties.put("error", "response_error");
                            Utilities.track("INPUT_REFERRAL_CODE_ERROR", properties);

                            Utilities.toast(context, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            Utilities.toast(context, getResources().getString(R.string.error_connection));
        }
    }

    /**
     * Fetches the terms text for the given voucher key and shows it in a dialog, behind the same
     * shared progress dialog.
     */
    public void getSK(String sk){
        final Context context = getActivity();

        if(Utilities.isOnline()) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.progress_dialog_please_wait));
                API.getVoucherWalletSK(sk, new ResponseCallback() {
                    @Override
                    public int doAction(String response, int code) {
                        try {
                            progressDialog.dismiss();

                            // Uses org.json instead of Gson, and a missing status or data key
                            // throws into the catch below.
                            JSONObject json = new JSONObject(response);
                            String status = (String) json.get("status");

                            // Case-sensitive, unlike the other handlers. Any status other than
                            // "ok", including "error", shows nothing once the dialog is gone.
                            if (status.equals("ok")) {
                                String data = (String) json.get("data");
                                dialogInfoSK(data);
                            }
                        } catch (Exception e) {
                            Crashlytics.getInstance().core.logException(e);
                            HashMap<String, String> properties = new HashMap<>();
                            properties.put("error", e.getMessage());
                            Utilities.track("GET_REFERRAL_CODE_ERROR", properties);

                            Utilities.toast(context, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        }

                        return code;
                    }
                }, new ErrorCallback() {
                    @Override
                    public void doAction() {
                        try {
                            progressDialog.dismiss();

                            HashMap<String, String> properties = new HashMap<>();
                            properties.put("error", "response_error");
                            Utilities.track("GET_REFERRAL_CODE_ERROR", properties);

                            Utilities.toast(context, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        } catch (Exception e) {
                            e.printStackTrace();

                            Utilities.toast(context, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        }
                    }
                });
            }
        } else {
            Utilities.toast(context, getResources().getString(R.string.error_connection));
        }
    }

    /**
     * Shows the terms as HTML in a WebView inside an AlertDialog, closed by its OK button.
     */
    public void dialogInfoSK(String text){
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.custom_dialog_syarat_ketentuan, null);

        WebView web_view = (WebView) dialogView.findViewById(R.id.TnCContent);
        // A null base URL means relative links or images in the HTML have no base to resolve
        // against.
        web_view.loadDataWithBaseURL(null, text.toString(), "text/html", "UTF-8", null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        dialog.show();

        // The button belongs to the inflated view, so it can be wired after show(); it dismisses
        // this dialog instance.
        Button ok_button = (Button) dialogView.findViewById(R.id.btnOk);
        ok_button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Replaces the shared progressDialog with a new one showing "Loading...". Any Throwable is
     * swallowed, so a missing activity leaves no dialog.
     */
    private void showLoadingDialog() {
        try {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } catch (Throwable t) {
            // ignore
        }
    }

    private void hideLoadingDialog() {
        try {
            progressDialog.dismiss();
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Opens Login_Activity in "myAccount" mode and finishes the host activity. The catch covers
     * cases such as a detached fragment, where getActivity() returns null.
     */
    public void requireLogin(){
        try {
            Intent intent = new Intent(getActivity(), Login_Activity.class);
            intent.putExtra("mode", "myAccount");
            startActivity(intent);
            getActivity().finish();
        } catch (Throwable t) {
            // ignore
        }
    }
}
