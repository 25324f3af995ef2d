/*
 * Text view that, when inflated from XML, replaces its typeface with a medium or bold font asset,
 * chosen by the first GothamTextStyle attribute.
 */
package com.velnemex.prosehat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velnemex.prosehat.R;

public class GothamTextView extends TextView {
    /**
     * No attributes are read here, so no custom typeface is set.
     */
    public GothamTextView(Context context) {
        super(context);
    }

    public GothamTextView(Context context, AttributeSet attrs) {
        // Passes the theme's default text view style, as TextView itself does.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public GothamTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.GothamTextStyle, defStyleAttr, 0);

        // The first attribute of the styleable defaults to 0 when it is absent. The array is
        // recycled right after this read because only this one int is needed.
        int typefaceValue = typedArray.getInt(0, 0);
        typedArray.recycle();

        // Only 0 maps to medium; every nonzero value, such as 1 or 2, falls through to bold.
        if (typefaceValue == 0)
            super.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                    "font/Gotham-Medium.otf"));
        else
            super.setTypeface(Typeface.createFromAsset(getContext().getAssets(),
                    "font/Gotham-Bold.otf"));
    }
}
