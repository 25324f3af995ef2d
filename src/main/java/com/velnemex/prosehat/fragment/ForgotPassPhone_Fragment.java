/*
 * Lets the user ask for a password-reset code by email or phone number. The submit button checks
 * that the field is not empty, then sends a GraphQL forgot-password mutation while a progress
 * dialog blocks repeat requests. On success, the returned token and the entered value go to
 * VerifikasiSmsNew_Activity, which is started for a result through the host
 * ForgotPassword_Activity. CountdownService is then (re)started after its TIME_RESEND static is
 * set from the response. Failures appear in a Snackbar on the coordinator layout, and touching any
 * non-EditText view in the layout hides the soft keyboard.
 */
package com.velnemex.prosehat.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.velnemex.prosehat.ForgotPasswordMutation;
import com.velnemex.prosehat.ForgotPassword_Activity;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.Register_Activity;
import com.velnemex.prosehat.VerifikasiSmsNew_Activity;
import com.velnemex.prosehat.app.MyGraphql;
import com.velnemex.prosehat.services.CountdownService;

import javax.annotation.Nonnull;

public class ForgotPassPhone_Fragment extends Fragment {

	/**
	 * Kept across requests; whether it is showing is the guard that stops a second mutation while
	 * one is pending.
	 */
	private ProgressDialog progressDialog;
	private EditText et_email_phone;
	/**
	 * Set by casting the host in onCreateView, so any other host activity throws
	 * ClassCastException there; used as the context for dialogs, intents and thread hops.
	 */
	private ForgotPassword_Activity act;
	private CoordinatorLayout coordinatorLayout;
	private Snackbar snackbar;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_forgotpass_phone,container,false);

		// Must be assigned before setContent, because the touch listeners installed by setupUI and
		// the request callbacks all use act.
		act = (ForgotPassword_Activity) getActivity();

		setContent(view);
		setNavigation(view);

		return view;
	}

	private void setContent(View view){
		coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
		et_email_phone = view.findViewById(R.id.et_email_phone);

		// Runs after coordinatorLayout is found, so the keyboard-hiding walk starts at that view
		// and covers its descendants.
		setupUI(coordinatorLayout);
	}

	private void setNavigation(View view){
		view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String email_phone = et_email_phone.getText().toString();

				// Only an empty string is rejected; input made only of spaces still goes to the
				// server.
				if(email_phone.isEmpty()){
					snackbar = Snackbar.make(coordinatorLayout, "Masukkan email atau no handphone", Snackbar.LENGTH_SHORT);
					snackbar.show();
				}else{
					requestCode_ForgotPass(email_phone);
				}
			}
		});

		view.findViewById(R.id.btn_regis).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(act, Register_Activity.class);
				startActivity(intent);
			}
		});
	}

	private void requestCode_ForgotPass(final String phone_or_email){
		// A new request starts only when no dialog exists yet or the last one was dismissed, so a
		// double tap sends a single mutation.
		if(progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(act, null, getString(R.string.progress_dialog_please_wait));

			MyGraphql.getMyGraphql().mutate(ForgotPasswordMutation.builder().phone_or_email(phone_or_email).build())
					.enqueue(new ApolloCall.Callback<ForgotPasswordMutation.Data>() {
						@Override
						public void onResponse(@Nonnull final Response<ForgotPasswordMutation.Data> response) {
							// The dialog is dismissed before the result is handled, so the guard
							// above allows a new request from this point on.
							progressDialog.dismiss();

							// The Snackbar, the field reset and the activity start are posted to
							// the UI thread through act.
							act.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Any exception while reading the response, such as a missing
									// custom attribute or a code that is not numeric, lands in the
									// catch and shows the generic server-error message.
									try {
                                        if (response.hasErrors()) {
                                            // Only the first error in the list is read; http_code
                                            // and code come from its customAttributes and are
                                            // parsed as ints.
                                            String message = response.errors().get(0).message();
                                            int http_code = Integer.parseInt(
                                                    response.errors().get(0).customAttributes().get("http_code").toString());
                                            int server_code = Integer.parseInt(
                                                    response.errors().get(0).customAttributes().get("code").toString());

                                            // Example: an http_code of 404 shows the server's own
                                            // message, while 500 or 399 shows the
                                            // terjadi_kesalahan_pada_server string.
                                            if (http_code >= 400 && http_code < 500) {
                                                snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_SHORT);
                                                snackbar.show();
                                            } else {
                                                snackbar = Snackbar.make(coordinatorLayout,
                                                        act.getResources().getString(R.string.terjadi_kesalahan_pada_server),
                                                        Snackbar.LENGTH_SHORT);
                                                snackbar.show();
                                            }
                                        } else {
                                            String token = response.data().forgotPassword().token().toString();
                                            // The static is written before the service is stopped
                                            // or started below.
                                            CountdownService.TIME_RESEND = Long.valueOf(
                                                    Long.parseLong(response.data().forgotPassword().resend_time().toString()));


                                            Bundle bundle = new Bundle();
                                            // The extras give the verification screen its mode,
                                            // the token and the contact value that was entered.
                                            bundle.putString("status", VerifikasiSmsNew_Activity.FORGOT_PASSWORD);
                                            bundle.putString("token", token);
                                            bundle.putString("phone_email", et_email_phone.getText().toString());
                                            Intent intent = new Intent(getActivity(), VerifikasiSmsNew_Activity.class);
                                            intent.putExtras(bundle);
                                            // Started from act rather than from the fragment, so
                                            // the result with request code verifikasi_forgot_pass
                                            // is delivered to the activity's onActivityResult.
                                            act.startActivityForResult(intent, ForgotPassword_Activity.verifikasi_forgot_pass);

                                            // The field is cleared only after its value has been
                                            // copied into the bundle.
                                            et_email_phone.setText("");

                                            // If the service is already running, it is stopped
                                            // before being started, so it is created afresh
                                            // instead of only receiving another start command.
                                            if (isMyServiceRunning(CountdownService.class)) {
                                                getActivity().stopService(new Intent(getActivity(), CountdownService.class));
                                                getActivity().startService(new Intent(getActivity(), CountdownService.class));
                                            } else {
                                                getActivity().startService(new Intent(getActivity(), CountdownService.class));
                                            }
                                        }
									} catch (Throwable t) {
										Log.e("forgotpass", t.toString());

										snackbar = Snackbar.make(coordinatorLayout,
												act.getResources().getString(R.string.terjadi_kesalahan_pada_server), Snackbar.LENGTH_SHORT);
										snackbar.show();
									}
								}
							});
						}

						@Override
						public void onFailure(@Nonnull ApolloException e) {
							act.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									snackbar = Snackbar.make(coordinatorLayout, act.getResources().getString(R.string.error_connection), Snackbar.LENGTH_SHORT);
									snackbar.show();
									// In this path the dialog is dismissed on the UI thread, after
									// the Snackbar is shown.
									progressDialog.dismiss();
								}
							});
						}
					});
		}
	}

	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	/**
	 * Hides the keyboard only when some view has focus, because the window token is taken from the
	 * focused view.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager =  (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if(activity.getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}

	public void setupUI(View view) {
		//Set up touch listener for non-text box views to hide keyboard.
		if(!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(act);
					// Returning false leaves the touch unconsumed, so the view's normal click and
					// scroll handling still happens after the keyboard is hidden.
					return false;
				}

			});
		}

		//If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			// Recurses depth first, so nested layouts get the listener on every level, not only
			// the direct children.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	//Check if service is running or not
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		// Compares the fully qualified class name against every service that ActivityManager
		// reports; Integer.MAX_VALUE puts no limit on how many are listed.
		ActivityManager manager = (ActivityManager) getActivity().getSystemService(Activity.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

}
