/*
 * Binds order records to ListView rows, one row per order. getView inflates a row only when no
 * recycled view is given, keeps an OrderListViewHolder in the row's tag, and fills in the number,
 * price, date, item names and a coloured status line from the order's details. Subscription orders
 * get their own heading and a next-delivery date in place of a status title. The status view's
 * original pixel text size is kept in a field, so each bind can undo the smaller size set for
 * subscriptions.
 */
package com.velnemex.prosehat.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.velnemex.prosehat.R;
import com.velnemex.prosehat.model.Order;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

public class OrderListAdapter_ extends ArrayAdapter<Order> {
    /**
     * The same list handed to the superclass; getView reads each position's order from it.
     */
    List<Order> orders;
    /**
     * Status text size in pixels, read from the first freshly inflated row; every bind resets the
     * status view to it.
     */
    private float statusTextSize;
    public OrderListAdapter_(Context context, int resource, List<Order> objects) {
        super(context, resource, objects);
        orders = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderListViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.orderlist_listitem_order, parent, false);
            holder = new OrderListViewHolder(convertView);
            // Read before any bind changes the size, so it holds the layout's own value.
            statusTextSize = holder.status.getTextSize();
            convertView.setTag(holder);
        } else {
            holder = (OrderListViewHolder) convertView.getTag();
        }

        Order order = orders.get(position);

        // Subscription orders show a fixed title, no price, and the subscription order time
        // instead of an id and transaction time.
        if (order.details.status.equalsIgnoreCase("subscription")) {
            holder.plusMinusImage.setVisibility(View.GONE);
            holder.orderNumber.setText("Pesanan Langganan");
            holder.price.setText("");
            holder.date.setText("Dipesan pada " + Utilities.formatDateByLocale(order.details.subscriptionOrderedAt, "d MMMM yyyy"));
            holder.plusMinusImage.setVisibility(View.GONE);
        } else {
            // A recycled row may have had the image hidden for a subscription or item-less order,
            // so it is shown again.
            holder.plusMinusImage.setVisibility(View.VISIBLE);
            holder.orderNumber.setText("#" + order.details.purchaseOrderId);
            if (order.items != null && order.items.size() != 0) {
                // orders still awaiting verification show the total including the default shipping fee
                if ((order.details.shippingFee != null && order.details.shippingFee > 0) ||
                        Arrays.asList("order-verify", "order-invalid", "order-valid", "stock-available", "stock-empty").indexOf(order.details.status) == -1) {
                    // Taken when a positive fee is recorded or the status is past the five
                    // pre-verification states: paid with no fee shows the bare total, order-verify
                    // with a null fee goes to the bold branch.
                    holder.price.setText(" Rp " + Utilities.formatNumber(order.details.total.floatValue()));
                    // The weight is set in both branches because a recycled row may come from the
                    // other case.
                    holder.price.setTypeface(null, Typeface.NORMAL);
                } else {
                    holder.price.setText(" Rp " + Utilities.formatNumber(order.details.total.floatValue() + Utilities.getDefaultShippingFee()) + " ");
                    holder.price.setTypeface(null, Typeface.BOLD);
                }
            } else {
                // Orders without items show no price, whatever their fee or status.
                holder.price.setText("");
            }
            holder.date.setText("Dipesan pada " + Utilities.formatDateByLocale(order.details.transactionTime, "d MMMM yyyy"));
        }

        String itemsList = "";
        if (order.items != null && order.items.size() > 0) {
            for (Order.OrderItem i : order.items) {
                itemsList += i.name + ", ";
            }
            // Drops the last separator: names A and B build "A, B, " and become "A, B".
            itemsList = itemsList.substring(0,itemsList.length() - 2);
        } else {
            // Item-less orders show italic placeholder text and hide the expand image; item names
            // also pass through Html.fromHtml, so any markup in a name is rendered.
            itemsList = "<i>Foto Resep</i>";
            holder.plusMinusImage.setVisibility(View.GONE);
        }

        holder.itemList.setText(Html.fromHtml(itemsList));

        convertView.setVisibility(View.VISIBLE);

        String statusTitle;
        // Unknown status codes get an empty title, leaving only the prefix.
        switch (order.details.status) {
            case "order-verify":
                statusTitle = "Verifikasi Pesanan";
                break;
            case "order-valid":
                statusTitle = "Pesanan Valid";
                break;
            case "order-invalid":
                statusTitle = "Pesanan Tidak Valid";
                break;
            case "stock-available":
                statusTitle = "Stok Tersedia";
                break;
            case "stock-empty":
                statusTitle = "Stok Belum Tersedia";
                break;
            case "order-conf":
                statusTitle = "Konfirmasi Pemesanan";
                break;
            case "cancelled-user":
                statusTitle = "Pesanan Dibatalkan";
                break;
            case "waiting-payment":
                statusTitle = "Menunggu Pembayaran";
                break;
            case "payment-conf":
                statusTitle = "Konfirmasi Pembayaran";
                break;
            case "paid":
                statusTitle = "Pembayaran Diterima";
                break;
            case "cancelled-nopay":
                statusTitle = "Pesanan Dibatalkan";
                break;
            case "making":
                statusTitle = "Pengemasan";
                break;
            case "en-route":
                statusTitle = "Pengiriman";
                break;
            case "returned":
                statusTitle = "Retur";
                break;
            case "completed":
                statusTitle = "Pesanan Diterima";
                break;
            case "refunded":
                statusTitle = "Dana Telah Dikembalikan";
                break;
            case "making-cod":
                statusTitle = "Pengemasan";
                break;
            default:
                statusTitle = "";
                break;

        }
        // The captured pixel size is restored first, since a recycled row may still carry size 13
        // from a subscription row.
        holder.status.setTextSize(TypedValue.COMPLEX_UNIT_PX, statusTextSize);
        // Cancelled, invalid, out-of-stock and returned orders show red; making is green and
        // completed is blue.
        if (order.details.status.equals("cancelled-user") || order.details.status.equals("cancelled-nopay") || order.details.status.equals("order-invalid") || order.details.status.equals("stock-empty")|| order.details.status.equals("returned")) {
            holder.status.setText(Html.fromHtml("STATUS : <font color='#fc0606'>" + statusTitle + "</font>"));
        } else if (order.details.status.equals("making")) {
            holder.status.setText(Html.fromHtml("STATUS : <font color='#97c75e'>" + statusTitle + "</font>"));
        } else if (order.details.status.equals("completed")) {
            holder.status.setText(Html.fromHtml("STATUS : <font color='#3ba2f3'>" + statusTitle + "</font>"));
        } else if (order.details.status.equals("subscription")) {

            DateTime transactionTime = new DateTime(order.details.subscriptionOrderedAt);
            // Next delivery is the subscription order time plus the interval in days, so an
            // interval of 14 shows the date two weeks after ordering.
            DateTime deliveryDate = transactionTime.plusDays(order.details.subscriptionInterval);
            holder.status.setText(Html.fromHtml("Pengiriman Selanjutnya: <font color='#000000'>" + Utilities.formatDateByLocale(deliveryDate.toDate(), "d MMM yyyy") + "</font>"));
            // The one-argument setTextSize is in scaled pixels, unlike the pixel reset above.
            holder.status.setTextSize(13);
        } else {
            holder.status.setText("STATUS : " + statusTitle);
        }

        // A focusable button inside a ListView row keeps the row from getting item clicks.
        holder.checkButton.setFocusable(false);

        return convertView;
    }
}
