/*
 * Lets the user fill in a new patient record or edit an existing one. All input gathers in one
 * Patient_Model held in data_now. Each row on the screen opens one of three things: a bottom
 * dialog, a date picker, or a search screen started with the list fetched from the server. Each
 * save path writes into data_now and then calls initView, which redraws every row from that model.
 * Allergy and disease picks come back through the static ALERGIS and DISEASES lists, which
 * onResume reads only when a matching flag was set just before the search screen was launched. The
 * save button checks the required fields and then creates or updates the patient on the server
 * depending on status_page; a create made from the vaccine row switches the screen into update
 * mode.
 */
package com.velnemex.prosehat;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cocosw.bottomsheet.BottomSheet;
import com.crashlytics.android.Crashlytics;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.velnemex.prosehat.adapter.DialogListHub_Adapter;
import com.velnemex.prosehat.app.MonthString;
import com.velnemex.prosehat.model.DialogList_Model;
import com.velnemex.prosehat.model.Patient_Model;
import com.velnemex.prosehat.model.Search_Model;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.Utilities;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnDateSetListener so that every picker opened by callDate reports back to onDateSet
 * on this activity, which tells the pickers apart by their fragment tag.
 */
public class PatientNew_Activity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    public static String SEARCH_ALERGI_NAME = "";
    public static String SEARCH_PENYAKIT_KETURUNAN_NAME = "";
    /**
     * Read in onResume and assigned into data_now by reference rather than copied, so the patient
     * record and these static lists share one list object after a search screen returns.
     */
    public static ArrayList<String> ALERGIS = new ArrayList<>();
    public static ArrayList<String> DISEASES = new ArrayList<>();

    /**
     * Returns true without inflating any menu, so the toolbar carries only the up arrow set in
     * setToolBar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Read when the relation dialog's save button is pressed; whatever value it holds at that
     * moment becomes data_now.family_relationship, including an empty string when nothing has set
     * it yet.
     */
    public static String FAMILY_RELATION_SELECTED = "";
    public static String BLOOD_TYPE_SELECTED = "";
    public static String BLOOD_RESUS_SELECTED = "";
    /**
     * Used to format the stored birth date for display, to parse it back into a Calendar for the
     * picker, and to turn a month number into text.
     */
    MonthString monthFormatter;
    private ProgressDialog progressDialog;
    /**
     * The single working copy of the patient. Every dialog writes into it, initView reads it, and
     * the save calls send it. The code calls equals, length and trim on its string fields with no
     * null checks, so every field must hold a non-null value.
     */
    private Patient_Model data_now;
    private TextView tv_name, tv_jk,tv_pob_dob,tv_bbi,tv_golongan_darah,tv_hubungan,tv_alergi,tv_penyakit_keturunan,tv_riwayat_vaksin,tv_phone;
    private ImageView img_profile;
    private ScrollView scroll;

    /**
     * Last date picked, built as year-month-day by plain int concatenation, so single-digit months
     * and days are not zero-padded.
     */
    String dateIso = "";
    String extraText = "";
    /**
     * Set right after a search screen is started and cleared in onResume once its result has been
     * copied back, so later resumes from other screens leave data_now's lists alone.
     */
    public boolean isOpenSearch_Alergi = false;
    public boolean isOpenSearch_Penyakit = false;
    private ArrayList<String> vaksinList = new ArrayList<>();
    private ArrayList<Search_Model> complaintList = new ArrayList<>();
    /**
     * Gender dialog state: true means the female side is highlighted. It is a field so the
     * anonymous listeners can change it, and each dialog opening resets it from data_now.gender.
     */
    private boolean isChecked = false;
    /**
     * Passed to DatePickerDialog.show as the fragment tag. onDateSet checks whether the dialog's
     * toString text contains this tag, which relies on the fragment's toString including its tag.
     */
    private String date_dob = "DateDob";
    private String date_vaksin = "DateVaksin";
    private BottomSheet.Builder bottomSheetBulder;
    /**
     * status_page holds one of the two mode strings taken from the intent. submitData can change
     * it from NEW to UPDATE once the server returns an id.
     */
    private String UPDATE = "update", NEW = "new",status_page="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_new);
        // Resets the shared static lists on every creation so that picks left over from an earlier
        // instance of this screen do not flow into the new record through onResume.
        ALERGIS = new ArrayList<>();
        DISEASES = new ArrayList<>();
        monthFormatter = new MonthString();
        // Blank model used in new mode; update mode replaces it with the serialized patient from
        // the intent.
        data_now = new Patient_Model();
        // The launching intent must carry extras with a status_page string; without them getExtras
        // or the equals call below throws a NullPointerException.
        Bundle data = getIntent().getExtras();
        status_page = data.getString("status_page");

        if (status_page.equals(UPDATE)) {
            // Any failure to read or cast the serialized patient is swallowed, and the blank model
            // created above stays in place.
            try {
                data_now = (Patient_Model) data.getSerializable("data_patient");
            } catch (Throwable t) {
            }
        }

        // setContent calls initView, which reads data_now, so data_now has to be settled before
        // this point; the click listeners are attached last.
        setToolBar();
        setContent();
        setNavigation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first start both flags are false, so nothing is copied. After a search screen
        // closes, its static list replaces the matching list in data_now and the rows are redrawn.
        if (isOpenSearch_Alergi){
            data_now.alergi = ALERGIS;
            initView();
            isOpenSearch_Alergi = false;
        }
        if (isOpenSearch_Penyakit){
            data_now.penyakit_keturunan = DISEASES;
            initView();
            isOpenSearch_Penyakit = false;
        }
    }

    //###SET VIEW UTAMA###
    private void setContent() {
        // Kept in a field because scrollDown posts to it on every frame of the expand and collapse
        // animations.
        scroll = (ScrollView) findViewById(R.id.scrollView);
        img_profile = (ImageView) findViewById(R.id.img_profile);

        // Loads the default person drawable through Glide with a circular crop; this screen never
        // loads a patient photo.
        Glide.with(PatientNew_Activity.this).load(R.drawable.icon_person).bitmapTransform(new CropCircleTransformation(PatientNew_Activity.this)).into(img_profile);

        initView();
    }

    private void setNavigation() {
        //expansion
        ImageView arrow_kontak = (ImageView) findViewById(R.id.arrow_kontak);
        // The contact and condition sections fold open and shut with an animated height change,
        // and each arrow icon flips to match the new state.
        addAction((RelativeLayout) findViewById(R.id.btn_show_kontak),(LinearLayout) findViewById(R.id.container_kontak),arrow_kontak);

        ImageView arrow_kondisi = (ImageView) findViewById(R.id.arrow_kondisi);
        addAction((RelativeLayout) findViewById(R.id.btn_show_kondisi),(LinearLayout) findViewById(R.id.container_kondisi),arrow_kondisi);

        // These two headers act as tabs: showContainer shows exactly one of the patient and
        // medical containers at a time.
        findViewById(R.id.btn_show_pasien).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContainer(1);
            }
        });
        findViewById(R.id.btn_show_medis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContainer(2);
            }
        });

        //OPEN DIALOG
        findViewById(R.id.name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogName();
            }
        });
        findViewById(R.id.gender).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogGender();
            }
        });
        findViewById(R.id.pob_dob).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The birth-date row goes straight to the date picker with the date_dob tag, so
                // onDateSet writes the result into data_now.dob.
                callDate(date_dob);
            }
        });
        findViewById(R.id.bbi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogBBI();
            }
        });
        findViewById(R.id.blood_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogBlood();
            }
        });
        findViewById(R.id.hubungan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens no dialog directly: it first fetches the relation list from the server,
                // and the dialog opens from the response callback.
                getListFamalyRelation();
            }
        });
        findViewById(R.id.alergi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListAlergi();
            }
        });
        findViewById(R.id.penyakit_keturunan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListPenyakit();
            }
        });
        findViewById(R.id.riwayat_vaksin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The vaccine history screen needs a server id. A patient that has never been
                // saved has an empty id, so the record is saved first with is_add_vaccine true.
                // That save opens the vaccine screen itself once the server returns the new id.
                // data_now.id must be non-null for this check.
                if (!data_now.id .equals("")) {
                    Intent intent = new Intent(PatientNew_Activity.this, RiwayatVaksin_Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("patient_id", data_now.id);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    // In update mode with an empty id, cek_before_input routes to updateData,
                    // which closes this screen on success instead of opening the vaccine screen.
                    cek_before_input(true);
                }
            }
        });
        findViewById(R.id.phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogPhone();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false means a successful create closes the screen instead of opening the
                // vaccine history.
                cek_before_input(false);
            }
        });
    }

    /**
     * Checks the required fields in a fixed order: name, gender, birth date, phone. It stops at
     * the first empty one, shows a toast and switches to the patient tab where those rows live.
     * Height, weight, blood type, relation and the lists are optional. Only when all four are
     * filled does it call submitData in new mode or updateData in update mode.
     */
    private void cek_before_input(boolean is_add_vaccine) {
        boolean proses= false;

        if (data_now.name.equals("")) {
            Utilities.toast(PatientNew_Activity.this, "Silahkan masukkan nama Anda");
            showContainer(1);
        }else if (data_now.gender.equals("")) {
            Utilities.toast(PatientNew_Activity.this, "Silahkan pilih jenis kelamin Anda");
            showContainer(1);
        }else if (data_now.dob.equals("")) {
            Utilities.toast(PatientNew_Activity.this, "Silahkan masukkan tanggal lahir Anda");
            showContainer(1);
        }else if (data_now.phone.equals("")) {
            Utilities.toast(PatientNew_Activity.this, "Silahkan masukkan nomor ponsel Anda");
            showContainer(1);
        }else{
            proses = true;
        }

        // If status_page matches neither mode string, the validated data is not sent anywhere.
        if (proses){
            if (status_page.equals(NEW)) {
                submitData(data_now,is_add_vaccine);
            } else if (status_page.equals(UPDATE)) {
                updateData(data_now);
            }
        }
    }

    /**
     * Resets both containers to hidden and both headers to grey, then reveals one. cond 1 selects
     * the patient tab; any other value selects the medical tab.
     */
    private void showContainer(int cond) {
        LinearLayout pasien = (LinearLayout) findViewById(R.id.container_pasien);
        LinearLayout medis = (LinearLayout) findViewById(R.id.container_medis);

        RelativeLayout b_pasien = (RelativeLayout) findViewById(R.id.btn_show_pasien);
        RelativeLayout b_medis = (RelativeLayout) findViewById(R.id.btn_show_medis);

        pasien.setVisibility(View.GONE);
        medis.setVisibility(View.GONE);
        b_pasien.setBackgroundColor(getResources().getColor(R.color.theme_gray));
        b_medis.setBackgroundColor(getResources().getColor(R.color.theme_gray));

        if (cond==1){
            pasien.setVisibility(View.VISIBLE);
            b_pasien.setBackgroundColor(getResources().getColor(R.color.theme_blue));
        }else{
            medis.setVisibility(View.VISIBLE);
            b_medis.setBackgroundColor(getResources().getColor(R.color.theme_blue));
        }
    }


    /**
     * Redraws every row from data_now and is called after each edit. It looks up the views again
     * on each call, and rows with no value are hidden or given a placeholder through the
     * cekNullView helpers.
     */
    private void initView() {
        //data 1
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_name.setText(data_now.name);
        cekNullView(data_now.name,tv_name);

        tv_jk = (TextView)findViewById(R.id.tv_jk);
        // Gender is stored as a one-letter code compared case-insensitively. Any other value
        // leaves the label's previous text, and cekNullView then hides the row when the code is
        // empty.
        if(data_now.gender.equalsIgnoreCase("M")){
            tv_jk.setText("Pria");
        }
        if(data_now.gender.equalsIgnoreCase("F")){
            tv_jk.setText("Wanita");
        }
        cekNullView(data_now.gender,tv_jk);

        tv_pob_dob = (TextView)findViewById(R.id.tv_tgl_lahir);

        tv_pob_dob.setText(monthFormatter.SplitDate(data_now.dob));
        // The row stays visible when either birth place or birth date is set, although only the
        // date is placed into the text.
        cekNullView2(data_now.pob, data_now.dob, tv_pob_dob);

        tv_bbi =(TextView)findViewById(R.id.tv_bbi);
        // With height "170" and weight "60" the row reads "170 cm, 60 kg". With height set and
        // weight empty it reads "170 cm,  kg" and stays visible, because cekNullView2 hides the
        // row only when both values are empty.
        tv_bbi.setText(data_now.height+" cm, "+data_now.weight+" kg");
        cekNullView2(data_now.height, data_now.weight, tv_bbi);

        tv_golongan_darah = (TextView)findViewById(R.id.tv_golongan_darah);
        tv_golongan_darah.setText(data_now.blood_type);
        cekNullView(data_now.blood_type,tv_golongan_darah);

        tv_hubungan = (TextView)findViewById(R.id.tv_hubungan);
        tv_hubungan.setText(data_now.family_relationship);
        cekNullView(data_now.family_relationship,tv_hubungan);

        tv_alergi = (TextView)findViewById(R.id.tv_alergi);
        String alergi = "";
        // Joins the entries with ", ", removes every colon, then drops the final ", ". For
        // example, ["Dust", ": Cat hair"] becomes "Dust, : Cat hair, ", then "Dust,  Cat hair, ",
        // and finally "Dust,  Cat hair". The colon prefix marks entries that getListAlergi files
        // under the free-text "Lainnya" group.
        for (String item : data_now.alergi)
            alergi += item + ", ";
        alergi = alergi.replace(":","");
        // An empty list leaves the string empty, so the trim is skipped and substring never
        // receives a negative end.
        if (alergi.length()>2){
            alergi = alergi.substring(0, alergi.length() - 2);
        }

        tv_alergi.setText(alergi);
        // When the list is empty, cekNullView3 overwrites the text with a fixed placeholder; the
        // row is visible either way.
        cekNullView3(data_now.alergi.size(), tv_alergi);

        tv_penyakit_keturunan = (TextView)findViewById(R.id.tv_penyakit_keturunan);
        String penyakit = "";
        for (String item : data_now.penyakit_keturunan)
            penyakit += item + ", ";
        // Same colon removal and joining as for allergies, applied to the hereditary disease list.
        penyakit = penyakit.replace(":","");
        if (penyakit.length()>2){
            penyakit = penyakit.substring(0, penyakit.length() - 2);
        }

        tv_penyakit_keturunan.setText(penyakit);
        cekNullView3(data_now.penyakit_keturunan.size(), tv_penyakit_keturunan);

        tv_riwayat_vaksin = (TextView)findViewById(R.id.tv_riwayat_vaksin);
        // The vaccine row shows no text summary; its history is reached only through
        // RiwayatVaksin_Activity from the row's click handler.
        tv_riwayat_vaksin.setVisibility(View.GONE);

        tv_phone = (TextView)findViewById(R.id.tv_phone);
        tv_phone.setText(data_now.phone);
        cekNullView(data_now.phone, tv_phone);
        // initView usually runs right after a dialog with a text field is dismissed, so the soft
        // keyboard is closed here.
        keyboardDown();
    }
    public void keyboardDown(){
        // Hides the keyboard only when some view in the window has focus, because the window token
        // comes from that view.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * DIALOG POP-UP
     */
    //NAME
    public void openDialogName() {
        // Built with setCancelable(false), so a back press or an outside tap does not close it;
        // only the close view or the commit text does.
        try {
            final DialogPlus dialog = DialogPlus.newDialog(this)
                    .setContentHolder(new ViewHolder(R.layout.dialog_name))
                    .setContentBackgroundResource(R.color.transparent)
                    .setMargin(25, 25, 25, 25)
                    .setGravity(Gravity.BOTTOM)
                    .setExpanded(false)
                    .setCancelable(false)
                    .create();

            RelativeLayout close = (RelativeLayout) dialog.findViewById(R.id.img_close);
            RelativeLayout save = (RelativeLayout) dialog.findViewById(R.id.btn_save);
            final EditText text = (EditText) dialog.findViewById(R.id.et_name);
            TextView btnText = (TextView) dialog.findViewById(R.id.tv_btn);

            // Pre-fills the field with the current name so reopening edits the value instead of
            // starting blank.
            text.setText(data_now.name);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The commit listener sits on the tv_btn text view; the btn_save container fetched
            // above gets no listener in this dialog.
            btnText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    data_now.name = text.getText().toString();
                    initView();
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Throwable t) {
        }
    }

    //GENDER
    public void openDialogGender() {
        // The switch icon toggles between the two sides, while each label selects its own side
        // directly. The selection lives only in isChecked and is written to data_now when save is
        // pressed: female as "F", male as "M".
        try {
            final DialogPlus dialog = DialogPlus.newDialog(this)
                    .setContentHolder(new ViewHolder(R.layout.dialog_gender))
                    .setContentBackgroundResource(R.color.transparent)
                    .setMargin(25, 25, 25, 25)
                    .setGravity(Gravity.BOTTOM)
                    .setExpanded(false)
                    .setCancelable(true)
                    .create();

            RelativeLayout close = (RelativeLayout) dialog.findViewById(R.id.img_close);
            RelativeLayout save = (RelativeLayout) dialog.findViewById(R.id.btn_save);
            final ImageView switchIcon = (ImageView) dialog.findViewById(R.id.sw_);
            final TextView male = (TextView) dialog.findViewById(R.id.tv_laki);
            final TextView female = (TextView) dialog.findViewById(R.id.tv_perempuan);
            final ImageView icon_male = (ImageView) dialog.findViewById(R.id.icon_male);
            final ImageView icon_female = (ImageView) dialog.findViewById(R.id.icon_female);

            // Each tap flips isChecked and restyles both labels, both icons and the switch image
            // to match the new side.
            switchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isChecked){
                        male.setTextColor(Color.parseColor("#2196F3"));
                        female.setTextColor(Color.parseColor("#616161"));
                        icon_male.setColorFilter(Color.parseColor("#2196F3"));
                        icon_female.setColorFilter(Color.parseColor("#616161"));
                        switchIcon.setImageResource(R.drawable.icon_switch_blue);


                        isChecked = false;
                    }else{
                        male.setTextColor(Color.parseColor("#616161"));
                        female.setTextColor(Color.parseColor("#EE499B"));
                        icon_male.setColorFilter(Color.parseColor("#616161"));
                        icon_female.setColorFilter(Color.parseColor("#EE499B"));
                        switchIcon.setImageResource(R.drawable.icon_switch_pink);
                        isChecked = true;
                    }
                }
            });

            male.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    male.setTextColor(Color.parseColor("#2196F3"));
                    female.setTextColor(Color.parseColor("#616161"));
                    icon_male.setColorFilter(Color.parseColor("#2196F3"));
                    icon_female.setColorFilter(Color.parseColor("#616161"));
                    switchIcon.setImageResource(R.drawable.icon_switch_blue);

                    isChecked = false;
                }
            });

            female.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    male.setTextColor(Color.parseColor("#616161"));
                    female.setTextColor(Color.parseColor("#EE499B"));
                    icon_male.setColorFilter(Color.parseColor("#616161"));
                    icon_female.setColorFilter(Color.parseColor("#EE499B"));
                    switchIcon.setImageResource(R.drawable.icon_switch_pink);

                    isChecked = true;
                }
            });

            //set gender yang sudah dipilih
            if(data_now.gender.equalsIgnoreCase("M")){
                isChecked = false;

                male.setTextColor(Color.parseColor("#2196F3"));
                female.setTextColor(Color.parseColor("#616161"));
                icon_male.setColorFilter(Color.parseColor("#2196F3"));
                icon_female.setColorFilter(Color.parseColor("#616161"));
                switchIcon.setImageResource(R.drawable.icon_switch_blue);
            }else{
                isChecked = true;
                male.setTextColor(Color.parseColor("#616161"));
                female.setTextColor(Color.parseColor("#EE499B"));
                icon_male.setColorFilter(Color.parseColor("#616161"));
                icon_female.setColorFilter(Color.parseColor("#EE499B"));
                switchIcon.setImageResource(R.drawable.icon_switch_pink);
            }

            // Closing discards the selection; isChecked keeps its value but is reset from data_now
            // on the next opening.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the only place the dialog changes data_now.gender, so a patient
                    // stays without a gender until save is pressed at least once.
                    if (isChecked) {
                        data_now.gender = "F";

                    }else{
                        data_now.gender = "M";
                    }

                    initView();
                    Log.d("gender", isChecked + "");
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Throwable t) {
        }
    }

    //POB DOB
    public void openDialogPobDob() {
        // Shows the stored birth date raw, or a format placeholder when it is empty, next to a
        // free-text birth-place field.
        try {
            final DialogPlus dialog = DialogPlus.newDialog(this)
                    .setContentHolder(new ViewHolder(R.layout.dialog_pob_dob))
                    .setContentBackgroundResource(R.color.transparent)
                    .setMargin(25, 25, 25, 25)
                    .setGravity(Gravity.BOTTOM)
                    .setExpanded(false)
                    .setCancelable(true)
                    .create();

            RelativeLayout close = (RelativeLayout) dialog.findViewById(R.id.img_close);
            RelativeLayout save = (RelativeLayout) dialog.findViewById(R.id.btn_save);
            Button b = (Button) dialog.findViewById(R.id.btn_dob);
            if(!data_now.dob.equalsIgnoreCase("")){
                b.setText(data_now.dob);
            }else{
                b.setText("DD/MM/YYYY");
            }

            final EditText text = (EditText) dialog.findViewById(R.id.et_pob);
            text.setText(data_now.pob);

            // Dismisses this dialog before opening the picker, so any birth place typed but not
            // yet saved is dropped.
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callDate(date_dob);
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The birth place is saved only through this button; the birth date is written
                    // separately by onDateSet.
                    data_now.pob = text.getText().toString();

                    initView();
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Throwable t) {
        }
    }

    //BBI
    public void openDialogBBI() {
        // Height and weight are kept as the raw typed strings, with no numeric parsing or range
        // check; initView appends the units when it displays them.
        try {
            final DialogPlus dialog = DialogPlus.newDialog(this)
                    .setContentHolder(new ViewHolder(R.layout.dialog_bbi))
                    .setContentBackgroundResource(R.color.transparent)
                    .setMargin(25, 25, 25, 25)
                    .setGravity(Gravity.BOTTOM)
                    .setExpanded(false)
                    .setCancelable(true)
                    .create();

            RelativeLayout close = (RelativeLayout) dialog.findViewById(R.id.img_close);
            RelativeLayout save = (RelativeLayout) dialog.findViewById(R.id.btn_save);
            final EditText tinggi = (EditText) dialog.findViewById(R.id.et_tinggi);
            final EditText bb = (EditText) dialog.findViewById(R.id.et_berat);

            bb.setText(data_now.weight);
            tinggi.setText(data_now.height);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    data_now.height = tinggi.getText().toString();
                    data_now.weight = bb.getText().toString();
                    initView();
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Throwable t) {
        }
    }

    //BLOOD TYPE
    public void openDialogBlood() {
        try {
            final DialogPlus dialog = DialogPlus.newDialog(this)
                    .setContentHolder(new ViewHolder(R.layout.blood_type_dialog))
                    .setContentBackgroundResource(R.color.transparent)
                    .setMargin(25, 25, 25, 25)
                    .setGravity(Gravity.BOTTOM)
                    .setExpanded(false)
                    .setCancelable(true)
                    .create();
            RelativeLayout close = (RelativeLayout) dialog.findViewById(R.id.img_close);
            RelativeLayout save = (RelativeLayout) dialog.findViewById(R.id.btn_save);
            // Two pickers, one for the ABO group and one for the rhesus sign. Nothing here sets
            // them from data_now.blood_type, so they open at the picker's default value.
            final NumberPicker spinner = (NumberPicker) dialog.findViewById(R.id.spinner);
            final NumberPicker spinner_resus = (NumberPicker) dialog.findViewById(R.id.spinner_resus);

            //spinner
            final String[] tipe = {"A", "B", "AB", "O"};
            final String[] resus = {"+", "-"};

            // Picker indexes map straight onto the arrays below: group 0 to 3 and sign 0 to 1. The
            // max values must stay in step with the array lengths, or the displayed values and the
            // lookup on save go out of range.
            spinner.setMinValue(0);
            spinner.setMaxValue(3);
            spinner.setDisplayedValues(tipe);

            spinner_resus.setMinValue(0);
            spinner_resus.setMaxValue(1);
            spinner_resus.setDisplayedValues(resus);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Joins the two picks into one string; for example, group index 2 with sign
                    // index 1 gives "AB-".
                    data_now.blood_type = tipe[spinner.getValue()] + resus[spinner_resus.getValue()];
                    initView();
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Throwable t) {
        }
    }

    //HUBUNGAN KELUARGA
    //HUBUNGAN CHILD LIST
    public void openDialogHubunganList(ArrayList<DialogList_Model> itemList) {
        // Shows the server's relation names in a list whose adapter is given this activity. The
        // save handler reads the pick only from the static FAMILY_RELATION_SELECTED, not from the
        // adapter.
        try {
            final DialogPlus dialog = DialogPlus.newDialog(this)
                    .setContentHolder(new ViewHolder(R.layout.family_relation_dialog))
                    .setContentBackgroundResource(R.color.transparent)
                    .setMargin(25, 25, 25, 25)
                    .setGravity(Gravity.BOTTOM)
                    .setExpanded(false)
                    .setCancelable(true)
                    .create();
            RelativeLayout close = (RelativeLayout) dialog.findViewById(R.id.img_close);
            RelativeLayout save = (RelativeLayout) dialog.findViewById(R.id.btn_save);

            RecyclerView recycleView = (RecyclerView) dialog.findViewById(R.id.recycleView);
            final TextView text = (TextView) dialog.findViewById(R.id.tv_title);

            DialogListHub_Adapter dialogListHubAdapter = new DialogListHub_Adapter(this, itemList);

            // The list sits in a fixed-size dialog, so setHasFixedSize lets the RecyclerView skip
            // re-measuring itself when items change.
            recycleView.setHasFixedSize(true);
            recycleView.setItemAnimator(new DefaultItemAnimator());
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycleView.setLayoutManager(layoutManager);
            recycleView.setAdapter(dialogListHubAdapter);

            text.setText("Siapakah Pasien Bagi Anda?");

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If no list item has set the static field, this stores its earlier value,
                    // which starts as an empty string on a new screen.
                    data_now.family_relationship = FAMILY_RELATION_SELECTED;
                    initView();
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Throwable t) {
        }
    }
    //HUBUNGAN INPUT TEXT
    public void openDialogHubungan() {
        // Free-text variant of the relation input. It reuses the name dialog layout and changes
        // only the title, hint and pre-filled text.
        try {
            final DialogPlus dialog = DialogPlus.newDialog(this)
                    .setContentHolder(new ViewHolder(R.layout.dialog_name))
                    .setContentBackgroundResource(R.color.transparent)
                    .setMargin(25, 25, 25, 25)
                    .setGravity(Gravity.BOTTOM)
                    .setExpanded(false)
                    .setCancelable(true)
                    .create();
            RelativeLayout close = (RelativeLayout) dialog.findViewById(R.id.img_close);
            RelativeLayout save = (RelativeLayout) dialog.findViewById(R.id.btn_save);

            final TextView title = (TextView) dialog.findViewById(R.id.tv_title);
            final EditText text = (EditText) dialog.findViewById(R.id.et_name);

            title.setText("Siapakah pasien bagi Anda ?");
            text.setHint("ex. ayah / ibu / kakak");
            text.setText(data_now.family_relationship);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    data_now.family_relationship = text.getText().toString();
                    initView();
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Throwable t) {
        }
    }
    //PHONE
    public void openDialogPhone() {
        try {
            // Reuses the name dialog layout, retitled and limited to numeric input;
            // TYPE_CLASS_NUMBER accepts digits only, so symbols such as a leading plus cannot be
            // typed.
            final DialogPlus dialog = DialogPlus.newDialog(this)
                    .setContentHolder(new ViewHolder(R.layout.dialog_name))
                    .setContentBackgroundResource(R.color.transparent)
                    .setMargin(25, 25, 25, 25)
                    .setGravity(Gravity.BOTTOM)
                    .setExpanded(false)
                    .setCancelable(true)
                    .create();

            RelativeLayout close = (RelativeLayout) dialog.findViewById(R.id.img_close);
            RelativeLayout save = (RelativeLayout) dialog.findViewById(R.id.btn_save);

            final TextView title = (TextView) dialog.findViewById(R.id.tv_title);
            final EditText text = (EditText) dialog.findViewById(R.id.et_name);
            final TextView btnText = (TextView) dialog.findViewById(R.id.tv_btn);

            title.setText("Nomor Ponsel");
            text.setHint("phone");
            text.setText(data_now.phone);
            text.setInputType(InputType.TYPE_CLASS_NUMBER);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // As in the name dialog, the value is committed through the tv_btn text view rather
            // than the btn_save container.
            btnText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    data_now.phone = text.getText().toString();
                    initView();
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Throwable t) {
        }
    }

    /**
     * SEKIAN POP-UP DIALOG
     */

    //Load List Family Relation----------------------------------------------------------------------
    private void getListFamalyRelation() {
        // All five server calls in this class follow the same steps. They check connectivity, show
        // a progress dialog, and skip the request while one is already showing, which guards
        // against double taps. The response callback dismisses that dialog before anything else.
        // The reply must be JSON with "status" and "message"; when status is "ok" the payload is
        // read from "data". Parse errors are logged to Crashlytics and shown as a generic
        // server-error toast.
        if (Utilities.isOnline()) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(PatientNew_Activity.this, null,
                        getString(R.string.progress_dialog_please_wait));
                API.getFamilyRelation(new ResponseCallback() {
                    @Override
                    public int doAction(String response, int statusCode) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jObject = new JSONObject(response);
                            String isStatus = jObject.getString("status");
                            String isMessage = jObject.getString("message");

                            if (isStatus.equalsIgnoreCase("ok")) {
                                ArrayList<DialogList_Model> familyRelationList = new ArrayList<>();
                                //Array
                                JSONArray jArray = jObject.getJSONArray("data");
                                // Here the data array holds plain strings, and each one becomes a
                                // single list item.
                                for(int i=0; i < jArray.length(); i++){
                                    String objecTemp = jArray.getString(i).toString();

                                    familyRelationList.add(new DialogList_Model(objecTemp));
                                }
                                openDialogHubunganList(familyRelationList);
                            } else {
                                // A non-ok status shows the server's own message, and no dialog
                                // opens.
                                Utilities.toast(PatientNew_Activity.this, isMessage);
                            }
                        } catch (Exception e) {
                            Crashlytics.getInstance().core.logException(e);
                            Utilities.toast(PatientNew_Activity.this,
                                    getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        }
                        return statusCode;
                    }
                }, new ErrorCallback() {
                    @Override
                    public void doAction() {
                        // The error callback reuses the save-failure message even though this
                        // request only loads a list.
                        progressDialog.dismiss();
                        Utilities.toast(PatientNew_Activity.this,
                                getResources().getString(R.string.gagal_simpan_data));
                    }
                });
            }
        } else {
            Utilities.toast(PatientNew_Activity.this, getResources().getString(R.string.error_connection));
        }
    }

    private void getListAlergi() {
        // Fetches the allergy catalogue and opens the shared search screen pre-marked with the
        // patient's current allergies. After the screen returns, onResume copies ALERGIS into
        // data_now.
        if (Utilities.isOnline()) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(PatientNew_Activity.this, null,
                        getString(R.string.progress_dialog_please_wait));
                API.getAlergi(new ResponseCallback() {
                    @Override
                    public int doAction(String response, int statusCode) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jObject = new JSONObject(response);
                            String isStatus = jObject.getString("status");
                            String isMessage = jObject.getString("message");

                            if (isStatus.equalsIgnoreCase("ok")) {
                                ArrayList<Search_Model> dataList = new ArrayList<>();
                                //Array
                                JSONArray jArray = jObject.getJSONArray("data");
                                for(int i=0; i < jArray.length(); i++){
                                    JSONObject item = jArray.getJSONObject(i);

                                    // Each server group is built together with the current
                                    // selections so it can mark the entries already chosen.
                                    dataList.add(new Search_Model(item, data_now.alergi));
                                }
                                // Adds the free-text "Lainnya" group after the server groups. Its
                                // child list is filled after the group is added, which works
                                // because the group receives the same list object.
                                ArrayList<Search_Model.Search_Model_Child> childList = new ArrayList<>();
                                dataList.add(new Search_Model("Lainnya", childList));

                                for (String code : data_now.alergi){
                                    // Only entries starting with ": " count as free-text
                                    // allergies. Colons are removed only from the displayed text,
                                    // so entries in data_now keep the prefix.
                                    if (code.startsWith(": ")){
                                        childList.add(new Search_Model.Search_Model_Child(code, true));
                                    }
                                }
                                Intent intent = new Intent(PatientNew_Activity.this, SearchPopUpActivity.class);
                                Bundle mBundle = new Bundle();
                                mBundle.putSerializable("dataList", dataList);
                                mBundle.putString("title", "Alergi");
                                intent.putExtras(mBundle);
                                // The flag is set right after the launch so that the onResume
                                // following the search screen's return picks up ALERGIS.
                                startActivityNoAnimation(intent);
                                isOpenSearch_Alergi =true;
                            } else {
                                Utilities.toast(PatientNew_Activity.this, isMessage);
                            }
                        } catch (Exception e) {
                            Crashlytics.getInstance().core.logException(e);
                            Utilities.toast(PatientNew_Activity.this,
                                    getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        }
                        return statusCode;
                    }
                }, new ErrorCallback() {
                    @Override
                    public void doAction() {
                        progressDialog.dismiss();
                        Utilities.toast(PatientNew_Activity.this,
                                getResources().getString(R.string.gagal_simpan_data));
                    }
                });
            }
        } else {
            Utilities.toast(PatientNew_Activity.this, getResources().getString(R.string.error_connection));
        }
    }

    private void getListPenyakit() {
        // Same flow as getListAlergi, but for hereditary diseases, with DISEASES and
        // isOpenSearch_Penyakit carrying the result back.
        if (Utilities.isOnline()) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(PatientNew_Activity.this, null,
                        getString(R.string.progress_dialog_please_wait));
                API.getPenyakit(new ResponseCallback() {
                    @Override
                    public int doAction(String response, int statusCode) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jObject = new JSONObject(response);
                            String isStatus = jObject.getString("status");
                            String isMessage = jObject.getString("message");

                            if (isStatus.equalsIgnoreCase("ok")) {
                                ArrayList<Search_Model> dataList = new ArrayList<>();
                                //Array
                                JSONArray jArray = jObject.getJSONArray("data");
                                for(int i=0; i < jArray.length(); i++){
                                    JSONObject item = jArray.getJSONObject(i);

                                    dataList.add(new Search_Model(item, data_now.penyakit_keturunan));
                                }
                                ArrayList<Search_Model.Search_Model_Child> childList = new ArrayList<>();
                                dataList.add(new Search_Model("Lainnya", childList));

                                for (String code : data_now.penyakit_keturunan){
                                    // Here an entry counts as free text if ": " appears anywhere
                                    // in it, whereas the allergy list requires it at the start.
                                    if (code.contains(": ")){
                                        childList.add(new Search_Model.Search_Model_Child(code, true));
                                    }
                                }
                                Intent intent = new Intent(PatientNew_Activity.this, SearchPopUpActivity.class);
                                Bundle mBundle = new Bundle();
                                mBundle.putSerializable("dataList", dataList);
                                mBundle.putString("title", "Riwayat Penyakit");
                                intent.putExtras(mBundle);
                                startActivityNoAnimation(intent);
                                isOpenSearch_Penyakit = true;

                            } else {
                                Utilities.toast(PatientNew_Activity.this, isMessage);
                            }
                        } catch (Exception e) {
                            Crashlytics.getInstance().core.logException(e);
                            Utilities.toast(PatientNew_Activity.this,
                                    getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        }
                        return statusCode;
                    }
                }, new ErrorCallback() {
                    @Override
                    public void doAction() {
                        progressDialog.dismiss();
                        Utilities.toast(PatientNew_Activity.this,
                                getResources().getString(R.string.gagal_simpan_data));
                    }
                });
            }
        } else {
            Utilities.toast(PatientNew_Activity.this, getResources().getString(R.string.error_connection));
        }
    }

    //#####POST DATA#####
    //Submit data component-----------------------------------------------------------------------------
    private void submitData(Patient_Model data, final boolean is_add_vaccine) {
        // Creates the patient on the server. On success without the vaccine flag the screen
        // closes. With the flag set, the new id is read from data._id and the vaccine history
        // screen opens for it.
        if (Utilities.isOnline()) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(PatientNew_Activity.this, null,
                        getString(R.string.progress_dialog_please_wait));

                API.submitPatient(data, new ResponseCallback() {
                    @Override
                    public int doAction(String response, int statusCode) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jObject = new JSONObject(response);
                            String isStatus = jObject.getString("status");
                            String isMessage = jObject.getString("message");

                            if (isStatus.equalsIgnoreCase("ok")) {
                                if (is_add_vaccine){
                                    //mendapatkan id
                                    final String id = jObject.getJSONObject("data").getString("_id");

                                    Intent intent = new Intent(PatientNew_Activity.this, RiwayatVaksin_Activity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("patient_id", id);
                                    intent.putExtras(bundle);
                                    startActivity(intent);

                                    // Keeps the new id and switches to update mode, so that after
                                    // returning from the vaccine screen the next save updates this
                                    // record instead of creating a second one.
                                    data_now.id = id;
                                    status_page = UPDATE;
                                }else {
                                    finish();
                                }
                            } else {
                                // A non-ok status or a failed request leaves the screen open with
                                // its edits, so the user can retry.
                                Utilities.toast(PatientNew_Activity.this, isMessage);
                            }
                        } catch (Exception e) {
                            Crashlytics.getInstance().core.logException(e);
                            Utilities.toast(PatientNew_Activity.this,
                                    getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        }
                        return statusCode;
                    }
                }, new ErrorCallback() {
                    @Override
                    public void doAction() {
                        progressDialog.dismiss();
                        Utilities.toast(PatientNew_Activity.this,
                                getResources().getString(R.string.gagal_simpan_data));
                    }
                });
            }
        } else {
            Utilities.toast(PatientNew_Activity.this, getResources().getString(R.string.error_connection));
        }
    }

    /*Update Patient*/
    private void updateData(Patient_Model data) {
        // Sends the edited patient to the server and closes the screen on an ok status; the
        // request flow is the same as submitData.
        if (Utilities.isOnline()) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(PatientNew_Activity.this, null,
                        getString(R.string.progress_dialog_please_wait));
                // Makes sure the record sent carries the id held in data_now, which the server
                // needs to find the patient.
                data.id = data_now.id;
                API.updateDataPatient(data, new ResponseCallback() {
                    @Override
                    public int doAction(String response, int statusCode) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jObject = new JSONObject(response);
                            String isStatus = jObject.getString("status");
                            String isMessage = jObject.getString("message");

                            if (isStatus.equalsIgnoreCase("ok")) {
                                finish();
                            } else {
                                Utilities.toast(PatientNew_Activity.this, isMessage);
                            }
                        } catch (Exception e) {
                            Crashlytics.getInstance().core.logException(e);
                            Utilities.toast(PatientNew_Activity.this,
                                    getResources().getString(R.string.terjadi_kesalahan_pada_server));
                        }
                        return statusCode;
                    }
                }, new ErrorCallback() {
                    @Override
                    public void doAction() {
                        progressDialog.dismiss();
                        Utilities.toast(PatientNew_Activity.this,
                                getResources().getString(R.string.gagal_simpan_data));
                    }
                });
            }
        } else {
            Utilities.toast(PatientNew_Activity.this, getResources().getString(R.string.error_connection));
        }
    }

    /**
     * DATE TIME
     */
    public void callDate(String STATUS) {
        // Opens the picker at the stored birth date when one exists, otherwise at today. The
        // STATUS argument becomes the fragment tag that onDateSet later uses to decide which field
        // receives the result.
        Calendar cal;
        if (data_now.dob.trim().length()>0) {
            cal = monthFormatter.getLongAsDate(data_now.dob);
        } else {
            cal = Calendar.getInstance();
        }
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                this,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_1);

        datePickerDialog.vibrate(true);
        // dismissOnPause closes the picker when the activity pauses, so no picker is left showing
        // over a resumed screen.
        datePickerDialog.dismissOnPause(true);
        datePickerDialog.show(getFragmentManager(), STATUS);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        String date = dayOfMonth + " " + monthFormatter.MonthString(monthOfYear + 1) + " " + year;
        dateIso = year + "-" +(monthOfYear + 1)+ "-" + dayOfMonth;

        // Chooses the target field by matching the fragment tag inside the dialog's toString text;
        // only the birth-date tag writes into data_now.
        if (view.toString().contains(date_dob)) {
            data_now.dob = dateIso;
        } else if (view.toString().contains(date_vaksin)) {
        }
        // Redraws the rows after every picked date, whichever picker it came from.
        initView();
        Log.d("onDateSet", view.toString());
    }

    /* Menghapus animasi pada intent*/
    private void startActivityNoAnimation(Intent intent) {
        // setFlags replaces any flags already on the intent rather than adding to them, so callers
        // must not rely on flags they set earlier.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }
    /**
     * Toolbar
     */
    private void setToolBar() {
        // The up arrow enabled here is handled in onOptionsItemSelected, which closes the screen.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Data Pasien");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Click Action
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up and back both leave without saving, so any unsaved edits in data_now are lost.
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            default: {
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Hides the view when the string is empty and shows it otherwise; a null string throws a
     * NullPointerException.
     */
    public void cekNullView(String cek_name,View view2){
        if(cek_name.length() <1) {
            view2.setVisibility(View.GONE);
        }else{
            view2.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Hides the view only when both strings are empty; one non-empty value keeps it visible.
     */
    public void cekNullView2(String cek_name,String cek_name2,View view2){
        if(cek_name.length() <= 0 && cek_name2.length() <=0) {
            view2.setVisibility(View.GONE);
        }else{
            view2.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Keeps the view visible in both cases; a count of zero or less replaces its text with the
     * placeholder.
     */
    public void cekNullView3(int cek_name,TextView view2){
        if(cek_name > 0) {
            view2.setVisibility(View.VISIBLE);
        }else{
            view2.setVisibility(View.VISIBLE);
            view2.setText("Tidak Ada");
        }
    }
    /**
     * Uses the content's visibility as the open or closed state. GONE means closed, so a tap
     * expands it and shows the up arrow; any other state collapses it.
     */
    public void addAction(View button,final View content,final ImageView img){
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content.getVisibility() == View.GONE) {
                    expand(content);
                    img.setImageResource(R.drawable.icon_arrow_up_white);
                } else {
                    collapse(content);
                    img.setImageResource(R.drawable.icon_arrow_down_white);
                }
            }
        });
    }

    /**
     * Measures the content at its parent's exact width with unbounded height to find its natural
     * height. It then animates the layout height from 0 up to that value, leaving a fixed pixel
     * height when the animation ends.
     */
    private void expand(View v) {
        v.setVisibility(View.VISIBLE);
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int measuredHeight = v.getMeasuredHeight();
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), measuredHeight);
        ValueAnimator mAnimator = slideAnimator(0,measuredHeight,v);
        mAnimator.start();
    }

    /**
     * Animates from the current pixel height down to 0 and then sets GONE. GONE is what addAction
     * checks on the next tap, and expand sets the height again from 0.
     */
    private void collapse(final View v) {
        int finalHeight = v.getHeight();
        ValueAnimator mAnimator = slideAnimator(finalHeight,0,v);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                //Height=0, but it set visibility to GONE
                v.setVisibility(View.GONE);
                scrollDown();
            }
            @Override
            public void onAnimationCancel(Animator animator) {
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        mAnimator.start();
    }

    /**
     * Returns an unstarted animator with ValueAnimator's default duration. Each frame writes the
     * interpolated value into the view's layout height and keeps the scroll view pinned to the
     * bottom.
     */
    private ValueAnimator slideAnimator(int start, int end, final View v) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = value;
                // setLayoutParams is called again, even though the params object was changed in
                // place, because that call triggers the re-layout that makes the new height take
                // effect.
                v.setLayoutParams(layoutParams);
                scrollDown();
            }
        });
        return animator;
    }

    private void scrollDown() {
        // Posting defers the scroll until after the pending layout pass, so fullScroll sees the
        // content's new height.
        scroll.post(new Runnable() {
            @Override
            public void run() {
                scroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }
}
