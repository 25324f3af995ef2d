/*
 * Caches the text views, remove button and picture of one cart row, so CartListAdapter looks them
 * up only once per inflated view.
 */
package com.velnemex.prosehat.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnemex.prosehat.R;

class CartListViewHolder {
    TextView nameText = null;
    TextView qtyText = null;
    TextView regularPriceText = null;
    TextView priceText = null;
    ImageButton removeButton = null;
    ImageView pictureImage = null;

    /**
     * Looks up each view by its ID in the inflated cart_listitem_drug row; any ID the layout lacks
     * leaves its field null.
     */
    CartListViewHolder(View base) {
        this.nameText = (TextView) base.findViewById(R.id.list_cart_txtName);
        this.qtyText = (TextView) base.findViewById(R.id.list_cart_txtQty);
        this.regularPriceText = (TextView) base.findViewById(R.id.list_cart_txtRegularPrice);
        this.priceText = (TextView) base.findViewById(R.id.list_cart_txtPrice);
        this.removeButton = (ImageButton) base.findViewById(R.id.list_cart_btnRemove);
        this.pictureImage = (ImageView) base.findViewById(R.id.ivPicture);
    }
}
