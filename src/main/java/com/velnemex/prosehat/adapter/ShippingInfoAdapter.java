/*
 * Binds a list of ShippingInfo entries to RecyclerView rows, each showing a title and a content
 * text. onCreateViewHolder inflates a row and MyViewHolder looks up both text views once;
 * onBindViewHolder fills them by position from the list passed to the constructor.
 */
package com.velnemex.prosehat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnemex.prosehat.R;
import com.velnemex.prosehat.model.ShippingInfo;

import java.util.ArrayList;

public class ShippingInfoAdapter extends RecyclerView.Adapter<ShippingInfoAdapter.MyViewHolder>{
    public Context context;
    private ArrayList<ShippingInfo> shippingList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle, tvContent;
        public MyViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.txtDeliveryEstimates);
            tvContent = (TextView)view.findViewById(R.id.txtDeliveryDescription);
        }
    }

    public ShippingInfoAdapter(Context context, ArrayList<ShippingInfo> shippingList) {
        this.context=context;
        // The list is stored as given, not copied, so the caller's later changes show after a
        // notify call.
        this.shippingList = shippingList;
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(com.velnemex.prosehat.R.layout.item_shipping_info_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ShippingInfo sInfo=shippingList.get(position);
        // Visibility is reset before each check because a recycled holder may have had the view
        // hidden; an empty title or content hides its view instead of leaving a blank line.
        holder.tvTitle.setVisibility(View.VISIBLE);
        if(!sInfo.title.equals(""))
            holder.tvTitle.setText(sInfo.title);
        else
            holder.tvTitle.setVisibility(View.GONE);

        holder.tvContent.setVisibility(View.VISIBLE);
        if(!sInfo.content.equals(""))
            holder.tvContent.setText(sInfo.content);
        else
            holder.tvContent.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return shippingList.size();
    }
}
