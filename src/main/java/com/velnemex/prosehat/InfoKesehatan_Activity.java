package com.velnemex.prosehat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnemex.prosehat.adapter.InfoAdapter;
import com.velnemex.prosehat.model.Info;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Health article list from v1.5 articles/list/{page}. Scrolling to the last row loads the next
 * page until a page comes back empty; a row opens InfoKesehatanDetailActivity.
 */
public class InfoKesehatan_Activity extends AppCompatActivity {

    private ArrayList<Info> infoList = new ArrayList<>();
    private InfoAdapter adapter;
    private ProgressBar progressBar;
    private TextView tvEmpty;
    private int page = 0;
    private boolean isLoading, isLastPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infokesehatan);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Info Kesehatan");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new InfoAdapter(this, infoList);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (layoutManager.findLastVisibleItemPosition() >= infoList.size() - 1) {
                    getArticles();
                }
            }
        });

        getArticles();
    }

    private void getArticles() {
        if (isLoading || isLastPage) return;
        if (!Utilities.isOnline()) {
            Utilities.toast(this, getResources().getString(R.string.error_connection));
            return;
        }
        isLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        API.getArticles(page + 1, new ResponseCallback() {
            @Override
            public int doAction(String response, int statusCode) {
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject result = new JSONObject(response);
                    if (statusCode < 400 && statusCode != 0 && result.getString("status").equals("ok")) {
                        JSONArray data = result.getJSONArray("data");
                        page++;
                        isLastPage = data.length() == 0;
                        infoList.addAll(Arrays.asList(new Gson().fromJson(data.toString(), Info[].class)));
                        adapter.notifyDataSetChanged();
                    } else {
                        Utilities.toast(InfoKesehatan_Activity.this, result.getString("message"));
                    }
                } catch (Exception e) {
                    Log.e("articles", e.toString());
                    Utilities.toast(InfoKesehatan_Activity.this, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                }
                tvEmpty.setVisibility(infoList.isEmpty() ? View.VISIBLE : View.GONE);
                return statusCode;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                Utilities.toast(InfoKesehatan_Activity.this, getResources().getString(R.string.error_connection));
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
