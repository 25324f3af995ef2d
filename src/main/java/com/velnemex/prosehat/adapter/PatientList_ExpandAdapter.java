/*
 * Shows patients as groups of an expandable list, each group opening into rows for that patient's
 * agreement entries with checkbox-style toggles. Group rows show name, phone, gender and age, and
 * mark an expanded group with a blue check. Child rows flip booleans on the shared Agreement
 * objects and call notifyDataSetChanged, so every row is rebound and its icons redrawn. Each child
 * bind also calls back into the hosting PatientList_Activity, for its next button and for the
 * update button, so the context passed in must be that activity. The patient list is held by
 * reference and read on every count and bind.
 */
package com.velnemex.prosehat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velnemex.prosehat.PatientList_Activity;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.model.Patient_Model;
import com.velnemex.prosehat.utilities.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class PatientList_ExpandAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference: the constructor and setData replace this field with the caller's list, so
     * changes the caller makes to that list show up on the next bind.
     */
    private List<Patient_Model> items = new ArrayList<>();
    private Context context;

    /**
     * The context is kept for Glide and for the casts to PatientList_Activity in the click
     * handlers and in child binding.
     */
    public PatientList_ExpandAdapter(Context context, ArrayList<Patient_Model> items) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
    }
    /**
     * Swaps in the new list without calling notifyDataSetChanged, so the caller has to trigger the
     * refresh itself.
     */
    public void setData(List<Patient_Model> items) {
        this.items = items;
    }
    /**
     * Child i of group g is element i of patient g's agreement list; a position out of range
     * throws from List.get.
     */
    @Override
    public Patient_Model.Agreement getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).agreement.get(childPosition);
    }

    /**
     * Ids are child positions, so they are unique only within one group, not across the whole
     * list.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Binds one agreement row. The holder reuses the looked-up views from the tag, but every
     * listener and icon is set again on each call because a recycled row may have shown another
     * agreement.
     */
    @Override
    public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildHolder holder;
        // Patient and agreement are captured as finals, so the click handlers below change these
        // exact objects, not whatever sits at these positions when the click happens.
        final Patient_Model patient = getGroup(groupPosition);
        final Patient_Model.Agreement agreement = getChild(groupPosition, childPosition);
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = inflater.inflate(R.layout.item_patient_agreement, parent, false);
            holder.containerEdit = (LinearLayout) convertView.findViewById(R.id.container_edit);
            holder.btnUpdate = (RelativeLayout) convertView.findViewById(R.id.btn_perbarui);
            holder.lnSteroid = (LinearLayout) convertView.findViewById(R.id.ln_steroid);
            holder.lnKemoterapi = (LinearLayout) convertView.findViewById(R.id.ln_kemoterapi);
            holder.lnTransfusi = (LinearLayout) convertView.findViewById(R.id.ln_transfusi);
            holder.lnPregnant = (LinearLayout) convertView.findViewById(R.id.ln_pregnant);
            holder.lnAgree = (LinearLayout) convertView.findViewById(R.id.ln_agree);

            holder.imgSteroid = (ImageView) convertView.findViewById(R.id.img_steroid);
            holder.imgKemoterapi = (ImageView) convertView.findViewById(R.id.img_kemoterapi);
            holder.imgTransfusi = (ImageView) convertView.findViewById(R.id.img_transfusi);
            holder.imgPregnant = (ImageView) convertView.findViewById(R.id.img_pregnant);
            holder.imgAgree = (ImageView) convertView.findViewById(R.id.img_agree);
            // The holder is stored on the view so that a recycled convertView skips the
            // findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }


        // Sends the patient's id to the activity; the cast throws ClassCastException if the
        // adapter was built with any other context.
        holder.btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PatientList_Activity activity = (PatientList_Activity) context;
                activity.patientUpdate(patient.id);
            }
        });

        // Only gender "F", compared ignoring case, shows the pregnancy row; any other value hides
        // it, and a null gender throws NullPointerException. Hiding the row does not reset
        // isPregnant.
        if(patient.gender.equalsIgnoreCase("F")){
            holder.lnPregnant.setVisibility(View.VISIBLE);
        }else{
            holder.lnPregnant.setVisibility(View.GONE);
        }
        // Each toggle inverts one flag on the shared Agreement and rebinds all rows, so the icons
        // below show the new value; for example, isSteroid false becomes true and the steroid icon
        // switches to the white check.
        holder.lnSteroid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreement.isSteroid = agreement.isSteroid ? false : true;
                notifyDataSetChanged();
            }
        });

        holder.lnKemoterapi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreement.isKemoterapi = agreement.isKemoterapi ? false : true;
                notifyDataSetChanged();
            }
        });

        holder.lnTransfusi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreement.isTransfusi = agreement.isTransfusi ? false : true;
                notifyDataSetChanged();
            }
        });
        holder.lnPregnant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreement.isPregnant = agreement.isPregnant ? false : true;
                notifyDataSetChanged();
            }
        });
        holder.lnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreement.isAgree = agreement.isAgree ? false : true;
                notifyDataSetChanged();
            }
        });

        // The four medical flags use white icons; the agreement flag below uses blue ones.
        if (agreement.isSteroid) {
            holder.imgSteroid.setImageResource(R.drawable.icon_checklist_white);
        }else{
            holder.imgSteroid.setImageResource(R.drawable.icon_uncheck_white);
        }

        if (agreement.isKemoterapi) {
            holder.imgKemoterapi.setImageResource(R.drawable.icon_checklist_white);
        }else{
            holder.imgKemoterapi.setImageResource(R.drawable.icon_uncheck_white);
        }

        if (agreement.isTransfusi) {
            holder.imgTransfusi.setImageResource(R.drawable.icon_checklist_white);
        }else{
            holder.imgTransfusi.setImageResource(R.drawable.icon_uncheck_white);
        }

        if (agreement.isPregnant) {
            holder.imgPregnant.setImageResource(R.drawable.icon_checklist_white);
        }else{
            holder.imgPregnant.setImageResource(R.drawable.icon_uncheck_white);
        }

        if (agreement.isAgree) {
            holder.imgAgree.setImageResource(R.drawable.icon_checklist_blue);
        }else{
            holder.imgAgree.setImageResource(R.drawable.icon_uncheck_blue);
        }

        // Runs on every child bind, including the rebinds triggered by the toggles, so the
        // activity re-evaluates its next button whenever an agreement flag changes.
        PatientList_Activity activity = (PatientList_Activity) context;
        activity.changeButtonNext();

        return convertView;
    }

    /**
     * Children come straight from the patient's agreement list; an empty list gives a group with
     * no children.
     */
    @Override
    public int getRealChildrenCount(int groupPosition) {

        return items.get(groupPosition).agreement.size();
    }

    @Override
    public Patient_Model getGroup(int groupPosition) {

        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Binds a patient header row, reusing views through the holder tag in the same way as the
     * child rows.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupHolder holder;
        final Patient_Model patient = getGroup(groupPosition);
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = inflater.inflate(R.layout.item_patient_header, parent, false);

            holder.container = (RelativeLayout) convertView.findViewById(R.id.cv);
            holder.imgProfile = (ImageView) convertView.findViewById(R.id.img_profile);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
            holder.tvGender = (TextView) convertView.findViewById(R.id.tv_gender);
            holder.imgMore = (RelativeLayout) convertView.findViewById(R.id.img_more);
            holder.imgCheck = (ImageView) convertView.findViewById(R.id.img_check);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        holder.tvName.setText(patient.name);
        holder.tvPhone.setText(patient.phone);
        // The gender label carries the age: a female patient aged 30 reads "Wanita, 30 Tahun", and
        // any other gender value gets the "Pria, " prefix.
        if (patient.gender.equalsIgnoreCase("F")) {
            holder.tvGender.setText("Wanita, " + patient.age + " Tahun");
        } else {
            holder.tvGender.setText("Pria, " +patient.age + " Tahun");
        }
        // Loads the bundled person icon, cropped to a circle, for every patient; no per-patient
        // image is loaded here.
        Glide.with(context).load(R.drawable.icon_person)
                .bitmapTransform(new CropCircleTransformation(context)).into(holder.imgProfile);

        // The check icon follows the expanded state, so the list shows open groups as checked and
        // closed ones as unchecked.
        if(isExpanded){
            holder.imgCheck.setImageResource(R.drawable.icon_checklist_blue);
        }else{
            holder.imgCheck.setImageResource(R.drawable.icon_uncheck_grey);
        }


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the views of one group row and is stored as that row's tag.
     */
    private static class GroupHolder {
        RelativeLayout container;
        ImageView imgProfile;
        TextView tvName;
        TextView tvPhone;
        TextView tvGender;
        RelativeLayout imgMore;
        ImageView imgCheck;
    }
    /**
     * Caches the views of one agreement row; each ln* layout is a tap target and each img* view is
     * its matching check icon.
     */
    private static class ChildHolder {
        LinearLayout containerEdit;
        RelativeLayout btnUpdate;

        LinearLayout lnSteroid;
        LinearLayout lnKemoterapi;
        LinearLayout lnTransfusi;
        LinearLayout lnPregnant;
        LinearLayout lnAgree;

        ImageView imgSteroid;
        ImageView imgKemoterapi;
        ImageView imgTransfusi;
        ImageView imgPregnant;
        ImageView imgAgree;
    }


}
