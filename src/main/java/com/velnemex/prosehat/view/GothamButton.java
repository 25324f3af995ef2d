/*
 * Button that, when inflated from XML, uses a custom font asset, choosing medium or bold from the
 * first attribute of the GothamTextStyle styleable.
 */
package com.velnemex.prosehat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.velnemex.prosehat.R;

public class GothamButton extends Button {
    /**
     * A button created in code gets no custom typeface and keeps the theme's default font.
     */
    public GothamButton(Context context) {
        super(context);
    }

    public GothamButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public GothamButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.GothamTextStyle, defStyleAttr, 0);

        // Index 0 is the styleable's first attribute. A value of 0, or no value at all, picks the
        // medium asset, and any other value picks the bold one.
        int typefaceValue = typedArray.getInt(0, 0);
        typedArray.recycle();

        if (typefaceValue == 0)
            super.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                    "font/Gotham-Medium.otf"));
        else
            super.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                    "font/Gotham-Bold.otf"));
    }
}
