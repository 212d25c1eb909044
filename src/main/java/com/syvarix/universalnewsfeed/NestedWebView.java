/*
 * A WebView that lets an enclosing nested-scrolling parent take part in its vertical drags. Every
 * NestedScrollingChild method forwards to one NestedScrollingChildHelper, which holds the
 * nested-scroll state. onTouchEvent drives the sequence. It starts on finger down, offers each
 * move to the parent before and after the WebView scrolls, and stops on up or cancel. Events
 * passed to the WebView are shifted by the distance the parent has moved the view, so the view's
 * own movement is not read as finger motion.
 */
package com.syvarix.universalnewsfeed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

public class NestedWebView extends WebView implements NestedScrollingChild
{

    /**
     * Reused buffer the helper fills with the window shift (x, y) in pixels that the parent
     * caused.
     */
    private final int[] scrollOffset;
    /**
     * Filled by dispatchNestedPreScroll with how much of the offered distance the parent took;
     * index 1 is the vertical part.
     */
    private final int[] scrollConsumed;
    /**
     * Y of the previous event in view coordinates, corrected for parent shifts; each move's delta
     * is measured from it.
     */
    private int lastMotionY;
    private NestedScrollingChildHelper childHelper;
    /**
     * Running sum of parent shifts in the current gesture, added to every event copy; reset on
     * each finger down.
     */
    private int nestedYOffset;


    public NestedWebView(Context context)
    {
        this(context, null);
    }

    public NestedWebView(Context context, AttributeSet attributeSet)
    {
        this(context, attributeSet, android.R.attr.webViewStyle);
    }

    /**
     * All other constructors call this method to initialize the NestedWebView.
     */
    public NestedWebView(Context context, AttributeSet attributeSet, int defStyle)
    {
        super(context, attributeSet, defStyle);
        scrollOffset = new int[2];
        scrollConsumed = new int[2];

        childHelper = new NestedScrollingChildHelper(this);

        // Must follow the helper's creation because the override forwards to it; the helper
        // dispatches nothing until enabled.
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(final float velocityX, final float velocityY, final boolean consumed)
    {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(final float velocityX, final float velocityY)
    {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(final int dx, final int dy, final int[] consumed, final int[] offsetInWindow)
    {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(final int dxConsumed, final int dyConsumed, final int dxUnconsumed, final int dyUnconsumed,
                                        final int[] offsetInWindow)
    {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent()
    {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled()
    {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        boolean result = false;
        // The WebView receives a shifted copy, so the caller's event is left unchanged.
        final MotionEvent trackedEvent = MotionEvent.obtain(event);
        final int action = MotionEventCompat.getActionMasked(event);

        if (action == MotionEvent.ACTION_DOWN)
        {
            // Cleared before the shift below, so a new gesture starts with no offset.
            nestedYOffset = 0;
        }

        final int y = (int) event.getY();
        trackedEvent.offsetLocation(0, nestedYOffset);

        switch (action)
        {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                result = super.onTouchEvent(trackedEvent);
                // The nested scroll ends only after the WebView has handled the final event.
                stopNestedScroll();
                break;
            case MotionEvent.ACTION_DOWN:
                result = super.onTouchEvent(trackedEvent);
                lastMotionY = y;
                // If no parent accepts, the dispatch calls on later moves return false and only
                // the offset is applied.
                startNestedScroll(SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up; for example a last Y of 500 and a current Y
                // of 480 give 20.
                int deltaY = lastMotionY - y;

                // Suppose the parent takes 12 of the 20 and so moves this view up 12 pixels,
                // giving an offset of -12. Then deltaY drops to 8, lastMotionY becomes 492, and
                // the copy is shifted down 12.
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset))
                {
                    deltaY -= scrollConsumed[1];
                    lastMotionY = y - scrollOffset[1];
                    trackedEvent.offsetLocation(0, -scrollOffset[1]);
                    nestedYOffset += scrollOffset[1];
                }

                result = super.onTouchEvent(trackedEvent);

                // The remaining deltaY is offered as unconsumed distance, with the pre-scroll
                // offset passed as the consumed amount. Any further shift is folded into the same
                // three values.
                if (dispatchNestedScroll(0, scrollOffset[1], 0, deltaY, scrollOffset))
                {
                    trackedEvent.offsetLocation(0, scrollOffset[1]);
                    nestedYOffset += scrollOffset[1];
                    lastMotionY -= scrollOffset[1];
                }
                break;
            default:
                break;
        }

        return result;
    }


    @Override
    public void setNestedScrollingEnabled(final boolean enabled)
    {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(final int axes)
    {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll()
    {
        childHelper.stopNestedScroll();
    }
}
