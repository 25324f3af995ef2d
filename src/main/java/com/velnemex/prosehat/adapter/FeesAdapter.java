/*
 * Shows an order's fees in a BaseAdapter, one row per Order.Fees_. Each row shows the fee's label
 * and its value formatted as "Rp " plus Utilities.formatNumber.
 */
package com.velnemex.prosehat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnemex.prosehat.R;
import com.velnemex.prosehat.model.Order;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.List;

public class FeesAdapter extends BaseAdapter {

    Activity activity;
    List<Order.Fees_> fees;
    /**
     * Created from the activity on the first getView call and reused after that.
     */
    LayoutInflater inflater;

    public FeesAdapter(Activity activity, List<Order.Fees_> fees){
        this.activity = activity;
        this.fees = fees;
    }

    @Override
    public int getCount() {
        return fees.size();
    }

    @Override
    public Object getItem(int position) {
        return fees.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id refers to a fee only while the list order stays
        // the same.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if(inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row is reused as it is; a new row is inflated without a parent, so the layout
        // root's parent-specific layout params are not applied.
        if(view == null)
            view = inflater.inflate(R.layout.item_fees_list, null);

        TextView labelText = (TextView) view.findViewById(R.id.tvFeesLabel);
        TextView priceText = (TextView) view.findViewById(R.id.tvFeesValue);

        labelText.setText(fees.get(position).label);
        // The value is converted with floatValue() before formatting.
        priceText.setText("Rp " + Utilities.formatNumber(fees.get(position).value.floatValue()));

        return view;
    }
}
