/*
 * Shows a fixed confirmation screen: a toolbar header taken from ket_vaksin_1, an animated GIF
 * with a static placeholder, and four buttons. Both close and belanja just finish the screen.
 * Pesanan opens MyAccount_Activity with the status extra set to PESANAN and then finishes. The
 * chat button opens TanyaProSehat_Activity and leaves this screen on the back stack.
 */
package com.velnemex.prosehat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class SuccesVaksinActivity extends AppCompatActivity {
    private ImageView img_dokter_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_success_vaksin);

        // All three helpers look up views, so they must run after setContentView; the toolbar goes
        // first because it becomes the support action bar.
        setToolBar();
        setContent();
        setNavigation();

    }

    private void setContent(){
        img_dokter_search = (ImageView) findViewById(R.id.img_dokter_search);
        // The placeholder drawable is shown until the GIF is decoded. DiskCacheStrategy.SOURCE
        // caches the original GIF data instead of resized frames.
        Glide.with(this)
                .load(R.drawable.dokter_search)
                .asGif()
                .placeholder(R.drawable.dokter_search_place)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(img_dokter_search);
    }

    private void setNavigation(){

        // The close and belanja buttons both end in finish, so each returns to the screen that
        // started this one.
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SuccesVaksinActivity.this.finish();
            }
        });

        findViewById(R.id.btn_pesanan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPesanan();
            }
        });

        findViewById(R.id.btn_belanja).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBelanja();
            }
        });

        findViewById(R.id.btn_chat_maya).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatMaya();
            }
        });

    }

    /**
     * This is the only button that does not finish, so Back from the chat comes back to this
     * screen.
     */
    private void chatMaya(){
        Intent i = new Intent(this, TanyaProSehat_Activity.class);
        startActivity(i);
    }

    /**
     * The status extra selects the section MyAccount_Activity opens on; finish removes this screen
     * so Back from there skips it.
     */
    private void goPesanan(){
        Intent i = new Intent(this, MyAccount_Activity.class);
        i.putExtra("status", MyAccount_Activity.PESANAN);
        startActivity(i);
        finish();
    }

    private void goBelanja(){
        finish();
    }

    private void setToolBar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        // getSupportActionBar can return null, and then the custom header is skipped.
        if (actionBar != null) {

            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);

            // Inflated without a parent, so the LayoutParams below decide the header's size and
            // its left alignment.
            View customNav = LayoutInflater.from(this).inflate(R.layout.toolbar_text_header, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    Gravity.LEFT);

            TextView tvHeader = (TextView) customNav.findViewById(R.id.tv_header);
            tvHeader.setText(getString(R.string.ket_vaksin_1));

            actionBar.setCustomView(customNav, layout);
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default, which finishes the activity just as the close button
        // does.
        super.onBackPressed();
    }
}
