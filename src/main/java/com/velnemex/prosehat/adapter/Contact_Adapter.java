/*
 * Shows a list of doctors in a RecyclerView, one row per entry of the doctors list. Each row has a
 * circle-cropped photo loaded by Glide, a name and a specialty. onCreateViewHolder picks a layout
 * from the type that getItemViewType reports. onBindViewHolder fills only rows whose holder is the
 * doctor ViewHolder. The list is held by reference, so changes the caller makes show up after a
 * notify call on this adapter.
 */
package com.velnemex.prosehat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.fragment.Contact_Fragment;
import com.velnemex.prosehat.model.Doctor_Model;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class Contact_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Holds the caller's list itself, not a copy; the constructor replaces this initial empty
     * list.
     */
    ArrayList<Doctor_Model> doctors = new ArrayList<Doctor_Model>();
    Context context;

    private Contact_Fragment fragment;

    public Contact_Adapter(Context context, ArrayList<Doctor_Model> doctors, Contact_Fragment fragment) {
        this.context = context;
        this.doctors = doctors;
        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Each view type maps to its own layout and holder class; a type matching neither reaches
        // the exception below.
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_doctor_chat, parent, false);
            vh = new ViewHolder(v);
            return vh;
        } else if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_address_account_add, parent, false);
            vh = new ViewHolderHeader(v);
            return vh;
        }

        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    @Override
    public int getItemCount() {
        // No extra header row is counted, so position n maps straight to doctors.get(n).
        return doctors.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Header holders get no data; only doctor rows are bound.
        if (holder instanceof ViewHolder) {
            ViewHolder view = (ViewHolder) holder;

            final Doctor_Model doctor = doctors.get(position);

            // Glide loads the image asynchronously and crops it to a circle before setting it on
            // the row's ImageView.
            Glide.with(context)
                    .load(doctor.image)
                    .bitmapTransform(new CropCircleTransformation(context))
                    .into(view.photoImage);

            view.nameText.setText(doctor.name);
            view.specialtyText.setText(doctor.spesialis);

            view.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        // Both branches yield TYPE_ITEM, so every position, position 0 included, is built from the
        // doctor row layout and bound as a doctor.
        if (position == 0)
            viewType = TYPE_ITEM;
        else
            viewType = TYPE_ITEM;

        return viewType;
    }

    static class ViewHolderHeader extends RecyclerView.ViewHolder {

        public ViewHolderHeader(View itemView) {
            super(itemView);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout cardView;
        TextView nameText, specialtyText;
        ImageView photoImage, starImage;

        /**
         * Looks up the row's child views once so that later binds do not search the view tree
         * again; starImage is found here but onBindViewHolder never sets it.
         */
        ViewHolder(View itemView) {
            super(itemView);
            cardView = (RelativeLayout) itemView.findViewById(R.id.cv);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            specialtyText = (TextView) itemView.findViewById(R.id.tv_spesialis);
            photoImage = (ImageView) itemView.findViewById(R.id.img);
            starImage = (ImageView) itemView.findViewById(R.id.img_star);
        }
    }
}
