package com.velnemex.prosehat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.velnemex.prosehat.app.AppConstans;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.Utilities;

import org.json.JSONObject;

/**
 * Orders a product the catalogue search did not find. The request goes to ProSehat as a
 * product question (v2 ask, type "product"), so the answer arrives in the Tanya ProSehat inbox.
 */
public class CartManualInput_Activity extends AppCompatActivity {

    private EditText etName, etQty, etNote;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_manual_input);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Pesan Produk");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        etName = (EditText) findViewById(R.id.et_nama_produk);
        etQty = (EditText) findViewById(R.id.et_jumlah);
        etNote = (EditText) findViewById(R.id.et_keterangan);
        // The search that found nothing, when the catalogue was opened with one.
        if (AppConstans.query_search != null) {
            etName.setText(AppConstans.query_search);
        }

        findViewById(R.id.btn_kirim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString().trim();
                String qty = etQty.getText().toString().trim();
                if (name.isEmpty()) {
                    Utilities.toast(CartManualInput_Activity.this, getResources().getString(R.string.isi_nama_produk));
                } else if (qty.isEmpty() || !isValidQty(qty)) {
                    Utilities.toast(CartManualInput_Activity.this, getResources().getString(R.string.isi_jumlah_produk));
                } else {
                    sendOrder(name, qty, etNote.getText().toString().trim());
                }
            }
        });
    }

    private static boolean isValidQty(String qty) {
        try {
            return Integer.parseInt(qty) >= 1;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void sendOrder(String name, String qty, String note) {
        if (!Utilities.isOnline()) {
            Utilities.toast(this, getString(R.string.error_connection));
            return;
        }
        progressDialog = ProgressDialog.show(this, null, getString(R.string.progress_dialog_please_wait));
        String message = "Jumlah: " + qty + (note.isEmpty() ? "" : "\n" + note);
        API.newQuestion("product", "Pesan produk: " + name, message, "", new ResponseCallback() {
            @Override
            public int doAction(String response, int httpCode) {
                progressDialog.dismiss();
                if (httpCode == 401) {
                    Intent i = new Intent(CartManualInput_Activity.this, Login_Activity.class);
                    i.putExtra("mode", "contactUs");
                    startActivity(i);
                    finish();
                    return httpCode;
                }
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getString("status").equalsIgnoreCase("ok")) {
                        Utilities.toast(CartManualInput_Activity.this, getResources().getString(R.string.pesanan_diterima));
                        finish();
                    } else {
                        Utilities.toast(CartManualInput_Activity.this, result.getString("message"));
                    }
                } catch (Exception e) {
                    Log.e("cart manual", e.toString());
                    Utilities.toast(CartManualInput_Activity.this, getResources().getString(R.string.pesanan_tidak_terkirim));
                }
                return httpCode;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                progressDialog.dismiss();
                Utilities.toast(CartManualInput_Activity.this, getResources().getString(R.string.pesanan_tidak_terkirim));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
