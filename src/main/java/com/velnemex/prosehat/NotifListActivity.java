/*
 * Lists notifications stored locally through NotifDbHelper in a RecyclerView, or shows a no-data
 * layout when there are none. onCreate sets the layout, analytics tracker and toolbar once.
 * onResume sends a screen view and rebuilds the list each time the activity returns to the
 * foreground, so notifications stored while it was hidden appear without a restart.
 */
package com.velnemex.prosehat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velnemex.prosehat.adapter.NotifListAdapter;
import com.velnemex.prosehat.app.AnalyticsApplication;
import com.velnemex.prosehat.db.NotifDbHelper;
import com.velnemex.prosehat.model.Notif;

import java.util.List;

public class NotifListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private LinearLayout ln_nodata;
    private Tracker mTracker;
    private AnalyticsApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notiflist);

        application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // Passes this launch to AppsFlyer so it can report any deep link data it carries.
        AppsFlyerLib.getInstance().sendDeepLinkData(this);

        setToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mTracker.setScreenName("List Notif");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        setContent();
    }

    /**
     * Each call looks the views up again, creates a new layout manager and adapter, and reads all
     * rows from the database afresh.
     */
    private void setContent(){
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        ln_nodata = (LinearLayout) findViewById(R.id.layoutNoData);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);

        NotifDbHelper db = new NotifDbHelper(this);
        List<Notif> list = db.getAllNotif();

        // Each stored notification is written to the debug log with all of its fields.
        for(Notif not : list){
            Log.d("Notif ", "" +
                    "Id: "+not.notif_id +
                    " ,Title: " +not.title +
                    " ,Message: " +not.message +
                    " ,Image: " +not.image +
                    " ,Is read: " +not.isread + " , deeplink: " + not.link + " , date: " + not.date
            );
        }

        NotifListAdapter adapter = new NotifListAdapter(this, list);
        recyclerView.setAdapter(adapter);

        // Exactly one of the list or the no-data layout is visible, chosen by whether any rows
        // were read.
        if(list.size()>0){
            recyclerView.setVisibility(View.VISIBLE);
            ln_nodata.setVisibility(View.GONE);
        }else{
            recyclerView.setVisibility(View.GONE);
            ln_nodata.setVisibility(View.VISIBLE);
        }
    }

    private void setToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null){
            getSupportActionBar().setTitle("Notification List");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The Up arrow finishes this activity instead of navigating to a declared parent.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated leaves the options menu empty.
        return true;
    }
}
