/*
 * An indicator view that passes measuring, layout and drawing on to a drawer built from the
 * inherited mIndicatorOptions. The init block and d() each build a new drawer, while
 * setIndicatorOptions hands the new options to the existing one.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import f.k.b.a.a
import f.k.b.b.e_2
import f.k.b.c.b

class CusIndicatorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : a(context, attrs, defStyleAttr) {
    private var drawer: e_2

    init {
        // This runs before the drawer is built, so the drawer is created from mIndicatorOptions
        // after this call has had them.
        f.k.b.c.a.a(context, attrs, mIndicatorOptions)
        drawer = e_2(mIndicatorOptions)
    }

    override fun d() {
        // The drawer is replaced before super.d() runs, so the new drawer is already in place
        // during that call.
        drawer = e_2(mIndicatorOptions)
        super.d()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The translation is saved and restored so it only affects this drawer's output. Drawing
        // starts 2 px right of the left padding and 1 px below the top padding.
        val save = canvas.save()
        canvas.translate(paddingLeft.toFloat() + 2, paddingTop.toFloat() + 1)
        drawer.onDraw(canvas)
        canvas.restoreToCount(save)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        drawer.b(changed, l, t, r, b)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val measure = drawer.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Padding is added on each axis. For example, a drawer width of 40 with 4 px padding on
        // each side gives a measured width of 48.
        setMeasuredDimension(measure.b() + paddingLeft + paddingRight,
            measure.a() + paddingTop + paddingBottom)
    }

    override fun setIndicatorOptions(options: b) {
        super.setIndicatorOptions(options)
        drawer.c(options)
    }

    fun setOrientation(orientation: Int) {
        // Only the options change here; nothing is re-measured or invalidated.
        mIndicatorOptions.u(orientation)
    }
}
