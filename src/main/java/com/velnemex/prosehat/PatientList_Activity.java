/*
 * Lists the user's patients in an animated expandable list where only one patient is open at a
 * time, and moves on to a doctor list once the open patient's first agreement is accepted. Every
 * resume reloads the list from the patient-list API and switches between the progress bar, the
 * list and the empty-info layout. The Next button runs two requests in sequence: first it selects
 * the patient on the server, then on success it sends analytics events and calls the vaccine
 * checkout, which opens the doctor list. One progress dialog stays up across both requests. A 401
 * reply from any request sends the user to login and closes this screen, and the toolbar add
 * action or patientUpdate opens the patient form in new or update mode.
 */
package com.velnemex.prosehat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velnemex.prosehat.adapter.PatientList_ExpandAdapter;
import com.velnemex.prosehat.app.AnalyticsApplication;
import com.velnemex.prosehat.model.Address_Model;
import com.velnemex.prosehat.model.Patient_Model;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.AnimatedExpandableListView;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientList_Activity extends AppCompatActivity {

    private PatientList_ExpandAdapter adapterPatient;
    private AnimatedExpandableListView expandList;

    private ProgressBar progressBar;
    private RelativeLayout layoutInfo;
    private RelativeLayout btn_next;

    /**
     * Index of the group most recently expanded, or -1 before any expansion; it is used to
     * collapse the previous group so only one stays open, and to restore the open flag at the same
     * index after a reload.
     */
    private int lastExpandedPosition = -1;
    private ArrayList<Address_Model> addressList = new ArrayList<Address_Model>();
    private ArrayList<Patient_Model> patientList = new ArrayList<Patient_Model>();
    /**
     * Set by changeButtonNext to the patient whose isOpenContainerEdit flag is true, and reset to
     * null whenever canNext ends up false; selectPatient and vaksinCheckout both read it.
     */
    private Patient_Model  selectedPatient;
    /**
     * Static, so one value is shared by every instance of this activity; changeButtonNext
     * recomputes it, and both the Next button and selectPatient check it.
     */
    public static boolean canNext;

    /**
     * Null until showLoadingDialog first runs; hideLoadingDialog relies on its catch to cope with
     * that case.
     */
    private ProgressDialog progressDialog;

    private AnalyticsApplication application;
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient);
        // The cast requires the application class to be AnalyticsApplication, otherwise onCreate
        // throws ClassCastException.
        application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        AppsFlyerLib.getInstance().sendDeepLinkData(this);
        // Order matters: setContent must run before setNavigation, because setNavigation attaches
        // its listener to btn_next, which setContent looks up.
        setToolBar();
        setContent();
        setNavigation();
    }

    @Override
    public void onResume(){
        super.onResume();

        mTracker.setScreenName("Vaksin Select Patient");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // The list is reloaded on every resume, so changes made in the patient form show up when
        // the user returns here.
        getPatient();
    }

    private void setContent(){
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        layoutInfo = (RelativeLayout) findViewById(R.id.layoutInfo);
        expandList = (AnimatedExpandableListView) findViewById(R.id.expandListView);
        btn_next = (RelativeLayout) findViewById(R.id.btn_next);

        // getPatient clears and refills this same patientList object instead of replacing it, and
        // then calls notifyDataSetChanged on this adapter.
        adapterPatient = new PatientList_ExpandAdapter(PatientList_Activity.this, patientList);
        expandList.setAdapter(adapterPatient);

        expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Every flag is cleared first, so at most one patient (the clicked one, when it
                // expands) has isOpenContainerEdit set.
                for(int i=0; i<patientList.size();i++){
                    patientList.get(i).isOpenContainerEdit=false;
                }
                // Toggles the clicked group with animation and mirrors the result in its flag;
                // returning true consumes the click so the list's default expand handling does not
                // also run.
                if(expandList.isGroupExpanded(groupPosition)) {
                    expandList.collapseGroupWithAnimation(groupPosition);
                    patientList.get(groupPosition).isOpenContainerEdit=false;
                }else{
                    expandList.expandGroupWithAnimation(groupPosition);
                    patientList.get(groupPosition).isOpenContainerEdit=true;
                }
                adapterPatient.notifyDataSetChanged();
                return true;
            }
        });

        expandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Example: with group 0 open, expanding group 2 collapses group 0 and sets the
                // index to 2; expanding the group already recorded collapses nothing.
                if (lastExpandedPosition != -1 && groupPosition != lastExpandedPosition) {
                    expandList.collapseGroup(lastExpandedPosition);
                }
                lastExpandedPosition = groupPosition;
            }
        });

        expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning false leaves child clicks to the list's default handling.
                return false;
            }
        });
    }

    public void setNavigation() {

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While canNext is false, the button only shows a toast and sends no request.
                if(canNext) {
                    selectPatient();
                }else
                    Toast.makeText(getApplicationContext(),"Silahkan ceks list tindakan vaksin",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Scans every patient. canNext becomes true if a flagged patient's first agreement entry is
     * accepted, and selectedPatient ends as the last flagged patient. A flagged patient must have
     * at least one agreement entry, or get(0) throws. Example: patient 1 flagged with isAgree true
     * gives canNext true and selectedPatient set to patient 1.
     */
    public void changeButtonNext(){
        Patient_Model dataPatient;
        canNext=false;
        for(int i=0; i<patientList.size(); i++){
            dataPatient = patientList.get(i);
            if(dataPatient.isOpenContainerEdit==true){
                if(dataPatient.agreement.get(0).isAgree==true){
                    canNext = true;
                }
                selectedPatient= dataPatient;
            }
        }

        // The button colour shows the enabled state; in the disabled state the selection is
        // dropped, so selectPatient logs and stops.
        if(canNext){
            btn_next.setBackgroundColor(Color.parseColor("#2196F3"));
        }else{
            btn_next.setBackgroundColor(Color.parseColor("#8F8F8F"));
            selectedPatient = null;
        }

    }

    /**
     * The progress bar, list and info layout act as three exclusive view states, and each of these
     * three methods shows exactly one of them.
     */
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        expandList.setVisibility(View.GONE);
        layoutInfo.setVisibility(View.GONE);
    }

    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        expandList.setVisibility(View.VISIBLE);
        layoutInfo.setVisibility(View.GONE);
    }

    public void showEmptyData() {
        progressBar.setVisibility(View.GONE);
        expandList.setVisibility(View.GONE);
        layoutInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches one patient's details and opens PatientNew_Activity in update mode, passing the
     * parsed model as a serializable extra. The status check here is case-sensitive, unlike in
     * getPatient. Non-401 failures show nothing, and the error callback only logs.
     */
    public void patientUpdate(String patient_id){
        API.apiPatientDetail(patient_id, new ResponseCallback() {
            @Override
            public int doAction(String response, int statusCode) {
                JSONObject result;
                JSONObject data;
                try {
                    // A status code of 0 is handled like any code of 400 or above, meaning no
                    // usable reply.
                    if(statusCode < 400 && statusCode != 0) {
                        result = new JSONObject(response);
                        String status = result.getString("status");
                        String message = result.getString("message");
                        if (status.equals("ok")) {
                            data = result.getJSONObject("data");
                            Patient_Model newData = new Patient_Model(data);
                            Intent intent = new Intent(PatientList_Activity.this, PatientNew_Activity.class);
                            Bundle args = new Bundle();
                            args.putString("status_page","update");
                            args.putSerializable("data_patient",newData);
                            intent.putExtras(args);
                            startActivity(intent);
                        } else {
                            Toast.makeText(PatientList_Activity.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        if(statusCode==401) {
                            requireLogin();
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                return statusCode;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                try {
                    Log.e("API", "RESPONSE ERROR CALLBACK");

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    public void getPatient() {
        showLoading();
        API.apiPatientList(new ResponseCallback() {
            @Override
            public int doAction(String response, int statusCode) {
                JSONObject result;
                JSONObject data;
                JSONArray dataArray;
                try {
                    // The spinner is hidden before the status is checked, so the list view becomes
                    // visible again even when the reply is an error or fails to parse.
                    hideLoading();
                    if(statusCode < 400 && statusCode != 0) {
                        hideLoading();
                        result = new JSONObject(response);
                        String status = result.getString("status");
                        String message = result.getString("message");
                        if (status.equalsIgnoreCase("ok")) {
                            // The list is emptied only after a reply with status ok, so a failed
                            // reload leaves the previous entries in place.
                            patientList.clear();
                            dataArray = result.getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                data = dataArray.getJSONObject(i);
                                patientList.add(new Patient_Model(data));
                            }

                            // Restores the open flag at the remembered index if it still exists;
                            // for example, with an index of 3 and only 2 patients returned, the
                            // step is skipped.
                            if(lastExpandedPosition != -1 && lastExpandedPosition < patientList.size()){
                                patientList.get(lastExpandedPosition).isOpenContainerEdit=true;
                            }

                            adapterPatient.notifyDataSetChanged();
                            // A successful but empty reply switches the screen to the info layout.
                            if (patientList.size() == 0) {
                                showEmptyData();
                            }
                        } else {
                            Utilities.toast(PatientList_Activity.this, message);
                        }
                    }else{
                        if(statusCode==401) {
                            requireLogin();
                        }
                    }
                }catch (JSONException e){
                    // On a parse failure only a log is written, and the list keeps whatever it
                    // showed before.
                    Log.e("error",e.toString());
                }

                return statusCode;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                try {
                    hideLoading();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Checks the same two conditions as the button and logs instead of sending a request when
     * either fails. The dialog opened here stays up on success, because vaksinCheckout dismisses
     * it.
     */
    public void selectPatient() {
        if(canNext){
            if (selectedPatient != null) {
                String patientId = selectedPatient.id;
                showLoadingDialog();
                API.selectPatient(patientId, new ResponseCallback() {
                    @Override
                    public int doAction(String response, int statusCode) {
                        JSONObject result;
                        JSONObject data;
                        try {
                            if(statusCode < 400 && statusCode != 0) {
                                result = new JSONObject(response);
                                String status = result.getString("status");
                                String message = result.getString("message");
                                if (status.equalsIgnoreCase("ok")) {
                                    data = result.getJSONObject("data");
                                    String gender = data.getString("gender");
                                    String age = data.getString("age");

                                    // Any gender value other than exactly "M", including an empty
                                    // string, is reported as "Female".
                                    if(gender.equals("M")){
                                        gender="Male";
                                    }else
                                        gender="Female";
                                    // Two non-interaction analytics events, each with value 1,
                                    // record the selected patient's gender and age as labels.
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Vaksin")
                                            .setAction("Gender")
                                            .setLabel(gender)
                                            .setValue(1)
                                            .setNonInteraction(true)
                                            .build());

                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Vaksin")
                                            .setAction("Age")
                                            .setLabel(age)
                                            .setValue(1)
                                            .setNonInteraction(true)
                                            .build());
                                    // The dialog is deliberately not dismissed here;
                                    // vaksinCheckout takes over and dismisses it when its request
                                    // ends.
                                    vaksinCheckout();
                                }else {
                                    hideLoadingDialog();
                                    Utilities.toast(PatientList_Activity.this, message);
                                }
                            }else {
                                hideLoadingDialog();
                                if (statusCode == 401) {
                                    requireLogin();
                                } else if (statusCode < 500) {
                                    result = new JSONObject(response);
                                    String message = result.getString("message");
                                    Utilities.toast(PatientList_Activity.this, message);
                                }
                            }
                        }catch (JSONException e){
                            // The dialog is also dismissed on a parse failure, so it is not left
                            // open after the exception.
                            hideLoadingDialog();
                            Log.e("error",e.toString());
                        }

                        return statusCode;
                    }
                }, new ErrorCallback() {
                    @Override
                    public void doAction() {
                        try {
                            hideLoadingDialog();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }else{
                Log.e("Patient List", "Selected patient null");
            }
        }else{
            Log.e("Patient List", "Can next = false");
        }
    }

    /**
     * Sends the checkout for selectedPatient and, on a status of exactly "ok", opens the doctor
     * list. If the selection was cleared before this runs, the dialog is closed and nothing is
     * sent.
     */
    private void vaksinCheckout() {
        if(selectedPatient!=null) {
            API.apiVaksinCheckout(selectedPatient, new ResponseCallback() {
                @Override
                public int doAction(String response, int statusCode) {
                    JSONObject result;
                    try {
                        // The dialog is dismissed before any branch, so every reply closes it,
                        // whatever its status.
                        hideLoadingDialog();
                        if(statusCode < 400 && statusCode != 0) {
                            result = new JSONObject(response);
                            String status = result.getString("status");
                            String message = result.getString("message");
                            if (status.equals("ok")) {
                                goToDoctorList();
                            } else {
                                Toast.makeText(PatientList_Activity.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            if(statusCode==401) {
                                requireLogin();
                            }
                        }
                    }catch (JSONException e){
                        hideLoadingDialog();
                        e.printStackTrace();
                    }
                    return statusCode;
                }
            }, new ErrorCallback() {
                @Override
                public void doAction() {
                    try {
                        hideLoadingDialog();
                        Log.e("API", "RESPONSE ERROR CALLBACK");
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }else{
            hideLoadingDialog();
            Log.e("Patient List", "Selected patient null");
        }
    }

    /**
     * Any earlier dialog is dismissed before a new one is created, so only the dialog held in
     * progressDialog is showing; any throwable during creation is swallowed.
     */
    private void showLoadingDialog() {
        try {
            hideLoadingDialog();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } catch (Throwable e) {
        }
    }

    /**
     * If no dialog was ever created, dismiss throws NullPointerException, which the catch ignores,
     * so this method is safe to call more than once.
     */
    private void hideLoadingDialog() {
        try {
            progressDialog.dismiss();
        } catch (Throwable e) {
        }
    }

    /**
     * Opens the login screen with mode "myAccount" and finishes this activity, so pressing back
     * from login does not return to this screen.
     */
    public void requireLogin(){
        try {
            Intent intent = new Intent(PatientList_Activity.this, Login_Activity.class);
            intent.putExtra("mode", "myAccount");
            startActivity(intent);
            finish();
        }catch(Throwable e){
        }
    }

    /**
     * This activity is not finished here, so pressing back from the doctor list returns here, and
     * onResume then reloads the patients.
     */
    public void goToDoctorList(){
        Intent intent = new Intent(PatientList_Activity.this, VaksinDoctor_Activity.class);
        startActivity(intent);
    }

    private void setToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The home button enabled here is handled as finish() in onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Pilih Pasien");
        }
    }

    @Override
    public void onBackPressed() {
        // finish() runs after the default back handling has already started.
        super.onBackPressed();
        finish();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen and the add action opens the patient form in "new" mode; both
        // cases still fall through to the superclass result.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;

            case R.id.action_add:
                Intent intent = new Intent(PatientList_Activity.this, PatientNew_Activity.class);
                Bundle args = new Bundle();
                args.putString("status_page","new");
                intent.putExtras(args);
                startActivity(intent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
