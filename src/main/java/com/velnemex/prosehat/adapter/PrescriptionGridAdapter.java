/*
 * Feeds a grid of prescription photos from a list of bitmaps the activity owns. Each non-null
 * Bitmap becomes a photo cell with a remove button, and each null entry becomes an "add photo"
 * cell. Removing first asks for confirmation in a DialogResponse, and only its yes button calls
 * the activity's removePrescriptionImage with the cell's position. Tapping an add cell calls the
 * activity's openDialog. The adapter keeps no copy of the list, so it shows whatever the
 * activity's list holds when the grid asks.
 */
package com.velnemex.prosehat.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.velnemex.prosehat.Prescription_Activity;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.view.DialogResponse;

import java.util.List;

public class PrescriptionGridAdapter extends BaseAdapter {

    private Context context;
    private Prescription_Activity activity;
    private List<Bitmap> images;

    public PrescriptionGridAdapter(Context context, List<Bitmap> images, Prescription_Activity activity) {
        this.context = context;
        this.images = images;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Bitmap getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types make the grid recycle photo cells and add cells separately, so a
        // convertView handed to getView always comes from the layout matching its position's type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 for a photo and type 0 for a null slot; for example, [bitmap, bitmap, null] gives
        // types 1, 1, 0.
        return images.get(position) != null ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            final PrescriptionGridHolder holder;
            if (convertView == null) {
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.prescription_component_grid_prescriptionimage, null);
                holder = new PrescriptionGridHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                // A recycled photo cell already carries the PrescriptionGridHolder set as its tag
                // when it was first inflated.
                holder = (PrescriptionGridHolder) convertView.getTag();
            }
            holder.image.setImageBitmap(images.get(position));
            // The listener is replaced on every bind so it captures the current position;
            // otherwise a reused cell would remove the image it showed before.
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DialogResponse response = new DialogResponse(context);
                    response.setMessage(R.string.ask_drop_recipe);
                    response.setYesOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.removePrescriptionImage(position);
                            response.dismiss();
                        }
                    });
                    response.setNoOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            response.dismiss();
                        }
                    });
                    response.show();
                }
            });
        }
        else {
            if (convertView == null) {
                convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.prescription_component_grid_addprescription, null);
            }
            ((RelativeLayout) convertView.findViewById(R.id.rlAddPrescriptionPhoto)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.openDialog();
                }
            });
        }

        return convertView;
    }

}
