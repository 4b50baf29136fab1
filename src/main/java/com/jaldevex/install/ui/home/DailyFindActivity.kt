/*
 * Presents the cached daily-find entries as a horizontal pager of cards, with a thumbnail strip
 * above it, and runs the download actions for each entry. onCreate copies each entry's task state
 * from DownloadManager into the entry, then inflates the layout, registers downloadListener and
 * calls setupViews, which attaches both adapters to the same dailyFindItems list. Selecting a page
 * enlarges its thumbnail and refreshes that card's action button, and tapping a thumbnail moves
 * the pager to its page. Download events update the status and progress of the matching entries
 * and refresh the button when the changed entry is on screen; the listener is removed in
 * onDestroy.
 */
package com.jaldevex.install.ui.home

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.jaldevex.install.data.DailyFindItemData
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.widget.CornerImageView
import com.bumptech.glide.Glide
import com.gardevel.tool.R

import app.util.ImageLoadHelper
import app.util.DensityUtil
import app.category.HomeCache
import app.store.core.data.download.DownloadManager
import app.ui.CommentItemDecoration
import app.shared.core.widget.DownloadObserver
import app.list.ScreenshotAdapter
import app.base.AppBaseActivity
import com.jaldevex.install.databinding.ActivityDailyFindBinding
import com.jaldevex.install.databinding.ItemDailyFindThumbBinding
import com.jaldevex.install.databinding.ItemDailyFindBinding

class DailyFindActivity : AppBaseActivity() {
    private lateinit var binding: ActivityDailyFindBinding
    /**
     * Read by both adapters and the download listener; it is assigned in onCreate before
     * setupViews, so the adapters read it without a check.
     */
    private lateinit var dailyFindItems: List<DailyFindItemData>

    class ThumbnailViewHolder(val binding: ItemDailyFindThumbBinding)
        : RecyclerView.ViewHolder(binding.root) {}

    inner class ThumbnailAdapter : RecyclerView.Adapter<ThumbnailViewHolder>() {
        private lateinit var host: RecyclerView
        /**
         * Position of the thumbnail currently drawn large; selectPage uses it to shrink the
         * previous one.
         */
        private var currentIndex = 0
        /**
         * Heights in pixels: 50 dp for unselected thumbnails, and 69 dp for the one that matches
         * the pager's current page.
         */
        private val smallSize = DensityUtil.dpToPx(this@DailyFindActivity, 50F).toInt()
        private val largeSize = DensityUtil.dpToPx(this@DailyFindActivity, 69F).toInt()

        /**
         * Keeps the RecyclerView so that selectPage can find on-screen holders by position.
         */
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            host = recyclerView
        }

        override fun getItemCount(): Int {
            return dailyFindItems.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return ThumbnailViewHolder(ItemDailyFindThumbBinding.inflate(inflater, parent, false))
        }

