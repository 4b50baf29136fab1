/*
 * Places the first child as the row's content and the remaining visible children in a line to its
 * right; opening the menu scrolls this view left by menuWidth. onInterceptTouchEvent takes over
 * once a horizontal move passes the touch slop, and onTouchEvent then follows the finger within 0
 * to menuWidth. On release the row snaps open or closed. The static openedMenu, shared by all
 * instances, records the open row so that an exclusive row can close it.
 */
package com.jaldevex.install.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row whose first child is the content and whose other children form a menu laid out to
 * its right. Dragging the row left reveals the menu; it snaps open past half the menu's width and
 * closed otherwise. With exclusive set, opening one row closes the row opened before.
 */
public class SwipeMenuLayout extends ViewGroup {

    /**
     * Shared by every instance; set by smoothExpand and cleared when that same row closes.
     */
    private static SwipeMenuLayout openedMenu;

    private boolean swipeEnabled = true;
    private boolean exclusive = true;
    private int menuWidth;
    private float downX;
    private float lastX;
    private boolean dragging;
    private final int touchSlop;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Being clickable makes the row accept the down event itself, so it goes on receiving
        // moves even when no child consumes the touch.
        setClickable(true);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    public void smoothClose() {
        // The row jumps to closed with scrollTo, with no animation.
        scrollTo(0, 0);
        if (openedMenu == this) {
            openedMenu = null;
        }
    }

    public void smoothExpand() {
        // Another row still open is closed first when exclusive is on.
        if (exclusive && openedMenu != null && openedMenu != this) {
            openedMenu.smoothClose();
        }
        scrollTo(menuWidth, 0);
        openedMenu = this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        // Reset on each pass and summed over visible menu children only.
        menuWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // The content sets the row's size, and each menu child then gets that exact height:
            // content of 320 by 80 with menu widths 60 and 90 gives menuWidth 150 and menu
            // children 80 high.
            if (i == 0) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                width = child.getMeasuredWidth();
                height = child.getMeasuredHeight();
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                menuWidth += child.getMeasuredWidth();
            }
        }
        // The width leaves out the menu, which lies past the right edge and comes into view only
        // by scrolling; the height is not resolved against the spec.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each child starts where the previous one ended, so the menu begins at the content's
        // right edge.
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) return super.onInterceptTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen X is used, so readings do not depend on this view's position.
                downX = lastX = ev.getRawX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance is checked, so vertical moves stay with the parent;
                // returning true sends the rest of the gesture to onTouchEvent.
                if (Math.abs(ev.getRawX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                // A drag can also start here when the row itself took the down event.
                if (!dragging && Math.abs(ev.getRawX() - downX) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // A finger moving 30 pixels left raises the scroll by 30; the result is
                    // clamped to the range 0 to menuWidth.
                    int x = (int) (getScrollX() + lastX - ev.getRawX());
                    scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                }
                lastX = ev.getRawX();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Integer half of the menu: with menuWidth 150 a scroll above 75 opens the
                    // row, and 75 or less closes it.
                    if (getScrollX() > menuWidth / 2) {
                        smoothExpand();
                    } else {
                        smoothClose();
                    }
                    dragging = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    // Consuming the release ends a drag without it being handled as a click on the
                    // row.
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
