/*
 * A text view that paints a rounded progress bar behind its text. onLayout sizes the bar rectangle
 * 1 dp inside the view, and setProgress stores a percentage and switches between the track and
 * full colours for the bar and the text. onDraw clips the bar to that percentage before the text
 * is drawn over it.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import app.util.DensityUtil
import com.gardevel.tool.R
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat

/**
 *
 * 带进度的下载 TextView
 */
class DownloadProgressTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var paint = Paint()

    /**
     * The inset between the view's edges and the bar, converted from 1 dp to pixels.
     */
    private val inset: Float = DensityUtil.dpToPx(context, 1f)

    private var progress: Int = 0

    /**
     * This is filled in by onLayout, so it stays empty until the first layout pass.
     */
    private val bounds = RectF()


    private var textColor = ResourcesCompat.getColor(resources, 2131034188, null)

    private var fullTextColor = Color.WHITE

    private var fullColor= ResourcesCompat.getColor(resources, 2131034188, null)

    private var trackColor = Color.parseColor("#33FF461C")

    init {
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paint.color = trackColor

        // Styleable indices 0 to 3 supply fullColor, fullTextColor, trackColor and textColor. A
        // colour that is not set keeps the default assigned above.
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.DownloadProgressTextView)

        fullTextColor = array.getColor(1, fullTextColor)

        fullColor= array.getColor(0, fullColor)

        textColor = array.getColor(3, textColor)

        trackColor= array.getColor(2, trackColor)

        array.recycle()

    }

    override fun onDraw(canvas: Canvas) {
        val count: Int = canvas.save()

        // The clip width scales the bar's right edge by the percentage. For example, a right edge
        // of 198 at 50 percent clips at x = 99. A negative progress gives a negative width, so no
        // bar is drawn.
        canvas.clipRect(0f, 0f, bounds.right * progress / 100, bounds.bottom);

        // The corner radius is half of bounds.bottom, which rounds both ends of the bar.
        canvas.drawRoundRect(bounds, bounds.bottom / 2, bounds.bottom / 2, paint)

        // The clip is restored before super.onDraw, so the text itself is never clipped to the
        // progress width.
        canvas.restoreToCount(count)

        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        bounds.set(inset, inset, width - inset, height - inset)
    }

    /**
     * Percent is not clamped. A value of 100 or more uses the full colours, and any lower value
     * uses the track colours. Values above 100 clip past the bar, so the whole bar shows.
     */
    fun setProgress(percent: Int) {
        progress = percent
        if (progress >= 100) {
            paint.color = fullColor
            setTextColor(fullTextColor)
        } else if (progress < 100) {
            paint.color = trackColor
            setTextColor(textColor)

        }
        invalidate()
    }

}
