/*
 * Fills a grid of related drugs, each cell showing a name, a price block and a picture. Cells are
 * recycled through convertView, with a DrugsListViewHolderGrid kept as the tag. Because of this,
 * each branch below sets visibility and image state explicitly, undoing what an earlier drug left
 * in the cell. Prices come from regularPrice and salePrice, and pictures are loaded by Picasso.
 */
package com.velnemex.prosehat.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.squareup.picasso.Picasso;
import com.velnemex.prosehat.InfoKesehatanDetailActivity;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.model.Drug;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.List;

public class GridRelatedProductsAdapter extends ArrayAdapter<Drug>{

    List<Drug> drugs;
    private Context mContext;

    InfoKesehatanDetailActivity activity;

    public GridRelatedProductsAdapter(Context context, int textViewResourceId, List<Drug> drugs, InfoKesehatanDetailActivity activity) {
        super(context, textViewResourceId, drugs);
        this.drugs = drugs;
        this.activity = activity;
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        DrugsListViewHolderGrid holder;

        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.custom_grid_related_products, parent, false);

            holder = new DrugsListViewHolderGrid(v);
            v.setTag(holder);
        }else{
            holder = (DrugsListViewHolderGrid)v.getTag();
        }

        final Drug d = drugs.get(position);

        float f_regular = d.regularPrice;
        float f_sale = d.salePrice;

        holder.nameText.setText(d.name);


        // There are three price cases. A regular price of 0 or less hides all price text. A
        // regular price above 0 with a sale price above 0 shows a discount. A regular price above
        // 0 without a sale price shows the regular price in the sale slot.
        if (f_regular > 0){

            if (f_sale > 0){

                // The discount percent is rounded up; for example, regular 3000 and sale 2000 give
                // (1 - 0.667) × 100 ≈ 33.3, shown as "-34%".
                float pp = ((1 - (f_sale / f_regular)) * 100);
                int ppp = (int) Math.ceil(pp);

                holder.discountText.setVisibility(View.VISIBLE);
                holder.discountText.setText("-" + ppp + "%");
                holder.regularPriceText.setVisibility(View.VISIBLE);
                holder.regularPriceText.setText("Rp " + Utilities.formatNumber(f_regular));
                // The strike-through flag is ORed in, so the view's other paint flags are kept.
                holder.regularPriceText.setPaintFlags(holder.regularPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                holder.salePriceText.setVisibility(View.VISIBLE);
                holder.salePriceText.setText("Rp " + Utilities.formatNumber(f_sale));

            } else {

                holder.regularPriceText.setVisibility(View.GONE);
                holder.discountText.setVisibility(View.GONE);

                holder.salePriceText.setVisibility(View.VISIBLE);
                holder.salePriceText.setText("Rp " + Utilities.formatNumber(f_regular));

            }

        }else{
            holder.discountText.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the layout space of the price lines.
            holder.regularPriceText.setVisibility(View.INVISIBLE);
            holder.salePriceText.setVisibility(View.INVISIBLE);
        }

        if (d.image != null && !d.image.equals("")) {
            // Full saturation and alpha are restored because a recycled cell may still be greyed
            // from a drug without an image.
            Utilities.setImageViewSaturationAndAlpha(holder.pictureImage, 1f, 1f);

            Picasso.with(mContext)
                    .load(d.image)
                    .placeholder(R.drawable.img_obat_default)
                    .into(holder.pictureImage);
        } else {
            // With no image, the default picture is shown greyed and faded.
            Utilities.setImageViewSaturationAndAlpha(holder.pictureImage,0f, 0.3f);
            holder.pictureImage.setImageResource(R.drawable.img_obat_default);
        }

        return v;
    }
}
