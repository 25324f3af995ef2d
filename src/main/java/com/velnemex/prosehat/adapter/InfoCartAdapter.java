/*
 * Shows the content text of each InfoModel in a RecyclerView row inflated from item_info_list,
 * placing it in the price_warning TextView.
 */
package com.velnemex.prosehat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnemex.prosehat.R;
import com.velnemex.prosehat.model.InfoModel;

import java.util.ArrayList;

public class InfoCartAdapter extends RecyclerView.Adapter<InfoCartAdapter.MyViewHolder> {

    public Context context;
    private ArrayList<InfoModel> infoList;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tvContent;

        public MyViewHolder(View view) {
            super(view);
            // The holder keeps this lookup so binding only has to set text.
            tvContent = (TextView) view.findViewById(R.id.price_warning);
        }
    }


    public InfoCartAdapter(Context context, ArrayList<InfoModel> infoList) {
        this.context = context;
        this.infoList = infoList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_info_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        InfoModel infoModel = infoList.get(position);
        // Text is replaced on each bind, so a recycled row never shows stale content.
        holder.tvContent.setText(infoModel.content);
    }

    @Override
    public int getItemCount() {
        // The list is not checked for null, so the constructor must receive a non-null list; the
        // row count tracks its current size.
        return infoList.size();
    }


}
