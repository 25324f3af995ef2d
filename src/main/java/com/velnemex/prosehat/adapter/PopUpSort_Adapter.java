/*
 * Shows sort options in a RecyclerView, one row per FilterProductModel. The option whose
 * queryString equals the static AppConstans.sort_deeplink is highlighted with bold text, a fixed
 * text color and a white background. Tapping a row writes that option's queryString into
 * AppConstans.sort_deeplink and then calls trackingSort and closeActivity on the context. That
 * context must therefore be a CatalogPopUpActivity. The chosen sort lives only in that shared
 * static field, so later readers see the option tapped last.
 */
package com.velnemex.prosehat.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnemex.prosehat.CatalogPopUpActivity;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.app.AppConstans;
import com.velnemex.prosehat.model.FilterProductModel;

import java.util.ArrayList;

public class PopUpSort_Adapter extends RecyclerView.Adapter<PopUpSort_Adapter.ViewHolder> {
    ArrayList<FilterProductModel> filterProductList = new ArrayList<>();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout cardView;
        TextView nameTextView;
        /**
         * Captured from the freshly inflated layout, so a recycled row that was highlighted can be
         * reset to the layout's own colors.
         */
        ColorStateList defaultTextColors;

        ViewHolder(View v) {
            super(v);
            cardView = (LinearLayout)itemView.findViewById(R.id.cv);
            nameTextView = (TextView)itemView.findViewById(R.id.tvName);
            defaultTextColors = nameTextView.getTextColors();
        }

    }

    public  PopUpSort_Adapter(Context context, ArrayList<FilterProductModel> filterProductList) {
        this.context = context;
        this.filterProductList = filterProductList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_popup_list, viewGroup, false);
        ViewHolder vh = new ViewHolder(itemView);
        return vh;
    }

    @Override
    public int getItemCount() {
        return filterProductList.size();
    }


    Context context;
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        final FilterProductModel filterProduct = filterProductList.get(i);

        viewHolder.nameTextView.setText(filterProduct.name);

        // Both branches set text color, typeface and background because rows are recycled; leaving
        // one out would carry a highlight over to another option. A null queryString throws here.
        if(filterProduct.queryString.equals(AppConstans.sort_deeplink)) {
            viewHolder.nameTextView.setTextColor(Color.parseColor("#525BA0"));
            viewHolder.nameTextView.setTypeface(Typeface.DEFAULT_BOLD);
            viewHolder.cardView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        else {
            ColorStateList colors;
            colors = viewHolder.defaultTextColors;
            viewHolder.nameTextView.setTextColor(colors);
            viewHolder.nameTextView.setTypeface(Typeface.DEFAULT);
            viewHolder.cardView.setBackgroundColor(Color.parseColor("#FAFAFB"));
        }

        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before closeActivity, so the new sort value is already stored when the
                // activity goes away.
                AppConstans.sort_deeplink = filterProduct.queryString;
                ((CatalogPopUpActivity)context).trackingSort(filterProduct.name);
                ((CatalogPopUpActivity)context).closeActivity();
            }
        });
    }

}
