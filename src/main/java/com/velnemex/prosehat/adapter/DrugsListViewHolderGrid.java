/*
 * Caches the name, price, discount and picture views of one grid cell; GridRelatedProductsAdapter
 * keeps it as the cell's tag and reuses it when a cell view is recycled.
 */
package com.velnemex.prosehat.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnemex.prosehat.R;

class DrugsListViewHolderGrid {
    TextView nameText;
    TextView regularPriceText;
    TextView salePriceText;
    ImageView pictureImage;
    TextView discountText;

    DrugsListViewHolderGrid(View v) {
        discountText = (TextView) v.findViewById(R.id.tvDiscount);

        nameText = (TextView) v.findViewById(R.id.tvDrugsName);
        regularPriceText = (TextView) v.findViewById(R.id.tvRegularPrice);
        salePriceText = (TextView) v.findViewById(R.id.tvSalePrice);
        pictureImage = (ImageView) v.findViewById(R.id.imgDrugs);
    }
}
