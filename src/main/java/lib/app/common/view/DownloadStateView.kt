package lib.app.common.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.shared.core.widget.DownloadObserver
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.data.HomeItemData

/**
 * The base of the home page's game blocks (recommend lines, the download ranking, the score
 * pager): a vertical block of games with item and button callbacks, that updates its download
 * buttons from download events.
 */
abstract class DownloadStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * This runs after LinearLayout has read its attributes, so an orientation set in XML is
     * overridden.
     */
    init {
        orientation = VERTICAL
    }

    /**
     * Subclasses call these from their rows. While one is null, the tap is ignored.
     */
    var mOnItemClickListener: ((GameItemData, Int) -> Unit)? = null
    var mOnItemButtonListener: ((GameItemData, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (GameItemData, Int) -> Unit) {
        mOnItemClickListener = listener
    }

    fun setOnItemButtonClickListener(listener: (GameItemData, Int) -> Unit) {
        mOnItemButtonListener = listener
    }

    abstract fun setData(data: List<GameItemData>)

    /** Shows the games of a home-data list. */
    fun setRecommendDataList(list: List<HomeItemData>?) {
        // A null list is passed on as an empty one.
        setData(list?.map { it.toGameItemData() } ?: emptyList())
    }

    /**
     * Empty by default. A block with no more link ignores the callback.
     */
    open fun setOnMoreClickListener(callback: () -> Unit) {
    }

    /**
     * Applies a download event to the block's games; returns true when one of them was the
     * event's task (the view then keeps receiving that task's events).
     */
    open fun onDownloadEvent(event: DownloadObserver.Event): Boolean = false
}
