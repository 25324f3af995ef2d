/*
 * Shows search results in a popup-style list: one row per Search_Model displaying its parent
 * value, plus one extra row at the end. That last row shows the typed keyword only when the result
 * list is empty and is hidden otherwise, so a search with no matches still displays what was
 * searched. updateList swaps in a new list and keyword together and rebinds every row.
 */
package com.velnemex.prosehat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnemex.prosehat.R;
import com.velnemex.prosehat.model.Search_Model;

import java.util.ArrayList;

public class Search_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static final int TYPE_HEADER  = 0;
    private static final int TYPE_ITEM = 1;

    private Context context;
    /**
     * The last search text, shown in the extra row. It starts empty, so before any updateList call
     * the extra row shows no text.
     */
    private String keyword="";
    private ArrayList<Search_Model> dataSearch = new ArrayList<>();


    /**
     * Keeps the caller's list by reference; the keyword stays empty until updateList is called.
     */
    public Search_Adapter(Context context, ArrayList<Search_Model> dataSearch) {
        this.context = context;
        this.dataSearch = dataSearch;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if(viewType==TYPE_ITEM){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup_list,parent,false);
            return new ViewHolder(view);
        }else if(viewType==TYPE_HEADER){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup_list,parent,false);
            return new ViewHolderHeader(view);
        }
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    /**
     * One more than the number of results, so the trailing keyword row always exists. For example,
     * 3 results give 4 rows at positions 0–3, and 0 results give a single keyword row at position
     * 0.
     */
    @Override
    public int getItemCount() {
        return dataSearch.size()+1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof ViewHolder){
            final ViewHolder viewHolder = (ViewHolder)holder;

            // Every row hides frame_one and shows frame_two of the shared item_popup_list layout.
            viewHolder.frameOne.setVisibility(View.GONE);
            viewHolder.frameTwo.setVisibility(View.VISIBLE);

            //Extra last row
            if (position == dataSearch.size()) {
                //Show the keyword only when there are no results
                if(dataSearch.size()==0){
                    // Position equal to the list size is the extra row; with no results it shows
                    // the keyword.
                    viewHolder.cardView.setVisibility(View.VISIBLE);
                    viewHolder.tvName.setText(keyword);
                    viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });

                }else{
                    // When there are results, the extra row is collapsed to GONE so it takes no
                    // space.
                    viewHolder.cardView.setVisibility(View.GONE);
                }
            }else{
                // Set visible again because a recycled holder may previously have been the hidden
                // extra row.
                viewHolder.cardView.setVisibility(View.VISIBLE);

                // Regular positions 0 to size-1 read the matching result.
                Search_Model ro = dataSearch.get(position);
                viewHolder.tvName.setText(ro.parent);
                viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }

        }
    }

    /**
     * Replaces the list reference and the keyword, then calls notifyDataSetChanged. A full rebind
     * is used because both the row count and the extra row's content may change.
     */
    public void updateList(final ArrayList<Search_Model> list, String keyword){
        this.keyword = keyword;
        this.dataSearch = list;
        notifyDataSetChanged();
    }

    /**
     * Every position uses TYPE_ITEM, so the ViewHolder branch in onBindViewHolder handles both the
     * results and the extra row.
     */
    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    /**
     * Uses the same view ids as ViewHolder, from the same item_popup_list layout.
     */
    public static class ViewHolderHeader extends RecyclerView.ViewHolder {
        LinearLayout cardView;
        TextView tvName;

        FrameLayout frameOne;
        FrameLayout frameTwo;
        ViewHolderHeader(View itemView) {
            super(itemView);
            cardView = (LinearLayout)itemView.findViewById(R.id.cv);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            frameOne = (FrameLayout)itemView.findViewById(R.id.frame_one);
            frameTwo = (FrameLayout)itemView.findViewById(R.id.frame_two);
        }
    }

    /**
     * Holds the views read on each bind: cardView for visibility and clicks, tvName for the text,
     * and the two frames that are toggled.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout cardView;
        TextView tvName;

        FrameLayout frameOne;
        FrameLayout frameTwo;
        ViewHolder(View itemView) {
            super(itemView);
            cardView = (LinearLayout)itemView.findViewById(R.id.cv);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            frameOne = (FrameLayout)itemView.findViewById(R.id.frame_one);
            frameTwo = (FrameLayout)itemView.findViewById(R.id.frame_two);
        }
    }
}
