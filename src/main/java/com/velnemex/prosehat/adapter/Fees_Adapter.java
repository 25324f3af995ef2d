/*
 * Shows Fees_Model rows in a BaseAdapter, each with a title and a Rupiah value. Subsidy entries
 * get a leading minus. getItem and getItemID both return the model's toString text, and getItemId
 * returns the position.
 */
package com.velnemex.prosehat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnemex.prosehat.R;
import com.velnemex.prosehat.model.Fees_Model;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.ArrayList;

public class Fees_Adapter extends BaseAdapter {

    private ArrayList<Fees_Model> list = new ArrayList<Fees_Model>();
    private LayoutInflater inflater;
    private String image = "";
    private Context context;

    public Fees_Adapter(Context c, ArrayList<Fees_Model> l) {
        context = c;
        // The inflater is fetched once here and used for every new row.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        list = l;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        // Returns text rather than the model, so callers of getItem receive a String.
        return list.get(position).toString();
    }

    public String getItemID(int position) {
        return list.get(position).toString();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder holder = null;
        // New rows are inflated without a parent and tagged with an empty ViewHolder; recycled
        // rows are used as they are.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.item_fees, null);
            rowView.setTag(new ViewHolder());
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        Fees_Model  item = list.get(position);

        // The two text views are looked up on every call, for new and recycled rows alike.
        TextView tvTitle            = (TextView) rowView.findViewById(R.id.tv_title);
        TextView tvValue            = (TextView) rowView.findViewById(R.id.tv_value);

        tvTitle.setText(item.title);

        // A subsidy is shown as a deduction; for example, value 5000 appears as "- Rp " plus the
        // formatted 5000, and a non-subsidy has no minus.
        if (item.isSubsidies == true){

            tvValue.setText("- Rp "+ Utilities.formatNumber(item.value));

        } else {

            tvValue.setText("Rp "+ Utilities.formatNumber(item.value));

        }

        return rowView;
    }
}
