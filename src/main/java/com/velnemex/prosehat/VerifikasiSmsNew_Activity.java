/*
 * Runs the screen where the user enters a 6-digit SMS code, either typed into the code input or
 * read from an incoming SMS, and sends it with a token to a GraphQL verification mutation chosen
 * by the "status" extra. On success it hands the verified token and phone_email back to the
 * calling activity through setResult and finishes. The resend link runs the registration or
 * forgot-password mutation again. That replaces the token field and restarts CountdownService with
 * the resend time the server returns. The service's broadcasts, received only while the screen is
 * resumed, drive the countdown label.
 */
package com.velnemex.prosehat;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.github.glomadrian.codeinputlib.CodeInput;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velnemex.prosehat.app.AnalyticsApplication;
import com.velnemex.prosehat.app.AppConstans;
import com.velnemex.prosehat.app.BaseActivity;
import com.velnemex.prosehat.app.MyGraphql;
import com.velnemex.prosehat.services.CountdownService;
import com.velnemex.prosehat.utilities.SmsListener;
import com.velnemex.prosehat.utilities.SmsReceiver;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.Arrays;

import javax.annotation.Nonnull;

public class VerifikasiSmsNew_Activity extends BaseActivity {
    /**
     * Log tag used by the countdown messages in updateGUI.
     */
    private String TAG = VerifikasiSmsNew_Activity.class.getSimpleName();
    private CoordinatorLayout coordinatorLayout;
    private EditText edtKodeVerifikasi;
    /**
     * Holds only the most recently shown snackbar; each message, from any path, overwrites it.
     */
    private Snackbar snackbar;
    private ProgressDialog progressDialog;
    private TextView tv_count_down;
    /**
     * Expected to hold one of the three constants below; it picks the info text, the verification
     * mutation and the resend mutation, always through status.equals.
     */
    private String status;
    public static String VERIFICATION = "VERIFICATION";
    public static String FORGOT_PASSWORD = "FORGOT_PASSWORD";
    public static String VERIFICATION_OLD_USER = "VERIFICATION_OLD_USER";
    private TextView tv_info;
    private CodeInput cInput;
    /**
     * Starts as the "token" extra and is sent with every verification mutation; a successful
     * resend replaces it, so later submissions use the newest token.
     */
    private String token;
    /**
     * Sent as the resend target and passed back with a successful result; resend does nothing
     * while this is null.
     */
    private String phone_email;

