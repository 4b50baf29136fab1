/*
 * An indicator view that draws through a GradientRoundRectDrawer built from mIndicatorOptions and
 * two colours resolved once when the view is created. A new drawer is built in init, in d() and
 * after each setIndicatorOptions call, so every one of these drawers gets the same start and end
 * colours.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.jaldevex.install.indicator.GradientRoundRectDrawer
import d.h.b.e.f_2
import f.k.b.a.a
import f.k.b.c.b

class GradientRoundRectIndicator @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : a(context, attrs, defStyleAttr) {
    private var drawer: GradientRoundRectDrawer
    /**
     * These colours are fixed at construction, and every new drawer receives them.
     */
    private var startColor: Int = f_2.a(context.resources, 2131034188, null)

    private var endColor: Int = f_2.a(context.resources, 2131034196, null)

    init {
        f.k.b.c.a.a(context, attrs, mIndicatorOptions)
        drawer = GradientRoundRectDrawer(mIndicatorOptions, startColor, endColor)
    }

    override fun d() {
        drawer = GradientRoundRectDrawer(mIndicatorOptions, startColor, endColor)
        // The drawer is replaced before super.d() runs, so the new one is already in place during
        // that call.
        super.d()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The drawer draws at the canvas origin, because no padding translation is applied first.
        drawer.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val measure = drawer.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // This replaces the size set by super.onMeasure with the drawer's size, and padding is not
        // added.
        setMeasuredDimension(measure.b(), measure.a())
    }


    override fun setIndicatorOptions(options: b) {
        super.setIndicatorOptions(options)
        // The drawer is rebuilt from mIndicatorOptions after the super call, instead of being
        // handed the options argument.
        drawer = GradientRoundRectDrawer(mIndicatorOptions, startColor, endColor)
    }

    fun setOrientation(orientation: Int) {
        // Only the options change here; nothing is re-measured or invalidated.
        mIndicatorOptions.u(orientation)
    }

}
