/*
 * Shows names as a single-choice list in a RecyclerView. Tapping a row clears every item's
 * selected flag, marks the tapped item and copies its name into
 * PatientNew_Activity.FAMILY_RELATION_SELECTED. It then rebinds all rows. Row colors come only
 * from each model's selected flag, so the selection lives in the shared model list, not in the
 * views.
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

public class DialogListHub_Adapter extends RecyclerView.Adapter<DialogListHub_Adapter.ViewHolder>{

    ArrayList<DialogList_Model> items = new ArrayList<DialogList_Model>();
    Context context;

    public DialogListHub_Adapter(Context context, ArrayList<DialogList_Model> items) {
        this.context = context;
        this.items = items;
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

        // A selected row gets the blue highlight with white text. Every other row is set back to a
        // transparent background and black text, so a recycled view does not keep an old
        // highlight.
        if(items.get(position).selected){
            holder.cardLayout.setBackgroundColor(Color.parseColor("#2196F3"));
            holder.nameText.setTextColor(Color.parseColor("#FFFFFF"));
        }else{
            holder.cardLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
            holder.nameText.setTextColor(Color.parseColor("#000000"));
        }

        // The listener captures the position given at this bind; each notifyDataSetChanged rebinds
        // the rows and replaces it.
        holder.cardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing first means that after a tap only the tapped item is flagged; for
                // example, tapping row 2 after row 0 leaves only row 2 selected.
                clearSelected();
                items.get(position).selected = true;
                PatientNew_Activity.FAMILY_RELATION_SELECTED = items.get(position).name;
                // A full refresh is used because both the previously selected row and the new one
                // change color.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Walks the whole list, so each tap costs one pass over all items.
     */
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
