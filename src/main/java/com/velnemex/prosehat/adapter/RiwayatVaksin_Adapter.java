/*
 * Drives a RecyclerView of vaccination history entries: each row shows a vaccine name, a formatted
 * date and its post-vaccination complaints, and a tap on its header expands or collapses a child
 * panel that holds edit and delete buttons. Open panels are recorded per model object in
 * expandedItems, so onBindViewHolder can restore that state when a recycled view is rebound, while
 * addAction, expand and collapse change the set and animate the panel height through
 * slideAnimator. Edit, delete and cancel taps are passed to RiwayatVaksin_Activity by casting the
 * context, so the context given to the constructor must be that activity. A second holder type
 * renders the pending form entry held in formVaksin.
 */
package com.velnemex.prosehat.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnemex.prosehat.R;
import com.velnemex.prosehat.RiwayatVaksin_Activity;
import com.velnemex.prosehat.app.MonthString;
import com.velnemex.prosehat.model.Vaksin_Model;
import com.velnemex.prosehat.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashSet;

public class RiwayatVaksin_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Backing list. getItemCount reports its size directly, so each adapter position maps
     * one-to-one onto an element.
     */
    ArrayList<Vaksin_Model> vaksinList = new ArrayList<>();
    Context context;
    /**
     * Form entry rendered by the header holder. Its date, name and complaint list are read on
     * every bind and must be non-null, because length() and size() are called on them.
     */
    Vaksin_Model formVaksin;
    MonthString monthFormatter;
    private static final int TYPE_HEADER  = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Chooses the header button label: true shows "Perbarui" and false shows "Tambahkan". It is
     * fixed at construction.
     */
    boolean isUpdate = false;
    /**
     * Models whose child panel is open. The set is keyed by the model object rather than the
     * position, so the open state follows the entry. Lookups rely on Vaksin_Model's equals and
     * hashCode.
     */
    private final HashSet<Vaksin_Model> expandedItems = new HashSet<>();
    /**
     * Keeps the caller's list reference by assignment, so later changes to that list appear after
     * a notify call.
     */
    public RiwayatVaksin_Adapter(Context context, ArrayList<Vaksin_Model> vaksinList, Vaksin_Model formVaksin, boolean isUpdate) {
        this.context = context;
        this.vaksinList = vaksinList;
        this.formVaksin = formVaksin;
        this.isUpdate = isUpdate;
        monthFormatter = new MonthString();
    }

    /**
     * Inflates item_vaksin for TYPE_ITEM and item_add_vaksin for TYPE_HEADER. Any other view type
     * throws, so getItemViewType must return only these two constants.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if(viewType==TYPE_ITEM){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vaksin,parent,false);
            return new ViewHolder(view);
        }else if(viewType==TYPE_HEADER){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_vaksin,parent,false);
            return new ViewHolderHeader(view);
        }
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    @Override
    public int getItemCount() {
        return vaksinList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            final Vaksin_Model vaksin = vaksinList.get(position);

            // A recycled holder still contains the previous row's complaint views, so they are
            // cleared before the new ones are added.
            viewHolder.containerComplaint.removeAllViews();
            for (int i = 0; i < vaksin.vaksin_complaint.size(); i++) {
                TextView tv = new TextView(context);
                tv.setTextSize(10);
                // Every colon is stripped from each complaint. For example, "Demam:" is shown as
                // "- Demam".
                tv.setText("- " + vaksin.vaksin_complaint.get(i).replace(":",""));
                tv.setMaxLines(1);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                viewHolder.containerComplaint.addView(tv);
            }

            // An empty complaint list gets a single placeholder line instead, so the container
            // never renders blank.
            if(vaksin.vaksin_complaint.size()==0){
                TextView tv = new TextView(context);
                tv.setTextSize(10);
                tv.setText("Tidak ada keluhan pasca vaksinasi");
                tv.setMaxLines(1);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                viewHolder.containerComplaint.addView(tv);
            }
            viewHolder.tvVaksinName.setText(vaksin.vaksin_name);
            viewHolder.tvVaksinDate.setText(monthFormatter.SplitDate(vaksin.vaksin_date));

            // Restores the open or closed state from expandedItems. The height is reset to
            // WRAP_CONTENT because a slide animation leaves a fixed pixel height in the layout
            // params, which would otherwise carry over to the recycled view.
            boolean expanded = expandedItems.contains(vaksin);
            ViewGroup.LayoutParams childParams = viewHolder.containerChild.getLayoutParams();
            childParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            viewHolder.containerChild.setLayoutParams(childParams);
            viewHolder.containerChild.setVisibility(expanded ? View.VISIBLE : View.GONE);
            viewHolder.arrowImage.setImageResource(expanded ? R.drawable.icon_arrow_up_blue : R.drawable.icon_arrow_down_blue);

            // The panel is hidden and the model removed from expandedItems before the activity is
            // called, so the row comes back collapsed on its next bind.
            viewHolder.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder.containerChild.setVisibility(View.GONE);
                    expandedItems.remove(vaksin);
                    ((RiwayatVaksin_Activity)context).editHistoryVaksin(vaksin);
                }
            });

            // Same reset as edit, then the activity deletes the entry by its vaksin_id.
            viewHolder.btnHapus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder.containerChild.setVisibility(View.GONE);
                    expandedItems.remove(vaksin);
                    ((RiwayatVaksin_Activity)context).deleteHistoryVaksin(vaksin.vaksin_id);
                }
            });

            //slide control
            addAction(viewHolder.containerHeader, viewHolder.containerChild, position, viewHolder.arrowImage);
        } else if (holder instanceof ViewHolderHeader) {
            final ViewHolderHeader viewHolder = (ViewHolderHeader) holder;
            viewHolder.btnBatal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RiwayatVaksin_Activity)context).resetDataVaksinNew();
                }
            });

            Log.d("isUpdate",""+isUpdate);
            // The add button label follows isUpdate.
            if(isUpdate){
                viewHolder.btnTambahkan.setText("Perbarui");
            }else{
                viewHolder.btnTambahkan.setText("Tambahkan");
            }

            viewHolder.btnTambahkan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Validation only shows toasts. The date is checked before the name, so only
                    // the first missing field is reported, and nothing happens when both are
                    // filled.
                    if(formVaksin.vaksin_date.toString().length() < 1){
                        Utilities.toast(context, "Masukkan tanggal vaksin");
                    }else if(formVaksin.vaksin_name.toString().length() < 1){
                        Utilities.toast(context, "Masukkan jenis vaksin");
                    }
                }
            });

            viewHolder.tvVaksinDate.setText(monthFormatter.SplitDate(formVaksin.vaksin_date));
            // The date and name views are hidden when their text is empty.
            cekNullView(formVaksin.vaksin_date, viewHolder.tvVaksinDate);

            viewHolder.tvVaksinName.setText(formVaksin.vaksin_name);
            cekNullView(formVaksin.vaksin_name, viewHolder.tvVaksinName);

            // Joins the complaints with ", ", skipping the separator after the last one, and then
            // removes every colon. For example, ["Demam:", "Nyeri"] gives "Demam, Nyeri".
            String complaint_text = "";
            for (int i = 0; i < formVaksin.vaksin_complaint.size(); i++) {
                complaint_text += formVaksin.vaksin_complaint.get(i).toString();
                if((i+1) != formVaksin.vaksin_complaint.size()) complaint_text += ", ";
            }
            complaint_text = complaint_text.replace(":","");

            viewHolder.tvVaksinComplaint.setText(complaint_text);
            // The complaint view is hidden when the list has no entries.
            cekNullView2(formVaksin.vaksin_complaint.size(),viewHolder.tvVaksinComplaint);
        }
    }

    /**
     * Makes v visible only when text has at least one character, and GONE otherwise.
     */
    public void cekNullView(String text, View v){
        if(text.length()<1) v.setVisibility(View.GONE);
        else v.setVisibility(View.VISIBLE);
    }

    /**
     * Same rule as cekNullView, keyed on a count: a size below 1 hides the view.
     */
    public void cekNullView2(int size, View v){
        if(size < 1) v.setVisibility(View.GONE);
        else v.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the panel from its current visibility rather than from expandedItems. Because of
     * this, a panel hidden by edit or delete reopens on the next tap. The position used is the one
     * captured at bind time.
     */
    public void addAction(View container_head, final View container, final int position, final ImageView arrow) {
        container_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (container.getVisibility() == View.GONE) {
                    expand(container, position);
                    arrow.setImageResource(R.drawable.icon_arrow_up_blue);
                } else {
                    collapse(container, position);
                    arrow.setImageResource(R.drawable.icon_arrow_down_blue);
                }
            }
        });
    }

    /**
     * Adds the model to expandedItems, makes the panel visible and measures its natural height
     * with unspecified specs. It then animates the height from 0 up to that value; a 240 px panel,
     * for example, grows from 0 to 240. Finally, notifyDataSetChanged rebinds every row so that
     * each holder reads the current set.
     */
    private void expand(final View container, final int position) {
        expandedItems.add(vaksinList.get(position));
        container.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.measure(widthSpec, heightSpec);
        final int targetHeight = container.getMeasuredHeight();
        container.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), targetHeight);
        ValueAnimator mAnimator = slideAnimator(0, targetHeight,container);
        mAnimator.start();
        notifyDataSetChanged();
    }

    /**
     * Removes the model from the set and shrinks the panel from its current on-screen height to 0.
     * The panel is set to GONE and the list rebound only in onAnimationEnd, so it stays visible
     * while it shrinks.
     */
    private void collapse(final View container, final int position) {
        expandedItems.remove(vaksinList.get(position));
        int finalHeight = container.getHeight();
        ValueAnimator mAnimator = slideAnimator(finalHeight, 0,container);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                container.setVisibility(View.GONE);
                notifyDataSetChanged();
            }
            @Override public void onAnimationRepeat(Animator arg0) {}
            @Override public void onAnimationStart(Animator arg0) {}
            @Override public void onAnimationCancel(Animator animator) {}
        });
        mAnimator.start();
    }

    /**
     * Builds an int animator without starting it. Each frame writes the animated value into the
     * container's layout height. Callers start it and may add listeners first.
     */
    private ValueAnimator slideAnimator(int start, int end, final View container) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
                layoutParams.height = value;
                container.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Returns TYPE_ITEM for every position, position 0 included, so every row is bound from
     * vaksinList through the ViewHolder branch.
     */
    @Override
    public int getItemViewType(int position) {
        int ITEM_TYPE = TYPE_ITEM;
        if(position==0) ITEM_TYPE = TYPE_ITEM;
        return ITEM_TYPE;
    }


    /**
     * Holder for the form-entry row. It holds the date, name and complaint text views plus the
     * cancel and add buttons, all looked up once when the holder is created.
     */
    static class ViewHolderHeader extends RecyclerView.ViewHolder {
        RelativeLayout tglVaksinLayout;
        RelativeLayout jenisVaksinLayout;
        RelativeLayout keluhanVaksinLayout;

        TextView tvVaksinDate;
        TextView tvVaksinName;
        TextView tvVaksinComplaint;

        Button btnBatal;
        Button btnTambahkan;

        ViewHolderHeader(View itemView) {
            super(itemView);
            tglVaksinLayout = (RelativeLayout)itemView.findViewById(R.id.tgl_vaksin);
            jenisVaksinLayout = (RelativeLayout)itemView.findViewById(R.id.jenis_vaksin);
            keluhanVaksinLayout = (RelativeLayout)itemView.findViewById(R.id.keluhan_vaksin);

            tvVaksinDate = (TextView) itemView.findViewById(R.id.tv_vaksin_date);
            tvVaksinName = (TextView) itemView.findViewById(R.id.tv_vaksin_name);
            tvVaksinComplaint = (TextView) itemView.findViewById(R.id.tv_vaksin_complaint);

            btnBatal = (Button) itemView.findViewById(R.id.btn_batal);
            btnTambahkan = (Button) itemView.findViewById(R.id.btn_tambahkan);

        }
    }

    /**
     * Holder for a history row. containerHeader is the tap target for toggling, containerChild is
     * the animated panel containing btnEdit and btnHapus, and containerComplaint receives one
     * TextView per complaint.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout cardView;
        RelativeLayout containerHeader;
        LinearLayout containerChild;
        TextView tvVaksinName;
        TextView tvVaksinDate;
        ImageView arrowImage;
        LinearLayout containerComplaint;
        RelativeLayout btnEdit;
        RelativeLayout btnHapus;
        ViewHolder(View itemView) {
            super(itemView);
            cardView = (LinearLayout)itemView.findViewById(R.id.cv);
            containerHeader = (RelativeLayout) itemView.findViewById(R.id.container_header);
            containerChild = (LinearLayout) itemView.findViewById(R.id.container_child);
            tvVaksinName = (TextView) itemView.findViewById(R.id.tv_vaksin_name);
            tvVaksinDate = (TextView) itemView.findViewById(R.id.tv_vaksin_date);
            arrowImage = (ImageView) itemView.findViewById(R.id.arrow);
            containerComplaint = (LinearLayout) itemView.findViewById(R.id.container_complaint);
            btnEdit = (RelativeLayout) itemView.findViewById(R.id.btn_edit);
            btnHapus = (RelativeLayout) itemView.findViewById(R.id.btn_hapus);
        }
    }
}
