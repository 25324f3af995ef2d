/*
 * Hosts the login, registration and rules screens in the frmLogin container and sends the user
 * onward once a session exists. onCreate picks the first screen from the "intentHome" extra or a
 * deep link, and stores the post-login destination in mode. Fragments call processLogin or
 * processRegister, which show a progress dialog, send the request through API, parse the JSON
 * reply, save the user and session values, log analytics events and then call finishProcess.
 * finishProcess reads the saved user back and chooses the next activity from mode, isStatusLogin
 * and the verified flag, then finishes this one.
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

public class Login_Activity_backup extends AppCompatActivity {

	/**
	 * Shared by login and registration; while it is still showing, a request is in flight and both
	 * process methods ignore new submits.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Set to true only after a successful login reply, never by registration; finishProcess reads
	 * it to tell the two apart.
	 */
	private boolean isStatusLogin;	
	/**
	 * Non-null when the screen opens straight to a page, from the "intentHome" extra or a deep
	 * link with register=true; it also makes the Up button close the activity.
	 */
	private String registerByHome;
	/**
	 * Destination key read by finishProcess after success; null means the default route by
	 * verification state.
	 */
	private String mode;
	/**
	 * Reloaded from shared preferences in finishProcess, so it holds what the last successful
	 * reply saved.
	 */
	private User user;
	private AnalyticsApplication application;
	private Tracker mTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		application = (AnalyticsApplication) getApplication();
		// Google Analytics tracker used for the Login or Register screen-view hits below.
		mTracker = application.getDefaultTracker();
		AppsFlyerLib.getInstance().sendDeepLinkData(this);

		//Toolbar
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Set actionbar title
		if(getSupportActionBar()!=null)
		{
			getSupportActionBar().setTitle("Login");

			//Getback button
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		Bundle b = getIntent().getExtras();
		// An explicit "mode" extra takes priority; the deep link below is read only when it is
		// absent.
		mode   = getIntent().getStringExtra("mode");

		if(mode==null)
		{
			// Any failure here is swallowed: with no data URI, toString throws; a link without a
			// register parameter throws on equals after mode is already taken from "to", so mode
			// survives but registerByHome stays null.
			try
			{
				Log.d("deeplink ",getIntent().getData().toString());
				Uri uriDeepLink = Uri.parse(getIntent().getData().toString());
				mode = uriDeepLink.getQueryParameter("to");
				if(uriDeepLink.getQueryParameter("register").equals("true"))
				{
					registerByHome = "Register";
				}
			}
			catch(Throwable e)
			{

			}
		}

		if(b!=null)
		{

			// When any extras exist, this replaces whatever the deep link put in registerByHome,
			// so on this path only the "intentHome" extra decides the page.
			registerByHome = b.getString("intentHome");
			
			if(registerByHome !=null)
			{ 
				// changePage replaces the container content; a value other than Login, Register or
				// RulesReg shows no fragment, though the Register screen view is still sent.
				changePage(registerByHome);
				mTracker.setScreenName("Register");
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
			else
			{
				// After recreation the fragment manager restores the existing Login_Fragment, so
				// adding one only on a fresh start avoids stacking two copies.
				if(savedInstanceState == null)
				{
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();	
					ft.add(R.id.frmLogin, new Login_Fragment());
					ft.commit();
				}
				mTracker.setScreenName("Login");
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());
				Utilities.track("LOGIN", null);
			}
		}
		else
		{ 
			// Without extras the page always goes through changePage, which replaces the container
			// on every creation, recreation included.
			if(registerByHome !=null)
			{
				changePage(registerByHome);
			}
			else
			{
				changePage("Login");	
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with deactivateApp in onPause so the Facebook app events SDK knows when the app
		// is active.
		AppEventsLogger.activateApp(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissing a still-visible dialog before destruction avoids a window leaked from a
		// finished activity.
		if(progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
		super.onDestroy();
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

		// Up pops one fragment back-stack entry if there is one, otherwise it finishes the
		// activity.
		if (id == android.R.id.home) {
			FragmentManager fm = getSupportFragmentManager();
			if(fm.getBackStackEntryCount() > 0)
			{
				fm.popBackStack();
			}
			else{
				finish();
			}
			// When the screen was opened straight to a page, Up closes the activity even after a
			// back-stack pop.
			if(registerByHome != null)
			{
				finish();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Lets hosted fragments set the action bar title; Login_Fragment, for example, sets "Login" on
	 * resume.
	 */
	public void changeTitle(String nama)
	{
		// Set actionbar title
		if(getSupportActionBar()!=null)
		{
			getSupportActionBar().setTitle(nama);
		}
	}

	/**
	 * Matching is case-insensitive, and each branch replaces the frmLogin content without adding
	 * to the back stack; only Login and Register send a Utilities.track event.
	 */
	public void changePage(String titlePage)
	{
		if(titlePage.equalsIgnoreCase("Login"))
		{ 
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.frmLogin, new Login_Fragment());
			ft.commit();
			Utilities.track("LOGIN", null);
		}
		else if(titlePage.equalsIgnoreCase("Register"))
		{

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.frmLogin, new Register_Fragment());
			ft.commit();
			Utilities.track("REGISTER", null);
		}
		else if(titlePage.equalsIgnoreCase("RulesReg"))
		{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.frmLogin, new RulesRegF());
			ft.commit();
		}
	}

	/**
	 * Opens the password-reset web page from API in whatever app handles ACTION_VIEW for that URL.
	 */
	public void callForgotPassword()
	{
		String url = API.getResetPasswordWebUrl();
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);		
	}

	/**
	 * Exposes the destination key to hosted fragments.
	 */
	public String getMode()
	{
		return this.mode;
	}

	/**
	 * Must run after the user has been saved, because it reads the user back from shared
	 * preferences rather than from the reply.
	 */
	public void finishProcess()
	{
		user = (User) SharedPreference.Get(this, getResources().getString(R.string.user_data), User.class);
		// "null" when no user is stored
		String isVerified = String.valueOf(user != null ? user.verified : null);

		// With no destination, a logged-in unverified user goes to SMS verification and a
		// logged-in verified user goes to Home with CLEAR_TOP. Every other case also goes to SMS
		// verification, such as after registration, where isStatusLogin stays false.
		if(mode == null)
		{
			// Example: a login reply with verified false gives isVerified "false" and opens
			// VerifikasiSms_Activity; a missing user gives "null" and falls to the last branch.
			if(isStatusLogin && (isVerified.equalsIgnoreCase("false")))
			{
				Intent intent = new Intent(this, VerifikasiSms_Activity.class);
				startActivity(intent);
				finish();
			}
			else if(isStatusLogin && (isVerified.equalsIgnoreCase("true")))
			{
				Intent intent = new Intent(this, Home_Activity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			else
			{
				Intent intentReg = new Intent(this, VerifikasiSms_Activity.class);
				startActivity(intentReg);
				finish();
			}
		}
		else if(mode.equalsIgnoreCase("order"))
		{
			Intent intent = new Intent(this, NewOrder_Activity.class);
			startActivity(intent);
			finish();
		}
		else if(mode.equalsIgnoreCase("cart"))
		{
			Intent intent = new Intent(this, Cart_Html_Activity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		else if(mode.equalsIgnoreCase("orderList"))
		{
			Intent intent = new Intent(this, OrderList_Activity.class);
			startActivity(intent);
			finish();
		}
		else if(mode.equalsIgnoreCase("contactUs"))
		{
			Intent intent = new Intent(this, TanyaProSehat_Activity.class);
			startActivity(intent);
			finish();
		}
		else if(mode.equalsIgnoreCase("editProfile"))
		{
			Intent intent = new Intent(this, EditProfile_Activity.class);
			startActivity(intent);
			finish();
		}		
		else if(mode.equalsIgnoreCase("myAccount"))
		{
			Intent intent = new Intent(this, MyAccount_Activity.class);
			startActivity(intent);
			finish();
		}
		else if(mode.equalsIgnoreCase("dompet"))
		{
			Intent intent = new Intent(this, DompetProsehat_Activity.class);
			startActivity(intent);
			finish();
		}
		else if(mode.equalsIgnoreCase("product"))
		{
			Intent intent = new Intent(this, CatalogDetailVaksinActivity.class);
			startActivity(intent);
			finish();
		}
		else if(mode.equalsIgnoreCase("webview_Activity"))
		{

			// The URL to open comes from the "deeplink" extra of the intent that started this
			// activity.
			String deeplink = getIntent().getStringExtra("deeplink");
			// If no app can open the link, the error is logged and the activity stays open instead
			// of finishing.
			try {
				Intent webIntent = new Intent(Intent.ACTION_VIEW);
				webIntent.setData(Uri.parse(deeplink));
				startActivity(webIntent);
				finish();
			} catch (ActivityNotFoundException ex) {
				//  unable to open link.
				Log.e("WEB_VIEW", "Error opening external app "+deeplink+" : "+ex.toString());
			}
		}
	}

	/**
	 * Offline, it only shows a toast; while the dialog is showing it drops the call, so a double
	 * tap cannot send two requests.
	 */
	public void processLogin(final String email, final String password )
	{
		if(Utilities.isOnline())
		{
			if(progressDialog == null || progressDialog.isShowing() == false)
			{
				progressDialog = ProgressDialog.show(Login_Activity_backup.this, null, getString(R.string.progress_dialog_please_wait)); 
				API.login(email, password, new ResponseCallback() {  

					@Override
					public int doAction(String response, int statusCode) { 
						// Dismissed first so the dialog closes whatever the reply holds.
						progressDialog.dismiss();
						try 
						{
							// Gson parses an untyped JSON object into a LinkedTreeMap with numbers
							// as Double, which is why id and timestamp are read as Double below; a
							// reply that is not an object, or has no status, throws into the
							// catch.
							LinkedTreeMap<String, Object> jsonResp = (LinkedTreeMap<String, Object>) new GsonBuilder().create().fromJson(response, Object.class);
							String status = (String) jsonResp.get("status"); 
							// A status other than "error" or "ok" only dismisses the dialog and
							// does nothing else.
							if(status.equalsIgnoreCase("error"))
							{
								String mssg = (String) jsonResp.get("message");
								Utilities.toast(Login_Activity_backup.this, mssg); 
							}
							else
							{  
								if(status.equalsIgnoreCase("ok"))
								{
									LinkedTreeMap<String, Object> objUser = (LinkedTreeMap<String, Object>) jsonResp.get("user");

									User usr = new User();
									usr.id = (Double) objUser.get("id");
									usr.name = (String) objUser.get("fullname");
									usr.email = (String) objUser.get("email");
									usr.gender = (String) objUser.get("gender");
									usr.birth = (String) objUser.get("birth");
									usr.phone = (String) objUser.get("phone");
									usr.address = (String) objUser.get("address");
									usr.verified = (Boolean) objUser.get("verified");
									// Token and identifier are kept on Utilities for later
									// requests.
									Utilities.setBaseToken((String) jsonResp.get("baseToken"));
									Utilities.setIdentifier((String) jsonResp.get("identifier"));

									// Offset between the device and server clocks in seconds: a
									// device time of 1010 and a server timestamp of 1000 give a
									// delta of 10.
									Long serverTime = Math.round((double) jsonResp.get("timestamp"));
									Long currentTime = System.currentTimeMillis() / 1000L;
									Utilities.setDeltaTime((currentTime - serverTime));

									// Saved before finishProcess runs, because finishProcess reads
									// the user back from here to check verified.
									SharedPreference.Save(Login_Activity_backup.this, getResources().getString(R.string.user_data), usr);
									Answers.getInstance().logLogin(new LoginEvent()
											.putSuccess(true));
									AppEventsLogger logger = AppEventsLogger.newLogger(Login_Activity_backup.this);
									logger.logEvent("Login Success");

									//Tracker
									HashMap<String, String> pVales = new HashMap<>();
									pVales.put("email", usr.email);
									Utilities.track("LOGIN_SUCCESS", pVales);

									// AppsFlyer
									Map<String, Object> eventValue = new HashMap<String, Object>();
									AppsFlyerLib.getInstance().trackEvent(Login_Activity_backup.this,"af_login",eventValue);

									// Must be set before finishProcess, which uses it to route a
									// logged-in user by verification state.
									isStatusLogin = true;
									finishProcess();
								}
							}
						}
						catch (Exception e) 
						{
							// Because finishProcess runs inside the try, any exception from
							// parsing, saving or routing lands here and is reported as a failed
							// login.
							Crashlytics.getInstance().core.logException(e);
							Answers.getInstance().logLogin(new LoginEvent()
									.putSuccess(false));
							AppEventsLogger logger = AppEventsLogger.newLogger(Login_Activity_backup.this);
							logger.logEvent("Login Fail");

							//Tracker
							HashMap<String, String> pVales = new HashMap<>();
							pVales.put("error", e.getMessage());
							Utilities.track("LOGIN_ERR", pVales);
							Utilities.toast(Login_Activity_backup.this, getResources().getString(R.string.terjadi_kesalahan_pada_server));
						} 

						// The status code is handed back to the caller unchanged.
						return statusCode;
					}
				}, 
				new ErrorCallback() { 

					@Override
					public void doAction() { 
						// Runs when the request itself fails; the inner try keeps the failure
						// toast showing even if the dialog or analytics calls throw.
						try {
							progressDialog.dismiss();
							Answers.getInstance().logLogin(new LoginEvent()
									.putSuccess(false));
							AppEventsLogger logger = AppEventsLogger.newLogger(Login_Activity_backup.this);
							logger.logEvent("Login Fail");

							//Tracker
							HashMap<String, String> pVales = new HashMap<>();
							pVales.put("error", "response error");
							Utilities.track("LOGIN_ERR", pVales);
							Utilities.toast(Login_Activity_backup.this, getResources().getString(R.string.gagal_login));
						} catch (Exception e) {
							e.printStackTrace();
							Utilities.toast(Login_Activity_backup.this, getResources().getString(R.string.gagal_login));
						}

					}
				});
			}
		}
		else
		{
			Utilities.toast(this, getResources().getString(R.string.error_connection));
		}
	}

	/**
	 * Same flow as processLogin but for registration; API.register takes phone, password, email,
	 * name and rePassword in that order, which differs from this method's parameter order.
	 */
	public void processRegister(final String name, final String email, final String phone, final String password, final String rePassword )
	{
		if(Utilities.isOnline())
		{
			if(progressDialog == null || progressDialog.isShowing() == false)
			{
				progressDialog = ProgressDialog.show(Login_Activity_backup.this, null, getString(R.string.progress_dialog_please_wait)); 
				API.register(phone, password, email, name, rePassword, new ResponseCallback() {  

					@Override
					public int doAction(String response, int statusCode) { 
						progressDialog.dismiss();
						try 
						{
							// The reply is parsed and turned into a User exactly as in
							// processLogin.
							LinkedTreeMap<String, Object> jsonResp = (LinkedTreeMap<String, Object>) new GsonBuilder().create().fromJson(response, Object.class);
							String status = (String) jsonResp.get("status"); 
							if(status.equalsIgnoreCase("error"))
							{
								String mssg = (String) jsonResp.get("message");
								Utilities.toast(Login_Activity_backup.this, mssg); 
							}
							else
							{ 
								if(status.equalsIgnoreCase("ok"))
								{
									LinkedTreeMap<String, Object> objUser = (LinkedTreeMap<String, Object>) jsonResp.get("user");

									User usr = new User();
									usr.id = (Double) objUser.get("id");
									usr.name = (String) objUser.get("fullname");
									usr.email = (String) objUser.get("email");
									usr.gender = (String) objUser.get("gender");
									usr.birth = (String) objUser.get("birth");
									usr.phone = (String) objUser.get("phone");
									usr.address = (String) objUser.get("address");
									usr.verified = (Boolean) objUser.get("verified");
									Utilities.setBaseToken((String) jsonResp.get("baseToken"));
									Utilities.setIdentifier((String) jsonResp.get("identifier"));

									Long serverTime = Math.round((double) jsonResp.get("timestamp"));
									Long currentTime = System.currentTimeMillis() / 1000L;
									Utilities.setDeltaTime((currentTime - serverTime));

									SharedPreference.Save(Login_Activity_backup.this, getResources().getString(R.string.user_data), usr);
									Answers.getInstance().logSignUp(new SignUpEvent()
									.putSuccess(true));
									AppEventsLogger logger = AppEventsLogger.newLogger(Login_Activity_backup.this);
									logger.logEvent("SignUp Success");
									
									//Tracker
									HashMap<String, String> pVales = new HashMap<>();
									pVales.put("email", usr.email);
									Utilities.track("REGISTER_SUCCESS", pVales);
									
									// AppsFlyer
									Map<String, Object> eventValue = new HashMap<String, Object>();
									// af_complete_registration carries the registration method,
									// while the login event sends an empty map.
									eventValue.put("af_registration_method", "MOBILE APPS");
									AppsFlyerLib.getInstance().trackEvent(Login_Activity_backup.this,"af_complete_registration",eventValue);

									//Start Service Hitung Mundur
									if(isMyServiceRunning(CountdownService.class)){
										stopService(new Intent(Login_Activity_backup.this, CountdownService.class));
										startService(new Intent(Login_Activity_backup.this, CountdownService.class));
									}
									else
									{
										startService(new Intent(Login_Activity_backup.this, CountdownService.class));
									}

									// isStatusLogin is not set here, so with no mode the user goes
									// to SMS verification whatever the verified flag says.
									finishProcess();
								}
							}
						}
						catch (Exception e) 
						{
							Crashlytics.getInstance().core.logException(e);
							Answers.getInstance().logSignUp(new SignUpEvent()
							.putSuccess(false));
							AppEventsLogger logger = AppEventsLogger.newLogger(Login_Activity_backup.this);
							logger.logEvent("SignUp Fail");
							
							//Tracker
							HashMap<String, String> pVales = new HashMap<>();
							pVales.put("error", e.getMessage());
							Utilities.track("REGISTER_ERR", pVales);
							Utilities.toast(Login_Activity_backup.this, getResources().getString(R.string.terjadi_kesalahan_pada_server));
						} 

						// As with login, the status code is returned unchanged.
						return statusCode;
					}

				}, 
				new ErrorCallback() { 

					@Override
					public void doAction() {
						// Request failure: dismiss, log the sign-up failure and show the
						// registration-failed toast, with no inner guard like the one in the login
						// path.
						progressDialog.dismiss();
						Answers.getInstance().logSignUp(new SignUpEvent()
						.putSuccess(false));
						AppEventsLogger logger = AppEventsLogger.newLogger(Login_Activity_backup.this);
						logger.logEvent("SignUp Fail");
						
						//Tracker
						HashMap<String, String> pVales = new HashMap<>();
						pVales.put("error", "response error");
						Utilities.track("REGISTER_ERR", pVales);
						Utilities.toast(Login_Activity_backup.this, getResources().getString(R.string.gagal_register));
					}
				});
			}
		}else{
			// Offline registration is logged as a failed sign-up, while offline login only shows a
			// toast.
			Answers.getInstance().logSignUp(new SignUpEvent()
			.putSuccess(false));
			AppEventsLogger logger = AppEventsLogger.newLogger(Login_Activity_backup.this);
			logger.logEvent("SignUp Fail");
			
			Utilities.toast(this, getResources().getString(R.string.error_connection));
		}
	}

	/**
	 * Walks the running services comparing class names; it returns true on the first match and
	 * false if none matches.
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
