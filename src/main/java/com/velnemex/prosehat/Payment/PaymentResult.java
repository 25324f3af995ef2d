/*
 * Shows the final outcome of a payment from intent extras: a centered title and description, with
 * an icon chosen by status. When the extras carry a resultType of payCode or bankTransfer, it
 * instead forwards to PaymentDetailActivity or to NewOrder_Activity's transfer page, and it
 * finishes itself only in the payCode case.
 */
package com.velnemex.prosehat.Payment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnemex.prosehat.NewOrder_Activity;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.view.GothamButton;

public class PaymentResult extends AppCompatActivity {

    private GothamButton btnFinish;
    /**
     * These fields are set only from intent extras in onCreate and stay null when an extra is
     * missing or the intent has no extras at all.
     */
    private String title, description, status, payCode, resultType;

    private TextView tvPaymentTitle, tvPaymentDescription;
    private ImageView ivPaymentIcon;
    private LinearLayout layoutMessage;

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_result);
        context = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            getSupportActionBar().setTitle("Pembayaran");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        tvPaymentTitle = findViewById(R.id.tvPaymentTitle);
        tvPaymentDescription = findViewById(R.id.tvPaymentDescription);

        ivPaymentIcon = findViewById(R.id.ivPaymentResultIcon);

        btnFinish = findViewById(R.id.btnPaymentFinish);

        layoutMessage = findViewById(R.id.layout_payment_message);


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = (String) extras.get("title");
            description = (String) extras.get("description");
            status = (String) extras.get("status");
            payCode = (String) extras.get("payCode");
            resultType = (String) extras.get("resultType");
        }

        // resultType is compared case-insensitively, so "PAYCODE" also routes. sendPayment starts
        // this screen without resultType, so when opened from there, the message branch runs.
        if (resultType != null && resultType.equalsIgnoreCase("payCode")) {
            Intent intent = new Intent(context, PaymentDetailActivity.class);
            context.startActivity(intent);
            finish();
        } else if (resultType != null && resultType.equalsIgnoreCase("bankTransfer")) {
            // Unlike payCode, this branch does not call finish, so this screen stays behind the
            // transfer page and its finish button is still wired.
            Intent intent = new Intent(context, NewOrder_Activity.class);
            intent.putExtra("page", "transfer");
            context.startActivity(intent);
        } else {
            layoutMessage.setVisibility(View.VISIBLE);
            // A missing title or description is passed to setText as null, which TextView displays
            // as empty text.
            tvPaymentTitle.setText(title);
            tvPaymentTitle.setGravity(Gravity.CENTER);
            tvPaymentDescription.setText(description);
            tvPaymentDescription.setGravity(Gravity.CENTER);

            if (status != null) {
                // Matching here is exact and case-sensitive, unlike resultType: "success", or any
                // value other than the three cases, leaves the icon as the layout defines it.
                switch (status) {
                    case "SUCCESS":
                        ivPaymentIcon.setImageResource(R.drawable.pay_success);
                        break;
                    case "PENDING":
                        ivPaymentIcon.setImageResource(R.drawable.pay_pending);
                        break;
                    case "FAILED":
                        ivPaymentIcon.setImageResource(R.drawable.pay_fail);
                        break;
                }
            }

        }

        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item closes the screen, including the toolbar's up arrow enabled above; the
        // superclass result is still returned.
        finish();
        return super.onOptionsItemSelected(item);
    }

}
