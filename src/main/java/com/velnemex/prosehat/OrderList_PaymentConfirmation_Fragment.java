/*
 * Shows the bank-transfer payment confirmation screen for the cached current order. It loads a
 * payment summary through PaymentAPI.getPaymentDetail into the header fields. The user fills in
 * transfer details, using a date picker and a bottom sheet of destination accounts, and submits
 * them through PaymentAPI.sendPayment. The user and order are read from SharedPreference before
 * any view is wired, and the submit handler later reads the order's purchase order id. One
 * ProgressDialog field serves both the initial detail load and the submit step, so a submit only
 * starts while no dialog is showing.
 */
package com.velnemex.prosehat;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.velnemex.prosehat.Payment.API.ICallbackAPI;
import com.velnemex.prosehat.Payment.API.PaymentAPI;
import com.velnemex.prosehat.Payment.PaymentActivity;
import com.velnemex.prosehat.model.Order;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the empty public constructor so the framework can recreate the fragment; all setup happens
 * in onCreateView.
 */
public class OrderList_PaymentConfirmation_Fragment extends Fragment {
    /**
     * Host activity, used as the Context for preferences, dialogs and API calls and for the
     * requireLogin and finishOrder redirects.
     */
    private NewOrder_Activity act;
    /**
     * Replaced by a new dialog on submit, so the isShowing checks in the callbacks refer to
     * whichever dialog was created last.
     */
    private ProgressDialog progressDialog;
    private User user;
    /**
     * Cached order whose details.purchaseOrderId supplies both the numeric orderId and the po
     * value on submit.
     */
    private Order order;
    private Button btnNext;
    private Button btnChange;
    private EditText txtName;
    private EditText txtBankName;
    private EditText txtAccNum;
    private EditText txtAmount;
    private TextView txtPayDate;
    private TextView txtOrderNumber;
    private TextView transfer_txtRekTujuan;
    private TextView tvPaymentInvoiceNumber;
    private TextView tvPaymentAmount;
    private TextView tvOrderAmount;
    private TextView tvPaymentFee;

