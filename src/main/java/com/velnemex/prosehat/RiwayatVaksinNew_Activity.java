/*
 * Screen for adding or editing one vaccination record for a patient, kept in the shared data_new
 * model. onCreate reads patient_id and status_page from the intent, and in "update" mode it loads
 * the passed model and fills the views. Tapping a row opens a date picker, a bottom sheet of
 * vaccine names fetched from the API, or a complaint search screen whose picks come back through
 * the static COMPLAINT list in onResume. Every change writes into data_new and then calls initView
 * to redraw. The submit button validates the model, sends it to the create or update endpoint, and
 * closes the screen when the server answers "ok".
 */
package com.velnemex.prosehat;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cocosw.bottomsheet.BottomSheet;
import com.crashlytics.android.Crashlytics;
import com.velnemex.prosehat.app.MonthString;
import com.velnemex.prosehat.model.Search_Model;
import com.velnemex.prosehat.model.Vaksin_Model;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.Utilities;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class RiwayatVaksinNew_Activity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
	private TextView tv_vaksin_date, tv_vaksin_name, tv_vaksin_complaint;
	private Button btn_batal, btn_tambahkan;
	private MonthString convertMonth;
	private Vaksin_Model data_new;
	/**
	 * Vaccine names from the last successful getVaksin call; showVaksinList indexes into it by the
	 * tapped sheet position.
	 */
	private ArrayList<String> vaksinList = new ArrayList<String>();
	/**
	 * Public and static, so it outlives this instance; onCreate resets it to an empty list, and
	 * onResume copies it into the model after the complaint picker returns.
	 */
	public static ArrayList<String> COMPLAINT = new ArrayList<String>();
	private ProgressDialog progressDialog;
	private ArrayList<Search_Model> complaintList = new ArrayList<Search_Model>();
	private String dateAPI = "", date_ = "", patient_id = "", status_page = "";
	/**
	 * Set when the complaint picker is launched, so that only that return path, not every resume,
	 * overwrites the complaints.
	 */
	public boolean isOpenSearch = false;
	private BottomSheet.Builder bottomSheetBulder;
	/**
	 * Dialog tags passed to the date picker; onDateSet matches against them to tell which field
	 * asked.
	 */
	private String date_dob = "DateDob", date_vaksin = "DateVaksin";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_vaksin);
		convertMonth = new MonthString();
		data_new = new Vaksin_Model();
		// Clear any complaints left over from an earlier visit, since the static list would
		// otherwise carry them into this record.
		COMPLAINT = new ArrayList<String>();
		Bundle b = getIntent().getExtras();
		// If the extras are missing, the exception is swallowed and the screen starts in add mode
		// with an empty patient_id.
		try {
			patient_id = b.getString("patient_id");
			status_page = b.getString("status_page");
			if(status_page.equals("update")){
				data_new = (Vaksin_Model) b.getSerializable("data");
				initView();
			}
		} catch (Throwable e) {
			//Do nothing
		}
		setToolBar();
		setNavigation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isOpenSearch){
			// Takes the list object itself, not a copy, so later changes to COMPLAINT also show up
			// in the model.
			data_new.vaksin_complaint = COMPLAINT;
			initView();
			isOpenSearch = false;
		}
	}

	private void setNavigation(){
		findViewById(R.id.tgl_vaksin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callDate(date_vaksin);
			}
		});
		findViewById(R.id.jenis_vaksin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getVaksinList();
			}
		});
		findViewById(R.id.keluhan_vaksin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getComplaintList();
			}
		});
	}

	/**
	 * Looks up the views, sets the button caption by mode, and renders the model into them. The
	 * cancel and submit listeners are attached here, so they only exist after initView has run at
	 * least once (in update mode from onCreate, otherwise after the first field is chosen).
	 */
	private void initView(){
		tv_vaksin_date = findViewById(R.id.tv_vaksin_date);
		tv_vaksin_name = findViewById(R.id.tv_vaksin_name);
		tv_vaksin_complaint = findViewById(R.id.tv_vaksin_complaint);
		btn_batal = findViewById(R.id.btn_batal);
		btn_tambahkan = findViewById(R.id.btn_tambahkan);
		if(status_page.equals("update")){
			btn_tambahkan.setText("Perbarui");
		}else{
			btn_tambahkan.setText("Tambahkan");
		}
		btn_batal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		btn_tambahkan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cek_data();
			}
		});
		tv_vaksin_date.setText(convertMonth.SplitDate2(data_new.vaksin_date));
		cekNullView(data_new.vaksin_date, tv_vaksin_date);
		tv_vaksin_name.setText(data_new.vaksin_name);
		cekNullView(data_new.vaksin_name, tv_vaksin_name);
		// Joins complaints with ", " and strips every colon, so ["Demam", "Lainnya: Pusing"]
		// becomes "Demam, Lainnya Pusing".
		String komplain = "";
		for (int i = 0; i < data_new.vaksin_complaint.size(); i++) {
			komplain += data_new.vaksin_complaint.get(i).toString();
			if ((i + 1) != data_new.vaksin_complaint.size())
				komplain += ", ";
		}
		komplain = komplain.replace(":", "");
		tv_vaksin_complaint.setText(komplain);
		// An empty complaint list shows the text "Tidak Ada" instead of hiding the row.
		cekNullView2(data_new.vaksin_complaint.size(), tv_vaksin_complaint);
	}

	/**
	 * The date is checked before the name, so at most one toast appears per tap; complaints are
	 * optional.
	 */
	private void cek_data() {
		boolean cek = true;
		if (data_new.vaksin_date.toString().length() < 1) {
			cek = false;
			Utilities.toast(RiwayatVaksinNew_Activity.this, "Masukkan tanggal vaksin");
		} else if (data_new.vaksin_name.toString().length() < 1) {
			cek = false;
			Utilities.toast(RiwayatVaksinNew_Activity.this, "Masukkan jenis vaksin");
		}
		if (cek) {
			if(status_page.equals("update")){
				updateHistoryVaksin();
			}else{
				createHistoryVaksin();
			}
		}
	}

	public void updateHistoryVaksin() {
		if (Utilities.isOnline()) {
			// While a request's progress dialog is showing, further taps are ignored, which
			// prevents duplicate submissions.
			if (progressDialog != null && progressDialog.isShowing()) {
				// Do nothing
			} else {
				progressDialog = ProgressDialog.show(RiwayatVaksinNew_Activity.this, null, getString(R.string.progress_dialog_please_wait));
				API.updateHistoryVaksin(patient_id, data_new, new ResponseCallback() {
					@Override
					public int doAction(String response, int statusCode) {
						progressDialog.dismiss();
						try {
							JSONObject jObjResponse = new JSONObject(response);
							String status = jObjResponse.getString("status");
							String message = jObjResponse.getString("message");
							// The status is compared case-insensitively; any other status shows
							// the server's own message and keeps the screen open for correction.
							if (status.equalsIgnoreCase("ok")) {
								finish();
							} else {
								Utilities.toast(RiwayatVaksinNew_Activity.this, message);
							}

						} catch (Exception e) {
							Crashlytics.getInstance().core.logException(e);
							Utilities.toast(RiwayatVaksinNew_Activity.this, getResources().getString(R.string.terjadi_kesalahan_pada_server));
						}
						// The HTTP status code is returned unchanged to the caller of the
						// callback.
						return statusCode;
					}
				}, new ErrorCallback() {
					@Override
					public void doAction() {
						progressDialog.dismiss();
						Utilities.toast(RiwayatVaksinNew_Activity.this, getResources().getString(R.string.gagal_simpan_data));
					}
				});
			}
		} else {
			Utilities.toast(RiwayatVaksinNew_Activity.this, getResources().getString(R.string.error_connection));
		}
	}

	/**
	 * Same flow as updateHistoryVaksin, but it posts to the create endpoint.
	 */
	public void createHistoryVaksin() {
		if (Utilities.isOnline()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				// Do nothing
			} else {
				progressDialog = ProgressDialog.show(RiwayatVaksinNew_Activity.this, null, getString(R.string.progress_dialog_please_wait));
				API.createHistoryVaksin(patient_id, data_new, new ResponseCallback() {
					@Override
					public int doAction(String response, int statusCode) {
						progressDialog.dismiss();
						try {
							JSONObject jObjResponse = new JSONObject(response);
							String status = jObjResponse.getString("status");
							String message = jObjResponse.getString("message");
							if (status.equalsIgnoreCase("ok")) {
								finish();
							} else {
								Utilities.toast(RiwayatVaksinNew_Activity.this, message);
							}

						} catch (Exception e) {
							Crashlytics.getInstance().core.logException(e);
							Utilities.toast(RiwayatVaksinNew_Activity.this, getResources().getString(R.string.terjadi_kesalahan_pada_server));
						}
						return statusCode;
					}
				}, new ErrorCallback() {
					@Override
					public void doAction() {
						progressDialog.dismiss();
						Utilities.toast(RiwayatVaksinNew_Activity.this, getResources().getString(R.string.gagal_simpan_data));
					}
				});
			}
		} else {
			Utilities.toast(RiwayatVaksinNew_Activity.this, getResources().getString(R.string.error_connection));
		}
	}

	public void showVaksinList(){
		// The listener maps the tapped sheet id back to vaksinList. This works because each item
		// is registered with its list index as the id.
		bottomSheetBulder = new BottomSheet.Builder(this).listener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				data_new.vaksin_name = vaksinList.get(which).toString();
				initView();
			}
		});
		for (int i = 0; i < vaksinList.size(); i++) {
			bottomSheetBulder.sheet(i, vaksinList.get(i));
		}
		bottomSheetBulder.show();
	}

	public void showKomplaintList(){
		Intent i = new Intent(RiwayatVaksinNew_Activity.this, SearchPopUpActivity.class);
		Bundle b = new Bundle();
		// The complaint groups are sent with the selections already marked, so the picker opens
		// with the current choices ticked.
		b.putSerializable("dataList", complaintList);
		b.putString("title", "Keluhan Pasca Vaksinasi");
		i.putExtras(b);
		startActivity(i);
		isOpenSearch = true;
	}

	private void getVaksinList(){
		if (Utilities.isOnline()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				// Do nothing
			} else {
				progressDialog = ProgressDialog.show(RiwayatVaksinNew_Activity.this, null, getString(R.string.progress_dialog_please_wait));
				API.getVaksin(new ResponseCallback() {
					@Override
					public int doAction(String response, int statusCode) {
						try {
							progressDialog.dismiss();
							JSONObject jObjResponse = new JSONObject(response);
							String status = jObjResponse.getString("status");
							String message = jObjResponse.getString("message");
							if (status.equalsIgnoreCase("ok")) {
								// Cleared before refilling so repeated taps don't pile up
								// duplicate names; each array element is stored in its string
								// form.
								vaksinList.clear();
								JSONArray jArrayData = jObjResponse.getJSONArray("data");
								for (int i = 0; i < jArrayData.length(); i++) {
									vaksinList.add(jArrayData.get(i).toString());
								}
								showVaksinList();
							} else {
								progressDialog.dismiss();
								Utilities.toast(RiwayatVaksinNew_Activity.this, message);
							}
						} catch (Exception e) {
							progressDialog.dismiss();
							Crashlytics.getInstance().core.logException(e);
							Utilities.toast(RiwayatVaksinNew_Activity.this, getResources().getString(R.string.terjadi_kesalahan_pada_server));
						}
						return statusCode;
					}
				}, new ErrorCallback() {
					@Override
					public void doAction() {
						progressDialog.dismiss();
						Utilities.toast(RiwayatVaksinNew_Activity.this, getResources().getString(R.string.gagal_simpan_data));
					}
				});
			}
		} else {
			Utilities.toast(RiwayatVaksinNew_Activity.this, getResources().getString(R.string.error_connection));
		}
	}

	private void getComplaintList() {
		if (Utilities.isOnline()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				// Do nothing
			} else {
				progressDialog = ProgressDialog.show(RiwayatVaksinNew_Activity.this, null, getString(R.string.progress_dialog_please_wait));
				API.getComplaint(new ResponseCallback() {
					@Override
					public int doAction(String response, int statusCode) {
						progressDialog.dismiss();
						try {
							JSONObject jObjResponse = new JSONObject(response);
							String status = jObjResponse.getString("status");
							String message = jObjResponse.getString("message");
							if (status.equalsIgnoreCase("ok")) {
								complaintList.clear();
								JSONArray jArrayData = jObjResponse.getJSONArray("data");
								for (int i = 0; i < jArrayData.length(); i++) {
									JSONObject jObj = jArrayData.getJSONObject(i);
									// Each server group is built against the complaints already
									// chosen, so their selected state carries over.
									complaintList.add(new Search_Model(jObj, data_new.vaksin_complaint));
								}
								// Adds a final "Lainnya" group for free-text complaints. Only
								// saved entries containing ": " are treated as such and added to
								// this group's list, each marked selected.
								ArrayList<Search_Model.Search_Model_Child> otherChildDummy = new ArrayList<Search_Model.Search_Model_Child>();
								complaintList.add(new Search_Model("Lainnya", otherChildDummy));
								for (String s : data_new.vaksin_complaint) {
									if (s.contains(": ")) {
										otherChildDummy.add(new Search_Model.Search_Model_Child(s, true));
									}
								}
								showKomplaintList();
							} else {
								Utilities.toast(RiwayatVaksinNew_Activity.this, message);
							}

						} catch (Exception e) {
							Crashlytics.getInstance().core.logException(e);
							Utilities.toast(RiwayatVaksinNew_Activity.this, getResources().getString(R.string.terjadi_kesalahan_pada_server));
						}
						return statusCode;
					}
				}, new ErrorCallback() {
					@Override
					public void doAction() {
						progressDialog.dismiss();
						Utilities.toast(RiwayatVaksinNew_Activity.this, getResources().getString(R.string.gagal_simpan_data));
					}
				});
			}
		} else {
			Utilities.toast(RiwayatVaksinNew_Activity.this, getResources().getString(R.string.error_connection));
		}
	}

	/**
	 * Opens the picker on the stored date when there is one, otherwise on today; "where" becomes
	 * the dialog tag that onDateSet checks.
	 */
	public void callDate(String where) {
		Calendar cal = Calendar.getInstance();
		if (data_new.vaksin_date.trim().length() > 0) {
			cal = convertMonth.getLongAsDate(data_new.vaksin_date);
		}
		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
				this, cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH));
		// dismissOnPause closes the dialog when the activity pauses, so a stale picker is not left
		// over after a resume.
		datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_1);
		datePickerDialog.vibrate(true);
		datePickerDialog.dismissOnPause(true);
		datePickerDialog.show(getFragmentManager(), where);
	}

	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		String dateText = dayOfMonth + " " + convertMonth.MonthString(monthOfYear + 1) + " " + year;
		date_ = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
		//Set date to UI
		if (view.toString().contains(date_dob)) {
			data_new.vaksin_date = date_;
		} else if (view.toString().contains(date_vaksin)) {
			data_new.vaksin_date = date_;
		}
		initView();
		Log.d("onDateSet", view.toString());
	}

	/**
	 * Hides the view when the string is empty and shows it otherwise; a null string would throw
	 * here.
	 */
	public void cekNullView(String string, View view) {
		if (string.length() < 1) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both branches make the view visible; only the empty case also replaces its text.
	 */
	public void cekNullView2(int lengthString, TextView view) {
		if (lengthString < 1) {
			view.setVisibility(View.VISIBLE);
			view.setText("Tidak Ada");
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	private void setToolBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle("Riwayat Vaksin");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Calling finish after super is harmless here, because super already finishes the activity
		// in the usual case.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The toolbar's up arrow closes this screen instead of navigating to a parent activity.
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating a menu shows the toolbar with no option items.
		return true;
	}
}
