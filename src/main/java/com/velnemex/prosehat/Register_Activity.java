/*
 * Runs sign-up on a two-page pager that cannot be swiped: page 0 holds the Facebook option and
 * page 1 holds the registration form. The Facebook route runs from the login button or the fb
 * layout, through the callback, to getDataLogin (a Graph /me request) and then loginFacebook.
 * loginFacebook sends a GraphQL mutation whose status is either "login" (the token and user are
 * saved and Home opens) or "register" (the Facebook profile is kept so the form can finish
 * sign-up). Static fields user_fb, token_verified_phone and phone_email hold state that other
 * screens can read. onActivityResult forwards every result to the Facebook callback manager and to
 * the form fragment, and it also picks up the phone verification result.
 */
package com.velnemex.prosehat;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.velnemex.prosehat.app.MyGraphql;
import com.velnemex.prosehat.fragment.RegisterFB_Fragment;
import com.velnemex.prosehat.fragment.RegisterForm_Fragment;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.utilities.CustomViewPager;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

public class Register_Activity extends AppCompatActivity {

    String logTag = "Register Activity";
    /**
     * Created with the activity so that the same instance is both placed in the pager and given
     * activity results in onActivityResult.
     */
    Fragment registerFormFragment = new RegisterForm_Fragment();
    CustomViewPager viewPager;
    RelativeLayout orContainer;
    CardView btnRegisterFb;
    /**
     * Kept across calls so that loginFacebook can refuse to start a second request while this
     * dialog is showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Stays null until initFacebook runs; onActivityResult forwards to it inside a try, so an
     * early result cannot stop the later handling.
     */
    private CallbackManager callbackManager;

    /**
     * Holds the Facebook profile when the server says the account is new. While it is non-null,
     * the "or" divider and the Facebook button are hidden. It is static so other classes can read
     * it, and onDestroy resets it.
     */
    public static User user_fb;

    /**
     * The request code that the phone verification screen must be started with, so that
     * onActivityResult reads its extras.
     */
    static public int verifikasi_register = 122;
    /**
     * Both values are copied from the verification result extras just before the pager moves to
     * the form.
     */
    public static String token_verified_phone;
    public static String phone_email;

    /**
     * Registered on the login button in initFacebook. Only a successful login continues the flow,
     * through getDataLogin.
     */
    private FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(LoginResult loginResult) {
            Log.v("Login Result", "Login Result : " + loginResult);
            getDataLogin(loginResult);
        }

        @Override
        public void onCancel(){
            Log.e("Login Result", "Login Result Cancel ");
        }

