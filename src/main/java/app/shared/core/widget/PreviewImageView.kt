/*
 * Shows an image fitted to the view that can be pinched to zoom from 1x to 4x and panned while
 * zoomed. The drawn matrix is baseMatrix (fit-centre, rebuilt when the size or image changes)
 * followed by zoomMatrix (the user's pinch and drag). applyMatrix joins the two after every
 * change. onTouchEvent feeds the ScaleGestureDetector, pans on moves and turns a tap without a
 * drag into performClick.
 */
package app.shared.core.widget

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * A full-screen image that fits the view and can be pinched to zoom (1x to 4x) and dragged while
 * zoomed. A tap still reaches the click listener.
 */
class PreviewImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val baseMatrix = Matrix()
    private val zoomMatrix = Matrix()
    private val drawMatrix = Matrix()
    /**
     * The total zoom already held in zoomMatrix, kept so that pinches are clamped as a total
     * rather than step by step.
     */
    private var scale = 1f
    private var lastX = 0f
    private var lastY = 0f
    private var dragged = false

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Clamps the total, then scales by only the remaining ratio. At 3.5x, a pinch factor
            // of 1.5 would reach 5.25, so the target is 4 and the step is 4 / 3.5 ≈ 1.14.
            val target = (scale * detector.scaleFactor).coerceIn(1f, 4f)
            val factor = target / scale
            scale = target
            zoomMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            // Back at 1x the pan is dropped too, so the image returns to its fitted place.
            if (scale == 1f) zoomMatrix.reset()
            applyMatrix()
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val changed = super.setFrame(l, t, r, b)
        fitImage()
        return changed
    }

    override fun setImageDrawable(drawable: android.graphics.drawable.Drawable?) {
        super.setImageDrawable(drawable)
        fitImage()
    }

    private fun fitImage() {
        val d = drawable ?: return
        // Before layout, or with a drawable that has no intrinsic size, there is nothing to fit
        // to; setFrame calls this again once the view has a size.
        if (width == 0 || height == 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return
        baseMatrix.setRectToRect(
            RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Matrix.ScaleToFit.CENTER
        )
        applyMatrix()
    }

    private fun applyMatrix() {
        drawMatrix.set(baseMatrix)
        drawMatrix.postConcat(zoomMatrix)
        imageMatrix = drawMatrix
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x; lastY = event.y; dragged = false
                // While zoomed, the parent is kept from taking the gesture so that a drag pans the
                // image. At 1x the parent may take it.
                parent?.requestDisallowInterceptTouchEvent(scale > 1f)
            }
            MotionEvent.ACTION_MOVE -> if (scale > 1f && !scaleDetector.isInProgress) {
                zoomMatrix.postTranslate(event.x - lastX, event.y - lastY)
                lastX = event.x; lastY = event.y; dragged = true
                applyMatrix()
            }
            // A tap counts only if no pan happened and no pinch is running.
            MotionEvent.ACTION_UP -> if (!dragged && !scaleDetector.isInProgress && event.pointerCount == 1) {
                performClick()
            }
        }
        // Always consumes the event, so the view keeps getting the rest of each gesture.
        return true
    }

    override fun performClick(): Boolean = super.performClick()
}
