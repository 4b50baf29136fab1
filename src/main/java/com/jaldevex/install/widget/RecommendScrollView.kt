/*
 * Draws three horizontally scrolling rows of bitmap icons. Each row's position is computed from
 * wall-clock time since startTimestamp, and the view can round its own corners and, optionally,
 * each icon's corners. setData splits one bitmap list into per-row lists, and onSizeChanged
 * derives the icon square from the height. onDraw calls drawAllRows, which places each row and
 * hands it to drawRow to fill rightward and then leftward from the view's center. start and pause
 * flip paused and playState, and while playState is RUNNING every onDraw schedules the next frame.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.withTranslation
import androidx.customview.view.AbsSavedState
import app.core.common.graphics.CornerClipper
import app.util.DensityUtil
import com.gardevel.tool.R

class RecommendScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Parcels as its constant name; createFromParcel throws if the string read is null or names no
     * constant.
     */
    enum class PlayState : Parcelable {
        RUNNING, PAUSED
        ;

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(name)
        }

        companion object CREATOR : Parcelable.Creator<PlayState> {
            override fun createFromParcel(parcel: Parcel): PlayState {
                return valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<PlayState?> {
                return arrayOfNulls(size)
            }

        }
    }

    /**
     * Both kept in sync by onSizeChanged: viewWidth bounds how many tiles each row draws, and a
     * change in viewHeight triggers recomputing the icon size.
     */
    private var viewWidth = 0
    private var viewHeight = 0
    /**
     * One list per row, null until setData accepts a list, so nothing is drawn before that.
     */
    private var bitmapLists: Array<MutableList<Bitmap>>? = null
    /**
     * The state requested through start and pause. playState is the effective state, which
     * onVisibilityChanged also lowers to PAUSED while hidden, and only playState decides whether
     * onDraw schedules another frame.
     */
    private var paused = true
    private val rowCount = 3
    /**
     * Tiles per second: elapsed seconds times 0.1 gives how far a row has moved in tiles, so one
     * tile passes every 10 seconds.
     */
    private val scrollSpeed = 0.1f
    private var playState = PlayState.PAUSED
    private val paint = Paint()
    /**
     * Square at the origin whose side is 90% of a row height, set in onSizeChanged; its right and
     * bottom both equal the icon size.
     */
    private val iconRect = RectF()
    /**
     * cornerRadii is sized to the whole view and applied in draw; iconCornerRadii is sized to one
     * icon and applied after each tile is drawn.
     */
    private val cornerRadii = CornerClipper(0f, 0f, 0f, 0f)
    private val iconCornerRadii = CornerClipper(0f, 0f, 0f, 0f)

    /**
     * 指定绘制起始时间戳
     */
    var startTimestamp = 0L

    /**
     * Each corner falls back to the shared default radius, which itself defaults to 0, and the
     * icon radius defaults to 0; without attrs every radius stays 0.
     */
    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.RecommendScrollView,
                defStyleAttr,
                defStyleRes
            )
            val cornerRadiiDefaultSize = typedArray.getDimensionPixelSize(
                2,
                0
            )
            val topLeftRadius = typedArray.getDimensionPixelSize(
                4,
                cornerRadiiDefaultSize
            ).toFloat()
            val topRightRadius = typedArray.getDimensionPixelSize(
                5,
                cornerRadiiDefaultSize
            ).toFloat()
            val bottomRightRadius = typedArray.getDimensionPixelSize(
                0,
                cornerRadiiDefaultSize
            ).toFloat()
            val bottomLeftRadius = typedArray.getDimensionPixelSize(
                1,
                cornerRadiiDefaultSize
            ).toFloat()
            setCorners(
                topLeftRadius,
                topRightRadius,
                bottomLeftRadius,
                bottomRightRadius
            )
            val iconCornerRadius = typedArray.getDimensionPixelSize(
                3,
                0
            ).toFloat()
            setIconCornerRadius(iconCornerRadius)
            typedArray.recycle()
        }
    }

    /**
     * 绘制一组图标：先绘制起点右侧，再绘制起点左侧
     *
     * @param list 图片列表
     * @param startIndex 起点处图标在列表中的下标
     * @param startX 该组的滚动偏移
     */
    private fun drawRow(
        list: List<Bitmap>,
        startIndex: Int,
        startX: Float,
        canvas: Canvas,
        viewWidth: Float,
        rowHeight: Float
    ) {
        drawRightTiles(list, startIndex, startX, canvas, viewWidth, rowHeight)
        drawLeftTiles(list, startIndex, startX, canvas, viewWidth, rowHeight)
    }

    /**
     * 绘制起点左边的图标
     *
     * @param list 图标列表
     * @param startIndex 起点处图标在列表中的下标
     * @param startX 该组的滚动偏移
     */
    private fun drawLeftTiles(
        list: List<Bitmap>,
        startIndex: Int,
        startX: Float,
        canvas: Canvas,
        viewWidth: Float,
        rowHeight: Float
    ) {
        // Centers the icon square in its rowHeight cell on both axes, e.g. rowHeight 100 and icon
        // 90 give offset 5.
        val offset = (rowHeight - iconRect.bottom) / 2
        var index = 0
        // Starts one cell left of the start tile and steps left; with viewWidth 300 and rowHeight
        // 100 the loop runs for index 0, 1 and 2 and draws the tiles at startIndex-1, -2 and -3.
        canvas.withTranslation(viewWidth / 2 + offset - startX - rowHeight, offset) {
            val listSize = list.size
            while (index * rowHeight < viewWidth) {
                // mod keeps the index non-negative when it wraps below 0, e.g. startIndex 0 with 3
                // items gives 2.
                val tileIndex = (startIndex - ++index).mod(listSize)
                drawBitmap(list[tileIndex], null, iconRect, paint)
                // The clip runs after the bitmap is drawn, while the canvas is still at this
                // tile's origin.
                if (iconCornerRadii.hasRadius()) {
                    iconCornerRadii.clip(canvas)
                }
                canvas.translate(-rowHeight, 0f)
            }
        }
    }

    /**
     * Counterpart of drawLeftTiles: list[startIndex] sits at the view's horizontal center shifted
     * left by startX, and the following tiles continue to the right.
     */
    private fun drawRightTiles(
        list: List<Bitmap>,
        startIndex: Int,
        startX: Float,
        canvas: Canvas,
        viewWidth: Float,
        rowHeight: Float
    ) {
        val offset = (rowHeight - iconRect.bottom) / 2
        var index = -1
        canvas.withTranslation(viewWidth / 2 + offset - startX, offset) {
            val listSize = list.size
            // index++ tests the old value, so the body sees 0, 1, 2 and so on; with viewWidth 300
            // and rowHeight 100 it draws four tiles, startIndex through startIndex+3.
            while (index++ * rowHeight < viewWidth) {
                // Plain % suffices here because both operands are non-negative.
                drawBitmap(list[(startIndex + index) % listSize], null, iconRect, paint)
                if (iconCornerRadii.hasRadius()) {
                    iconCornerRadii.clip(canvas)
                }
                canvas.translate(rowHeight, 0f)
            }
        }
    }

    private fun drawAllRows(canvas: Canvas) {
        bitmapLists?.also {
            // Position depends only on the clock, not on the frame count, so pausing stops redraws
            // but not the clock. Example: 25 s after startTimestamp gives elapsed 2.5, elapsedInt
            // 2 and an offset of half a row height.
            val elapsed = (System.currentTimeMillis() - startTimestamp) / 1000f * scrollSpeed
            val elapsedInt = elapsed.toInt()
            // Integer division happens before conversion, so 301 px of content height gives rows
            // of 100.
            val rowHeight = ((viewHeight - paddingTop - paddingBottom) / rowCount).toFloat()
            // Only the fractional part moves pixels, and the integer part picks the start tile. At
            // each whole tile the offset wraps from rowHeight back to 0 while startIndex
            // advances by one, so the motion stays continuous.
            val offset = (elapsed - elapsedInt) * rowHeight
            it.forEachIndexed { i, bitmaps ->
                if (bitmaps.isNotEmpty()) {
                    // Each row is a band of rowHeight, starting below the top padding; empty
                    // rows are skipped because the modulo of their size would divide by zero.
                    canvas.withTranslation(y = paddingTop + i * rowHeight) {
                        // Odd rows add half an icon width to startX, so their tiles sit staggered
                        // against the even rows; a row of 4 bitmaps at elapsedInt 6 starts at
                        // index 2.
                        drawRow(
                            list = bitmaps,
                            startIndex = elapsedInt % bitmaps.size,
                            startX = if (i and 0x01 == 0) offset else offset + iconRect.right/2,
                            canvas = this,
                            viewWidth = viewWidth.toFloat(),
                            rowHeight = rowHeight
                        )
                    }
                }
            }
        }
    }

    /**
     * Renders background and onDraw content into an offscreen layer, then calls cornerRadii.clip
     * on that finished content before restore composites the result onto the canvas.
     */
    override fun draw(canvas: Canvas) {
        canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        super.draw(canvas)
        cornerRadii.clip(canvas)
        canvas.restore()
    }

    /**
     * Parameter order is top-left, top-right, bottom-left, bottom-right, the same order
     * getCornerRadius returns.
     */
    private fun setCorners(
        topLeft: Float,
        topRight: Float,
        bottomLeft: Float,
        bottomRight: Float
    ) {
        cornerRadii.apply {
            setTopLeftRadius(topLeft)
            setTopRightRadius(topRight)
            setBottomRightRadius(bottomRight)
            setBottomLeftRadius(bottomLeft)
        }
    }

    /**
     * Both playState and paused start out paused, so the first start() begins the scrolling.
     */
    fun start() {
        if (!paused) {
            return
        }
        paused = false
        playState = PlayState.RUNNING
        // onDraw only schedules the next frame while RUNNING, so this invalidate restarts the
        // frame loop.
        invalidate()
    }

    /**
     * Only flips the state; the next onDraw sees PAUSED and stops posting frames.
     */
    fun pause() {
        if (paused) {
            return
        }
        paused = true
        playState = PlayState.PAUSED
    }

    /**
     * 获取四个角圆角半径
     *
     * @return 返回值数组：[topLeft, topRight, bottomLeft, bottomRight]
     */
    fun getCornerRadius(): FloatArray {
        return floatArrayOf(
            cornerRadii.getTopLeftRadius(),
            cornerRadii.getTopRightRadius(),
            cornerRadii.getBottomLeftRadius(),
            cornerRadii.getBottomRightRadius()
        )
    }

    /**
     * A nonzero startTimestamp set before attach is kept, so a caller can fix the scroll phase; 0
     * means unset and is replaced with the current time.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (startTimestamp == 0L) {
            startTimestamp = System.currentTimeMillis()
        }
    }

    /**
     * With an icon radius, the rows are drawn into their own layer, so the per-icon clip calls act
     * on that layer before it is composited.
     */
    override fun onDraw(canvas: Canvas) {
        if (iconCornerRadii.hasRadius()) {
            canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
            drawAllRows(canvas)
            canvas.restore()
        } else {
            drawAllRows(canvas)
        }

        if (playState == PlayState.RUNNING) {
            postInvalidateOnAnimation()
        }
    }

    /**
     * Height uses an exact spec as given; otherwise it is 150dp, capped by the spec size unless
     * that size is 0. Width uses an exact spec as given; otherwise it is at most twice the height.
     * Example: AT_MOST 1080 by AT_MOST 2000, at a density where 150dp is 450px, gives 900 by 450.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSpecMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSpecSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSpecMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSpecSize = MeasureSpec.getSize(heightMeasureSpec)
        val height = when (heightSpecMode) {
            MeasureSpec.EXACTLY -> heightSpecSize
            else -> {
                val minHeight = DensityUtil.dpToPx(context, 150f).toInt()
                if (heightSpecSize == 0) minHeight
                else heightSpecSize.coerceAtMost(minHeight)
            }
        }
        val width = when (widthSpecMode) {
            MeasureSpec.EXACTLY -> widthSpecSize
            else -> widthSpecSize.coerceAtMost(height * 2)
        }
        setMeasuredDimension(width, height)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is SavedState) {
            // Restoring startTimestamp puts the rows back at the same clock-derived position.
            startTimestamp = state.startTimestamp
            playState = state.playState
            // After parcelling the list is null, so data already set is kept.
            bitmapLists = state.bitmapLists ?: bitmapLists

            super.onRestoreInstanceState(state.superState)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    /**
     * These fields are set only on this object. writeToParcel writes parentState alone, so a copy
     * rebuilt from a parcel carries the default values.
     */
    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()!!
        val savedState = SavedState(superState)
        savedState.startTimestamp = startTimestamp
        savedState.playState = playState
        savedState.bitmapLists = bitmapLists
        return savedState
    }

    /**
     * The view's corner clip follows every size change. The icon square is rebuilt only when the
     * height changes, because it depends on height and padding alone.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (viewWidth != w) {
            viewWidth = w
        }
        cornerRadii.setSize(w, h)
        if (viewHeight == h) {
            return
        }
        viewHeight = h
        // 90% of a row height: 300 px of content gives rows of 100 and icons of 90.
        val iconSize = ((h - paddingTop - paddingBottom) / rowCount * 0.9f)
        iconRect.set(0f, 0f, iconSize, iconSize)
        iconSize.toInt().also {
            iconCornerRadii.setSize(it, it)
        }
    }

    /**
     * Hiding always stops the frame loop. Becoming visible restores RUNNING only if start was
     * called without a later pause, so visibility never overrides an explicit pause.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        if (visibility == View.VISIBLE) {
            if (!paused) {
                playState = PlayState.RUNNING
            }
        } else {
            playState = PlayState.PAUSED
        }
    }

    fun setCornerRadius(radius: Float) {
        setCorners(radius, radius, radius, radius)
    }

    /**
     * 设置四个角圆角半径
     *
     * @param radii 分别是[top-left, top-right, bottom-left, bottom-right]
     */
    fun setCornerRadius(radii: FloatArray) {
        // radii needs at least four elements, in the same order setCorners takes.
        setCorners( radii[0], radii[1], radii[2], radii[3] )
    }

    /**
     * 资源图标列表
     */
    fun setData(list: List<Bitmap>) {
        // Fewer items than rows is ignored and the previous data stays.
        if (list.size < rowCount) {
            return
        }
        // The new rows replace any previous data in one assignment and take effect at the next
        // draw.
        val rows = Array(rowCount) { mutableListOf<Bitmap>() }
        // Splits the list into consecutive runs; the first list.size % rowCount rows get one
        // extra item. Example: 7 items give rows of 3, 2 and 2.
        var size = list.size / rowCount
        var remainder = list.size % rowCount
        var startIndex = 0
        rows.forEach {
            val extra = if (remainder-- > 0) 1 else 0
            it.addAll(list.subList(startIndex, startIndex + size + extra).also {
                startIndex += size + extra
            })
        }
        bitmapLists = rows
    }

    /**
     * Sets all four icon corners to one radius; iconCornerRadii.hasRadius() then decides whether
     * onDraw uses a layer and whether tiles are clipped.
     */
    fun setIconCornerRadius(radius: Float) {
        iconCornerRadii.setTopLeftRadius(radius)
        iconCornerRadii.setTopRightRadius(radius)
        iconCornerRadii.setBottomRightRadius(radius)
        iconCornerRadii.setBottomLeftRadius(radius)
    }

    /**
     * Carries the timestamp, play state and row lists from onSaveInstanceState to
     * onRestoreInstanceState; only parentState is written to the parcel.
     */
    class SavedState(private val parentState: Parcelable) : AbsSavedState(parentState) {
        var startTimestamp = 0L
        var bitmapLists: Array<MutableList<Bitmap>>? = null
        var playState = PlayState.PAUSED

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(parentState, flags)
        }

        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState {
                return SavedState(parcel.readParcelable(SavedState::class.java.classLoader))
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }
    }
}
