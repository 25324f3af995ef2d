/*
 * Lists product categories as single-choice rows keyed by the shared
 * AppConstans.kategori_deeplink. The row whose deeplink equals that string is drawn bold on white,
 * and every other row gets the normal style. Tapping a row makes its deeplink the current one,
 * clears the shared filter and sort strings, reports the name to the hosting CatalogPopUpActivity
 * and closes it, so the context must be that activity.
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
import com.velnemex.prosehat.model.CategoryProductModel;

import java.util.ArrayList;

public class PopUpKategori_Adapter extends RecyclerView.Adapter<PopUpKategori_Adapter.ViewHolder> {

    Context context;
    ArrayList<CategoryProductModel> categories = new ArrayList<>();

    public PopUpKategori_Adapter(Context c, ArrayList<CategoryProductModel> s) {
        this.context = c;
        this.categories = s;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // CREATE ViewHolder
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup_list, parent, false);
        return new ViewHolder(itemLayoutView);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {

        final CategoryProductModel category = categories.get(pos);
        holder.tvName.setText(category.name);

        // Calls equals on the category's deeplink, so a null deeplink throws NullPointerException;
        // a match marks the current category.
        if(category.deeplink.equals(AppConstans.kategori_deeplink)){
            holder.tvName.setTextColor(Color.parseColor("#525BA0"));
            holder.tvName.setTypeface(Typeface.DEFAULT_BOLD);
            holder.container.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else{
            // Restores the colors saved when the holder was built, since a recycled holder may
            // still carry the highlight color.
            ColorStateList textColors = holder.defaultTextColors;
            holder.tvName.setTextColor(textColors);
            holder.tvName.setTypeface(Typeface.DEFAULT);
            holder.container.setBackgroundColor(Color.parseColor("#FAFAFB"));
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a category resets filter and sort to empty, so filters picked under the
                // previous category do not carry over.
                AppConstans.kategori_deeplink = category.deeplink;
                AppConstans.filter_deeplink = "";
                AppConstans.sort_deeplink = "";

                ((CatalogPopUpActivity)context).trackingKategori(category.name);
                ((CatalogPopUpActivity)context).closeActivity();
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        TextView tvName;
        /**
         * Captured from the layout before any bind changes the text color, giving the style to
         * return to.
         */
        ColorStateList defaultTextColors;

        ViewHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.cv);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            defaultTextColors = tvName.getTextColors();
        }

    }
}
