package app.core.common.graphics

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

/**
 * Rounds the corners of what has been drawn on a layer: clip(canvas) clears everything outside a
 * rounded rectangle of the size given by setSize (radii top-left, top-right, bottom-right,
 * bottom-left).
 */
class CornerClipper(
    private var topLeft: Float,
    private var topRight: Float,
    private var bottomRight: Float,
    private var bottomLeft: Float
) {
    private var width = 0
    private var height = 0
    private val path = Path()
    private val rect = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // CLEAR turns the pixels it covers transparent. That rounds the content only when the view
        // is drawn on its own layer, not directly onto the window.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }

    fun getTopLeftRadius(): Float = topLeft
    fun getTopRightRadius(): Float = topRight
    fun getBottomRightRadius(): Float = bottomRight
    fun getBottomLeftRadius(): Float = bottomLeft

    /**
     * Each setter rebuilds the path at once, so clip() only has to draw.
     */
    fun setTopLeftRadius(radius: Float) { topLeft = radius; updatePath() }
    fun setTopRightRadius(radius: Float) { topRight = radius; updatePath() }
    fun setBottomRightRadius(radius: Float) { bottomRight = radius; updatePath() }
    fun setBottomLeftRadius(radius: Float) { bottomLeft = radius; updatePath() }

    fun hasRadius(): Boolean = topLeft > 0f || topRight > 0f || bottomRight > 0f || bottomLeft > 0f

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
        updatePath()
    }

    private fun updatePath() {
        path.reset()
        // The rectangle starts at 0,0, so the canvas must already be translated to the view's
        // top-left corner.
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        path.addRect(rect, Path.Direction.CW)
        val round = Path()
        // Radii are given as x,y pairs per corner, clockwise from top-left; equal x and y values
        // make circular corners.
        round.addRoundRect(
            rect,
            floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft),
            Path.Direction.CW
        )
        // What is left are the four corner pieces of the rectangle outside the rounded one.
        path.op(round, Path.Op.DIFFERENCE)
    }

    /** Clears the corners of the rectangle (at the canvas' current origin) outside the rounded one. */
    fun clip(canvas: Canvas) {
        // There is nothing to clear without a radius, or before setSize has given a size.
        if (!hasRadius() || width == 0 || height == 0) return
        canvas.drawPath(path, paint)
    }
}
