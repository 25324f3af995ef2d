/*
 * Binds order records to RecyclerView cards that show the order id, date, total, item names, a
 * coloured status line and one or two buttons. onCreateViewHolder inflates a card, and its
 * ViewHolder looks up the views once. onBindViewHolder then sets the card's texts and buttons on
 * each bind, because RecyclerView reuses holders for other positions. The price and status rules
 * match the ListView adapter. Which buttons appear depends on whether the order has reached a
 * final state. Each holder keeps its own original status text size, so a bind can undo the smaller
 * size set for subscriptions.
 */
package com.velnemex.prosehat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnemex.prosehat.R;
import com.velnemex.prosehat.model.Order;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

public class OrderListDummy_Adapter  extends RecyclerView.Adapter<OrderListDummy_Adapter.ViewHolder>{
    Context context;
    /**
     * The empty list is replaced by the constructor's list; getItemCount and onBindViewHolder both
     * read that replacement.
     */
    List<Order> orders = new ArrayList<>();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView orderId;
        TextView date;
        TextView total;
        TextView status;
        float statusTextSize;
        TextView itemList;
        Button actionButton, buyButton;
        LinearLayout cardView;
        ViewHolder(View itemView) {
            super(itemView);
            cardView = (LinearLayout) itemView.findViewById(R.id.cv);
            orderId = (TextView) itemView.findViewById(R.id.tv_order_id);
            date = (TextView) itemView.findViewById(R.id.tv_date);
            total = (TextView)itemView.findViewById(R.id.tv_total_order);
            status = (TextView)itemView.findViewById(R.id.tv_status);
            // Captured per holder, before any bind alters it, so each card can return to the
            // layout's pixel size.
            statusTextSize = status.getTextSize();
            itemList = (TextView)itemView.findViewById(R.id.list_txtItem);
            actionButton = (Button)itemView.findViewById(R.id.btn_action);
            buyButton = (Button)itemView.findViewById(R.id.btn_pesan);
        }
    }

    public OrderListDummy_Adapter(Context ctx, List<Order> orders) {
        context = ctx;
        this.orders = orders;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the card to the parent itself; the
        // parent is still passed so layout params are built for it.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_orderlist, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {
        // Each text below is set on every path, since a reused holder still shows the previous
        // order's values.
        final Order order = orders.get(i);

        // Subscription orders show a fixed heading, no total, and the subscription order time.
        if (order.details.status.equalsIgnoreCase("subscription")) {
            holder.orderId.setText("Pesanan Langganan");
            holder.total.setText("");
            holder.date.setText("Dipesan pada " + Utilities.formatDateByLocale(order.details.subscriptionOrderedAt, "d MMMM yyyy"));
        } else {
            holder.orderId.setText("#" + order.details.purchaseOrderId);
            if (order.items != null && order.items.size() != 0) {
                // orders still awaiting verification show the total including the default shipping fee
                if ((order.details.shippingFee != null && order.details.shippingFee > 0) ||
                        Arrays.asList("order-verify", "order-invalid", "order-valid", "stock-available", "stock-empty").indexOf(order.details.status) == -1) {
                    // A positive recorded fee or a status past verification shows the bare total:
                    // paid with no fee gives the plain total, while order-verify with a null fee
                    // adds the default fee in bold.
                    holder.total.setText(" Rp " + Utilities.formatNumber(order.details.total.floatValue()));
                    // The weight is set in both branches because the holder may come from the
                    // other case.
                    holder.total.setTypeface(null, Typeface.NORMAL);
                } else {
                    holder.total.setText(" Rp " + Utilities.formatNumber(order.details.total.floatValue() + Utilities.getDefaultShippingFee()) + " ");
                    holder.total.setTypeface(null, Typeface.BOLD);
                }
            } else {
                holder.total.setText("");
            }
            // Unlike the subscription branch, this date has no "Dipesan pada" prefix.
            holder.date.setText(Utilities.formatDateByLocale(order.details.transactionTime, "d MMMM yyyy"));
        }


        String itemsList = "";
        if (order.items != null && order.items.size() > 0) {
            for (Order.OrderItem j : order.items) {
                itemsList += j.name + ", ";
            }
            // Strips the final ", ": names A and B give "A, B".
            itemsList = itemsList.substring(0,itemsList.length() - 2);
        } else {
            // With no items, the card shows italic placeholder text; item names are also parsed as
            // HTML below.
            itemsList = "<i>Foto Resep</i>";
        }

        holder.itemList.setText(Html.fromHtml(itemsList));

        String statusTitle;
        // Unknown status codes fall through to an empty title, so the line shows only the prefix.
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
        // Restored before the branches, as a reused holder may still have size 13 from a
        // subscription card.
        holder.status.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.statusTextSize);
        // Cancelled, invalid, out-of-stock and returned orders are red; making is green and
        // completed is blue.
        if (order.details.status.equals("cancelled-user") || order.details.status.equals("cancelled-nopay") || order.details.status.equals("order-invalid") || order.details.status.equals("stock-empty")|| order.details.status.equals("returned")) {
            holder.status.setText(Html.fromHtml("STATUS : <font color='#fc0606'>" + statusTitle + "</font>"));
        } else if (order.details.status.equals("making")) {
            holder.status.setText(Html.fromHtml("STATUS : <font color='#97c75e'>" + statusTitle + "</font>"));
        } else if (order.details.status.equals("completed")) {
            holder.status.setText(Html.fromHtml("STATUS : <font color='#3ba2f3'>" + statusTitle + "</font>"));
        } else if (order.details.status.equals("subscription")) {

            DateTime transactionTime = new DateTime(order.details.subscriptionOrderedAt);
            // The next delivery is the order time plus the interval in days: with an interval of
            // 14, the date shown is two weeks after ordering.
            DateTime deliveryDate = transactionTime.plusDays(order.details.subscriptionInterval);
            holder.status.setText(Html.fromHtml("Pengiriman Selanjutnya: <font color='#000000'>" + Utilities.formatDateByLocale(deliveryDate.toDate(), "d MMM yyyy") + "</font>"));
            // The one-argument setTextSize uses scaled pixels, unlike the pixel reset above.
            holder.status.setTextSize(13);
        } else {
            holder.status.setText("STATUS : " + statusTitle);
        }

        holder.actionButton.setFocusable(false);

        // The five final states get a reorder label plus a visible CEK button. Every other state
        // hides the buy button and uses the action button as CEK.
        switch (order.details.status) {
            case "cancelled-user":
            case "cancelled-nopay":
            case "returned":
            case "completed":
            case "refunded":
                holder.actionButton.setText("PESAN LAGI");
                // Listeners are replaced on each bind, so a reused holder never keeps the previous
                // order's handlers; returning false leaves the long press unconsumed.
                holder.actionButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Clicks here only turn the label white; no other action is taken.
                        holder.actionButton.setTextColor(Color.parseColor("#FFFFFF"));
                        return false;
                    }
                });
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.actionButton.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                });

                // Shown explicitly because a reused holder may have hidden it for a non-final
                // order.
                holder.buyButton.setVisibility(View.VISIBLE);
                holder.buyButton.setText("CEK");
                holder.buyButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        holder.buyButton.setTextColor(Color.parseColor("#FFFFFF"));
                        return false;
                    }
                });
                holder.buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.buyButton.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                });
                break;
            default:
                // Hidden for every non-final status; the final-state branch makes it visible
                // again.
                holder.buyButton.setVisibility(View.GONE);
                holder.actionButton.setText("CEK");
                holder.actionButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        holder.actionButton.setTextColor(Color.parseColor("#FFFFFF"));
                        return false;
                    }
                });
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.actionButton.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                });
        }



    }


}
