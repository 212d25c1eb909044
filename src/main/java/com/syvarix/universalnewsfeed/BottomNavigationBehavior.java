/*
 * CoordinatorLayout behavior that slides its child down out of view when content scrolls one way
 * and back up when it scrolls the other. It is driven by the direction values that the
 * VerticalScrollingBehavior base passes to the scroll and fling callbacks. On first layout it
 * looks up the bottom navigation view inside the child by id and takes that view's first child,
 * which fades out as the bar hides and back in as it shows. isHidden keeps repeated events in the
 * same direction from restarting the animation.
 */
package com.syvarix.universalnewsfeed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BottomNavigationBehavior<V extends View> extends VerticalScrollingBehavior<V> {

    private static final Interpolator interpolator = new LinearOutSlowInInterpolator();
    private ViewPropertyAnimatorCompat animator;

    private View bottomChildView;
    private BottomNavigationView bottomNavigationView;
    private int bottomNavigationViewId;
    private boolean isHidden = false;

    public BottomNavigationBehavior() {
        super();
    }

    public BottomNavigationBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        bottomNavigationViewId = R.id.nm_bottom;
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        boolean layoutChild = super.onLayoutChild(parent, child, layoutDirection);

        // The lookup repeats on each layout pass until the view is found, then stops.
        if (this.bottomNavigationView == null && bottomNavigationViewId != View.NO_ID) {
            this.bottomNavigationView = findBottomNavigationView(child);
            findChildView();
        }
        return layoutChild;
    }

    @Override
    protected boolean onFlingScrollDirection(CoordinatorLayout layout, V child, View target, float velocityX, float velocityY, int scrollDirection) {
        handleScroll(child, scrollDirection);
        return true;
    }

    @Override
    public void onScrollConsumed(CoordinatorLayout layout, V child, View target, int dx, int dy, int[] consumed, int scrollDirection) {
        handleScroll(child, scrollDirection);
    }

    @Override
    public void onVerticalScroll(CoordinatorLayout layout, V child, int expectedDirection, int requiredDirection, int scrollConsumed) {
    }

    private void handleScroll(V child, int scrollDirection) {
        int endY;
        // -1 slides a hidden view back in, 1 slides a visible view out
        if (scrollDirection == -1 && isHidden) {
            isHidden = false;
            endY = 0;
        } else if (scrollDirection == 1 && !isHidden) {
            isHidden = true;
            // For example, a child 56 pixels high gets translationY 56, which moves it down by its
            // full height.
            endY = child.getHeight();
        } else return;
        animateTo(child, endY);
    }

    private void animateTo(V child, int endY) {
        prepareAnimator(child);
        animator.translationY(endY).start();
        animateChild(endY);
    }

    private void findChildView() {
        if (bottomNavigationView != null) {
            bottomChildView = bottomNavigationView.getChildAt(0);
        }
    }

    private BottomNavigationView findBottomNavigationView(View child) {
        return (BottomNavigationView) child.findViewById(bottomNavigationViewId);
    }

    /**
     * A reused animator is cancelled first, so a reversal mid-slide starts from the current
     * position toward the new target.
     */
    private void prepareAnimator(V child) {
        if (animator == null) {
            animator = ViewCompat.animate(child);
            animator.setDuration(100);
            animator.setInterpolator(interpolator);
        } else {
            animator.cancel();
        }
    }

    private void animateChild(int translation) {
        if (bottomChildView != null) {
            // Any positive translation means hiding, so the inner view fades to 0. A translation
            // of 0 restores full opacity over 200 ms, twice the 100 ms of the slide.
            int alpha = (translation > 0) ? 0 : 1;
            ViewCompat.animate(bottomChildView).alpha(alpha).setDuration(200).start();
        }
    }
}
