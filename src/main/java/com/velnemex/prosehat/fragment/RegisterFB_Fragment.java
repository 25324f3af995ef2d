/*
 * Shows the first registration page inside Register_Activity and turns a typed phone number or
 * email into a verification request. onCreateView lets the activity set up the Facebook button,
 * then the submit button either warns about an empty field or calls requestCode_Register. That
 * method sends the userRegister GraphQL mutation while a progress dialog shows. On success it
 * stores the server's resend time in CountdownService, opens VerifikasiSmsNew_Activity with the
 * returned token and restarts the countdown service; server and network errors end as snackbars.
 */
package com.velnemex.prosehat.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.Register_Activity;
import com.velnemex.prosehat.UserRegisterMutation;
import com.velnemex.prosehat.VerifikasiSmsNew_Activity;
import com.velnemex.prosehat.app.MyGraphql;
import com.velnemex.prosehat.services.CountdownService;

import javax.annotation.Nonnull;

/**
 * First page of Register_Activity: sign up with Facebook, or enter a phone number or email that
 * gets a verification code (userRegister) before the form page.
 */
public class RegisterFB_Fragment extends Fragment {

    /**
     * Host activity, cast once in onCreateView. The callbacks later use it for dialogs, resources,
     * starting activities and services.
     */
    private Register_Activity act;
    private CoordinatorLayout coordinatorLayout;
    private EditText et_email_phone;
    /**
     * Kept so that a second tap while a request is running is ignored by the check in
     * requestCode_Register.
     */
    private ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_fb, container, false);
        // The cast throws ClassCastException if this fragment is hosted by any other activity.
        act = (Register_Activity) getActivity();

        // Facebook sign-in setup and the button's visibility are handed to the activity, which
        // receives this fragment's inflated view.
        act.initFacebook(view);
        act.showHideBtnFacebook(view);

        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        et_email_phone = (EditText) view.findViewById(R.id.et_email_phone);

        view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email_phone = et_email_phone.getText().toString();
                // Only emptiness is checked here; whether the text is a valid phone number or
                // email is decided by the server's response.
                if (email_phone.isEmpty()) {
                    Snackbar.make(coordinatorLayout, "Masukkan email atau no handphone", Snackbar.LENGTH_SHORT).show();
                } else {
                    requestCode_Register(email_phone);
                }
            }
        });
        return view;
    }

    /**
     * A new account needs a phone or email that is not registered yet, so must_unique is true.
     */
    private void requestCode_Register(final String phone_or_email) {
        // Guards against duplicate submissions: while the dialog from an earlier call is still
        // showing, the method returns without sending another mutation.
        if (progressDialog != null && progressDialog.isShowing()) return;
        progressDialog = ProgressDialog.show(act, null, getString(R.string.progress_dialog_please_wait));

        MyGraphql.getMyGraphql().mutate(UserRegisterMutation.builder()
                .phone_or_email(phone_or_email)
                .must_unique(true)
                .build()).enqueue(new ApolloCall.Callback<UserRegisterMutation.Data>() {
            @Override
            public void onResponse(@Nonnull final Response<UserRegisterMutation.Data> response) {
                progressDialog.dismiss();
                // All view work from the Apollo callback is posted to the UI thread, since
                // snackbars and activity starts must run there.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only the first error is shown, and its custom http_code attribute
                            // picks the text. A 4xx code such as 409 shows the server's own
                            // message; anything else, such as 500, shows the generic server-error
                            // string.
                            if (response.hasErrors()) {
                                String message = response.errors().get(0).message();
                                // A missing or non-numeric http_code throws here and falls to the
                                // catch below, which shows the generic server-error message.
                                int http_code = Integer.parseInt(response.errors().get(0).customAttributes().get("http_code").toString());
                                if (http_code >= 400 && http_code < 500) {
                                    Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_SHORT).show();
                                } else {
                                    Snackbar.make(coordinatorLayout, act.getResources().getString(R.string.terjadi_kesalahan_pada_server), Snackbar.LENGTH_SHORT).show();
                                }
                            } else {
                                // Stored in a static field of CountdownService before the service
                                // is restarted below. A null resend_time throws here and ends in
                                // the catch.
                                CountdownService.TIME_RESEND = Long.valueOf(response.data().userRegister().resend_time().longValue());

                                Bundle bundle = new Bundle();
                                // The extras tell the verification screen that this is a
                                // registration check, and pass it the server token and the address
                                // the code was sent to.
                                bundle.putString("status", VerifikasiSmsNew_Activity.VERIFICATION);
                                bundle.putString("token", response.data().userRegister().token());
                                bundle.putString("phone_email", phone_or_email);
                                Intent intent = new Intent(act, VerifikasiSmsNew_Activity.class);
                                intent.putExtras(bundle);
                                // Started from the activity, so Register_Activity.onActivityResult
                                // sees the request code unchanged.
                                act.startActivityForResult(intent, Register_Activity.verifikasi_register);

                                // A new code always restarts the resend countdown.
                                act.stopService(new Intent(act, CountdownService.class));
                                act.startService(new Intent(act, CountdownService.class));
                            }
                        } catch (Throwable t) {
                            // Any unexpected response shape, such as null data, lands here and
                            // shows the server-error message instead of crashing on the UI thread.
                            Log.e("register", t.toString());
                            Snackbar.make(coordinatorLayout, act.getResources().getString(R.string.terjadi_kesalahan_pada_server), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                // Dismissing the dialog first lets the user submit again after a failed request.
                progressDialog.dismiss();
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Transport failures show the connection error, which differs from the
                        // server-error text used in onResponse.
                        Snackbar.make(coordinatorLayout, act.getResources().getString(R.string.error_connection), Snackbar.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
