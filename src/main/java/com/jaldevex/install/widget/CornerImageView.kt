/*
 * Keeps the four corner radii in the eight-value x/y array that Path.addRoundRect takes, each
 * corner's x and y equal. onDraw clips to a rounded rectangle the size of the view when any radius
 * is positive and draws unclipped otherwise.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView whose content is clipped to rounded corners (top-left, top-right, bottom-right,
 * bottom-left radii in pixels).
 */
open class CornerImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /**
     * Pairs of x and y radii, in the order top-left, top-right, bottom-right, bottom-left.
     */
    private val radii = FloatArray(8)
    private val clipPath = Path()
    private val rect = RectF()

    /** The four corner radii: top-left, top-right, bottom-right, bottom-left. */
    val corners: FloatArray
        get() = floatArrayOf(radii[0], radii[2], radii[4], radii[6])

    fun setCorners(radius: Int) {
        setCornerRadii(radius.toFloat(), radius.toFloat(), radius.toFloat(), radius.toFloat())
    }

    fun setCornerRadii(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float) {
        // Each corner gets equal x and y radii, so its rounding is circular; invalidate redraws
        // with the new shape.
        radii[0] = topLeft; radii[1] = topLeft
        radii[2] = topRight; radii[3] = topRight
        radii[4] = bottomRight; radii[5] = bottomRight
        radii[6] = bottomLeft; radii[7] = bottomLeft
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // With all radii at zero no clip path is built.
        if (radii.any { it > 0f }) {
            rect.set(0f, 0f, width.toFloat(), height.toFloat())
            clipPath.reset()
            clipPath.addRoundRect(rect, radii, Path.Direction.CW)
            // restoreToCount returns the canvas exactly to its state before the clip.
            val save = canvas.save()
            canvas.clipPath(clipPath)
            super.onDraw(canvas)
            canvas.restoreToCount(save)
        } else {
            super.onDraw(canvas)
        }
    }
}
