/*
 * Lists the saved addresses so the user can pick one, with one card per list entry and no header,
 * so each adapter position equals its list index. Each bind replaces the sliding panel listener,
 * loads a static map image for the address coordinates, fills in the text fields and marks the
 * default address. Tapping the card or the select button passes the model id to the hosting
 * AddressList_Activity, and the edit icon opens AddressNew_Activity in "update" mode with the
 * model attached.
 */
package com.velnemex.prosehat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.velnemex.prosehat.AddressList_Activity;
import com.velnemex.prosehat.AddressNew_Activity;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.model.Address_Model;

import java.util.ArrayList;

public class AddressList_Adapter extends RecyclerView.Adapter<AddressList_Adapter.ViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list, which is then read directly
     * by position.
     */
    ArrayList<Address_Model> addresses = new ArrayList<>();
    /**
     * Both select handlers cast this to AddressList_Activity, so the adapter has to be created
     * with that activity as its context.
     */
    Context context;

    public AddressList_Adapter(Context context, ArrayList<Address_Model> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout cardView;
        RelativeLayout arrowBackground;
        ImageView arrowImage;
        ImageView mapImage;
        RelativeLayout editIcon;
        TextView titleText, nameText, phoneText, addressText, defaultText;
        SlidingUpPanelLayout slidingLayout;
        /**
         * The listener added in the last bind, kept so the next bind on a recycled holder can
         * remove it; it is null until the first bind.
         */
        SlidingUpPanelLayout.PanelSlideListener panelSlideListener;
        Button selectButton;

        ViewHolder(View itemView) {
            super(itemView);

            cardView = (RelativeLayout) itemView.findViewById(R.id.cv);
            arrowBackground = (RelativeLayout) itemView.findViewById(R.id.bg_arrow);
            arrowImage = (ImageView) itemView.findViewById(R.id.img_arrow);
            slidingLayout = (SlidingUpPanelLayout) itemView.findViewById(R.id.sliding_layout);
            mapImage = (ImageView) itemView.findViewById(R.id.img_map);
            editIcon = (RelativeLayout) itemView.findViewById(R.id.img_edit);
            titleText = (TextView) itemView.findViewById(R.id.tvTitle);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            phoneText = (TextView) itemView.findViewById(R.id.tvPhone);
            addressText = (TextView) itemView.findViewById(R.id.tvAddress);
            defaultText = (TextView) itemView.findViewById(R.id.tvDefault);
            selectButton = (Button) itemView.findViewById(R.id.btn_pilih);

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_address_list, parent, false);

        return new AddressList_Adapter.ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // On a holder's first bind panelSlideListener is still null. Later binds remove the
        // previous listener, so each panel keeps just one.
        holder.slidingLayout.removePanelSlideListener(holder.panelSlideListener);
        holder.panelSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Log.i("TAG", "onPanelStateChanged " + newState);

                // COLLAPSED shows the up arrow, and every other panel state shows the down arrow.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    holder.arrowImage.setImageResource(R.drawable.icon_arrow_up_white);
                } else {
                    holder.arrowImage.setImageResource(R.drawable.icon_arrow_down_white);
                }

            }
        };
        holder.slidingLayout.addPanelSlideListener(holder.panelSlideListener);


        // Tapping the faded area outside the panel collapses it again.
        holder.slidingLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        // An anchor point of 1.0f puts the anchor at the fully expanded position.
        holder.slidingLayout.setAnchorPoint(1.0f);

        final Address_Model model = addresses.get(position);

        // A Google static map request centred on the model's lat,lng at zoom 16 and 700x400 in
        // size, loaded into mapImage with Glide.
        String urlMap = "http://maps.google.com/maps/api/staticmap?center=" +
                model.lat + "," + model.lng + "&zoom=16" +
                "&size=" + 700 + "x" + 400 + "" +
                "&sensor=true";

        Glide.with(context)
                .load(urlMap)
                .into(holder.mapImage);

        holder.titleText.setText(model.name);
        holder.nameText.setText(model.receiver);
        holder.phoneText.setText(model.phone);
        holder.addressText.setText(model.address);

        // Only the default address shows its label and gets the other arrow colour. The else
        // branch resets both because holders are reused for other addresses.
        if (model.default_) {
            holder.defaultText.setVisibility(View.VISIBLE);
            holder.arrowBackground.setBackgroundColor(Color.parseColor("#8C2196F3"));
        } else {
            holder.defaultText.setVisibility(View.GONE);
            holder.arrowBackground.setBackgroundColor(Color.parseColor("#8CB3B3B3"));
        }

        // The card click and the select button both hand the same model id to selectAddress.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AddressList_Activity) context).selectAddress(model.id);
            }
        });

        holder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the form in "update" mode with the whole model as a Serializable under
                // "data_address".
                Intent intent = new Intent(context, AddressNew_Activity.class);
                Bundle b = new Bundle();
                b.putString("status_page", "update");
                b.putSerializable("data_address", model);
                intent.putExtras(b);
                context.startActivity(intent);
            }
        });

        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AddressList_Activity) context).selectAddress(model.id);
            }
        });

    }

}
