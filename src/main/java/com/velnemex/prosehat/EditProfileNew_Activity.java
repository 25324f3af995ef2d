package com.velnemex.prosehat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.api.Error;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.bumptech.glide.Glide;
import com.velnemex.prosehat.app.MyGraphql;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.services.CountdownService;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.annotation.Nonnull;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Edits the stored user's name, email, phone, date of birth and gender through
 * updateUserProfile. An unverified phone is verified by SMS (userRegister with must_unique false,
 * VerifikasiSmsNew_Activity as VERIFICATION_OLD_USER), then confirmed with updatePhoneNumber.
 * Both results are saved to user_data, which MyAccount_Activity shows on resume.
 */
public class EditProfileNew_Activity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    static public int verifikasi_phone = 124;

    private EditText et_name, et_email, et_phone;
    private TextView tv_dob, tv_verify_phone;
    private RadioButton rb_male, rb_female;
    private ProgressDialog progressDialog;
    private User user;
    private String dob = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_new);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Ubah Profil");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        et_name = (EditText) findViewById(R.id.et_name);
        et_email = (EditText) findViewById(R.id.et_email);
        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_dob = (TextView) findViewById(R.id.tv_dob);
        tv_verify_phone = (TextView) findViewById(R.id.tv_verify_phone);
        rb_male = (RadioButton) findViewById(R.id.rb_male);
        rb_female = (RadioButton) findViewById(R.id.rb_female);

        user = (User) SharedPreference.Get(this, getResources().getString(R.string.user_data), User.class);
        if (user == null) {
            user = new User();
        }
        et_name.setText(user.name);
        et_email.setText(user.email);
        et_phone.setText(user.phone);
        dob = user.birth == null ? "" : user.birth;
        tv_dob.setText(dob);
        rb_male.setChecked("M".equals(user.gender));
        rb_female.setChecked("F".equals(user.gender));
        Glide.with(this)
                .load(user.photo != null && !user.photo.isEmpty() ? user.photo : R.drawable.icon_person)
                .bitmapTransform(new CropCircleTransformation(this))
                .into((ImageView) findViewById(R.id.img_profile));
        updateVerifyView();

        tv_dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                try {
                    cal.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dob));
                } catch (Exception e) {
                }
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(EditProfileNew_Activity.this,
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_1);
                datePickerDialog.show(getFragmentManager(), "DateDob");
            }
        });

        tv_verify_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode_Phone();
            }
        });

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cekDataInput()) {
                    updateProfile();
                }
            }
        });
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        dob = String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
        tv_dob.setText(dob);
    }

    private void updateVerifyView() {
        tv_verify_phone.setVisibility(user.verified != null && user.verified ? View.GONE : View.VISIBLE);
    }

    private boolean cekDataInput() {
        String msg = null;
        if (et_name.getText().toString().trim().isEmpty()) {
            msg = getResources().getString(R.string.masukkan_nama_lengkap);
        } else if (et_email.getText().toString().trim().isEmpty()) {
            msg = getResources().getString(R.string.masukkan_email);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(et_email.getText().toString().trim()).matches()) {
            msg = getResources().getString(R.string.validasi_format_email);
        } else if (et_phone.getText().toString().trim().isEmpty()) {
            msg = getResources().getString(R.string.masukkan_no_hp);
        } else if (dob.isEmpty()) {
            msg = getResources().getString(R.string.masukkan_tanggal_lahir);
        } else if (!rb_male.isChecked() && !rb_female.isChecked()) {
            msg = getResources().getString(R.string.pilih_jenis_kelamin);
        }
        if (msg != null) {
            Utilities.toast(this, msg);
        }
        return msg == null;
    }

    private void updateProfile() {
        showProgressDialog();
        MyGraphql.getMyGraphql().mutate(UpdateUserProfileMutation.builder()
                .name(et_name.getText().toString().trim())
                .email(et_email.getText().toString().trim())
                .phone(et_phone.getText().toString().trim())
                .dob(dob)
                .gender(rb_male.isChecked() ? "M" : "F")
                .build()).enqueue(new ApolloCall.Callback<UpdateUserProfileMutation.Data>() {
            @Override
            public void onResponse(@Nonnull final Response<UpdateUserProfileMutation.Data> response) {
                dismissProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (response.hasErrors()) {
                                showError(response.errors().get(0));
                            } else {
                                UpdateUserProfileMutation.UpdateUserProfile u = response.data().updateUserProfile();
                                saveUser(u.uuid(), u.name(), u.email(), u.phone(), u.gender(), u.dob(), u.photo(), u.verify_phone(), u.verify_email());
                                Utilities.toast(EditProfileNew_Activity.this, getResources().getString(R.string.berhasil_update_profile));
                            }
                        } catch (Throwable t) {
                            Log.e("update profile", t.toString());
                            Utilities.toast(EditProfileNew_Activity.this, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        }
                    }
                });
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                connectionError();
            }
        });
    }

    /**
     * The phone already belongs to this account, so the code is requested with must_unique false.
     */
    private void requestCode_Phone() {
        final String phone = et_phone.getText().toString().trim();
        if (phone.isEmpty()) {
            Utilities.toast(this, getResources().getString(R.string.masukkan_no_hp));
            return;
        }
        showProgressDialog();
        MyGraphql.getMyGraphql().mutate(UserRegisterMutation.builder()
                .phone_or_email(phone)
                .must_unique(false)
                .build()).enqueue(new ApolloCall.Callback<UserRegisterMutation.Data>() {
            @Override
            public void onResponse(@Nonnull final Response<UserRegisterMutation.Data> response) {
                dismissProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (response.hasErrors()) {
                                showError(response.errors().get(0));
                            } else {
                                CountdownService.TIME_RESEND = Long.valueOf(response.data().userRegister().resend_time().longValue());
                                Intent intent = new Intent(EditProfileNew_Activity.this, VerifikasiSmsNew_Activity.class);
                                intent.putExtra("status", VerifikasiSmsNew_Activity.VERIFICATION_OLD_USER);
                                intent.putExtra("token", response.data().userRegister().token());
                                intent.putExtra("phone_email", phone);
                                startActivityForResult(intent, verifikasi_phone);

                                stopService(new Intent(EditProfileNew_Activity.this, CountdownService.class));
                                startService(new Intent(EditProfileNew_Activity.this, CountdownService.class));
                            }
                        } catch (Throwable t) {
                            Log.e("verify phone", t.toString());
                            Utilities.toast(EditProfileNew_Activity.this, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        }
                    }
                });
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                connectionError();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == verifikasi_phone && resultCode == Activity.RESULT_OK) {
            updatePhoneNumber(data.getStringExtra("token_verified_phone"));
        }
    }

    private void updatePhoneNumber(String token) {
        showProgressDialog();
        MyGraphql.getMyGraphql().mutate(UpdatePhoneNumberMutation.builder()
                .token(token)
                .build()).enqueue(new ApolloCall.Callback<UpdatePhoneNumberMutation.Data>() {
            @Override
            public void onResponse(@Nonnull final Response<UpdatePhoneNumberMutation.Data> response) {
                dismissProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (response.hasErrors()) {
                                showError(response.errors().get(0));
                            } else {
                                UpdatePhoneNumberMutation.UpdatePhoneNumber u = response.data().updatePhoneNumber();
                                saveUser(u.uuid(), u.name(), u.email(), u.phone(), u.gender(), u.dob(), u.photo(), u.verify_phone(), u.verify_email());
                                et_phone.setText(user.phone);
                                Utilities.toast(EditProfileNew_Activity.this, getResources().getString(R.string.berhasil_verifikasi_no_hp));
                            }
                        } catch (Throwable t) {
                            Log.e("update phone", t.toString());
                            Utilities.toast(EditProfileNew_Activity.this, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        }
                    }
                });
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                connectionError();
            }
        });
    }

    /**
     * Keeps the stored address and region fields, which these mutations do not return.
     */
    private void saveUser(String uuid, String name, String email, String phone, String gender, String dob,
                          String photo, Boolean verifyPhone, Boolean verifyEmail) {
        user.uuid = uuid;
        user.name = name;
        user.email = email;
        user.phone = phone;
        user.gender = Utilities.handleNull(gender);
        user.birth = Utilities.handleNull(dob);
        user.photo = Utilities.handleNull(photo);
        user.verified = Utilities.handleNull(verifyPhone);
        user.verified_email = Utilities.handleNull(verifyEmail);
        SharedPreference.Save(this, getResources().getString(R.string.user_data), user);
        updateVerifyView();
    }

    /**
     * A 4xx shows the server's message, anything else the generic server error.
     */
    private void showError(Error error) {
        int http_code = Integer.parseInt(error.customAttributes().get("http_code").toString());
        if (http_code >= 400 && http_code < 500) {
            Utilities.toast(this, error.message());
        } else {
            Utilities.toast(this, getResources().getString(R.string.terjadi_kesalahan_pada_server));
        }
    }

    private void connectionError() {
        dismissProgressDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utilities.toast(EditProfileNew_Activity.this, getResources().getString(R.string.error_connection));
            }
        });
    }

    private void showProgressDialog() {
        progressDialog = ProgressDialog.show(this, null, getString(R.string.progress_dialog_please_wait));
    }

    private void dismissProgressDialog() {
        try {
            progressDialog.dismiss();
        } catch (Throwable t) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
