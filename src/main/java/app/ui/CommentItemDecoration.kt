package app.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing between list items, optionally painted with a colour.
 * orientation 0 = vertical list (space below each item), 1 = horizontal list (space after each item).
 * includeEdge adds the space before the first item too; headerView skips the list's first child
 * position (a header); color 0 leaves the gaps unpainted.
 */
open class CommentItemDecoration @JvmOverloads constructor(
    private val space: Int,
    private val orientation: Int = 0,
    private val includeEdge: Boolean = false,
    private val headerView: Boolean = false,
    private val color: Int = 0
) : RecyclerView.ItemDecoration() {

    /**
     * Only used by onDraw, and only when color is not 0.
     */
    private val paint = Paint().apply { color = this@CommentItemDecoration.color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // The header gets no spacing at all.
        if (headerView && position == 0) return
        // With a header, the first real item is at position 1, not 0.
        val first = position == (if (headerView) 1 else 0)
        if (orientation == 1) {
            outRect.right = space
            if (first && includeEdge) outRect.left = space
        } else {
            outRect.bottom = space
            if (first && includeEdge) outRect.top = space
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Color 0 keeps the spacing but paints nothing.
        if (color == 0) return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (headerView && parent.getChildAdapterPosition(child) == 0) continue
            if (orientation == 1) {
                // Paints only the gap after each item. The leading edge gap from includeEdge stays
                // unpainted.
                c.drawRect(child.right.toFloat(), child.top.toFloat(), (child.right + space).toFloat(), child.bottom.toFloat(), paint)
            } else {
                // Spans the list's width inside its padding, over the gap below the item.
                c.drawRect(parent.paddingLeft.toFloat(), child.bottom.toFloat(), (parent.width - parent.paddingRight).toFloat(), (child.bottom + space).toFloat(), paint)
            }
        }
    }
}
