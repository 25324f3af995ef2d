/*
 * Shows product filters as on/off rows whose state lives in the shared string
 * AppConstans.filter_deeplink. Each bind reads that string to decide whether a filter is on and
 * styles the row to match. Tapping the switch icon adds or removes the filter's query string and
 * rebinds all rows. Turning a filter on also reports its name to the hosting CatalogPopUpActivity,
 * so the context must be that activity.
 */
package com.velnemex.prosehat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnemex.prosehat.CatalogPopUpActivity;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.app.AppConstans;
import com.velnemex.prosehat.model.FilterProductModel;

import java.util.ArrayList;

public class PopUpFilter_Adapter extends RecyclerView.Adapter<PopUpFilter_Adapter.ViewHolder> {

    Context context;
    ArrayList<FilterProductModel> filters = new ArrayList<>();

    /**
     * Keeps the caller's list by reference; the isActive flag on these models is overwritten on
     * every bind.
     */
    public PopUpFilter_Adapter(Context c, ArrayList<FilterProductModel> s) {
        this.context = c;
        this.filters = s;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // CREATE ViewHolder
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup_list, parent, false);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {

        final FilterProductModel filter = filters.get(pos);
        holder.imgOnOff.setVisibility(View.VISIBLE);
        holder.tvName.setText(filter.name);

        // isActive is recomputed from the shared string on every bind, so that string, not the
        // model flag, decides the state.
        // A filter is on when its whole query string is one of the entries, so "&a=1" is not
        // taken as on because "&a=12" is.
        if((AppConstans.filter_deeplink + "&").contains(filter.queryString + "&")) {
            filter.isActive = true;
            holder.tvName.setTextColor(Color.parseColor("#525BA0"));
            holder.tvName.setTypeface(Typeface.DEFAULT_BOLD);
            holder.container.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.imgOnOff.setImageResource(R.drawable.switch_on);
        }else {
            filter.isActive = false;
            holder.tvName.getTextColors();
            holder.tvName.setTextColor(Color.parseColor("#9E9E9E"));
            holder.tvName.setTypeface(Typeface.DEFAULT);
            holder.container.setBackgroundColor(Color.parseColor("#FAFAFB"));
            holder.imgOnOff.setImageResource(R.drawable.switch_off);
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The switch icon is the tap target that changes a filter's state.
        holder.imgOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal example: "&a=1&b=2" with query "&a=1" becomes "&a=1&b=2&", then "&b=2&",
                // and once the trailing "&" is cut it is "&b=2".
                if(filter.isActive){
                    filter.isActive = false;
                    // Removes this filter's whole entry, and no part of a longer query string.
                    AppConstans.filter_deeplink = (AppConstans.filter_deeplink + "&").replace(filter.queryString + "&", "&").replaceFirst("&$", "");

                }else{
                    // Adds the query string as it is, with no separator inserted here, and then
                    // reports the filter to the activity for tracking.
                    AppConstans.filter_deeplink = AppConstans.filter_deeplink +filter.queryString;
                    filter.isActive = true;
                    ((CatalogPopUpActivity)context).trackingFilter(filter.name);
                }

                // Rebinding re-reads filter_deeplink for every row, so all switches reflect the
                // updated string.
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Holds one filter row: container for the background, tvName for the label and imgOnOff for
     * the switch image.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        TextView tvName;
        ImageView imgOnOff;

        ViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.cv);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            imgOnOff = (ImageView) itemView.findViewById(R.id.imgOnOF);
        }

    }
}
