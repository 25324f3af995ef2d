/*
 * Shows referral vouchers in a RecyclerView, each row with a code, expiry, label, amount and
 * optional cap. Percentage vouchers show the nominal with a percent sign plus a formatted cap;
 * other vouchers show a formatted rupiah amount and an empty cap. Tapping a row passes the voucher
 * code to getSK on the context, which must be a DompetProsehat_Activity.
 */
package com.velnemex.prosehat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnemex.prosehat.DompetProsehat_Activity;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.model.ReferralVoucher;
import com.velnemex.prosehat.utilities.Utilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Adapter referral untuk Dompet ProSehat
 */
public class ReferralAdapter extends RecyclerView.Adapter<ReferralAdapter.MyViewHolder> {
    public Context context;
    private List<ReferralVoucher> refferalList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgInfo;
        public TextView tvVoucherCode, tvExpiredAt,tvNonimal,tvLabel,tvCap;
        public RelativeLayout rlList;

        public MyViewHolder(View view) {
            super(view);
            tvVoucherCode = (TextView) view.findViewById(R.id.tvVoucherCode);
            tvExpiredAt = (TextView) view.findViewById(R.id.tvExpiredAt);
            tvNonimal = (TextView) view.findViewById(R.id.tvNominal);
            tvLabel = (TextView) view.findViewById(R.id.tvLabel);
            tvCap = (TextView) view.findViewById(R.id.tvCap);
            imgInfo =(ImageView) view.findViewById(R.id.imgInfo);
            rlList = (RelativeLayout) view.findViewById(R.id.rlList);
        }
    }

    public ReferralAdapter(Context context,List<ReferralVoucher> refferalList) {
        this.context = context;
        this.refferalList = refferalList;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.refferal_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final ReferralVoucher voucher = refferalList.get(position);
        // The info icon is always shown here, while the ListView adapter for the same row layout
        // hides it.
        holder.imgInfo.setVisibility(View.VISIBLE);
        holder.tvVoucherCode.setText(voucher.getVoucherCode());
        // expiredAt must not be null. An empty value clears the expiry text of a reused row.
        if(!voucher.getExpiredAt().equals("")) holder.tvExpiredAt.setText("exp. "+ customConvertDate(voucher.getExpiredAt()));
        else holder.tvExpiredAt.setText("");
        holder.tvLabel.setText(voucher.getLabel());
        // A type of "%" marks a percentage voucher, and any other type is a fixed amount. Both
        // branches set tvCap, so a reused row never keeps a previous voucher's cap.
        if(voucher.getType().equals("%")){
            holder.tvNonimal.setText(voucher.getNominal()+"%");
            // cap and nominal must parse as floats; for example, cap "25000" gives "max Rp."
            // followed by Utilities.formatNumber(25000f). A non-numeric value throws
            // NumberFormatException during the bind.
            holder.tvCap.setText("max Rp." + Utilities.formatNumber(Float.parseFloat(voucher.getCap())));
        }else{
            holder.tvNonimal.setText("Rp." + Utilities.formatNumber(Float.parseFloat((voucher.getNominal()))));
            holder.tvCap.setText("");
        }

        // The listener captures the voucher bound in this call, so a reused holder sends the code
        // of its current voucher.
        holder.rlList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((DompetProsehat_Activity)context).getSK(voucher.getVoucherCode());
            }
        });

    }

    @Override
    public int getItemCount() {
        // refferalList must not be null. The count reads it directly, so changes to the shared
        // list appear only after the adapter is notified.
        return refferalList.size();
    }

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" to "dd MMM yyyy HH:mm". Both formats use the device's default
     * locale, so the month abbreviation follows it. If parsing fails, the error is printed and the
     * input is returned as it came.
     */
    public String customConvertDate(String input){
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
        Date resultDate = null;
        try {
            // DateFormat.parse reads from the start and ignores trailing text, and the default
            // lenient mode rolls out-of-range fields over, so only an unparseable start reaches
            // the catch.
            resultDate = inputFormat.parse(input);
        } catch (Exception e) {
            e.printStackTrace();
            return input;
        }
        String outputText = outputFormat.format(resultDate);
        return outputText;
    }
}
