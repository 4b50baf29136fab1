/*
 * Shows evaluations in rows, plus at most one loading row after the last item. The list and the
 * loading flag together decide the positions: items take 0 to size-1, and the loading row, when
 * present, takes position size. getItemViewType gives that row type 1. Each method that changes
 * the flag or the list reports that exact change to RecyclerView, so the two must stay in step.
 */
package lib.app.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.gardevel.tool.R
import com.jaldevex.install.data.HomeData
import com.jaldevex.install.widget.CornerImageView

/**
 * The evaluation rows of the recommend page, paged by the caller: appendItems adds a page,
 * showLoading shows a loading footer until the next page (or nothing) arrives.
 */
class EvaluationAdapter(private val items: MutableList<HomeData.EvaluationData>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * True while the loading row is shown; getItemCount adds one row for it.
     */
    private var loading = false

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover: CornerImageView = itemView.findViewById(R.id.iv_cover)
        val title: TextView = itemView.findViewById(R.id.tv_title)
        val subtitle: TextView = itemView.findViewById(R.id.tv_subtitle)
    }

    class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun getItems(): List<HomeData.EvaluationData> = items

    fun setItems(list: List<HomeData.EvaluationData>) {
        // If the adapter's own list is passed back, clearing it first would empty both, so the
        // copy is skipped and only the refresh runs.
        if (list !== items) {
            items.clear()
            items.addAll(list)
        }
        loading = false
        notifyDataSetChanged()
    }

    fun appendItems(list: List<HomeData.EvaluationData>?) {
        val wasLoading = loading
        loading = false
        // The loading row sat at position items.size. It is removed before anything is added, so
        // that index is still correct. Example: 10 items with the loading row at 10; row 10 is
        // removed, then a page of 5 is inserted at 10 to 14.
        if (wasLoading) notifyItemRemoved(items.size)
        // A null or empty page only takes the loading row away.
        if (list.isNullOrEmpty()) return
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    fun showLoading() {
        // A second call while the row is already shown would report an insert with no row behind
        // it.
        if (loading) return
        loading = true
        notifyItemInserted(items.size)
    }

    override fun getItemViewType(position: Int): Int = if (position < items.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 0) ItemViewHolder(inflater.inflate(R.layout.item_evaluation, parent, false))
        else LoadingViewHolder(inflater.inflate(R.layout.item_evaluation_loading, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ItemViewHolder) return
        val item = items[position]
        Glide.with(holder.cover).load(item.image).into(holder.cover)
        holder.title.text = item.title
        holder.subtitle.text = item.subtitle
    }

    override fun getItemCount(): Int = items.size + if (loading) 1 else 0
}
