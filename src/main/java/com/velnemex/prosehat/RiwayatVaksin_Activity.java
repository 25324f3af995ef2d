/*
 * Shows one patient's vaccination history as a list and routes adding, editing and deleting
 * entries. onCreate reads the patient id from the intent extras, binds the views and builds the
 * adapter. onResume then reloads the history from the API each time the screen comes back to the
 * front, so changes made in RiwayatVaksinNew_Activity appear on return. A delete calls the API
 * and, on success, reloads through the same fetch. The loading, list and empty views are switched
 * so that only one of them is visible at a time.
 */
package com.velnemex.prosehat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.crashlytics.android.Crashlytics;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.velnemex.prosehat.adapter.RiwayatVaksin_Adapter;
import com.velnemex.prosehat.app.MonthString;
import com.velnemex.prosehat.model.Search_Model;
import com.velnemex.prosehat.model.Vaksin_Model;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RiwayatVaksin_Activity extends AppCompatActivity{

    private ProgressDialog progressDialog;
    /**
     * Static list of complaint strings shared across the app. onCreate replaces it with an empty
     * list, and onResume copies it into data_new when it has entries.
     */
    public static ArrayList<String> COMPLAINT = new ArrayList<>();

    private RiwayatVaksin_Adapter riwayatVaksinAdapter;
    private EditText et_search;
    private TextView tv_info_empty;
    private ProgressBar progressBar;
    private ObservableRecyclerView recyclerView;
    /**
     * Rows shown by the adapter. getHistoryVaksin clears and refills this list in place, so the
     * list object passed to the adapter is never swapped for another.
     */
    private ArrayList<Vaksin_Model> data_riwayat = new ArrayList<>();
    private ArrayList<String> vaksinList = new ArrayList<>();
    private ArrayList<Search_Model> complaintList = new ArrayList<>();
    private BottomSheet.Builder bottomSheetBulder;
    MonthString monthString;
    private String title = "Riwayat Vaksin";
    private ArrayList<String> tags = new ArrayList<>();
    /**
     * Draft entry handed to the adapter along with the history rows. resetDataVaksinNew blanks its
     * fields.
     */
    private Vaksin_Model data_new;
    private boolean isUpdate = false;
    /**
     * Allows the automatic jump to the new-entry screen only on the first empty result within this
     * activity instance. onCreate sets it back to true.
     */
    private boolean isFirstTime = true;
    String extraText1="";
    String extraText2="";
    /**
     * Stays "" if the intent carries no extras, because the failed lookup in onCreate is
     * swallowed.
     */
    String patientId = "";

    private ObservableScrollViewCallbacks onObservableScrollViewCallbacks = new ObservableScrollViewCallbacks() {
        @Override
        public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

        }

        @Override
        public void onDownMotionEvent() {

        }

        @Override
        public void onUpOrCancelMotionEvent(ScrollState scrollState) {}
    };

    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riwayat_vaksin);

        // Starts each new screen with no carried-over complaints, so onResume only sees complaints
        // set after this point.
        COMPLAINT = new ArrayList<>();

        monthString = new MonthString();
        data_new  = new Vaksin_Model();

        isFirstTime = true;

        // A missing extras bundle throws here and is ignored, which leaves patientId as "".
        try {
            Bundle bundle = this.getIntent().getExtras();
            patientId = bundle.getString("patient_id");
        }catch (Throwable e){}

        // setContent must run before configRecyclerViewKategori, which uses recyclerView. Both
        // must run before onResume, whose fetch switches the views found here.
        setContent();
        configRecyclerViewKategori();
        setNavigation();
        setToolBar();
    }

    /**
     * onResume
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Only a non-empty list replaces the draft's complaints. An empty one leaves whatever the
        // draft already had.
        if (COMPLAINT.size() > 0){
            data_new.vaksin_complaint = COMPLAINT;
            riwayatVaksinAdapter.notifyDataSetChanged();
        }

        // Runs on every resume, including the first one after onCreate, so the list is refreshed
        // after returning from the add or edit screen.
        getHistoryVaksin();
    }

    private void setContent(){
        recyclerView  = findViewById(R.id.recycler_view);
        progressBar = findViewById (R.id.progressBar);
        tv_info_empty = findViewById(R.id.tv_info_empty);
    }

    /**
     * Each of these three helpers sets all three views, so whichever one ran last alone decides
     * what is visible.
     */
    private void showLoading(){
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        tv_info_empty.setVisibility(View.GONE);
    }

    private void hideLoading(){
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        tv_info_empty.setVisibility(View.GONE);
    }

    private void showEmpty(){
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        tv_info_empty.setVisibility(View.VISIBLE);
    }

    /**
     * setNavigation
     */
    private void setNavigation(){

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * configRecyclerViewKategori
     */
    public void configRecyclerViewKategori(){
        // The adapter receives the activity, the history rows, the draft entry and isUpdate, which
        // is false here and is not changed anywhere in this class.
        riwayatVaksinAdapter = new RiwayatVaksin_Adapter(this,data_riwayat,data_new,isUpdate);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(riwayatVaksinAdapter);
        recyclerView .setScrollViewCallbacks(onObservableScrollViewCallbacks);
    }

    /**
     * getHistoryVaksin
     */
    private void getHistoryVaksin() {
        // When offline, only a toast is shown, and the current rows and views stay as they were.
        if (Utilities.isOnline()) {

            showLoading();

            API.getHistoryVaksin(patientId,new ResponseCallback() {
                @Override
                public int doAction(String response, int statusCode) {

                    // The spinner is hidden before parsing so that showEmpty below can still
                    // replace the list view when nothing came back.
                    hideLoading();

                    try {
                        JSONObject obj = new JSONObject(response);

                        String status = obj.getString("status");
                        String message = obj.getString("message");

                        // Only an "ok" status clears the rows. Any other status keeps the previous
                        // rows and shows the server's message.
                        if (status.equalsIgnoreCase("ok")) {
                            data_riwayat.clear();

                            JSONArray jsonArray = obj.getJSONArray("data");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                data_riwayat.add(new Vaksin_Model(object));
                            }

                            // For example, a patient with no records gets an empty "data" array.
                            // The empty notice is shown and, the first time only, the new-entry
                            // screen opens with status_page "new".
                            if (jsonArray.length() < 1){
                                showEmpty();

                                if (isFirstTime){
                                    Intent intent = new Intent(RiwayatVaksin_Activity.this, RiwayatVaksinNew_Activity.class);

                                    Bundle bundle = new Bundle();
                                    bundle.putString("patient_id", patientId);
                                    bundle.putString("status_page", "new");
                                    intent.putExtras(bundle);

                                    startActivity(intent);
                                    isFirstTime = false;
                                }
                            }

                            riwayatVaksinAdapter.notifyDataSetChanged();
                        } else {
                            Utilities.toast(RiwayatVaksin_Activity.this, message);
                        }
                    } catch (Exception e) {
                        // A body that is not JSON, or that lacks "status", "message" or "data",
                        // ends up here. It is logged and a server-error toast is shown instead of
                        // the screen crashing.
                        Crashlytics.getInstance().core.logException(e);
                        Utilities.toast(RiwayatVaksin_Activity.this, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                    }
                    // The status code is passed back unchanged to whatever invoked this callback.
                    return statusCode;
                }
            }, new ErrorCallback() {
                @Override
                public void doAction() {
                    hideLoading();
                    Utilities.toast(RiwayatVaksin_Activity.this, getResources().getString(R.string.gagal_simpan_data));
                }
            });
        } else {
            Utilities.toast(RiwayatVaksin_Activity.this, getResources().getString(R.string.error_connection));
        }
    }

    /**
     * editHistoryVaksin
     */
    public void editHistoryVaksin(Vaksin_Model data) {
        // Opens the entry screen in update mode. The chosen record is passed as a Serializable
        // under "data", together with the patient id.
        Intent intent = new Intent(RiwayatVaksin_Activity.this, RiwayatVaksinNew_Activity.class);

        Bundle bundle = new Bundle();
        bundle.putString("patient_id", patientId);
        bundle.putString("status_page", "update");
        bundle.putSerializable("data",data);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    /**
     * deleteHistoryVaksin
     */
    public void deleteHistoryVaksin(final String vaksinId) {
        // Deletes the record with the given id for this patient. On an "ok" reply it reloads the
        // whole list from the server rather than removing the row locally.
        if (Utilities.isOnline()) {

            // While the wait dialog is still showing, a second delete request is not sent and the
            // tap is silently ignored.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(this, null, getString(R.string.progress_dialog_please_wait));

                API.deleteHistoryVaksin(patientId,vaksinId, new ResponseCallback() {
                    @Override
                    public int doAction(String response, int statusCode) {

                        // The dialog is dismissed first on both the success and error paths, so it
                        // never outlives the request.
                        progressDialog.dismiss();

                        try {
                            JSONObject obj = new JSONObject(response);

                            String status = obj.getString("status");
                            String message = obj.getString("message");

                            if (status.equalsIgnoreCase("ok")) {

                                getHistoryVaksin();

                            } else {
                                Utilities.toast(RiwayatVaksin_Activity.this, message);
                            }
                        } catch (Exception e) {
                            Crashlytics.getInstance().core.logException(e);
                            Utilities.toast(RiwayatVaksin_Activity.this, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        }
                        return statusCode;
                    }
                }, new ErrorCallback() {
                    @Override
                    public void doAction() {
                        progressDialog.dismiss();
                        Utilities.toast(RiwayatVaksin_Activity.this, getResources().getString(R.string.gagal_simpan_data));
                    }
                });
            }
        } else {
            Utilities.toast(RiwayatVaksin_Activity.this, getResources().getString(R.string.error_connection));
        }
    }

    /**
     * resetDataVaksinNew
     */
    public void resetDataVaksinNew(){
        // Clears the draft in place. After onResume has assigned COMPLAINT to vaksin_complaint,
        // the clear() call also empties that shared static list. The adapter is then redrawn.
        data_new.vaksin_name = "";
        data_new.vaksin_date = "";
        data_new.vaksin_complaint.clear();
        riwayatVaksinAdapter.notifyDataSetChanged();
    }

    /**
     * keyboardDown
     */
    public void keyboardDown(){
        // Hides the soft keyboard for whichever view holds focus. If no view is focused, nothing
        // happens.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * setToolBar
     */
    private void setToolBar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(title);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Home closes the screen. The add item opens the entry screen in "new" mode, with only the
        // patient id.
        if (id == android.R.id.home) {
            finish();
        }else if(id == R.id.action_add){
            Intent intent = new Intent(RiwayatVaksin_Activity.this, RiwayatVaksinNew_Activity.class);

            Bundle bundle = new Bundle();
            bundle.putString("patient_id", patientId);
            bundle.putString("status_page", "new");
            intent.putExtras(bundle);

            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
}
