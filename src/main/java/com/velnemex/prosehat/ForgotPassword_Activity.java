package com.velnemex.prosehat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.velnemex.prosehat.fragment.ForgotPassPass_Fragment;
import com.velnemex.prosehat.fragment.ForgotPassPhone_Fragment;
import com.velnemex.prosehat.utilities.CustomViewPager;

/**
 * Forgot-password screen with a two-page pager that cannot be swiped: page 0 asks for the phone or
 * email and starts the SMS verification, page 1 sets the new password with the verified token.
 */
public class ForgotPassword_Activity extends AppCompatActivity {

    /**
     * Request code for the SMS verification, matched in onActivityResult.
     */
    static public int verifikasi_forgot_pass = 123;
    public static String token_verified_phone;
    public static String phone_email;

    CustomViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Lupa Password");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Register_Activity.Adapter adapter = new Register_Activity.Adapter(getSupportFragmentManager());
        adapter.addFragment(new ForgotPassPhone_Fragment(), "Forgot Phone");
        adapter.addFragment(new ForgotPassPass_Fragment(), "Forgot Password");

        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        viewPager.setPagingEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A verified code gives the token that setNewPassword needs; the password page follows.
        if (requestCode == verifikasi_forgot_pass && resultCode == Activity.RESULT_OK) {
            token_verified_phone = data.getStringExtra("token_verified_phone");
            phone_email = data.getStringExtra("phone_email");
            viewPager.setCurrentItem(1, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The password page steps back to the phone page; the phone page closes the screen.
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(0, true);
        } else {
            super.onBackPressed();
        }
    }
}
