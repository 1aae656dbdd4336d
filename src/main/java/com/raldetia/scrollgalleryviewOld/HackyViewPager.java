/*
 * ViewPager that can be locked, so that it neither intercepts nor handles touches and leaves them
 * to its child views.
 */
package com.raldetia.scrollgalleryviewOld;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the V2 gallery. It can be locked so swipes stay with the zoomed photo, and it drops the
 * IllegalArgumentException that PhotoView's multi-touch can raise while the pager intercepts.
 */
public class HackyViewPager extends ViewPager {

    private boolean locked;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked, events go straight to the child, such as the zoomed photo, instead of
        // turning into page swipes.
        if (locked) return false;
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false lets the gesture carry on in the child instead of crashing.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When locked, super.onTouchEvent is never called and the event is reported as not
        // handled.
        return !locked && super.onTouchEvent(ev);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }
}
