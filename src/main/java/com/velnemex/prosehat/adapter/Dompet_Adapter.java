/*
 * Lists referral vouchers under a header row in a RecyclerView. Position 0 is the header, with the
 * referral code, info text, total voucher value, a code input and a share button. Positions 1 to n
 * show vouchers.get(position - 1). Buttons forward to Dompet_Fragment (getSK, inputReferralCode,
 * shareReferralCode), and the header reads the fragment's voucherValue field and the Utilities
 * referral getters each time it is bound.
 */
package com.velnemex.prosehat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnemex.prosehat.R;
import com.velnemex.prosehat.fragment.Dompet_Fragment;
import com.velnemex.prosehat.model.ReferralVoucher;
import com.velnemex.prosehat.utilities.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Dompet_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared by getItemViewType and onCreateViewHolder to tell the header from voucher rows.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    Context context;
    /**
     * Held by reference; the caller's changes appear after a notify call on this adapter.
     */
    List<ReferralVoucher> vouchers;

    private Dompet_Fragment fragment;

    /**
     * Header texts kept between binds; each header bind overwrites them.
     */
    private String info = "";
    private String voucherCode = "";
    private String voucherValue = "";
    private String voucherShare = "";

    public Dompet_Adapter(Context context, List<ReferralVoucher> vouchers, Dompet_Fragment fragment) {
        this.context = context;
        this.vouchers = vouchers;
        this.fragment = fragment;
        this.info = info;
        this.voucherCode = voucherCode;
        this.voucherValue = voucherValue;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_dompet_list, parent, false);
            vh = new ViewHolder(v);
            return vh;
        } else if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_dompet_header, parent, false);
            vh = new ViewHolderHeader(v);
            return vh;
        }

        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    @Override
    public int getItemCount() {
        // One extra row for the header. For example, 3 vouchers give 4 rows, and an empty list
        // still gives 1 row, the header alone.
        return vouchers.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {

            ViewHolder view = (ViewHolder) holder;

            // Shifted by one for the header: position 1 reads index 0. Position 0 never gets here,
            // because getItemViewType gives it the header holder.
            final ReferralVoucher voucher = vouchers.get(position - 1);

            view.tv_voucher_name.setText(voucher.getLabel());
            view.tv_voucher_code.setText(voucher.getVoucherCode());

            // An empty expiry string hides the date row. A non-empty value that does not match the
            // parse pattern in customConvertDate is shown as it came.
            if(!voucher.getExpiredAt().equals("")){

                view.tv_voucher_date.setText(customConvertDate(voucher.getExpiredAt()));
                view.ln_date.setVisibility(View.VISIBLE);

            } else {

                view.ln_date.setVisibility(View.GONE);

            }

            // Type "%" means the nominal is a percentage with a Rupiah cap; for example, nominal
            // "10" shows "10%" and the cap line shows "max Rp." with the formatted cap. Any other
            // type treats the nominal as a Rupiah amount and clears the cap text, which a recycled
            // row may still hold. The cap (for "%") or the nominal (otherwise) must be numeric
            // text, or Float.parseFloat throws.
            if(voucher.getType().equals("%")) {

                view.tv_voucher_value.setText(voucher.getNominal() + "%");
                view.tv_voucher_cap.setText("max Rp." + Utilities.formatNumber(Float.parseFloat(voucher.getCap())));

            } else {

                view.tv_voucher_value.setText("Rp." + Utilities.formatNumber(Float.parseFloat(voucher.getNominal())));
                view.tv_voucher_cap.setText("");

            }

            // The final voucher is captured so that the click asks the fragment for this row's own
            // code.
            view.tv_sk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    fragment.getSK(voucher.getVoucherCode());

                }
            });

        } else if (holder instanceof ViewHolderHeader) {

            final ViewHolderHeader header = (ViewHolderHeader) holder;

            // Referral values are reread on every header bind, so a rebind picks up changes. The
            // total comes from the fragment, which formats it as "Rp ...".
            voucherCode = Utilities.getReferralCode();
            voucherShare = Utilities.getReferralShareText();
            voucherValue = fragment.voucherValue;
            info = Utilities.getReferralInfoText();

            Log.d("voucherAdapter", voucherCode + ", " + info + ", " + voucherValue);

            header.tvReferralCode.setText(voucherCode);
            header.tvTextUI.setText(info);
            header.tvTextVoucher.setText(voucherValue);

            // A count of 1 means the voucher list is empty, so the info layout is shown only when
            // there are no vouchers.
            if(getItemCount() == 1) {
                header.layoutInfo.setVisibility(View.VISIBLE);
            } else {
                header.layoutInfo.setVisibility(View.GONE);
            }

            // Listeners are set again on every bind, replacing any left by an earlier bind of the
            // same holder.
            header.btn_use.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Passes the typed text as it is, possibly empty, to the fragment, then clears
                    // the field for the next entry.
                    fragment.inputReferralCode(header.et_voucher_code.getText().toString());
                    header.et_voucher_code.setText("");

                }
            });

            header.btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    fragment.shareReferralCode();

                }
            });

        }

    }

    /**
     * Reformats a "yyyy-MM-dd HH:mm:ss" timestamp into "dd/MM/yyyy" for display. A value that does
     * not parse is returned as it came.
     */
    public String customConvertDate(String value) {

        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateObj = null;
        try {
            // The catch takes any Exception; parse throws on a null value too, so a null comes
            // back as null.
            dateObj = curFormater.parse(value);
        } catch (Exception e) {
            e.printStackTrace();
            return value;
        }

        // Only day, month and year are kept; the time parsed above is dropped.
        SimpleDateFormat postFormater = new SimpleDateFormat("dd/MM/yyyy");
        String newDateStr = postFormater.format(dateObj);

        return newDateStr;

    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every later position is a voucher.
        int viewType = 0;
        if (position == 0)
            viewType = TYPE_HEADER;
        else
            viewType = TYPE_ITEM;

        return viewType;
    }

    static class ViewHolderHeader extends RecyclerView.ViewHolder {
        private EditText et_voucher_code;
        private Button btn_use;
        private RelativeLayout btn_share;
        private TextView tvReferralCode;
        private TextView tvTextUI;
        private TextView tvTextVoucher;
        private ImageView icon_share;
        private LinearLayout layoutInfo;

        /**
         * Looks up the header's input, buttons and text views once for reuse on later binds.
         */
        public ViewHolderHeader(View itemView) {
            super(itemView);

            this.et_voucher_code = (EditText) itemView.findViewById(R.id.et_voucher_code);
            this.btn_use = (Button) itemView.findViewById(R.id.btn_use);
            this.btn_share = (RelativeLayout) itemView.findViewById(R.id.btn_share);
            this.tvReferralCode = (TextView) itemView.findViewById(R.id.tvReferralCode);
            this.tvTextVoucher = (TextView) itemView.findViewById(R.id.tvTotalVoucher);
            this.tvTextUI = (TextView) itemView.findViewById(R.id.tvTextUI);
            this.icon_share = (ImageView) itemView.findViewById(R.id.icon_share);
            this.layoutInfo = (LinearLayout) itemView.findViewById(R.id.layoutInfo);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout ln_date;
        public TextView tv_voucher_name;
        public TextView tv_voucher_code;
        public TextView tv_voucher_value;
        public TextView tv_voucher_date;
        public TextView tv_voucher_cap;
        public TextView tv_sk;

        /**
         * Caches the voucher row's views; onBindViewHolder sets or clears each one on every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            this.ln_date = (LinearLayout) itemView.findViewById(R.id.ln_date);
            this.tv_voucher_name = (TextView) itemView.findViewById(R.id.tv_voucher_name);
            this.tv_voucher_code = (TextView) itemView.findViewById(R.id.tv_voucher_code);
            this.tv_voucher_value = (TextView) itemView.findViewById(R.id.tv_voucher_value);
            this.tv_voucher_date = (TextView) itemView.findViewById(R.id.tv_voucher_date);
            this.tv_voucher_cap = (TextView) itemView.findViewById(R.id.tv_voucher_cap);
            this.tv_sk = (TextView) itemView.findViewById(R.id.tv_sk);

        }
    }
}
