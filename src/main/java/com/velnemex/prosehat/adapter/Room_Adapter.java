/*
 * Binds a list of Doctor_Model entries to RecyclerView rows. Each row shows the doctor's image,
 * cropped to a circle by Glide, together with the doctor's name and message. getItemViewType
 * returns the item type for every position, so every row is inflated from item_doctor_room and
 * filled from the list element at the same index.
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
import com.velnemex.prosehat.fragment.Room_Fragment;
import com.velnemex.prosehat.model.Doctor_Model;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class Room_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * The caller's list, held by reference. Its size is the row count.
     */
    ArrayList<Doctor_Model> doctors = new ArrayList<>();
    Context context;
    private Room_Fragment fragment;
    private static final int TYPE_HEADER  = 0;
    private static final int TYPE_ITEM = 1;
    public Room_Adapter(Context context, ArrayList<Doctor_Model> doctors, Room_Fragment fragment) {
        this.context = context;
        this.doctors = doctors;
        this.fragment = fragment;
    }

    /**
     * Chooses the layout by view type. An unknown type throws, so getItemViewType must only return
     * one of the two constants.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if(viewType==TYPE_ITEM){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_doctor_room,parent,false);
            return new ViewHolder(view);
        }else if(viewType==TYPE_HEADER){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_account_add,parent,false);
            return new ViewHolderHeader(view);
        }
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    @Override
    public int getItemCount() {
        return doctors.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            Doctor_Model doctor = doctors.get(position);

            // Glide loads doctor.image asynchronously and applies CropCircleTransformation before
            // placing the result in imgDoctor, so the picture is drawn as a circle.
            Glide.with(context)
                    .load(doctor.image)
                    .bitmapTransform(new CropCircleTransformation(context))
                    .into(viewHolder.imgDoctor);

            // Name and message are set directly from the model on every bind, overwriting whatever
            // a recycled holder showed.
            viewHolder.tvName.setText(doctor.name);
            viewHolder.tvMessage.setText(doctor.message);

        } else if (holder instanceof ViewHolderHeader) {

        }
    }


    /**
     * Every position, including 0, maps to TYPE_ITEM.
     */
    @Override
    public int getItemViewType(int position) {
        int type = TYPE_ITEM;
        if(position==0) type = TYPE_ITEM;
        return type;
    }

    static class ViewHolderHeader extends RecyclerView.ViewHolder {

        ViewHolderHeader(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the row views once when the holder is created, so binding does not repeat the
     * findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout cardView;
        TextView tvName;
        TextView tvMessage;
        ImageView imgDoctor;
        ImageView imgStar;
        ViewHolder(View itemView) {
            super(itemView);
            cardView = (RelativeLayout)itemView.findViewById(R.id.cv);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvMessage = (TextView) itemView.findViewById(R.id.tv_message);
            imgDoctor = (ImageView) itemView.findViewById(R.id.img);
            imgStar = (ImageView) itemView.findViewById(R.id.img_star);
        }
    }
}
