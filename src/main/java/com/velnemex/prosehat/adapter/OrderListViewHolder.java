/*
 * Holds the views of one ListView order row. They are found once by id when the row is inflated.
 * The list adapter stores the holder as the row's tag and reuses it on each later bind.
 */
package com.velnemex.prosehat.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnemex.prosehat.R;

class OrderListViewHolder {
    TextView orderNumber, date, price, status;
    Button checkButton, buyButton;
    ImageView plusMinusImage;
    TextView itemList;

    /**
     * Any id missing from the inflated layout leaves that field null.
     */
    OrderListViewHolder(View v) {
        orderNumber = (TextView) v.findViewById(R.id.list_order_txtOrderNumber);
        date = (TextView) v.findViewById(R.id.list_order_txtDate);
        price = (TextView) v.findViewById(R.id.list_order_txtPrice);
        status = (TextView) v.findViewById(R.id.list_order_txtStatus);
        checkButton = (Button) v.findViewById(R.id.list_order_btnCheck);
        buyButton = (Button) v.findViewById(R.id.list_order_btnPesan);
        plusMinusImage = (ImageView) v.findViewById(R.id.imgPlusMinus);
        itemList = (TextView) v.findViewById(R.id.list_txtItem);
    }
}
