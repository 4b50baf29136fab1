/*
 * Shows a guide article that can span several pages, rendered into a web view from an HTML
 * template, with previous and next buttons, a sliding table-of-contents panel and a game block
 * whose button launches, downloads, pauses, resumes or installs the game. loadHtml starts
 * loadPage, which fetches the page data, the template and a Base64 placeholder image in parallel.
 * It then builds the HTML, loads it and stores the page in guidePage. Only the first load goes on
 * to bindPage (menu and page buttons) and bindGameInfo (game block). pageIndex and pageCount carry
 * the navigation state between the click handlers, and the template is cached in the companion
 * object for every instance.
 */
package com.jaldevex.install.ui.home.news

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import client.app.core.adapter.NewsRelatedAdapter
import app.analytics.ActivationReporter
import app.usercenter.LoginManager
import app.store.core.data.download.DownloadManager
import lib.app.common.service.home.news.NewsApi
import client.app.core.ui.page.news.BaseNewsActivity
import lib.app.common.service.home.news.NewsNavigator
import common.app.base.util.AppUtils
import app.util.DensityUtil
import app.util.AppContextHolder
import app.view.binding.layout.ActivityGuideWebBinding
import app.view.binding.layout.ItemGuideMenuBinding
import client.view.layout.binding.NewsContentBinding
import com.jaldevex.install.R
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.data.GuidePageData
import com.jaldevex.install.data.NewsGameInfo
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.ui.home.PostCommentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream

class GuideWebActivity : BaseNewsActivity() {

    /**
     * Inflated at the top of initView, before super.initView(); provideContentBinding() and the
     * other overrides read this lateinit field, which throws if read before that assignment.
     */
    private lateinit var mBinding: ActivityGuideWebBinding

    /**
     * pageIndex is the 1-based page currently requested; pageCount is the number of menu entries,
     * or 1 when there is no menu.
     */
    private var pageIndex = 1
    private var pageCount = 1
    /**
     * Null until the first successful load, so getDownloadUrl() returns null until then; each
     * later page load replaces it.
     */
    private var guidePage: GuidePageData? = null

