/*
 * A DownloadStateView that shows a titled row of game items in a RecyclerView. It reads the title
 * text, size and padding, the item type, the item spacing and the corner radius from XML
 * attributes. Item width is a quarter of the screen after five 15dp gaps. The adapter and layout
 * manager are attached in a posted runnable after construction: a four-column grid for type 2, a
 * horizontal list otherwise. setData fills the adapter, which loads icons with Glide and reports
 * taps to two listeners.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.CommentItemDecoration
import app.util.DensityUtil
import app.util.ScreenUtil
import com.jaldevex.install.data.GameItemData
import com.gardevel.tool.R
import lib.app.common.view.DownloadStateView

class RecommendLine @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : DownloadStateView(context, attrs, defStyle) {

    /**
     * Called with the item, its position and the current itemType. The inherited
     * mOnItemClickListener gets only the item and its position.
     */
    private var onItemClickListener: ((GameItemData, Int, Int) -> Unit)? = null

    /**
     * getItemCount returns 0 until setData has assigned this, so no row is bound before data
     * exists.
     */
    private lateinit var mData: List<GameItemData>

    private val adapter = ItemAdapter()
    private var itemCornerRadius: Int = 0
    private val screenWidth: Int = ScreenUtil.getScreenWidth(context)
    private val itemGap: Float = DensityUtil.dpToPx(context, 15f)
    /**
     * Four items and five gaps span the screen. For example, a width of 1080 and a gap of 45 give
     * (1080 - 225) / 4 = 213.75 px per item.
     */
    private var itemWidth: Float = (screenWidth - 5 * itemGap) / 4
    /**
     * Any other value read from XML falls into the else branch of onCreateViewHolder, which uses
     * the normal layout.
     */
    private var itemType: Int = 0 // 0-Normal; 1-Block; 2-MultiRow

    init {
        itemCornerRadius = DensityUtil.dpToPx(context, 16f).toInt()
        var titleText = ""
        var titleSize = DensityUtil.spToPx(context, 16f).toInt()
        var titleTopPadding = 0
        var titleHorizontalPadding = DensityUtil.dpToPx(context, 15f).toInt()
        var itemSpace = DensityUtil.dpToPx(context, 15f).toInt()
        LayoutInflater.from(context).inflate(R.layout.recommend_line, this, true)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RecommendLine, defStyle, 0)
        // The cases match positions within R.styleable.RecommendLine rather than named constants,
        // so they depend on the order of that array.
        for (i in 0 until typedArray.indexCount) {
            val attr = typedArray.getIndex(i)
            when (attr) {
                3 -> titleText = typedArray.getString(attr) ?: titleText
                6 -> titleSize =
                    typedArray.getDimensionPixelSize(attr, titleSize)
                5 -> titleHorizontalPadding =
                    typedArray.getDimensionPixelSize(attr, titleHorizontalPadding)
                4 -> titleTopPadding =
                    typedArray.getDimensionPixelSize(attr, titleTopPadding)
                2 -> itemType = typedArray.getInt(attr, 0)
                1 -> itemSpace =
                    typedArray.getDimensionPixelSize(attr, itemSpace)
                0 -> itemCornerRadius =
                    typedArray.getDimensionPixelSize(attr, itemCornerRadius)
            }
        }
        // The TypedArray must not be read after recycling, so every attribute is copied into
        // locals first.
        typedArray.recycle()
        setTitle(titleText)
        setTitleSize(titleSize.toFloat())
        setTitlePadding(titleHorizontalPadding, 0, titleHorizontalPadding, titleTopPadding)
        // itemType has already been filled from XML at this point, so a type 2 line gets no
        // decoration here.
        setItemSpace(itemSpace)
        val rvRecommend = findViewById<RecyclerView>(R.id.rv_recommend)
        // Posting delays the choice of layout manager until after construction, so a setItemType
        // call made right after inflation is seen by run().
        rvRecommend.post(
            PostLayoutRunnable(
                rvRecommend,
                this,
                context
            )
        )
    }

    /**
     * setupGridLayoutManager 安装GridLayoutManager
     */
    private fun setupGridLayoutManager(rv: RecyclerView){
        rv.layoutManager = GridLayoutManager(rv.context, 4, RecyclerView.VERTICAL, false)
        // This simplifies to itemGap / 2, because 4 * itemWidth is screenWidth - 5 * itemGap. With
        // a gap of 45, the margin is 22.5, which toInt turns into 22 px on each side.
        val margin = (8 * itemGap + 4 * itemWidth - screenWidth) / 6
        val rvLayoutParams = rv.layoutParams as MarginLayoutParams
        rvLayoutParams.rightMargin = margin.toInt()
        rvLayoutParams.leftMargin = margin.toInt()
        rv.layoutParams = rvLayoutParams
    }

    /**
     * A nested class, not an inner one, so it reaches the line and the RecyclerView only through
     * the references passed in.
     */
    private class PostLayoutRunnable(
        private val view: RecyclerView,
        private val line: RecommendLine,
        private val context: Context
    ) : Runnable {
        override fun run() {
            view.adapter = line.adapter
            if (line.itemType == 2) {
                line.setupGridLayoutManager(view)
            } else {
                view.layoutManager =
                    LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            }
        }
    }

    private inner class ItemAdapter : RecyclerView.Adapter<ItemViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            // The layout is fixed when the holder is created. Holders made before a setItemType
            // call keep the layout of the earlier type.
            val layout = when (itemType) {
                1 -> R.layout.item_block_recommend
                2 -> R.layout.item_block_multi_recommend
                else -> R.layout.item_recommend
            }
            return ItemViewHolder(
                LayoutInflater.from(parent.context).inflate(layout, parent, false)
            )
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            holder.image.setCorners(itemCornerRadius)
            com.bumptech.glide.Glide.with(holder.itemView.context).load(mData[position].icon)
                .into(
                    object : com.bumptech.glide.request.target.DrawableImageViewTarget(holder.image) {
                        // Type 1 shows the gray placeholder as the view's background. Other types
                        // show it as the image content. The same rule applies when the load fails.
                        override fun onLoadStarted(placeholder: Drawable?) {
                            super.onLoadStarted(placeholder)
                            if (itemType == 1) {
                                view.setBackgroundResource(R.drawable.gray_rounded_shape)
                            } else {
                                view.setImageResource(R.drawable.gray_rounded_shape)
                            }
                        }

                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            if (itemType == 1) {
                                view.setBackgroundResource(R.drawable.gray_rounded_shape)
                            } else {
                                view.setImageResource(R.drawable.gray_rounded_shape)
                            }
                        }

                        override fun onLoadCleared(resource: Drawable?) {
                            super.onLoadCleared(resource)
                            // Clears the background, which removes the gray shape that type 1
                            // placed there.
                            view.background = null
                        }
                    })
            holder.name.text = mData[position].name
            // The position is captured at bind time, and mData is read at that position when the
            // item is tapped.
            holder.itemView.setOnClickListener {
                onItemClickListener?.invoke(mData[position], position, itemType)
                mOnItemClickListener?.invoke(mData[position], position)
            }
        }

        override fun getItemCount(): Int {
            return if (::mData.isInitialized) mData.size else 0
        }
    }

    private inner class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val image: CornerImageView = v.findViewById(R.id.iv_recommend_item_image)
        val name: TextView = v.findViewById(R.id.tv_recommend_item_name)
        init {
            // Type 0 shrinks the image to 93% of the item width. With an item width of 213.75 this
            // gives 198 px, while types 1 and 2 use 213 px.
            var realItemWidth =
                if (itemType == 0) (itemWidth * 0.93).toInt() else itemWidth.toInt()
            image.layoutParams = image.layoutParams.apply {
                width = realItemWidth
                height = realItemWidth
            }
            name.layoutParams = name.layoutParams.apply {
                width = realItemWidth
            }
        }
    }

    fun setTitlePadding(start: Int, top: Int, end: Int, bottom: Int) {
        findViewById<TextView>(R.id.tv_title).setPadding(start, top, end, bottom)
        findViewById<TextView>(R.id.tv_more).setPadding(start, top, end, bottom)
    }

    override fun setData(data: List<GameItemData>) {
        mData = data
        // The whole list is replaced and every row is refreshed.
        adapter.notifyDataSetChanged()
    }

    fun setItemCornerRadius(radius: Int) {
        // Only rows bound after this call use the new radius, because no refresh is triggered.
        itemCornerRadius = radius
    }

    fun setItemSpace(itemSpace: Int) {
        if (findViewById<RecyclerView>(R.id.rv_recommend).itemDecorationCount > 0) {
            // Removing index 0 once for each decoration clears them all, because every removal
            // shifts the rest down.
            for (i in 0 until findViewById<RecyclerView>(R.id.rv_recommend).itemDecorationCount) {
                findViewById<RecyclerView>(R.id.rv_recommend).removeItemDecorationAt(0)
            }
        }
        if (itemType != 2) {
            val tvTitle = findViewById<TextView>(R.id.tv_title)
            // The last argument tells the decoration whether the title has left padding.
            val decoration =
                CommentItemDecoration(
                    itemSpace,
                    1,
                    tvTitle.paddingLeft != 0
                )
            findViewById<RecyclerView>(R.id.rv_recommend).addItemDecoration(decoration)
        }
    }

    fun setItemType(itemType: Int) {
        // Values other than 0, 1 and 2 are ignored, and the current type is kept.
        if (itemType != 0 && itemType != 1 && itemType != 2) return
        this.itemType = itemType
        // Type 2 drops every decoration and switches to the grid at once, as the posted runnable
        // would.
        if (itemType == 2) {
            val rv = findViewById<RecyclerView>(R.id.rv_recommend)
            if (rv.itemDecorationCount > 0) {
                for (i in 0 until rv.itemDecorationCount) {
                    rv.removeItemDecorationAt(0)
                }
            }
            setupGridLayoutManager(rv)
        }
    }

    /**
     * Shows "more" and calls back when it is tapped.
     */
    override fun setOnMoreClickListener(callback: () -> Unit) {
        findViewById<TextView>(R.id.tv_more).run {
            visibility = View.VISIBLE
            setOnClickListener { callback() }
        }
    }

    fun setOnItemClickListener(listener: (GameItemData, Int, Int) -> Unit) {
        onItemClickListener = listener
    }

    fun setTitle(title: String) {
        findViewById<TextView>(R.id.tv_title).run {
            text = title
        }
    }

    fun setTitleSize(size: Float) {
        // The size is in raw pixels, which is why init converts the 16sp default to pixels first.
        findViewById<TextView>(R.id.tv_title).setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }
}
