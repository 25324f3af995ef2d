/*
 * Caches the views of one drug list row, found by id in the row passed to the constructor. An
 * adapter can keep it as the row's tag and skip repeated lookups when the row is reused. It holds
 * no binding logic, and any id missing from the row layout leaves its field null.
 */
package com.velnemex.prosehat.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnemex.prosehat.R;

class DrugsListViewHolder {
    TextView nameText;
    TextView packagingText;
    TextView priceText;
    TextView regularPriceText;
    Button detailButton;
    ImageView pictureImage;
    TextView discountText;
    TextView outOfStockText;

    DrugsListViewHolder(View v) {

        nameText = (TextView) v.findViewById(R.id.list_meds_txtName);
        packagingText = (TextView) v.findViewById(R.id.list_meds_txtPackaging);
        priceText = (TextView) v.findViewById(R.id.list_meds_txtPrice);
        regularPriceText = (TextView) v.findViewById(R.id.list_meds_txtRegularPrice);
        detailButton = (Button) v.findViewById(R.id.list_meds_btnGetDetail);
        pictureImage = (ImageView) v.findViewById(R.id.ivPicture);
        discountText = (TextView) v.findViewById(R.id.tvDiscountProducts);
        outOfStockText = (TextView) v.findViewById(R.id.tvStokHabis);
    }
}
