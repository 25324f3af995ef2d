/*
 * Lists an order's price lines, showing each OrderPrice's name and value, and draws the last row
 * from a separate total layout. Both layouts must contain tvName and tvPrice, because one holder
 * class binds both.
 */
package com.velnemex.prosehat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnemex.prosehat.R;
import com.velnemex.prosehat.model.OrderPrice;

import java.util.ArrayList;

/**
 * Adapter untuk Price List
 */
public class PriceAdapter extends RecyclerView.Adapter<PriceAdapter.MyViewHolder> {

    private ArrayList<OrderPrice> modelList;
    public Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName,tvPrice;

        public MyViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvPrice = (TextView) view.findViewById(R.id.tvPrice);
        }
    }


    public PriceAdapter(Context context,ArrayList<OrderPrice> modelList) {
        this.context = context;
        this.modelList = modelList;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position gets type 1 and all others type 0; with 4 prices, positions 0 to 2 are
        // type 0 and position 3 is type 1. A one-item list shows only the total layout.
        return (position+1 == getItemCount()) ? 1:0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_price_total, parent, false);

            return new MyViewHolder(itemView);
        }else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_price, parent, false);

            return new MyViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final OrderPrice orderPrice = modelList.get(position);
        holder.tvName.setText(orderPrice.name);
        holder.tvPrice.setText(orderPrice.value);
    }


    @Override
    public int getItemCount() {
        return modelList.size();
    }
}
