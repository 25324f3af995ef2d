/*
 * Shows the messages of a TanyaProSehat thread in a RecyclerView, binding each message's author
 * and text. It reports each row's measured height back to the activity. That activity must
 * implement DynamicHeight, or the cast in the constructor throws ClassCastException. After each
 * bind, a Runnable posted to the row reads its height once laid out and calls HeightChange with
 * the position.
 */
package com.velnemex.prosehat.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnemex.prosehat.R;
import com.velnemex.prosehat.model.TanyaProSehatMessage;

import java.util.List;

public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.ViewHolder> {
    private Context context;
    private final List<TanyaProSehatMessage> tanyaProSehatMessageList;
    DynamicHeight heightListener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View indikator;
        private ImageView buttonImageView;
        private ImageView typeImageView;
        private TextView statusTextView;
        /**
         * The message last bound to this holder, set in onBindViewHolder.
         */
        public TanyaProSehatMessage tanyaProSehatMessage;

        private TextView olehTextView,messageTextView,timeTextView,statusAja;


        public ViewHolder(View itemView) {
            super(itemView);

            olehTextView = (TextView) itemView.findViewById(R.id.tvSenderMe);
            messageTextView = (TextView) itemView.findViewById(R.id.tvMessageTextMe);
            timeTextView = (TextView) itemView.findViewById(R.id.tvMessageTimestampMe);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }

        public TextView getOlehTextView() {
            return olehTextView;
        }

        public TextView getMessageTextView() {
            return messageTextView;
        }

        public TextView getTimeTextView() {
            return timeTextView;
        }

    }

    public ReplyAdapter(Activity activity, Context context, List<TanyaProSehatMessage> tanyaProSehatMessageList) {
        this.tanyaProSehatMessageList = tanyaProSehatMessageList;
        this.context = context;
        this.heightListener =(DynamicHeight) activity;
    }


    @Override
    public ReplyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tanyaprosehat_threaditem_message, parent, false);

        return new ReplyAdapter.ViewHolder(itemView);
    }



    @Override
    public void onBindViewHolder(final ReplyAdapter.ViewHolder holder, final int position) {

        final TanyaProSehatMessage tanyaProSehatMessage = tanyaProSehatMessageList.get(position);
        // A null entry skips the text update, so a recycled holder keeps its previous row's author
        // and message, and the height report below still runs.
        if(tanyaProSehatMessage != null) {
            try {
                holder.tanyaProSehatMessage = tanyaProSehatMessage;

                holder.getOlehTextView().setText(tanyaProSehatMessage.getAuthor());
                holder.getMessageTextView().setText(tanyaProSehatMessage.getMessage());
            }
            catch (Exception e) {

            }
        }

        // Posting waits until the row has been laid out, so getHeight returns the measured height
        // rather than 0 for a new view. The position is the one captured at bind time.
        holder.itemView.post(new Runnable() {
            @Override
            public void run() {
                int width = holder.itemView.getWidth();
                int height = holder.itemView.getHeight();
                heightListener.HeightChange(position,height);

            }
        });


    }




    public interface DynamicHeight {
        void HeightChange(int position, int height);
    }

    @Override
    public int getItemCount() {
        // A null list gives a count of 0 rather than throwing.
        return (tanyaProSehatMessageList == null)? 0:tanyaProSehatMessageList.size();
    }
}
