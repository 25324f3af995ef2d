/*
 * Shows the account's saved addresses in a vertical list and reloads them from the server each
 * time the fragment resumes. getAddress, removeAddress and setDefaultAddress each pass a response
 * callback and an error callback to an API call. The remove and set-default calls show a modal
 * ProgressDialog and, when the reply status is "ok", call getAddress to reload the list.
 * addressList is shared with the adapter, so callbacks refill it in place and then notify the
 * adapter. A 401 reply opens the login screen and finishes the host activity.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.velnemex.prosehat.Login_Activity;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.adapter.AddressListAccount_Adapter;
import com.velnemex.prosehat.model.Address_Model;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Address_Fragment extends Fragment {
    /**
     * This is the same instance handed to the adapter in setContent, so it must be cleared and
     * refilled rather than reassigned or the adapter would keep showing the old rows.
     */
    private ArrayList<Address_Model> addressList = new ArrayList<>();
    private AddressListAccount_Adapter adapterAddress;
    private String isPrescription = "false";

    private ObservableRecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Replaced on every showLoadingDialog call; hideLoadingDialog dismisses whichever instance is
     * held at that moment.
     */
    private ProgressDialog progressDialog;
    private TextView tv_empty_data;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_addresslist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound here, after onCreateView has inflated them; onResume follows
        // onViewCreated, so getAddress finds progressBar and recyclerView already set.
        setContent(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including a return from another screen, so the list is fetched
        // again each time.
        getAddress();
    }

    private void setContent(View view) {
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        recyclerView = (ObservableRecyclerView) view.findViewById(R.id.recycler_view);
        // The fragment passes itself to the adapter along with the shared list.
        adapterAddress = new AddressListAccount_Adapter(getActivity(), addressList, this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapterAddress);
    }

    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Public; it is called from onResume and again after a successful remove or set-default.
     */
    public void getAddress() {
        showLoading();

        API.apiAddressList(new ResponseCallback() {
            @Override
            public int doAction(String json, int code) {
                try {
                    // The spinner is hidden before parsing, so it goes away even when the reply
                    // fails to parse.
                    hideLoading();

                    // Only codes 1 to 399 are parsed. On 0 or 400 and above, the list is left as
                    // it was; 401 also opens login.
                    if (code < 400 && code != 0) {
                        // If a JSONException is thrown after this point, the list keeps only the
                        // rows added so far and notifyDataSetChanged is skipped.
                        addressList.clear();
                        JSONObject data = new JSONObject(json);
                        // A missing "status" or "message" key throws JSONException here, before
                        // any row is added.
                        String status = data.getString("status");
                        String message = data.getString("message");
                        JSONArray resultArray = data.getJSONArray("data");
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject singleData = resultArray.getJSONObject(i);

                            // Each element of the "data" array becomes one row, in the order the
                            // server sent it.
                            addressList.add(new Address_Model(singleData));
                        }

                        adapterAddress.notifyDataSetChanged();
                    } else if (code == 401) {
                        requireLogin();
                    }
                } catch (JSONException e) {
                    Log.e("error", e.toString());
                }
                return code;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                try {
                    // On a request error only the spinner is hidden, and the current rows stay on
                    // screen.
                    hideLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses a modal dialog rather than the inline spinner, so the list stays visible behind it
     * until getAddress reloads.
     */
    public void removeAddress(String addressId) {
        showLoadingDialog();

        API.apiRemoveAddress(addressId, new ResponseCallback() {
            @Override
            public int doAction(String json, int code) {
                try {
                    hideLoadingDialog();

                    if (code < 400 && code != 0) {
                        JSONObject data = new JSONObject(json);
                        String status = data.getString("status");
                        String message = data.getString("message");

                        // For example, status "ok" triggers getAddress, which swaps to the inline
                        // progress bar; any other status, such as "fail" with a message, shows
                        // that message as a toast and leaves the list unchanged.
                        if (status.equals("ok")) {
                            getAddress();
                        } else {
                            Utilities.toast(getActivity(), message);
                        }
                    } else if (code == 401) {
                        requireLogin();
                    }
                } catch (JSONException e) {
                    Log.e("error", e.toString());
                }
                return code;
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
     * Follows the same flow as removeAddress, but calls the set-default endpoint.
     */
    public void setDefaultAddress(String addressId) {
        showLoadingDialog();

        API.apiSetDefaultAddress(addressId, new ResponseCallback() {
            @Override
            public int doAction(String json, int code) {
                try {
                    hideLoadingDialog();

                    if (code < 400 && code != 0) {
                        JSONObject data = new JSONObject(json);
                        String status = data.getString("status");
                        String message = data.getString("message");

                        if (status.equals("ok")) {
                            getAddress();
                        } else {
                            Utilities.toast(getActivity(), message);
                        }
                    } else if (code == 401) {
                        requireLogin();
                    }
                } catch (JSONException e) {
                    Log.e("error", e.toString());
                }
                return code;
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

    private void showLoadingDialog() {
        try {
            // Any Throwable from building or showing the dialog is swallowed, so the request is
            // still sent without a dialog.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } catch (Throwable e) {

        }
    }

    private void hideLoadingDialog() {
        try {
            // If no dialog was ever shown, progressDialog is null; the resulting exception is
            // caught and ignored.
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
