package com.velnemex.prosehat.Payment.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velnemex.prosehat.Payment.PaymentActivity;
import com.velnemex.prosehat.Payment.PaymentRedirectActivity;
import com.velnemex.prosehat.R;

/**
 * Rows of PaymentActivity.paymentMethodList, which PaymentAPI.getAvailablePaymentMethod fills. A
 * tap opens PaymentRedirectActivity for that method.
 */
public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.ViewHolder> {

    private Context context;

    public PaymentMethodAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_method, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PaymentMethod method = PaymentActivity.paymentMethodList.get(position);
        holder.tvName.setText(method.getPaymentName());
        Glide.with(context).load(method.getPaymentIcon()).into(holder.imgIcon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PaymentRedirectActivity.class);
                intent.putExtra("paymentMethod", method);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return PaymentActivity.paymentMethodList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView imgIcon;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_payment_name);
            imgIcon = (ImageView) itemView.findViewById(R.id.img_payment_icon);
        }
    }
}
