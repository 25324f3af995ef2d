package com.velnemex.prosehat;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velnemex.prosehat.adapter.NavDrawerAdapter;
import com.velnemex.prosehat.app.AnalyticsApplication;
import com.velnemex.prosehat.app.AppConstans;
import com.velnemex.prosehat.model.OrdersListBanners;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.SharedPreference;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.Arrays;
import java.util.List;

/**
 * The root screen: banners and pop-up page from API.ping, a tile for every area, the navigation
 * drawer of NavDrawerAdapter and the bottom menu shared with the other screens. It opens the
 * "link" extra (a deep link resolved by Splash_Activity) and the "url" extra of local reminders.
 */
public class Home_Activity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private NavDrawerAdapter navDrawerAdapter;
    private String[] navTitles;
    private SliderLayout sliderBanner;
    private EditText etSearch;
    private ProgressDialog progressDialog;
    // The session token of the last ping.
    private String pingedToken;

    private Tracker mTracker;
    private AnalyticsApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.home_drawer_open, R.string.home_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // Rows follow NavDrawerAdapter's icons: address, orders, feedback, account, wallet, info,
        // logout. The logout row is dropped in onResume while no one is signed in.
        navTitles = getResources().getStringArray(R.array.home_nav_drawer_items);
        navDrawerAdapter = new NavDrawerAdapter(this, navTitles);
        ListView lvNavDrawer = (ListView) findViewById(R.id.lvNavDrawer);
        lvNavDrawer.setAdapter(navDrawerAdapter);
        lvNavDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawer(GravityCompat.START);
                onNavDrawerItemTap(position);
            }
        });

        sliderBanner = (SliderLayout) findViewById(R.id.sliderBanner);
        etSearch = (EditText) findViewById(R.id.etSearch);

        // The banners of the last ping until this one answers.
        showBanners();
        ping(savedInstanceState == null);

        if (savedInstanceState == null)
            openIntentLink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openIntentLink(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        mTracker.setScreenName("Home");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The user may have signed in or out on another screen. The ping's share text is the
        // signed-in user's own, so a new session asks again.
        refreshNavDrawer();
        if (Utilities.isLoggedIn() && !TextUtils.equals(Utilities.getToken(), pingedToken))
            ping(false);
    }

    private void ping(final boolean openPopup) {
        pingedToken = Utilities.getToken();
        API.ping(this, new ResponseCallback() {
            @Override
            public int doAction(String response, int statusCode) {
                showBanners();
                if (openPopup && Utilities.getPopupUrl() != null)
                    startActivity(new Intent(Home_Activity.this, AdsActivity.class));
                return statusCode;
            }
        });
    }

    private void refreshNavDrawer() {
        navDrawerAdapter.setArrayItem(Utilities.isLoggedIn() ? navTitles : Arrays.copyOf(navTitles, navTitles.length - 1));
        navDrawerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            super.onBackPressed();
    }

    /**
     * Splash_Activity hands over the resolved deep link as "link"; local reminders
     * (Cart_Activity) carry "url" with type "local" and pushNotification true.
     */
    private void openIntentLink(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null)
            return;
        if (extras.getString("link") != null)
            openLink(extras.getString("link"));
        else if (extras.getString("url") != null)
            openLink(extras.getString("url"));
    }

    /**
     * A prosehat:// link goes to the activity the manifest routes its host to; a web link opens
     * in Promo_Activity, the app's web page screen.
     */
    private void openLink(String link) {
        if (link == null || link.isEmpty())
            return;
        try {
            Uri uri = Uri.parse(link);
            if ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme())) {
                Bundle data = new Bundle();
                data.putString("url", link);
                data.putString("title", uri.getQueryParameter("title"));
                startActivity(new Intent(this, Promo_Activity.class).putExtra("data", data));
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                if ("prosehat".equalsIgnoreCase(uri.getScheme()))
                    i.setPackage(getPackageName());
                startActivity(i);
            }
        } catch (ActivityNotFoundException e) {
            Log.e("Error deep link", link + " : " + e.toString());
        }
    }

    /**
     * The banner list from ping; when there is none, the single home banner image.
     */
    private void showBanners() {
        sliderBanner.removeAllSliders();
        final List<OrdersListBanners> banners = Utilities.getHomeBanners();
        if (!banners.isEmpty()) {
            for (final OrdersListBanners banner : banners) {
                DefaultSliderView slide = new DefaultSliderView(this);
                slide.image(banner.image).setScaleType(BaseSliderView.ScaleType.Fit);
                slide.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                    @Override
                    public void onSliderClick(BaseSliderView slider) {
                        openLink(banner.url);
                    }
                });
                sliderBanner.addSlider(slide);
            }
        } else if (Utilities.getHomeBannerUrl() != null) {
            DefaultSliderView slide = new DefaultSliderView(this);
            slide.image(Utilities.getHomeBannerUrl()).setScaleType(BaseSliderView.ScaleType.Fit);
            sliderBanner.addSlider(slide);
        } else {
            sliderBanner.setVisibility(View.GONE);
            return;
        }
        sliderBanner.setVisibility(View.VISIBLE);
        if (banners.size() > 1) {
            sliderBanner.startAutoCycle();
            sliderBanner.setDuration(6000);
        } else {
            sliderBanner.stopAutoCycle();
        }
        sliderBanner.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
    }

    private void onNavDrawerItemTap(int position) {
        Intent intent;
        switch (position) {
            case 0: // address
                intent = new Intent(this, AddressList_Activity.class);
                break;
            case 1: // orders: the orders tab of My Account
                intent = new Intent(this, MyAccount_Activity.class);
                intent.putExtra("status", MyAccount_Activity.PESANAN);
                break;
            case 2: // feedback
                intent = new Intent(this, TanyaProSehat_Activity.class);
                break;
            case 3: // account
                if (Utilities.isLoggedIn()) {
                    intent = new Intent(this, MyAccount_Activity.class);
                } else {
                    intent = new Intent(this, Login_Activity.class);
                    intent.putExtra("mode", "myAccount");
                }
                break;
            case 4: // wallet
                intent = new Intent(this, DompetProsehat_Activity.class);
                break;
            case 5: // info
                intent = new Intent(this, InfoKesehatan_Activity.class);
                break;
            default: // logout
                logout();
                return;
        }
        startActivity(intent);
    }

    /**
     * Home tiles (android:onClick in activity_home).
     */
    public void onTileTap(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btnCari:
                String query = etSearch.getText().toString().trim();
                if (query.isEmpty())
                    return;
                // FindDrugs_List_Fragment opens on a product search for this query.
                AppConstans.query_search = query;
                intent = new Intent(this, FindDrugs_Activity.class);
                break;
            case R.id.btnKatalog:
                intent = new Intent(this, FindDrugs_Activity.class);
                break;
            case R.id.btnPromo:
                intent = new Intent(this, FindDrugs_Activity.class).putExtra("promo", true);
                break;
            case R.id.btnVaksin:
                // The vaccine page of the web catalogue, whose products open CatalogDetailVaksinActivity.
                intent = new Intent(this, CatalogDetailActivity.class)
                        .setData(Uri.parse("prosehat://catalog?view=vaksinasi&title=Vaksinasi"));
                break;
            case R.id.btnResep:
                intent = new Intent(this, Prescription_Activity.class);
                break;
            case R.id.btnKeranjang:
                intent = new Intent(this, Cart_Html_Activity.class);
                break;
            case R.id.btnPesanan:
                intent = new Intent(this, OrderList_Activity.class);
                break;
            case R.id.btnDompet:
                intent = new Intent(this, DompetProsehat_Activity.class);
                break;
            case R.id.btnNotif:
                intent = new Intent(this, NotifListActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    /**
     * The same request and clean-up as Settings_Fragment.logout; Home stays open with the drawer
     * redrawn for a signed-out user.
     */
    private void logout() {
        if (!Utilities.isOnline()) {
            Utilities.toast(this, getResources().getString(R.string.error_connection));
            return;
        }
        if (progressDialog != null && progressDialog.isShowing())
            return;
        progressDialog = ProgressDialog.show(this, null, getString(R.string.progress_dialog_please_wait));
        API.logout(new ResponseCallback() {
            @Override
            public int doAction(String json, int statusCode) {
                progressDialog.dismiss();
                try {
                    int[] keys = {R.string.user_data, R.string.currentCart, R.string.currentCartIsReorder,
                            R.string.cache_currentDrugsSearchList, R.string.cache_currentlyViewingDrug,
                            R.string.cache_current_order, R.string.cache_processed_order, R.string.cache_cookies,
                            R.string.cache_recipe, R.string.currentCoupon, R.string.cache_order_list,
                            R.string.group_chat_id_anonymous};
                    for (int key : keys)
                        SharedPreference.Clear(Home_Activity.this, getResources().getString(key));
                    for (String key : new String[]{"gcmToken", "sentTokenToServer", "token", "identifier", "tokenAuth"})
                        SharedPreference.Clear(Home_Activity.this, key);
                    Utilities.clearCurrentVoucherValue();
                    Utilities.clearReferralCode();
                    Utilities.clearReferralInfoText();
                    Utilities.clearReferralShareText();
                    Utilities.toast(Home_Activity.this, "Logout berhasil");
                    refreshNavDrawer();
                    Answers.getInstance().logCustom(new CustomEvent("Log Out"));
                    AppEventsLogger.newLogger(Home_Activity.this).logEvent("Log Out");
                } catch (Exception e) {
                    Crashlytics.getInstance().core.logException(e);
                    Utilities.toast(Home_Activity.this, getResources().getString(R.string.terjadi_kesalahan_pada_server));
                }
                return statusCode;
            }
        }, new ErrorCallback() {
            @Override
            public void doAction() {
                progressDialog.dismiss();
                Utilities.toast(Home_Activity.this, getResources().getString(R.string.gagal_logout));
            }
        });
    }

    //bottom menu

    public void onHomeTap(View v) {
        Intent intent = new Intent(this, Home_Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        trackNav("HOME_TAP_HOME", "Home");
    }

    public void onArticlesIconTap(View v) {
        Intent intent = new Intent(this, InfoKesehatan_Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        trackNav("HOME_TAP_ARTICLES", "Artikel Kesehatan");
    }

    public void onAskProSehatIconTap(View v) {
        Intent intent = new Intent(this, TanyaProSehat_Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        trackNav("HOME_TAP_ASK_PROSEHAT", "Tanya Dokter");
    }

    public void onAkunIconTab(View v) {
        Intent intent = new Intent(this, EditProfile_Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        trackNav("HOME_TAP_EDIT_PROFILE", "Profile");
    }

    public void onBantuanIconTab(View v) {
        Bundle b = new Bundle();
        b.putString("tanyaPesanan", "yes");
        Intent intent = new Intent(this, TanyaProSehat_Activity.class);
        intent.putExtras(b);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        trackNav("HOME_TAP_BANTUAN", "Tanya ProSehat");
    }

    private void trackNav(String event, String label) {
        Utilities.track(event, null);
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Main Nav")
                .setAction("Tap")
                .setLabel(label)
                .setValue(1)
                .setNonInteraction(true)
                .build());
    }
}
