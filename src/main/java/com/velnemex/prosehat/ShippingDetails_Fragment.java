/*
 * Collects buyer, patient, recipient and address details for a new order, lets the user pick
 * province, city, district, payment type and shipping method, and submits the order to the server.
 * Locations load one step at a time: choosing a province fetches its cities, a city fetches its
 * districts, a district fetches the payment and shipping options, and a shipping method fetches
 * the price lines. Each pick resets every later section, so the form only offers choices that
 * match the current address. On submit, createOrderFromInput validates the fields and caches the
 * order, doPurchase sends it, and the reply callback merges the server's answer into that cached
 * order before clearing the cart data and moving on to payment or the waiting page. All requests
 * share one progress dialog, which doPurchase and getLocation also use as a guard against starting
 * a second request.
 */
package com.velnemex.prosehat;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.velnemex.prosehat.adapter.PriceAdapter;
import com.velnemex.prosehat.app.AnalyticsApplication;
import com.velnemex.prosehat.db.ProsehatContract;
import com.velnemex.prosehat.model.Cart;
import com.velnemex.prosehat.model.Drug;
import com.velnemex.prosehat.model.Location;
import com.velnemex.prosehat.model.Order;
import com.velnemex.prosehat.model.OrderPrice;
import com.velnemex.prosehat.model.Prescription;
import com.velnemex.prosehat.model.ShippingMethodModel;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.responseModel.ResponseOrder;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs inside NewOrder_Activity, which getActivity() is cast to and which supplies the order mode,
 * login redirection, payment navigation and page changes.
 */
public class ShippingDetails_Fragment extends Fragment {

    private AnalyticsApplication application;
    private Context context;
    private NewOrder_Activity act;

    private EditText txtBuyerName;
    private EditText txtBuyerPhone;
    private RelativeLayout containerBuyerGender;
    private TextView txtBuyerGender;
    private RelativeLayout containerBuyerBirth;
    private TextView txtBuyerBirthDate;
    private CheckBox chkBuyerIsPatient;
    private RelativeLayout containerPatientName;
    private EditText txtPatientName;
    private RelativeLayout containerPatientBirth;
    private TextView txtPatientBirthDate;
    private RelativeLayout containerPatientGender;
    private TextView txtPatientGender;
    private EditText txtAddress;
    private EditText txtNote;
    private RelativeLayout containerRecipientName;
    private EditText txtRecipientName;
    private RelativeLayout containerRecipientPhone;
    private EditText txtRecipientPhone;
    private TextView txtShippingMethod;
    private TextView tvInfoShippingMethod;
    private TextView txtProvinsi;
    private TextView txtKota;
    private TextView txtKecamatan;
    private ScrollView scroll;
    private CheckBox checkBox_cod;
    private CheckBox checkBox_online;
    private LinearLayout lnCheckBox;
    private LinearLayout lnInfo;
    private TextView tv_checkBox_online;
    private TextView tv_checkBox_cod;
    private RelativeLayout rlMetodePeniriman;

    private RecyclerView list_price;
    private PriceAdapter price_adapter;


    /**
     * The gender constants are both the text shown in the gender fields and the case labels
     * getGender maps back to "M" and "F", so changing one changes both.
     */
    private final String TXT_GENDER_F = "Perempuan";
    private final String TXT_GENDER_M = "Laki-laki";
    /**
     * One of these two texts becomes the order's payment value, depending on which payment
     * checkbox is ticked.
     */
    private final String TXT_PAYMENT_COD = "Cash on Delivery";
    private final String TXT_PAYMENT_BANK_TRANSFER = "Bank Transfer";

    private CheckBox chkBuyerIsRecipient;


    private User user;
    private Prescription prescription;
    private Cart cart;


    private Tracker mTracker;

    private boolean addressHasChanged = false;

    /**
     * Rebuilt by setShippingText, setProvince, setKota and setKecamatan just before each show, so
     * it always holds the sheet for the last field tapped.
     */
    private BottomSheet.Builder bottomSheetBulder;

    /**
     * One dialog shared by the purchase, location, shipping info and shipping price requests;
     * doPurchase and getLocation return early while it is showing.
     */
    private ProgressDialog progressDialog;

