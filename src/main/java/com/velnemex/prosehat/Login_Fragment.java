/*
 * Shows the email and password form and forwards its buttons to the host activity: Register
 * switches the page, Forgot opens password reset, and Submit sends non-empty credentials to
 * processLogin. The host is cast to Login_Activity in onCreateView, and onResume resets the action
 * bar title to "Login".
 */
package com.velnemex.prosehat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.velnemex.prosehat.utilities.Utilities;

public class Login_Fragment extends Fragment {

	private Button btnSubmit, btnRegister, btnForgot;
	private EditText txtEmail, txtPassword;
	/**
	 * Set in onCreateView, so every click handler and onResume use the host captured there.
	 */
	Login_Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 

		View root = inflater.inflate(R.layout.login_fragment, container, false);  
		activity = (Login_Activity) getActivity();

		txtEmail = (EditText) root.findViewById(R.id.login_txtEmail);
		txtPassword = (EditText) root.findViewById(R.id.login_txtPassword);

		btnSubmit = (Button) root.findViewById(R.id.login_btnSubmit);
		btnRegister = (Button) root.findViewById(R.id.login_btnRegister);
		btnForgot = (Button) root.findViewById(R.id.login_btnForgot);

		btnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				// Asks the host to replace this fragment with the registration page.
				activity.changePage("Register");
			}
		});

		btnForgot.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) {

				activity.callForgotPassword(); 
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View v) {
				String email = txtEmail.getText().toString();
				String password = txtPassword.getText().toString();

				// Both fields must be non-empty; the text is not trimmed, so a single space counts
				// as input.
				if(!email.isEmpty() && !password.isEmpty() ){
					activity.processLogin(email, password);
				}
				else
				{
					Utilities.toast(activity, getResources().getString(R.string.isi_data_login));
				}
			}
		});
		return root;
	}

	@Override
	public void onResume() {
		super.onResume(); 
		activity.changeTitle("Login");
	} 

}
