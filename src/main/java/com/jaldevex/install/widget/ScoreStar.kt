/*
 * Draws a rating bar. An empty-star drawable fills the content area, and a full-star drawable is
 * drawn over the leftmost starPercent of that area. Both drawables come from XML or fall back to
 * defaults, and the full star's intrinsic size sets the desired size and aspect ratio. onMeasure
 * picks a size that keeps that aspect where the specs allow and sets both drawables' bounds to the
 * content box, which onDraw relies on; setStarPercent triggers a redraw.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.withSave
import com.gardevel.tool.R
import kotlin.math.abs

class ScoreStar(context: Context,attrs: AttributeSet): View(context, attrs){
    /**
     * If either drawable is null, drawing is skipped and measuring falls back to View's default.
     */
    private var fullStar: Drawable?

    private var emptyStar: Drawable?

    private var starWidth = 0

    /**
     * Together with starWidth, the intrinsic size of fullStar, both 0 if it is null. onDraw draws
     * nothing while either is 0, and onMeasure raises values below 1 to 1.
     */
    private var starHeight = 0

    private var starPercent = 0f

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScoreStar)
        fullStar = typedArray.getDrawable(0) ?: ResourcesCompat.getDrawable(context.resources, 2131492948, null)
        emptyStar = typedArray.getDrawable(1) ?: ResourcesCompat.getDrawable(context.resources, 2131492947, null)
        typedArray.recycle()
        fullStar?.also {
            starWidth = it.intrinsicWidth
            starHeight = it.intrinsicHeight
        }
    }

    /**
     * UNSPECIFIED keeps desiredSize, AT_MOST caps it at the spec size, and EXACTLY returns the
     * spec size; unlike resolveSizeAndState it adds no state bits.
     */
    private fun resolveStarSize(desiredSize:Int, measureSpec:Int):Int{
        var result = desiredSize
        val starSpecMode = MeasureSpec.getMode(measureSpec)
        val starSpecSize = MeasureSpec.getSize(measureSpec)
        when(starSpecMode){
            MeasureSpec.AT_MOST -> result = desiredSize.coerceAtMost(starSpecSize)
            MeasureSpec.EXACTLY -> result = starSpecSize
        }
        return result
    }

    override fun onDraw(canvas: Canvas) {
        val fullStar = fullStar
        val emptyStar = emptyStar
        if (fullStar == null || emptyStar == null || starWidth == 0 || starHeight == 0) {
            return
        }
        canvas.withSave {
            val innerWidth = width - paddingLeft - paddingRight
            val innerHeight = height - paddingTop - paddingBottom

            translate(paddingLeft.toFloat(), paddingTop.toFloat())

            // emptyStar is drawn across the whole width, then fullStar is clipped to the first
            // starPercent of the width. Example: 0.3 on 100px fills the first 30px.
            emptyStar.draw(canvas)
            if (starPercent > 0) {
                // Saving the count lets restoreToCount drop just this clip.
                val saved = canvas.saveCount
                canvas.save()
                canvas.clipRect(
                    0f, 0f, innerWidth.toFloat() * starPercent, innerHeight.toFloat()
                )
                fullStar.draw(canvas)
                canvas.restoreToCount(saved)
            }
        }
    }

    /**
     * Sizes the view to the full star's intrinsic size plus padding, then adjusts a free dimension
     * to keep the star's aspect ratio. Example: intrinsic 100×20, no padding, width AT_MOST 300
     * and height EXACTLY 40 start at 100×40. The ratio 2.5 differs from 5, so width becomes 40×5 =
     * 200, which fits within 300, giving 200×40.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val fullStar = fullStar
        val emptyStar = emptyStar
        if (fullStar == null || emptyStar == null) {
            return super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
        val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        val intrinsicWidth = starWidth.coerceAtLeast(1)
        val intrinsicHeight = starHeight.coerceAtLeast(1)
        val widthIsDynamic = widthSpecMode != MeasureSpec.EXACTLY
        val heightIsDynamic = heightSpecMode != MeasureSpec.EXACTLY
        val desiredAspect = intrinsicWidth.toFloat() / intrinsicHeight.toFloat()

        var resolvedWidth: Int
        var resolvedHeight: Int

        val paddingLeftAndRight = paddingLeft + paddingRight
        val paddingTopAndBottom = paddingTop + paddingBottom
        // With both specs exact, resolveSizeAndState returns the spec sizes, so the desired sizes
        // computed here do not change the result.
        if (!widthIsDynamic && !heightIsDynamic) {
            resolvedWidth = (intrinsicWidth + paddingLeftAndRight).coerceAtLeast(
                suggestedMinimumWidth
            )
            resolvedHeight = (intrinsicHeight + paddingTopAndBottom).coerceAtLeast(
                suggestedMinimumHeight
            )
            resolvedWidth = View.resolveSizeAndState(resolvedWidth, widthMeasureSpec, 0)
            resolvedHeight = View.resolveSizeAndState(resolvedHeight, heightMeasureSpec, 0)
        } else {
            resolvedWidth = resolveStarSize(intrinsicWidth + paddingLeftAndRight, widthMeasureSpec)
            resolvedHeight =
                resolveStarSize(intrinsicHeight + paddingTopAndBottom, heightMeasureSpec)
            if (desiredAspect != 0f) {
                val innerHeight = resolvedHeight - paddingTopAndBottom
                val innerWidth = resolvedWidth - paddingLeftAndRight
                val ratio = innerWidth.toFloat() / innerHeight.toFloat()
                if (abs(ratio - desiredAspect) > 0.0000001 ) {
                    var done = false
                    // Width is adjusted first; height is tried only if the new width did not fit.
                    if (widthIsDynamic) {
                        var newWidth = (innerHeight * desiredAspect).toInt() + paddingLeftAndRight
                        if (!heightIsDynamic) {
                            // Width can be bigger, height is fixed so let's use that
                            resolvedWidth = resolveStarSize(newWidth, widthMeasureSpec)
                        }
                        // When height is also free, newWidth is kept only if it fits within the
                        // width already resolved.
                        if (newWidth <= resolvedWidth) {
                            resolvedWidth = newWidth
                            done = true
                        }
                    }
                    if (!done && heightIsDynamic) {
                        val newHeight =
                            (innerWidth / desiredAspect).toInt() + paddingTopAndBottom
                        if (!widthIsDynamic) {
                            // Height can be bigger, width is fixed so let's use that
                            resolvedHeight = resolveStarSize(newHeight, heightMeasureSpec)
                        }
                        if (newHeight <= resolvedHeight) {
                            resolvedHeight = newHeight
                        }
                    }
                }
            }
        }

        val innerWidth = resolvedWidth - paddingLeftAndRight
        val innerHeight = resolvedHeight - paddingTopAndBottom

        // Bounds are set only here, so drawing depends on a prior measure; both drawables fill the
        // same content box, and onDraw's padding translation positions it.
        fullStar.setBounds(0, 0, innerWidth, innerHeight)
        emptyStar.setBounds(0, 0, innerWidth, innerHeight)

        setMeasuredDimension(resolvedWidth, resolvedHeight)
    }

    fun setStarPercent(percent: Float){
        // Equal values skip the redraw. The value is not clamped, and anything at or below 0 draws
        // only emptyStar.
        if (starPercent == percent) {
            return
        }
        starPercent = percent
        invalidate()
    }

}
