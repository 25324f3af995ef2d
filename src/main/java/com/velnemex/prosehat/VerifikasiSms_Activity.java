/*
 * Runs the SMS verification screen. The user types a code and confirms it in a prompt, and the
 * code is then sent through API.verificationSms. A success reply opens a dialog, and closing that
 * dialog marks the stored User as verified and closes the screen. A resend button calls
 * API.verificationSmsResend when AppConstans.is_can_resend allows it, and an accepted resend
 * starts CountdownService or starts it again. While the screen is resumed, a broadcast receiver
 * listens for the "com.prosehat" action, shows the remaining countdown in tv_count_down and stops
 * the service at zero. Both request paths share one progressDialog field and read the reply as a
 * JSON map with status and message keys.
 */
package com.velnemex.prosehat;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.velnemex.prosehat.app.AnalyticsApplication;
import com.velnemex.prosehat.app.AppConstans;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.services.CountdownService;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;
import com.velnemex.prosehat.view.DialogResponse;

import java.util.HashMap;

public class VerifikasiSms_Activity extends AppCompatActivity {
    private String TAG = VerifikasiSms_Activity.class.getSimpleName();
    /**
     * Shared by verifikasiSms and verifikasiSmsResend. It is created only when
     * Utilities.isOnline() is true, and a new one is shown only if none is showing at that moment.
     */
    private ProgressDialog progressDialog;
    private EditText edtKodeVerifikasi;
    private Tracker mTracker;
    private AnalyticsApplication application;
    /**
     * Wires the views and click handlers. tv_count_down is looked up here, before onResume
     * registers the receiver that writes to it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifikasi_sms_);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Turns on the up arrow, which onOptionsItemSelected handles by finishing the activity.
        if (getSupportActionBar() != null)     {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Get tracker.
        application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        edtKodeVerifikasi = (EditText) findViewById(R.id.edtKodeVerifikasi);
        Button btnVerifikasi =(Button) findViewById(R.id.btnVerifikasi);
        Button btnVerifikasiResend =(Button) findViewById(R.id.btnVerifikasiResend);

        //Init track
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentType("Screen")
                .putContentName("SMS Verification")
        );
        // Records the screen view through the app's own tracking helper as well as through Answers
        // above.
        Utilities.track("SMS_VERIFICATION", null);

        if (btnVerifikasi != null) {
            btnVerifikasi.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only an empty field blocks the request; any non-empty text, spaces included,
                    // goes on to the confirmation prompt.
                    boolean is_valid = true;
                    //Code Verification
                    if (TextUtils.isEmpty(edtKodeVerifikasi.getText().toString())) {
                        edtKodeVerifikasi.setError(getResources().getString(R.string.masukkan_kode_verifikasi));
                        is_valid = false;
                    }

                    if (is_valid) {
                       dialogCheckVerifikasi();
                    }
                }
            });
        }

        //Fitur kirim ulang kode verifikasi
        if (btnVerifikasiResend != null) {
            btnVerifikasiResend.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                // The flag is read at click time, so its value at that moment decides whether a
                // resend request is made or the user is asked to wait.
                if(AppConstans.is_can_resend) {
                    verifikasiSmsResend();
                } else {
                    Utilities.toast(VerifikasiSms_Activity.this, "Silahkan tunggu");
                }
                }
            });
        }

        // Get Timer
        tv_count_down = (TextView) findViewById(R.id.tv_count_down);
    }

    /**
     * Scans the running services for one whose class name equals the given class's name;
     * Integer.MAX_VALUE puts no practical limit on how many are listed. Used to choose between
     * restarting and starting CountdownService.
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

    private void dialogCheckVerifikasi() {
        try {

            // Echoes the typed code above a check message so the user can confirm it. YA sends it
            // through verifikasiSms, and GANTI only closes the prompt so the code can be edited.
            Utilities.showPromptDialog(VerifikasiSms_Activity.this, this.edtKodeVerifikasi.getText().toString() + "\n\n" + getResources().getString(R.string.cek_nomor_verifikasi), "YA", new Utilities.DialogOnClickListener() {
                public void onClick(View btn, DialogResponse dialog) {
                    dialog.dismiss();

                    verifikasiSms();
                }
            }, "GANTI", new Utilities.DialogOnClickListener() {
                public void onClick(View btn, DialogResponse dialog) {
                    dialog.dismiss();
                }
            });
        } catch (Exception ignored) {

        }
    }

    private void dialogSuccessVerifikasi() {
        try {
            // Closing with TUTUP reloads the saved User, sets verified, saves it back under the
            // same preference key and then finishes the activity.
            Utilities.showVerifikasiDialog(VerifikasiSms_Activity.this, "Selamat!\n\n" + getResources().getString(R.string.akun_sudah_terverifikasi), "TUTUP", new Utilities.DialogOnClickListener() {
                public void onClick(View btn, DialogResponse dialog) {
                    //Update Sharepreferance
                    User u = (User) SharedPreference.Get(VerifikasiSms_Activity.this, VerifikasiSms_Activity.this.getResources().getString(R.string.user_data), User.class);
                    // With no stored User nothing is saved, but the dialog still closes and the
                    // screen still finishes.
                    if (u != null) {
                        u.verified = true;
                        SharedPreference.Save(VerifikasiSms_Activity.this, VerifikasiSms_Activity.this.getResources().getString(R.string.user_data), u);
                    }

                    dialog.dismiss();
                    finish();
                }
            });
        } catch (Exception ignored) {

        }
    }

    private void verifikasiSms() {
        //Show Progress Dialog
        if (Utilities.isOnline()) {
            // Reuses a dialog that is already showing, so repeated taps do not stack dialogs.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(VerifikasiSms_Activity.this, null, getString(R.string.progress_dialog_please_wait));
            }
        }

        // The code is read from the field again at send time, not taken from the prompt.
        API.verificationSms(edtKodeVerifikasi.getText().toString(), new ResponseCallback() {
            @Override
            public int doAction(String response, int responeCode) {
                progressDialog.dismiss();

                try {
                    Gson gson = new GsonBuilder().create();
                    // With Object as the target, Gson turns a JSON object into a LinkedTreeMap,
                    // which is why the cast below works. A reply that is not an object, or has no
                    // string status, throws and ends in the catch block.
                    Object obj = gson.fromJson(response, Object.class);

                    LinkedTreeMap<?, ?> data = (LinkedTreeMap<?, ?>)obj;
                    String status = (String) data.get("status");
                    // Status is matched ignoring case; a status other than error or success gives
                    // no toast, dialog or tracking.
                    if (status.equalsIgnoreCase("error")) {
                        String error = (String) data.get("message");
                        Utilities.toast(VerifikasiSms_Activity.this, error);

                        //Track
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("error", error);
                        Utilities.track("SMS_VERIFICATION_ERR", params);
                    } else if  (status.equalsIgnoreCase("success")) {
                        String message = (String) data.get("message");
                        // The success dialog opens before the server's message is toasted; the
                        // user is marked verified only when that dialog is closed.
                        dialogSuccessVerifikasi();

                        //Track
                        Utilities.track("SMS_VERIFICATION_SUCCESS", null);
                        Utilities.toast(VerifikasiSms_Activity.this, message);
                    }
                } catch (Exception ex) {
                    // Parse failures go to Crashlytics and are tracked with the exception message,
                    // then shown to the user as a generic server error.
                    Crashlytics.getInstance().core.logException(ex);

                    //Track
                    HashMap<String, String> params = new HashMap<String, String>();;
                    params.put("error", ex.getMessage());
                    Utilities.track("SMS_VERIFICATION_ERR", params);

                    Utilities.toast(VerifikasiSms_Activity.this, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                }

                // Hands back the response code it was given, unchanged.
                return responeCode;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                // Runs when the request itself fails: the user sees a verification-failed message
                // and the event is tracked with a fixed error text.
                try {
                    progressDialog.dismiss();

                    Utilities.toast(VerifikasiSms_Activity.this, getResources().getString(R.string.gagal_verifikasi));

                    //Track
                    HashMap<String, String> params = new HashMap<String, String>();;
                    params.put("error", "response error");
                    Utilities.track("SMS_VERIFICATION_ERR", params);
                } catch (Exception ix) {
                    ix.printStackTrace();
                    Utilities.toast(VerifikasiSms_Activity.this, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                }

            }
        });
    }

    private void verifikasiSmsResend() {
        //Show Progress Dialog
        if (Utilities.isOnline()) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(VerifikasiSms_Activity.this, null, getString(R.string.progress_dialog_please_wait));
            }
        }

        // Handles the reply like verifikasiSms does, except that success here is the status ok
        // rather than success, and the tracking events use the RESEND names.
        API.verificationSmsResend(new ResponseCallback() {
            @Override
            public int doAction(String response, int responeCode) {
                progressDialog.dismiss();

                try {
                    Gson gson = new GsonBuilder().create();
                    Object obj = gson.fromJson(response, Object.class);

                    LinkedTreeMap<?, ?> data = (LinkedTreeMap<?, ?>)obj;
                    String status = (String) data.get("status");
                    if (status.equalsIgnoreCase("error")) {
                        String error = (String) data.get("message");
                        Utilities.toast(VerifikasiSms_Activity.this, error);

                        //Track
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("error", error);
                        Utilities.track("SMS_VERIFICATION_RESEND_ERR", params);
                    } else if  (status.equalsIgnoreCase("ok")) {
                        Utilities.toast(VerifikasiSms_Activity.this, getResources().getString(R.string.permitaaan_kode_verifikasi));

                        //Track
                        Utilities.track("SMS_VERIFICATION_RESEND_SUCCESS", null);

                        //Start Timer
                        if(isMyServiceRunning(CountdownService.class)) {
                            // A running CountdownService is stopped before being started again, so
                            // each accepted resend starts the service afresh; the else branch
                            // starts it when none is running.
                            stopService(new Intent(VerifikasiSms_Activity.this, CountdownService.class));
                            startService(new Intent(VerifikasiSms_Activity.this, CountdownService.class));
                            Log.i(TAG, "Restart service");
                        } else {
                            startService(new Intent(VerifikasiSms_Activity.this, CountdownService.class));
                        }
                    }
                } catch (Exception ex) {
                    Crashlytics.getInstance().core.logException(ex);
                    Utilities.toast(VerifikasiSms_Activity.this, getResources().getString(R.string.terjadi_kesalahan_pada_server));

                    //Track
                    HashMap<String, String> params = new HashMap<String, String>();;
                    params.put("error", ex.getMessage());
                    Utilities.track("SMS_VERIFICATION_RESEND_ERR", params);
                }

                return responeCode;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                // No dialog exists if Utilities.isOnline() returned false before the request,
                // hence the null check.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                Utilities.toast(VerifikasiSms_Activity.this, getResources().getString(R.string.gagal_verifikasi));

                //Track
                HashMap<String, String> params = new HashMap<String, String>();;
                params.put("error", "response error");
                Utilities.track("SMS_VERIFICATION_RESEND_ERR", params);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_list, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and just closes the
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("Verifikasi Akun");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The receiver is registered only between onResume and onPause, so countdown broadcasts
        // sent while the screen is paused are not shown.
        registerReceiver(br, new IntentFilter("com.prosehat"));
        Log.i(TAG, "Registered broacast receiver");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        unregisterReceiver(br);
        Log.i(TAG, "Unregistered broacast receiver");
    }

    @Override
    public void onStop() {
        try {
            unregisterReceiver(br);
        } catch (Exception e) {
            // Receiver was probably already stopped in onPause()
        }
        super.onStop();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /** Private Timer Section **/
    private BroadcastReceiver br = new BroadcastReceiver() {
        // Every broadcast for the registered action goes to updateGUI, which ignores intents that
        // carry no extras.
        @Override
        public void onReceive(Context context, Intent intent) {
            updateGUI(intent);
        }
    };

