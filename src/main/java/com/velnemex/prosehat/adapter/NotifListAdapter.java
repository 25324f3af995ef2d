/*
 * Lists notifications in a RecyclerView, each row showing title, message, a reformatted date and
 * an image, with unread rows in bold. Tapping a row marks an unread notification read through
 * NotifDbHelper and in memory. It then rewrites older link forms into the current deep-link forms
 * and opens the link with an ACTION_VIEW intent. Finally it calls notifyDataSetChanged so the row
 * is redrawn with its new read state.
 */
package com.velnemex.prosehat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.db.NotifDbHelper;
import com.velnemex.prosehat.model.Notif;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NotifListAdapter extends RecyclerView.Adapter<NotifListAdapter.ViewHolder> {

    List<Notif> notifs = new ArrayList<>();
    Context context;

    public NotifListAdapter(Context context, List<Notif> notifs) {
        this.context = context;
        this.notifs = notifs;
    }

    /**
     * Static, so it holds only the looked-up row views and no adapter reference.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

         TextView titleView;
         TextView messageView;
        TextView dateView;
         ImageView imageView;
         RelativeLayout cardView;

         ViewHolder(View itemView) {
            super(itemView);
            cardView = (RelativeLayout) itemView.findViewById(R.id.card_view);
             titleView = (TextView) itemView.findViewById(R.id.tv_title);
            messageView = (TextView) itemView.findViewById(R.id.tv_message);
            dateView = (TextView) itemView.findViewById(R.id.tvDate);
            imageView = (ImageView) itemView.findViewById(R.id.img_notif);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notif, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        final Notif notif = notifs.get(position);


        holder.titleView.setText(notif.title);
        holder.messageView.setText(notif.message);

        holder.dateView.setText(customConvertDate(notif.date));


        // A new listener is set on each bind and captures this row's notif, so taps act on the
        // current item even after recycling.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The outer catch logs any failure in rewriting or opening the link, such as no
                // activity handling the URI, so a bad link does not crash the list.
                try{
                    // Only unread notifications are marked read, in the database and in the
                    // in-memory isread.
                    if(notif.isread == 0){
                        try{
                            NotifDbHelper notifDbHelper = new NotifDbHelper(context);
                            notifDbHelper.updateNotif(notif.id);
                            // Updating the in-memory flag lets the redraw at the end show the read
                            // style without reloading from the database.
                            notif.isread = 1;
                            Log.d(" Notif ","update notif");
                        }catch (Throwable t){
                            Log.e("Error notif ", t.toString());
                        }
                    }
                    // Only the exact promo link is swapped for the catalog URI filtered to promos.
                    if(notif.link.equals("prosehat://promo")){
                        notif.link="prosehat://catalog?title=Promo&promo=true";
                    }

                    if(notif.link.contains("katalog")){
                        notif.link = notif.link.replace("katalog","catalog");
                        notif.link = notif.link.replace("tag=","cat=");
                        notif.link = notif.link.replace("label=","title=");
                    }
                    if(notif.link.contains("artikel")){
                        notif.link = notif.link.replace("artikel","article");
                    }

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(notif.link));
                    context.startActivity(i);

                }catch (Throwable t) {
                    Log.e("Error deep link", t.toString());
                }
                // Runs even when opening the link failed, so a row marked read is still redrawn.
                notifyDataSetChanged();
            }
        });

        if(notif.isread == 0){
                // 1 means read, 0 means unread
                holder.titleView.setTextSize(18);
                holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
                holder.messageView.setTypeface(Typeface.DEFAULT_BOLD);
        }
        else{
                // Both branches use size 18, so only the typeface tells read rows from unread
                // ones.
                holder.titleView.setTextSize(18);
                holder.titleView.setTypeface(Typeface.DEFAULT);
                holder.messageView.setTypeface(Typeface.DEFAULT);
            }


        if(notif != null) {
            Glide.with(context).load(notif.image).crossFade().into(holder.imageView);
        } else {

            holder.imageView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return notifs.size();
    }

    public String customConvertDate(String time){

        // Parses the stored yyyy/MM/dd HH:mm:ss form and rewrites it as dd/MM/yyyy (HH:mm),
        // dropping seconds; both formats use the default time zone, so the clock time is
        // unchanged.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = null;
        try
        {
            date = fmt.parse(time);
        }
        catch (Exception e)
        {
            // A parse failure is only logged, leaving date null for the fallback below.
            e.printStackTrace();
        }

        // Unparseable input is shown as it came
        if (date == null) {
            return time;
        }

        SimpleDateFormat fmtOut = new SimpleDateFormat("dd/MM/yyyy (HH:mm)");

        String timeAfter = fmtOut.format(date);

    return timeAfter;

    }
}
