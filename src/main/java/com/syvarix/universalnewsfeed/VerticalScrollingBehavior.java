package com.syvarix.universalnewsfeed;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Base behavior that turns nested vertical scrolls into direction-aware callbacks for subclasses.
 * It keeps two independent trackers. The pre-scroll pair sums the raw dy before the target
 * consumes it. The post-scroll pair sums only the dy the target could not consume.
 */
public abstract class VerticalScrollingBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    /**
     * Unconsumed dy summed since the last reversal seen in onNestedScroll. Positive means
     * downward.
     */
    private int scrollOffsetY;
    /**
     * Raw pre-scroll dy summed since the last reversal seen in onNestedPreScroll.
     */
    private int nestedScrollOffset;
    /**
     * 1 for down and -1 for up. It stays 0 until the first reversal is detected.
     */
    private int scrollDirection;
    /**
     * 1 for down and -1 for up. It stays 0 until the first reversal or fling.
     */
    private int nestedScrollDirection;

    /**
     * Scroll direction: 1 for down, -1 for up.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScrollDirection {

    }


    /**
     * All trackers start at zero. Direction 0 is outside the documented 1/-1, and subclasses can
     * receive it before any reversal.
     */
    public VerticalScrollingBehavior() {
        super();
        scrollOffsetY = 0;
        nestedScrollOffset = 0;
        scrollDirection = 0;
        nestedScrollDirection = 0;
    }

    public VerticalScrollingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scrollOffsetY = 0;
        this.nestedScrollOffset = 0;
        this.scrollDirection = 0;
        this.nestedScrollDirection = 0;
    }

    /**
     * Insets are passed through unchanged; nothing is consumed here.
     */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(CoordinatorLayout coordinatorLayout, V child, WindowInsetsCompat insets) {
        super.onApplyWindowInsets(coordinatorLayout, child, insets);
        return insets;
    }

    /**
     * Callback when the parent CoordinatorLayout start a vertical scrolling.
     *
     * @param coordinatorLayout The CoordinatorLayout parent of the view this Behavior is associated
     *                          with.
     * @param child             The child view of the CoordinatorLayout this Behavior is associated
     *                          with.
     * @param directTargetChild The direct child of the parent CoordinatorLayout that contains or is
     *                          the target descendant View that initiated the nested scroll.
     * @param target            The descendant view that initiated the nested scroll.
     * @param axes              The axes that this nested scroll applies to. See
     *                          {@link ViewCompat#SCROLL_AXIS_HORIZONTAL} and {@link
     *                          ViewCompat#SCROLL_AXIS_VERTICAL}.
     */
    @Override
    public void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int axes) {
        super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, axes);
    }

    /**
     * Callback when the parent CoordinatorLayout fling a vertical scrolling.
     *
     * @param coordinatorLayout The CoordinatorLayout parent of the view this Behavior is associated
     *                          with.
     * @param child             The child view of the CoordinatorLayout this Behavior is associated
     *                          with.
     * @param target            The descendant view that initiated the nested scroll.
     * @param velocityX         The horizontal velocity.
     * @param velocityY         The vertical velocity.
     * @return If {@code true} the child view supports vertical fling and consumed it. If {@code
     * false}, the child view doesn't support fling of vertical scrolling.
     */
    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY) {
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    /**
     * Called when the running nested scroll has been stopped by one of: -ACTION_UP event. -ACTION_CANCEL event. - fling (on the same orientation) - When the nested scrolling child
     * has ended its scrolling.
     *
     * @param coordinatorLayout The CoordinatorLayout parent of the view this Behavior is associated
     *                          with.
     * @param child             The child view of the CoordinatorLayout this Behavior is associated
     *                          with.
     * @param target            The descendant view that initiated the nested scroll.
     */
    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target) {
        super.onStopNestedScroll(coordinatorLayout, child, target);
    }

    /**
     * Called when the nested scrolling child is about to consume some or all of the scroll
     * dx/dy. If the amount is not consumed by this callback, the scroll values will be consumed by
     * the given target child, and {@link #onNestedScroll(CoordinatorLayout, V, View, int, int,
     * int, int)} will be called with the unconsumed delta values.
     *
     * @param coordinatorLayout The CoordinatorLayout parent of the view this Behavior is associated
     *                          with.
     * @param child             The child view of the CoordinatorLayout this Behavior is associated
     *                          with.
     * @param target            The descendant view that is initiating the nested scroll.
     * @param dx                The horizontal delta scroll
     * @param dy                The vertical delta scroll
     * @param consumed          The scroll values to be consumed during this pre-dispatch step.
     */
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy,
                                  int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);

        // The sum restarts when dy's sign opposes it. For example, offset -30 and dy +10 resets to
        // 0 with direction 1, and the offset becomes 10 below. From a fresh 0 neither branch
        // matches, so the first scroll does not set a direction.
        if (dy > 0 && nestedScrollOffset < 0) {
            nestedScrollOffset = 0;
            nestedScrollDirection = 1;
        } else if (dy < 0 && nestedScrollOffset > 0) {
            nestedScrollOffset = 0;
            nestedScrollDirection = -1;
        }

        // Added after any reset, so the sum always has the current dy's sign.
        nestedScrollOffset += dy;

        // The subclass is called on every pre-scroll, not just on reversals. It gets the consumed
        // array so it can claim part of the scroll before the target does.
        onScrollConsumed(coordinatorLayout, child, target, dx, dy, consumed, nestedScrollDirection);
    }

    /**
     * Called when a descendant view of the CoordinatorLayout attempts to initiate a nested scroll.
     *
     * @param coordinatorLayout The CoordinatorLayout parent of the view this Behavior is associated
     *                          with.
     * @param child             The child view of the CoordinatorLayout this Behavior is associated
     *                          with.
     * @param directTargetChild The direct child of the parent CoordinatorLayout that contains or is
     *                          the target descendant View that initiated the nested scroll.
     * @param target            The descendant view that initiated the nested scroll.
     * @param axes              The axes that this nested scroll applies to. See
     *                          {@link ViewCompat#SCROLL_AXIS_HORIZONTAL} and {@link
     *                          ViewCompat#SCROLL_AXIS_VERTICAL}.
     * @return If {@code true} the child view supports vertical scroll and can receive nested scroll
     * delivery.  If {@code false}, the child view doesn't support scrolling in this orientation.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target,
                                       int axes) {
        // Any scroll with a vertical component is accepted. A horizontal-only scroll is declined,
        // and none of the callbacks below fire for it.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public Parcelable onSaveInstanceState(CoordinatorLayout parent, V child) {
        return super.onSaveInstanceState(parent, child);
    }

    /**
     * Called when a nested scrolling child is scrolling and is consuming the scroll offset.
     *
     * @param coordinatorLayout The CoordinatorLayout parent of the view this Behavior is associated
     *                          with.
     * @param child             The child view of the CoordinatorLayout this Behavior is associated
     *                          with.
     * @param target            The descendant view controlling the nested scroll.
     * @param dxConsumed        The scroll distance in pixels that the child has scrolled on the
     *                          horizontal axis
     * @param dyConsumed        The scroll distance in pixels that the child has scrolled on the
     *                          vertical axis
     * @param dxUnconsumed      The horizontal scroll distance in pixels that the child was unable
     *                          to consume
     * @param dyUnconsumed      The vertical scroll distance in pixels that the child was unable to
     *                          consume
     */
    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        // Same reset rule as the pre-scroll tracker, applied to unconsumed dy. For example, offset
        // 40 and dyUnconsumed -15 resets with direction -1, giving an offset of -15.
        if (dyUnconsumed > 0 && scrollOffsetY < 0) {
            scrollOffsetY = 0;
            scrollDirection = 1;
        } else if (dyUnconsumed < 0 && scrollOffsetY > 0) {
            scrollOffsetY = 0;
            scrollDirection = -1;
        }

        // When the target consumed everything, dyUnconsumed is 0 and the offset and direction stay
        // unchanged. The callback below still runs.
        scrollOffsetY += dyUnconsumed;

        // dyConsumed is passed as translationY and the accumulated offset as deltaY, matching the
        // abstract signature's order.
        onVerticalScroll(coordinatorLayout, child, scrollDirection, dyConsumed, scrollOffsetY);
    }

    /**
     * Called when the scrolling will active the flinging state.
     *
     * @param coordinatorLayout    The CoordinatorLayout parent of the view this Behavior is
     *                             associated with.
     * @param child                The child view of the CoordinatorLayout this Behavior is
     *                             associated with.
     * @param target               The descendant view that initiated the nested scroll.
     * @param velocityX            The horizontal velocity.
     * @param velocityY            The vertical velocity.
     * @param scrollDirection      The potential scrolling direction.
     * @return If {@code true} the child view supports vertical scroll. If {@code false}, the child
     * view doesn't support scrolling in this orientation.
     */
    protected abstract boolean onFlingScrollDirection(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX,
                                                      float velocityY, @ScrollDirection int scrollDirection);

    /**
     * Called when the nested scroll is active and the vertical scroll has started flinging.
     *
     * @param coordinatorLayout    The CoordinatorLayout parent of the view this Behavior is
     *                             associated with.
     * @param child                The child view of the CoordinatorLayout this Behavior is
     *                             associated with.
     * @param target               The descendant view that initiated the nested scroll.
     * @param velocityX            The horizontal velocity.
     * @param velocityY            The vertical velocity.
     * @param consumed             If the nested scrolling child has consumed the fling.
     * @return If {@code true} the child view supports vertical fling and consumed it. If {@code
     * false}, the child view doesn't support fling of vertical scrolling.
     */
    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY, boolean consumed) {
        // The superclass result is ignored; the subclass decides the return value.
        super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);

        // Zero velocity counts as up (-1). This overwrites the pre-scroll direction, which later
        // pre-scrolls keep reporting until a reversal reset changes it.
        nestedScrollDirection = velocityY > 0 ? 1 : -1;

        return onFlingScrollDirection(coordinatorLayout, child, target, velocityX, velocityY, nestedScrollDirection);
    }

    /**
     * Called during the pre-scroll step, before the nested scrolling child consumes the scroll.
     *
     * @param coordinatorLayout The CoordinatorLayout parent of the view this Behavior is associated
     *                          with.
     * @param child             The child view of the CoordinatorLayout this Behavior is associated
     *                          with.
     * @param target            The descendant view controlling the nested scroll.
     * @param dxConsumed        The horizontal delta scroll
     * @param dyConsumed        The vertical delta scroll
     * @param consumed          The scroll values to be consumed during this pre-dispatch step.
     * @param scrollDirection   The potential scroll direction. {@link #onFlingScrollDirection(CoordinatorLayout,
     *                          View, View, float, float, int) }.
     */
    public abstract void onScrollConsumed(CoordinatorLayout coordinatorLayout, V child, View target, int dxConsumed, int dyConsumed,
                                          int[] consumed, @ScrollDirection int scrollDirection);

    /**
     * Called back during a vertical scroll interaction with a direct nested child.
     *
     * @param coordinatorLayout The CoordinatorLayout parent of the view this Behavior is associated
     *                          with.
     * @param child             The child view of the CoordinatorLayout this Behavior is associated
     *                          with.
     * @param scrollDirection   The scroll direction.
     * @param translationY      The vertical scroll distance consumed by the target.
     * @param deltaY            The unconsumed vertical scroll accumulated since the last change of
     *                          direction.
     */
    public abstract void onVerticalScroll(CoordinatorLayout coordinatorLayout, V child, @ScrollDirection int scrollDirection,
                                          int translationY, int deltaY);
}
