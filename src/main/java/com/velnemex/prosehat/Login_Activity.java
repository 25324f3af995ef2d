/*
 * Hosts the sign-in and sign-up pages in one activity, swapping Login_Fragment, Register_Fragment
 * or RulesRegF in the frmLogin container, and sends the user on once an account call succeeds.
 * onCreate picks the first page and a destination mode from intent extras or from a deep link's
 * query parameters. processLogin and processRegister post the form data through API, parse the
 * JSON reply, store the User, token, identifier and clock offset, and fire analytics events. Both
 * then call finishProcess, which reads the stored User back and uses mode and isStatusLogin to
 * choose the next activity before closing this one.
 */
package com.velnemex.prosehat;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.velnemex.prosehat.app.AnalyticsApplication;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.services.CountdownService;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.HashMap;
import java.util.Map;

public class Login_Activity extends AppCompatActivity {
    /**
     * Destination key read by finishProcess; null means the default verification or home routing.
     * It comes from the "mode" extra, or from a deep link's "to" parameter when that extra is
     * absent.
     */
    private String mode;
    /**
     * Kept as a field so the response callbacks can dismiss it, and so a second submit is ignored
     * while it is still showing.
     */
    private ProgressDialog progressDialog;
    private User user;
    /**
     * Set true only by a successful processLogin; a registration leaves it false, so finishProcess
     * with no mode then always goes to SMS verification.
     */
    private boolean isStatusLogin;
    /**
     * Non-null means the screen was opened straight onto a page, normally "Register". The toolbar
     * home button then closes the whole activity instead of only popping a fragment.
     */
    private String registerByHome;
    private Tracker mTracker;
    private AnalyticsApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        // Obtain the shared Tracker instance.
        application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        AppsFlyerLib.getInstance().sendDeepLinkData(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Login");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle extras = getIntent().getExtras();
        mode = getIntent().getStringExtra("mode");

        if (mode == null) {
            try {
                // Deep-link fallback: when there is no data Uri or no "register" parameter, the
                // exception is swallowed. Whatever "to" value was already read stays in mode.
                Log.d("deeplink ", getIntent().getData().toString());
                Uri data = Uri.parse(getIntent().getData().toString());
                mode = data.getQueryParameter("to");
                // Only the exact lowercase string "true" opens the register page; any other value
                // leaves registerByHome null.
                if (data.getQueryParameter("register").equals("true")) {
                    registerByHome = "Register";
                }
            } catch (Throwable t) {
            }
        }

        // With extras present, the "intentHome" extra decides the page and overwrites any value
        // taken from the deep link, even when that extra is missing.
        if (extras != null) {
            registerByHome = extras.getString("intentHome");
            if (registerByHome != null){
                changePage(registerByHome);
                mTracker.setScreenName("Register");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }else {
                // This branch adds the fragment directly rather than going through changePage, and
                // is the only start path that also sends a "Login" screen view.
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                Login_Fragment loginFragment = new Login_Fragment();
                trans.add(R.id.frmLogin, loginFragment);
                trans.commit();
                mTracker.setScreenName("Login");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                Utilities.track("LOGIN", null);
            }
        } else {
            // Intent without extras, such as a bare deep link: the page comes from the link's
            // "register" flag, defaulting to Login. No screen-view hit is sent here.
            if (registerByHome != null) {
                changePage(registerByHome);
            } else {
                changePage("Login");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            FragmentManager fm = getSupportFragmentManager();
            // Pops one back-stack entry if there is one, otherwise closes the activity. The check
            // below still finishes after a pop when the activity was opened straight onto a page.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                finish();
            }
            if (registerByHome != null) {
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void changeTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Matches page names case-insensitively. replace leaves one fragment in frmLogin, and the
     * transaction is not added to the back stack. Any other name changes nothing; RulesReg is the
     * only page without a tracking event.
     */
    public void changePage(String page) {
        if (page.equalsIgnoreCase("Login")) {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            Login_Fragment loginFragment = new Login_Fragment();
            trans.replace(R.id.frmLogin, loginFragment);
            trans.commit();
            Utilities.track("LOGIN", null);
        } else if (page.equalsIgnoreCase("Register")) {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            Register_Fragment registerFragment = new Register_Fragment();
            trans.replace(R.id.frmLogin, registerFragment);
            trans.commit();
            Utilities.track("REGISTER", null);
        } else if (page.equalsIgnoreCase("RulesReg")) {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            RulesRegF registerFragment = new RulesRegF();
            trans.replace(R.id.frmLogin, registerFragment);
            trans.commit();
        }
    }

    public void callForgotPassword() {
        // Opens the reset-password page from API in whatever app handles ACTION_VIEW for that URL,
        // usually a browser.
        String url = API.getResetPasswordWebUrl();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    public String getMode() {
        return mode;
    }

    public void finishProcess() {
        // Reads the User that processLogin or processRegister saved just before calling here, so
        // both must save before routing.
        user = (User) SharedPreference.Get(Login_Activity.this, this.getResources().getString(R.string.user_data), User.class);

        // String.valueOf turns the Boolean into "true", "false" or "null". A missing user or
        // verified flag gives "null", which falls through to the SMS verification branch below.
        String tempStatus = String.valueOf(user != null ? user.verified : null);

        // Default routing: a login with a verified account goes to Home, clearing activities above
        // it. Every other case, including any registration, goes to SMS verification.
        if (mode == null) {
            if (isStatusLogin && tempStatus.equalsIgnoreCase("false")) {
                startActivity(new Intent(Login_Activity.this, VerifikasiSms_Activity.class));
                finish();
            } else if (isStatusLogin && tempStatus.equalsIgnoreCase("true")) {
                Intent intent = new Intent(Login_Activity.this, Home_Activity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                startActivity(new Intent(Login_Activity.this, VerifikasiSms_Activity.class));
                finish();
            }
        } else if (mode.equalsIgnoreCase("order")) {
            startActivity(new Intent(Login_Activity.this, NewOrder_Activity.class));
            finish();
        } else if (mode.equalsIgnoreCase("cart")) {
            Intent intent = new Intent(Login_Activity.this, Cart_Html_Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else if (mode.equalsIgnoreCase("orderList")) {
            startActivity(new Intent(Login_Activity.this, OrderList_Activity.class));
            finish();
        } else if (mode.equalsIgnoreCase("contactUs")) {
            startActivity(new Intent(Login_Activity.this, TanyaProSehat_Activity.class));
            finish();
        } else if (mode.equalsIgnoreCase("editProfile")) {
            startActivity(new Intent(Login_Activity.this, EditProfile_Activity.class));
            finish();
        } else if (mode.equalsIgnoreCase("myAccount")) {
            startActivity(new Intent(Login_Activity.this, MyAccount_Activity.class));
            finish();
        } else if (mode.equalsIgnoreCase("dompet")) {
            startActivity(new Intent(Login_Activity.this, DompetProsehat_Activity.class));
            finish();
        } else if (mode.equalsIgnoreCase("product")) {
            startActivity(new Intent(Login_Activity.this, CatalogDetailVaksinActivity.class));
            finish();
        } else if (mode.equalsIgnoreCase("webview_Activity")) {
            // The target URL travels in the "deeplink" extra. If no app can handle it, the error
            // is only logged and the activity stays open.
            String url = getIntent().getStringExtra("deeplink");
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                finish();

            } catch (ActivityNotFoundException e) {
                Log.e("WEB_VIEW", "Error opening external app " + url + " : " + e.toString());
            }
        }
    }

    /**
     * Shows a wait dialog and posts the credentials; all later work happens in the two callbacks.
     * Offline, only a connection-error toast is shown. Nothing is sent while the dialog is still
     * showing, so a repeated tap starts no second request.
     */
    public void processLogin(final String email, final String password) {
        if (Utilities.isOnline()) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(Login_Activity.this, null, Login_Activity.this.getString(R.string.progress_dialog_please_wait));

                final Context loginActivity = Login_Activity.this;
                API.login(email, password, new ResponseCallback() {
                    @Override
                    public int doAction(String response, int statusCode) {
                        progressDialog.dismiss();

                        try {
                            // Gson parses into generic types: JSON objects become LinkedTreeMap
                            // and every number becomes Double, which is why id and timestamp are
                            // cast to Double.
                            Object temp = new GsonBuilder().create().fromJson(response, Object.class);
                            LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) temp;
                            String status = (String) map.get("status");


                            // A status that is neither "error" nor "ok" dismisses the dialog and
                            // does nothing else. A missing status throws inside the try and ends
                            // in the server-error branch.
                            if (status.equalsIgnoreCase("error")) {
                                String message = (String) map.get("message");
                                Utilities.toast(loginActivity, message);
                            } else if (status.equalsIgnoreCase("ok")) {
                                LinkedTreeMap<String, Object> userMap = (LinkedTreeMap<String, Object>) map.get("user");
                                User user = new User();
                                user.id = (Double) userMap.get("id");
                                user.name = (String) userMap.get("fullname");
                                user.email = (String) userMap.get("email");
                                user.gender = (String) userMap.get("gender");
                                user.birth = (String) userMap.get("birth");
                                user.phone = (String) userMap.get("phone");
                                user.address = (String) userMap.get("address");
                                user.verified = (Boolean) userMap.get("verified");

                                // Token and identifier are stored before finishProcess runs, so
                                // the next screen already has them.
                                Utilities.setBaseToken((String) map.get("baseToken"));
                                Utilities.setIdentifier((String) map.get("identifier"));

                                // Records local clock minus server clock, in whole seconds.
                                // Example: local 1000, server 990.4 rounds to 990, so the delta is
                                // 10.
                                Long deltaTime = Math.round((Double) map.get("timestamp"));
                                Long localTime = System.currentTimeMillis() / 1000;
                                Utilities.setDeltaTime(localTime - deltaTime);

                                SharedPreference.Save(loginActivity, Login_Activity.this.getResources().getString(R.string.user_data), user);
                                Answers.getInstance().logLogin(new LoginEvent()
                                        .putSuccess(true));
                                AppEventsLogger logger = AppEventsLogger.newLogger(loginActivity);
                                logger.logEvent("Login Success");

                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("email", user.email);
                                Utilities.track("LOGIN_SUCCESS", params);

                                HashMap<String, Object> eventValue = new HashMap<String, Object>();
                                AppsFlyerLib.getInstance().trackEvent(loginActivity, "af_login", eventValue);

                                // Must be set before finishProcess so the routing there can tell a
                                // login from a registration.
                                isStatusLogin = true;
                                finishProcess();
                            }
                        } catch (Exception ex) {
                            Crashlytics.getInstance().core.logException(ex);
                            Answers.getInstance().logLogin(new LoginEvent()
                                    .putSuccess(false));
                            AppEventsLogger logger = AppEventsLogger.newLogger(loginActivity);
                            logger.logEvent("Login Fail");
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("error", ex.getMessage());
                            Utilities.track("LOGIN_ERR", params);
                            Utilities.toast(loginActivity, Login_Activity.this.getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        }
                        // The status code is passed back unchanged whatever happened to the body.
                        return statusCode;
                    }
                }, new ErrorCallback() {
                    @Override
                    public void doAction() {
                        try {
                            progressDialog.dismiss();
                            Answers.getInstance().logLogin(new LoginEvent()
                                    .putSuccess(false));
                            AppEventsLogger logger = AppEventsLogger.newLogger(loginActivity);
                            logger.logEvent("Login Fail");
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("error", "response error");
                            Utilities.track("LOGIN_ERR", params);
                            Utilities.toast(loginActivity, Login_Activity.this.getResources().getString(R.string.gagal_login));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Utilities.toast(loginActivity, Login_Activity.this.getResources().getString(R.string.gagal_login));
                        }
                    }
                });
            }
        } else {
            Utilities.toast(Login_Activity.this, Login_Activity.this.getResources().getString(R.string.error_connection));
        }
    }

    /**
     * Same flow as processLogin, but posts the registration fields and reports sign-up events. It
     * leaves isStatusLogin false, so with no mode the user goes on to SMS verification. Offline, a
     * failed sign-up event is also logged, which the login path does not do.
     */
    public void processRegister(final String password, final String hp, final String nama, final String email, final String gender) {
        if (Utilities.isOnline()) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(Login_Activity.this, null, Login_Activity.this.getString(R.string.progress_dialog_please_wait));

                final Context loginActivity = Login_Activity.this;
                API.register(nama, email, hp, password, gender, new ResponseCallback() {
                    @Override
                    public int doAction(String response, int statusCode) {
                        progressDialog.dismiss();

                        try {
                            Object temp = new GsonBuilder().create().fromJson(response, Object.class);
                            LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) temp;
                            String status = (String) map.get("status");

                            if (status.equalsIgnoreCase("error")) {
                                String message = (String) map.get("message");
                                Utilities.toast(loginActivity, message);
                            } else if (status.equalsIgnoreCase("ok")) {
                                LinkedTreeMap<String, Object> userMap = (LinkedTreeMap<String, Object>) map.get("user");
                                User user = new User();
                                user.id = (Double) userMap.get("id");
                                user.name = (String) userMap.get("fullname");
                                user.email = (String) userMap.get("email");
                                user.gender = (String) userMap.get("gender");
                                user.birth = (String) userMap.get("birth");
                                user.phone = (String) userMap.get("phone");
                                user.address = (String) userMap.get("address");
                                user.verified = (Boolean) userMap.get("verified");

                                Utilities.setBaseToken((String) map.get("baseToken"));
                                Utilities.setIdentifier((String) map.get("identifier"));

                                // Same clock-offset calculation as in processLogin: local seconds
                                // minus the rounded server timestamp.
                                Long deltaTime = Math.round((Double) map.get("timestamp"));
                                Long localTime = System.currentTimeMillis() / 1000;
                                Utilities.setDeltaTime(localTime - deltaTime);

                                SharedPreference.Save(loginActivity, Login_Activity.this.getResources().getString(R.string.user_data), user);
                                Answers.getInstance().logSignUp(new SignUpEvent()
                                        .putSuccess(true));
                                AppEventsLogger logger = AppEventsLogger.newLogger(loginActivity);
                                logger.logEvent("SignUp Success");
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("email", user.email);
                                Utilities.track("REGISTER_SUCCESS", params);
                                Map<String, Object> eventValue = new HashMap<String, Object>();
                                eventValue.put("af_registration_method", "MOBILE APPS");
                                AppsFlyerLib.getInstance().trackEvent(loginActivity, "af_complete_registration", eventValue);

                                // Stops a running CountdownService before starting it again, so
                                // each successful registration ends with a start request sent to
                                // the service.
                                if (isMyServiceRunning(CountdownService.class)) {
                                    stopService(new Intent(Login_Activity.this, CountdownService.class));
                                    startService(new Intent(Login_Activity.this, CountdownService.class));
                                } else {
                                    startService(new Intent(Login_Activity.this, CountdownService.class));
                                }

                                finishProcess();
                            }
                        } catch (Exception ex) {
                            Crashlytics.getInstance().core.logException(ex);
                            Answers.getInstance().logSignUp(new SignUpEvent()
                                    .putSuccess(false));
                            AppEventsLogger logger = AppEventsLogger.newLogger(loginActivity);
                            logger.logEvent("SignUp Fail");
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("error", ex.getMessage());
                            Utilities.track("REGISTER_ERR", params);
                            Utilities.toast(loginActivity, Login_Activity.this.getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        }
                        return statusCode;
                    }
                }, new ErrorCallback() {
                    @Override
                    public void doAction() {
                        progressDialog.dismiss();
                        Answers.getInstance().logSignUp(new SignUpEvent()
                                .putSuccess(false));
                        AppEventsLogger logger = AppEventsLogger.newLogger(loginActivity);
                        logger.logEvent("SignUp Fail");
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("error", "response error");
                        Utilities.track("REGISTER_ERR", params);
                        Utilities.toast(loginActivity, Login_Activity.this.getResources().getString(R.string.gagal_register));
                    }
                });
            }
        } else {
            Answers.getInstance().logSignUp(new SignUpEvent()
                    .putSuccess(false));
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            logger.logEvent("SignUp Fail");
            Utilities.toast(Login_Activity.this, Login_Activity.this.getResources().getString(R.string.error_connection));
        }
    }

    /**
     * Compares fully qualified class names against the services ActivityManager reports as
     * running. Integer.MAX_VALUE asks for the whole list. Newer Android versions report only the
     * caller's own services.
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
}
