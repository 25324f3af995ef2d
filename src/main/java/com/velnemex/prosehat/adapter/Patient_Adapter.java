/*
 * Lists patients in a RecyclerView below one fixed header row that holds an add-patient button and
 * a notice for an empty list. Adapter position 0 is the header and position p shows patient p - 1,
 * so the item count is the list size plus one. The more button on each patient row slides an edit
 * panel open or shut by animating its height. When the animation ends, the patient's
 * isOpenContainerEdit flag is stored and the list rebound, so the open state survives recycling.
 * Edit and add start PatientNew_Activity with a status_page extra, while delete, default and
 * select pass the patient id to Patient_Fragment.
 */
package com.velnemex.prosehat.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velnemex.prosehat.PatientNew_Activity;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.fragment.Patient_Fragment;
import com.velnemex.prosehat.model.Patient_Model;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class Patient_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder; position 0 alone
     * is the header.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    Patient_Fragment fragment;
    Context context;
    ArrayList<Patient_Model> patients = new ArrayList<>();
    /**
     * When true, the header row hides its add button; the empty-list notice still follows the
     * patient count.
     */
    boolean hideAddButton = false;

    public Patient_Adapter(Context c, ArrayList<Patient_Model> s, boolean hideAddButton, Patient_Fragment fragment) {
        this.context = c;
        this.patients = s;
        this.fragment = fragment;
        this.hideAddButton = hideAddButton;
    }

    /**
     * Any view type other than the two constants throws, which cannot happen while getItemViewType
     * returns only those two.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // CREATE ViewHolder
        if (viewType == TYPE_ITEM) {
            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_patiest_list, parent, false);
            return new ViewHolder(itemLayoutView);
        } else if (viewType == TYPE_HEADER) {
            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_patient_add, parent, false);
            return new ViewHolderHeader(itemLayoutView);
        }
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");

    }

    /**
     * One extra slot is added for the header: three patients give four items, and an empty list
     * still gives one item, the header.
     */
    @Override
    public int getItemCount() {
        return patients.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        // Dispatches on the holder's class rather than on position; the mapping in getItemViewType
        // keeps the two in step.
        if (holder instanceof ViewHolder) {
            ViewHolder h = (ViewHolder) holder;
            // position 0 is the header row
            final int position = pos - 1;
            // Adapter position 4 binds patients[3]; this shifted index is the one used in every
            // listener and in the expand state.
            final Patient_Model patient = patients.get(position);
            h.tvName.setText(patient.name);
            h.tvPhone.setText(patient.phone);

            if(patient.gender.equalsIgnoreCase("F")) {
                h.tvGender.setText("Wanita, " + patient.age + " Tahun");
            }else{
                h.tvGender.setText("Pria, " + patient.age + " Tahun");
            }
            Glide.with(context).load(R.drawable.icon_person)
                    .bitmapTransform(new CropCircleTransformation(context)).into(h.imgProfile);

            if(patient.default_){
                h.swDefault.setChecked(true);
            }else{
                h.swDefault.setChecked(false);
            }

            // An open panel is reset to WRAP_CONTENT because the slide animation leaves a fixed
            // pixel height in its layout params.
            if (patient.isOpenContainerEdit) {
                ViewGroup.LayoutParams editParams = h.containerEdit.getLayoutParams();
                editParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                h.containerEdit.setLayoutParams(editParams);
                h.containerEdit.setVisibility(View.VISIBLE);
            } else {
                // A closed panel is only hidden; its layout height stays as the collapse animation
                // left it, and expand overwrites it.
                h.containerEdit.setVisibility(View.GONE);
            }

            // Passes the patient index, not the adapter position, since expand and collapse write
            // into patients directly.
            addAction(h.imgMore, h.containerEdit, position);

            // Sends the whole patient as a Serializable extra with status_page "update"; the add
            // button below sends only "new".
            h.btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PatientNew_Activity.class);
                    Bundle extras = new Bundle();
                    extras.putString("status_page","update");
                    extras.putSerializable("data_patient",patient);
                    intent.putExtras(extras);
                    context.startActivity(intent);
                }
            });

            h.btnHapus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.deletePatient(patient.id);
                }
            });

            // The fragment receives only the id; the switch's checked state is reapplied from
            // default_ whenever the row is rebound.
            h.swDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.setDefaultPatient(patient.id);
                }
            });

            h.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.selectPatient(patient.id);
                }
            });
        } else if (holder instanceof ViewHolderHeader) {
            final ViewHolderHeader h = (ViewHolderHeader) holder;

            if (hideAddButton) {
                h.btnAddPasien.setVisibility(View.GONE);
            } else {
                h.btnAddPasien.setVisibility(View.VISIBLE);
            }

            h.btnAddPasien.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PatientNew_Activity.class);
                    Bundle extras = new Bundle();
                    extras.putString("status_page","new");
                    intent.putExtras(extras);
                    context.startActivity(intent);
                }
            });

            // getItemCount is 1 only when there are no patients, so the info layout appears
            // exactly when the list is empty.
            if(getItemCount() == 1){
                h.layoutInfo.setVisibility(View.VISIBLE);
            }else{
                h.layoutInfo.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Toggles the target by its current visibility: GONE means open it, and any other state means
     * close it.
     */
    public void addAction(final View v, final View target, final int position) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (target.getVisibility() == View.GONE)
                    expand(target, position);
                else
                    collapse(target, position);
            }
        });
    }

    /**
     * Measuring with UNSPECIFIED specs gives the panel's natural height, which becomes the end
     * value of an animation that starts from 0.
     */
    private void expand(View v, final int position) {
        v.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, heightSpec);
        int visibleHeight = v.getMeasuredHeight();
        v.measure(widthSpec, visibleHeight);
        ValueAnimator mAnimator = slideAnimator(0, visibleHeight, v);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            // The open state is saved and the list rebound only after the slide finishes, so the
            // bind then sets WRAP_CONTENT and recycled rows keep the panel open.
            @Override
            public void onAnimationEnd(Animator animator) {
                patients.get(position).isOpenContainerEdit = true;
                notifyDataSetChanged();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mAnimator.start();
    }

    /**
     * Starts from the panel's current on-screen height and shrinks it to 0; for example, a 240 px
     * panel animates from 240 down to 0.
     */
    private void collapse(final View v, final int position) {
        int finalHeight = v.getHeight();
        ValueAnimator mAnimator = slideAnimator(finalHeight, 0, v);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Hiding after the animation keeps the panel visible while it shrinks; the saved
                // false flag then keeps rebinds from showing it again.
                v.setVisibility(View.GONE);
                patients.get(position).isOpenContainerEdit = false;
                notifyDataSetChanged();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mAnimator.start();
    }

    /**
     * Each frame writes the animated int into the view's layout height and reapplies the params,
     * so the view lays out again at that height.
     */
    private ValueAnimator slideAnimator(int start, int end, final View v) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = value;
                v.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Only adapter position 0 is the header; every other position is a patient row.
     */
    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Holds the views of one patient row; swDefault is the switch found by the sw_dafault id.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        ImageView imgProfile;
        TextView tvName, tvPhone, tvGender;
        RelativeLayout imgMore, btnHapus, btnEdit;
        LinearLayout containerEdit;
        Switch swDefault;

        ViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.cv);
            imgProfile = (ImageView) itemView.findViewById(R.id.img_profile);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvPhone = (TextView) itemView.findViewById(R.id.tv_phone);
            tvGender = (TextView) itemView.findViewById(R.id.tv_gender);
            imgMore = (RelativeLayout) itemView.findViewById(R.id.img_more);
            containerEdit = (LinearLayout) itemView.findViewById(R.id.container_edit);
            btnHapus = (RelativeLayout) itemView.findViewById(R.id.btn_hapus);
            btnEdit = (RelativeLayout) itemView.findViewById(R.id.btn_edit);
            swDefault = (Switch) itemView.findViewById(R.id.sw_dafault);
        }

    }

    /**
     * Holds the header row's add button and the notice shown when the list is empty.
     */
    public static class ViewHolderHeader extends RecyclerView.ViewHolder {

        Button btnAddPasien;
        LinearLayout layoutInfo;

        ViewHolderHeader(View itemView) {
            super(itemView);
            btnAddPasien = (Button) itemView.findViewById(R.id.btn_add_pasien);
            layoutInfo = (LinearLayout) itemView.findViewById(R.id.layoutInfo);

        }

    }

}
