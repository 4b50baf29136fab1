/*
 * Shows a list of collected games, one row each, with cover, title, type, size and tags, and lets
 * a row be swiped left to uncover a delete control. setItems replaces the backing list and redraws
 * every row, and the two listener setters store callbacks that receive the row's item and
 * position. Tag padding, tag margin and corner radius are turned from dp into pixels on the first
 * onCreateViewHolder call and shared by all later binds. The swipe is handled by hand in a touch
 * listener that moves the body layout with layout() calls rather than through RecyclerView's own
 * item animations.
 */
package app.list

import android.annotation.SuppressLint
import android.graphics.PointF
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.util.DensityUtil
import com.jaldevex.install.R
import com.jaldevex.install.data.GameCollectItemData
import com.jaldevex.install.widget.CornerImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlin.math.abs
import kotlin.math.max

class CollectionAdapter : RecyclerView.Adapter<CollectionAdapter.GameCollectViewHolder>() {
    private val requestOptions: RequestOptions
    /**
     * Zero means not yet computed; onCreateViewHolder fills this and the next two fields once,
     * from the parent's context.
     */
    private var tagPaddingPx = 0
    private var tagMarginPx = 0
    private var cornerRadiusPx = 0
    private var itemClickListener: ((GameCollectItemData, Int) -> Unit) ? = null
    private var deleteListener: ((GameCollectItemData, Int) -> Unit) ? = null
    private val items: MutableList<GameCollectItemData> = ArrayList()
    /**
     * Once hideSize() sets this, every later bind writes an empty size text; nothing in the
     * adapter sets it back to false.
     */
    private var hideSize = false

    init {
        requestOptions = RequestOptions()
                .placeholder(R.mipmap.ic_placeholder_216)
                .error(R.mipmap.ic_placeholder_216)
    }

