/*
 * Fills list rows for orders shown by OrderList_List_Fragment, reusing inflated rows through a
 * holder kept in the view's tag. Each row gets an order number or subscription label, a price, an
 * order date, the item names joined by commas, and a status line whose Indonesian text and colour
 * follow order.details.status. The status also decides which buttons appear and whether they call
 * the fragment's reorder or getDetails for the row's order. Subscription rows show the next
 * delivery date in place of a status.
 */
package com.velnemex.prosehat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.velnemex.prosehat.OrderList_List_Fragment;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.model.Order;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

public class OrderListAdapter extends ArrayAdapter<Order>
{
	List<Order> orders;
	OrderList_List_Fragment fragment;
	
	public OrderListAdapter(Context context, int resource, List<Order> objects, OrderList_List_Fragment fragment)
	{
		super(context, resource, objects);
		orders = objects;
		this.fragment = fragment;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final OrderListViewHolder holder;
		
		// A fresh row is inflated only when none is recycled; its holder is stored as the tag so
		// later calls skip the view lookups.
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.orderlist_listitem_order, parent, false);
			
			holder = new OrderListViewHolder(convertView);
			convertView.setTag(holder);
		}
		else
			holder = (OrderListViewHolder)convertView.getTag();
		
		final Order order = orders.get(position);
		// Subscription orders hide the toggle image, show no price and take their date from
		// subscriptionOrderedAt.
		if (order.details.status.equalsIgnoreCase("subscription")) {
			holder.plusMinusImage.setVisibility(View.GONE);
			holder.orderNumber.setText("Pesanan Langganan");
			holder.price.setText("");
			holder.date.setText("Dipesan pada " + Utilities.formatDateByLocale(order.details.subscriptionOrderedAt, "d MMMM yyyy"));
		} else {
			holder.plusMinusImage.setVisibility(View.VISIBLE);
			holder.orderNumber.setText("#" + order.details.purchaseOrderId);
			// Orders without items get an empty price.
			if (order.items != null && order.items.size() != 0) {
				// The null test comes first so a null shippingFee is never unboxed. With no fee
				// yet and an early status, the default fee is added: a total of 50000 plus a
				// default of 10000 shows Rp formatNumber(60000) in bold.
				if ((order.details.shippingFee == null || order.details.shippingFee <= 0) && Arrays.asList("order-verify", "order-invalid", "order-valid", "stock-available", "stock-empty").indexOf(order.details.status) != -1) {
					holder.price.setText(" Rp " + Utilities.formatNumber(order.details.total.floatValue() + Utilities.getDefaultShippingFee()) + " ");
					holder.price.setTypeface(null, Typeface.BOLD);
				} else {
					holder.price.setText(" Rp " + Utilities.formatNumber(order.details.total.floatValue()) );
					// Typeface is set in both branches because the row may be recycled from a bold
					// one.
					holder.price.setTypeface(null, Typeface.NORMAL);
				}
			} else {
				holder.price.setText("");
			}
			holder.date.setText("Dipesan pada " + Utilities.formatDateByLocale(order.details.transactionTime, "d MMMM yyyy"));
		}
		String itemText = "";
		
		if (order.items != null && order.items.size() > 0)
		{
			String itemNames = "";
			for (Order.OrderItem item : order.items)
				itemNames += item.name + ", ";
			// Drops the trailing comma and space, so items A and B give "A, B".
			itemText = itemNames.substring(0, itemNames.length() - 2);
		}
		else
		{
			// An order with no items is shown with the italic label Foto Resep and hides the
			// toggle image.
			itemText = "<i>Foto Resep</i>";
			holder.plusMinusImage.setVisibility(View.GONE);
		}
    
		holder.itemList.setText(Html.fromHtml(itemText));
		convertView.setVisibility(View.VISIBLE);
    
		String statusText = "";
		
		// Statuses not listed, such as subscription, leave statusText empty.
		switch (order.details.status)
		{
		case "order-verify":
			statusText = "Verifikasi Pesanan";
			break;
			
		case "order-valid":
			statusText = "Pesanan Valid";
			break;
			

		case "stock-available":
			statusText = "Stok Tersedia";
			break;
			
		case "order-conf":
			statusText = "Konfirmasi Pemesanan";
			break;
			
		case "cancelled-user":
			statusText = "Pesanan Dibatalkan";
			break;
			
		case "waiting-payment":
			statusText = "Menunggu Pembayaran";
			break;
			
		case "payment-conf":
			statusText = "Konfirmasi Pembayaran";
			break;
			
		case "paid":
			statusText = "Pembayaran Diterima";
			break;
			
		case "cancelled-nopay":
			statusText = "Pesanan Dibatalkan";
			break;
			

			
		case "order-invalid":
			statusText = "Pesanan Tidak Valid";
			break;
			

		
		case "stock-empty":
			statusText = "Stok Belum Tersedia";
			break;
			
		case "making":
			statusText = "Pengemasan";
			break;
			
		case "en-route":
			statusText = "Pengiriman";
			break;
			
		case "returned":
			statusText = "Retur";
			break;
			
		case "completed":
			statusText = "Pesanan Diterima";
			break;
			
		case "refunded":
			statusText = "Dana Telah Dikembalikan";
			break;

		case "making-cod":
			statusText = "Pengemasan";
			break;
		}
		
		// Cancelled, invalid, stock-empty and returned statuses are drawn in red; making is green
		// and completed is blue.
		if (order.details.status.equals("cancelled-user") ||
			order.details.status.equals("cancelled-nopay") ||
			order.details.status.equals("order-invalid") ||
			order.details.status.equals("stock-empty") ||
			order.details.status.equals("returned"))
			holder.status.setText(Html.fromHtml("STATUS : <font color='#fc0606'>" + statusText + "</font>"));
		else if (order.details.status.equals("making")){
			holder.status.setText(Html.fromHtml("STATUS : <font color='#97c75e'>" + statusText + "</font>"));
		} else if (order.details.status.equals("completed")) {
			holder.status.setText(Html.fromHtml("STATUS : <font color='#3ba2f3'>" + statusText + "</font>"));
		} else if(order.details.status.equals("subscription")) {
			// The next delivery is subscriptionOrderedAt plus subscriptionInterval days, so an
			// interval of 30 shows the date 30 days after ordering.
			DateTime deliveryTime = new DateTime(order.details.subscriptionOrderedAt).plusDays(order.details.subscriptionInterval);
			holder.status.setText(Html.fromHtml("Pengiriman Selanjutnya: <font color='#000000'>" + Utilities.formatDateByLocale(deliveryTime.toDate(), "d MMM yyyy") + "</font>"));
			holder.status.setTextSize(13);
		} else {
			holder.status.setText("STATUS : " + statusText);
		}
		
		// Keeping the button unfocusable lets the ListView still receive row clicks.
		holder.checkButton.setFocusable(false);
		
		// Finished orders (cancelled, returned, completed, refunded) get a reorder button plus a
		// check button; all other statuses get only a check button.
		switch (order.details.status)
		{
		case "cancelled-user":
		case "cancelled-nopay":
		case "returned":
		case "completed":
		case "refunded":
			// Draw pesan lagi dan cek
			holder.checkButton.setVisibility(View.VISIBLE);
			holder.checkButton.setText("PESAN LAGI");
			// Long press and tap both whiten the text and reorder.
			holder.checkButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					holder.checkButton.setTextColor(Color.parseColor("#FFFFFF"));
					fragment.reorder(order);
					// Returns true, so the long press is consumed.
					return true;
				}
			});

			holder.checkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.checkButton.setTextColor(Color.parseColor("#FFFFFF"));
					fragment.reorder(order);
				}
			});
			
			holder.buyButton.setVisibility(View.VISIBLE);
			holder.buyButton.setText("CEK");
			holder.buyButton.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					holder.buyButton.setTextColor(Color.parseColor("#FFFFFF"));
					fragment.getDetails(order);
					return true;
				}
			});

			holder.buyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.buyButton.setTextColor(Color.parseColor("#FFFFFF"));
					fragment.getDetails(order);

				}
			});
			break;

		default:
			{
				// Only draw cek order
				holder.buyButton.setVisibility(View.GONE);
				// buyButton is hidden because a recycled row may have shown it for a finished
				// order.
				holder.checkButton.setVisibility(View.VISIBLE);
				holder.checkButton.setText("CEK");
				holder.checkButton.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						holder.checkButton.setTextColor(Color.parseColor("#FFFFFF"));
						fragment.getDetails(order);
						return true;
					}
				});
				holder.checkButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						holder.checkButton.setTextColor(Color.parseColor("#FFFFFF"));
						fragment.getDetails(order);
					}
				});
			}

			break;
		}
		
		return convertView;
	}
}
