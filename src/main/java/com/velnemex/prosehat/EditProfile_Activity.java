/*
 * Runs the screen where a signed-in user edits their profile details or changes their password. On
 * creation it fetches the profile through API.getProfile, caches the result as a User in
 * SharedPreference, fills the form from that cache, and then loads the province, city and district
 * lists that back three cascading bottom-sheet pickers. Every network call shares one
 * ProgressDialog, and a new request starts only while no dialog is showing. The passwordMode flag
 * switches between the profile form and the password form. Back and Up either leave the screen or
 * return from the password form to the profile form. Both forms are checked locally before
 * updateProfile or changePassword is sent.
 */
package com.velnemex.prosehat;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.velnemex.prosehat.app.AnalyticsApplication;
import com.velnemex.prosehat.model.Cart;
import com.velnemex.prosehat.model.Location;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single activity holds both the profile form and the password form, and firstCondition and
 * secondCondition switch between them by changing which views are visible.
 */
public class EditProfile_Activity extends AppCompatActivity {

    /**
     * These fields are left package-private while most others are private; the maps in getProfile
     * fill the profile inputs, and the password inputs are read only by the change-password click
     * handler.
     */
    EditText fullNameInput, phoneInput, emailInput, addressInput, oldPasswordInput, newPasswordInput, confirmPasswordInput;
    private Button btnChangeCondition, btnChangePassword, btnSave;
    private ProgressDialog progressDialog;
    private LinearLayout llPassword, llTitleDataDiri, llTitlePassword;
    private TextView tvYourPassword;
    /**
     * True while the password form is showing. onBackPressed and the Up button read it to decide
     * whether to finish the activity or only switch back to the profile form.
     */
    boolean passwordMode;
    private AnalyticsApplication application;
    private Tracker mTracker;
    private Cart cart;
    RelativeLayout containerLayout;

    //Menu item
    RelativeLayout cartActionView;
    ImageView cartIcon;
    private TextView cartCount;
    /**
     * A new builder is made on each picker tap by setProvince, setKota or setKecamatan, so the
     * sheet always lists the current contents of the matching list. It is null until the first
     * tap.
     */
    private BottomSheet.Builder bottomSheetBulder;
    private TextView txtKota, txtKecamatan, txtProvinsi;
    /**
     * provinsiList, kotaList and kecamatanList are filled by getLocation and getPopulate_Location
     * and read by the pickers. A picker row's index equals the list index, because each sheet item
     * is added with its position as its id.
     */
    private ArrayList<Location> provinsiList = new ArrayList<Location>();
    private ArrayList<Location> kotaList = new ArrayList<Location>();
    private ArrayList<Location> kecamatanList = new ArrayList<Location>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or every lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Turns on the toolbar Up arrow. Taps on it arrive in onOptionsItemSelected as
        // android.R.id.home and are handled the same way as Back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Obtain the shared Tracker instance
        application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        fullNameInput = (EditText) findViewById(R.id.edtFullname);
        phoneInput = (EditText) findViewById(R.id.edtPhone);
        emailInput = (EditText) findViewById(R.id.edtEmail);
        addressInput = (EditText) findViewById(R.id.edtAddress);
        oldPasswordInput = (EditText) findViewById(R.id.edtOldPassword);
        newPasswordInput = (EditText) findViewById(R.id.edtNewPassword);
        confirmPasswordInput = (EditText) findViewById(R.id.edtConfPassword);
        tvYourPassword = (TextView) findViewById(R.id.tvYourPassword);
        llPassword = (LinearLayout) findViewById(R.id.llPass);
        llTitleDataDiri = (LinearLayout) findViewById(R.id.llTitleDataDiri);
        llTitlePassword = (LinearLayout) findViewById(R.id.llTitlePassword);
        btnChangeCondition = (Button) findViewById(R.id.btnChange);
        btnChangePassword = (Button) findViewById(R.id.btnChangePassword);
        btnSave = (Button) findViewById(R.id.btnSave);

