/*
 * Shows the signed-in user's account screen: a collapsing header with profile picture, name, email
 * and phone above a tabbed pager of five account sections. onCreate builds the toolbar, header
 * views, edit-profile navigation and pager in that order, then jumps to the orders tab when the
 * launching intent carries status PESANAN. onResume first paints the header from the cached user
 * record, then, while the static requireUpdateProfile flag is set, fetches the profile from the
 * server, saves it into that same cache and repaints. A 401 reply sends the user to login and
 * closes this screen.
 */
package com.velnemex.prosehat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.velnemex.prosehat.fragment.Address_Fragment;
import com.velnemex.prosehat.fragment.Dompet_Fragment;
import com.velnemex.prosehat.fragment.Orders_Fragment;
import com.velnemex.prosehat.fragment.Patient_Fragment;
import com.velnemex.prosehat.fragment.Settings_Fragment;
import com.velnemex.prosehat.model.User;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class MyAccount_Activity extends AppCompatActivity {
    ViewPager viewPager;
    /**
     * Used both as the orders tab title and as the intent "status" value that opens that tab;
     * NewOrder_Activity.finishOrder sends it.
     */
    public static String PESANAN = "PESANAN";
    String statusText = "";
    String status = "";
    /**
     * Static, so it outlives this instance; onCreate sets it and onResume clears it before
     * fetching, so each time it is set leads to one server fetch.
     */
    public static boolean requireUpdateProfile;
    ProgressDialog progressDialog;
    Adapter pagerAdapter;
    ImageView profileImage;
    RelativeLayout imageContainer;
    TextView editProfileView;
    TextView nameView;
    TextView emailView;
    TextView phoneView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        AppsFlyerLib.getInstance().sendDeepLinkData(this);
        // Set before the first onResume, so every fresh creation of this screen fetches the
        // profile once.
        requireUpdateProfile = true;

        // Order matters: the header and navigation calls need the inflated layout, and viewPager
        // only exists after setPager, which the status check below relies on.
        setToolBar();
        setContent();
        setNavigation();
        setPager();

        // getExtras() is null when the activity starts without extras; the catch absorbs that and
        // status stays "".
        try {
            status = getIntent().getExtras().getString("status");
        }catch (Throwable t){

        }


        if (status != null && status.equals(PESANAN)){
            // Index 3 is the fourth tab added in setPager, the orders fragment; changing the tab
            // order there changes which page this opens.
            viewPager.setCurrentItem(3, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The cached record is shown first so the header is filled while the network request is
        // still running.
        setProfile();

        if (requireUpdateProfile) {
            // Cleared before the call, so later resumes skip the fetch until something sets the
            // flag again.
            requireUpdateProfile = false;
            getProfile();
        }
    }

    private void setContent(){

        profileImage = (ImageView) findViewById(R.id.img_profile);
        nameView = (TextView) findViewById(R.id.tv_name);
        emailView = (TextView) findViewById(R.id.tv_email);
        phoneView = (TextView) findViewById(R.id.tv_phone);

        // Circular placeholder icon; setProfile replaces it when the cached user has a photo.
        Glide.with(this)
                .load(R.drawable.icon_person)
                .bitmapTransform(new CropCircleTransformation(this))
                .into(profileImage);

    }

    private void setNavigation(){

        editProfileView = (TextView)findViewById(R.id.tv_edit_profile);
        imageContainer = (RelativeLayout)findViewById(R.id.container_image);

        // The picture area and the edit label both open the same edit-profile screen.
        imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyAccount_Activity.this, EditProfileNew_Activity.class));
            }
        });

        editProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyAccount_Activity.this, EditProfileNew_Activity.class));
            }
        });

    }

    private void setPager () {
        // Tabs take positions 0 to 4 in the order they are added here.
        pagerAdapter = new Adapter(getSupportFragmentManager());

        pagerAdapter.addFragment(new Settings_Fragment(), "PENGATURAN");
        pagerAdapter.addFragment(new Address_Fragment(), "DAFTAR ALAMAT");
        pagerAdapter.addFragment(new Dompet_Fragment(), "DOMPET PROSEHAT");
        pagerAdapter.addFragment(new Orders_Fragment(), "PESANAN");
        pagerAdapter.addFragment(new Patient_Fragment(), "PASIEN");

        viewPager = (ViewPager)findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);

        SmartTabLayout viewPagerTab = (SmartTabLayout)findViewById(R.id.viewpagertab);
        viewPagerTab.setViewPager(viewPager);
    }

    /**
     * Keeps fragments and titles in two parallel lists, so the title at index i belongs to the
     * fragment at index i; getCount follows the fragment list.
     */
    static class Adapter extends FragmentPagerAdapter {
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

    /**
     * mode "myAccount" is passed to Login_Activity. finish() keeps this screen out of the back
     * stack. Any exception is swallowed.
     */
    public void requireLogin() {
        try {
            Intent loginActivity = new Intent(this, Login_Activity.class);
            loginActivity.putExtra("mode", "myAccount");
            startActivity(loginActivity);
            finish();
        }
        catch (Throwable ex){

        }
    }

    private void setProfile() {
        // When the lookup yields null the header keeps whatever it already shows.
        User objUser = (User) SharedPreference.Get(MyAccount_Activity.this, getResources().getString(R.string.user_data), User.class);
        if (objUser != null) {
            nameView.setText(objUser.name);
            phoneView.setText(objUser.phone);
            emailView.setText(objUser.email);

            // A null photo leaves the placeholder or the previously loaded picture in place.
            if (objUser.photo != null)
                Glide.with(this)
                .load(objUser.photo)
                .bitmapTransform(new CropCircleTransformation(this))
                .into(profileImage);


        }
    }

    /**
     * Runs only when online; a request starts only if no progress dialog is currently showing, so
     * a second call while one is in flight does nothing. Offline, a connection toast is shown
     * instead.
     */
    private void getProfile() {

        if (Utilities.isOnline()) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(this, null, getString(R.string.progress_dialog_please_wait));
            API.getProfile(new ResponseCallback() {
                @Override
                public int doAction(String response, int responseCode) {

                    try {


                        // Dismissed first so every branch below, including the 401 redirect and
                        // the exception path, leaves no spinner behind.
                        progressDialog.dismiss();
                        // A 401 skips parsing; requireLogin opens the login screen and finishes
                        // this activity.
                        if (responseCode == 401) {
                            requireLogin();
                            return responseCode;
                        }
                        else if (response != null) {
                            GsonBuilder  gsonBuilder = new GsonBuilder();
                            Gson gson = gsonBuilder.create();
                            // Parsing into Object.class turns JSON objects into nested
                            // LinkedTreeMaps, so fields are read by key and cast; a missing key or
                            // a value of another type makes a cast or the equalsIgnoreCase call
                            // throw, ending in the generic toast below.
                            LinkedTreeMap obj = (LinkedTreeMap) gson.fromJson(response, Object.class);

                            String status = (String) obj.get("status");

                            // "error" shows the server's message, "ok" replaces the cached user,
                            // and any other status leaves the cache unchanged.
                            if (status.equalsIgnoreCase("error")) {
                                String reason = (String) obj.get("message");
                                Utilities.toast(MyAccount_Activity.this, reason);
                            } else if (status.equalsIgnoreCase("ok")) {
                                LinkedTreeMap mapUser = (LinkedTreeMap) obj.get("user");
                                // A new record is filled only with the fields read here and then
                                // stored in place of the whole cached user.
                                User profile = new User();
                                profile.name = (String) mapUser.get("fullname");
                                profile.email = (String) mapUser.get("email");
                                profile.gender = (String) mapUser.get("gender");
                                profile.birth = (String) mapUser.get("birth");
                                profile.phone = (String) mapUser.get("phone");
                                profile.address = (String) mapUser.get("address");
                                profile.verified = (Boolean) mapUser.get("verified");
                                profile.province = (String) mapUser.get("province");
                                profile.city = (String) mapUser.get("city");
                                profile.district = (String) mapUser.get("district");

                                SharedPreference.Save(MyAccount_Activity.this, getResources().getString(R.string.user_data), profile);
                            }
                            // Re-reads the cache instead of using profile, so after an ok reply
                            // the header shows the new record and after an error it shows the
                            // previous one.
                            User objUser = (User) SharedPreference.Get(MyAccount_Activity.this, getResources().getString(R.string.user_data), User.class);
                            if (objUser != null) {
                                nameView.setText(objUser.name);
                                phoneView.setText(objUser.phone);
                                emailView.setText(objUser.email);
                            }
                        }
                    } catch (Exception ex) {
                        // Catches parse and cast failures and shows a fixed server-error message.
                        Utilities.toast(MyAccount_Activity.this, "Terjadi kesalahan pada server, Mohon mencoba kembali");

                    }
                    return responseCode;
                }
            }, new ErrorCallback() {
                @Override
                public void doAction() {
                    // Network failure: the spinner is closed and the connection error toast shown.
                    progressDialog.dismiss();
                    Utilities.toast(MyAccount_Activity.this, getResources().getString(R.string.error_connection));
                }
            });
            }
        } else {
            Utilities.toast(MyAccount_Activity.this, getResources().getString(R.string.error_connection));
        }
    }

    private void setToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setDisplayShowTitleEnabled(true);
        }

        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);

        final AppBarLayout mAppBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        // Shows the "Akun Saya" title only while the bar is fully collapsed: verticalOffset runs
        // from 0 when expanded to minus the scroll range, so with a range of 300 an offset of -300
        // sums to 0. isCollapsed makes the title clear only once on leaving that state.
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isCollapsed = false;
            int totalScrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // -1 marks the range as unread; it is read on the first callback and kept
                // afterwards.
                if (totalScrollRange == -1) totalScrollRange = appBarLayout.getTotalScrollRange();
                if (totalScrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle("Akun Saya");
                    collapsingToolbar.setCollapsedTitleTextColor(Color.parseColor("#FFFFFF"));
                    isCollapsed = true;
                } else if (isCollapsed) {
                    collapsingToolbar.setTitle("");
                    collapsingToolbar.setCollapsedTitleTextColor(Color.parseColor("#FFFFFF"));
                    isCollapsed = false;
                }
            }
        });

        // Inflated with no parent, so the layout params are passed explicitly to center the custom
        // title view across the bar.
        View toolbarCustom = LayoutInflater.from(this).inflate(R.layout.toolbar_custom, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        ab.setCustomView(toolbarCustom, params);
        ab.setDisplayShowCustomEnabled(true);
        TextView title = (TextView) toolbarCustom.findViewById(R.id.tv_title);
        title.setText("Akun Saya");
        title.setVisibility(View.VISIBLE);

    }
}
