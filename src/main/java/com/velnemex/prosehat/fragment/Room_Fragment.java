/*
 * Shows a vertical list of Doctor_Model entries in a RecyclerView backed by Room_Adapter, which is
 * given this fragment instance. The layout is inflated in onCreateView and wired in onViewCreated,
 * and onResume calls getData, which depends on the adapter that setContent created. showLoading,
 * hideLoading and requireLogin are public, so code holding the fragment can switch between spinner
 * and list or send the user to login.
 */
package com.velnemex.prosehat.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.velnemex.prosehat.Login_Activity;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.adapter.Room_Adapter;
import com.velnemex.prosehat.model.Doctor_Model;

import java.util.ArrayList;

public class Room_Fragment extends Fragment {
    /**
     * Shared with Room_Adapter by reference, so clearing and refilling it in getData, followed by
     * notifyDataSetChanged, updates the list without a new adapter.
     */
    private ArrayList<Doctor_Model> doctorList = new ArrayList<>();
    private ObservableRecyclerView recyclerView;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    private Room_Adapter roomAdapter;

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
        getData();
    }

    private void setContent(View v) {
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        recyclerView = (ObservableRecyclerView) v.findViewById(R.id.recycler_view);
        roomAdapter = new Room_Adapter(getActivity(), doctorList, this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(roomAdapter);
    }

    /**
     * The spinner and the list alternate: whenever one is visible, the other is GONE.
     */
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void getData() {
        // Shows the list straight away, because the entries are filled locally with no wait.
        hideLoading();

        // Replaces the list with 20 default entries on every call, so each resume shows the same 20.
        doctorList.clear();
        for (int i = 0; i < 20; i++) {
            doctorList.add(new Doctor_Model());
        }
        roomAdapter.notifyDataSetChanged();
    }

    private void showLoadingDialog() {
        try {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } catch (Throwable t) {

        }
    }

    private void hideLoadingDialog() {
        try {
            // Called before any dialog exists, this throws on the null field, and the catch
            // ignores it.
            progressDialog.dismiss();
        } catch (Throwable t) {

        }
    }

    /**
     * Opens Login_Activity in "myAccount" mode and finishes the host. Any failure, for example
     * when detached, is swallowed.
     */
    public void requireLogin() {
        try {
            Intent intent = new Intent(getActivity(), Login_Activity.class);
            intent.putExtra("mode", "myAccount");
            startActivity(intent);
            getActivity().finish();
        } catch (Throwable t) {

        }
    }
}
