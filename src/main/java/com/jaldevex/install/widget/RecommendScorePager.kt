/*
 * Shows game scores in a horizontally paged grid with four entries per page, plus a page indicator
 * and a title whose text, size and padding can come from XML attributes. The adapter inflates a
 * page group when the pager first asks for that position, binds its four slots from the current
 * list, and keeps it in holders until destroyItem drops it. setData swaps the list, makes the
 * adapter recount and rebinds every group still held. Download updates are reported as not
 * handled.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.SparseArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import app.store.core.util.DisplayUtils
import app.store.core.util.ImageTargetFactory
import app.store.core.widget.BaseRecommendView
import app.tool.main.databinding.ItemScoreBinding
import app.tool.main.databinding.ItemScoreGroupBinding
import app.tool.main.databinding.LayoutRecommendScorePagerBinding

import com.jaldevex.install.data.GameItemData
import com.bumptech.glide.Glide
import com.gardevel.tool.R

class RecommendScorePager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseRecommendView(context, attrs, defStyleAttr) {

    /**
     * Declared before init, because property initializers run in order and init installs this
     * adapter on the pager.
     */
    private val adapter = ScorePagerAdapter()

    /**
     * Inflated on first access, which is the setTitle call in init.
     */
    private val mBinding by lazy { LayoutRecommendScorePagerBinding.inflate(LayoutInflater.from(context), this) }
    private lateinit var mData: List<GameItemData>

    private var layoutRes: Int = 2131624086
    /**
     * Default corner radius of 16dp in pixels, replaced by the attribute when it is set.
     */
    private var itemCornerRadius = DisplayUtils.dp2px(context, 16f).toInt()

    init {
        var title = ""
        // Default title size of 18sp in pixels; setTitleSize later applies it as a pixel size.
        var titleSize = DisplayUtils.sp2px(context, 18f).toInt()
        var bottomPadding = 0
        var horizontalPadding = DisplayUtils.sp2px(context, 15f).toInt()
        // Each recognised attribute index overwrites its local default, and indexes not listed are
        // ignored.
        context.obtainStyledAttributes(attrs, R.styleable.RecommendScorePager, defStyleAttr, 0).run {
            for (index in 0 until indexCount) {
                when (val attr = getIndex(index)) {
                    0 -> layoutRes = getResourceId(attr, layoutRes)
                    1 -> itemCornerRadius = getDimensionPixelSize(attr, itemCornerRadius)
                    2 -> title = getString(attr) ?: title
                    3 -> bottomPadding = getDimensionPixelSize(attr, bottomPadding)
                    4 -> horizontalPadding = getDimensionPixelSize(attr, horizontalPadding)
                    5 -> titleSize = getDimensionPixelSize(attr, titleSize)
                }
            }
            recycle()
        }
        setTitle(title)
        setTitleSize(titleSize.toFloat())
        // Only the title gets this padding; its top padding is always 0.
        applyPadding(horizontalPadding, 0, horizontalPadding, bottomPadding)
        mBinding.viewPager.run {
            adapter = this@RecommendScorePager.adapter
            setKeepMaxHeight(true)
            b(object : ViewPager.j_2 {
                override fun a(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    mBinding.indicator.a(position, positionOffset, positionOffsetPixels)
                }
                override fun b(state: Int) {
                }
                override fun c(position: Int) {
                    mBinding.indicator.c(position)
                }
            })
        }
        // 4dp in pixels; one option receives four times this value.
        val indicatorSize = DisplayUtils.dp2px(context, 4f)
        mBinding.indicator.setIndicatorOptions(f.k.b.c.b().apply {
            r(4)
            x(4)
            s(ResourcesCompat.getColor(resources, 2131034186, null))
            o(Color.WHITE)
            t(indicatorSize)
            p(indicatorSize * 4)
            B(indicatorSize)
            A(indicatorSize)
        })
    }

    /**
     * Always false, so this view never claims a download event.
     */
    override fun onDownloadUpdate(info: BaseRecommendView.DownloadInfo): Boolean {
        return false
    }

    /**
     * index is the position in the whole list, not within the page. The root is made visible again
     * because an earlier bind may have hidden the slot.
     */
    private fun bindItem(binding: ItemScoreBinding, index: Int) {
        val data = mData[index]
        binding.root.visibility = View.VISIBLE
        Glide.with(binding.ivIcon).load(data.icon).into(ImageTargetFactory.create(binding.ivIcon))
        binding.tvName.text = data.name
        // The badge depends on the slot within a page: index 5 gives 5 % 4 = 1, the second badge.
        binding.ivRank.setImageResource(when (index % 4) {
            0 -> 2131165293
            1 -> 2131165290
            2 -> 2131165292
            else -> 2131165291
        })
        binding.tvScore.text = data.score
        binding.root.setOnClickListener { onItemClick(this@RecommendScorePager, data, index, it) }
    }

    /**
     * Pads only the title view.
     */
    fun applyPadding(start: Int, top: Int, end: Int, bottom: Int) {
        mBinding.tvTitle.setPadding(start, top, end, bottom)
    }

    /**
     * With the default getItemPosition of PagerAdapter, pages the pager already holds are kept, so
     * the loop below rebinds them in place.
     */
    override fun setData(data: List<GameItemData>) {
        mData = data
        adapter.notifyDataSetChanged()
        adapter.holders.run {
            for (index in 0 until size()) {
                // The page key times four gives the first list index of that page: with ten
                // entries, page 2 binds indexes 8 and 9 and hides its last two slots.
                var groupIndex = keyAt(index) * 4
                val holder = valueAt(index)
                for (item in holder.items) {
                    if (groupIndex < mData.size) {
                        bindItem(item, groupIndex)
                        groupIndex++
                    } else {
                        // Slots past the end of the data are hidden. If a later, longer list
                        // reaches that slot, bindItem makes it visible again.
                        item.root.visibility = View.GONE
                    }
                }
            }
        }
        mBinding.indicator.g(adapter.count)
    }

    fun setItemCornerRadius(cornerRadius: Int) {
        itemCornerRadius = cornerRadius
    }

    /**
     * The click view is not used; the callback runs with no arguments.
     */
    override fun setOnMoreClickListener(callback: () -> Unit) {
        mBinding.tvMore.run {
            visibility = View.VISIBLE
            val moreText = SpannableStringBuilder(text)
            moreText.setSpan(ForegroundColorSpan(resources.getColor(R.color.common_orange)), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            text = moreText
            setOnClickListener { callonAction(callback, it) }
        }
    }

    fun setTitle(title: String) {
        mBinding.tvTitle.text = title
    }

    /**
     * The size is always read as pixels.
     */
    fun setTitleSize(titleSize: Float) {
        mBinding.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
    }

    private inner class ScorePagerAdapter : PagerAdapter() {

        /**
         * Holds one group for each page position that is currently instantiated.
         */
        val holders = SparseArray<ItemGroup>()

        /**
         * Forgetting the group means it is inflated and bound again the next time this position is
         * shown.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(holders[position].binding.root)
            holders.remove(position)
        }

        /**
         * Rounds up to whole pages: 9 entries give (9 + 3) shr 2 = 3 pages, 8 give 2, and 0 give
         * 0. Before setData there are no pages.
         */
        override fun getCount(): Int = if (this@RecommendScorePager::mData.isInitialized) (mData.size + 3) shr 2 else 0

        /**
         * Reuses a held group if there is one; otherwise it inflates a new group with no parent
         * and fills it the same way setData does.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var holder = holders[position]
            if (holder == null) {
                holder = ItemGroup(ItemScoreGroupBinding.inflate(LayoutInflater.from(container.context)))
                position.times(4).also { n ->
                    var index = n
                    for (item in holder.items) {
                        if (index < mData.size) {
                            bindItemAt(this@RecommendScorePager, item, index)
                            index++
                        } else {
                            item.root.visibility = View.GONE
                        }
                    }
                }
                holders.put(position, holder)
            }
            val view = holder.binding.root
            container.addView(view)
            return view
        }

        /**
         * instantiateItem returns the page root itself, so the key and the view are the same
         * object.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`
    }

    companion object {

        private fun onItemClick(view: RecommendScorePager, data: GameItemData, index: Int, img: View) {
            view.mOnItemClickListener?.invoke(data, index)
        }

        private fun callonAction(callback: () -> Unit, view: View) {
            callback()
        }

        private fun bindItemAt(pager: RecommendScorePager, binding: ItemScoreBinding, index: Int) {
            pager.bindItem(binding, index)
        }
    }

    /**
     * The four slots are kept in a fixed order, and that order decides which list index each slot
     * shows.
     */
    private class ItemGroup(val binding: ItemScoreGroupBinding) {
        val items = arrayOf(binding.item1, binding.item2, binding.item3, binding.item4)
    }

}
