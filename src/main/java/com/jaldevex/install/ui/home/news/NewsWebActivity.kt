/*
 * Shows a news article in a WebView and, when the article is tied to a game, a bottom button that
 * works alongside the content area's own download button. loadHtml fetches the page, the HTML
 * template and a placeholder image in parallel, fills the template, then sets the title, time and
 * related list, stores pageData and calls bindGameInfo. bindGameInfo puts one click listener on
 * both buttons. Depending on state, that listener launches the installed game, toggles a
 * reservation for games whose isbanhao is "0", or drives the DownloadManager task by its downtype.
 * The download callbacks keep the bottom button's text in step, and scrolling past the header
 * shows the game title in the title bar.
 */
package com.jaldevex.install.ui.home.news

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Base64
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import com.jaldevex.install.R
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.data.NewsGameInfo
import com.jaldevex.install.data.NewsPageData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.ui.home.PostCommentActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import client.app.core.adapter.NewsRelatedAdapter
import app.analytics.ActivationReporter
import app.usercenter.LoginManager
import app.store.core.data.download.DownloadManager
import app.category.InstallerApi
import lib.app.common.service.home.news.NewsApi
import client.app.core.ui.page.news.BaseNewsActivity
import lib.app.common.service.home.news.NewsNavigator
import common.app.base.util.AppUtils
import app.util.AppContextHolder
import app.util.DensityUtil
import client.view.layout.binding.ActivityNewsWebBinding
import client.view.layout.binding.NewsContentBinding
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NewsWebActivity : BaseNewsActivity() {
    private lateinit var binding: ActivityNewsWebBinding
    /**
     * Set only after a page loads successfully, so getDownloadUrl returns null until then.
     */
    private var pageData: NewsPageData? = null
    /**
     * Mirrors the server's collect status for this game; the click listener reads it to choose the
     * update value and flips it only when the server reports success.
     */
    private var reserved = false
    /**
     * Holds the latest reservation request; each click replaces it.
     */
    private var reserveJob: Job? = null

    override fun initView() {
        binding = ActivityNewsWebBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.titleBar.ivBack.setOnClickListener(this::onBackClick)
        super.initView()
        binding.titleBar.tvTitle.visibility = View.GONE
        // The content root must be a NestedScrollView for this method reference to match its
        // listener signature.
        getContentBinding().root.setOnScrollChangeListener(this::onScrollChanged)
    }

    override fun getDownloadUrl(): String? {
        return pageData?.gameInfo?.downloadUrl
    }

    /**
     * Waits for the base lookup to finish so the installed-package check sees its result and the
     * start text overrides whatever the base set.
     */
    override fun getDownloadedInfo(info: NewsGameInfo): Job {
        return launch {
            super.getDownloadedInfo(info).join()
            if (getInstalledPackage() != null) {
                binding.download.setText(R.string.start_game)
            }
        }
    }

    override fun provideContentBinding(): NewsContentBinding {
        return binding.content
    }

    override fun loadHtml(id: String) {
        launch {
            binding.loading.root.visibility = View.VISIBLE
            // The page request, the template read and the placeholder encoding run concurrently on
            // IO and are awaited only when needed.
            val pageAsync = async(Dispatchers.IO) { NewsApi.getNewsPage(id, LoginManager.loginInfo.token) }
            val templateAsync = async(Dispatchers.IO) {
                // cachedTemplate lives in the companion, so the asset is normally read once per
                // process; two loads racing here may both read it, and the last write is kept.
                if (cachedTemplate == null) {
                    cachedTemplate = readAsset("News.html")
                }
                cachedTemplate
            }
            // placeholder image shown in the article until the real images are lazy-loaded
            val base64Async = async(Dispatchers.IO) {
                ByteArrayOutputStream().use { bos ->
                    val bitmap = BitmapFactory.decodeResource(resources, R.drawable.news_default_small)
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)
                    val bytes = bos.toByteArray()
                    Base64.encodeToString(bytes, Base64.DEFAULT)
                }
            }

            val page = pageAsync.await()
            // A null page shows a toast, waits a second so it can be seen, then closes the screen.
            if (page == null) {
                AppContextHolder.makeToast("网络不给力，请检查网络环境", Toast.LENGTH_SHORT).show()
                delay(1000)
                finish()
                return@launch
            }

            // The loading view is removed from the layout rather than hidden.
            binding.root.removeView(binding.loading.root)

            val template = templateAsync.await()
            val base64 = base64Async.await()

            // The template's format specifiers must match these arguments in order and count:
            // three asset URLs, title, an empty string, 14, "black", "26px", the content, then two
            // script URLs. A mismatch makes String.format throw. Every occurrence of the token
            // image path in the content becomes the inline placeholder.
            getContentBinding().webView.loadDataWithBaseURL(
                "",
                String.format(
                    template!!,
                    "file:///android_asset/news.css",
                    "file:///android_asset/jQuery.js",
                    "file:///android_asset/lazyLoad.js",

                    page.title,
                    "",
                    14,
                    "black",
                    "26px",
                    page.content.replace("/images/news_img_token.jpg", "data:image/jpeg;base64,${base64}"),

                    "file:///android_asset/text.js",
                    "file:///android_asset/lazy.js"
                ), "text/html", "utf-8", ""
            )

            getContentBinding().title.text = page.title
            getContentBinding().time.text = "${page.time}  ${page.resource}"

            // A null or empty related list hides both the label and the list.
            if (page.xwRelated.isNullOrEmpty()) {
                getContentBinding().relatedLabel.visibility = View.GONE
                getContentBinding().relatedList.visibility = View.GONE
            } else {
                getContentBinding().relatedLabel.visibility = View.VISIBLE
                getContentBinding().relatedList.visibility = View.VISIBLE
                getContentBinding().relatedList.adapter = NewsRelatedAdapter(page.xwRelated!!.toList()) {
                    NewsNavigator.open(it.id, it.type, this@NewsWebActivity)
                }
            }

            pageData = page

            // The gift pack button is hidden for a blank value or "0"; any other value, such as
            // "3", shows it.
            if (page.gameInfo?.giftPack.isNullOrBlank() || page.gameInfo?.giftPack == "0") {
                binding.giftPack.visibility = View.GONE
            } else {
                binding.giftPack.visibility = View.VISIBLE
            }

            // Without game info the load ends here, and none of the game buttons are bound.
            val gameInfo = page.gameInfo ?: return@launch
            bindGameInfo(gameInfo)
            // Games with isbanhao "0" use the buttons as a reservation toggle, so the current
            // collect status (type 2) is fetched; data equal to 1 means already reserved.
            if ("0" == gameInfo.isbanhao) {
                val status = async(Dispatchers.IO) {
                    InstallerApi.getCollectStatus(LoginManager.loginInfo.token, 2, gameInfo.gameId)
                }.await()
                this@NewsWebActivity.reserved = status.data == 1
                updateReserveButton(reserved)
            }
        }
    }

    /**
     * Updates both buttons together. The reserved state disables them, so a reservation cannot be
     * undone from this screen.
     */
    fun updateReserveButton(reserved: Boolean) {
        if (reserved) {
            getContentBinding().download.setText("已预约")
            binding.download.setText("已预约")
            getContentBinding().download.isEnabled = false
            binding.download.isEnabled = false
        } else {
            getContentBinding().download.setText("预约")
            binding.download.setText("预约")
            getContentBinding().download.isEnabled = true
            binding.download.isEnabled = true
        }
    }

    override fun bindGameInfo(info: NewsGameInfo) {
        super.bindGameInfo(info)

        binding.titleBar.tvTitle.apply {
            text = info.title

            Glide.with(this).load(info.img).into(IconTarget(this))
        }

        // Checks run in a fixed order: an installed package wins, then the reservation mode, then
        // download handling.
        val onClickListener = View.OnClickListener {
            if (null != getInstalledPackage()) {
                val packageInfo = getInstalledPackage()!!

                val packageName = packageInfo.packageName
                // The launcher activity is resolved from the installed package to build an
                // explicit MAIN/LAUNCHER intent.
                val launcherClass = AppUtils.getLauncherActivity(it.context, getInstalledPackage()!!)
                val component = ComponentName(packageName, launcherClass)
                it.context.startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(component))
            } else if ("0" == info.isbanhao) {
                if (LoginManager.requireLoginActivity(this@NewsWebActivity)) {
                    // Sends 1 when currently reserved and 0 otherwise.
                    reserveJob = launch {
                        val result = async(Dispatchers.IO) {
                            InstallerApi.updateCollect(
                                LoginManager.loginInfo.token,
                                2,
                                info.gameId,
                                if (reserved) 1 else 0
                            )
                        }.await()

                        // The displayed state is reserved XOR status. For example, when not
                        // reserved, success shows reserved and failure keeps the button
                        // unreserved.
                        updateReserveButton(if (reserved) !result.status else result.status)

                        if (result.status) {
                            reserved = !reserved
                        }
                    }
                }
            } else {
                // A blank download URL stops here with a toast.
                if (info.downloadUrl.isNullOrBlank()) {
                    AppContextHolder.makeToast("暂无下载地址", Toast.LENGTH_SHORT).show()
                    return@OnClickListener
                }
                val task = DownloadManager.getInstance().findTask(info.downloadUrl)
                if (info.downloadUrl.isNullOrBlank()) {
                    DetailPageActivity.launch(this@NewsWebActivity, GameItemData.createEmptyData(info.gameId), "新闻资讯")
                    return@OnClickListener
                }
                // With no existing task, the buttons show the pause text at 0% before the task is
                // added; a non-empty message from addTask is shown as a toast.
                if (task == null) {
                    getContentBinding().download.text = "暂停"
                    binding.download.text = "暂停 (0%)"

                    val message = DownloadManager.getInstance().addTask(null, info.toDownloadData())
                    if (!TextUtils.isEmpty(message)) {
                        AppContextHolder.makeToast(message, Toast.LENGTH_LONG).show()
                    }
                } else {
                    // A downtype of 1 pauses and disables the buttons until onDownloadPaused
                    // re-enables them. A downtype of 2 resumes. A downtype of 3 or above installs
                    // and reports the install.
                    when (task.downtype) {
                        1 -> {
                            getContentBinding().download.isEnabled = false
                            binding.download.isEnabled = false
                            DownloadManager.getInstance().pause(task.downurl)
                        }
                        2 -> {
                            getContentBinding().download.text = "暂停"
                            binding.download.text = getString(
                                R.string.pause_text_long,
                                task.fdownprogress * 100
                            )
                            DownloadManager.getInstance().start(task.downurl)
                        }
                        in 3..Int.MAX_VALUE -> {
                            DownloadManager.getInstance().installApp(this@NewsWebActivity, task)
                            ActivationReporter.reportInstall(task.gameid, task.name)
                        }
                    }
                }
            }
        }
        // Restores the button state from an existing task when the screen binds; with no task, the
        // base class's text stays.
        val task = DownloadManager.getInstance().findTask(info.downloadUrl)
        if (task != null) {
            if (info.downloadUrl.isNullOrBlank()) {
                getContentBinding().download.text = "预约"
                binding.download.text = "预约"
            } else {
                when (task.downtype) {
                    1 -> {
                        onDownloadProgress(task.fdownprogress)
                    }
                    2 -> {
                        onDownloadProgress(task.fdownprogress)
                        onDownloadPaused()
                    }
                    in 3..Int.MAX_VALUE -> {
                        onDownloadFinished()
                    }
                }
            }
        }
        getContentBinding().download.setOnClickListener(onClickListener)
        binding.download.setOnClickListener(onClickListener)

        // Posting a comment requires login first.
        binding.comment.setOnClickListener {
            if (LoginManager.requireLoginActivity(this)) {
                PostCommentActivity.start(this, info.gameId, info.title, 10000)
            }
        }

        binding.giftPack.setOnClickListener {
            DetailPageActivity.launch(it.context, GameItemData.createEmptyData(info.gameId), "新闻资讯")
        }
    }

    /**
     * Each download callback runs the base handling first, then updates the bottom button.
     */
    override fun onDownloadCanceled() {
        super.onDownloadCanceled()
        binding.download.isEnabled = true
        binding.download.text = "下载"
    }

    override fun onDownloadFinished() {
        super.onDownloadFinished()
        binding.download.isEnabled = true
        binding.download.setText(R.string.install)
    }

    override fun onDownloadPaused() {
        super.onDownloadPaused()
        binding.download.isEnabled = true
        // Only "暂停" is swapped for "继续", so the rest of the text is kept; for example, "暂停 (0%)"
        // becomes "继续 (0%)".
        binding.download.text = Regex("暂停").replace(
            binding.download.text,
            "继续"
        )
    }

    override fun onDownloadProgress(progress: Float) {
        super.onDownloadProgress(progress)
        // Progress arrives as a fraction and is shown as a percent through pause_text_long.
        binding.download.text = getString(R.string.pause_text_long, progress * 100)
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onScrollChanged(
        view: NestedScrollView,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // With a header bottom of 300px, a scrollY of 301 shows the title and 300 hides it.
        val topBound = getContentBinding().header.bottom

        // show the game title in the title bar once the header has scrolled out of view
        binding.titleBar.tvTitle.visibility = if (scrollY > topBound) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * Shared by all instances for the life of the process.
         */
        private var cachedTemplate: String? = null

        /**
         * Passes the article id under "id"; the slide animation is applied only when the context
         * is an AppCompatActivity.
         */
        fun startActivity(context: Context, id: String) {
            val intent = Intent(context, NewsWebActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
            (context as? AppCompatActivity)?.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        }
    }

    /**
     * Places the loaded icon at the start of the TextView, sized to a 27dp square.
     */
    class IconTarget(private val view: TextView) : SimpleTarget<Drawable>() {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            val size = DensityUtil.dpToPx(view.context, 27f).toInt()
            // The bounds must be set because setCompoundDrawablesRelative uses the drawable's own
            // bounds.
            resource.setBounds(0, 0, size, size)
            view.setCompoundDrawablesRelative(resource, null, null, null)
        }
    }
}
