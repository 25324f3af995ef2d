/*
 * Shows inbox threads in a RecyclerView and lets the user open them or, in edit mode, delete them.
 * onBindViewHolder fills each row from a TanyaProSehatThread: ticket id, relative reply time,
 * subject, status, read tint, topic icon and status colors, plus a right icon that depends on the
 * shared edit flag. The ViewHolder wires two clicks. The row click opens
 * TanyaProSehatDetail_Activity with the thread, and the right icon, only while edit is on, asks
 * for confirmation and removes that thread from the list. setEdit switches modes and rebinds every
 * row.
 */
package com.velnemex.prosehat.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnemex.prosehat.R;
import com.velnemex.prosehat.TanyaProSehatDetail_Activity;
import com.velnemex.prosehat.model.TanyaProSehatThread;
import com.velnemex.prosehat.utilities.Utilities;
import com.velnemex.prosehat.view.DialogResponse;

import java.util.Date;
import java.util.List;

public class TanyaProSehatInboxAdapter  extends RecyclerView.Adapter<TanyaProSehatInboxAdapter.ViewHolder> {

    private Context context;
    /**
     * This is the caller's list itself, not a copy, so deletions here also remove the thread from
     * it.
     */
    private final List<TanyaProSehatThread> threads;
    /**
     * Read by every row at bind and click time, and changed only through setEdit.
     */
    private boolean edit;
    private int countNotRead;

    public TanyaProSehatInboxAdapter(Context context, List<TanyaProSehatThread> items){
        this.threads = items;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tanyaprosehat_inboxitem_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final TanyaProSehatThread thread = threads.get(position);

        if (thread != null) {
            try {
                // Storing the thread on the holder lets the row click pass the bound thread to the
                // detail screen.
                holder.thread = thread;
                holder.getIdTextView().setText(thread.getTicketId());
                // The timestamp is in seconds; multiplying by 1000L converts it to milliseconds
                // using long arithmetic, so 90 becomes 90000.
                Date date = new Date(thread.getLastReplyTimestamp() * 1000L);

                holder.getDateTextView().setText(Utilities.getRelativeTime(date));
                holder.getqTextView().setText(thread.getSubject());
                holder.getStatusTextView().setText(thread.getStatus());
                // An isRead value of "0" tints the row light blue, and any other value, including
                // null, makes it white; calling "0".equals avoids dereferencing a null value.
                if("0".equals(thread.getIsRead())){
                    holder.getIsRead().setBackgroundColor(context.getResources().getColor(R.color.light_blue_transparant));
                }else{
                    holder.getIsRead().setBackgroundColor(context.getResources().getColor(R.color.white));
                }

                // A null type is mapped to "" because a switch on a null String throws; types not
                // listed leave the icon as it was.
                switch(thread.getType() == null ? "" : thread.getType()){
                    case "tanya_dokter":
                        holder.getTypeImageView().setImageResource(R.drawable.icon_tanya_tanyadokter);
                        break;
                    case "product":
                        holder.getTypeImageView().setImageResource(R.drawable.icon_tanya_produk);
                        break;
                    case "order":
                        holder.getTypeImageView().setImageResource(R.drawable.icon_tanya_pesanan);
                        break;
                    case "app":
                        holder.getTypeImageView().setImageResource(R.drawable.icon_tanya_aplikasi);
                        break;
                    case "layanan":
                        holder.getTypeImageView().setImageResource(R.drawable.icon_tanya_layananrumah);
                        break;
                }
                // Closed threads use theme blue on the left border, the status and the status
                // label; every other status uses green.
                if("close".equals(thread.getStatus())){
                    holder.getIndikator().setBackgroundColor(context.getResources().getColor(R.color.theme_blue));
                    holder.getStatusTextView().setTextColor(context.getResources().getColor(R.color.theme_blue));
                    holder.getStatusAja().setTextColor(context.getResources().getColor(R.color.theme_blue));
                }else{
                    holder.getIndikator().setBackgroundColor(context.getResources().getColor(R.color.button_green));
                    holder.getStatusTextView().setTextColor(context.getResources().getColor(R.color.button_green));
                    holder.getStatusAja().setTextColor(context.getResources().getColor(R.color.button_green));
                }

                // Edit mode shows a cancel icon on the right; otherwise a chevron is shown.
                if(edit){
                    holder.getButtonImageView().setImageResource(R.drawable.ic_cancel_24dp);
                }else{
                    holder.getButtonImageView().setImageResource(R.drawable.ic_chevron_right_24dp);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (threads == null) ? 0 : threads.size();
    }

    public boolean getEdit(){
        return edit;
    }

    public void setEdit(boolean vEdit){
        edit = vEdit;
        // A full rebind makes every visible row swap its right icon.
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TanyaProSehatThread thread; //menyimpan data diatas
        private TextView dateTextView;
        private TextView idTextView;
        private TextView qTextView;
        private TextView statusTextView;
        private View indikator;
        private ImageView typeImageView;
        private TextView statusAja;
        private ImageView buttonImageView;
        private RelativeLayout isRead;

        public RelativeLayout getIsRead() {
            return isRead;
        }

        public TextView getStatusAja() {
            return statusAja;
        }

        public View getIndikator() {
            return indikator;
        }

        public TextView getDateTextView() {
            return dateTextView;
        }

        public TextView getIdTextView() {
            return idTextView;
        }

        public TextView getqTextView() {
            return qTextView;
        }

        public TextView getStatusTextView() {
            return statusTextView;
        }

        public ImageView getTypeImageView() {
            return typeImageView;
        }

        public ImageView getButtonImageView(){
            return buttonImageView;
        }

        public ViewHolder(View view) {
            super(view);
            isRead = (RelativeLayout) view.findViewById(R.id.rlIsRead);
            statusAja = (TextView) view.findViewById(R.id.tvThreadStatusLabel);
            indikator = (View) view.findViewById(R.id.leftBorder);
            dateTextView = (TextView) view.findViewById(R.id.tvLastReplyTimestamp);
            idTextView = (TextView) view.findViewById(R.id.tvTicketId);
            qTextView = (TextView) view.findViewById(R.id.tvThreadSubject);
            statusTextView  = (TextView) view.findViewById(R.id.tvThreadStatus);
            typeImageView = (ImageView) view.findViewById(R.id.ivTopicIcon);
            buttonImageView = (ImageView) view.findViewById(R.id.rightArrow);

            // Outside edit mode this click does nothing; in edit mode a confirmation dialog is
            // shown before anything is removed.
            buttonImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(edit){
                        final DialogResponse response = new DialogResponse(context);
                        response.setMessage("Apakah Anda yakin untuk membuang pesan terpilih?");
                        View.OnClickListener btnPercaya = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                response.dismiss();
                                // The position is read when the user confirms, not when the row
                                // was bound, so it reflects rows removed in between.
                                threads.remove(getAdapterPosition());
                                notifyItemRemoved(getAdapterPosition());
                            }
                        };
                        response.setYesOnClickListener(btnPercaya);
                        response.show();
                    }
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the detail screen with the thread last bound to this holder, then
                    // turns the row white at once; only the row's background is changed here, not
                    // the thread's isRead value.
                    Intent intent = new Intent(context, TanyaProSehatDetail_Activity.class);
                    intent.putExtra("thread",thread);
                    context.startActivity(intent);
                    isRead.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
            });
        }
    }
}
