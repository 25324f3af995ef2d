/*
 * Builds category list rows for a BaseAdapter, choosing a banner layout or a plain name layout
 * from each model's isBanner flag. Banner rows load their image and arrow with Glide and apply
 * background and text colours taken from strings in the model, while plain rows show only the
 * name. A fresh view is inflated on every getView call, whatever convertView holds.
 */
package com.velnemex.prosehat.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.model.CategoryProductModel;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {

    /**
     * Created on the first getView call from the activity's inflater service, then reused.
     */
    LayoutInflater inflater;
    Activity activity;
    ArrayList<CategoryProductModel> categories;

    public CategoryAdapter(Activity activity, ArrayList<CategoryProductModel> categories) {
        this.activity = activity;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return this.categories.size();
    }

    @Override
    public Object getItem(int position) {
        return this.categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Each position picks its own layout, so banner and plain rows can be mixed in any order.
        if (categories.get(position).isBanner) {
            view = inflater.inflate(R.layout.category_obat_list_banner, null);

            ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
            RelativeLayout rlList = (RelativeLayout) view.findViewById(R.id.rlList);
            TextView tvLabel = (TextView) view.findViewById(R.id.tvlabel);
            ImageView imgArrow = (ImageView) view.findViewById(R.id.arrow);

            // Banner names are parsed as HTML, while plain rows show the name as plain text.
            tvLabel.setText(Html.fromHtml(categories.get(position).name));

            // override(104, 77) has Glide resize the icon to 104x77 pixels.
            Glide.with(activity)
                    .load(categories.get(position).image)
                    .override(104, 77)
                    .into(imgIcon);

            Glide.with(activity)
                    .load(categories.get(position).arrow)
                    .into(imgArrow);

            // parseColor throws on a string it cannot parse, and the empty catch then keeps the
            // layout's own colours. If the background string fails, the text colour is skipped
            // too, because both are set in one try.
            try {
                rlList.setBackgroundColor(Color.parseColor(categories.get(position).bgColor));
                tvLabel.setTextColor(Color.parseColor(categories.get(position).txtColor));
            } catch (Throwable e) {
            }

        } else {
            view = inflater.inflate(R.layout.category_obat_list, null);

            TextView itemCategoryName = (TextView) view.findViewById(R.id.itemCategoryName);
            itemCategoryName.setText(categories.get(position).name);
        }

        return view;
    }
}