    /**
     * Copies the list into the adapter's own list, so later changes to the caller's list do not
     * show until the next call.
     */
    fun setItems(data: List<GameCollectItemData>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun setDeleteListener(listener: ((GameCollectItemData, Int) -> Unit)?){
        deleteListener = listener
    }

    fun setItemClickListener(listener: ((GameCollectItemData, Int) -> Unit)?){
        itemClickListener = listener
    }

    fun hideSize() {
        hideSize = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: GameCollectViewHolder, @SuppressLint("RecyclerView") position: Int) {
        Glide.with(holder.icon)
            .load(items[position].cover)
            .apply(requestOptions)
            .into(holder.icon)
        // The radius comes from onCreateViewHolder, which always runs before this holder is bound.
        holder.icon.setCorners(cornerRadiusPx)
        holder.nameView.text = items[position].title
        // A recycled holder may still carry the delete listener of a row that was open.
        holder.deleteView.setOnClickListener(null)
        holder.typeView.text = items[position].type
        holder.sizeView.text = if(hideSize){ "" }else{ items[position].size }
        val tags = items[position].tags
        // Holders are reused, so tag views from the previous item must go; otherwise tags would
        // pile up across binds.
        holder.tagsLayout.removeAllViews()
        if (tags != null) {
            // "action,puzzle" gives two tag views; an empty tags string still gives one empty tag
            // view, and only null gives none.
            for (tag in tags.split(",").toTypedArray()) {
                val tv = TextView(holder.itemView.context)
                val tagParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                tv.layoutParams = tagParams
                tv.setPadding(tagPaddingPx, 0, tagPaddingPx, 0)
                // The cast holds because LinearLayout.LayoutParams extends MarginLayoutParams, so
                // the end margin set here is on the same object as tagParams.
                val marginParams = tv.layoutParams as ViewGroup.MarginLayoutParams
                marginParams.marginEnd = tagMarginPx
                tv.text = tag
                tv.textSize = 10f
                tv.setTextColor(tv.context.resources.getColor(R.color.title_color))
                tv.setBackgroundResource(R.drawable.border_rad_gva)
                holder.tagsLayout.addView(tv)
            }
        }
        // The position is the one captured at bind time, and the callback is read when the click
        // fires, so a listener set after binding is still used.
        holder.itemView.setOnClickListener {
            val callback=itemClickListener
            if(callback!=null){
                callback(items[position],position)
            }
        }
        //滑动菜单
        var downTouch:PointF?=null
        var lastTouch=downTouch
        var swipeThreshold = 0f
        var swipePx = 0f
        var contentTop = 0
        var contentBottom = 0
        holder.itemView.setOnTouchListener { v, event ->
            when(event.action){
                MotionEvent.ACTION_DOWN -> {
                    // Taken on each down from the current density; at density 3 the drag threshold
                    // is 30 px and the open distance is 90 px.
                    swipeThreshold = DensityUtil.dpToPixels(v.context, 10f)
                    swipePx = DensityUtil.dpToPixels(v.context, 30f)
                    // Kept so that the snap at ACTION_UP puts the body back at its own vertical
                    // position.
                    contentTop = holder.bodyLayout.top
                    contentBottom = holder.bodyLayout.bottom
                    downTouch=PointF(event.x,event.y)
                    // A separate PointF, because the set() call on every move would otherwise also
                    // change downTouch.
                    lastTouch=PointF(downTouch!!.x,downTouch!!.y)
                }
                MotionEvent.ACTION_MOVE -> {
                    // The test is against the total distance from the down point, but the shift is
                    // only the delta since the previous event, so the body follows the finger once
                    // the threshold is passed.
                    if (abs(event.x-downTouch!!.x)> swipeThreshold) {
                        // Stops the RecyclerView from taking the gesture as a scroll; the next
                        // line requires the list's grandparent to be a SwipeRefreshLayout, or the
                        // cast throws.
                        holder.itemView.parent.requestDisallowInterceptTouchEvent(true)
                        (holder.itemView.parent.parent as SwipeRefreshLayout).isEnabled = false
                        shiftContent(holder,(event.x-lastTouch!!.x).toInt())
                    }
                    // Updated on every move, including moves under the threshold, so motion before
                    // the threshold is not applied as a jump.
                    lastTouch!!.set(event.x,event.y)
                }
                MotionEvent.ACTION_UP -> {
                    val xDiff=event.x-downTouch!!.x
                    val yDiff=event.y-downTouch!!.y
                    // Opening needs a leftward drag past swipePx; at density 3 and 0 padding that
                    // is over 90 px, and the body is then placed at left -180.
                    if (xDiff< -swipePx) {
                        layoutContent(holder, (-2f * swipePx - holder.itemView.paddingRight).toInt(), contentTop, contentBottom)
                        // The delete callback gets the item and position captured at this bind.
                        holder.deleteView.setOnClickListener {
                            val callback=deleteListener
                            if(callback!=null){
                                callback(items[position],position)
                            }
                        }
                    }else{
                        // Any shorter or rightward release snaps the body back to the row's left
                        // padding and disarms delete.
                        layoutContent(holder, holder.itemView.paddingLeft, contentTop, contentBottom)
                        holder.deleteView.setOnClickListener(null)
                    }
                    // Release within the drag threshold on both axes counts as a tap, and
                    // performClick fires the row listener set above.
                    if (max(abs(xDiff), abs(yDiff)) < swipeThreshold) {
                        //认为点击
                        v.performClick()
                    }
                    // Gives scrolling and pull-to-refresh back after every release.
                    holder.itemView.parent.requestDisallowInterceptTouchEvent(false)
                    (holder.itemView.parent.parent as SwipeRefreshLayout).isEnabled = true
                }
            }
            // Consuming every event is why row clicks arrive only through performClick.
            true
        }
    }


    /**
     * Moves the body sideways by px, keeping its width and vertical bounds; the next layout pass
     * of the parent can override this position.
     */
    private fun shiftContent(holder: GameCollectViewHolder, px: Int) {
        holder.bodyLayout.layout(holder.bodyLayout.left + px,
                holder.bodyLayout.top,
                holder.bodyLayout.right+px,
                holder.bodyLayout.bottom)
    }

    private fun layoutContent(holder: GameCollectViewHolder, left: Int, top: Int, bottom: Int) {
        // The body is as wide as the whole row, so a negative left leaves the delete view exposed
        // on the right.
        holder.bodyLayout.layout(left, top, left + holder.itemView.width, bottom)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameCollectViewHolder {
        if(tagPaddingPx==0){
            tagPaddingPx = DensityUtil.dpToPixels(parent.context, 4f).toInt()
            tagMarginPx = DensityUtil.dpToPixels(parent.context, 8f).toInt()
            cornerRadiusPx = DensityUtil.dpToPixels(parent.context, 10f).toInt()
        }
        return GameCollectViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_collection,parent,false))
    }

    class GameCollectViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon=itemView.findViewById<CornerImageView>(R.id.iv_game_icon)
        val gameInfoLayout = itemView.findViewById<LinearLayout>(R.id.ll_game_info)
        val nameView = itemView.findViewById<TextView>(R.id.tv_game_name)
        val typeView = itemView.findViewById<TextView>(R.id.tv_game_type)
        val sizeView = itemView.findViewById<TextView>(R.id.tv_game_size)
        val tagsLayout = itemView.findViewById<LinearLayout>(R.id.ll_tags)
        val bodyLayout = itemView.findViewById<RelativeLayout>(R.id.rl_body)
        val deleteView = itemView.findViewById<LinearLayout>(R.id.ll_delete)
    }
}
