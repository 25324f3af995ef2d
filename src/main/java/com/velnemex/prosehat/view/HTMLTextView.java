/*
 * Text view that treats any text set on it as HTML markup and displays the parsed result.
 */
package com.velnemex.prosehat.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class HTMLTextView extends TextView {
    public HTMLTextView(Context context) {
        super(context);
    }

    public HTMLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HTMLTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HTMLTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The one-argument setText also lands here. The requested buffer type is ignored in favor of
     * SPANNABLE, null passes through as null, and toString drops any spans already on the text.
     * For example, "<b>Hi</b>" displays Hi in bold.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text == null ? null : Html.fromHtml(text.toString()), BufferType.SPANNABLE);
    }
}
