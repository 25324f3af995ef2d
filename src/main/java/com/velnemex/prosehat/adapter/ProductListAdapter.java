/*
 * Builds the rows of a drug list: name, packaging, image, price texts, and an action button whose
 * label and target depend on price and stock. A drug with a regular price above zero gets a "BELI"
 * button that passes it to the fragment's openDialog. A drug without a price gets a "HUBUNGI CS"
 * button, which opens TanyaProSehat_Activity with the drug's name and sku and logs a tracking
 * event. An out-of-stock drug has its button replaced by an out-of-stock label, which opens the
 * product page through the fragment.
 */
package com.velnemex.prosehat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.squareup.picasso.Picasso;
import com.velnemex.prosehat.FindDrugs_List_Fragment;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.TanyaProSehat_Activity;
import com.velnemex.prosehat.model.Drug;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.HashMap;
import java.util.List;

public class ProductListAdapter extends ArrayAdapter<Drug> {

    List<Drug> drugs = null;
    FindDrugs_List_Fragment fragment = null;
    Context context = null;

    public ProductListAdapter(Context context, int resource, List<Drug> objects, FindDrugs_List_Fragment fragment) {
        super(context, resource, objects);
        this.drugs = objects;
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        // Inflate the list view item component
        DrugsListViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.finddrugs_listitem_drug, parentView, false);
            holder = new DrugsListViewHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (DrugsListViewHolder) convertView.getTag();
        }
        holder.pictureImage.setTag(String.format("%d", position));
        final Drug drug = drugs.get(position);


        holder.nameText.setText(drug.name);
        holder.packagingText.setText(drug.packaging);

        // Prescribed drugs show their icon padded and at full color, while others show a default
        // image desaturated at 0.3 alpha. Both branches reset padding and saturation because rows
        // are reused.
        if (drug.isPrescribedDrug()) {
            holder.pictureImage.setImageResource(R.drawable.icon_obat_resep);
            holder.pictureImage.setPadding(15, 15, 15, 15);
            Utilities.setImageViewSaturationAndAlpha(holder.pictureImage, 1.0f, 1.0f);
        }
        else {
            holder.pictureImage.setImageResource(R.drawable.img_obat_default);
            holder.pictureImage.setPadding(0, 0, 0, 0);
            Utilities.setImageViewSaturationAndAlpha(holder.pictureImage, 0.0f, 0.3f);
        }
        // A non-empty image URL overrides the icon chosen above. The view returns to full color,
        // and Picasso loads the picture resized to 100 by 100, showing the default image until it
        // arrives.
        if (drug.image != null && !drug.image.equals("")) {
            Utilities.setImageViewSaturationAndAlpha(holder.pictureImage, 1.0f, 1.0f);
            Picasso.with(this.context).load(drug.image).placeholder(R.drawable.img_obat_default).resize(100,100).into(holder.pictureImage);
        }




        float regularPriceFloat = drug.regularPrice;
        float priceFloat = drug.salePrice;

        // A regular price of zero or less hides all price texts and switches the button to
        // contacting support.
        if (regularPriceFloat > 0) {
            // With a sale price, the struck-through regular price is shown beside it; for example,
            // regular 50000 and sale 40000 show both, with 40000 in the main price view.
            if (priceFloat > 0) {
                double discount = Math.ceil(100 * (1 - (priceFloat / regularPriceFloat)));
                holder.discountText.setText("-" + drug.discount);
                holder.discountText.setVisibility(View.VISIBLE);

                holder.regularPriceText.setVisibility(View.VISIBLE);
                holder.regularPriceText.setText("Rp " + Utilities.formatNumber(regularPriceFloat));
                holder.regularPriceText.setPaintFlags( holder.regularPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                holder.priceText.setVisibility(View.VISIBLE);
                holder.priceText.setText("Rp " + Utilities.formatNumber(priceFloat));
            }
            else {
                // Without a sale price, only the regular price is shown, in the main price view.
                holder.regularPriceText.setVisibility(View.GONE);
                holder.discountText.setVisibility(View.GONE);

                holder.priceText.setVisibility(View.VISIBLE);
                holder.priceText.setText("Rp " + Utilities.formatNumber(regularPriceFloat));
            }

            holder.detailButton.setVisibility(View.VISIBLE);
            holder.detailButton.setText("BELI");
            // Not focusable, so the button does not take focus away from the list row.
            holder.detailButton.setFocusable(false);
            holder.detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.openDialog(drug);
                }
            });
        }
        else {
            holder.regularPriceText.setVisibility(View.GONE);
            holder.discountText.setVisibility(View.GONE);
            holder.priceText.setVisibility(View.GONE);

            holder.detailButton.setVisibility(View.VISIBLE);
            holder.detailButton.setText("HUBUNGI CS");
            holder.detailButton.setFocusable(false);
            holder.detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the support screen with the drug's name and sku, then logs the
                    // ask-product event with the same two values.
                    Intent intent = new Intent(context, TanyaProSehat_Activity.class);
                    intent.putExtra("name", drug.name);
                    intent.putExtra("sku", drug.sku);
                    context.startActivity(intent);

                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("sku", drug.sku);
                    extra.put("name", drug.name);
                    Utilities.track("CATALOG_CATEGORY_PRODUCTS_ASK_PRODUCT", extra);
                }
            });
        }

        // This runs last, so it overrides the button visibility chosen above. isStock must not be
        // null, and any value other than "N" counts as in stock.
        if (drug.isStock.equals("N")) {
            holder.detailButton.setVisibility(View.GONE);
            holder.outOfStockText.setVisibility(View.VISIBLE);
            holder.outOfStockText.setFocusable(false);
            holder.outOfStockText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.showProductPage(drug.sku);
                }
            });
        }
        else {
            holder.detailButton.setVisibility(View.VISIBLE);
            holder.outOfStockText.setVisibility(View.GONE);
        }
        return convertView;
    }

}
