/*
 * Renders cart rows through an ArrayAdapter and reuses each row view through a CartListViewHolder
 * stored in the view's tag. Each row starts with a grey, faded picture that gets its full colour
 * back and loads the drug image only when Utilities.isOnline() is true. Quantity, packaging and
 * prices are worked out for each row. A tap on remove, or a row without drug data, is reported by
 * position to the Cart_Activity passed in.
 */
package com.velnemex.prosehat.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.squareup.picasso.Picasso;
import com.velnemex.prosehat.Cart_Activity;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.model.Cart;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.List;

public class CartListAdapter extends ArrayAdapter<Cart.CartItem> {
    /**
     * The same list given to the superclass; getView reads it directly by position.
     */
    List<Cart.CartItem> items = null;
    Context context = null;
    /**
     * Both callbacks cast this to Cart_Activity, so the constructor has to receive that activity.
     */
    Activity activity = null;

    public CartListAdapter(Context context, int textViewResourceId,
                           List<Cart.CartItem> objects, Activity activity) {
        super(context, textViewResourceId, objects);
        this.items = objects;
        this.activity = activity;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CartListViewHolder wrapper;
        // A new row is inflated and its holder stored in the tag only when there is no view to
        // reuse; a recycled view brings its holder back through getTag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.cart_listitem_drug, parent, false);
            wrapper = new CartListViewHolder(view);

            view.setTag(wrapper);
        } else {
            wrapper = (CartListViewHolder) view.getTag();
        }

        Cart.CartItem item;
        item = items.get(position);

        // Saturation 0 with alpha 0.3 gives the grey, faded look. It is applied first on every
        // bind, so a reused view from an online row does not keep its full colour when the new row
        // is offline or has no drug.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        wrapper.pictureImage.setColorFilter(filter);
        wrapper.pictureImage.setAlpha((float) 0.3);
        wrapper.pictureImage.setTag("" + position);

        if (item != null && item.drug != null) {
            // normal view
            if (Utilities.isOnline()) {
                // Saturation 1 brings back the original colours, and alpha 1 removes the fade.
                ColorMatrix matrix2 = new ColorMatrix();
                matrix2.setSaturation(1);

                ColorMatrixColorFilter filter2 = new ColorMatrixColorFilter(matrix2);
                wrapper.pictureImage.setColorFilter(filter2);
                wrapper.pictureImage.setAlpha((float) 1);

                Log.e(this.context.toString(), "this is picture " + item.drug.image);
                // Picasso errors are logged and the default picture is shown, so the row still shows its text.
                try {
                    Picasso.with(this.context).load(item.drug.image).placeholder(R.drawable.img_obat_default).into(wrapper.pictureImage);
                } catch (Throwable t) {
                    Log.e(this.context.toString(), "picture load failed " + item.drug.image, t);
                    // Cancelling the request stops a late load from replacing the default picture
                    // that is set next.
                    Picasso.with(this.context).cancelRequest(wrapper.pictureImage);
                    wrapper.pictureImage.setImageResource(R.drawable.img_obat_default);
                }
            } else {
                // Offline, cancelling any request still pending from this view's earlier row stops
                // that picture from landing on this row.
                Picasso.with(this.context).cancelRequest(wrapper.pictureImage);
                wrapper.pictureImage.setImageResource(R.drawable.img_obat_default);
            }

            wrapper.nameText.setText(item.drug.name);
            // With packaging that is not blank this shows "<qty>x <packaging>" as HTML, with the
            // text from "@" on in small grey font. For example, qty 2 and "Box @10 strip" give "2x
            // Box " followed by a small grey "@10 strip". Null or blank packaging gives "2 pcs".
            wrapper.qtyText.setText(item.drug.packaging != null && !item.drug.packaging.trim().equals("") ? Html.fromHtml(item.qty + "x " + (item.drug.packaging.contains("@") ? item.drug.packaging.replace("@", "<font color='#656565'><small>@") + "</small></font>" : item.drug.packaging)) : item.qty + " pcs");
            // Both totals are the unit price times the quantity, worked out as floats.
            float regularPrice = (item.drug.regularPrice * (float) item.qty);
            float price = (item.drug.salePrice * (float) item.qty);
            // A positive sale total shows the regular total struck through next to the sale total;
            // for example, regular 10000 and sale 8000 with qty 2 show 20000 struck through and
            // 16000. A sale price of 0 shows only the regular total, in priceText.
            if (price > 0) {
                wrapper.regularPriceText.setVisibility(View.VISIBLE);
                wrapper.regularPriceText.setText("Rp " + Utilities.formatNumber(regularPrice));
                // ORs the strike-through flag into the text's existing paint flags.
                wrapper.regularPriceText.setPaintFlags(wrapper.regularPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                wrapper.priceText.setText("Rp " + Utilities.formatNumber(price));
            } else {
                wrapper.regularPriceText.setVisibility(View.GONE);
                wrapper.priceText.setText("Rp " + Utilities.formatNumber(regularPrice));
            }

            // A focusable button inside a ListView row would take focus away from the row, so it
            // is turned off to keep the row clickable.
            wrapper.removeButton.setFocusable(false);
            // The listener captures this row's position and passes it to the activity's remove
            // handler.
            wrapper.removeButton
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((Cart_Activity) activity).onRemoveCartItem(position);
                        }
                    });

            view.setVisibility(View.VISIBLE);
        } else {
            // A row with no item or no drug shows a toast and asks the activity to remove that
            // position, and this happens on each getView call for the row.
            Utilities.toast(this.context, this.context.getResources().getString(R.string.produk_is_empty));
            view.setVisibility(View.VISIBLE);
            ((Cart_Activity) activity).onRemoveCartItemNoData(position);
        }
        return view;
    }
}
