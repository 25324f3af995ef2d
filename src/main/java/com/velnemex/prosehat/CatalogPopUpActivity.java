package com.velnemex.prosehat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velnemex.prosehat.adapter.PopUpFilter_Adapter;
import com.velnemex.prosehat.adapter.PopUpKategori_Adapter;
import com.velnemex.prosehat.adapter.PopUpSort_Adapter;
import com.velnemex.prosehat.app.AnalyticsApplication;
import com.velnemex.prosehat.app.AppConstans;
import com.velnemex.prosehat.model.CategoryProductModel;
import com.velnemex.prosehat.model.FilterProductModel;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Catalogue category, filter and sort choices from v1.5 product/toolbar. The adapters keep the
 * choices in AppConstans; closing opens the catalogue link they make up: the category deeplink
 * followed by the active filter and sort query strings.
 */
public class CatalogPopUpActivity extends AppCompatActivity {

    private ArrayList<CategoryProductModel> categories = new ArrayList<>();
    private ArrayList<FilterProductModel> filters = new ArrayList<>();
    private ArrayList<FilterProductModel> sorts = new ArrayList<>();
    private RecyclerView rvKategori, rvFilter, rvSort;
    private ProgressBar progressBar;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_popup);
        mTracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Kategori & Filter");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        rvKategori = setList(R.id.rv_kategori, new PopUpKategori_Adapter(this, categories));
        rvFilter = setList(R.id.rv_filter, new PopUpFilter_Adapter(this, filters));
        rvSort = setList(R.id.rv_sort, new PopUpSort_Adapter(this, sorts));

        findViewById(R.id.btn_terapkan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });

        getDataToolbar();
    }

    private RecyclerView setList(int id, RecyclerView.Adapter adapter) {
        RecyclerView recyclerView = (RecyclerView) findViewById(id);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    private void getDataToolbar() {
        progressBar.setVisibility(View.VISIBLE);
        API.getDataToolbar(new ResponseCallback() {
            @Override
            public int doAction(String response, int statusCode) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject result = new JSONObject(response);
                    if (statusCode < 400 && statusCode != 0 && result.getString("status").equals("ok")) {
                        JSONObject data = result.getJSONObject("data");
                        JSONArray array = data.getJSONArray("kategori");
                        for (int i = 0; i < array.length(); i++) {
                            categories.add(new CategoryProductModel(array.getJSONObject(i)));
                        }
                        array = data.getJSONArray("filter");
                        for (int i = 0; i < array.length(); i++) {
                            filters.add(new FilterProductModel(array.getJSONObject(i)));
                        }
                        array = data.getJSONArray("sort");
                        for (int i = 0; i < array.length(); i++) {
                            sorts.add(new FilterProductModel(array.getJSONObject(i)));
                        }
                        rvKategori.getAdapter().notifyDataSetChanged();
                        rvFilter.getAdapter().notifyDataSetChanged();
                        rvSort.getAdapter().notifyDataSetChanged();
                    } else {
                        Utilities.toast(CatalogPopUpActivity.this, result.getString("message"));
                    }
                } catch (Exception e) {
                    Log.e("catalog popup", e.toString());
                    Utilities.toast(CatalogPopUpActivity.this, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                }
                return statusCode;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                progressBar.setVisibility(View.GONE);
                Utilities.toast(CatalogPopUpActivity.this, getResources().getString(R.string.error_connection));
            }
        });
    }

    public void trackingKategori(String categoryName) {
        track("Kategori", categoryName);
    }

    public void trackingFilter(String filterName) {
        track("Filter", filterName);
    }

    public void trackingSort(String sortName) {
        track("Sort", sortName);
    }

    private void track(String action, String label) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Katalog")
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * The filter and sort query strings each start with "&", so they follow the category link
     * directly.
     */
    public void closeActivity() {
        if (!AppConstans.kategori_deeplink.isEmpty()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstans.kategori_deeplink
                    + AppConstans.filter_deeplink + AppConstans.sort_deeplink)));
        }
        finish();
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
