/*
 * A registration form fragment that leaves all navigation and the actual sign-up to its host
 * activity. The login and forgot-password buttons and the rules link call methods on the host; the
 * submit button validates input before calling processRegister. Phone, name, email and password
 * must be non-empty and the agreement box must be checked; the referral code is optional. Each
 * resume also sets the host's title.
 */
package com.velnemex.prosehat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.velnemex.prosehat.utilities.Utilities;

public class Register_Fragment extends Fragment {

    private Login_Activity act;
    private Button btnLogin, btnForgot, btnSubmit;
    private EditText txtName, txtEmail, txtPassword, txtRefrensi, txtPhone;
    private CheckBox chkAgree;
    private TextView txtRulesReg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.register_fragment, container,
                false);
        // The host must be a Login_Activity, because a different host makes this cast throw
        // ClassCastException. The reference is shared by every listener and by onResume.
        act = (Login_Activity) getActivity();

        btnSubmit = (Button) view.findViewById(R.id.register_btnSubmit);
        btnLogin = (Button) view.findViewById(R.id.register_btnLogin);
        btnForgot = (Button) view.findViewById(R.id.register_btnForgot);
        txtName = (EditText) view.findViewById(R.id.register_txtName);
        txtEmail = (EditText) view.findViewById(R.id.register_txtEmail);
        txtPassword = (EditText) view.findViewById(R.id.register_txtPassword);
        txtRefrensi = (EditText) view.findViewById(R.id.register_refrensi);
        txtPhone = (EditText) view.findViewById(R.id.register_txtPhone);
        chkAgree = (CheckBox) view.findViewById(R.id.register_chkAgree);
        txtRulesReg = (TextView) view.findViewById(R.id.register_linkRulesReg);

        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Page switching belongs to the host; the string picks the target page, as
                // "RulesReg" does below.
                act.changePage("Login");
            }
        });

        btnForgot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                act.callForgotPassword();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String phone = txtPhone.getText().toString();
                String name = txtName.getText().toString();
                String email = txtEmail.getText().toString();
                String pass = txtPassword.getText().toString();
                String refCode = txtRefrensi.getText().toString();
                boolean agree = chkAgree.isChecked();
                // An emptiness check only, so a field holding just a space still counts as filled.
                // An empty referral code is accepted and passed on as "".
                if (phone.isEmpty() == false && name.isEmpty() == false
                        && email.isEmpty() == false
                        && pass.isEmpty() == false) {
                    // The terms checkbox is checked only after every required field is filled, so
                    // the missing-data toast takes precedence.
                    if (agree) {
                        // Arguments go in the order name, phone, email, password, referral, which
                        // differs from the order the fields are read above.
                        act.processRegister(name, phone, email, pass, refCode);
                    } else {
                        Utilities.toast(act, getResources().getString(R.string.persyaratan_dan_ketentuan));
                    }
                } else {
                    Utilities.toast(act, getResources().getString(R.string.isi_data_registrasi));
                }

            }
        });

        txtRulesReg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                act.changePage("RulesReg");
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting the title on every resume restores "Daftar Anggota" when the user returns from
        // another page in the same host.
        act.changeTitle("Daftar Anggota");
    }

}
