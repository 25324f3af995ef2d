/*
 * Expanding calls expandGroup first and then, on a posted runnable, starts an unfold animation on
 * each child row currently on screen. Collapsing works the other way round: it folds the visible
 * child rows first and calls collapseGroup only when the last fold has ended. visibleChildRows
 * picks those rows by mapping attached views to packed positions, and foldAnimation builds the
 * shared scale-and-fade effect. The nested adapter routes child views and counts through the
 * abstract getReal methods.
 */
package com.velnemex.prosehat.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ExpandableListView whose groups can open and close with an animation: the child rows unfold
 * from the top of the group (and fold back) while fading in (and out).
 */
public class AnimatedExpandableListView extends ExpandableListView {
    /**
     * Length in ms of both the opening and the closing fold.
     */
    private static final long ANIMATION_DURATION = 300;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Expands the group, then unfolds its child rows that are on screen.
     */
    public boolean expandGroupWithAnimation(final int groupPosition) {
        // The group is expanded before animating; posting the runnable runs visibleChildRows
        // later, after the list has had a chance to lay out the new rows as views.
        boolean expanded = expandGroup(groupPosition);
        post(new Runnable() {
            @Override
            public void run() {
                for (View child : visibleChildRows(groupPosition)) {
                    child.startAnimation(foldAnimation(true));
                }
            }
        });
        // Passes on expandGroup's result, which is false when the group was already open; visible
        // rows are animated either way.
        return expanded;
    }

    /**
     * Folds the group's child rows that are on screen, then collapses the group.
     */
    public boolean collapseGroupWithAnimation(final int groupPosition) {
        final List<View> children = visibleChildRows(groupPosition);
        // With no child rows on screen (group closed, or rows scrolled away) there is nothing to
        // fold, so the group collapses at once.
        if (children.isEmpty()) {
            return collapseGroup(groupPosition);
        }
        Animation last = null;
        // Each row gets its own animation instance. All of them start in this loop and last
        // ANIMATION_DURATION, so the end of the last one marks the end of all.
        for (View child : children) {
            last = foldAnimation(false);
            child.startAnimation(last);
        }
        last.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The cleanup and collapse are posted, so they run after the animation callback
                // has returned.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The rows are recycled afterwards, so they must not keep the folded state.
                        for (View child : children) {
                            child.clearAnimation();
                        }
                        // Called only after the rows' animations are cleared.
                        collapseGroup(groupPosition);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Returns true at once, although the group actually collapses only after the fold ends.
        return true;
    }

    /**
     * View index i sits at flat position first + i, which getExpandableListPosition turns into a
     * packed position. Example: first = 4 and i = 2 check flat position 6; if that is a child of
     * group 0 and groupPosition is 0, the view is kept. Group headers and other groups' rows are
     * skipped.
     */
    private List<View> visibleChildRows(int groupPosition) {
        List<View> rows = new ArrayList<>();
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            long packed = getExpandableListPosition(first + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                    && getPackedPositionGroup(packed) == groupPosition) {
                rows.add(getChildAt(i));
            }
        }
        return rows;
    }

    /**
     * Height scales 0→1 when opening or 1→0 when closing, pivoting at the row's top edge, so rows
     * grow down or shrink upward; alpha fades the same way. The true argument makes both parts
     * share one interpolator.
     */
    private static Animation foldAnimation(boolean open) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new ScaleAnimation(1f, 1f, open ? 0f : 1f, open ? 1f : 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f));
        set.addAnimation(new AlphaAnimation(open ? 0f : 1f, open ? 1f : 0f));
        set.setDuration(ANIMATION_DURATION);
        // Only the closing fold keeps its end state, holding rows folded and invisible until
        // collapseGroup removes them; an opening fold ends at the rows' normal look anyway.
        set.setFillAfter(!open);
        return set;
    }

    /**
     * Adapter for AnimatedExpandableListView: subclasses give their child rows through
     * getRealChildView and getRealChildrenCount. Group ids are the group positions.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        /**
         * getChildView and getChildrenCount are final and just forward to the getReal methods, so
         * subclasses supply rows only through those.
         */
        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids equal positions.
            return groupPosition;
        }
    }
}
