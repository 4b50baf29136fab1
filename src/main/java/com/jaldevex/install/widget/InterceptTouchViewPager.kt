/*
 * A ViewPager that ignores hover and touch input until scrollable is set to true. While scrollable
 * is false, it neither intercepts its children's events nor handles its own, so swiping between
 * pages is off but child views still get their touches.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class InterceptTouchViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    /**
     * Defaults to false, so paging by swipe is disabled unless a caller turns it on.
     */
    var scrollable = false

    override fun onInterceptHoverEvent(event: MotionEvent?): Boolean {
        return if (!scrollable) false else super.onInterceptHoverEvent(event)

    }

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        return if (!scrollable) false else super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {

        // Returning false leaves the gesture unconsumed, so it goes back to the parent views.
        return if (!scrollable) false else super.onTouchEvent(ev)
    }


}
