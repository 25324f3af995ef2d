/*
 * Lets the user pick items from a list passed in by the caller and returns the picks through a
 * static field. onCreate reads the "dataList" items and the "title" from the intent, then binds
 * the views and builds two adapters over the same items. The expandable list is the one that
 * filtering and selection act on. Typing filters that adapter on every change and re-expands all
 * groups. Save walks every group and child, collects the text of the selected children, stores
 * that list in the static field chosen by the title, and closes the screen.
 */
package com.velnemex.prosehat;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.velnemex.prosehat.adapter.Search_Adapter;
import com.velnemex.prosehat.adapter.Search_ExpandAdapter;
import com.velnemex.prosehat.model.Search_Model;

import java.util.ArrayList;

public class SearchPopUpActivity extends AppCompatActivity{

    private ObservableRecyclerView recyclerView;
    ExpandableListView expandableList;
    private Search_Adapter adapterSearch;
    Search_ExpandAdapter expandAdapter;
    private EditText et_search;
    private ArrayList<Search_Model> dataSearch = new ArrayList<>();
    private String title = "";
    private ArrayList<String> tags = new ArrayList<>();
    /**
     * Hidden in setContent, and only scrollDown touches it afterwards.
     */
    private ScrollView ln_tag_group;

    private ObservableScrollViewCallbacks onObservableScrollViewCallbacks = new ObservableScrollViewCallbacks() {
        @Override
        public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

        }

        @Override
        public void onDownMotionEvent() {

        }

        @Override
        public void onUpOrCancelMotionEvent(ScrollState scrollState) {

        }
    };

    /**
     * onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_popup);

        // If the extras are missing, the exception is swallowed. dataSearch then stays an empty
        // list and title stays "".
        try {
            Bundle bundle = this.getIntent().getExtras();

            dataSearch = (ArrayList<Search_Model>) bundle.getSerializable("dataList");
            title = bundle.getString("title");
        }catch (Throwable e){}

        setContent();
        configRecyclerViewKategori();
        setNavigation();
        setToolBar();
    }

    private void setContent(){
        ln_tag_group = findViewById(R.id.ln_tag_group);
        ln_tag_group.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recycler_view);
        expandableList = findViewById(R.id.lvExp);
        et_search = findViewById(R.id.et_search);

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The Done key only hides the keyboard. Filtering has already followed each
                // keystroke through the text watcher.
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    keyboardDown();
                    return true;
                }

                return false;
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on every edit, including deletions, so clearing the box runs the filter
                // again with "".
                filterList(s.toString());
            }
        });
    }

    private void setNavigation(){

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is rebuilt on each save. Only children whose selection flag is set are
                // kept, in group order and then child order.
                tags.clear();
                for (int i = 0; i < expandAdapter.getGroupCount(); i++) {
                    for (int j = 0; j < expandAdapter.getChildrenCount(i); j++) {
                        if (expandAdapter.getChildSelected(i, j)){
                            tags.add(expandAdapter.getChild(i, j).toString());
                        }
                    }
                }

                // The title picks the destination list. A title other than these three, including
                // "" when the extras were missing, stores nothing, but the screen still closes.
                if (title.equals("Alergi")) {
                    PatientNew_Activity.ALERGIS = tags;
                }else if (title.equals("Riwayat Penyakit")) {
                    PatientNew_Activity.DISEASES = tags;
                }else if (title.equals("Keluhan Pasca Vaksinasi")) {
                    RiwayatVaksinNew_Activity.COMPLAINT = tags;
                }

                SearchPopUpActivity.this.finish();
            }
        });
    }

    /**
     * filterList
     */
    void filterList(String s){
        // Filtering can change the number of groups, so expandAll reads the count again and opens
        // every group that remains.
        expandAdapter.filterData(s);
        expandAll();
    }

    /**
     * configRecyclerViewKategori
     */
    public void configRecyclerViewKategori(){
        // Both adapters get the same dataSearch list. The search adapter goes on the recycler view
        // and the expandable adapter on lvExp.
        adapterSearch = new Search_Adapter(this, dataSearch);
        expandAdapter = new Search_ExpandAdapter(this, dataSearch);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapterSearch);
        recyclerView .setScrollViewCallbacks(onObservableScrollViewCallbacks);

        expandableList.setAdapter(expandAdapter);
        // Groups start expanded, so all choices are visible before any search.
        expandAll();
    }

    private void expandAll() {
        int count = expandAdapter.getGroupCount();
        for (int i = 0; i < count; i++){
            expandableList.expandGroup(i);
        }
    }

    /**
     * keyboardDown
     */
    public void keyboardDown(){
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * setToolBar
     */
    private void setToolBar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(title);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void scrollDown(){
        // Posted so the scroll runs after the pending layout pass, when the content height is
        // known.
        ln_tag_group.post(new Runnable() {
            @Override
            public void run() {
                ln_tag_group.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu has no items. The up arrow comes
        // from setToolBar and is handled in onOptionsItemSelected.
        return true;
    }
}
