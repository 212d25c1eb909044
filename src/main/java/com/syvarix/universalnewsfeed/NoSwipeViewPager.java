/*
 * A ViewPager that ignores touch, so pages change only from code until setPagingEnabled(true)
 * restores swiping.
 */
package com.syvarix.universalnewsfeed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoSwipeViewPager extends ViewPager {

    /**
     *  Swipes are disabled by default
     */

    private boolean pagingEnabled=false;

    public NoSwipeViewPager(Context context, AttributeSet attrs){
        super(context,attrs);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false keeps the pager from claiming drags, so child views still receive them.
        if(this.pagingEnabled)
            return super.onInterceptTouchEvent(event);

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(this.pagingEnabled)
            return super.onTouchEvent(event);

        return false;
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }
}