        containerLayout = (RelativeLayout) findViewById(R.id.rlContainer);
        // The screen opens on the profile form. The password views are expected to start hidden in
        // the layout, since secondCondition is not called here.
        passwordMode = false;

        txtProvinsi = (TextView) findViewById(R.id.order_txt_provinsi);
        txtKota = (TextView) findViewById(R.id.order_txt_kota);
        txtKecamatan = (TextView) findViewById(R.id.order_txt_kecamatan);

        // Each location listener rebuilds the sheet from its current list before showing it. If
        // the list is still empty, for example while the city request is pending, the sheet opens
        // with no rows.
        final View.OnClickListener getProv = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setProvince();
                bottomSheetBulder.show();
            }
        };

        final View.OnClickListener getKota = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKota();
                bottomSheetBulder.show();
            }
        };

        final View.OnClickListener getKecamatan = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKecamatan();
                bottomSheetBulder.show();
            }
        };

        txtProvinsi.setOnClickListener(getProv);
        txtKota.setOnClickListener(getKota);
        txtKecamatan.setOnClickListener(getKecamatan);



        // Starts the load chain: the profile fetch finishes by calling either getLocation or
        // setLocation, which fill the location lists.
        getProfile();

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentType("Screen")
                .putContentName("Edit Profile"));
        Utilities.track("EDIT_PROFILE", null);

        // Switches to the password form. The entered profile values stay in their fields while
        // hidden.
        btnChangeCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstCondition();
            }
        });

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPassword = oldPasswordInput.getText().toString();
                String newPassword = newPasswordInput.getText().toString();
                String confirmPassword = confirmPasswordInput.getText().toString();

                // Every check runs before the result is used, so all invalid fields show their
                // errors at once rather than only the first one.
                boolean isValid = true;

                if (TextUtils.isEmpty(oldPassword)) {
                    oldPasswordInput.setError(getResources().getString(R.string.masukan_pass_lama));
                    isValid = false;
                }

                if (TextUtils.isEmpty(newPassword)) {
                    newPasswordInput.setError(getResources().getString(R.string.masukan_pass_baru));
                    isValid = false;
                } else if (newPassword.length() < 6) {
                    newPasswordInput.setError(getResources().getString(R.string.pass_length));
                    isValid = false;
                } else if (!newPassword.equals(confirmPassword)){
                    confirmPasswordInput.setError(getResources().getString(R.string.pass_tidak_sama));
                    isValid = false;
                }

                if (isValid) {
                    changePassword(oldPassword, newPassword, confirmPassword);
                    Utilities.track("EDIT_PROFILE_CHANGE_PASSWORD", null);
                }
            }
        });

        // The three location texts are taken from the picker labels, so what the server receives
        // is the displayed name, not a location id.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fullName = fullNameInput.getText().toString();
                String phone = phoneInput.getText().toString();
                String email = emailInput.getText().toString();
                String address = addressInput.getText().toString();
                String provinsi = txtProvinsi.getText().toString();
                String kota = txtKota.getText().toString();
                String kecamatan = txtKecamatan.getText().toString();

                boolean isValid = true;

                if (TextUtils.isEmpty(fullName)) {
                    fullNameInput.setError(getResources().getString(R.string.masukkan_nama_lengkap));
                    isValid = false;
                }

                if (TextUtils.isEmpty(phone)) {
                    phoneInput.setError(getResources().getString(R.string.masukkan_no_hp));
                    isValid = false;
                }

                if (TextUtils.isEmpty(email)) {
                    emailInput.setError(getResources().getString(R.string.masukkan_email));
                    isValid = false;
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailInput.setError(getResources().getString(R.string.validasi_format_email));
                    isValid = false;
                }

                if (TextUtils.isEmpty(address)) {
                    addressInput.setError(getResources().getString(R.string.masukkan_alamat));
                    isValid = false;
                }

                // The location labels hold these placeholder texts until a choice is made, and
                // choosing a province or city resets the lower levels to them. Saving is therefore
                // blocked until all three levels have been picked again.
                if (txtProvinsi.getText().toString().equals("Pilih Provinsi")) {
                    txtProvinsi.setError(getResources().getString(R.string.masukkan_alamat_province));
                    isValid = false;
                }

                // A TextView error icon can be easy to miss, so the city and district errors are
                // also shown as a toast.
                if (txtKota.getText().toString().equals("Pilih Kota")) {
                    txtKota.setError(getResources().getString(R.string.masukkan_alamat_city));
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.masukkan_alamat_city), Toast.LENGTH_SHORT).show();
                    isValid = false;
                }

                if (txtKecamatan.getText().toString().equals("Pilih Kecamatan")) {
                    txtKecamatan.setError(getResources().getString(R.string.masukkan_alamat_distrinct));
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.masukkan_alamat_distrinct), Toast.LENGTH_SHORT).show();
                    isValid = false;
                }

                // The analytics event is logged whenever the request is attempted, even if
                // updateProfile then drops it because of no connection or an open dialog.
                if (isValid) {
                    updateProfile(fullName, phone, email, address, provinsi, kota, kecamatan);
                    Utilities.track("EDIT_PROFILE_SAVE", null);
                }
            }
        });
    }

    /**
     * Loads one level of the location hierarchy. type must be "province", "city" or "district",
     * and id is the parent's id_, with "0" used for the top-level province list. The result
     * replaces only the list that matches type.
     */
    private void getLocation (final String type, String id) {
        // While a dialog is showing another request is pending, so this call is silently skipped.
        // A picker choice made during a pending load therefore does not fetch its child level.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(EditProfile_Activity.this, null, getString(R.string.progress_dialog_please_wait));
            API.getLocation(type, id, new ResponseCallback() {
                @Override
                public int doAction (String data, int status) {
                    try {
                        // The dialog is closed before parsing, so it goes away even when parsing
                        // then throws and the error toast is shown.
                        progressDialog.dismiss();
                        // The target list is emptied before the status is checked, so a response
                        // that is not "ok" leaves that level empty rather than stale.
                        if (type.equals("province")) {
                            provinsiList.clear();
                        } else if (type.equals("city")) {
                            kotaList.clear();
                        } else if (type.equals("district")) {
                            kecamatanList.clear();
                        }
                        JSONObject jsonObjectReturn = new JSONObject(data);
                        // The response is expected to be an object with a "status" string and,
                        // when that is "ok", a "data" array. Each array element becomes a
                        // Location.
                        if (jsonObjectReturn.getString("status").equals("ok")) {
                            JSONArray jsonArray = jsonObjectReturn.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (type.equals("province")) {
                                    provinsiList.add(new Location(jsonObject));
                                } else if (type.equals("city")) {
                                    kotaList.add(new Location(jsonObject));
                                } else if (type.equals("district")) {
                                    kecamatanList.add(new Location(jsonObject));
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception in this block, such as unparseable data, a missing key or
                        // a bad element, ends here. Lists already partly filled keep the entries
                        // added before the failure.
                        Utilities.toast(EditProfile_Activity.this, "Terjadi kesalahan pada server, Mohon mencoba kembali");
                    }
                    return status;
                }
            }, new ErrorCallback() {
                @Override
                public void doAction() {
                    progressDialog.dismiss();
                    Utilities.toast(EditProfile_Activity.this, getResources().getString(R.string.error_connection));
                }
            });
        }
    }

    /**
     * Restores all three picker lists in one request for a saved province, city and district. It
     * is used when the cached profile already has all three values.
     */
    private void getPopulate_Location (String idProv, String idCity, String idDistrict) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(EditProfile_Activity.this, null, getString(R.string.progress_dialog_please_wait));
            API.populateLocation(idProv, idCity, idDistrict, new ResponseCallback() {
                @Override
                public int doAction (String data, int status) {
                    try {
                        progressDialog.dismiss();
                        // All three lists are cleared together because this response replaces the
                        // whole hierarchy, unlike getLocation, which replaces one level.
                        provinsiList.clear();
                        kotaList.clear();
                        kecamatanList.clear();
                        JSONObject jsonObjectReturn = new JSONObject(data);
                        if (jsonObjectReturn.getString("status").equals("ok")) {
                            JSONObject jsonData = jsonObjectReturn.getJSONObject("data");
                            // The lists are read from data.ref.provinces, data.ref.cities and
                            // data.ref.districts. A missing array throws and leaves the lists that
                            // were cleared above empty.
                            JSONObject JSONref = jsonData.getJSONObject("ref");
                            JSONArray jsonProvArray = JSONref.getJSONArray("provinces");
                            JSONArray jsonCityArray = JSONref.getJSONArray("cities");
                            JSONArray jsonDistrictArray = JSONref.getJSONArray("districts");
                            for (int i = 0; i < jsonProvArray.length(); i++) {
                                JSONObject jsonObject = jsonProvArray.getJSONObject(i);
                                provinsiList.add(new Location(jsonObject));
                            }
                            for (int j = 0; j < jsonCityArray.length(); j++) {
                                JSONObject jsonObject = jsonCityArray.getJSONObject(j);
                                kotaList.add(new Location(jsonObject));
                            }
                            for (int k = 0; k < jsonDistrictArray.length(); k++) {
                                JSONObject jsonObject = jsonDistrictArray.getJSONObject(k);
                                kecamatanList.add(new Location(jsonObject));
                            }
                        }
                    } catch (Exception e) {
                        Utilities.toast(EditProfile_Activity.this, "Terjadi kesalahan pada server, Mohon mencoba kembali");
                    }
                    return status;
                }
            }, new ErrorCallback() {
                @Override
                public void doAction() {
                    progressDialog.dismiss();
                    Utilities.toast(EditProfile_Activity.this, getResources().getString(R.string.error_connection));
                }
            });
        }
    }

    /**
     * Builds the province sheet. Picking a row shows its name, starts loading that province's
     * cities, and resets the city and district levels.
     */
    public void setProvince () {
        bottomSheetBulder = new BottomSheet.Builder(this).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                txtProvinsi.setText(provinsiList.get(which).name);
                // getLocation clears kotaList only when its response arrives. Until then the city
                // picker still shows the previous province's cities.
                getLocation("city", provinsiList.get(which).id_);
                // Resetting to the placeholders makes the save validation fail until a city and a
                // district are chosen again under the new province.
                txtKota.setText("Pilih Kota");
                txtKecamatan.setText("Pilih Kecamatan");
                // The district list is emptied at once because its entries belonged to the old
                // city, which no longer applies.
                kecamatanList.clear();
            }
        });
        // Row ids run 0 to size minus 1, so the which value passed to the listener indexes
        // straight into provinsiList.
        for (int i = 0; i < provinsiList.size(); i++) {
            bottomSheetBulder.sheet(i, provinsiList.get(i).name);
        }
    }

    /**
     * Builds the city sheet. Picking a city loads its districts and resets the district label to
     * its placeholder.
     */
    public void setKota () {
        bottomSheetBulder = new BottomSheet.Builder(this).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                txtKota.setText(kotaList.get(which).name);
                getLocation("district", kotaList.get(which).id_);
                txtKecamatan.setText("Pilih Kecamatan");
            }
        });
        for (int i = 0; i < kotaList.size(); i++) {
            bottomSheetBulder.sheet(i, kotaList.get(i).name);
        }
    }

    /**
     * The district is the last level, so picking one only sets the label and starts no further
     * request.
     */
    public void setKecamatan () {
        bottomSheetBulder = new BottomSheet.Builder(this).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                txtKecamatan.setText(kecamatanList.get(which).name);
            }
        });
        for (int i = 0; i < kecamatanList.size(); i++) {
            bottomSheetBulder.sheet(i, kecamatanList.get(i).name);
        }
    }

    /**
     * Shows the saved location values in the three labels, then loads the full list hierarchy so
     * the pickers can be reopened without choosing from the top.
     */
    private void setLocation (String provinsi, String kota, String kecamatan) {
        txtProvinsi.setText(provinsi);
        txtKota.setText(kota);
        txtKecamatan.setText(kecamatan);
        // The displayed values are passed as the ids for populateLocation, so the server call
        // relies on these saved profile fields being in the form that request accepts.
        getPopulate_Location(provinsi, kota, kecamatan);
    }

    /**
     * Shows the password form and hides the profile title, the profile save button and the switch
     * button. Setting passwordMode makes Back return to the profile form instead of closing the
     * screen.
     */
    private void firstCondition () {
        btnChangePassword.setVisibility(View.VISIBLE);
        llTitlePassword.setVisibility(View.VISIBLE);
        llPassword.setVisibility(View.VISIBLE);
        llTitleDataDiri.setVisibility(View.GONE);
        tvYourPassword.setVisibility(View.GONE);
        btnChangeCondition.setVisibility(View.GONE);
        btnSave.setVisibility(View.GONE);
        passwordMode = true;
    }

    /**
     * The exact reverse of firstCondition. It restores the profile form and clears passwordMode,
     * so the next Back press finishes the activity.
     */
    private void secondCondition (){
        llTitleDataDiri.setVisibility(View.VISIBLE);
        llTitlePassword.setVisibility(View.GONE);
        tvYourPassword.setVisibility(View.VISIBLE);
        btnChangeCondition.setVisibility(View.VISIBLE);
        btnSave.setVisibility(View.VISIBLE);
        btnChangePassword.setVisibility(View.GONE);
        llPassword.setVisibility(View.GONE);
        passwordMode = false;
    }

    /**
     * Called when the profile request returns 401. It opens the login screen and finishes this
     * one, so the user does not come back here to an unauthenticated form.
     */
    public void requireLogin() {
        Intent intent = new Intent(EditProfile_Activity.this, Login_Activity.class);
        // The "mode" extra tells Login_Activity which screen started the login.
        intent.putExtra("mode", "editProfile");
        startActivity(intent);
        finish();
    }

    /**
     * Fetches the current profile, refreshes the cached User, fills the form and then starts the
     * location load. Its request and every later one share progressDialog.
     */
    private void getProfile() {
        // When offline, only a toast appears and the form stays empty, with no retry.
        if (Utilities.isOnline()) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(EditProfile_Activity.this, null, getString(R.string.progress_dialog_please_wait));
                API.getProfile(new ResponseCallback() {
                    @Override
                    public int doAction(String data, int status) {
                        try {
                            progressDialog.dismiss();
                            // A 401 status is checked before the body, so an expired session goes
                            // to login even when the body is empty.
                            if (status == 401) {
                               requireLogin();
                            } else if (data != null) {
                                Gson gson = new GsonBuilder().create();
                                // Parsing into Object.class makes Gson return nested
                                // LinkedTreeMaps for JSON objects, strings and Booleans for those
                                // JSON types. The casts below depend on that mapping, and a value
                                // of another type throws ClassCastException, which the catch turns
                                // into the server-error toast.
                                LinkedTreeMap<String, Object> response0 = (LinkedTreeMap<String, Object>) gson.fromJson(data, Object.class);
                                String resStatus = (String) response0.get("status");
                                // A null or missing status throws a NullPointerException here and
                                // goes to the catch. A status other than "error" or "ok" skips
                                // both branches and falls through to the cached data.
                                if (resStatus.equalsIgnoreCase("error")) {
                                    String resMsg = (String) response0.get("message");
                                    Utilities.toast(EditProfile_Activity.this, resMsg);
                                } else if (resStatus.equalsIgnoreCase("ok")) {
                                    LinkedTreeMap<String, Object> user0 = (LinkedTreeMap<String, Object>) response0.get("user");

                                    User user = new User();
                                    user.name = (String)user0.get("fullname");
                                    user.email = (String)user0.get("email");
                                    user.gender = (String)user0.get("gender");
                                    user.birth = (String)user0.get("birth");
                                    user.phone = (String)user0.get("phone");
                                    user.address = (String)user0.get("address");
                                    // Each value read from the response has to match the type it
                                    // is cast to, so a non-boolean "verified" throws here and goes
                                    // to the catch.
                                    user.verified = (Boolean)user0.get("verified");
                                    user.province = (String)user0.get("province");
                                    user.city = (String)user0.get("city");
                                    user.district = (String)user0.get("district");
                                    // The new User replaces the cached copy under the user_data
                                    // key, which the read just below and other screens use.
                                    SharedPreference.Save(EditProfile_Activity.this, getResources().getString(R.string.user_data), user);
                                }

                                // The form is filled from the cache, not from the response, so
                                // after an "error" status it still shows whatever profile was
                                // saved before.
                                User user = (User) SharedPreference.Get(EditProfile_Activity.this, getResources().getString(R.string.user_data), User.class);
                                if (user != null) {
                                    fullNameInput.setText(user.name);
                                    phoneInput.setText(user.phone);
                                    emailInput.setText(user.email);
                                    addressInput.setText(user.address);
                                }

                                // If any of the three location parts is missing, the chain starts
                                // fresh from the province list. Otherwise the saved selection and
                                // its lists are restored.
                                if (user == null || TextUtils.isEmpty(user.province) || TextUtils.isEmpty(user.city) || TextUtils.isEmpty(user.district)) {
                                    // progressDialog was dismissed at the top of this callback, so
                                    // the nested request here passes the showing check and runs.
                                    getLocation("province", "0");
                                } else {
                                    setLocation(user.province, user.city, user.district);
                                }
                            }
                        } catch (Exception e) {
                            Utilities.toast(EditProfile_Activity.this, "Terjadi kesalahan pada server, Mohon mencoba kembali");
                        }
                        return status;
                    }
                }, new ErrorCallback() {
                    @Override
                    public void doAction() {
                        progressDialog.dismiss();
                        Utilities.toast(EditProfile_Activity.this, getResources().getString(R.string.error_connection));
                    }
                });
            }
        } else {
            Utilities.toast(this, getResources().getString(R.string.error_connection));
        }
    }

    /**
     * Sends the edited profile. On "ok" it overwrites the cached User with the server's copy, so
     * other screens see the saved values.
     */
    private void updateProfile(String fullName, String phone, String email, String address, String province, String city, String district) {
        if (Utilities.isOnline()) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(EditProfile_Activity.this, null, getString(R.string.progress_dialog_please_wait));
                API.updateProfile(fullName, phone, email, address, province, city, district, new ResponseCallback() {
                    @Override
                    public int doAction(String data, int status) {
                        // The dismiss comes before the try, so the dialog closes even when parsing
                        // fails.
                        progressDialog.dismiss();
                        try {
                            Gson gson = new GsonBuilder().create();
                            // A null data makes Gson return null, and the get that follows throws,
                            // which lands in the catch below. That exception is then reported to
                            // Crashlytics.
                            LinkedTreeMap<String, Object> response0 = (LinkedTreeMap<String, Object>) gson.fromJson(data, Object.class);
                            String resStatus = (String) response0.get("status");
                            if (resStatus.equalsIgnoreCase("error")) {
                                String resMsg = (String) response0.get("message");
                                Utilities.toast(EditProfile_Activity.this, resMsg);
                            } else if (resStatus.equalsIgnoreCase("ok")) {
                                LinkedTreeMap<String, Object> user0 = (LinkedTreeMap<String, Object>) response0.get("user");

                                User user = new User();
                                user.name = (String)user0.get("fullname");
                                user.email = (String)user0.get("email");
                                user.gender = (String)user0.get("gender");
                                user.birth = (String)user0.get("birth");
                                user.phone = (String)user0.get("phone");
                                user.address = (String)user0.get("address");
                                user.verified = (Boolean)user0.get("verified");
                                user.province = (String)user0.get("province");
                                user.city = (String)user0.get("city");
                                user.district = (String)user0.get("district");
                                // The cached profile is replaced only on success. After a failed
                                // save the cache keeps the previous values while the form still
                                // shows the edits.
                                SharedPreference.Save(EditProfile_Activity.this, getResources().getString(R.string.user_data), user);
                                Utilities.toast(EditProfile_Activity.this, getResources().getString(R.string.berhasil_update_profile));
                            }
                        } catch (Exception e) {
                            Crashlytics.getInstance().core.logException(e);
                            Utilities.toast(EditProfile_Activity.this, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        }
                        return status;
                    }
                }, new ErrorCallback() {
                    @Override
                    public void doAction() {
                        progressDialog.dismiss();
                        Utilities.toast(EditProfile_Activity.this, getResources().getString(R.string.gagal_update_profile));
                    }
                });
            }
        } else {
            Utilities.toast(this, getResources().getString(R.string.error_connection));
        }
    }

    /**
     * Sends the password change. confirmPassword has already been checked equal to newPassword by
     * the click handler, and is passed along for the server to check too.
     */
    private void changePassword(String oldPassword, String newPassword, String confirmPassword) {
        if (Utilities.isOnline()) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(EditProfile_Activity.this, null, getString(R.string.progress_dialog_please_wait));
                API.changePassword (oldPassword, newPassword, confirmPassword, new ResponseCallback() {
                    @Override
                    public int doAction(String data, int status) {
                        progressDialog.dismiss();
                        try {
                            Gson gson = new GsonBuilder().create();
                            LinkedTreeMap<String, Object> response0 = (LinkedTreeMap<String, Object>) gson.fromJson(data, Object.class);
                            String resStatus = (String) response0.get("status");
                            if (resStatus.equalsIgnoreCase("error")) {
                                String resMsg = (String) response0.get("message");
                                Utilities.toast(EditProfile_Activity.this, resMsg);
                            } else if (resStatus.equalsIgnoreCase("ok")) {
                                Utilities.toast(EditProfile_Activity.this, getResources().getString(R.string.berhasil_ganti_pass));
                                // The activity closes only on a successful change. An "error"
                                // status keeps the password form open with the server's message
                                // shown.
                                finish();
                            }
                        } catch (Exception e) {
                            Crashlytics.getInstance().core.logException(e);
                            Utilities.toast(EditProfile_Activity.this, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        }
                        return status;
                    }
                }, new ErrorCallback() {
                    @Override
                    public void doAction() {
                        progressDialog.dismiss();
                        Utilities.toast(EditProfile_Activity.this, getResources().getString(R.string.gagal_update_profile));
                    }
                });
            }
        } else {
            Utilities.toast(this, getResources().getString(R.string.error_connection));
        }
    }

    /**
     * Back inside the password form returns to the profile form instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (!passwordMode) {
            finish();
        } else {
            secondCondition();
        }
    }

    /**
     * Handles the Up button the same way as Back, plus the toolbar share action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int ID = item.getItemId();
        if (ID == android.R.id.home) {
            if (!passwordMode) {
                finish();
            } else {
                secondCondition();
            }
            // Returning true marks the item as handled so the default Up navigation does not also
            // run.
            return true;
        } else if (ID == R.id.action_btn_share) {
            // The share text comes from Utilities.getShareCouponText and is sent as plain text
            // through the system chooser. The same share is then logged to Answers, the Facebook
            // event logger and Google Analytics.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            String shareSubject = getResources().getString(R.string.share_subject);
            String shareText = Utilities.getShareCouponText();
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(sendIntent, "Share via"));

            Answers.getInstance().logShare(new ShareEvent()
                    .putContentName("Share Coupon"));

            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            logger.logEvent("Share Coupon");

            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Toolbar Menu")
                    .setAction("Tap")
                    .setLabel("Share")
                    .setNonInteraction(false)
                    .build());

            return true;
        }

        // Items other than home and share, including the cart item, go to the default handling.
        // The cart icon's taps are caught by its own action-view listener set in
        // onCreateOptionsMenu.
        return super.onOptionsItemSelected(item);
    }

    /**
     * A screen view is sent on every resume, including returns from other activities, not only on
     * first creation.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Google Analytics
        // Set screen name.
        // Where path is a String representing the screen name.
        mTracker.setScreenName("Edit Profile");
        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The cart item uses a custom action view, so its icon click and count label are wired up here
     * rather than through onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_toolbar_active, menu);

        // The menu item's action view is expected to be a RelativeLayout holding the cart icon and
        // the count views, or the cast fails.
        cartActionView = (RelativeLayout) MenuItemCompat.getActionView(menu.findItem(R.id.action_btn_cart));
        cartIcon = (ImageView) cartActionView.findViewById(R.id.action_btn_cart_icon);
        cartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditProfile_Activity.this, Cart_Html_Activity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing cart activity forward and closes the
                // activities above it instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Toolbar Menu")
                        .setAction("Tap")
                        .setLabel("Cart")
                        .setNonInteraction(false)
                        .build());
            }
        });

        cartCount = (TextView) cartActionView.findViewById(R.id.action_btn_cart_count);
        // The count is set only when the menu is built. Cart changes made elsewhere show here only
        // after the menu is inflated again.
        updateCartCount();

        return true;
    }

    /**
     * Shows how many items the saved cart holds. The null check covers calls made before the menu,
     * and so cartCount, exists.
     */
    private void updateCartCount() {
        if (cartCount != null) {
            cart = (Cart) SharedPreference.Get(this, getResources().getString(R.string.currentCart), Cart.class);
            if (cart == null) {
                cartCount.setText("0");
            } else {
                // The count is the number of entries in cart.items, so two of one product placed
                // as a single entry show as 1.
                cartCount.setText(String.valueOf(cart.items.size()));
            }
        }
    }

    /**
     * The navigation handlers below each open a top-level screen with FLAG_ACTIVITY_CLEAR_TOP, so
     * an instance already in the back stack is reused and the screens above it, this one included,
     * are closed.
     */
    public void onHomeTap(View view) {
        Intent intent = new Intent(this, Home_Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        Utilities.track("ARTICLE_TAP_ASK_PROSEHAT", null);

        // Google Analytics
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Main Nav")
                .setAction("Tap")
                .setLabel("Home")
                .setValue(1)
                .setNonInteraction(true)
                .build());
    }

    public void onArticlesIconTap(View view) {
        Intent intent = new Intent(this, InfoKesehatan_Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        Utilities.track("HOME_TAP_ASK_PROSEHAT", null);

        // Google Analytics
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Main Nav")
                .setAction("Tap")
                .setLabel("Artikel Kesehatan")
                .setValue(1)
                .setNonInteraction(true)
                .build());
    }

    public void onAskProSehatIconTap(View view) {
        Intent intent = new Intent(this, TanyaProSehat_Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        Utilities.track("ARTICLE_TAP_ASK_PROSEHAT", null);

        // Google Analytics
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Main Nav")
                .setAction("Tap")
                .setLabel("Tanya Dokter")
                .setValue(1)
                .setNonInteraction(true)
                .build());
    }

    /**
     * Opens this same activity. With CLEAR_TOP the running instance and anything above it are
     * replaced, which reloads the profile from the server.
     */
    public void onAkunIconTab(View view) {
        Intent intent = new Intent(this, EditProfile_Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        Utilities.track("ARTICLE_TAP_EDIT_PROFILE", null);

        // Google Analytics
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Main Nav")
                .setAction("Tap")
                .setLabel("Profile")
                .setValue(1)
                .setNonInteraction(true)
                .build());
    }

    /**
     * Opens the same screen as onAskProSehatIconTap, but with the "tanyaPesanan" extra set to
     * "yes" for TanyaProSehat_Activity to read.
     */
    public void onBantuanIconTab(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("tanyaPesanan", "yes");
        Intent intent = new Intent(this, TanyaProSehat_Activity.class);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        Utilities.track("ARTICLE_TAP_ASK_PROSEHAT", null);

        // Google Analytics
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Main Nav")
                .setAction("Tap")
                .setLabel("Tanya ProSehat")
                .setValue(1)
                .setNonInteraction(true)
                .build());
    }
}
