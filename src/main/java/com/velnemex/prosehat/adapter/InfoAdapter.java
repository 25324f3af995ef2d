/*
 * Binds a list of Info articles to RecyclerView rows showing a relative time, a title and a poster
 * image. onCreateViewHolder inflates item_info, and the ViewHolder finds its three views and sets
 * one click listener. onBindViewHolder then stores the row's Info in holder.info. When the row is
 * tapped, that listener reads it to open InfoKesehatanDetailActivity with the Info as an extra and
 * an article URI built from its id, and saves the title in shared preferences.
 */
package com.velnemex.prosehat.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.velnemex.prosehat.InfoKesehatanDetailActivity;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.model.Info;

import java.util.List;

public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.ViewHolder> {

	private final List<Info> infoList;
	private Context context;

	public InfoAdapter(Context context, List<Info> infos) {
		infoList = infos;
		this.context = context;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.item_info, parent, false);

		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		Info item = infoList.get(position);
		// A null entry is not bound, so the holder keeps the views and info from its previous
		// binding.
		if(item !=null){
			try{
				holder.info = item;
				// The timestamp is scaled by 1000 to milliseconds; the long literal keeps the
				// product in long arithmetic.
				holder.getTimeTextView().setReferenceTime(item.getTimestamp() * 1000L);
				holder.getTitleTextView().setText(item.getTitle());
				Glide.with(context).load(item.getPoster()).asBitmap().centerCrop().into(holder.getImageView());
			}catch (Exception e){}
		}
	}

	@Override
	public int getItemCount() {
		// A null list yields zero rows instead of failing.
		return infoList == null ? 0 : infoList.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Set on every bind and read only when the row is tapped, so the listener follows the
		 * holder as it is recycled.
		 */
		public Info info;

		private RelativeTimeTextView timeTextView;
		private TextView titleTextView;
		private ImageView imageView;

		public ViewHolder(View itemView) {
			super(itemView);

			timeTextView = (RelativeTimeTextView) itemView.findViewById(R.id.timeTextView);
			titleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
			imageView = (ImageView) itemView.findViewById(R.id.imageView);

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent goInfoDetail = new Intent(context, InfoKesehatanDetailActivity.class);
					goInfoDetail.putExtra("info", info);
					goInfoDetail.setData(Uri.parse("prosehat://article?id=" + info.getId()));
					context.startActivity(goInfoDetail);
					// The title is saved under "title" in the "acb_tittle" preferences after the
					// activity is started; commit writes it synchronously.
					SharedPreferences prefs = context.getSharedPreferences("acb_tittle", context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("title", info.getTitle());
					editor.commit();
				}
			});
		}

		public RelativeTimeTextView getTimeTextView() {
			return timeTextView;
		}

		public TextView getTitleTextView() {
			return titleTextView;
		}

		public ImageView getImageView() {
			return imageView;
		}
	}
}
