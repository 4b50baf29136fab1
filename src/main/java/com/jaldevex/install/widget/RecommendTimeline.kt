/*
 * Shows a vertical layout holding a RecyclerView of timeline nodes. Each item is bound with its
 * date, type, title and icon, and gets distinct colors when its date matches today's. setData
 * stores the node list, tells the adapter to rebind, and then scrolls to the latest node at or
 * before the current time, placing it at an offset derived from half the view's width. The adapter
 * reads the same list through the list property, and node times are in seconds throughout.
 */
package com.jaldevex.install.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.DensityUtil
import com.jaldevex.install.databinding.ItemRecommendTimelineBinding
import com.jaldevex.install.databinding.ViewRecommendTimelineBinding
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.data.RecommendTimelineNode
import com.jaldevex.install.ui.home.DetailPageActivity
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat
import java.util.Locale

class RecommendTimeline @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr, defStyleRes) {

    /**
     * Passing this as the parent attaches the inflated layout to this view.
     */
    private val binding = ViewRecommendTimelineBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Null until setData; getItemCount treats null as empty, while the list property below throws.
     */
    private var timelineNodes: List<RecommendTimelineNode>? = null

    init {
        orientation = VERTICAL
        binding.recyclerView.adapter = TimelineAdapter()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<RecommendTimelineNode>) {
        timelineNodes = list
        binding.recyclerView.adapter?.notifyDataSetChanged()
        scrollToToday(binding.recyclerView)
    }

    private fun scrollToToday(recyclerView: RecyclerView) {
        val currentSeconds = System.currentTimeMillis() / 1000L
        // Requires nodes sorted by ascending time, since binarySearch compares each probed node
        // with now through TimeDistanceFunction.
        var index = list.binarySearch(comparison = TimeDistanceFunction(currentSeconds))
        // When there is no exact match, -(index+2) is the last node before now; -1 means all nodes
        // are in the future. An exact match is that node.
        index = if (index < 0) -(index + 2) else index
        // 向前找到时间相同的第一个节点，作为显示起始位置
        while (index > 0 && list[index - 1].time == list[index].time){
            index--
        }
        // Posted so the scroll runs after the pending layout, when the view's width and the new
        // items are available. The item's start is placed half the width minus 43.5dp from the
        // start edge.
        recyclerView.post {
            (recyclerView.layoutManager as LinearLayoutManager)
                .scrollToPositionWithOffset(index, recyclerView.width / 2 - DensityUtil.dpToPx(recyclerView.context, 43.5f).toInt())
        }
    }

    /**
     * Throws if read before setData; scrollToToday and onBindViewHolder run only once data exists.
     */
    private val list: List<RecommendTimelineNode>
        get() = timelineNodes!!

    class ItemViewHolder(
        val binding: ItemRecommendTimelineBinding
    ) : RecyclerView.ViewHolder(binding.root)

    inner class TimelineAdapter:RecyclerView.Adapter<ItemViewHolder>(){

        /**
         * todayText is formatted once, when the adapter is created, and each item is compared with
         * it as a month.day string.
         */
        private val dateFormat = SimpleDateFormat("MM.dd", Locale.CHINA)
        private val todayText = dateFormat.format(System.currentTimeMillis())
        private val todayColor = ResourcesCompat.getColor(resources, 2131034188, null)
        private val otherColor = ResourcesCompat.getColor(resources, 2131034197, null)

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val item = list[position]
            holder.binding.run {
                // Node time is in seconds, so it is scaled to milliseconds for formatting.
                val itemDateText = dateFormat.format(item.time * 1000)
                dateText.text = itemDateText
                typeText.text = item.type
                titleText.text = item.title
                Glide.with(gameIcon)
                    .load(item.image)
                    .into(gameIcon)
                if (todayText == itemDateText) {
                    typeText.setBackgroundResource(2131165296)
                    typeText.setTextColor(todayColor)
                    dateText.setTextColor(todayColor)
                    nodeIcon.setImageResource(2131492957)
                } else {
                    typeText.setBackgroundResource(2131165295)
                    typeText.setTextColor(otherColor)
                    dateText.setTextColor(otherColor)
                    nodeIcon.setImageResource(2131492956)
                }
                root.setOnClickListener {
                    DetailPageActivity.launch(context, GameItemData.createEmptyData(item.gameId), "近期游戏速报", 11000)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            return ItemViewHolder(
                ItemRecommendTimelineBinding.inflate(LayoutInflater.from(parent.context),
                    parent, false
                )
            )
        }

        override fun getItemCount(): Int {
            return timelineNodes?.size ?: 0
        }
    }
}