        override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
            val activity = this@DailyFindActivity
            val iv = holder.binding.ivIcon
            Glide.with(iv).load(dailyFindItems[position].icon).into(iv)
            // The height is chosen at bind time from the pager's current item, so recycled views
            // get the right size.
            updateThumbHeight(iv, position)
            iv.setOnClickListener {
                onThumbnailClick(activity, position, it)
            }
        }

        private fun onThumbnailClick(
            self: DailyFindActivity,
            index: Int,
            view: View
        ) {
            self.binding.vpItems.currentItem = index
        }

        fun updateThumbHeight(view: CornerImageView, index: Int) {
            val lp = view.layoutParams
            lp.height = if (index == binding.vpItems.currentItem) largeSize else smallSize
            view.layoutParams = lp
        }

        fun selectPage(index: Int) {
            // Both lookups find only holders that are currently attached; positions off screen get
            // their height on their next bind. The pager's current item already equals index at
            // this point, so the new thumbnail grows and the previous one shrinks.
            val newHolder = host.findViewHolderForAdapterPosition(index) as ThumbnailViewHolder?
            if (newHolder != null) {
                updateThumbHeight(newHolder.binding.ivIcon, index)
            }
            val oldHolder = host.findViewHolderForAdapterPosition(currentIndex) as ThumbnailViewHolder?
            if (oldHolder != null) {
                updateThumbHeight(oldHolder.binding.ivIcon, currentIndex)
            }
            currentIndex = index
        }
    }

    class ItemViewHolder(val binding: ItemDailyFindBinding)
        : RecyclerView.ViewHolder(binding.root) {}

    inner class ItemAdapter : RecyclerView.Adapter<ItemViewHolder>() {
        override fun getItemCount(): Int {
            return dailyFindItems.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return ItemViewHolder(ItemDailyFindBinding.inflate(inflater, parent, false))
        }

        /**
         * Opens the detail page with a GameItemData built by createEmptyData from the entry's id,
         * passing the source name and request code declared at the end of the class.
         */
        private fun onOpenDetail(data: DailyFindItemData, view: View) {
            DetailPageActivity.Companion.launch(
                view.context,
                GameItemData.createEmptyData(data.id),
                FROM_NAME,
                REQUEST_CODE
            )
        }

        private fun onActionClick(
            data: DailyFindItemData,
            self: DailyFindActivity,
            view: View
        ) {
            // Entries without a download URL have no download action, so tapping opens the detail
            // page, which fits the text that updateActionButton sets for them.
            if (TextUtils.isEmpty(data.downloadUrl)) {
                onOpenDetail(data, view)
                return
            }

            // The status values match the button text: 0 starts a download, 1 (shown as a
            // percentage) pauses, 2 resumes, and 3 or 4 installs.
            when (data.status) {
                0 -> { // 下载
                    // isDown decides between queuing a task in DownloadManager and opening the URL
                    // in another app with ACTION_VIEW; any text returned by addTask is shown as a
                    // long toast.
                    if (data.isDown) {
                        val msg = DownloadManager.getInstance().addTask(null, data.toDownloadData())
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(self, msg, Toast.LENGTH_LONG).show()
                        }
                    } else {
                        val url = data.downloadUrl
                        if (url == null || url.isBlank()) return
                        self.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data.downloadUrl)))
                    }
                }
                1 -> { // 暂停
                    DownloadManager.getInstance().pause(data.downloadUrl)
                }
                2 -> { // 继续
                    DownloadManager.getInstance().start(data.downloadUrl)
                }
                3, // 安装
                4 -> { // 安装
                    // Looks up the task by URL and hands it to installApp.
                    DownloadManager.getInstance().installApp(self, DownloadManager.getInstance().findTask(data.downloadUrl))
                }
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            val itemData = dailyFindItems[position]
            val itemBinding = holder.binding
            val activity = this@DailyFindActivity

            Glide.with(itemBinding.ivIcon)
                .load(itemData.icon)
                .into(ImageLoadHelper.createTarget(itemBinding.ivIcon, R.mipmap.home_horizontal_pic_loading))

            itemBinding.tvDate.text = itemData.date
            itemBinding.tvTitle.text = itemData.title
            itemBinding.tvInfo.text = "${itemData.type} | ${itemData.size}"

            // A score of "8.5" splits into "8" and "5" and is shown as "8" and ".5"; a score
            // without a dot, or a null one, leaves both views unchanged.
            val scores = itemData.score?.split('.')
            if (scores != null && scores.size >= 2) {
                itemBinding.tvScoreInteger.text = scores[0]
                itemBinding.tvScoreDecimal.text = ".${scores[1]}"
            }

            val screenshots = itemData.screenshots
            if (screenshots != null) {
                // Tapping the screenshot at a given index opens BigPictureActivity with this
                // entry's full screenshot list, starting at that index.
                itemBinding.rvScreenshots.adapter = ScreenshotAdapter(screenshots) { _, index ->
                    BigPictureActivity.startActivity(
                        itemBinding.rvScreenshots.context, screenshots, index
                    )
                }

                // 清除旧的spacing
                val decorCount = itemBinding.rvScreenshots.itemDecorationCount

                // Bound holders are reused, so every earlier decoration is removed, always taking
                // index 0 decorCount times, before one spacing is added; otherwise each bind would
                // stack another gap.
                if (decorCount > 0) {
                    var i = 0
                    while (true) {
                        itemBinding.rvScreenshots.removeItemDecorationAt(0); i++
                        if (i >= decorCount) break
                    }
                }

                // 设置新的spacing
                itemBinding.rvScreenshots.addItemDecoration(
                    CommentItemDecoration(
                        DensityUtil.dpToPx(itemBinding.rvScreenshots.context, 12f).toInt()
                        , 1
                    )
                )
            }

            // The HTML is parsed and then flattened to plain text, so tags are stripped and their
            // styling is dropped.
            itemBinding.tvContent.text = Html.fromHtml(itemData.content).toString()

            val clickListener = View.OnClickListener {
                onOpenDetail(itemData, it)
            }

            itemBinding.layoutInfo.setOnClickListener(clickListener)
            itemBinding.tvContent.setOnClickListener(clickListener)
            itemBinding.tvAction.setOnClickListener {
                onActionClick(itemData, activity, it)
            }
        }
    }

    companion object {

        @JvmStatic
        private fun getBinding(self: DailyFindActivity): ActivityDailyFindBinding {
            return self.binding
        }

        @JvmStatic
        private fun getDailyFindItems(self: DailyFindActivity): List<DailyFindItemData> {
            return self.dailyFindItems
        }

        @JvmStatic
        fun onCloseClick(self: DailyFindActivity, view: View) {
            self.finish()
        }

        private fun refreshActionButton(self: DailyFindActivity) {
            self.updateActionButton()
        }
    }

    private fun setupViews() {
        binding.ivBack.setOnClickListener {
            onCloseClick(this, it)
        }

        binding.rvThumbnails.adapter = ThumbnailAdapter()

        // 设置缩略图间隙
        run {
            // The first thumbnail gets 15 dp on its left, the last gets 15 dp on its right, and
            // every other edge gets 6 dp; with three items the gaps are 15|6, 6|6, 6|15.
            val side = DensityUtil.dpToPx(this, 15F).toInt()
            val spacing = DensityUtil.dpToPx(this, 6F).toInt()
            binding.rvThumbnails.addItemDecoration(object : RecyclerView.ItemDecoration() {
                public override fun getItemOffsets(
                    outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
                ) {
                    val index = parent.getChildAdapterPosition(view)
                    outRect.left = if (index == 0) side else spacing
                    outRect.right = if (index == state.itemCount - 1) side else spacing
                }
            })
        }

        binding.vpItems.adapter = ItemAdapter()
        binding.vpItems.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The action button is refreshed for the newly shown card before the thumbnail
                // sizes change.
                refreshActionButton(this@DailyFindActivity)
                val adapter = binding.rvThumbnails.adapter as ThumbnailAdapter?
                if (adapter != null) {
                    adapter.selectPage(position)
                }
            }
        })

        // 去除过度滑动
        (binding.vpItems.getChildAt(0) as? RecyclerView)?.apply {
            overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        }
    }

    fun updateActionButton() {
        val currentIndex = binding.vpItems.currentItem
        // Finds the current card in the pager's inner RecyclerView; if it is not laid out yet the
        // result is null and the text stays as it is until a later refresh.
        val actionButton = ((binding.vpItems.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(currentIndex) as ItemViewHolder?)?.binding?.tvAction

        if (actionButton != null) {
            var text: String
            if (TextUtils.isEmpty(dailyFindItems[currentIndex].downloadUrl)) {
                text = "预约"
            } else {
                // Progress is treated as a fraction of one, so 0.42 becomes 42 and shows as "42%"
                // for status 1 or any status not listed.
                val progress = (dailyFindItems[currentIndex].progress * 100).toInt()
                text = when (dailyFindItems[currentIndex].status) {
                    0 -> "下载"
                    2 -> "继续"
                    3, 4 -> "安装"
                    else -> "$progress%"
                }
            }
            actionButton.text = text
        }
    }

    private val downloadListener = object : DownloadObserver.Listener() {
        override fun onDownloadChanged(event: DownloadObserver.Event) {
            // Entries are matched by download URL and the loop does not stop at the first match,
            // so every entry sharing the URL is updated.
            for (i in 0 until getDailyFindItems(this@DailyFindActivity).size) {
                if (event.getUrl() == getDailyFindItems(this@DailyFindActivity)[i].downloadUrl) {
                    // A negative progress value leaves the stored progress unchanged, but the
                    // state is still mapped.
                    if (event.getProgress() >= 0) {
                        getDailyFindItems(this@DailyFindActivity)[i].progress = event.getProgress()
                    }
                    // Converts the event state into this screen's status codes; for example state
                    // 0 becomes 1, which updateActionButton shows as a percentage and
                    // onActionClick treats as pause. Unknown states fall back to 0.
                    getDailyFindItems(this@DailyFindActivity)[i].status = when (event.getState()) {
                        0 -> 1
                        1 -> 2
                        2 -> 0
                        3 -> 3
                        else -> 0
                    }
                    // Only the visible entry's button is refreshed; other cards get their new text
                    // when their page is selected.
                    if (i == getBinding(this@DailyFindActivity).vpItems.currentItem) {
                        refreshActionButton(this@DailyFindActivity)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // The listener refers to this activity, so it is unregistered here; it was registered in
        // onCreate.
        DownloadManager.getInstance().removeListener(downloadListener)
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without cached data the screen closes at once, returning before the binding, listener
        // and views are set up.
        val items = HomeCache.cachedHome?.dailyFind
        if (items == null) {
            finish()
            return
        }

        for (item in items) {
            // Each entry is seeded from any existing task, so its button shows the right state
            // before the first download event; entries without a task start at status 0 with no
            // progress.
            val downloadTask = DownloadManager.getInstance().findTask(item.downloadUrl)
            if (downloadTask == null) {
                item.status = 0
                item.progress = 0F
                continue
            }
            item.status = downloadTask.downtype
            item.progress = downloadTask.fdownprogress
        }
        dailyFindItems = items

        binding = ActivityDailyFindBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Registered only after dailyFindItems is assigned, because every event walks that list.
        DownloadManager.getInstance().addListener(downloadListener)
        setupViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed on to DownloadManager together with this activity, not only
        // results for REQUEST_CODE.
        DownloadManager.getInstance().onActivityResult(this, requestCode, resultCode, data)
    }

    /**
     * Sent with every detail-page launch from this screen, together with FROM_NAME as the source
     * label.
     */
    private val REQUEST_CODE = 11000
    private val FROM_NAME = "每日发现"
}
