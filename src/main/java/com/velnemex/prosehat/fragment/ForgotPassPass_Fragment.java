/*
 * Final step of a password reset shown inside ForgotPassword_Activity. It fills a read-only field
 * with the phone or email the activity holds, checks that both password fields are non-empty, and
 * sends a SetNewPasswordMutation through the shared Apollo client with the activity's verified
 * token. The reply is handled on the UI thread: GraphQL errors become snackbars, and a true status
 * shows a toast and finishes the activity. Touching any non-text view in the layout hides the soft
 * keyboard.
 */
package com.velnemex.prosehat.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.ApolloClient;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.velnemex.prosehat.ForgotPassword_Activity;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.SetNewPasswordMutation;
import com.velnemex.prosehat.app.MyGraphql;
import com.velnemex.prosehat.utilities.Utilities;

import javax.annotation.Nonnull;

public class ForgotPassPass_Fragment extends Fragment {
    /**
     * Cast in onCreateView, so the host must be a ForgotPassword_Activity; it is used for
     * UI-thread posting, resources and finishing.
     */
    private ForgotPassword_Activity act;
    private CoordinatorLayout coordinatorLayout;
    private EditText et_email_phone, et_password, et_password_conf;
    private Snackbar snackbar;
    private ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgotpass_pass, container, false);
        act = (ForgotPassword_Activity)getActivity();

        setContent(view);
        setNavigation(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void setContent(View view) {
        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        et_email_phone = (EditText) view.findViewById(R.id.et_email_phone);
        et_password = (EditText) view.findViewById(R.id.et_password);
        et_password_conf = (EditText) view.findViewById(R.id.et_password_confirm);
        // Made non-focusable so the address can be shown but not edited here.
        et_email_phone.setFocusable(false);
        setupUI(coordinatorLayout);
    }

    private void setNavigation(View view) {
        View btnSave = view.findViewById(R.id.btn_save);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checks that both fields are non-empty; this code never compares the two
                // values.
                if (et_password.getText().toString().length() > 0
                        && et_password_conf.getText().toString().length() > 0) {
                    savePassword();
                } else {
                    snackbar = Snackbar.make(coordinatorLayout, "Mohon lengkapi data password", Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        });
    }

    private void savePassword() {
        showProgressDialog();

        ApolloClient apolloClient = MyGraphql.getMyGraphql();
        // Field values are read when the mutation is built, so edits made after the tap are not
        // sent.
        apolloClient.mutate(SetNewPasswordMutation.builder().token(ForgotPassword_Activity.token_verified_phone).password(et_password.getText().toString())
                .password_confirmation(et_password_conf.getText().toString()).build()
        ).enqueue(new ApolloCall.Callback<SetNewPasswordMutation.Data>() {
            @Override
            public void onResponse(@Nonnull final Response<SetNewPasswordMutation.Data> response) {
                // Dismissed before the UI work is posted; dismissProgressDialog tolerates a null
                // dialog.
                dismissProgressDialog();
                // The Apollo callback is not assumed to run on the main thread, so snackbar and
                // finish work is posted to it.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only the first error is read; http_code and code come from its
                            // custom attributes, and a missing attribute throws into the catch and
                            // shows the generic message.
                            if (response.hasErrors()) {
                                String message = response.errors().get(0).message();
                                int http_code = Integer.parseInt(response.errors().get(0).customAttributes().get("http_code").toString());
                                int code = Integer.parseInt(response.errors().get(0).customAttributes().get("code").toString());

                                // Client errors show the server's own message; for example, 422
                                // shows it, while 500 shows the generic server-error text.
                                if (http_code >= 400 && http_code < 500) {
                                    snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
                                    snackbar.show();
                                } else {
                                    snackbar = Snackbar.make(coordinatorLayout, act.getResources().getString(R.string.terjadi_kesalahan_pada_server), Snackbar.LENGTH_LONG);
                                    snackbar.show();
                                }
                            } else {
                                // A false status leaves the screen unchanged, with no message
                                // shown.
                                if (response.data().setNewPassword().status()) {
                                    Utilities.toast(act, "Ubah password berhasil");
                                    act.finish();
                                }
                            }
                        } catch (Throwable t) {
                            Log.e("save new password", t.toString());
                            snackbar = Snackbar.make(coordinatorLayout, act.getResources().getString(R.string.terjadi_kesalahan_pada_server), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                });
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                snackbar = Snackbar.make(coordinatorLayout, act.getResources().getString(R.string.error_connection), Snackbar.LENGTH_LONG);
                snackbar.show();
                dismissProgressDialog();
            }
        });
    }

    private void showProgressDialog() {
        try {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } catch (Throwable t) {
            // ignore
        }
    }

    private void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Fills the address field each time the page becomes visible, using the value the activity
     * already holds; a null value leaves the field as it is.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if(ForgotPassword_Activity.phone_email != null) {
                et_email_phone.setText(ForgotPassword_Activity.phone_email);
            }
        }
    }

    /**
     * Closes the keyboard for whichever view in the given activity has focus; with no focused view
     * it does nothing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Walks the view tree from the given root. Each non-EditText view gets a listener that hides
     * the keyboard, and returning false lets the touch continue to the view's normal handling.
     */
    public void setupUI(View view) {

        //Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(act);
                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                setupUI(innerView);
            }
        }
    }
}
