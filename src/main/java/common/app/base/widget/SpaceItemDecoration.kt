package common.app.base.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves `space` pixels between the rows of a vertical list; with includeEdge also above the
 * first row and below the last.
 */
class SpaceItemDecoration @JvmOverloads constructor(
    private val space: Int,
    private val includeEdge: Boolean = true
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = state.itemCount
        // A view being removed has no adapter position. It keeps the zero offsets RecyclerView
        // passes in.
        if (position == RecyclerView.NO_POSITION) return
        // Inner gaps are split between the two rows. With space 20, 10 goes below one row and 10
        // above the next. With an odd space such as 21, the gap is 20.
        outRect.top = if (position == 0 && !includeEdge) 0 else if (position == 0) space else space / 2
        outRect.bottom = if (position == count - 1) (if (includeEdge) space else 0) else space / 2
    }
}
