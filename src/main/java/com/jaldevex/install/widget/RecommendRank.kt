/*
 * Shows a ranked list of games: the first three entries fill three fixed top items with rank
 * badges, and each entry from the fourth onward gets a numbered row inflated into layoutOthers.
 * setData stores the list and builds every row, and onDownloadEvent later scans that same list. A
 * matching download event updates that entry's progress and status in place and refreshes only its
 * download label. Taps on a button or a row pass the entry and its zero-based position to the
 * listeners inherited from the parent view.
 */
package com.jaldevex.install.widget

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import app.analytics.ApiUrls
import app.shared.core.widget.DownloadObserver
import app.store.core.data.download.DownloadManager
import app.util.DensityUtil
import app.util.ImageLoadHelper
import com.jaldevex.install.databinding.ItemRankOtherBinding
import com.jaldevex.install.databinding.ItemRankTopBinding
import com.jaldevex.install.databinding.LayoutRecommendRankBinding
import lib.app.common.view.DownloadStateView

import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.bumptech.glide.Glide
import com.gardevel.tool.R

/**
 * 排行榜
 *
 */
class RecommendRank @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    DownloadStateView(context, attrs, defStyleAttr) {

    /**
     * Inflated with this view as the parent, so the layout is attached straight to RecommendRank.
     */
    private val binding = LayoutRecommendRankBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Set only by setData; onDownloadEvent checks isInitialized before reading it.
     */
    private lateinit var mData: List<GameItemData>

    /**
     * The when compares the passed binding with the three top-item fields to pick click handlers
     * and badge; a binding other than those three gets only the row click and the label.
     */
    private fun bindItem(binding: ItemRankTopBinding, data: GameItemData) {
        // Without a context the item is left unbound.
        val context = this.context ?: return
        Glide.with(binding.ivIcon).load(data.icon).into(ImageLoadHelper.createTarget(binding.ivIcon, R.mipmap.home_horizontal_pic_loading))
        binding.tvName.text = data.name
        binding.tvType.text = data.type
        binding.tvScore.text = data.score
        // The whole row opens the detail page, while the rank image and download label get their
        // own handlers below, which take taps on those views.
        binding.root.setOnClickListener { openDetail(context, data, it) }
        updateDownloadText(binding.tvDownload, data)
        when (binding) {
            this.binding.itemFirst -> {
                binding.tvDownload.setOnClickListener { onFirstButtonClick(this@RecommendRank, data, it) }
                binding.ivRank.setOnClickListener { onFirstItemClick(this@RecommendRank, data, it) }
                binding.ivRank.setImageResource(R.mipmap.ranking_list_1)
            }
            this.binding.itemSecond -> {
                binding.tvDownload.setOnClickListener { onSecondButtonClick(this@RecommendRank, data, it) }
                binding.ivRank.setOnClickListener { onSecondItemClick(this@RecommendRank, data, it) }
                binding.ivRank.setImageResource(R.mipmap.ranking_list_2)
            }
            this.binding.itemThird -> {
                binding.tvDownload.setOnClickListener { onThirdButtonClick(this@RecommendRank, data, it) }
                binding.ivRank.setOnClickListener { onThirdItemClick(this@RecommendRank, data, it) }
                binding.ivRank.setImageResource(R.mipmap.ranking_list_3)
            }
        }
        binding.root.tag = data
    }

    /**
     * Clears layoutOthers first so that repeated setData calls do not stack rows; with three or
     * fewer entries the loop never runs and the area stays empty.
     */
    private fun bindExtraItems() {
        binding.layoutOthers.run {
            removeAllViews()
            val margin = DensityUtil.dpToPx(context, 12f).toInt()
            for (index in 3 until mData.size) {
                val data = mData[index]
                // Attached in list order, so child i of layoutOthers shows data index i + 3, which
                // onDownloadEvent relies on.
                val extraBinding = ItemRankOtherBinding.inflate(LayoutInflater.from(context), binding.layoutOthers, true)
                // One-based rank label: data index 3 shows "4".
                extraBinding.tvRank.text = (index + 1).toString()
                Glide.with(extraBinding.ivIcon).load(data.icon).into(extraBinding.ivIcon)
                extraBinding.tvName.text = data.name
                extraBinding.tvType.text = data.type
                extraBinding.tvSize.text = ApiUrls.formatSize(data.size.toFloat())
                updateDownloadText(extraBinding.tvDownload, data)
                extraBinding.tvDownload.setOnClickListener { onButtonClick(this@RecommendRank, data, index, it) }
                extraBinding.root.setOnClickListener { onItemClick(this@RecommendRank, data, index, it) }
                extraBinding.root.run {
                    // The cast needs layoutOthers to hand out LinearLayout params.
                    val lp = layoutParams as LinearLayout.LayoutParams
                    lp.topMargin = margin
                    layoutParams = lp
                }
                extraBinding.tvRank.run {
                    val size = DensityUtil.dpToPx(context, 15f).toInt()
                    height = size
                    width = size
                    setTextColor(Color.WHITE)
                    setBackgroundResource(2131165297)
                }
            }
        }
    }