    public OrderList_PaymentConfirmation_Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.orderlist_payment_confirmation_fragment, container, false);

        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // NewOrder_Activity.
        act = (NewOrder_Activity) getActivity();

        // When no user is cached, requireLogin is called but the rest of the setup still runs.
        user = (User)SharedPreference.Get(act, getResources().getString(R.string.user_data), User.class);
        if (user == null) {
            act.requireLogin();
        }
        // Same pattern for the order: finishOrder is called when it is missing, and setup
        // continues afterwards.
        order = (Order)SharedPreference.Get(act, getResources().getString(R.string.cache_current_order), Order.class);
        if (order == null)
            act.finishOrder();

        txtName = (EditText) view.findViewById(R.id.transfer_txtName);

        txtBankName = (EditText) view.findViewById(R.id.transfer_txtBankName);
        txtAccNum = (EditText) view.findViewById(R.id.transfer_txtAccNumber);
        txtAmount = (EditText) view.findViewById(R.id.transfer_txtAmount);
        txtPayDate = (TextView) view.findViewById(R.id.transfer_txtDate);

        View.OnClickListener lsnDate = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                TextView txt = (TextView)view;
                // An empty field opens the picker at a fixed default date; otherwise the text must
                // be in year-month-day form, because it is split on "-" and each part is parsed as
                // an int.
                String curText = (!txt.getText().toString().equals("")) ? txt.getText().toString() : "2016-01-01";
                String[] arrDate = curText.split("-");
                // DatePickerDialog months are zero-based, so one is subtracted from the stored
                // month when opening and added back in onDateSet.
                DatePickerDialog mDatePicker = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        // Pads month and day to two digits. Picking 5 March gives selectedmonth 2
                        // and selectedday 5, which is written as year + "-03-05".
                        txt.setText(selectedyear + "-" + (((selectedmonth + 1) < 10)?"0" + (selectedmonth + 1) : (selectedmonth + 1)) + "-" + ((selectedday < 10)?"0" + selectedday : selectedday));
                    }
                }, Integer.parseInt(arrDate[0]), Integer.parseInt(arrDate[1]) - 1, Integer.parseInt(arrDate[2]));

                mDatePicker.show();
            }
        };

        txtPayDate.setOnClickListener(lsnDate);

        tvPaymentInvoiceNumber = (TextView) view.findViewById(R.id.tvPaymentInvoiceNumber);
        tvPaymentAmount = (TextView) view.findViewById(R.id.tvPaymentAmount);
        tvOrderAmount = (TextView) view.findViewById(R.id.tvOrderAmount);
        tvPaymentFee = (TextView) view.findViewById(R.id.tvPaymentFee);

        // Shown before getPaymentDetail is called so it covers the load; it is cancelable, so the
        // user may dismiss it early.
        progressDialog = new ProgressDialog(act);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Loading...");
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        transfer_txtRekTujuan = (TextView) view.findViewById(R.id.transfer_txtRekTujuan);
        transfer_txtRekTujuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new BottomSheet.Builder(act)
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the id of the chosen item from
                                // menu_botsheet_bank_tujuan; any other id leaves the text
                                // unchanged.
                                switch(which) {
                                    case R.id.bank_bca:
                                        ((TextView)v).setText("BCA (000-00-00-000)");
                                        break;
                                    case R.id.bank_bri:
                                        ((TextView)v).setText("BRI (0000-00-000000-000)");
                                        break;
                                    case R.id.bank_mandiri:
                                        ((TextView)v).setText("Mandiri (000-000-0000-000)");
                                        break;
                                }
                            }
                        }).sheet(R.menu.menu_botsheet_bank_tujuan).show();
            }
        });

        PaymentAPI.getPaymentDetail(act, new ICallbackAPI() {
            @Override
            public void onFinished(Map<String, String> response) {
                // Both values stay 0 if a key is missing or not numeric, because the catch
                // swallows the parse failure; the screen then shows a formatted zero instead of
                // failing.
                float amount = 0;
                float fullAmount = 0;
                try {
                    amount = Float.parseFloat(response.get("amount"));
                    fullAmount = Float.parseFloat(response.get("orderAmount"));
                } catch (Throwable e) {

                }

                tvPaymentInvoiceNumber.setText("#" + response.get("orderId"));
                tvOrderAmount.setText("Rp. " + Utilities.formatNumber(fullAmount));
                // The fee is shown exactly as received, without passing through formatNumber like
                // the two amounts.
                tvPaymentFee.setText("Rp. " + response.get("fee"));
                tvPaymentAmount.setText("Rp. " + Utilities.formatNumber(amount));

                // Checked because the user may already have cancelled the dialog.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void onError(String error) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });

        btnNext = (Button) view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String accName = txtName.getText().toString();
                String bankName = txtBankName.getText().toString();
                String accNum = txtAccNum.getText().toString();
                String amount = txtAmount.getText().toString();
                String rekTujuan = transfer_txtRekTujuan.getText().toString();
                String payDate = txtPayDate.getText().toString();

                // Each of the six fields must be non-empty; any blank field sets valid to false.
                boolean valid = true;

                if (accName.isEmpty())
                    valid = false;
                if (bankName.isEmpty())
                    valid = false;
                if (accNum.isEmpty())
                    valid = false;
                if (amount.isEmpty())
                    valid = false;
                if (rekTujuan.isEmpty())
                    valid = false;
                if (payDate.isEmpty())
                    valid = false;

                // The amount must parse as an int, so decimals, thousands separators such as
                // "1.000" and values beyond the int range are all rejected.
                try {
                    Integer.parseInt(amount);
                } catch (Exception e) {
                    valid = false;
                }

                if (valid) {
                    // Skips the submit while the load dialog or a previous submit dialog is still
                    // up, so a double tap sends only once.
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        progressDialog= ProgressDialog.show(getContext(),
                                null,
                                getString(R.string.progress_dialog_please_wait));

                        Utilities.track("NEW_ORDER_BANK_TRANSFER_CONFIRMATION_USER_CONFIRM", null);
                        // Takes the segment after the first "-" and normalizes it through Integer.
                        // For example, "PO-00042-X" gives "42". This throws if the id has no "-"
                        // or that segment is not numeric.
                        String orderId = String.valueOf(Integer.valueOf(order.details.purchaseOrderId.split("-")[1]));

                        Map<String, String> details = new HashMap<String, String>();

                        details.put("orderId", orderId);
                        details.put("channel", "BankTransferManual");
                        details.put("po", order.details.purchaseOrderId);
                        details.put("acc_holder", accName);
                        details.put("bank", bankName);
                        details.put("acc_num", accNum);
                        details.put("rekTujuan", rekTujuan);
                        details.put("payDate", payDate);
                        // Sent as the typed text; the earlier parse only validates it.
                        details.put("amount", String.valueOf(amount));
                        details.put("result", "true");
                        Log.d("rektujuan", rekTujuan);

                        PaymentAPI.sendPayment(act, details, new ICallbackAPI() {
                            @Override
                            public void onFinished(Map<String, String> response) {
                                // On success the host activity is finished without dismissing the
                                // progress dialog.
                                getActivity().finish();
                            }

                            @Override
                            public void onError(String error) {
                                // On error the dialog is dismissed so the guard above lets the
                                // user submit again.
                                if (progressDialog.isShowing())
                                    progressDialog.dismiss();
                            }
                        });
                    }
                } else {
                    Utilities.toast(act, getResources().getString(R.string.kesalahan_input));
                }
            }
        });

        btnChange = (Button) view.findViewById(R.id.changePayment);
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the payment method opens PaymentActivity and closes the current
                // activity, so back does not return here.
                Intent it = new Intent(act, PaymentActivity.class);
                startActivity(it);
                getActivity().finish();
            }
        });

        return view;
    }
}
