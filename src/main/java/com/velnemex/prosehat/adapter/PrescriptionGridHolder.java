/*
 * Holds one photo cell's image view and remove button, looked up once at inflation and then reused
 * through the view's tag by PrescriptionGridAdapter.
 */
package com.velnemex.prosehat.adapter;

import android.view.View;
import android.widget.ImageButton;

import com.velnemex.prosehat.R;
import com.velnemex.prosehat.view.SquareImageView;

class PrescriptionGridHolder {

    SquareImageView image;
    ImageButton removeButton;

    PrescriptionGridHolder(View view) {
        image = (SquareImageView) view.findViewById(R.id.prescription_comp_image);
        removeButton = (ImageButton) view.findViewById(R.id.prescription_comp_remove);
    }

}
