/*
 * Lets the user fill in an address form (title, receiver, phone, province, city, district, street,
 * postal code, default flag and map pin) and send it to the server, either as a new address or as
 * an edit of the one passed in. The province, city and district lists are fetched one level at a
 * time. Picking a province fetches its cities and clears the lower picks, picking a city fetches
 * its districts, and picking a district geocodes its name into SUGGEST_LOCATION. The map pin
 * arrives through the static AppConstans.lat and lng, which onCreate zeroes and onResume reads
 * when both are nonzero. Saving copies the fields into data_address, validates them and posts them
 * with status_page.
 */
package com.velnemex.prosehat;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.bumptech.glide.Glide;
import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.gms.maps.model.LatLng;
import com.velnemex.prosehat.app.AppConstans;
import com.velnemex.prosehat.model.Address_Model;
import com.velnemex.prosehat.model.Location;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressNew_Activity extends AppCompatActivity{

    /**
     * Shared by getLocation, showLoading and hideLoading; getLocation drops its request while this
     * dialog is showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Rebuilt by setProvince, setKota or setKecamatan just before each show. Items are added with
     * their list index as the id, so the listeners use `which` directly as an index into the
     * matching list.
     */
    private BottomSheet.Builder bottomSheetBulder;

    private EditText et_title,
            et_name,
            et_phone,
            et_province,
            et_city,
            et_kabupaten,
            et_address,
            et_postalcode;

    private RelativeLayout rl_map,
            rl_image_map;
    private ImageView img_map;
    private Switch sw_default;

    /**
     * Filled by the getLocation and getLocation_ callbacks; each fetch clears only the list for
     * its own type.
     */
    private ArrayList<Location> provinsiList = new ArrayList<>();
    private ArrayList<Location> kotaList = new ArrayList<>();
    private ArrayList<Location> kecamatanList = new ArrayList<>();

    /**
     * Holds the form state that cek_data fills and submitAddress sends; the picker listeners write
     * the region ids and names here directly.
     */
    private Address_Model data_address = new Address_Model();

    // proses status, "update" untuk mengubah alamat lama
    private String status_page = "";

    //bundle dari suggest location
    private LatLng SUGGEST_LOCATION = new LatLng(0,0);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_new);

        //cek bundle
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry a "status_page" extra; any value other than "update" is
        // treated as a new address.
        status_page = bundle.getString("status_page");

        if(status_page.equals("update")){
            try {
                // If the lookup or cast throws, data_address keeps the empty model it was created
                // with.
                data_address = (Address_Model) bundle.getSerializable("data_address");
            }catch (Throwable e){
            }
        }

        // Zeroed so that a pin left over from an earlier visit is not picked up by onResume, which
        // runs right after onCreate.
        AppConstans.lat = 0.0;
        AppConstans.lng = 0.0;

        setToolBar();
        setContent();
        setNavigation();
    }

    @Override
    protected void onResume() {
        super.onResume();


        // ketika ada callback dari bundle maps
        if(AppConstans.lat  != 0.0 && AppConstans.lng != 0.0){
            rl_map.setVisibility(View.GONE);
            rl_image_map.setVisibility(View.VISIBLE);

            // Static map image centred on the pin at zoom 16 and 700x400 pixels, shown in place of
            // the "pick on map" panel.
            String url_img = "http://maps.google.com/maps/api/staticmap?center=" + 
                    AppConstans.lat + "," + AppConstans.lng + "&zoom=16&size=700x400&sensor=true";
            Glide.with(this).load(url_img).into(img_map);

            // Stored in data_address so the pin is submitted, and in SUGGEST_LOCATION so that
            // reopening the map starts at this pin.
            data_address.lat = AppConstans.lat;
            data_address.lng = AppConstans.lng;

            SUGGEST_LOCATION = new LatLng(data_address.lat,data_address.lng);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Must run before setNavigation, because setNavigation reads the switch state that is set at
     * the end of this method.
     */
    private void setContent(){
        et_title = (EditText) findViewById(R.id.et_title);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_province = (EditText) findViewById(R.id.et_province);
        et_city = (EditText) findViewById(R.id.et_city);
        et_kabupaten = (EditText) findViewById(R.id.et_kabupaten);
        et_address = (EditText) findViewById(R.id.et_address);
        et_postalcode = (EditText) findViewById(R.id.et_postalcode);

        rl_map = (RelativeLayout) findViewById(R.id.rl_map);
        rl_image_map = (RelativeLayout) findViewById(R.id.rl_image_map);
        img_map = (ImageView) findViewById(R.id.img_map);

        sw_default = (android.widget.Switch) findViewById(R.id.sw_dafault);

        //click
        View.OnClickListener provinsi = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setProvince();
                bottomSheetBulder.show();
            }
        };
        View.OnClickListener kota = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKota();
                bottomSheetBulder.show();
            }
        };
        View.OnClickListener kecamatan = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKecamatan();
                bottomSheetBulder.show();
            }
        };
        et_province.setOnClickListener(provinsi);
        et_city.setOnClickListener(kota);
        et_kabupaten.setOnClickListener(kecamatan);
        // "0" is passed as the parent id for the top-level province list.
        getLocation("province","0");

        if(status_page.equals("update")){
            //muat daftar kota dan kecamatan
            getLocation_("city",data_address.province_id);
            getLocation_("district",data_address.city_id);

            // A zero latitude counts as no saved pin; the district name is then geocoded only to
            // give the map a starting point.
            if(data_address.lat == 0){
                rl_map.setVisibility(View.VISIBLE);
                rl_image_map.setVisibility(View.GONE);

                //get lat lng location
                getLatLng(data_address.district_name);
            }else{
                rl_map.setVisibility(View.GONE);
                rl_image_map.setVisibility(View.VISIBLE);

                SUGGEST_LOCATION = new LatLng(data_address.lat,data_address.lng);
            }
        }else {
            rl_map.setVisibility(View.VISIBLE);
            rl_image_map.setVisibility(View.GONE);
        }

        // The fields are filled from data_address in both modes; in update mode they show the
        // passed-in address.
        et_title.setText(data_address.name);
        et_name.setText(data_address.receiver);
        et_phone.setText(data_address.phone);
        et_province.setText(data_address.province_name);
        et_city.setText(data_address.city_name);
        et_kabupaten.setText(data_address.district_name);
        et_address.setText(data_address.address);
        et_postalcode.setText(data_address.postal_code);
        sw_default.setChecked(data_address.default_);

        //set image map
        String url_img = "http://maps.google.com/maps/api/staticmap?center=" +
                data_address.lat + "," + data_address.lng + "&zoom=16&size=700x400&sensor=true";
        Glide.with(this).load(url_img).into(img_map);
    }

    private void setNavigation(){

        // Sets the label for the initial state; the listener below keeps it in step with later
        // changes.
        if(sw_default.isChecked()){
            sw_default.setText("Ya   ");
        }else sw_default.setText("Tidak   ");

        sw_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    sw_default.setText("Ya   ");
                }else sw_default.setText("Tidak   ");
            }
        });

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless every check in cek_data passes.
                if(cek_data()){
                    submitAddress();
                }
            }
        });

        rl_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMap();
            }
        });

        rl_image_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToMap();
            }
        });
    }

    /**
     * Opens the map at SUGGEST_LOCATION, which is the saved pin, the geocoded district, or (0,0)
     * when neither is known yet.
     */
    private void goToMap(){
        Intent intent = new Intent(this,Maps_Activity.class);

        // put extra to bundle
        Bundle bundle_map = new Bundle();
        bundle_map.putDouble("lat",SUGGEST_LOCATION.latitude);
        bundle_map.putDouble("lng",SUGGEST_LOCATION.longitude);
        intent.putExtras(bundle_map);
        startActivity(intent);
    }

    /**
     * The text fields are copied into data_address before any check, so they are stored even when
     * validation fails. The checks run in form order, and only the first failure is toasted. For
     * example, with title "Rumah" and an empty receiver, only the receiver message appears and
     * false is returned. Region ids come only from the pickers, so text typed into those fields
     * does not count.
     */
    private boolean cek_data(){

        boolean data_ok = false;
        data_address.name = et_title.getText().toString();
        data_address.receiver = et_name.getText().toString();
        data_address.phone = et_phone.getText().toString();
        data_address.address = et_address.getText().toString();
        data_address.postal_code = et_postalcode.getText().toString();
        data_address.default_ = sw_default.isChecked() ;

        if(data_address.name.length() < 1){
            Utilities.toast(this,"Masukkan judul alamat");
        }else if(data_address.receiver.length() < 1){
            Utilities.toast(this,"Masukkan nama penerima");
        }else if(data_address.phone.length() < 1){
            Utilities.toast(this,"Silahkan nomer telepon penerima");
        }else if(data_address.province_id.equals("")){
            Utilities.toast(this,"Silahkan pilih provinsi");
        }else if(data_address.city_id.equals("")){
            Utilities.toast(this,"Silahkan pilih kota");
        }else if(data_address.district_id.equals("")){
            Utilities.toast(this,"Silahkan pilih kecamatan");
        }else if(data_address.address.length() < 1){
            Utilities.toast(this,"Masukkan alamat lengkap");
        }else if(data_address.postal_code.length() < 1){
            Utilities.toast(this,"Masukkan kode pos");
        }
        else {
            data_ok = true;
        }

        return data_ok;
    }

    /**
     * On a pick, stores the province, requests its cities and blanks the city and district ids and
     * labels. The city and district names in data_address are left as they were.
     */
    public void setProvince(){
       bottomSheetBulder  = new BottomSheet.Builder(this).listener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    et_province.setText(provinsiList.get(which).name);
                    data_address.province_id = provinsiList.get(which).id_;
                    data_address.province_name = provinsiList.get(which).name;

                    // The old kotaList stays until this response arrives and getLocation clears
                    // it. If a loading dialog is already showing, this request is dropped.
                    getLocation("city",provinsiList.get(which).id_);

                    kecamatanList.clear();
                    et_city.setText("Pilih Kota");
                    et_kabupaten.setText("Pilih Kecamatan");

                    data_address.city_id = "";
                    data_address.district_id = "";
                }
            });

        for (int i = 0;i<provinsiList.size();i++){
            bottomSheetBulder.sheet(i,provinsiList.get(i).name);
        }
    }

    /**
     * Like setProvince, one level down. kecamatanList is not cleared here; getLocation clears it
     * when the district response arrives.
     */
    public void setKota(){
        bottomSheetBulder  = new BottomSheet.Builder(this).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                et_city.setText(kotaList.get(which).name);
                data_address.city_id = kotaList.get(which).id_;
                data_address.city_name = kotaList.get(which).name;

                getLocation("district",kotaList.get(which).id_);

                et_kabupaten.setText("Pilih Kecamatan");
                data_address.district_id = "";

            }
        });

        for (int i = 0;i<kotaList.size();i++){
            bottomSheetBulder.sheet(i,kotaList.get(i).name);
        }
    }

    /**
     * On a pick, stores the district and geocodes its name, so the map opens near it.
     */
    public void setKecamatan(){

        bottomSheetBulder  = new BottomSheet.Builder(this).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                et_kabupaten.setText(kecamatanList.get(which).name);
                data_address.district_id = kecamatanList.get(which).id_;
                data_address.district_name = kecamatanList.get(which).name;

                getLatLng(kecamatanList.get(which).name);
            }
        });

        for (int i = 0;i<kecamatanList.size();i++){
            bottomSheetBulder.sheet(i,kecamatanList.get(i).name);
        }
    }

    /**
     * Shows a progress dialog and fetches the list for `type` under parent `id`. If a dialog is
     * already showing, the whole call is skipped rather than queued. A reply of
     * {"status":"ok","data":[...]} turns each element into a Location; any other status leaves
     * that list empty.
     */
    private void getLocation(final String type,String id){

        if(progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.progress_dialog_please_wait));

            API.getLocation_V2(type, id, new ResponseCallback() {
                @Override
                public int doAction(String response, int httpStatusCode) {
                    try {
                        progressDialog.dismiss();

                        // The list is cleared before parsing, so a reply that fails to parse
                        // leaves it empty instead of stale.
                        if (type.equals("province")) {
                            provinsiList.clear();
                        } else if (type.equals("city")) {
                            kotaList.clear();
                        } else if (type.equals("district")) {
                            kecamatanList.clear();
                        }


                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.getString("status").equals("ok")) {

                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            int i;

                            for (i = 0; i < jsonArray.length(); i++) {

                                JSONObject object = jsonArray.getJSONObject(i);

                                if (type.equals("province")) {
                                    provinsiList.add(new Location(object));
                                } else if (type.equals("city")) {
                                    kotaList.add(new Location(object));
                                } else if (type.equals("district")) {
                                    kecamatanList.add(new Location(object));
                                }

                            }
                        }
                    } catch (Exception e) {
                        // Parse and field errors from the reply are logged and shown as a generic
                        // server-error toast.
                        try {
                            Log.e("error ", e.toString());
                            Utilities.toast(AddressNew_Activity.this, "Terjadi kesalahan pada server, Mohon mencoba kembali");
                        } catch (Throwable e2) {

                        }
                    }
                    return httpStatusCode;
                }

            }, new ErrorCallback() {
                @Override
                public void doAction() {
                    try {
                        // On a network error the dialog is dismissed and a connection-error toast
                        // is shown; the list keeps its previous contents.
                        progressDialog.dismiss();
                        Utilities.toast(AddressNew_Activity.this, getResources().getString(R.string.error_connection));
                    } catch (Throwable t) {

                    }
                }
            });

        }
    }

    /**
     * Parses replies the same way as getLocation, but shows no dialog and does not check for one,
     * so it can run while other requests are in flight. Used to preload lists in update mode.
     */
    private void getLocation_(final String type,String id){

            API.getLocation_V2(type, id, new ResponseCallback() {
                @Override
                public int doAction(String response, int httpStatusCode) {
                    try {

                        if (type.equals("province")) {
                            provinsiList.clear();
                        } else if (type.equals("city")) {
                            kotaList.clear();
                        } else if (type.equals("district")) {
                            kecamatanList.clear();
                        }


                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.getString("status").equals("ok")) {

                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            int i;

                            for (i = 0; i < jsonArray.length(); i++) {

                                JSONObject object = jsonArray.getJSONObject(i);

                                if (type.equals("province")) {
                                    provinsiList.add(new Location(object));
                                } else if (type.equals("city")) {
                                    kotaList.add(new Location(object));
                                } else if (type.equals("district")) {
                                    kecamatanList.add(new Location(object));
                                }
                            }
                        }
                    } catch (Exception e) {
                        try {
                            Log.e("error ", e.toString());
                            Utilities.toast(AddressNew_Activity.this, "Terjadi kesalahan pada server, Mohon mencoba kembali");
                        } catch (Throwable e2) {
                        }
                    }
                    return httpStatusCode;
                }

            }, new ErrorCallback() {
                @Override
                public void doAction() {
                    try {
                        Utilities.toast(AddressNew_Activity.this, getResources().getString(R.string.error_connection));
                    } catch (Throwable t) {

                    }
                }
            });


    }

    /**
     * Expects a Google Geocoding-style reply and takes results[0].geometry.location. An empty
     * result list, any parse failure or a network error leaves SUGGEST_LOCATION unchanged.
     */
    private void getLatLng(String address){

        API.getLatLng(address, new ResponseCallback() {
            @Override
            public int doAction(String response, int httpStatusCode) {
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    double latitude = ((JSONArray)jsonObject.get("results"))
                            .getJSONObject(0)
                            .getJSONObject("geometry")
                            .getJSONObject("location")
                            .getDouble("lat");

                    double longitude = ((JSONArray)jsonObject.get("results"))
                            .getJSONObject(0)
                            .getJSONObject("geometry")
                            .getJSONObject("location")
                            .getDouble("lng");

                    Log.d("kordinat",latitude + " , " + longitude);

                    SUGGEST_LOCATION = new LatLng(latitude,longitude);

                } catch (Exception e) {
                }
                return httpStatusCode;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {

            }
        });
    }

    /**
     * Creates a new dialog only when none is showing, so repeated calls do not stack dialogs.
     */
    public void showLoading(){

        try {
            if(progressDialog == null || !progressDialog.isShowing()){
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
            }
        }catch (Throwable t){

        }
    }

    /**
     * Any exception, such as progressDialog still being null, is swallowed.
     */
    public void hideLoading(){
        try {
            progressDialog.dismiss();
        }catch (Throwable t){
        }
    }

    /**
     * Posts data_address together with status_page. On status "ok" the screen closes; otherwise
     * the server's message is toasted.
     */
    public void submitAddress() {
        showLoading();

        API.apiAddressNew(data_address, status_page, new ResponseCallback() {
            @Override
            public int doAction(String response, int httpStatusCode) {
                try {

                    hideLoading();

                    // A code from 1 to 399 is parsed and 401 sends the user to login. Any other
                    // code, 0 included, only hides the dialog; for example, 500 ends with no
                    // message.
                    if (httpStatusCode < 400 && httpStatusCode != 0) {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        String message = jsonObject.getString("message");

                        if(status.equals("ok")){
                            finish();
                        }else Utilities.toast(AddressNew_Activity.this,message);
                    }  else if (httpStatusCode == 401){
                        requireLogin();
                    }
                } catch (JSONException e) {
                    Log.e("error",e.toString());
                }
                return httpStatusCode;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                try {
                    hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens Login_Activity with mode "cart" and closes this screen, so whatever was entered in the
     * form is not kept.
     */
    public void requireLogin() {
        Intent intent = new Intent(this, Login_Activity.class);
        intent.putExtra("mode", "cart");
        startActivity(intent);
        finish();
    }

    /**
     * Adds the up button handled by onOptionsItemSelected and sets the title to "Alamat".
     */
    private void setToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeButtonEnabled(true);
            actionbar.setDisplayShowTitleEnabled(true);
            actionbar.setTitle("Alamat");
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up button closes the screen without saving.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true without inflating anything, so no menu items are added.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
