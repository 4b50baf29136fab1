/*
 * Shows a ranking list with a header slot at adapter position 0 and ranked rows after it, so
 * adapter position p shows items[p - 1]. The header is given a fixed height from the constructor,
 * and all touches on it go to the touch callback, which consumes them. Each ranked row shows a
 * rank number, icon, title, type and size. The download button reports the item index to
 * clickListener, while the icon and info area report the item and its index to itemClickListener.
 * getItemViewType picks the header or a row, and onCreateViewHolder inflates the matching layout.
 */
package app.list

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util.DensityUtil
import com.jaldevex.install.data.RankItemData
import com.jaldevex.install.widget.CornerImageView
import com.gardevel.tool.R
import lib.base.adapter.AdapterBase
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class RankAdapter(context: Context, private val headerHeight: Int) :
    AdapterBase<RankItemData, RecyclerView.ViewHolder>(context) {
    private var itemSpacing = 0
    private var cornerRadius = 0
    /**
     * Receives the index into items, not the adapter position.
     */
    private var clickListener: ((position: Int) -> Unit)? = null
    /**
     * Gets every touch event that lands on the header view.
     */
    private var touchListener: ((event: MotionEvent) -> Unit)? = null
    private var itemClickListener: ((game: RankItemData, position: Int) -> Unit)? = null

    private val requestOptions = RequestOptions().placeholder(R.mipmap.ic_placeholder_216)
        .error(R.mipmap.ic_placeholder_216)

    // one extra slot for the header at position 0
    override fun getItemCount(): Int {
        return items.size + 1
    }

    fun setClickListener(listener: (position: Int) -> Unit) {
        clickListener = listener
    }

    fun setTouchListener(listener: (event: MotionEvent) -> Unit) {
        touchListener = listener
    }

    fun setItemClickListener(listener: (game: RankItemData, position: Int) -> Unit) {
        itemClickListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RankViewHolder) {
            // The header takes position 0, so row positions are shifted down by one to index
            // items.
            val data = items[position - 1]
            // Ranks start at 4: adapter position 1, the first item, shows "4" and position 2 shows
            // "5".
            holder.rankView.text = (position + 3).toString()
            val requestBuilder = Glide.with(holder.icon)
                .load(data.icon)

            requestBuilder
                .apply(requestOptions)
            requestBuilder.into(holder.icon)
            holder.icon.setCorners(cornerRadius)

            holder.nameView.text = data.title
            holder.typeView.text = data.type
            holder.sizeView.text = data.size
            holder.downloadView.setOnClickListener {
                // Converts back from adapter position to item index, so the first row reports 0.
                clickListener?.invoke(position - 1)
            }
            val openListener = View.OnClickListener {
                itemClickListener?.invoke(data, position - 1)
            }
            holder.icon.setOnClickListener(openListener)
            holder.infoLayout.setOnClickListener(openListener)
        } else {
            // The header height is forced on every bind, so the inflated layout's own height never
            // applies.
            holder.itemView.layoutParams = holder.itemView.layoutParams.apply {
                height = headerHeight
            }
            holder.itemView.setOnTouchListener { _, event ->
                touchListener?.invoke(event)
                // Returning true consumes each touch, so the header view's own touch and click
                // handling never runs.
                true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 0 comes only from position 0, and that header layout is inflated without the row
        // setup below.
        if (viewType == 0)
            return HeaderViewHolder(
                parent,
                LayoutInflater.from(parent.context)
                    .inflate(2131427424, parent, false)
            )
        // Same one-time dp-to-pixel setup as the list adapter; 10dp at density 3.0 gives a 30px
        // corner radius.
        if (itemSpacing == 0) {
            itemSpacing = DensityUtil.dpToPx(parent.context, 4f).toInt()
            DensityUtil.dpToPx(parent.context, 8f)
            cornerRadius = DensityUtil.dpToPx(parent.context, 10f).toInt()
        }
        return RankViewHolder(
            LayoutInflater.from(parent.context).inflate(
                2131427425,
                parent, false
            )
        )
    }

    /**
     * Two view types: 0 for the header slot and 1 for every ranked row.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0)
            return 0
        return 1
    }

    /**
     * Each `!!` throws at holder creation if the row layout lacks that id.
     */
    class RankViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rankView = itemView.findViewById<TextView>(R.id.tv_rank)!!
        val icon = itemView.findViewById<CornerImageView>(R.id.iv_game_icon)!!
        val infoLayout = itemView.findViewById<LinearLayout>(R.id.ll_game_info)!!
        val nameView = itemView.findViewById<TextView>(R.id.tv_game_name)!!
        val typeView = itemView.findViewById<TextView>(R.id.tv_game_type)!!
        val sizeView = itemView.findViewById<TextView>(R.id.tv_game_size)!!
        val downloadView = itemView.findViewById<TextView>(R.id.tv_game_download)!!
    }
}