    /**
     * An empty or null downloadUrl always gives the reservation label, whatever the status.
     * Otherwise progress is read as a fraction, and statuses 0, 2, 3, 4 and 5 map to fixed labels.
     * Any other status, such as 1 set by onDownloadEvent, shows the percentage: 0.42 becomes
     * "42%".
     */
    fun updateDownloadText(view: DownloadProgressTextView, data: GameItemData) {
        if (TextUtils.isEmpty(data.downloadUrl)) {
            view.text = "预约"
        } else {
            // toInt truncates: 0.999 becomes 99.
            val progress = (data.progress * 100).toInt()
            view.setProgress(progress)
            view.text = when (data.status) {
                0 -> "下载"
                2 -> "继续"
                3 -> "安装"
                4 -> "安装"
                5 -> "已安装"
                else -> "$progress%"
            }
        }
    }

    /**
     * Returns true only when an entry matched. Events that arrive while hidden or before setData
     * are dropped, and the data is not updated by them.
     */
    override fun onDownloadEvent(info: DownloadObserver.Event): Boolean {
        if (visibility != View.VISIBLE) return false
        if (!::mData.isInitialized) return false
        // The id is looked up through the download record matching the event's URL. If none is
        // found, id is null and no entry matches.
        val id = DownloadManager.getInstance().findTask(info.getUrl())?.gameid
        for (index in mData.indices) {
            if (id == mData[index].id) {
                val data = mData[index]
                // A negative progress value keeps the earlier progress.
                if (info.getProgress() >= 0) {
                    data.progress = info.getProgress()
                }
                // download state -> item status
                data.status = when (info.getState()) {
                    // Traced: state 0 gives status 1 and a percentage label, 1 gives 2, 3 gives 3,
                    // and any other state resets to 0 and the plain download label.
                    0 -> 1
                    1 -> 2
                    3 -> 3
                    else -> 0
                }
                // Indexes 0 to 2 are the top items. Higher indexes bind the existing row at child
                // index - 3, so data index 5 maps to child 2.
                val downloadText = when (index) {
                    0 -> binding.itemFirst.tvDownload
                    1 -> binding.itemSecond.tvDownload
                    2 -> binding.itemThird.tvDownload
                    else -> ItemRankOtherBinding.bind(binding.layoutOthers.getChildAt(index - 3)).tvDownload
                }
                updateDownloadText(downloadText, data)
                // Stops at the first match, so only the first entry with that id is refreshed.
                return true
            }
        }
        return false
    }

    /**
     * Indexes 0 to 2 are read directly, so the list must hold at least three entries.
     */
    override fun setData(data: List<GameItemData>) {
        mData = data
        bindItem(binding.itemFirst, data[0])
        bindItem(binding.itemSecond, data[1])
        bindItem(binding.itemThird, data[2])
        bindExtraItems()
    }

    /**
     * Colours the one character at offset 4 in common_orange; the text needs at least five
     * characters for setSpan. Each call wraps the current text again.
     */
    override fun setOnMoreClickListener(callback: () -> Unit) {
        binding.tvMore.run {
            visibility = View.VISIBLE
            val moreText = SpannableStringBuilder(text)
            moreText.setSpan(ForegroundColorSpan(resources.getColor(R.color.common_orange)), 4, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            text = moreText
            setOnClickListener { callback() }
        }
    }

    /**
     * Top items report fixed positions 0, 1 and 2, and the other rows report their list index, so
     * listeners always get a zero-based position into the list passed to setData.
     */
    companion object {

        private fun onFirstButtonClick(view: RecommendRank, data: GameItemData, button: View) {
            view.mOnItemButtonListener?.invoke(data, 0)
        }

        private fun onFirstItemClick(view: RecommendRank, data: GameItemData, img: View) {
            view.mOnItemClickListener?.invoke(data, 0)
        }

        private fun onSecondButtonClick(view: RecommendRank, data: GameItemData, button: View) {
            view.mOnItemButtonListener?.invoke(data, 1)
        }

        private fun onSecondItemClick(view: RecommendRank, data: GameItemData, img: View) {
            view.mOnItemClickListener?.invoke(data, 1)
        }

        private fun onThirdButtonClick(view: RecommendRank, data: GameItemData, button: View) {
            view.mOnItemButtonListener?.invoke(data, 2)
        }

        private fun onThirdItemClick(view: RecommendRank, data: GameItemData, img: View) {
            view.mOnItemClickListener?.invoke(data, 2)
        }

        /**
         * The clicked view is not used; the detail page always gets the same fixed label string.
         */
        private fun openDetail(context: Context, data: GameItemData, view: View) {
            DetailPageActivity.launch(context, data, "游戏")
        }

        private fun onButtonClick(view: RecommendRank, data: GameItemData, index: Int, button: View) {
            view.mOnItemButtonListener?.invoke(data, index)
        }

        private fun onItemClick(view: RecommendRank, data: GameItemData, index: Int, img: View) {
            view.mOnItemClickListener?.invoke(data, index)
        }
    }

}
