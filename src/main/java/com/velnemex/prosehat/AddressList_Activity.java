package com.velnemex.prosehat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.velnemex.prosehat.adapter.AddressList_Adapter;
import com.velnemex.prosehat.app.AppConstans;
import com.velnemex.prosehat.model.Address_Model;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's addresses. Opened as prosehat://address?act=select&api=... (or with the same
 * extras) it picks the address for that flow through API.apiAddressSelect; for "vaksinasi" the
 * patient step follows.
 */
public class AddressList_Activity extends AppCompatActivity {

    private ArrayList<Address_Model> addressList = new ArrayList<Address_Model>();
    private AddressList_Adapter adapterAddress;
    private ProgressBar progressBar;
    private RelativeLayout layoutInfo;
    private ProgressDialog progressDialog;
    private String act, api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addresslist);

        act = getIntent().getStringExtra("act");
        api = getIntent().getStringExtra("api");
        Uri data = getIntent().getData();
        if (data != null) {
            act = data.getQueryParameter("act");
            api = data.getQueryParameter("api");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("select".equals(act) ? "Pilih Alamat" : "Daftar Alamat");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        layoutInfo = (RelativeLayout) findViewById(R.id.layoutInfo);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapterAddress = new AddressList_Adapter(this, addressList);
        recyclerView.setAdapter(adapterAddress);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads after coming back from adding or editing an address.
        getAddress();
    }

    private void getAddress() {
        progressBar.setVisibility(View.VISIBLE);
        layoutInfo.setVisibility(View.GONE);
        API.apiAddressList(new ResponseCallback() {
            @Override
            public int doAction(String json, int code) {
                progressBar.setVisibility(View.GONE);
                try {
                    if (code == 401) {
                        requireLogin();
                    } else if (code < 400 && code != 0) {
                        JSONObject result = new JSONObject(json);
                        if (result.getString("status").equalsIgnoreCase("ok")) {
                            addressList.clear();
                            JSONArray dataArray = result.getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                addressList.add(new Address_Model(dataArray.getJSONObject(i)));
                            }
                            adapterAddress.notifyDataSetChanged();
                            layoutInfo.setVisibility(addressList.isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            Utilities.toast(AddressList_Activity.this, result.getString("message"));
                        }
                    }
                } catch (JSONException e) {
                    Log.e("error", e.toString());
                    Utilities.toast(AddressList_Activity.this, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                }
                return code;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                progressBar.setVisibility(View.GONE);
                Utilities.toast(AddressList_Activity.this, getResources().getString(R.string.error_connection));
            }
        });
    }

    /**
     * Called by AddressList_Adapter for the tapped address. Only a select request has a flow to
     * send it to.
     */
    public void selectAddress(String id) {
        if (!"select".equals(act) || api == null) return;
        String district = null;
        for (Address_Model address : addressList) {
            if (address.id.equals(id)) district = address.district_name;
        }
        final String selectedDistrict = district;

        progressDialog = ProgressDialog.show(this, null, getString(R.string.progress_dialog_please_wait));
        API.apiAddressSelect(id, api, new ResponseCallback() {
            @Override
            public int doAction(String json, int code) {
                progressDialog.dismiss();
                try {
                    if (code == 401) {
                        requireLogin();
                        return code;
                    }
                    JSONObject result = new JSONObject(json);
                    if (code < 400 && code != 0 && result.getString("status").equalsIgnoreCase("ok")) {
                        if (api.equalsIgnoreCase("vaksinasi")) {
                            AppConstans.selected_district = selectedDistrict;
                            startActivity(new Intent(AddressList_Activity.this, PatientList_Activity.class));
                        } else {
                            finish();
                        }
                    } else {
                        Utilities.toast(AddressList_Activity.this, result.getString("message"));
                    }
                } catch (JSONException e) {
                    Log.e("error", e.toString());
                    Utilities.toast(AddressList_Activity.this, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                }
                return code;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                progressDialog.dismiss();
                Utilities.toast(AddressList_Activity.this, getResources().getString(R.string.error_connection));
            }
        });
    }

    /**
     * A select request comes back here after login through its own link.
     */
    public void requireLogin() {
        Intent intent = new Intent(this, Login_Activity.class);
        if (getIntent().getData() != null) {
            intent.putExtra("mode", "webview_Activity");
            intent.putExtra("deeplink", getIntent().getData().toString());
        } else {
            intent.putExtra("mode", "myAccount");
        }
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_add:
                Intent intent = new Intent(this, AddressNew_Activity.class);
                intent.putExtra("status_page", "new");
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