    // Analytic
    private AnalyticsApplication application;
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifikasi_sms_new);

        // Get tracker.
        application = (AnalyticsApplication) getApplication();
        // The tracker sends a screen-view hit in onResume, not here, so it repeats each time the
        // screen comes back.
        mTracker = application.getDefaultTracker();
        // Crashlytic - custom screen tracking
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentType("Screen")
                .putContentName("SMS Verification"));

        String event = "SMS_VERIFICATION";
        Utilities.track(event, null);
        // getBundle must run before setContent and setNavigation, because both branch on status
        // and the click handlers read token and phone_email.
        getBundle();
        requestSmsPermission();
        setToolbar();
        setContent();
        setNavigation();
    }

    /**
     * Copies the three extras into fields; if anything throws, such as when the intent carries no
     * extras, the error is swallowed and the fields not yet read stay null.
     */
    private void getBundle() {
        Bundle bundle = getIntent().getExtras();
        try {
            status = bundle.getString("status");
            token = bundle.getString("token");
            phone_email = bundle.getString("phone_email");
        } catch (Throwable e) {
        }
    }

    private void setContent() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        edtKodeVerifikasi = (EditText) findViewById(R.id.edtKodeVerifikasi);
        tv_count_down = (TextView) findViewById(R.id.tv_count_down);

        tv_info = (TextView) findViewById(R.id.tv_info);
        cInput = (CodeInput) findViewById(R.id.codeInput);
        cInput.requestFocus();
        cInput.getCode();

        // Only VERIFICATION and FORGOT_PASSWORD change the info text; VERIFICATION_OLD_USER keeps
        // whatever text the layout defines.
        if (status.equals(VERIFICATION)) {
            tv_info.setText("Masukkan 6 digit kode yang dikirim untuk verifikasi akun Anda.");
        } else if (status.equals(FORGOT_PASSWORD)) {
            tv_info.setText("Masukkan 6 digit kode yang dikirim untuk merubah password Anda.");
        }
    }

    private void setNavigation() {
        CardView verifikasiButton = (CardView) findViewById(R.id.btn_verifikasi);
        LinearLayout reRequestCode = (LinearLayout) findViewById(R.id.btnVerifikasiResend);
        verifikasiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arrays.toString turns the code cells into text such as "[1, 2, 3, 4, 5, 6]";
                // removing brackets, commas and spaces leaves "123456".
                String kode = Arrays.toString(cInput.getCode());
                kode = kode.replace("[", "");
                kode = kode.replace("]", "");
                kode = kode.replace(",", "");
                kode = kode.replace(" ", "");
                // The code is sent only when exactly six characters remain; any other length shows
                // the "masukkan kode" snackbar. A missing token shows a token error instead.
                if (kode.length() == 6) {
                    if (token != null) {
                        dismissKeyboard();
                        // Both the new-user and old-user cases verify through the registration
                        // mutation; they differ only in the must_unique flag used when resending.
                        if (status.equals(VERIFICATION) || status.equals(VERIFICATION_OLD_USER)) {
                            verificationRegister(kode);
                        } else if (status.equals(FORGOT_PASSWORD)) {
                            verificationForgotPass(kode);
                        }
                    } else {
                        snackbar = Snackbar.make(coordinatorLayout, "terjadi kesalahan token",
                                Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                } else {
                    snackbar = Snackbar.make(coordinatorLayout, "masukkan kode",
                            Snackbar.LENGTH_LONG);
                    snackbar.show();
                }
            }
        });

        reRequestCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppConstans.is_can_resend is a shared static flag; while it is false, a toast
                // asks the user to wait and no request is sent.
                if (AppConstans.is_can_resend){
                    if (phone_email != null){
                        // A new user resends with must_unique true, an old user with false;
                        // forgot-password uses its own mutation.
                        if (status.equals(VERIFICATION)){
                            reRequestCode_Verification(true);
                        }else if (status.equals(VERIFICATION_OLD_USER)){
                            reRequestCode_Verification(false);
                        }else if (status.equals(FORGOT_PASSWORD)){
                            reRequestCode_ForgotPass();
                        }
                    }
                }else{
                    Utilities.toast(VerifikasiSmsNew_Activity.this, "Silahkan tunggu");
                }
            }
        });
    }

    /**
     * A new dialog is built on every call, after any earlier one is dismissed. The field keeps
     * only the latest one, and that is the one dismissProgressDialog closes.
     */
    private void showProgressDialog() {
        // Failures while building or showing the dialog are swallowed, so the request that follows
        // is still sent.
        try {
            dismissProgressDialog();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } catch (Throwable r) {
        }
    }

    private void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Throwable r) {
        }
    }

    /**
     * Sends the code with the current token. The progress dialog stays up until onResponse or
     * onFailure dismisses it.
     */
    private void verificationRegister(String kode) {
        showProgressDialog();
        MyGraphql.getMyGraphql().mutate(VerificationRegisterMutation.builder()
                .code(kode)
                .token(token)
                .build()).enqueue(new ApolloCall.Callback<VerificationRegisterMutation.Data>() {
            @Override
            public void onResponse(@Nonnull Response<VerificationRegisterMutation.Data> response) {
                dismissProgressDialog();
                // Response handling is posted to the UI thread because it touches views, setResult
                // and finish.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only the first error is used. An http_code from 400 to 499, such as
                            // 422, shows the server's message; any other code, such as 500, shows
                            // the generic server-error string.
                            if (response.hasErrors()) {
                                String message = response.errors().get(0).message();
                                // A missing or non-numeric http_code or code attribute throws here
                                // and lands in the catch below, which shows the same generic
                                // server-error snackbar.
                                int http_code = Integer.parseInt(response.errors().get(0).customAttributes().get("http_code").toString());
                                int app_code = Integer.parseInt(response.errors().get(0).customAttributes().get("code").toString());
                                if (http_code >= 400 && http_code < 500){
                                    snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
                                    snackbar.show();
                                }else{
                                    snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.terjadi_kesalahan_pada_server),
                                            Snackbar.LENGTH_LONG);
                                    snackbar.show();
                                }
                            } else {
                                // The caller receives the new token under "token_verified_phone"
                                // together with phone_email and RESULT_OK; the local variable
                                // shadows the token field, which is left unchanged.
                                String token = response.data().verificationRegister().token().toString();
                                Intent intent = new Intent();
                                intent.putExtra("token_verified_phone", token);
                                intent.putExtra("phone_email", phone_email);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }catch (Throwable f){
                            snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.terjadi_kesalahan_pada_server),
                                    Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                });
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.error_connection), Snackbar.LENGTH_LONG);
                snackbar.show();
                dismissProgressDialog();
            }
        });
    }

    /**
     * Follows the same flow as verificationRegister but uses the forgot-password verification
     * mutation. The result extras use the same keys, so the caller reads both outcomes the same
     * way.
     */
    private void verificationForgotPass(String kode) {
        showProgressDialog();
        MyGraphql.getMyGraphql().mutate(VerificationForgotPasswordMutation.builder()
                .code(kode)
                .token(token)
                .build()).enqueue(new ApolloCall.Callback<VerificationForgotPasswordMutation.Data>() {
            @Override
            public void onResponse(@Nonnull Response<VerificationForgotPasswordMutation.Data> response) {
                dismissProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (response.hasErrors()) {
                                String message = response.errors().get(0).message();
                                int http_code = Integer.parseInt(response.errors().get(0).customAttributes().get("http_code").toString());
                                int app_code = Integer.parseInt(response.errors().get(0).customAttributes().get("code").toString());
                                if (http_code >= 400 && http_code < 500){
                                    snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
                                    snackbar.show();
                                }else{
                                    snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.terjadi_kesalahan_pada_server),
                                            Snackbar.LENGTH_LONG);
                                    snackbar.show();
                                }
                            } else {
                                String token = response.data().verificationForgotPassword().token().toString();
                                Intent intent = new Intent();
                                intent.putExtra("token_verified_phone", token);
                                intent.putExtra("phone_email", phone_email);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }catch (Throwable f){
                            snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.terjadi_kesalahan_pada_server),
                                    Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                });
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.error_connection), Snackbar.LENGTH_LONG);
                snackbar.show();
                dismissProgressDialog();
            }
        });
    }

    /**
     * Asks the server to send a fresh forgot-password code to phone_email. Unlike the verify
     * calls, success keeps the screen open and updates its state instead of finishing.
     */
    private void reRequestCode_ForgotPass() {
        showProgressDialog();
        MyGraphql.getMyGraphql().mutate(ForgotPasswordMutation.builder()
                .phone_or_email(phone_email)
                .build()).enqueue(new ApolloCall.Callback<ForgotPasswordMutation.Data>() {
            @Override
            public void onResponse(@Nonnull Response<ForgotPasswordMutation.Data> response) {
                dismissProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (response.hasErrors()) {
                                String message = response.errors().get(0).message();
                                int http_code = Integer.parseInt(response.errors().get(0).customAttributes().get("http_code").toString());
                                int app_code = Integer.parseInt(response.errors().get(0).customAttributes().get("code").toString());
                                if (http_code >= 400 && http_code < 500){
                                    snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
                                    snackbar.show();
                                }else{
                                    snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.terjadi_kesalahan_pada_server),
                                            Snackbar.LENGTH_LONG);
                                    snackbar.show();
                                }
                            } else {
                                // Overwrites the token field, so the next verification is sent
                                // with the token matching the newly sent code.
                                token = response.data().forgotPassword().token().toString();
                                // resend_time is parsed into the static
                                // CountdownService.TIME_RESEND before the service starts. A
                                // non-numeric value throws and is reported as a server error, and
                                // then the service is not started.
                                CountdownService.TIME_RESEND = Long.valueOf(Long.parseLong(response.data().forgotPassword().resend_time().toString()));
                                // A running instance is stopped before startService, so the start
                                // does not go to an instance that is already counting.
                                if (isMyServiceRunning(CountdownService.class)) {
                                    stopService(new Intent(VerifikasiSmsNew_Activity.this, CountdownService.class));
                                    startService(new Intent(VerifikasiSmsNew_Activity.this, CountdownService.class));
                                }else{
                                    startService(new Intent(VerifikasiSmsNew_Activity.this, CountdownService.class));
                                }
                            }
                        }catch (Throwable f){
                            snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.terjadi_kesalahan_pada_server),
                                    Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                });
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.error_connection), Snackbar.LENGTH_LONG);
                snackbar.show();
                dismissProgressDialog();
            }
        });
    }

    /**
     * Resends a registration code for phone_email. It handles the token, TIME_RESEND and the
     * countdown restart the same way as reRequestCode_ForgotPass.
     */
    private void reRequestCode_Verification(boolean must_unique) {
        showProgressDialog();
        MyGraphql.getMyGraphql().mutate(UserRegisterMutation.builder()
                .phone_or_email(phone_email)
                .must_unique(must_unique)
                .build()).enqueue(new ApolloCall.Callback<UserRegisterMutation.Data>() {
            @Override
            public void onResponse(@Nonnull Response<UserRegisterMutation.Data> response) {
                dismissProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (response.hasErrors()) {
                                String message = response.errors().get(0).message();
                                int http_code = Integer.parseInt(response.errors().get(0).customAttributes().get("http_code").toString());
                                int app_code = Integer.parseInt(response.errors().get(0).customAttributes().get("code").toString());
                                if (http_code >= 400 && http_code < 500){
                                    snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
                                    snackbar.show();
                                }else{
                                    snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.terjadi_kesalahan_pada_server),
                                            Snackbar.LENGTH_LONG);
                                    snackbar.show();
                                }
                            } else {
                                token = response.data().userRegister().token().toString();
                                CountdownService.TIME_RESEND = Long.valueOf(Long.parseLong(response.data().userRegister().resend_time().toString()));
                                if (isMyServiceRunning(CountdownService.class)) {
                                    stopService(new Intent(VerifikasiSmsNew_Activity.this, CountdownService.class));
                                    startService(new Intent(VerifikasiSmsNew_Activity.this, CountdownService.class));
                                }else{
                                    startService(new Intent(VerifikasiSmsNew_Activity.this, CountdownService.class));
                                }
                            }
                        }catch (Throwable f){
                            snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.terjadi_kesalahan_pada_server),
                                    Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    }
                });
            }

            @Override
            public void onFailure(@Nonnull ApolloException e) {
                snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.error_connection), Snackbar.LENGTH_LONG);
                snackbar.show();
                dismissProgressDialog();
            }
        });
    }

    /**
     * Scans every running service (Integer.MAX_VALUE puts no cap on the list) and matches on the
     * fully qualified class name; returns false when none matches.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Verifikasi Nomer");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_order_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes without calling setResult, so the caller gets the default
        // RESULT_CANCELED and no token.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void requestSmsPermission() {
        // Asks for READ_SMS only when it is not yet granted, using request code 1, which
        // onRequestPermissionsResult checks.
        String permission = Manifest.permission.READ_SMS;
        int grant = ContextCompat.checkSelfPermission(this, permission);
        if (grant != PackageManager.PERMISSION_GRANTED) {
            String[] permission_list = new String[1];
            permission_list[0] = permission;
            ActivityCompat.requestPermissions(this, permission_list, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //Analytic
        mTracker.setScreenName("Verifikasi Nomer");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        try {
            // The countdown receiver listens for the "com.prosehat" action only between onResume
            // and onPause, so ticks sent while the screen is hidden are not shown.
            registerReceiver(br, new IntentFilter("com.prosehat"));
            // A new listener is bound on every resume; each SMS text it receives goes to
            // getVerificationCode, which may submit a code with no button press.
            SmsReceiver.bindListener(new SmsListener() {
                @Override
                public void messageReceived(String message) {
                    getVerificationCode(message);
                }
            });
        } catch (Throwable r) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The receiver is unregistered in onPause, onStop and onDestroy; once it is already
            // unregistered, the later calls throw IllegalArgumentException, which is caught.
            unregisterReceiver(br);
        } catch (Exception e) {

        }
    }

    @Override
    public void onStop() {
        try {
            unregisterReceiver(br);
        } catch (Exception e) {
            // Receiver was probably already stopped
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        stopService(new Intent(this, SmsReceiver.class));
        try {
            unregisterReceiver(br);
        } catch (Exception e) {
            // Receiver was probably already stopped
        }
        super.onDestroy();
    }

    private void getVerificationCode(String message) {
        try {
            // Only two fixed message prefixes are recognised; any other SMS is ignored. The
            // account prefix always goes to verificationRegister and the password prefix to
            // verificationForgotPass, whatever status holds.
            if (message.contains("Verifikasi Akun ProSehat, berikut ini kode sahabat sehat:")) {
                // Skips the first colon and the character after it. For a message ending ":
                // 123456", the code starts two past the colon and runs six characters. A shorter
                // message throws StringIndexOutOfBoundsException, which is swallowed below.
                int index = message.indexOf(":") + 2;
                String code = message.substring(index, index + 6);
                verificationRegister(code);
            } else if (message.contains("Lupa Password ProSehat, berikut ini kode sahabat sehat:")) {
                int index = message.indexOf(":") + 2;
                String code = message.substring(index, index + 6);
                verificationForgotPass(code);
            }
        } catch (Throwable f) {

        }
    }

    // Countdown
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast with the registered action, from any sender, reaches updateGUI.
            updateGUI(intent);
        }
    };

    /**
     * Reads the remaining time in milliseconds from the "countdown" extra. Extras without that key
     * default to 0, which is handled like the end of the countdown.
     */
    private void updateGUI(Intent intent) {
        if (intent.getExtras() != null) {
            long millisUntilFinished = intent.getLongExtra("countdown", 0);
            Log.i(TAG, "Countdown seconds remaining: " + millisUntilFinished / 1000);
            tv_count_down.setText(formatTime(millisUntilFinished));
            // Values below 1 ms, that is zero or negative, clear the label and stop
            // CountdownService.
            if (millisUntilFinished < 1){
                tv_count_down.setText("");
                stopService(new Intent(this, CountdownService.class));
                Log.i(TAG, "Stopped service");
            }
        } else {
            // A broadcast with no extras only clears the label.
            tv_count_down.setText("");
        }
    }

    /**
     * Returns minutes and seconds, each padded to two digits. For 125000 ms: 125 s gives 2 minutes
     * and 5 seconds, shown as "02 : 05". Hours are computed but left out of the result, and
     * minutes wrap at 60, so 3725000 ms also shows "02 : 05".
     */
    public String formatTime(long millis) {
        long seconds = (millis / 1000);
        long minutes = seconds / 60;
        long hours = minutes / 60;
        seconds = seconds % 60;
        minutes = minutes % 60;
        hours = hours % 60;

        String secondsD = String.valueOf(seconds);
        String minutesD = String.valueOf(minutes);
        String hoursD = String.valueOf(hours);

        if (seconds < 10)
            secondsD = "0" + seconds;
        if (minutes < 10)
            minutesD = "0" + minutes;
        if (hours < 10)
            hoursD = "0" + hours;

        return minutesD + " : " + secondsD;
    }
}