    /**
     * Caches the context and the application's default analytics tracker, which sendAnalytics and
     * sendAnalytics_checkout use later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this.getContext();
        this.application = (AnalyticsApplication) getActivity().getApplication();
        this.mTracker = application.getDefaultTracker();
    }

    /**
     * Filled by getLocation for the matching type and read by position in the sheets built by
     * setProvince, setKota and setKecamatan.
     */
    private ArrayList<Location> provinsiList = new ArrayList<Location>();
    private ArrayList<Location> kotaList = new ArrayList<Location>();
    private ArrayList<Location> kecamatanList = new ArrayList<Location>();
    /**
     * Online and cash-on-delivery shipping options from getShippingInfo; setShippingText lists one
     * or the other depending on the ticked payment box.
     */
    private ArrayList<ShippingMethodModel> onlineList = new ArrayList<ShippingMethodModel>();
    private ArrayList<ShippingMethodModel> codeList = new ArrayList<ShippingMethodModel>();
    /**
     * The same list object is handed to the PriceAdapter, so getShippingPrice refills it in place
     * and only needs to notify the adapter.
     */
    private ArrayList<OrderPrice> priceList = new ArrayList<OrderPrice>();
    /**
     * Code of the chosen shipping method, set when a method is picked and reset to empty by
     * hidePengiriman; copied into the order on submit.
     */
    private String shippingCode = "";
    /**
     * Binds the views, wires every listener, prefills the buyer fields from the cached user and
     * starts loading provinces. Without a cached user it calls requireLogin and returns the
     * inflated view before any field is bound or any listener is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.neworder_details_fragment, container, false);
        // The activity cast is used for login, mode and navigation calls made here and from the
        // request callbacks.
        this.act = (NewOrder_Activity) this.getActivity();         //mensetkan konteks activity utama

        String user_location = (String) SharedPreference.Get(act, getResources().getString(R.string.user_location), String.class);

        this.user = (User) SharedPreference.Get(act, this.getResources().getString(R.string.user_data), User.class);
        if (this.user == null){
            act.requireLogin();     //akan menuju ke login activity jika user masih bernilai null
            return v;
        }




        this.txtBuyerName = v.findViewById(R.id.order_txt_buyerName);
        this.txtBuyerPhone = v.findViewById(R.id.order_txt_buyerPhone);
        this.containerBuyerGender = v.findViewById(R.id.order_container_buyerGender);
        this.txtBuyerGender = v.findViewById(R.id.order_txt_buyerGender);
        this.containerBuyerBirth = v.findViewById(R.id.order_container_buyerBirth);
        this.txtBuyerBirthDate = v.findViewById(R.id.order_txt_buyerBirthDate);
        this.chkBuyerIsPatient = v.findViewById(R.id.order_check_isPatient);
        TextView tvBuyerIsPatient = v.findViewById(R.id.tvBuyerIsPatient);

        this.containerPatientName = v.findViewById(R.id.order_container_patientName);
        this.txtPatientName = v.findViewById(R.id.order_txt_patientName);
        this.containerPatientBirth = v.findViewById(R.id.order_container_patientBirth);
        this.txtPatientBirthDate = v.findViewById(R.id.order_txt_patientBirthDate);
        this.containerPatientGender = v.findViewById(R.id.order_container_patientGender);
        this.txtPatientGender = v.findViewById(R.id.order_txt_patientGender);
        this.txtAddress = v.findViewById(R.id.order_txt_address);
        this.txtNote = v.findViewById(R.id.order_txt_note);
        this.chkBuyerIsRecipient = v.findViewById(R.id.order_check_isReceiver);
        TextView tvBuyerIsRecipient = v.findViewById(R.id.tvBuyerIsRecipient);

        this.containerRecipientName = v.findViewById(R.id.order_container_recipientName);
        this.txtRecipientName = v.findViewById(R.id.order_txt_recipientName);
        this.containerRecipientPhone = v.findViewById(R.id.order_container_recipientPhone);
        this.txtRecipientPhone = v.findViewById(R.id.order_txt_recipientPhone);
        this.txtShippingMethod = v.findViewById(R.id.order_txt_shipping);
        this.txtProvinsi = v.findViewById(R.id.order_txt_provinsi);
        this.txtKota = v.findViewById(R.id.order_txt_kota);
        this.txtKecamatan = v.findViewById(R.id.order_txt_kecamatan);
        this.scroll = v.findViewById(R.id.order_scroll_input);
        tvInfoShippingMethod = v.findViewById(R.id.tvInfoShippingMethod);
        tv_checkBox_online = v.findViewById(R.id.tv_check_bayar_online);
        tv_checkBox_cod = v.findViewById(R.id.tv_check_bayar_ditempat);
        checkBox_cod = v.findViewById(R.id.check_bayar_ditempat);
        checkBox_online = v.findViewById(R.id.check_bayar_online);
        lnCheckBox = v.findViewById(R.id.lnCheckBox);
        lnInfo = v.findViewById(R.id.lnInfo);
        rlMetodePeniriman = v.findViewById(R.id.rlMetodePengiriman);

        list_price = (RecyclerView) v.findViewById(R.id.listViewPrice);
        price_adapter = new PriceAdapter(getActivity(), priceList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

        // The price list is configured only when the layout contains it; the adapter is created
        // either way so getShippingPrice can notify it.
        if (list_price != null) {
            list_price.setLayoutManager(mLayoutManager);
            list_price.smoothScrollToPosition(0);
            list_price.setFocusable(false);
            list_price.setItemAnimator(new DefaultItemAnimator());
            list_price.setAdapter(price_adapter);
        }

        // The payment box listeners are attached first, so the unticking in hideCheckbox goes
        // through handleCheckbox; the three hide calls start the form with the payment, shipping
        // method and price sections hidden and no shipping code.
        setNaviagation_checkbox();
        hideInfo();
        hideCheckbox();
        hidePengiriman();

        // bottom button next
        final RelativeLayout btn_next = v.findViewById(R.id.rlNext);
        // Submitting goes through doPurchase, which validates the form before any network call.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doPurchase();
            }
        });


        // Tapping the label flips its checkbox, which in turn fires the checkbox's change listener
        // set further down.
        tvBuyerIsRecipient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chkBuyerIsRecipient.isChecked()){
                    chkBuyerIsRecipient.setChecked(false);
                }
                else{
                    chkBuyerIsRecipient.setChecked(true);
                }
            }
        });

        tvBuyerIsPatient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chkBuyerIsPatient.isChecked()){
                    chkBuyerIsPatient.setChecked(false);
                }
                else{
                    chkBuyerIsPatient.setChecked(true);
                }
            }
        });


        // Shared by both birth date fields; the tapped TextView is both the source of the start
        // date and the target of the result.
        View.OnClickListener chooseDate = new View.OnClickListener(){
            @Override
            public void onClick(final View view) {
                String dob_var = ((TextView) view).getText().toString();
                // An empty field opens the picker at 1980-01-01; otherwise the text is expected in
                // year-month-day form with three numeric parts for split and parseInt.
                if (dob_var.equals("")){
                    dob_var = "1980-01-01";
                }
                String[] dob = dob_var.split("-");
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
                            TextView dobTxt = (TextView) view;
                            // DatePickerDialog months are zero-based, hence minus one when opening
                            // and plus one here; month and day are zero-padded, so picking 4 July
                            // 1995 (monthOfYear 6) writes "1995-07-04".
                            dobTxt.setText(""+year+"-"+ ( (monthOfYear+1) < 10 ? "0"+(monthOfYear+1) : (monthOfYear+1)  ) +"-"+(dayOfMonth < 10 ? "0"+dayOfMonth : dayOfMonth));
                        }
                    },Integer.parseInt(dob[0]),(Integer.parseInt(dob[1]))-1,Integer.parseInt(dob[2])
                );
                datePickerDialog.show();
            }
        };

        this.txtBuyerBirthDate.setOnClickListener(chooseDate);
        this.txtPatientBirthDate.setOnClickListener(chooseDate);

        // Shared by both gender fields; the sheet's item ids come from the gender menu and only
        // the two known ids change the text.
        View.OnClickListener chooseGender = new View.OnClickListener(){
            @Override
            public void onClick(final View view) {
                new BottomSheet.Builder(act)
                        .listener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                switch (i) {
                                    case R.id.gender_F:
                                        ((TextView) view).setText(TXT_GENDER_F);
                                        break;
                                    case R.id.gender_M:
                                        ((TextView) view).setText(TXT_GENDER_M);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).sheet(R.menu.menu_botsheet_gender)
                        .show();
            }
        };
        this.txtBuyerGender.setOnClickListener(chooseGender);
        this.txtPatientGender.setOnClickListener(chooseGender);

        // These checkbox listeners drive the visibility of the patient and recipient field groups
        // through the toggle methods.
        this.chkBuyerIsPatient.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                toggleBuyerIsPatient(b);
            }
        });

        this.chkBuyerIsRecipient.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                toggleBuyerIsRecipient(b);
            }
        });

        // Each shipping and location field rebuilds the shared sheet from its current list right
        // before showing it, so the sheet reflects whatever the last response loaded.
        View.OnClickListener shippingMethod = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                setShippingText();
                bottomSheetBulder.show();
            }
        };

        View.OnClickListener provinsiMethod = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                setProvince();
                bottomSheetBulder.show();
            }
        };

        View.OnClickListener kotaMethod = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                setKota();
                bottomSheetBulder.show();
            }
        };

        View.OnClickListener kecamatanMethod = new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                setKecamatan();
                bottomSheetBulder.show();
            }
        };

        this.txtShippingMethod.setOnClickListener(shippingMethod);
        this.txtProvinsi.setOnClickListener(provinsiMethod);
        this.txtKota.setOnClickListener(kotaMethod);
        this.txtKecamatan.setOnClickListener(kecamatanMethod);

        this.txtAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!addressHasChanged && !b && user.address != null){
                    String currentAddress = ((TextView) view).getText().toString().trim();
                    if (currentAddress.equalsIgnoreCase(user.address.trim())) {
                        addressHasChanged = true;
                    }
                }
            }
        });

        this.txtNote.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b && user.address != null){
                    String addr_current = ((TextView) view).getText().toString().trim();
                    addr_current.equalsIgnoreCase(user.address.trim());
                }
            }
        });


        // Starts with the patient and recipient groups hidden and the buyer's gender and birth
        // date shown, the layout for a buyer who is also patient and recipient.
        this.toggleBuyerIsPatient(true);
        this.toggleBuyerIsRecipient(true);

        // TYPE_NULL keeps the soft keyboard from opening, so the buyer name stays as taken from
        // the cached user.
        this.txtBuyerName.setInputType(InputType.TYPE_NULL);
        this.txtBuyerName.setText(this.user.name.toUpperCase());

        if (this.user.address != null && !this.user.address.trim().isEmpty())
            this.txtAddress.setText(this.user.address.toUpperCase());

        if (this.user.phone != null && !this.user.phone.trim().isEmpty())
            this.txtBuyerPhone.setText(this.user.phone);

        if (this.user.birth != null && !this.user.birth.trim().isEmpty())
            this.txtBuyerBirthDate.setText(this.user.birth);

        // Any stored gender other than "M" is shown as the female text.
        if (this.user.gender != null && !this.user.gender.trim().isEmpty())
            this.txtBuyerGender.setText(this.user.gender.equalsIgnoreCase("M") ? "Laki-laki" : "Perempuan");

        // Loads shipping options at once only if the district field no longer shows its reset
        // text, that is, when a district is already filled in.
        if (!this.txtKecamatan.getText().toString().equals("Pilih Kecamatan"))
            getShippingInfo(this.txtProvinsi.getText().toString(), this.txtKota.getText().toString(), this.txtKecamatan.getText().toString());

        // The province list has no parent, hence the id "0"; cities and districts are then loaded
        // on demand from the sheets.
        getLocation("province", "0");

        return v;
    }

    /**
     * Reads the cached cart or prescription for the activity's mode and logs a checkout start to
     * several analytics services, using the intent extra "cartTotal" as the total, 0 if absent.
     * Any NullPointerException raised in here is logged to Crashlytics rather than thrown.
     */
    @Override
    public void onResume() {
        super.onResume();



        try {
            String coupon = this.getActivity().getIntent().getStringExtra("coupon");


            // Cart and reorder modes both read the same cached cart; only the tracked event name
            // and attributes differ.
            if (act.getMode().equalsIgnoreCase(NewOrder_Activity.MODE_CART)) {
                this.cart = (Cart) SharedPreference.Get(act, getResources().getString(R.string.currentCart), Cart.class);
                // A missing or empty cart calls requirePurchase on the activity.
                if (cart == null || cart.items.size() <= 0)
                    act.requirePurchase();
                Answers.getInstance().logStartCheckout(new StartCheckoutEvent()
                        .putTotalPrice(BigDecimal.valueOf(this.getActivity().getIntent().getFloatExtra("cartTotal",0)))
                        .putItemCount(
                                this.cart.items.size()
                        )
                );
                HashMap<String, String> XtraParams = new HashMap<>();
                XtraParams.put("cartTotal", String.valueOf(this.getActivity().getIntent().getFloatExtra("cartTotal",0)));
                XtraParams.put("cartItemCount", String.valueOf(cart.items.size()));
                XtraParams.put("orderType", act.MODE_CART);
                Utilities.track("NEW_ORDER_SHIPPING_DETAILS", XtraParams);

                Bundle params = new Bundle();
                params.putFloat("Total Price", this.getActivity().getIntent().getFloatExtra("cartTotal",0));
                params.putInt("Item Count", cart.items.size());

                AppEventsLogger logger = AppEventsLogger.newLogger(this.getContext());
                logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, params);
            } else if (act.getMode().equalsIgnoreCase(NewOrder_Activity.MODE_REORDER)) {
                this.cart = (Cart) SharedPreference.Get(act, getResources().getString(R.string.currentCart), Cart.class);
                Answers.getInstance().logStartCheckout(new StartCheckoutEvent()
                        .putTotalPrice(BigDecimal.valueOf(this.getActivity().getIntent().getFloatExtra("cartTotal",0)))
                        .putItemCount(
                                this.cart.items.size()
                        )
                        .putCustomAttribute("orderType", "reorder")
                        .putCustomAttribute("parentOrderId", "reorder")
                );
                HashMap<String, String> XtraParams = new HashMap<>();
                XtraParams.put("cartTotal", String.valueOf(this.getActivity().getIntent().getFloatExtra("cartTotal",0)));
                XtraParams.put("cartItemCount", String.valueOf(cart.items.size()));
                XtraParams.put("orderType", act.MODE_REORDER);
                Utilities.track("NEW_ORDER_SHIPPING_DETAILS_REORDER", XtraParams);

                Bundle params = new Bundle();
                params.putFloat("Total Price", this.getActivity().getIntent().getFloatExtra("cartTotal",0));
                params.putInt("Item Count", this.cart.items.size());
                params.putString("orderType", "reorder");
                params.putString("parentOrderId", "reorder");

                AppEventsLogger logger = AppEventsLogger.newLogger(this.getContext());
                logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, params);
            } else if (act.getMode().equalsIgnoreCase(NewOrder_Activity.MODE_PRESCRIPTION)) {
                // Prescription mode loads the cached prescription that doPurchase later sends; the
                // reported item count is its number of images.
                this.prescription = (Prescription) SharedPreference.Get(act, getResources().getString(R.string.cache_recipe), Prescription.class);
                // A missing prescription, or one without images, calls requirePrescription on the
                // activity.
                if (prescription == null || prescription.images.size() <= 0)
                    act.requirePrescription();

                Answers.getInstance().logStartCheckout(
                    new StartCheckoutEvent()
                        .putItemCount(
                                this.prescription.images.size()
                        )
                        .putCustomAttribute("orderType", "prescription")
                );
                HashMap<String, String> XtraParams = new HashMap<>();
                XtraParams.put("cartTotal", String.valueOf(this.getActivity().getIntent().getFloatExtra("cartTotal",0)));
                // Guards against a null cart, reporting 0 items in that case.
                XtraParams.put("cartItemCount", String.valueOf(cart != null ? cart.items.size() : 0));
                XtraParams.put("orderType", act.MODE_PRESCRIPTION);
                Utilities.track("NEW_ORDER_SHIPPING_DETAILS_PRESCRIPTIONS", XtraParams);

                Bundle params = new Bundle();
                params.putInt("Item Count", this.prescription.images.size());
                params.putString("orderType", "prescription");

                AppEventsLogger logger = AppEventsLogger.newLogger(this.getContext());
                logger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, params);
            }
        } catch (NullPointerException ne) {
            Crashlytics.log(ne.getMessage());
        }
    }

    /**
     * When the buyer is the patient, the separate patient fields are hidden and the buyer's gender
     * and birth date are shown, because createOrderFromInput then copies the buyer values to the
     * patient; otherwise the reverse.
     */
    private void toggleBuyerIsPatient(boolean isPatient){
        RelativeLayout patientName = this.containerPatientName;
        RelativeLayout patientGender = this.containerPatientGender;
        RelativeLayout patientBirth = this.containerPatientBirth;

        RelativeLayout buyerGender = this.containerBuyerGender;
        RelativeLayout buyerBirth = this.containerBuyerBirth;

        if (isPatient) {
            patientName.setVisibility(View.GONE);
            patientGender.setVisibility(View.GONE);
            patientBirth.setVisibility(View.GONE);

            buyerBirth.setVisibility(View.VISIBLE);
            buyerGender.setVisibility(View.VISIBLE);
        } else {
            patientName.setVisibility(View.VISIBLE);
            patientGender.setVisibility(View.VISIBLE);
            patientBirth.setVisibility(View.VISIBLE);

            buyerBirth.setVisibility(View.GONE);
            buyerGender.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the recipient name and phone when the buyer is the recipient, as createOrderFromInput
     * then uses the buyer's name and phone instead.
     */
    private void toggleBuyerIsRecipient(boolean isRecipient) {
        RelativeLayout recipientName = this.containerRecipientName;
        RelativeLayout recipientPhone = this.containerRecipientPhone;

        if (isRecipient) {
            recipientName.setVisibility(View.GONE);
            recipientPhone.setVisibility(View.GONE);
        } else {
            recipientName.setVisibility(View.VISIBLE);
            recipientPhone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads every field, validates them and returns a new order with its price fields zeroed, or
     * shows the first error and returns null. A valid order is also saved as the cached processed
     * order, which the purchase callback reads back to merge in the server reply.
     */
    private Order createOrderFromInput(){
        String buyer_name = this.txtBuyerName.getText().toString();
        String buyer_phone = this.txtBuyerPhone.getText().toString();
        String buyer_birth = this.txtBuyerBirthDate.getText().toString();
        String buyer_gender = this.getGender(this.txtBuyerGender);

        String patient_name = this.txtPatientName.getText().toString();
        String patient_birth = this.txtPatientBirthDate.getText().toString();
        String patient_gender = this.getGender(this.txtPatientGender);

        String note = this.txtNote.getText().toString();
        String address = this.txtAddress.getText().toString();

        String provinsi = this.txtProvinsi.getText().toString();
        String kota = this.txtKota.getText().toString();
        String kecamatan = this.txtKecamatan.getText().toString();

        String receiver_name = this.txtRecipientName.getText().toString();
        String receiver_phone = this.txtRecipientPhone.getText().toString();
        String shipping = this.txtShippingMethod.getText().toString();
        String errorMessage = "";

        // Copying buyer values before validation means the patient and recipient checks pass
        // whenever the buyer values are present, even if the hidden patient or recipient fields
        // are empty.
        if (this.chkBuyerIsPatient.isChecked()) {
            patient_name = buyer_name;
            patient_birth = buyer_birth;
            patient_gender = buyer_gender;
        }
        if (this.chkBuyerIsRecipient.isChecked()) {
            receiver_name = buyer_name;
            receiver_phone = buyer_phone;
        }

        // Checks run in a fixed order and only the first failure is reported: with both an empty
        // phone and an empty birth date, only the phone message shows. A null gender means the
        // field holds neither gender text.
        Boolean valid = false;
        if ( buyer_phone.isEmpty() ) {
            errorMessage = getResources().getString(R.string.masukkan_no_hp);
        } else if ( buyer_birth.isEmpty() ) {
            errorMessage = getResources().getString(R.string.masukkan_tgl_lahir);
        } else if ( buyer_gender == null ) {
            errorMessage = getResources().getString(R.string.pilih_gender);
        } else if ( patient_name.isEmpty() ) {
            errorMessage = getResources().getString(R.string.masukkan_nama_pasien);
        } else if ( patient_birth.isEmpty() ) {
            errorMessage = getResources().getString(R.string.masukkan_tgl_lahir_pasien);
        } else if ( patient_gender == null ) {
            errorMessage = getResources().getString(R.string.masukkan_gender_pasien);
        } else if ( address.isEmpty() ) {
            errorMessage = getResources().getString(R.string.masukkan_alamat_kirim);
        } else if ( receiver_name.isEmpty() ) {
            errorMessage = getResources().getString(R.string.masukkan_nama_penerima);
        } else if ( receiver_phone.isEmpty() ) {
            errorMessage = getResources().getString(R.string.masukkan_noh_tlp_penerima);
        } else if ( provinsi.equals("Pilih Provinsi") ) {
            // Location fields are compared against the texts they are reset to, so a field still
            // showing its reset text counts as not selected.
            errorMessage = getResources().getString(R.string.masukkan_alamat_province);
        } else if ( kota.equals("Pilih Kota") ) {
            errorMessage = getResources().getString(R.string.masukkan_alamat_city);
        } else if ( kecamatan.equals("Pilih Kecamatan") ) {
            errorMessage = getResources().getString(R.string.masukkan_alamat_distrinct);
        } else if ( !this.checkBox_cod.isChecked() && !this.checkBox_online.isChecked() ) {
            // Payment type is checked before the shipping method, since the method section only
            // appears once a payment type is ticked.
            errorMessage = "Pilih Metode Pembayaran";
        } else if ( shipping.equals("Pilih Metode Pengiriman") ) {
            errorMessage = getResources().getString(R.string.pilih_metode_kirim);
        }

        if (errorMessage.isEmpty()) {
            valid = true;
        }

        provinsi = this.txtProvinsi.getText().toString();
        kota = this.txtKota.getText().toString();
        kecamatan = this.txtKecamatan.getText().toString();



        if (valid){

            // Read current coupon and subscription interval
            String shippingCoupon = (String) SharedPreference.Get(this.getContext(), getString(R.string.currentCoupon), String.class);
            // A missing coupon is sent as an empty string, and a missing subscription interval
            // becomes 0 below.
            if(shippingCoupon == null){
                shippingCoupon = "";
            }
            Integer subscriptionInterval = (Integer) SharedPreference.Get(this.getContext(), getString(R.string.currentSubscriptionInterval), Integer.class);
            Order o = new Order();

            o.details.purchaseOrderId = "";
            o.details.buyerName = buyer_name;
            o.details.buyerPhone = buyer_phone;
            o.details.buyerBirth = buyer_birth;
            o.details.buyerGender = buyer_gender;
            o.details.buyerEmail = this.user.email;
            o.details.buyerIsPatient = this.chkBuyerIsPatient.isChecked();
            o.details.patientName = patient_name;
            o.details.patientGender = patient_gender;
            o.details.patientBirth = patient_birth;
            o.details.buyerIsRecipient = this.chkBuyerIsRecipient.isChecked();
            o.details.recipientName = receiver_name;
            o.details.recipientPhone = receiver_phone;
            o.details.note = note;
            o.details.address = address;
            o.details.province = provinsi;
            o.details.city = kota;
            o.details.district = kecamatan;
            o.details.shippingMethod = shipping;
            o.details.shippingCode = shippingCode;
            // Cash on delivery if its box is ticked, otherwise bank transfer; validation has
            // already required that one box is ticked.
            o.details.payment = this.checkBox_cod.isChecked() ? TXT_PAYMENT_COD : TXT_PAYMENT_BANK_TRANSFER;
            // Amounts, fees, time and status start empty here; the purchase callback fills them in
            // from the server reply.
            o.details.shippingFee = 0.0f;
            o.details.subtotal = 0.0f;
            o.details.discount = 0.0f;
            o.details.fees = null;
            o.details.tax = 0.0f;
            o.details.total = 0.0f;
            o.details.transactionTime = null;
            o.details.status = "";
            o.details.coupon = shippingCoupon;
            o.details.subscriptionInterval = subscriptionInterval != null ? subscriptionInterval : 0;

            SharedPreference.Save(act, getResources().getString(R.string.cache_processed_order), o);
            return o;
        } else {
            Utilities.toast(act, errorMessage);
            return null;
        }
    }

    /**
     * Builds and validates the order, then sends it unless the device is offline or a request is
     * already running; replies are handled in purchaseCallback and request failures in
     * purchaseError.
     */
    private void doPurchase(){
        Order o = createOrderFromInput();

        if (o == null)
            return;

        // The offline check comes after validation, so form errors are shown even without a
        // connection.
        if (Utilities.isOnline() == false) {
            Utilities.toast(act, getResources().getString(R.string.error_connection));
        } else {
            // a purchase is already in progress
            if(progressDialog != null && progressDialog.isShowing())
                return;
            // The dialog shown here is what the guard above checks, so a second tap while this
            // request runs does nothing.
            progressDialog = ProgressDialog.show(getContext(), null, getString(R.string.progress_dialog_please_wait));

            ResponseCallback purchaseCallback = new ResponseCallback() {
                @Override
                public int doAction(String response, int statusCode) {
                    // A 401 reply dismisses the dialog, sends the user to login and skips every
                    // later step.
                    if(statusCode == 401){
                        progressDialog.dismiss();
                        act.requireLogin();
                        return statusCode;
                    }
                    // Runs before parsing, for every reply except 401.
                    API.shouldSyncOrders();

                    // Reads back the order saved by createOrderFromInput, so the merge below
                    // starts from the submitted values.
                    Order processedOrder = (Order) SharedPreference.Get(act, getResources().getString(R.string.cache_processed_order), Order.class);

                    try {
                        progressDialog.dismiss();

                        Gson gson = new GsonBuilder().create();
                        // The reply is parsed twice: here as a generic map for status, message and
                        // "po", and below as a ResponseOrder for the order fields.
                        LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) gson.fromJson(response, Object.class);

                        String status = (String) map.get("status");
                        // A reply without a status changes nothing beyond closing the dialog.
                        if(status != null) {
                            if (status.equalsIgnoreCase("error")){
                                String errorMessage = (String) map.get("message");

                                HashMap<String, String> params = new HashMap<>();
                                params.put("error", errorMessage != null ? errorMessage : "unknown");
                                Utilities.track("NEW_ORDER_SHIPPING_DETAILS_PURCHASE_FAILED", params);

                                // The server message is shown when present, otherwise the generic
                                // connection error.
                                errorMessage = (errorMessage == null ? getString(R.string.error_connection) : errorMessage);
                                Utilities.toast(act, errorMessage);

                            } else {
                                // The same reply parsed again into the typed order model.
                                ResponseOrder order = new Gson().fromJson(response, ResponseOrder.class);

                                if (processedOrder != null) {
                                    // These values from the map are overwritten below by the
                                    // ResponseOrder fields where both are set.
                                    processedOrder.details.purchaseOrderId = (String) map.get("po");
                                    processedOrder.details.status = (String) map.get("status");
                                    processedOrder.details.transactionTime = new Date();

                                    processedOrder.details.recipientName = order.recipientName;
                                    processedOrder.details.recipientPhone = order.recipientPhone;
                                    processedOrder.details.patientName = order.patientName;
                                    processedOrder.details.patientGender = order.patientGender;
                                    processedOrder.details.patientBirth = order.patientBirth;
                                    processedOrder.details.address = order.address;
                                    processedOrder.details.status = order.status;

                                    // Subscription replies carry schedule dates, converted with
                                    // Utilities.getDateFromSQLString; other replies carry the
                                    // purchase number, shipping, amounts, coupon, transaction time
                                    // and prescriptions.
                                    if (order.status.equals("subscription")) {
                                        processedOrder.details.subscriptionInterval = order.subscriptionInterval;
                                        processedOrder.details.subscriptionLastProcessedAt = Utilities.getDateFromSQLString(order.subscriptionLastProcessedAt);
                                        processedOrder.details.subscriptionOrderedAt = Utilities.getDateFromSQLString(order.subscriptionOrderedAt);
                                    } else {
                                        processedOrder.details.purchaseOrderId = order.po;

                                        processedOrder.details.shippingMethod = order.shippingMethod;
                                        processedOrder.details.shippingFee = order.shippingFee;
                                        processedOrder.details.subtotal = order.subtotal;
                                        processedOrder.details.discount = order.discount;
                                        processedOrder.details.fees = order.fees;
                                        processedOrder.details.tax = order.tax;
                                        processedOrder.details.coupon = order.voucherCode;
                                        processedOrder.details.total = order.total;
                                        processedOrder.details.transactionTime = Utilities.getDateFromSQLString(order.transactionTime);
                                        processedOrder.details.prescriptions = order.prescriptions;


                                    }

                                    // Items with no name in the reply take the name of the locally
                                    // stored drug with the same sku; if no such drug is found the
                                    // name stays null.
                                    if (order.items != null) {
                                        for (ResponseOrder.ResponseOrderItem oitem : order.items) {
                                            if (oitem.name == null) {
                                                Drug d = ProsehatContract.Drugs.get(oitem.sku);
                                                if (d != null) {
                                                    oitem.name = d.name;
                                                }
                                            }
                                            processedOrder.addItem(oitem.sku, oitem.name,
                                                    oitem.qty,
                                                    oitem.regularPrice,
                                                    oitem.salePrice,
                                                    oitem.image
                                            );
                                        }
                                    }

                                    // The purchase is reported to several analytics services, all
                                    // from the merged order.
                                    Answers.getInstance().logCustom(new CustomEvent("Purchase")
                                            .putCustomAttribute("coupon", processedOrder.details.coupon)
                                            .putCustomAttribute("total", processedOrder.details.total)
                                            .putCustomAttribute("usingPrescriptions", processedOrder.details.prescriptions != null ? "yes" : "no")
                                    );
                                    /* Track purchase on analytics */
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("orderId", processedOrder.details.purchaseOrderId);
                                    params.put("coupon", processedOrder.details.coupon);
                                    // Sends the number of prescriptions, or "no" when there are
                                    // none.
                                    params.put("prescriptions", processedOrder.details.prescriptions != null ? String.valueOf(processedOrder.details.prescriptions.size()) : "no");
                                    params.put("orderTotal", String.valueOf(processedOrder.details.total));
                                    params.put("orderItemCount", String.valueOf(processedOrder.items.size()));
                                    Utilities.track("NEW_ORDER_SHIPPING_DETAILS_PURCHASE", params);

                                    sendAnalytics(processedOrder);

                                    Bundle params_1 = new Bundle();
                                    params_1.putString("coupon", processedOrder.details.coupon);
                                    params_1.putFloat("total", processedOrder.details.total);
                                    params_1.putString("usingPrescriptions", processedOrder.details.prescriptions != null ? "yes" : "no");

                                    AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
                                    logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, params_1);

                                    // After a successful order the cached cart, reorder flag,
                                    // coupon and its value, drug search list and subscription
                                    // interval are cleared so the next order starts empty.
                                    SharedPreference.Clear(act, getResources().getString(R.string.currentCart));
                                    SharedPreference.Clear(act, getResources().getString(R.string.currentCartIsReorder));
                                    SharedPreference.Clear(act, getString(R.string.currentCoupon));
                                    SharedPreference.Clear(act, getString(R.string.currentCouponValue));
                                    SharedPreference.Clear(act, getResources().getString(R.string.cache_currentDrugsSearchList));
                                    SharedPreference.Clear(act, getResources().getString(R.string.currentSubscriptionInterval));

                                    // simpan data order yang sedang berjalan

                                    SharedPreference.Save(act, getResources().getString(R.string.cache_current_order), processedOrder);

                                    // cancel the scheduled order notifications
                                    Utilities.cancelScheduledNotification(200);
                                    Utilities.cancelScheduledNotification(201);
                                    Utilities.cancelScheduledNotification(202);

                                    // An order waiting for payment goes to the payment page; any
                                    // other status goes to the waiting page.
                                    if(processedOrder.details.status.equals("waiting-payment")) {
                                        // Saves the same merged order again under the current
                                        // order key before leaving for payment.
                                        SharedPreference.Save(act, getResources().getString(R.string.cache_current_order), processedOrder);

                                        act.goPayment();

                                    }
                                    else {
                                        act.changePage("wait");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while parsing or merging, including a reply that is not a
                        // JSON object, ends here with a server error toast.
                        Crashlytics.getInstance().core.logException(e);

                        Utilities.toast(act, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                    }
                    return statusCode;
                }
            };

            // Runs when the request itself fails: closes the dialog and shows a load failure
            // message.
            ErrorCallback purchaseError = new ErrorCallback() {
                @Override
                public void doAction() {
                    try {
                        progressDialog.dismiss();
                    } catch (Throwable e) {
                        // may be we dont need to do this, but its seems safe
                    }

                    Utilities.toast(act, getResources().getString(R.string.gagal_memuat_pesan));
                }
            };

             // prescription orders use their own endpoint, cart and reorder use the cart
             if (!this.act.getMode().equalsIgnoreCase(NewOrder_Activity.MODE_CART) && !this.act.getMode().equalsIgnoreCase(NewOrder_Activity.MODE_REORDER)) {
                 // Any mode other than cart and reorder, not only prescription, takes this branch.
                 API.newPrescriptionOrder(o, this.prescription, purchaseCallback, purchaseError);
             } else {
                 API.newOrder(o, this.cart, purchaseCallback, purchaseError);
             }
        }

    }

    /**
     * Sends the checkout steps first, then one purchase hit listing every order item with its
     * price, plus revenue, tax, shipping and coupon. Any error is only logged, so an analytics
     * failure does not reach the purchase callback.
     */
    private void sendAnalytics(Order o) {
        sendAnalytics_checkout(o);
        try {
            ArrayList<Product> products = new ArrayList<>();
            for (int i = 0; i < o.items.size(); i++) {
                Order.OrderItem oi = o.items.get(i);

                // The sale price wins when above zero; with sale 0 and regular 15000 the reported
                // price is 15000.
                Float price = (oi.salePrice > 0 ? oi.salePrice : oi.regularPrice);
                products.add(new Product()
                        .setId(oi.sku)
                        .setName(oi.name)
                        .setCategory(oi.category)
                        .setBrand(oi.brand)
                        .setVariant(oi.variant)
                        .setPrice(price)
                        .setCouponCode(o.details.coupon)
                        .setQuantity(oi.quantity)
                );
            }
            ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                    .setTransactionId(o.details.purchaseOrderId)
                    .setTransactionRevenue(o.details.total)
                    .setTransactionTax(o.details.tax)
                    .setTransactionShipping(o.details.shippingFee)
                    .setTransactionCouponCode(o.details.coupon);

            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
            for (int i = 0; i < products.size(); i++) {
                builder.addProduct(products.get(i));
            }
            // The purchase goes out as a screen view on the "transaction" screen carrying the
            // product list and the purchase action.
            builder.setProductAction(productAction);
            mTracker.setScreenName("transaction");
            mTracker.send(builder.build());

        } catch (Throwable t) {
            Log.d("analytics", "Error send analytics " + t.toString());
        }
    }

    /**
     * Sends two checkout events: step 2 with the payment text and step 3 with the shipping method
     * name.
     */
    private void sendAnalytics_checkout(Order o) {
        try {
            ProductAction productAction = new ProductAction(ProductAction.ACTION_CHECKOUT);
            productAction.setCheckoutStep(2);
            productAction.setCheckoutOptions(o.details.payment);

            // Checkout steps are sent as events, with the tracker's screen name set before each
            // send.
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().setProductAction(productAction);
            mTracker.setScreenName("checkoutStep2");
            mTracker.send(builder.build());

            Log.d("checkout ","payment "+o.details.payment);
            Log.d("checkout ","shipping "+o.details.shippingMethod);

            productAction = new ProductAction(ProductAction.ACTION_CHECKOUT);
            productAction.setCheckoutStep(3);
            productAction.setCheckoutOptions(o.details.shippingMethod);

            builder = new HitBuilders.EventBuilder().setProductAction(productAction);
            mTracker.setScreenName("checkoutStep3");
            mTracker.send(builder.build());

        } catch (Throwable t) {
            Log.e("analytics", t.toString());
        }
    }

    /**
     * Loads provinces, cities or districts, chosen by type, into the matching list and replaces
     * its contents. Returns without any request while the shared dialog is showing.
     */
    private void getLocation(final String type, String id_) {
        // a request is already in progress
        if(progressDialog != null && progressDialog.isShowing())
            return;
        progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.progress_dialog_please_wait));

        API.getLocation(type, id_, new ResponseCallback() {
            @Override
            public int doAction(String response, int statusCode) {
                try {
                    progressDialog.dismiss();
                    // The list is cleared before parsing, so a reply that is not "ok" leaves it
                    // empty and the next sheet shows no items.
                    if(type.equals("province")){
                        provinsiList.clear();
                    }else if(type.equals("city")){
                        kotaList.clear();
                    }else if(type.equals("district")){
                        kecamatanList.clear();
                    }
                    JSONObject jsonResponse = new JSONObject(response);
                    String status = jsonResponse.getString("status");
                    if (status.equals("ok")) {
                        JSONArray city = jsonResponse.getJSONArray("data");
                        for(int i=0;i<city.length();i++){
                            JSONObject jsonObject = city.getJSONObject(i);

                            if(type.equals("province")){
                                provinsiList.add(new Location(jsonObject));
                            }else if(type.equals("city")){
                                kotaList.add(new Location(jsonObject));
                            }else if(type.equals("district")){
                                kecamatanList.add(new Location(jsonObject));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse failures, including a missing status, end here; the list then holds
                    // only the entries added before the failure.
                    Utilities.toast(getActivity(), "Terjadi kesalahan pada server, Mohon mencoba kembali");
                }
                return statusCode;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                // The list is only cleared in the success callback, so after a failed request it
                // keeps its previous entries.
                progressDialog.dismiss();
                Utilities.toast(getActivity(), getResources().getString(R.string.error_connection));
            }
        });

    }



    /*
       Builds the shipping method sheet for the selected payment type
     */
    public void setShippingText(){
        // Each sheet item is added with its list position as id, so the listener's i is the
        // position in onlineList or codeList.
        bottomSheetBulder = new BottomSheet.Builder(act).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String code = "";
                String codeForCheckShipping = "";
                // The two payment boxes exclude each other, so at most one branch runs; with
                // neither ticked, both codes stay empty.
                if(checkBox_online.isChecked()){
                    txtShippingMethod.setText(onlineList.get(i).name);
                    tvInfoShippingMethod.setText(onlineList.get(i).desc);
                    tvInfoShippingMethod.setVisibility(View.VISIBLE);
                    code = onlineList.get(i).code;
                    codeForCheckShipping = onlineList.get(i).kurir;
                }
                if(checkBox_cod.isChecked()){
                    txtShippingMethod.setText(codeList.get(i).name);
                    tvInfoShippingMethod.setText(codeList.get(i).desc);
                    tvInfoShippingMethod.setVisibility(View.VISIBLE);
                    code = codeList.get(i).code;
                    codeForCheckShipping = codeList.get(i).kurir;
                }
                scrollDown();

                // The chosen code is kept for the order, then the price is fetched for the current
                // address with the method's courier and type code.
                shippingCode = code;

                getShippingPrice(txtProvinsi.getText().toString(), txtKota.getText().toString(), txtKecamatan.getText().toString(), codeForCheckShipping,code);
            }
        });

        if(checkBox_online.isChecked()){
            for(int i=0;i<onlineList.size();i++){
                bottomSheetBulder.sheet(i,onlineList.get(i).name);
            }
        }
        else if(checkBox_cod.isChecked()){
            for(int i=0;i<codeList.size();i++){
                bottomSheetBulder.sheet(i,codeList.get(i).name);
            }
        }
    }

    public void setProvince(){
        // Picking a province requests its cities and resets the city, district and shipping method
        // texts, hiding the payment, shipping and price sections, since the earlier options no
        // longer apply.
        bottomSheetBulder = new BottomSheet.Builder(act).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                txtProvinsi.setText(provinsiList.get(i).name);
                getLocation("city", provinsiList.get(i).id_);

                // The district list is emptied now; the city list is replaced when the city reply
                // arrives.
                kecamatanList.clear();
                txtKota.setText("Pilih Kota");
                txtKecamatan.setText("Pilih Kecamatan");
                txtShippingMethod.setText("Pilih Metode Pengiriman");
                hidePengiriman();
                hideCheckbox();
                hideInfo();
            }
        });

        for(int i=0;i<provinsiList.size();i++){
            bottomSheetBulder.sheet(i,provinsiList.get(i).name);
        }
    }

    public void setKota(){
        // Picking a city requests its districts and resets the district and every section after
        // it.
        bottomSheetBulder = new BottomSheet.Builder(act).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                txtKota.setText(kotaList.get(i).name);
                getLocation("district", kotaList.get(i).id_);
                txtKecamatan.setText("Pilih Kecamatan");
                hidePengiriman();
                hideCheckbox();
                hideInfo();
            }
        });

        for(int i=0;i<kotaList.size();i++){
            bottomSheetBulder.sheet(i,kotaList.get(i).name);
        }
    }

    public void setKecamatan(){
        // Picking a district requests the payment and shipping options for the full address.
        bottomSheetBulder = new BottomSheet.Builder(act).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                txtKecamatan.setText(kecamatanList.get(i).name);
                getShippingInfo(txtProvinsi.getText().toString(), txtKota.getText().toString(), txtKecamatan.getText().toString());
            }
        });

        for(int i=0;i<kecamatanList.size();i++){
            bottomSheetBulder.sheet(i,kecamatanList.get(i).name);
        }
    }

    /**
     * Maps the field's display text back to "M" or "F"; any other text, such as an empty field,
     * gives null, which createOrderFromInput treats as not chosen.
     */
    private String getGender(TextView selection){
        String selfName = null;
        switch (selection.getText().toString()){
            case TXT_GENDER_M: selfName = "M"; break;
            case TXT_GENDER_F: selfName = "F"; break;
        }
        return selfName;
    }


    /**
     * Shows the shared dialog unless it is already showing; any error is ignored.
     */
    private void showLoadingDialog(){
        try {
            if(progressDialog == null || !progressDialog.isShowing())
                progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.progress_dialog_please_wait));
        } catch (Throwable t) {

        }
    }

    /**
     * Dismisses the shared dialog; any error from this is swallowed.
     */
    private void hideLoadingDialog(){
        try {
            if(progressDialog != null || progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Throwable t) {

        }
    }



    /**
     * Fetches payment and shipping options for a full address. On an "ok" reply with data it
     * replaces both option lists, resets the payment, shipping and price sections and then shows
     * the payment boxes; a reply that is not "ok" shows the server message.
     */
    private void getShippingInfo(String provinsi, String kota, String kecamatan) {
        showLoadingDialog();
        API.getShippingInfo(provinsi,kota,kecamatan, new ResponseCallback() {
            @Override
            public int doAction(String response,int statusCode) {
                hideLoadingDialog();
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String status = jsonResponse.getString("status");
                    if (status.equals("ok")) {
                        if(!jsonResponse.isNull("data")){
                            JSONObject dataObject = jsonResponse.getJSONObject("data");
                            // Both arrays must be present; otherwise the JSONException is only
                            // logged and both lists keep their old contents.
                            JSONArray online = dataObject.getJSONArray("online");
                            JSONArray cod = dataObject.getJSONArray("cod");

                            onlineList.clear();
                            codeList.clear();

                            for(int i=0;i<online.length();i++){
                                JSONObject jsonObject = online.getJSONObject(i);
                                onlineList.add(new ShippingMethodModel(jsonObject));
                            }
                            for(int i=0;i<cod.length();i++){
                                JSONObject jsonObject = cod.getJSONObject(i);

                                codeList.add(new ShippingMethodModel(jsonObject));
                            }
                            hideInfo();
                            hideCheckbox();
                            hidePengiriman();
                            // showCheckbox runs last, after the lists are filled, because it hides
                            // any payment option whose list is empty.
                            showCheckbox();
                        }

                    } else {
                        // A reply that is not "ok" is expected to carry a message; without one the
                        // JSONException is only logged.
                        String message = jsonResponse.getString("message");

                        Utilities.toast(getActivity(), message);
                    }
                } catch (JSONException e) {
                    Log.d("response", e.toString());
                }
                return statusCode;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                // Only closes the dialog; no message is shown when this request fails.
                try {
                    hideLoadingDialog();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the price lines for the address and chosen method, refills priceList in place and
     * shows the price section. A reply that is not "ok", or has null data, leaves the old lines
     * and the section as they were.
     */
    private void getShippingPrice(String provinsi, String kota, String kecamatan, String kurir, String kodeJenis) {

        showLoadingDialog();
        API.getShippingPrice(provinsi, kota, kecamatan,kurir,kodeJenis, new ResponseCallback() {
            @Override
            public int doAction(String response,int statusCode) {
                hideLoadingDialog();

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String status = jsonResponse.getString("status");
                    if (status.equals("ok")) {
                        if(!jsonResponse.isNull("data")){
                            // Cleared only once data is present, so a reply without data keeps the
                            // previous lines.
                            priceList.clear();
                            JSONArray order = jsonResponse.getJSONArray("data");

                            for(int i=0;i<order.length();i++){
                                JSONObject jsonObject = order.getJSONObject(i);
                                priceList.add(new OrderPrice(jsonObject));
                            }
                            // The adapter holds this same list, so a notify is enough to redraw
                            // it.
                            price_adapter.notifyDataSetChanged();
                            showInfo();
                        }

                    }
                } catch (JSONException e) {
                    Log.d("response", e.toString());
                }
                return statusCode;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                try {
                    hideLoadingDialog();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Makes the two payment boxes exclusive: ticking one unticks the other, which fires that box's
     * listener too, so handleCheckbox runs for both changes.
     */
    private void setNaviagation_checkbox() {

        checkBox_online.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(checkBox_online.isChecked()){
                    checkBox_cod.setChecked(false);
                }
                handleCheckbox();
            }
        });

        checkBox_cod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if(checkBox_cod.isChecked()){
                    checkBox_online.setChecked(false);
                }
                handleCheckbox();
            }
        });
    }

    /**
     * A ticked payment type shows the shipping method section after hidePengiriman has reset it,
     * so switching payment type clears any chosen method and code; with neither ticked, shipping
     * and price stay hidden.
     */
    private void handleCheckbox(){
        if(checkBox_cod.isChecked() || checkBox_online.isChecked()){
            hideInfo();
            hidePengiriman();
            showPengiriman();
        }
        else{
            hideInfo();
            hidePengiriman();
        }
    }

    /**
     * Each hide and show helper scrolls to the bottom afterwards so the section just changed stays
     * in view.
     */
    private void hideInfo(){
        lnInfo.setVisibility(View.GONE);
        scrollDown();
    }
    /**
     * Resets the method text and code as well as hiding the section, so a hidden shipping section
     * never keeps an old choice.
     */
    private void hidePengiriman(){
        rlMetodePeniriman.setVisibility(View.GONE);
        txtShippingMethod.setText("Pilih Metode Pengiriman");
        shippingCode = "";
        tvInfoShippingMethod.setVisibility(View.GONE);
        tvInfoShippingMethod.setText("");
        scrollDown();
    }
    /**
     * Unticking a ticked box fires its listener, which in turn hides the shipping and price
     * sections.
     */
    private void hideCheckbox(){
        lnCheckBox.setVisibility(View.GONE);
        checkBox_cod.setChecked(false);
        checkBox_online.setChecked(false);
        scrollDown();
    }
    private void showInfo(){
        lnInfo.setVisibility(View.VISIBLE);
        scrollDown();
    }
    private void showPengiriman(){
        rlMetodePeniriman.setVisibility(View.VISIBLE);
        scrollDown();
    }
    /**
     * Shows the payment section with only the options that have at least one shipping method; an
     * empty cod list, for example, hides the cash-on-delivery box and its label.
     */
    private void showCheckbox(){
        lnCheckBox.setVisibility(View.VISIBLE);
        if(codeList.size() <= 0){
            checkBox_cod.setVisibility(View.GONE);
            tv_checkBox_cod.setVisibility(View.GONE);
        }else{
            checkBox_cod.setVisibility(View.VISIBLE);
            tv_checkBox_cod.setVisibility(View.VISIBLE);
        }

        if(onlineList.size() <= 0){
            checkBox_online.setVisibility(View.GONE);
            tv_checkBox_online.setVisibility(View.GONE);
        }else{
            checkBox_online.setVisibility(View.VISIBLE);
            tv_checkBox_online.setVisibility(View.VISIBLE);
        }
        scrollDown();
    }
    /**
     * Posted to the view's queue so the scroll runs after pending layout changes from visibility
     * updates and reaches the new bottom.
     */
    private void scrollDown(){
        scroll.post(new Runnable() {
            @Override
            public void run() {
                scroll.fullScroll(scroll.FOCUS_DOWN);
            }
        });
    }
}
