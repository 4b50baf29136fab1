/*
 * A horizontal scroll view that lets its parent take over a gesture at the right moments. On every
 * touch event it first releases its hold on the parent: when the finger lifts, when the gesture is
 * cancelled, or on a move while the content is scrolled to either edge. It then does its normal
 * scrolling, so an enclosing scrolling container can claim a swipe once this view cannot scroll
 * further in that direction.
 */
package com.jaldevex.install.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

class NotInterceptInEndHorizontalScrollView : HorizontalScrollView {
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )


    val isAtStartOrEnd: Boolean
        get() {
            val atStart = scrollX == 0
            if (atStart) return true
            val lastChildAt = getChildAt(childCount - 1)
            // The view is at the end when the last child's right edge meets the visible right
            // edge. For example, with the child's right edge at 1200 and a width of 400, this is
            // true only at scrollX 800.
            val scrollViewContentAtEnd = lastChildAt.right == scrollX + width
            return scrollViewContentAtEnd
        }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {

        when (ev.action) {
            MotionEvent.ACTION_UP -> parent.requestDisallowInterceptTouchEvent(false)
            // At an edge, moves are handed to the parent for interception. Away from the edges,
            // the parent's interception state is left unchanged.
            MotionEvent.ACTION_MOVE -> if (isAtStartOrEnd) {
                parent.requestDisallowInterceptTouchEvent(false)
            }
            MotionEvent.ACTION_CANCEL -> parent.requestDisallowInterceptTouchEvent(false)
        }



        return super.onTouchEvent(ev)
    }
}