    /**
     * Set in onCreate and written only by updateGUI, which clears it when the countdown reaches
     * zero.
     */
    private TextView tv_count_down;

    /**
     * Reads the remaining milliseconds from the countdown extra and shows them as minutes and
     * seconds; for example 75000 ms shows "Silahkan tunggu : 01 : 15". The extra defaults to 0
     * when absent, and any value below 1 clears the text and stops CountdownService.
     */
    private void updateGUI(Intent intent) {
        if (intent.getExtras() != null) {
            long millisUntilFinished = intent.getLongExtra("countdown", 0);
            Log.i(TAG, "Countdown seconds remaining: " +  millisUntilFinished / 1000);
            tv_count_down.setText("Silahkan tunggu : " + formatTime(millisUntilFinished));

            if (millisUntilFinished < 1)
            {
                tv_count_down.setText("");
                stopService(new Intent(VerifikasiSms_Activity.this, CountdownService.class));
                Log.i(TAG, "Stopped service");
            }
        }


    }
    /**
     * Splits milliseconds into whole seconds, minutes and hours and keeps each unit's remainder.
     * Values below 10 get a leading zero. Only minutes and seconds are returned: 3725000 ms (1 h 2
     * min 5 s) gives "02 : 05", and anything under 1000 ms gives "00 : 00".
     */
    public String formatTime(long millis) {
        long seconds = millis / 1000;
        long minute = seconds / 60;
        long hour = minute / 60;

        seconds = seconds % 60;
        minute = minute % 60;
        hour = hour % 60;


        String seconds_str = String.valueOf(seconds);
        String minute_str = String.valueOf(minute);
        String hours_str = String.valueOf(hour);


        // Keeps two digits, so 5 becomes "05", while 10 and above are used as they are.
        if (seconds < 10){
            seconds_str = "0" + seconds;
        }
        if (minute < 10){
            minute_str = "0" + minute;
        }
        if (hour < 10){
            hours_str = "0" + hour;
        }

        return minute_str + " : " + seconds_str;
    }
}
