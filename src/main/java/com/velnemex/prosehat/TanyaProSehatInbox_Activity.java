/*
 * Lists the user's question threads. onCreate sets the title from an optional bundle and attaches
 * an adapter over an empty list so the RecyclerView has something to draw. When online, it then
 * fetches the threads and either swaps in a new adapter or shows the empty-inbox text, while a 401
 * answer sends the user to login instead. The progressDialog field doubles as a liveness flag:
 * onDestroy sets it to null and both callbacks return early when it is null, so a response
 * arriving after the screen is gone touches no views.
 */
package com.velnemex.prosehat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnemex.prosehat.adapter.TanyaProSehatInboxAdapter;
import com.velnemex.prosehat.model.TanyaProSehatThread;
import com.velnemex.prosehat.model.TanyaProSehatThreadListServerResponse;
import com.velnemex.prosehat.utilities.API;
import com.velnemex.prosehat.utilities.ErrorCallback;
import com.velnemex.prosehat.utilities.ResponseCallback;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public class TanyaProSehatInbox_Activity extends AppCompatActivity {

    private TextView tvNoMessageInInbox;
    private Toolbar toolbar;
    private RecyclerView mRecyclerView;
    protected LinearLayoutManager layoutManager;
    private List<TanyaProSehatThread> threads;
    private TanyaProSehatInboxAdapter mAdapter;
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * Optional title read from a bundle extra; when it is absent the toolbar shows Pesan Masuk.
     */
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tanyaprosehat_inbox);
        context = this;

        tvNoMessageInInbox = (TextView) findViewById(R.id.tvNoMessage);
        Bundle bundle = getIntent().getBundleExtra("ticketid");
        // A missing bundle throws on getString, and the empty catch leaves title null so the
        // default title applies.
        try {
            title = bundle.getString("title");
        } catch (Exception e) {

        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (title != null) {
                actionBar.setTitle(title);
            } else {
                actionBar.setTitle("Pesan Masuk");
            }

        }

        layoutManager = new LinearLayoutManager(context);
        mRecyclerView = (RecyclerView) findViewById(R.id.lvThreadEntryList);

        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        }

        // Prepare the data source
        threads = new ArrayList<>();
        // Set the view to the data source
        setTanyaProSehatThreadList(threads);

        // Offline, the empty list stays and only the error event and toast are produced.
        if (Utilities.isOnline()) {
            // The condition reduces to no dialog showing, so a request starts only when none is
            // pending.
            if (progressDialog == null || progressDialog != null && !progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(
                        context,
                        null,
                        getString(R.string.progress_dialog_please_wait)
                );

                Utilities.track("ASK_PROSEHAT_INBOX",null);
                API.getQuestions(new ResponseCallback() {
                    @Override
                    public int doAction(String json, int httpStatusCode) {
                        try {
                            // Null only after onDestroy, meaning the screen is gone and its views
                            // must not be touched.
                            if (progressDialog == null) {
                                return httpStatusCode;
                            }
                            progressDialog.dismiss();
                            // An unauthorized answer replaces this screen with login instead of
                            // being parsed.
                            if (httpStatusCode == 401) {
                                requireLogin();
                                return httpStatusCode;
                            }

                            // The TypeToken carries the element type, so Gson can build the list
                            // elements as TanyaProSehatThread objects.
                            TanyaProSehatThreadListServerResponse response = new Gson().fromJson(json, new TypeToken<TanyaProSehatThreadListServerResponse<TanyaProSehatThread>>() {
                            }.getType());

                            threads = response.getData();

                            // A missing data list throws here and ends in the catch with the
                            // connection error; an empty one hides the list and shows the
                            // no-message text.
                            if(threads.size() == 0 ) {

                                mRecyclerView.setVisibility(View.GONE);
                                tvNoMessageInInbox.setVisibility(View.VISIBLE);

                            } else {

                                // A fresh adapter replaces the empty one rather than updating it.
                                setTanyaProSehatThreadList(threads);

                            }


                        } catch (Exception e) {
                            Log.d("response ","error "+e);
                            Utilities.toast(context, getResources().getString(R.string.error_connection));
                        }
                        return httpStatusCode;
                    }
                }, new ErrorCallback() {
                    @Override
                    public void doAction() {
                        Utilities.track("ASK_PROSEHAT_INBOX_ERRCONN", null);
                        if (progressDialog == null) {
                            return;
                        }
                        progressDialog.dismiss();
                        Utilities.toast(context, getResources().getString(R.string.error_connection));
                    }
                });
            }
        } else {
            Utilities.track("ASK_PROSEHAT_INBOX_ERRCONN", null);
            Utilities.toast(context, getResources().getString(R.string.error_connection));
        }
    }

    /**
     * Each call builds a new adapter over the given list and attaches it, dropping the previous
     * adapter.
     */
    private void setTanyaProSehatThreadList(List<TanyaProSehatThread> list) {
        // Create the adapter to convert the array to views
        mAdapter = new TanyaProSehatInboxAdapter(context, list);

        // Attach the adapter to a RecyclerView
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_message_list, menu);
        return true;
    }

    /**
     * Every item, the up arrow included, closes the screen before the default handling runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item closes the screen
        item.getItemId();

        finish();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishing here keeps back navigation from returning to an inbox that needs login.
     */
    public void requireLogin() {
        Intent intent = new Intent(this, Login_Activity.class);
        intent.putExtra("intentHome","Login");
        startActivity(intent);
        finish();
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

    /**
     * Dismissing avoids leaving a dialog attached to a destroyed window, and setting the field to
     * null marks the screen as gone for callbacks that are still pending.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        super.onDestroy();
    }


}
