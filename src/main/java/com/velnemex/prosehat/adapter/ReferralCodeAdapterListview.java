/*
 * Fills a ListView with referral vouchers using the same row layout as the RecyclerView adapter,
 * but hides the info icon and attaches no click handling. getView inflates a fresh row and looks
 * up its views on every call instead of reusing convertView, so no earlier voucher's text can
 * remain in a row. Amounts follow the same rule as the RecyclerView adapter: percentage vouchers
 * show a percent sign and a cap, others a formatted nominal.
 */
package com.velnemex.prosehat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnemex.prosehat.R;
import com.velnemex.prosehat.model.ReferralVoucher;
import com.velnemex.prosehat.utilities.Utilities;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReferralCodeAdapterListview extends BaseAdapter {

    private Context context;
    private List<ReferralVoucher> voucherList;
    /**
     * Static, so every instance shares it, and each constructor call replaces it with the inflater
     * of the latest context.
     */
    private static LayoutInflater inflater = null;

    public ReferralCodeAdapterListview(Context context,List<ReferralVoucher> voucherList) {
        this.voucherList = voucherList;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        );
    }

    @Override
    public int getCount() {
        return voucherList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the voucher at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        TextView voucherCodeTextView;
        TextView expiredAtTextView;
        TextView nominalTextView;
        TextView labelTextView;
        TextView capTextView;
        ImageView infoImageView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;

        // Inflated with a null parent, so the inflater does not apply layout parameters declared
        // on the row's root.
        rowView = inflater.inflate(R.layout.refferal_list_row, null);
        holder.voucherCodeTextView = (TextView) rowView.findViewById(R.id.tvVoucherCode);
        holder.expiredAtTextView = (TextView) rowView.findViewById(R.id.tvExpiredAt);
        holder.nominalTextView = (TextView) rowView.findViewById(R.id.tvNominal);
        holder.labelTextView = (TextView) rowView.findViewById(R.id.tvLabel);
        holder.capTextView = (TextView) rowView.findViewById(R.id.tvCap);
        holder.infoImageView = (ImageView) rowView.findViewById(R.id.imgInfo);
        holder.infoImageView.setVisibility(View.GONE);

        final ReferralVoucher voucher = voucherList.get(position);
        holder.voucherCodeTextView.setText(voucher.getVoucherCode());
        // An empty expiredAt leaves the text as the layout defines it, which is safe to skip only
        // because the row is newly inflated. A null expiredAt throws.
        if(!voucher.getExpiredAt().equals("")) holder.expiredAtTextView.setText("exp. "+ customConvertDate(voucher.getExpiredAt()));
        holder.labelTextView.setText(voucher.getLabel());
        // A nominal or cap that is not a number throws NumberFormatException from getView.
        if(voucher.getType().equals("%")){
            holder.nominalTextView.setText(voucher.getNominal()+"%");
            holder.capTextView.setText("max Rp." + Utilities.formatNumber(Float.parseFloat(voucher.getCap())));
        }else{
            holder.nominalTextView.setText("Rp." + Utilities.formatNumber(Float.parseFloat((voucher.getNominal()))));
            holder.capTextView.setText("");
        }

        return rowView;
    }

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" to "dd MMM yyyy HH:mm" in the default locale. If parsing
     * fails, the error is printed and the input is returned as it came.
     */
    public String customConvertDate(String input){
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat outputFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
        Date resultDate = null;
        try {
            resultDate = inputFormat.parse(input);
        } catch (Exception e) {
            e.printStackTrace();
            return input;
        }
        String outputText = outputFormat.format(resultDate);
        return outputText;
    }
}
