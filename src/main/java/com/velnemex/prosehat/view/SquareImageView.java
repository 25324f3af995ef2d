/*
 * Image view that makes itself square with the width as the side, but only when the parent fixes
 * the width and leaves the height open.
 */
package com.velnemex.prosehat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Make a square based on the given width. So even if the height
        // measure spec is too big, make a square based on the width.
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);

        int dimension;

        // A square is forced only in this case; all other mode pairs use ImageView's own
        // measuring, so the view may not be square.
        if (widthMode == View.MeasureSpec.EXACTLY && heightMode != View.MeasureSpec.EXACTLY) {
            dimension = View.MeasureSpec.getSize(widthMeasureSpec);

            if (heightMode == View.MeasureSpec.AT_MOST) {
                // An AT_MOST height caps the side. For example, width EXACTLY 300 and height
                // AT_MOST 200 gives 200 by 200, while an UNSPECIFIED height gives 300 by 300.
                dimension = Math.min(dimension, View.MeasureSpec.getSize(heightMeasureSpec));
            }

            setMeasuredDimension(dimension, dimension);
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
