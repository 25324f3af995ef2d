/*
 * Lists Doctor_Model rows in a vertical list that is rebuilt from locally made placeholder models
 * on every resume, with no request sent. setContent binds the views and the adapter in
 * onViewCreated, and getData then runs from onResume, so the adapter always exists when it is
 * notified. doctorList is shared with the adapter and refilled in place. The dialog and login
 * helpers wrap their work in catch-all Throwable handlers.
 */
package com.velnemex.prosehat.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.velnemex.prosehat.Login_Activity;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.adapter.Contact_Adapter;
import com.velnemex.prosehat.model.Doctor_Model;

import java.util.ArrayList;

public class Contact_Fragment extends Fragment {
    /**
     * The same instance is held by the adapter, so getData mutates it in place.
     */
    private ArrayList<Doctor_Model> doctorList = new ArrayList<>();
    private Contact_Adapter doctorAdapter;

    private ObservableRecyclerView recyclerView;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setContent(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Because getData clears first, repeated resumes keep exactly 20 rows instead of adding 20
        // each time.
        getData();
    }

    private void setContent(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        recyclerView = (ObservableRecyclerView) view.findViewById(R.id.recycler_view);
        // The fragment passes itself to the adapter along with the shared list.
        doctorAdapter = new Contact_Adapter(getActivity(), doctorList, this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(doctorAdapter);
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void getData() {
        // Nothing is awaited here, so the list is made visible straight away and the spinner is
        // hidden.
        hideLoading();
        // Clears the list, then adds 20 default-constructed models.
        doctorList.clear();
        for (int i = 0; i < 20; i++) {
            doctorList.add(new Doctor_Model());
        }

        // The adapter is notified only after all 20 rows are added, so the full list is redrawn
        // once.
        doctorAdapter.notifyDataSetChanged();
    }

    private void showLoadingDialog() {
        try {
            // Any failure while creating or showing the dialog is swallowed.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } catch (Throwable e) {

        }
    }

    private void hideLoadingDialog() {
        try {
            // A null progressDialog, when none was shown, is caught and ignored.
            progressDialog.dismiss();
        } catch (Throwable e) {

        }
    }

    public void requireLogin() {
        try {
            // The login screen is opened with mode "myAccount", and the host activity is finished,
            // so it is removed from the back stack.
            Intent intent = new Intent(getActivity(), Login_Activity.class);
            intent.putExtra("mode", "myAccount");
            startActivity(intent);
            getActivity().finish();
        } catch (Throwable e) {

        }
    }
}
