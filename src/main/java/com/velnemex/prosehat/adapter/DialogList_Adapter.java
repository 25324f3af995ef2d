/*
 * Shows names as a single-choice list in a RecyclerView, used for one of two blood fields chosen
 * by bloodTypeMode. Tapping a row clears every selected flag, marks the tapped item and writes its
 * name to PatientNew_Activity.BLOOD_TYPE_SELECTED when bloodTypeMode is true, or to
 * BLOOD_RESUS_SELECTED when it is false. It then rebinds all rows. Row colors follow each model's
 * selected flag.
 */
package com.velnemex.prosehat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnemex.prosehat.PatientNew_Activity;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.model.DialogList_Model;

import java.util.ArrayList;

public class DialogList_Adapter extends RecyclerView.Adapter<DialogList_Adapter.ViewHolder>{

    ArrayList<DialogList_Model> items = new ArrayList<DialogList_Model>();
    Context context;
    /**
     * Fixed at construction, so one adapter instance only ever writes one of the two
     * PatientNew_Activity fields.
     */
    boolean bloodTypeMode = false;

    public DialogList_Adapter(Context context, ArrayList<DialogList_Model> items, boolean bloodTypeMode) {
        this.context = context;
        this.items = items;
        this.bloodTypeMode = bloodTypeMode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_list, parent, false);
        return new ViewHolder(layoutView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.nameText.setText(items.get(position).name);

        // Selected rows get the blue highlight and white text. Others are set back to a
        // transparent background and black text, so recycled views lose an old highlight.
        if(items.get(position).selected){
            holder.cardLayout.setBackgroundColor(Color.parseColor("#2196F3"));
            holder.nameText.setTextColor(Color.parseColor("#FFFFFF"));
        }else{
            holder.cardLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
            holder.nameText.setTextColor(Color.parseColor("#000000"));
        }

        // Captures the position from this bind; the notifyDataSetChanged below rebinds every row
        // and sets fresh listeners.
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing before marking leaves only the tapped item flagged after the tap.
                clearSelected();

                items.get(position).selected = true;

                // The same list type serves both fields; only this flag decides which static field
                // receives the name.
                if(bloodTypeMode){
                    PatientNew_Activity.BLOOD_TYPE_SELECTED = items.get(position).name;
                }else{
                    PatientNew_Activity.BLOOD_RESUS_SELECTED = items.get(position).name;
                }

                // Both the old and the new selected rows change color, so all rows are rebound.
                notifyDataSetChanged();
            }
        });
    }

    private void clearSelected(){
        for(int i = 0; i < items.size(); i++){
            items.get(i).selected = false;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout cardLayout;
        TextView nameText;

        ViewHolder(View itemView) {
            super(itemView);

            cardLayout = (LinearLayout) itemView.findViewById(R.id.cv);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
        }
    }
}
