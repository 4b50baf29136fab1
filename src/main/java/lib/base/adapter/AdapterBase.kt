package lib.base.adapter

import android.content.Context
import app.adapter.ItemClickListener
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * The one list-adapter base of the app: a RecyclerView adapter over a mutable list, with the
 * context it was built with and an optional row listener (app.adapter.ItemClickListener).
 */
abstract class AdapterBase<T, VH : RecyclerView.ViewHolder>(context: Context) : RecyclerView.Adapter<VH>() {

    @JvmField
    protected val mContext: Context = context

    /**
     * The adapter owns this list: setData copies into it and keeps no list it is given. items,
     * data and getDataList all return this same list, and changing it through them needs a notify
     * from the caller.
     */
    @JvmField
    protected val mItems: MutableList<T> = ArrayList()

    val context: Context
        get() = mContext

    val items: MutableList<T>
        get() = mItems

    val data: MutableList<T>
        get() = mItems

    /**
     * This is null until set, so rows must check getItemListener before calling it.
     */
    private var itemListener: ItemClickListener<T, VH>? = null

    /** The row callback: onItemClick(position, item, which part of the row, holder). */
    fun getItemListener(): ItemClickListener<T, VH>? = itemListener

    fun setItemClickListener(listener: ItemClickListener<T, VH>?) {
        itemListener = listener
    }

    fun getDataList(): MutableList<T> = mItems

    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(mContext, id)

    /** Replaces the whole list. */
    open fun setData(list: List<T>) {
        mItems.clear()
        // Passing getDataList() itself clears it first and leaves the adapter empty.
        mItems.addAll(list)
        notifyDataSetChanged()
    }

    fun replaceData(list: List<T>) = setData(list)

    /** Appends a page to the list. */
    open fun addData(list: List<T>) {
        val start = mItems.size
        mItems.addAll(list)
        // The old size is where the page starts, so the new rows are announced at their real
        // positions. An empty page notifies a zero-length range.
        notifyItemRangeInserted(start, list.size)
    }

    fun appendData(list: List<T>) = addData(list)

    override fun getItemCount(): Int = mItems.size
}
