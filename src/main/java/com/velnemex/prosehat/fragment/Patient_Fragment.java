/*
 * Shows the user's patients in a RecyclerView and supports deleting a patient, marking one as
 * default and, when the fragment was opened with canSelect, choosing one and moving on to the
 * doctor list. The list reloads on every onResume and after each successful delete or default
 * change. A ProgressBar replaces the list while it loads, and a ProgressDialog covers the other
 * requests. Responses are JSON with status, message and, for the list, a data array; a 401 opens
 * Login_Activity and finishes the host. Patient_Adapter holds the same patientList instance, so
 * the screen updates by clearing and refilling that list and then calling notifyDataSetChanged.
 */
package com.velnemex.prosehat.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.velnemex.prosehat.Login_Activity;
import com.velnemex.prosehat.PatientList_Activity;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.adapter.Patient_Adapter;
import com.velnemex.prosehat.model.Address_Model;
import com.velnemex.prosehat.model.Patient_Model;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Patient_Fragment extends Fragment {

    private ProgressBar progressBar;
    private ObservableRecyclerView recyclerView;
    private TextView tv_empty_data;
    private Patient_Adapter adapterPatient;
    private ArrayList<Address_Model> addressList = new ArrayList<>();
    /**
     * The same instance is handed to the adapter, and it is refilled in place rather than
     * replaced, so the adapter always sees current rows.
     */
    private ArrayList<Patient_Model> patientList = new ArrayList<>();
    /**
     * Stays false unless the arguments say otherwise; it gates selectPatient and is passed to the
     * adapter.
     */
    private boolean canSelect = false;
    private ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient, container, false);

        try{
            // A null arguments Bundle throws here and the error is swallowed, leaving canSelect
            // false; a Bundle without the key also yields false.
            canSelect = getArguments().getBoolean("canSelect");
        }catch (Throwable t){}

        return view;
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound here, after onCreateView, so canSelect has already been read when the
        // adapter is built.
        setContent(view);
    }

    public void onResume(){
        super.onResume();
        // Reloads every time the fragment returns to the foreground, not only the first time it is
        // shown.
        getPatient();
    }

    private void setContent(View v){
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        recyclerView = (ObservableRecyclerView) v.findViewById(R.id.recycler_view);
        tv_empty_data = (TextView) v.findViewById(R.id.tv_empty_data);

        // The adapter receives this fragment along with the shared list and the canSelect flag.
        adapterPatient = new Patient_Adapter(getActivity(), patientList, canSelect, this);


        // Declares that item changes never resize the RecyclerView itself, so it can skip a full
        // relayout on updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapterPatient);
    }

    /**
     * These three methods switch between loading, list and empty states, and each leaves exactly
     * one of the three views visible.
     */
    public void showLoading(){
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        tv_empty_data.setVisibility(View.GONE);
    }

    public void hideLoading(){
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        tv_empty_data.setVisibility(View.GONE);
    }

    public void showEmptyData(){
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        tv_empty_data.setVisibility(View.VISIBLE);
    }

    public void getPatient() {
        showLoading();
        API.apiPatientList(new ResponseCallback() {
            @Override
            public int doAction(String response, int statusCode) {
                try {
                    // hideLoading runs before the status check, so the list becomes visible again
                    // even when the request failed.
                    hideLoading();

                    // A status of 0 or any code of 400 or above returns without parsing, and only
                    // 401 also calls requireLogin; for example, a 500 returns quietly and leaves
                    // the earlier rows on screen.
                    if(statusCode >= 400 || statusCode == 0) {
                        if (statusCode == 401) {
                            requireLogin();
                        }
                        return statusCode;
                    }

                    hideLoading();

                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("status");
                    // getString throws JSONException if status or message is missing; the catch
                    // below logs it, and the list stays unchanged.
                    String message = obj.getString("message");

                    if (status.equalsIgnoreCase("ok")) {
                        // The list is cleared only when status matches "ok" (ignoring case), so a
                        // failed reload keeps the previous rows.
                        patientList.clear();

                        JSONArray jsonArray = obj.getJSONArray("data");
                        // Each element of data becomes one Patient_Model in server order; an empty
                        // array leaves an empty list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objData = jsonArray.getJSONObject(i);
                            patientList.add(new Patient_Model(objData));
                        }
                        adapterPatient.notifyDataSetChanged();
                    } else {
                        Utilities.toast(getActivity(), message);
                    }
                } catch (JSONException error) {
                    Log.e("error", error.toString());
                }
                return statusCode;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                // hideLoading would throw NullPointerException if setContent had not yet bound the
                // views, so the call is wrapped.
                try {
                    hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Only 401 is handled before parsing here; any other status, including 0 or 500, goes on to
     * parse the body, and a body that is not JSON ends in the JSONException log.
     */
    public void deletePatient(String id) {
        showLoadingDialog();
        API.apiDeletePatient(id,new ResponseCallback() {
            @Override
            public int doAction(String response, int statusCode) {
                try {
                    hideLoadingDialog();

                    if(statusCode == 401) {
                        requireLogin();
                        return statusCode;
                    }else{
                        JSONObject obj = new JSONObject(response);
                        String status = obj.getString("status");
                        String message = obj.getString("message");

                        if (status.equalsIgnoreCase("ok")) {
                            // After a successful delete, the whole list is fetched again rather
                            // than the row being removed locally.
                            getPatient();
                        } else {
                            Utilities.toast(getActivity(), message);
                        }
                    }
                } catch (JSONException error) {
                    Log.e("error", error.toString());
                }
                return statusCode;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                try {
                    hideLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the same status filtering as getPatient; on "ok" the list is fetched again so the new
     * default appears.
     */
    public void setDefaultPatient(String id) {
        showLoadingDialog();

            API.defaultPatient(id,new ResponseCallback() {
                @Override
                public int doAction(String response, int statusCode) {
                    try {
                        hideLoadingDialog();

                        if(statusCode>=400 || statusCode == 0) {
                            if(statusCode == 401){
                                requireLogin();
                            }
                            return statusCode;
                        }

                        JSONObject obj = new JSONObject(response);
                        String status = obj.getString("status");
                        String message = obj.getString("message");

                        if (status.equalsIgnoreCase("ok")) {
                            getPatient();
                        } else {
                            Utilities.toast(getActivity(), message);
                        }
                    } catch (JSONException error) {
                        Log.e("error", error.toString());
                    }
                    return statusCode;
                }
            }, new ErrorCallback() {
                @Override
                public void doAction() {
                    try {
                        hideLoadingDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
    }

    public void selectPatient(String id) {
        // Does nothing unless the fragment was created with canSelect true.
        if(canSelect){
            showLoadingDialog();

            API.selectPatient(id, new ResponseCallback() {
                @Override
                public int doAction(String response, int statusCode) {
                    try {
                        hideLoadingDialog();

                        if(statusCode>=400 || statusCode == 0) {
                            if(statusCode == 401){
                                requireLogin();
                            }
                            return statusCode;
                        }

                        JSONObject obj = new JSONObject(response);
                        String status = obj.getString("status");
                        String message = obj.getString("message");

                        // The host must be a PatientList_Activity for this cast to succeed.
                        if (status.equalsIgnoreCase("ok")) {
                            ((PatientList_Activity)getActivity()).goToDoctorList();
                        } else {
                            Utilities.toast(getActivity(), message);
                        }
                    } catch (JSONException error) {
                        Log.e("error", error.toString());
                    }

                    return statusCode;
                }
            }, new ErrorCallback() {
                @Override
                public void doAction() {
                    try {
                        hideLoadingDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Each call creates a new dialog and overwrites the field; if creation fails, for example when
     * the fragment is detached, the error is swallowed and no dialog appears.
     */
    private void showLoadingDialog() {
        try {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } catch (Throwable t) {
        }
    }

    /**
     * Dismisses only the most recently created dialog; the NullPointerException raised when none
     * exists is swallowed.
     */
    private void hideLoadingDialog(){
        try{
            progressDialog.dismiss();
        }catch (Throwable t){}
    }

    /**
     * Opens Login_Activity with mode "myAccount" and finishes the host, so Back does not return to
     * this list; failures while detached are swallowed.
     */
    public void requireLogin(){
        try{
            Intent i = new Intent(getActivity(), Login_Activity.class);
            i.putExtra("mode", "myAccount");
            startActivity(i);
            getActivity().finish();
        }catch (Throwable t){}
    }
}
