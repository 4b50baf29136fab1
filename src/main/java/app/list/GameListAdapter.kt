/*
 * Binds game rows from the base adapter's items list. Each row shows a rounded icon with a
 * placeholder, the name, the type, the size and a download button whose label follows the item's
 * status. updateProgress turns download events into status and progress on the matching items,
 * then rebinds those rows. Pixel sizes are computed once, in the first onCreateViewHolder. Click
 * callbacks are read when a click happens, so listeners set after binding still take effect.
 */
package app.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.ApiUrls
import app.util.DensityUtil
import app.shared.core.widget.DownloadObserver
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.widget.CornerImageView
import com.gardevel.tool.R
import lib.base.adapter.AdapterBase
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class GameListAdapter(context: Context) :
    AdapterBase<GameItemData, GameListAdapter.GameListViewHolder>(context) {
    /**
     * Zero means the pixel sizes are not computed yet; onCreateViewHolder uses this field as that
     * flag.
     */
    private var itemSpacing = 0
    private var cornerRadius = 0
    private var itemClickListener: ((game: GameItemData, position: Int) -> Unit)? = null
    private var actionClickListener: ((game: GameItemData, position: Int) -> Unit)? = null

    /**
     * One shared options object gives every icon the same placeholder, both while loading and on
     * error.
     */
    private val requestOptions = RequestOptions().placeholder(R.mipmap.ic_placeholder_216)
        .error(R.mipmap.ic_placeholder_216)

    class GameListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon = itemView.findViewById<CornerImageView>(R.id.iv_game_icon)!!
        val infoLayout = itemView.findViewById<LinearLayout>(R.id.ll_game_info)!!
        val nameView = itemView.findViewById<TextView>(R.id.tv_game_name)!!
        val typeView = itemView.findViewById<TextView>(R.id.tv_game_type)!!
        val sizeView = itemView.findViewById<TextView>(R.id.tv_game_size)!!
        val downloadView = itemView.findViewById<TextView>(R.id.tv_game_download)!!
    }

    fun setPositionListener(listener: (position: Int) -> Unit) {

    }

    fun setItemClickListener(listener: (game: GameItemData, position: Int) -> Unit) {
        itemClickListener = listener
    }

    /**
     * A separate callback for the download button; without it the button reports the item click.
     */
    fun setOnActionClickListener(listener: (game: GameItemData, position: Int) -> Unit) {
        actionClickListener = listener
    }

    /**
     * Applies a download event to the rows whose download URL is the event's and rebinds those
     * still on screen in the list.
     */
    fun updateProgress(event: DownloadObserver.Event, list: RecyclerView) {
        // Only items with a non-null path equal to the event URL change, and every such item
        // changes, so duplicate paths all update. Event state maps to item status as 0→1, 1→2,
        // 3→3, anything else→0. A negative progress keeps the stored progress: an event with state
        // 1 and progress -1 leaves progress as it was, sets status 2, and the row is then labelled
        // "继续".
        items.forEachIndexed { index, item ->
            if (item.path == null || item.path != event.getUrl()) return@forEachIndexed
            if (event.getProgress() >= 0) item.progress = event.getProgress()
            item.status = when (event.getState()) {
                0 -> 1
                1 -> 2
                3 -> 3
                else -> 0
            }
            // Each matching row is rebound on its own, so several matches give several change
            // notifications.
            notifyItemChanged(index)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameListViewHolder {
        // The first holder creation converts dp to pixels with the parent's density; at density
        // 2.0, 4dp gives 8px of spacing and 10dp gives a 20px corner radius.
        if (itemSpacing == 0) {
            itemSpacing = DensityUtil.dpToPx(parent.context, 4f).toInt()
            DensityUtil.dpToPx(parent.context, 8f)
            cornerRadius = DensityUtil.dpToPx(parent.context, 10f).toInt()
        }
        return GameListViewHolder(
            LayoutInflater.from(parent.context).inflate(
                2131427425,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: GameListViewHolder, position: Int) {
        // RankAdapter inflates this same row layout and shows the rank label, so it is hidden
        // here.
        holder.itemView.findViewById<TextView>(R.id.tv_rank).apply {
            visibility = View.GONE
        }
        val requestBuilder = Glide.with(holder.icon)
            .load(items[position].icon)
        requestBuilder
            .apply(requestOptions)
        requestBuilder.into(holder.icon)
        // Corners are applied on every bind because cornerRadius is only known after the first
        // holder is created.
        holder.icon.setCorners(cornerRadius)

        holder.nameView.text = items[position].name
        holder.typeView.text = items[position].type
        val size = items[position].size
        // INVISIBLE keeps the label's space, so rows without a size keep the same layout; a size
        // of 0 or less counts as unknown.
        if (size <= 0) holder.sizeView.visibility = View.INVISIBLE else {
            holder.sizeView.visibility = View.VISIBLE
            holder.sizeView.text = ApiUrls.formatSize(size.toFloat())
        }
        // Status 4, or any value not listed, leaves whatever label the recycled holder had from
        // its previous bind.
        when (items[position].status) {
            0 -> {
                //下载
                holder.downloadView.text = "下载"
            }
            1 -> {
                //暂停
                holder.downloadView.text = "暂停"
            }
            2 -> {
                //继续
                holder.downloadView.text = "继续"
            }
            3 -> {
                //安装
                holder.downloadView.text = "安装"
            }
            5 -> {
                //已安装
                holder.downloadView.text = "已安装"
            }
        }
        val path = items[position].path
        // A null or blank path overrides the status label with "预约". updateProgress never matches
        // such an item, so its label stays "预约".
        if (path.isNullOrBlank()) {
            //预约
            holder.downloadView.text = "预约"
        }
        // Each view uses the position captured at bind; the download button prefers the action callback.
        holder.downloadView.setOnClickListener {
            (actionClickListener ?: itemClickListener)?.invoke(items[position], position)
        }
        // The icon and the info area both open the item; only the download button can be routed to
        // the action callback.
        holder.icon.setOnClickListener {
            itemClickListener?.invoke(items[position], position)
        }
        holder.infoLayout.setOnClickListener {
            itemClickListener?.invoke(items[position], position)
        }
    }
}
