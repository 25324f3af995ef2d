/*
 * Compound view that inflates a layout with camera and gallery options into itself and lets
 * callers attach a click handler to each option.
 */
package com.velnemex.prosehat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.velnemex.prosehat.R;

public class TakeImageView extends LinearLayout {
    LinearLayout cameraOption, galleryOption;

    public TakeImageView(Context context) {
        super(context);
        init();
    }

    public TakeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init()
    {
        // With attachToRoot set to true, the inflated views become children of this LinearLayout.
        // The two lookups below depend on that.
        LayoutInflater.from(getContext()).inflate(R.layout.prescription_component_getimageoption, this, true);
        cameraOption = findViewById(R.id.llCamera);
        galleryOption = findViewById(R.id.llGallery);
    }

    public void setCameraOnClickListener(View.OnClickListener listener)
    {
        // The option views are bound in init, which both constructors call, so the setters can be
        // used right after construction.
        cameraOption.setOnClickListener(listener);
    }

    public void setGalleryOnClickListener(View.OnClickListener listener)
    {
        galleryOption.setOnClickListener(listener);
    }
}
