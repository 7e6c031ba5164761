/*
 * A ViewPager with a flag that turns off both touch interception and drag handling; changing pages
 * from code through setCurrentItem is still possible.
 */
package com.talbefen.moveon_android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager whose swiping can be turned off (during a workout). */
public class CustomViewPager extends ViewPager {
    private boolean mCanScroll = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here lets the child views keep their touches instead of the pager taking
        // over a drag.
        return mCanScroll && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The && skips the pager's own drag handling entirely while scrolling is turned off.
        return mCanScroll && super.onTouchEvent(event);
    }
}
