package com.jaldevex.install.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * A ViewPager as tall as its current page (callers requestLayout() when the page changes), or,
 * with keepMaxHeight, as tall as its tallest page. A height given in exact pixels, to the pager
 * or to a page, is kept.
 */
class AutoHeightViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    private var keepMaxHeight = false

    fun setKeepMaxHeight(keep: Boolean) {
        keepMaxHeight = keep
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // An exact height, or no pages, leaves the ViewPager's own measuring as it is.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY || childCount == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // Pages get the pager's width less padding, with the pager's width mode.
        val childWidthSpec = MeasureSpec.makeMeasureSpec(
            MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight,
            MeasureSpec.getMode(widthMeasureSpec)
        )
        val unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        var maxHeight = 0
        var current: View? = null
        var currentDistance = Int.MAX_VALUE
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue
            val exact = child.layoutParams.height
            // A page with a fixed pixel height keeps it; the others measure to their content.
            child.measure(childWidthSpec, if (exact >= 0) MeasureSpec.makeMeasureSpec(exact, MeasureSpec.EXACTLY) else unspecified)
            maxHeight = maxOf(maxHeight, child.measuredHeight)
            // The current page is the one laid out where the pager is scrolled to.
            val distance = Math.abs(child.left - scrollX)
            if (distance < currentDistance) {
                currentDistance = distance
                current = child
            }
        }
        // With width 0 the pager has not been laid out, so page positions cannot pick the current
        // page and the tallest is used.
        val pageHeight = if (keepMaxHeight || current == null || width == 0) maxHeight else current.measuredHeight
        val height = pageHeight + paddingTop + paddingBottom
        // Example: a 300 px page with 8 px top and bottom padding makes the pager exactly 316 px.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }
}
