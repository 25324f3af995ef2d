/*
 * Stand-in for MaterialSearchView (com.miguelcatalan.materialsearchview), which no Maven registry
 * here serves. The app only declares fields of this type and calls none of its members, so this
 * is the bare view: a FrameLayout that can be placed from XML.
 */
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaterialSearchView extends FrameLayout {

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