        @Override
        public void onError(FacebookException error) {
            Log.e("Login Result", "Login Result Error : " + error);
            // After an authorization error, any current token is logged out so that the next
            // attempt starts without a stale session.
            if (error instanceof FacebookAuthorizationException) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
            }
        }
    };

    private LoginButton loginButton;
    private RelativeLayout fb;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        setToolbar();
        setPager();

        //permission
        isStoragePermissionGranted();

    }

    /**
     * Called with a view that contains login_button and fb. It must run before any Facebook login,
     * because it creates callbackManager and registers the callback.
     */
    public void initFacebook(View view) {
        // Initialize the SDK before executing any other operations,
        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();

        loginButton = (LoginButton) view.findViewById(R.id.login_button);
        fb = (RelativeLayout) view.findViewById(R.id.fb);

        // The same four read permissions are requested by the login button and by the fb layout
        // click below.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email", "user_birthday", "user_friends"));
        loginButton.registerCallback(callbackManager, callback);

        Log.e("ASD", "ASD");

        // The fb layout starts the login through LoginManager instead of the stock button; the
        // result returns through onActivityResult to callbackManager.
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            LoginManager.getInstance().logInWithReadPermissions(Register_Activity.this, Arrays.asList("public_profile", "email", "user_birthday", "user_friends"));
            }
        });
    }

    /**
     * Finds the divider and the Facebook card in the given view and applies the visibility rule
     * for user_fb. It also stores both views in fields, which the "register" branch of
     * loginFacebook then uses.
     */
    public void showHideBtnFacebook(View view){
        orContainer = (RelativeLayout) view.findViewById(R.id.container_atau);
        btnRegisterFb = (CardView) view.findViewById(R.id.btn_regis_fb);

        if (user_fb != null){
            orContainer.setVisibility(View.GONE);
            btnRegisterFb.setVisibility(View.GONE);
        } else {
            orContainer.setVisibility(View.VISIBLE);
            btnRegisterFb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks Graph for id, name, email, gender and birthday. The name is read only as a check: if it
     * is missing, a JSONException skips the server login, and only the stack trace is printed.
     */
    public void getDataLogin(final LoginResult loginResult){
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.e("LoginActivity", "Response Facebook : " + response.toString());
                        try {
                            String name = object.getString("name");
                            loginFacebook(loginResult.getAccessToken().getToken());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                });
        Bundle parameters = new Bundle();
        parameters.putString(
                "fields",
                "id,name,email,gender,birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void loginFacebook(String token) {
        // A dialog that is still showing means a request is already in flight, so repeated taps
        // send only one mutation.
        if (progressDialog != null) { if (progressDialog.isShowing()) return; }
        progressDialog = ProgressDialog.show(this, null, getString(R.string.progress_dialog_please_wait));

        //facebook login processing
        MyGraphql.getMyGraphql().mutate(
                FacebookLoginMutation.builder()
                        .client_id(MyGraphql.client_id)
                        .client_secret(MyGraphql.client_secret)
                        .fb_access_token(token)
                        .build())
                .enqueue(new ApolloCall.Callback<FacebookLoginMutation.Data>() {
                    @Override public void onResponse(@Nonnull final Response<FacebookLoginMutation.Data> response) {
                        progressDialog.dismiss();
                        // Response handling is posted with runOnUiThread because it shows toasts,
                        // touches views and starts activities.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {

                                    // Only the first error is examined. For example, an http_code
                                    // of 422 shows the server's message, while 500 shows the
                                    // generic server-error string. If the http_code or code
                                    // attribute is missing, an exception is thrown, and the catch
                                    // below shows the server-error toast.
                                    if (response.hasErrors()) {
                                        String message = response.errors().get(0).message();
                                        int http_code = Integer.parseInt(response.errors().get(0).customAttributes().get("http_code").toString());
                                        Integer error_status = Integer.parseInt(response.errors().get(0).customAttributes().get("code").toString());
                                        if(http_code >= 400 && http_code < 500){
                                            Utilities.toast(Register_Activity.this, message);
                                        } else {
                                            Utilities.toast(Register_Activity.this, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                                        }
                                        return;
                                    }

                                    Log.d(logTag, "status "+ response.data().facebookLogin().status().toString());
                                    Log.d(logTag, "name "+ response.data().facebookLogin().facebook_user().name().toString());
                                    Log.d(logTag, "email "+ response.data().facebookLogin().facebook_user().email().toString());
                                    Log.d(logTag, "string response " + response.data().toString());

                                    //result login facebook
                                    String status = response.data().facebookLogin().status().toString();
                                    // Statuses other than "login" and "register" do nothing beyond
                                    // the dialog dismissal already done above.
                                    if(status.equals("login")) {
                                        // The auth token is stored before the user profile is
                                        // saved and before the identifier is set.
                                        Utilities.setTokenAuth(response.data().facebookLogin().access_token().toString());

                                        //saving data user to local
                                        User userData = new User();
                                        userData.uuid = response.data().facebookLogin.user.uuid;
                                        userData.name = response.data().facebookLogin.user.name;
                                        userData.email = response.data().facebookLogin.user.email;
                                        userData.gender = response.data().facebookLogin.user.gender;
                                        userData.birth = response.data().facebookLogin.user.dob;
                                        userData.phone = response.data().facebookLogin.user.phone;
                                        userData.photo = response.data().facebookLogin.user.photo;
                                        userData.address = "";
                                        userData.verified = response.data().facebookLogin.user.verifyPhone;
                                        userData.verified_email = response.data().facebookLogin.user.verifyEmail;

                                        // The profile is saved under the key from the user_data
                                        // string resource. address is always stored as an empty
                                        // string, because the server user provides none.
                                        SharedPreference.Save(Register_Activity.this, getResources().getString(R.string.user_data), userData);
                                        Utilities.setIdentifier(userData.uuid);

                                        //update extra user answers sdk crashlitycs
                                        Answers.getInstance().logLogin(new LoginEvent()
                                                .putSuccess(true)
                                        );
                                        //FB LOG
                                        AppEventsLogger logger = AppEventsLogger.newLogger(Register_Activity.this);
                                        logger.logEvent("Login Success");

                                        //send track login user
                                        HashMap<String, String> trackUser = new HashMap<>();
                                        trackUser.put("email", userData.email);
                                        Utilities.track("LOGIN_SUCCESS", trackUser);

                                        //send event af_login to appsflyer
                                        HashMap<String, Object> eventValue = new HashMap<String, Object>();
                                        AppsFlyerLib.getInstance().trackEvent(Register_Activity.this, "af_login", eventValue);

                                        Intent intent = new Intent(Register_Activity.this, Home_Activity.class);
                                        // CLEAR_TOP together with finish() keeps this sign-up
                                        // screen off the back stack once Home opens.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    }else if (status.equals("register")){
                                        progressDialog.dismiss();

                                        //handle pernyataan user facebook
                                        User user = new User();
                                        user.name = response.data().facebookLogin.facebookUser.name;
                                        user.email = response.data().facebookLogin.facebookUser.email;
                                        user.photo = response.data().facebookLogin.facebookUser.photo;
                                        user.facebook_id = response.data().facebookLogin.facebookUser.facebookId;
                                        // The Facebook profile is kept in the static field so the
                                        // registration form can prefill it and link the account.
                                        user_fb = user;

                                        Utilities.toast(Register_Activity.this, "Silahkan masukkan No. Handphone");

                                        // Applies the same visibility rule as showHideBtnFacebook,
                                        // using the views that method stored.
                                        if (user_fb != null){
                                            orContainer.setVisibility(View.GONE);
                                            btnRegisterFb.setVisibility(View.GONE);
                                        } else {
                                            orContainer.setVisibility(View.VISIBLE);
                                            btnRegisterFb.setVisibility(View.VISIBLE);
                                        }

                                    }
                                } catch (Throwable t) {
                                    Log.e("login", t.toString());
                                    Utilities.toast(Register_Activity.this, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                                }
                            }
                        });
                    }
                    @Override public void onFailure(@Nonnull ApolloException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A transport failure shows the connection-error string and
                                // dismisses the dialog on the UI thread.
                                Utilities.toast(Register_Activity.this, getResources().getString(R.string.error_connection));
                                progressDialog.dismiss();
                            }
                        });
                    }
                });

    }

    private void setToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            // Sets "Daftar" as the title and shows the up arrow, which onOptionsItemSelected
            // routes to goPrevious.
            getSupportActionBar().setTitle("Daftar");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static profile so that a later instance starts with the Facebook button shown
        // again.
        user_fb = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The up arrow steps back one page, or closes the screen when it is on the first page.
            goPrevious();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu stays empty.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Each result goes to both Facebook and the form fragment. Exceptions are swallowed so
        // that the verification check below still runs.
        try {
            callbackManager.onActivityResult(requestCode, resultCode, imageReturnedIntent);
            registerFormFragment.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        } catch (Throwable t) {
        }

        // A verification result with RESULT_OK stores the verified phone token and the
        // phone/email, then moves the pager toward the form. Any other result code is ignored.
        if( requestCode == verifikasi_register ){
            //token verified phone result
            if(resultCode == Activity.RESULT_OK) {
                token_verified_phone = imageReturnedIntent.getStringExtra("token_verified_phone");
                phone_email = imageReturnedIntent.getStringExtra("phone_email");

                goToForm();

            }
        }
    }

    /**
     * On API 23 and above, a missing WRITE_EXTERNAL_STORAGE permission is requested with request
     * code 1 and the method returns false. onCreate ignores the returned value.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(logTag,"Permission is granted");
                return true;
            } else {

                Log.v(logTag,"Permission is revoked");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(logTag,"Permission is granted");
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The grant result is only logged; a denial leads to no other behaviour here.
        if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            Log.v(logTag,"Permission: "+permissions[0]+ "was "+grantResults[0]);
        }
    }

    //Adapter
    static class Adapter extends FragmentPagerAdapter {
        /**
         * The two lists are kept parallel: a fragment and its title share the same index, which
         * becomes the page position.
         */
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }
    //Adapter

    private void setPager(){
        // The order of adding sets the pages: the Facebook fragment is page 0 and the form is page
        // 1.
        Adapter adapter = new Adapter(getSupportFragmentManager());
        adapter.addFragment(new RegisterFB_Fragment(), "Register by FB");
        adapter.addFragment(registerFormFragment, "Register FORM");

        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        // Swiping is turned off, so the page changes only through goPrevious and goToForm.
        viewPager.setPagingEnabled(false);
}

    public void goPrevious() {
        int curPage = viewPager.getCurrentItem();
        // On the first page, stepping back closes the activity; on any later page it animates back
        // by one page.
        if (curPage == 0) finish();
        else
            viewPager.setCurrentItem(curPage- 1, true);
    }

    /**
     * Called from onActivityResult after a successful phone verification. It moves the pager
     * forward and then hides the keyboard.
     */
    public void goToForm() {
        viewPager.setCurrentItem(2, true);
        dismissKeyboard();
    }

    public void dismissKeyboard() {
        // Nothing happens when no view has focus; otherwise the soft keyboard attached to the
        // focused view's window is hidden.
        if (getCurrentFocus()!=null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        }
    }
}
