/*
 * A RecyclerView that decides during each gesture whether its parent may intercept touches. On
 * down it blocks interception. On each move it compares horizontal and vertical travel from the
 * down point and keeps blocking only while it can still scroll that way. Up and cancel release the
 * parent again.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class ParentNotInterceptRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {
    private var downX = 0
    private var downY = 0
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x.toInt()
                downY = ev.y.toInt()
                // Interception is blocked at once, before the gesture's direction is known, so the
                // parent cannot take the gesture early.
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val moveX: Int = ev.x.toInt()
                val moveY: Int = ev.y.toInt()
                // A tie counts as vertical. For example, a down at (100,100) and a move to
                // (160,120) is horizontal, and canScrollHorizontally(-60) decides the result.
                if (abs(moveX - downX) > abs(moveY - downY)) {
                    // 横向滑动
                    parent.requestDisallowInterceptTouchEvent(canScrollHorizontally(downX - moveX))
                } else {
                    // 纵向滑动
                    parent.requestDisallowInterceptTouchEvent(canScrollVertically(downY - moveY))
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
            MotionEvent.ACTION_UP -> {
                parent.requestDisallowInterceptTouchEvent(false)
            }
            else -> {
            }
        }
        // This only toggles the parent's interception; the event itself always goes to super, and
        // its result is returned.
        return super.dispatchTouchEvent(ev)
    }
}