    override fun initView() {
        mBinding = ActivityGuideWebBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        mBinding.titleBar.ivBack.setOnClickListener { finish() }

        super.initView()
        mBinding.titleBar.tvTitle.visibility = View.GONE

        // The title bar text appears only once the content has scrolled past the header; with a
        // header bottom of 300px, scrollY 300 keeps it hidden and 301 shows it.
        getContentBinding().root.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            mBinding.titleBar.tvTitle.visibility = if (scrollY > getContentBinding().header.bottom) View.VISIBLE else View.GONE
        })
    }

    override fun loadHtml(id: String) {
        mBinding.loading.root.visibility = View.VISIBLE
        loadPage(id, 1, true)
    }

    override fun provideContentBinding(): NewsContentBinding = mBinding.content

    override fun getDownloadUrl(): String? = guidePage?.gameInfo?.downloadUrl

    /**
     * Reached from loadPage only on the first load, and only when the page carries game info; it
     * wires the comment, gift and download buttons and restores the download button's state.
     */
    override fun bindGameInfo(info: NewsGameInfo) {
        super.bindGameInfo(info)
        val binding = mBinding.titleBar
        binding.tvTitle.text = info.title
        // The game image is loaded into ImageTarget, which puts it beside the title text rather
        // than into an ImageView.
        Glide
            .with(binding.tvTitle)
            .load(info.img)
            .into(ImageTarget(binding.tvTitle))

        // 点击评论
        mBinding.btnComment.setOnClickListener {
            onCommentClick(info)
        }

        // 点击礼包
        mBinding.btnGift.setOnClickListener {
            DetailPageActivity.launch(
                it.context,
                GameItemData.createEmptyData(info.gameId),
                "新闻资讯"
            )
        }

        // 下载按钮
        val btnClick = View.OnClickListener {
            // An installed game is started through an explicit launcher intent built from its
            // package name and the launcher activity that AppUtils resolves for it.
            if (getInstalledPackage() != null) {
                val appInfo = getInstalledPackage()
                val appPackageName = appInfo!!.packageName
                val appClassName =
                    AppUtils.getLauncherActivity(
                        it.context,
                        getInstalledPackage()
                    )
                val component = ComponentName(appPackageName, appClassName)
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.component = component
                it.context.startActivity(intent)
            } else {
                // With no download URL the tap ends here with a toast, so no task lookup or
                // download is attempted.
                if (info.downloadUrl.isNullOrBlank()) {
                    AppContextHolder.makeToast(
                        "暂无下载地址", Toast.LENGTH_SHORT
                    ).show()
                    return@OnClickListener
                }
                val task = DownloadManager.getInstance()
                    .findTask(info.downloadUrl)
                if (info.downloadUrl.isNullOrBlank()) {
                    DetailPageActivity.launch(
                        this@GuideWebActivity,
                        GameItemData.createEmptyData(info.gameId),
                        "新闻资讯"
                    )
                } else if (task == null) {
                    // 创建一个任务
                    getContentBinding().download.text = "暂停"
                    val message = DownloadManager.getInstance().addTask(
                        null,
                        info.toDownloadData()
                    )
                    if (!TextUtils.isEmpty(message)) {
                        AppContextHolder.makeToast(
                            message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    // Per the comments below, 1 means downloading, 2 paused and 3 or more
                    // finished; any other value, such as 0, makes the tap do nothing.
                    val downtype = task.downtype
                    when {
                        // 下载中：暂停
                        downtype == 1 -> {
                            // Disabled as soon as the pause is requested, so a second tap cannot
                            // send another pause for the same task.
                            getContentBinding().download.isEnabled = false
                            DownloadManager.getInstance()
                                .pause(task.downurl)
                        }
                        // 已暂停：继续下载
                        downtype == 2 -> {
                            getContentBinding().download.text = "暂停"
                            DownloadManager.getInstance()
                                .start(task.downurl)
                        }
                        // 下载完成
                        downtype >= 3 -> {
                            DownloadManager.getInstance()
                                .installApp(this@GuideWebActivity, task)
                            // The install is reported with the task's game id and name right after
                            // installApp is called.
                            ActivationReporter.reportInstall(
                                task.gameid,
                                task.name
                            )
                        }
                    }
                }
            }
        }

        // Restores the button for a task that already exists when the game block is bound, using
        // the same states as the click handler: 1 shows progress, 2 shows progress and then the
        // paused state, 3 or more the finished state.
        DownloadManager.getInstance().findTask(info.downloadUrl)
            ?.let {
                if (info.downloadUrl.isNullOrBlank()) {
                    getContentBinding().download.text = "预约"
                } else {
                    val downtype = it.downtype
                    when {
                        downtype == 1 -> {
                            onDownloadProgress(it.fdownprogress)
                        }

                        downtype == 2 -> {
                            onDownloadProgress(it.fdownprogress)
                            onDownloadPaused()
                        }

                        downtype >= 3 -> {
                            onDownloadFinished()
                        }

                    }
                }
            }
        getContentBinding().download.setOnClickListener(btnClick)
    }

    private fun onCommentClick(info: NewsGameInfo) {
        // 未登录时不继续
        if (!LoginManager.requireLoginActivity(this)) {
            return
        }

        PostCommentActivity.start(
            this,
            info.gameId,
            info.title,
            10000
        )
    }

    /**
     * Called once, from the first load; menu holds the page titles, and its size sets pageCount.
     */
    private fun bindPage(menu: List<String>?, data: GuidePageData) {
        val binding = getContentBinding()
        binding.title.text = data.title
        binding.time.text = "${data.addTime}  ${data.author}"

        val recommends = data.xwRelated
        if (recommends.isNullOrEmpty()) {
            binding.relatedLabel.visibility = View.GONE
            binding.relatedList.visibility = View.GONE
        } else {
            binding.relatedLabel.visibility = View.VISIBLE
            binding.relatedList.visibility = View.VISIBLE
            binding.relatedList.adapter = NewsRelatedAdapter(recommends.toMutableList()) { news ->
                NewsNavigator.open(news.id, news.type, this@GuideWebActivity)
            }
        }

        // A menu of 5 titles gives pageCount 5; a null or empty menu gives 1, and all three
        // navigation buttons are then disabled.
        pageCount =
            if (menu.isNullOrEmpty()) {
                1
            } else {
                menu.size
            }

        if (pageCount <= 1) {
            mBinding.btnMenu.isEnabled = false
            mBinding.btnPrev.isEnabled = false
            mBinding.btnNext.isEnabled = false
        } else {
            mBinding.btnMenu.isEnabled = true
            mBinding.btnPrev.isEnabled = true
            mBinding.btnNext.isEnabled = true
        }

        // 拦截触摸事件
        mBinding.menuAnchor.setOnTouchListener { _, _ -> true }
        // setPageNumber runs first so loadPage reads the new pageIndex; from page 3 this loads
        // page 2, and on page 1 only the toast is shown.
        mBinding.btnPrev.setOnClickListener {
            if (pageIndex > 1) {
                setPageNumber(pageIndex - 1)
                loadPage(
                    data.id,
                    pageIndex
                )
            } else {
                AppContextHolder.makeToast(
                    "已经是第一页了", Toast.LENGTH_SHORT
                ).show()
            }
        }

        mBinding.btnNext.setOnClickListener {
            // Bounded by pageCount; with 5 pages, a tap on page 4 loads page 5, and a tap on page
            // 5 shows the last-page toast.
            if (pageIndex < pageCount) {
                setPageNumber(pageIndex + 1)
                loadPage(
                    data.id,
                    pageIndex
                )
            } else {
                AppContextHolder.makeToast(
                    "已经是最后一页了", Toast.LENGTH_SHORT
                ).show()
            }
        }

        // 仅在有目录时绑定目录相关操作
        menu?.let {
            mBinding.btnMenu.setOnClickListener {
                // The panel counts as open when its top lies above the anchor's top; a tap then
                // closes it, and otherwise opens it.
                animateToolbar(!(mBinding.menuPanel
                        .root
                        .top
                            < mBinding.menuAnchor.top)
                )
            }
            mBinding.btnCloseMenu.setOnClickListener { animateToolbar(false) }
            // Adapter positions are 0-based and pages 1-based, so the first entry loads page 1;
            // the panel closes after the choice.
            mBinding.menuPanel.rvPages.adapter =
                PageAdapter(menu) { position ->
                    setPageNumber(position + 1)
                    loadPage(
                        data.id,
                        position + 1
                    )
                    animateToolbar(false)
                }
            // The gift button shows only when otherInfo has a "libao" value that is neither blank
            // nor "0"; a missing map counts as blank.
            if (data.otherInfo?.get("libao")
                    .isNullOrBlank() || data.otherInfo?.get("libao") == "0"
            ) {
                mBinding.btnGift.visibility = View.GONE
            } else {
                mBinding.btnGift.visibility = View.VISIBLE
            }
            // pageCount is already set above, so the label reads "1/pageCount" for the right
            // total.
            setPageNumber(1)
        }
    }

    /**
     * Loads one page of the guide. Only the first load passes firstLoad = true, so the menu, the page
     * buttons and the game block are bound once; later page changes only replace the web content
     * and guidePage.
     */
    fun loadPage(id: String, page: Int, firstLoad: Boolean = false) =
        launch {
            // 请求数据
            val guideDataAsync =
                async(
                    Dispatchers.IO
                ) {
                    // Runs on the IO dispatcher alongside the template read and the placeholder
                    // encoding below.
                    NewsApi.loadGuide(id, page)
                }

            // 读取模板
            val templateAsync =
                async(
                    Dispatchers.IO
                ) {
                    // The template is read from assets once and then reused by later page loads
                    // and by other instances of this activity.
                    templateCache ?: readAsset(
                        "Gl.html"
                    ).also {
                        templateCache =
                            it
                    }
                }

            // base64 占位图
            val base64PlaceHolderAsync =
                async(
                    Dispatchers.IO
                ) {
                    // 创建占位图
                    ByteArrayOutputStream().use {
                        // The placeholder drawable is decoded, compressed to PNG into the stream
                        // and returned as a Base64 string.
                        BitmapFactory
                            .decodeResource(
                                resources,
                                R.drawable.news_img_token
                            )
                            .compress(
                                Bitmap.CompressFormat.PNG,
                                100,
                                it
                            )
                        Base64.encodeToString(
                            it.toByteArray(),
                            Base64.DEFAULT
                        )
                    }
                }

            // The page data is awaited first; the template and placeholder are awaited only when
            // it is non-null, though all three requests have already started.
            val guideData = guideDataAsync.await()
            val pageInfo = guideData?.data
            // A null page shows the retry state. Retry calls loadHtml, which always asks for
            // page 1 with firstLoad = true, so a failed page change restarts from the first page.
            if (pageInfo == null) {
                // The loading overlay switches from the spinner to the retry button, and a tap
                // swaps them back before reloading.
                val loading = mBinding.loading
                loading.container.visibility = View.VISIBLE
                loading.progress.visibility = View.GONE
                loading.retry.visibility = View.VISIBLE
                loading.retry.setOnClickListener {
                    loading.retry.visibility = View.GONE
                    loading.progress.visibility = View.VISIBLE
                    loadHtml(id)
                }
                AppContextHolder.makeToast(
                    "网络不给力，请检查网络环境", Toast.LENGTH_SHORT
                ).show()
                return@launch
            }

            // The loading overlay is hidden only after a non-null page arrives.
            mBinding.loading.root.visibility = View.GONE

            val template = templateAsync.await()
            // String.format fills the template's placeholders in order with these eleven
            // arguments: asset URLs, fixed style values and the page content.
            val html = String.format(
                template,
                "file:///android_asset/GLNews.css",
                "file:///android_asset/jQuery.js",
                "file:///android_asset/lazyLoad.js",
                "",
                14,
                "black",
                "26px",
                pageInfo.content?.let { content ->
                    content.replace(
                        "/images/news_img_token.jpg",
                        "data:image/jpeg;base64," + base64PlaceHolderAsync.await(),
                        false
                    )
                },
                "file:///android_asset/text.js",
                "file:///android_asset/lazy.js"
            )
            val contentBinding = this@GuideWebActivity.getContentBinding()

            // Scrolls back to the top so that a newly chosen page starts at its beginning instead
            // of at the old scroll position.
            contentBinding.root.scrollTo(0, 0)
            contentBinding.webView.loadDataWithBaseURL(
                "",
                html,
                "text/html",
                "utf-8",
                ""
            )


            // Set before bindGameInfo runs, so getDownloadUrl() already returns this page's download
            // URL there.
            this@GuideWebActivity.guidePage = pageInfo
            if (firstLoad) {
                bindPage(guideData.menu, pageInfo)
                // A page without game info leaves the game block unbound, so the comment, gift and
                // download buttons keep no click listeners.
                val game = pageInfo.gameInfo ?: return@launch
                bindGameInfo(game)
            }
        }

    /**
     * Keeps pageIndex and the menu label in step; pageCount must already hold the total, since the
     * label reads it.
     */
    private fun setPageNumber(index: Int) {
        pageIndex = index
        updatePageLabel(index, pageCount)
    }

    @SuppressLint("SetTextI18n")
    private fun updatePageLabel(index: Int, totalPages: Int) {
        mBinding.btnMenu.text = "目录 ($index/$totalPages)"
    }

    /**
     * Switches the root between two constraint layouts, the collapse layout when showing and the
     * normal one when hiding, animating the change over 200ms. endTransitions cuts short any
     * running transition, so fast repeated taps do not stack animations.
     */
    private fun animateToolbar(show: Boolean) {
        val constraintSet = ConstraintSet()
        if (show) {
            constraintSet.clone(this, R.layout.news_detail_collapse)
        } else {
            constraintSet.clone(this, R.layout.news_detail)
        }
        val transition = AutoTransition()
        transition.setDuration(200)
        transition.setOrdering(TransitionSet.ORDERING_TOGETHER)
        transition.setInterpolator(DecelerateInterpolator())
        TransitionManager.endTransitions(mBinding.root)
        TransitionManager.beginDelayedTransition(mBinding.root, transition)
        constraintSet.applyTo(mBinding.root)
    }


    /**
     * Puts a loaded image at the start of a TextView as a 27dp square; setBounds is required
     * because setCompoundDrawablesRelative uses the drawable's bounds as they are.
     */
    private class ImageTarget(private val textView: TextView) : SimpleTarget<Drawable>() {

        override fun onResourceReady(
            drawable: Drawable,
            transition: Transition<in Drawable>?
        ) {
            val width = DensityUtil.dpToPx(textView.context,
                27F
            )
                .toInt()
            drawable.setBounds(
                0,
                0,
                width,
                width
            )
            textView.setCompoundDrawablesRelative(
                drawable,
                null,
                null,
                null
            )
        }

    }


    /**
     * Lists the menu titles and passes the tapped 0-based position to itemClickListener, which may
     * be null.
     */
    private class PageAdapter(
        val items: List<String>,
        val itemClickListener: ((Int) -> Unit)?
    ) : RecyclerView.Adapter<PageViewHolder>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): PageViewHolder {
            return PageViewHolder(
                parent
            )
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(
            holder: PageViewHolder,
            position: Int
        ) {
            // The cast requires the root of the item layout to be a TextView; any other root type
            // throws here.
            val view = holder.itemView as TextView
            view.text = items[position]
            // The listener is set again on every bind, so a recycled view reports its current
            // position rather than an old one.
            view.setOnClickListener {
                itemClickListener?.invoke(
                    position
                )
            }
        }

    }


    /**
     * Inflates the menu item layout into the parent without attaching it; RecyclerView attaches it
     * later.
     */
    private class PageViewHolder internal constructor(parent: ViewGroup) : RecyclerView.ViewHolder(
        ItemGuideMenuBinding.inflate(
            LayoutInflater.from(
                parent.context
            ),
            parent,
            false
        )
            .root
    )


    companion object {
        /**
         * Lives in the companion object, so it lasts as long as the process and is shared by every
         * instance.
         */
        private var templateCache: String? = null

        /**
         * Opens the guide for the given id, passed as the "id" extra; the custom transition is
         * applied only when the caller is an AppCompatActivity, while other contexts use the
         * default.
         */
        fun startActivity(context: Context, id: String) {
            val intent = Intent(context, GuideWebActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
            if (context is AppCompatActivity) {
                context.overridePendingTransition(2130772005, 2130772002)
            }
        }
    }
}
