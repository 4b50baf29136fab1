/*
 * Shows one game's detail page. onCreate takes the game item from the intent, and loadDetailData
 * fetches its details and favourite status in parallel, plus its reservation status when the game
 * has no download path. initViews then measures the laid-out screen, builds the details and
 * comment fragments, binds the header and wires the buttons. The companion's static itemData and
 * detailData are shared by every page instance and by the nested listeners, and onResume puts this
 * page's copies back. The install button changes through DownloadManager callbacks and through
 * InstallClickListener, which either toggles a reservation or starts, pauses, resumes or installs
 * the download.
 */
package com.jaldevex.install.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.jaldevex.install.data.GameDetailData
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.data.DownloadData
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.install.GameSearchActivity
import com.jaldevex.install.widget.AutoHeightViewPager
import com.jaldevex.install.widget.CornerImageView
import com.jaldevex.install.widget.ProjectionConstraintLayout
import com.bumptech.glide.Glide
import com.gardevel.tool.R
import app.base.BaseHomeLateInitFragment
import app.base.ScopedActivity
import app.core.base.handler.DownloadStartHandler
import app.analytics.ActivationReporter
import app.analytics.ApiUrls
import app.download.DownloadStatusListener
import app.util.AppContextHolder
import app.util.DensityUtil
import app.util.ImageLoadHelper
import app.category.CommentFragment
import app.category.DetailsFragment
import app.category.InstallerApi
import app.store.core.data.download.DownloadManager
import app.usercenter.LoginManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class DetailPageActivity : ScopedActivity() {

    companion object {
        /**
         * These are static, so they hold the values of the detail page in front: onResume sets them
         * back to its own page's. Listeners and click handlers read them through requireItemData
         * and requireDetailData rather than from their own activity. They throw if read before
         * onCreate or before loadDetailData succeeds.
         */
        lateinit var detailData: GameDetailData
        lateinit var itemData: GameItemData

        fun requireDetailData(): GameDetailData{
            return detailData
        }

        fun requireItemData(): GameItemData{
            return itemData
        }

        /**
         * Set by launch and sent with the view report at the end of initViews. Because it is
         * static, that report uses whatever channel the latest launch call passed.
         */
        private var channel =""

        /**
         * onCreate clears this on every page open. The share button sends it as plain text and
         * does nothing while it is null or blank.
         */
        private var pendingGameId: String? = null
        fun getPendingGameId(): String? {
            return pendingGameId
        }
        fun setPendingGameId(id: String?) { pendingGameId = id }

        /**
         * A null item starts nothing. With the default requestCode of -1, or when the context is
         * not an AppCompatActivity, the page starts without asking for a result. The enter
         * transition is overridden only for AppCompatActivity contexts, right after the start
         * call.
         */
        fun launch(context: Context, data: GameItemData?, channel: String?, requestCode: Int = -1) {
            if (data == null) return
            this.channel = channel ?: ""
            val intent = Intent(context, DetailPageActivity::class.java)
            intent.putExtra("data", data)
            if (requestCode != -1 && context is AppCompatActivity) {
                context.startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
            if (context is AppCompatActivity) {
                context.overridePendingTransition(R.anim.anim_in_bottom, 2130771996)
            }
        }
    }

    /**
     * Assigned only in initViews, after the details have loaded. Index 0 is the details fragment
     * and index 1 is the comments fragment, the same order as the tab titles. onActivityResult,
     * the tab listeners and both click guards index into it by those positions.
     */
    private lateinit var fragmentList: List<BaseHomeLateInitFragment>
    /**
     * Both jobs act as click guards: a collection or reservation tap is ignored while the previous
     * request for it is still active.
     */
    private var collectionJob: Job? = null
    private var reserveJob: Job? = null
    /**
     * Both flags hold the server state as last known. They are set from the load responses and
     * flipped only when a toggle request reports status true.
     */
    private var isFavorite = false
    private var isReserved = false
    /**
     * This page's own copies of the shared static data, kept so onResume can restore them after
     * another detail page opened on top has overwritten the companion values.
     */
    private var ownItemData: GameItemData? = null
    private var ownDetailData: GameDetailData? = null

    private fun updateCollectionIcon(isFavorite: Boolean){
        findViewById<ImageView>(R.id.iv_collection).setImageResource(if (isFavorite) 2131492883 else 2131492882)
    }

    /**
     * Hands DownloadManager a listener and a click handler bound to this page's button on every
     * call, so calling it from onResume rebinds them to the page in front. A game with an empty
     * path gets the reservation label and state. Otherwise the label follows the task found for
     * that path. fdownprogress is a fraction, so 0.42 is shown as 42. A downtype below 1 leaves
     * the text as it was.
     */
    private fun updateInstallButton() {
        val tvInstall = findViewById<TextView>(R.id.tv_install)
        DownloadManager.getInstance().setCallbacks(null, DownloadProgressListener(tvInstall, this))
        tvInstall.setOnClickListener(InstallClickListener(tvInstall, this))
        // On the first onResume the details are still loading and isReserved is false. Until
        // loadDetailData finishes, a game without a path therefore shows "预约" with the button
        // enabled.
        if (itemData.path.isNullOrEmpty()) {
            tvInstall.text = "预约"
            setReservedState(isReserved)
        } else {
            tvInstall.isEnabled = true
            // The item path is used as the download URL: the progress listener compares it with
            // each callback's downurl.
            val task = DownloadManager.getInstance().findTask(itemData.path)
            if (task == null) {
                tvInstall.text = getString(R.string.download_app_size, ApiUrls.formatSize(itemData.size.toFloat()))
            } else {
                when {
                    task.downtype == 1 -> {
                        tvInstall.text = getString(R.string.install_progress_format, task.fdownprogress * 100)
                    }
                    task.downtype == 2 -> {
                        tvInstall.text = getString(R.string.download_paused_format, task.fdownprogress * 100)
                    }
                    task.downtype >= 3 -> {
                        tvInstall.text = getString(R.string.install_app)
                    }
                }
            }
        }
    }

    /**
     * A reserved state disables the button, so taps stop reaching InstallClickListener until the
     * state is set to false again.
     */
    private fun setReservedState(reserved: Boolean) {
        if (reserved){
            findViewById<TextView>(R.id.tv_install).text = "已预约"
            findViewById<TextView>(R.id.tv_install).isEnabled = false
        }else{
            findViewById<TextView>(R.id.tv_install).text = "预约"
            findViewById<TextView>(R.id.tv_install).isEnabled = true
        }
    }

    /**
     * Swaps the loading overlay's spinner for the retry text. setOnClickListener replaces any
     * earlier handler, so repeated failures do not stack reloads. A tap restores the spinner and
     * reloads the same id.
     */
    private fun showLoadRetry(id: String) {
        findViewById<FrameLayout>(R.id.fl_late_init_progress_a).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.pb_late_init_progress_a).visibility = View.GONE
        findViewById<TextView>(R.id.tv_late_init_retry_a).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_late_init_retry_a).setOnClickListener {
            findViewById<TextView>(R.id.tv_late_init_retry_a).visibility = View.GONE
            findViewById<ProgressBar>(R.id.pb_late_init_progress_a).visibility = View.VISIBLE
            loadDetailData(id)
        }
    }

    /**
     * The exit animation is set after super.finish and pairs with the enter animation chosen in
     * launch.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.anim_out_top)
    }

    /**
     * Code 11000 returns from the search and download-list screens and always refreshes the badge,
     * whatever the result. Code 11001 returns from comment posting and reloads only the comments
     * tab on RESULT_OK. Code 33333 reloads only the fragments whose isInitDone is true, so tabs
     * not yet opened load later through initialize.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 11000) {
            refreshDownloadBadge()
        } else if (requestCode == 11001) {
            if (resultCode == RESULT_OK) {
                fragmentList[1].loadContent()
            }
        } else if (requestCode == 33333) {
            if (resultCode == RESULT_OK) {
                for (fragment in fragmentList) {
                    if (fragment.isInitDone()) fragment.loadContent()
                }
            }
        }
    }

    /**
     * An intent without the "data" item closes the page at once. Both the shared itemData and this
     * page's own copy are set before loading, and detailData stays unset until a load succeeds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a_detail_page)
        val data = intent.getParcelableExtra<GameItemData>("data")
        if (data == null) {
            finish(); return
        }
        itemData = data
        ownItemData = data
        pendingGameId = null
        loadDetailData(data.id)
    }

    override fun onResume() {
        super.onResume()
        // A detail page opened on top replaced the shared data; this page's own is set back.
        ownItemData?.let { itemData = it }
        ownDetailData?.let { detailData = it }
        // Runs on every resume, so the label reflects downloads changed on other screens, such as
        // the download list.
        updateInstallButton()
    }

    /**
     * The detail and favourite-status requests (type 1) run at the same time on IO and are awaited
     * in order. The reservation status (type 2) is fetched only for a game with an empty path,
     * after both. Success needs a non-null response, status true and non-null data. Anything else
     * shows the server message as a toast, if there is one, and then the retry overlay.
     */
    private fun loadDetailData(id: String) = launch {
        val detailDeferred = async(Dispatchers.IO) { InstallerApi.getGameDetail(id) }
        val collectDeferred = async(Dispatchers.IO) { InstallerApi.getCollectStatus(LoginManager.loginInfo.token, 1, requireItemData().id)}
        val detail = detailDeferred.await()
        val collect = collectDeferred.await()
        if (detail != null && detail.status && detail.data != null) {
            if (detail.data!!.gameInfo!!.path.isNullOrEmpty()){
                val reserve = async(Dispatchers.IO) {
                    InstallerApi.getCollectStatus(LoginManager.loginInfo.token, 2,
                        requireItemData().id)
                }.await()
                // Only a data value of 1 counts as reserved, and likewise as favourite below. Any
                // other value, including null, leaves the flag false.
                isReserved = reserve.data == 1
            }
            detailData = detail.data!!
            ownDetailData = detailData
            // Copies detail values into the shared item before initViews runs, because the header
            // binding reads name, icon, type and tags from itemData.
            requireDetailData().setValueToItemData(requireItemData())
            isFavorite = collect.data == 1
            // Posting defers initViews until the views have been laid out, so the top and bottom
            // values it measures are real positions rather than zeros.
            findViewById<ImageView>(R.id.iv_collection).post { initViews() }
            findViewById<FrameLayout>(R.id.fl_late_init_progress_a).visibility = View.GONE
        } else {
            detail?.msg?.let { AppContextHolder.makeToast(it, Toast.LENGTH_LONG).show() }
            showLoadRetry(id)
        }
    }

    /**
     * Called once from initViews. A second call would append duplicate tag chips, because it never
     * clears the tag container. The icon is loaded by Glide and given 20 dp corners.
     */
    private fun bindHeader() {
        Glide.with(this)
            .load(itemData.icon)
            .into(ImageLoadHelper.createTarget(findViewById<CornerImageView>(R.id.iv_icon), 2131492897))
        findViewById<CornerImageView>(R.id.iv_icon).setCorners(DensityUtil.dpToPx(this, 20f).toInt())
        findViewById<TextView>(R.id.tv_name).text = itemData.name
        findViewById<TextView>(R.id.tv_type).text = itemData.type
        findViewById<TextView>(R.id.tv_size).text = requireDetailData().gameInfo?.size
        // dpToPx is truncated before multiplying. For example, at density 2.75, 2 dp gives 5.5,
        // which becomes 5, so chips get 20 px of horizontal padding and margin and 5 px of
        // vertical padding.
        val paddingPx = DensityUtil.dpToPx(this, 2f).toInt() * 4
        // Tags are comma separated and each one is trimmed: "RPG, Online" gives two chips, "RPG"
        // and "Online". Null tags add no chips.
        itemData.tags?.split(",")?.forEach { tag ->
            findViewById<LinearLayout>(R.id.ll_tags).addView(TextView(this).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                setPadding(paddingPx, paddingPx / 4, paddingPx, paddingPx / 4)
                (layoutParams as ViewGroup.MarginLayoutParams).marginEnd = paddingPx
                text = tag.trim()
                textSize = 11f
                setTextColor(context.resources.getColor(R.color.color_c8ffffff))
                setBackgroundResource(R.drawable.shape_rect_solid_30c8ffffff_r10)
            })
        }
    }

    /**
     * Example: collection icon top 1800, indicator bottom 300, scroll body top 200 and margin 0
     * give pageHeight = 1300. maxH is the space from the scroll body top to the root bottom.
     */
    private fun initViews() {
        // Page height: space between the tab bar and the bottom action bar
        val pageHeight = findViewById<ImageView>(R.id.iv_collection).top - findViewById<MagicIndicator>(R.id.mi_switch_details_comment).bottom - findViewById<NestedScrollView>(R.id.sv_body).top - ((findViewById<NestedScrollView>(R.id.sv_body).layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        val maxH = findViewById<ConstraintLayout>(R.id.cl_detail_page_root).bottom - findViewById<NestedScrollView>(R.id.sv_body).top
        // The list must exist before setupViewPager, because the adapter and both page listeners
        // read it. Both fragments get pageHeight, and only the comments fragment also gets maxH.
        fragmentList = listOf(DetailsFragment.newInstance(pageHeight), CommentFragment.newInstance(pageHeight, maxH))

        bindHeader()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        setupViewPager()

        // The search screen opens only when SEARCH_URL is non-empty. Search and the download list
        // share code 11000, so returning from either refreshes the download badge.
        findViewById<ImageView>(R.id.iv_search).setOnClickListener {
            if (!TextUtils.isEmpty(ApiUrls.SEARCH_URL)) {
                startActivityForResult(Intent(this@DetailPageActivity, GameSearchActivity::class.java), 11000)
            }
        }
        findViewById<ImageView>(R.id.iv_download).setOnClickListener {
            startActivityForResult(Intent(this@DetailPageActivity, DownloadTasksActivity::class.java), 11000)
        }
        findViewById<ProjectionConstraintLayout>(R.id.rv_comment).setOnClickListener {
            if (LoginManager.requireLoginActivity(this@DetailPageActivity)) {
                // Code 11001 makes a successful post reload the comments tab in onActivityResult.
                PostCommentActivity.start(this@DetailPageActivity, requireItemData().id, requireItemData().name, 11001)
            }
        }
        findViewById<ImageView>(R.id.iv_share).setOnClickListener {
            if (!pendingGameId.isNullOrBlank()) {
                Intent(Intent.ACTION_SEND).also {
                    it.type = "text/plain"
                    it.putExtra(Intent.EXTRA_TEXT, pendingGameId)
                    startActivity(Intent.createChooser(it, "分享"))
                }
            }
        }
        findViewById<ImageView>(R.id.iv_collection).setOnClickListener {
            // Taps are ignored until the details fragment has initialised and while an earlier
            // collection request is still running.
            if (!fragmentList[0].isInitDone() || (collectionJob != null && collectionJob!!.isActive)) return@setOnClickListener
            if (LoginManager.requireLoginActivity(this@DetailPageActivity)) {
                if (!isFavorite) {
                    // Reported only when adding a favourite, not when removing one.
                    ActivationReporter.reportReservation(requireItemData().id, requireItemData().name)
                }
                collectionJob = launch {
                    val res = async(Dispatchers.IO) {
                        InstallerApi.updateCollect(
                            LoginManager.loginInfo.token,
                            1,
                            requireItemData().id,
                            if (isFavorite) 1 else 0
                        )
                    }.await()
                    // Shows the new state when the request succeeds and the old one when it fails.
                    // For example, with isFavorite true, status true shows not-favourite and
                    // status false keeps the favourite icon.
                    updateCollectionIcon(if (isFavorite) !res.status else res.status)
                    if (res.status) {
                        isFavorite = !isFavorite
                    }
                }
            }
        }
        // Applies the loaded favourite state, install label and badge count once the views are
        // wired, then reports the page view with the launch channel.
        updateCollectionIcon(isFavorite)
        updateInstallButton()
        refreshDownloadBadge()
        ActivationReporter.send("浏览", channel, requireItemData().name)
    }

    private fun setupViewPager() {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible tab's fragment is resumed,
        // and the other is kept at a lower lifecycle state.
        findViewById<AutoHeightViewPager>(R.id.vp_detail).adapter = object : FragmentStatePagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = fragmentList.size
            override fun getItem(position: Int) = fragmentList[position]
        }
        findViewById<AutoHeightViewPager>(R.id.vp_detail).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}
            // requestLayout lets AutoHeightViewPager measure again for the new page. The details
            // tab shows collection, install and share and hides the comment bar. The comments tab
            // does the reverse and also disables the collection icon.
            override fun onPageSelected(position: Int) {
                findViewById<AutoHeightViewPager>(R.id.vp_detail).requestLayout()
                val commentView = findViewById<ProjectionConstraintLayout>(R.id.rv_comment)
                if (position == 0) {
                    commentView.visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_collection).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_collection).isEnabled = true
                    findViewById<TextView>(R.id.tv_install).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_share).visibility = View.VISIBLE
                } else {
                    commentView.visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.iv_collection).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_collection).isEnabled = false
                    findViewById<TextView>(R.id.tv_install).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_share).visibility = View.GONE
                }
            }
            override fun onPageScrollStateChanged(p0: Int) {}
        })
        findViewById<MagicIndicator>(R.id.mi_switch_details_comment).navigator = CommonNavigator(this).apply {
            // Adjust mode spreads the two titles across the indicator's width, and
            // ViewPagerHelper.bind keeps the indicator in step with pager scrolling.
            isAdjustMode = true
            adapter = TabPagerAdapter(arrayOf("详情", "评论"), this@DetailPageActivity)
        }
        ViewPagerHelper.bind(findViewById(R.id.mi_switch_details_comment), findViewById(R.id.vp_detail))
        findViewById<AutoHeightViewPager>(R.id.vp_detail).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Fragments load lazily: each tab calls initialize when it is selected. The first tab
            // is initialised by the post below, because selecting the initial page does not fire
            // onPageSelected.
            override fun onPageSelected(position: Int) { fragmentList[position].initialize() }
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}
            override fun onPageScrollStateChanged(p0: Int) {}
        })
        findViewById<AutoHeightViewPager>(R.id.vp_detail).post { fragmentList[0].initialize() }
    }

    /**
     * Shows the number of download tasks. A count of zero hides the badge instead of showing 0.
     */
    private fun refreshDownloadBadge() {
        DownloadManager.getInstance().loadTasks(object : DownloadManager.DownloadListCallback {
            override fun onLoaded(data: List<DownloadData>) {
                data.size.also { count ->
                    findViewById<TextView>(R.id.tv_download_number).apply {
                        visibility = if (count > 0) View.VISIBLE else View.GONE
                        text = count.toString()
                    }
                }
            }
        })
    }

    /**
     * Holds the activity so a title click can move the pager to that tab. The indicator is a fixed
     * 16 by 4 dp rounded line.
     */
    private class TabPagerAdapter(
        private val titles: Array<String>,
        private val activity: DetailPageActivity
    ) : CommonNavigatorAdapter() {

        override fun getCount() = titles.size

        override fun getIndicator(context: Context): IPagerIndicator {
            return LinePagerIndicator(context).apply {
                mode = LinePagerIndicator.MODE_EXACTLY
                lineWidth = DensityUtil.dpToPx(context, 16f)
                lineHeight = DensityUtil.dpToPx(context, 4f)
                roundRadius = 30f
                setColors(context.resources.getColor(R.color.color_ffffffff))
            }
        }

        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            return TabTitleView(context).apply {
                normalColor = context.resources.getColor(R.color.color_c8ffffff)
                selectedColor = context.resources.getColor(R.color.color_fffcfcfc)
                text = titles[index]
                textSize = 17f
                val padding = UIUtil.dip2px(context, 12.0)
                setPadding(padding,0,padding,0)
                setOnClickListener { activity.findViewById<AutoHeightViewPager>(R.id.vp_detail).currentItem = index }
            }
        }
    }

    /**
     * The title is made bold when onEnter runs and plain when onLeave runs. During a swipe, the
     * weight switches at those callbacks while the parent class blends the colour.
     */
    private class TabTitleView(context: Context) : ColorTransitionPagerTitleView(context) {
        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
            super.onEnter(index, totalCount, enterPercent, leftToRight)
            paint.isFakeBoldText = true
        }

        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
            super.onLeave(index, totalCount, leavePercent, leftToRight)
            paint.isFakeBoldText = false
        }
    }

    /**
     * Compares each callback's URL with the shared item's path, so only the game of the page whose
     * data is current changes the label. onStart and onFinish check inside the posted block, at
     * run time, while onProgress checks before posting. onPause leaves the label as it is.
     */
    private class DownloadProgressListener(
        private val view: TextView,
        private val activity: DetailPageActivity
    ) : DownloadStatusListener {

        override fun onStart(downurl: String) {
            view.post {
                if (requireItemData().path == downurl) {
                    view.isEnabled = true
                    // Re-enables the button that a pause tap disabled, and turns a "暂停" label into
                    // "继续".
                    view.text = view.text.toString().replace("暂停", "继续")
                }
            }
        }

        override fun onProgress(downurl: String, size: Long, percent: Float) {
            if (requireItemData().path == downurl) {
                view.post {
                    // percent is a fraction like fdownprogress: 0.5 is shown as 50.
                    activity.findViewById<TextView>(R.id.tv_install).text = activity.getString(R.string.install_progress_format, percent * 100)
                }
            }
        }

        override fun onPause(downurl: String) {
        }

        override fun onFinish(downurl: String, path: String) {
            view.post {
                if (requireItemData().path == downurl) {
                    view.isEnabled = true
                    view.setText(R.string.install_app)
                }
            }
        }
    }

    /**
     * A game with an empty path goes down the reservation branch, which mirrors the collection
     * toggle with type 2: it sends 1 to cancel and 0 to reserve, shows the new state only on
     * success, and flips isReserved only on status true. Any other game goes down the download
     * branch.
     */
    private class InstallClickListener(
        private val view: TextView,
        private val activity: DetailPageActivity
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            if (requireItemData().path.isNullOrEmpty()) {
                if (!activity.fragmentList[0].isInitDone() || (activity.reserveJob != null && activity.reserveJob!!.isActive)) return
                if (LoginManager.requireLoginActivity(activity)) {
                    activity.reserveJob = activity.launch {
                        val res = async(Dispatchers.IO) {
                            InstallerApi.updateCollect(
                                LoginManager.loginInfo.token,
                                2,
                                requireItemData().id,
                                if (activity.isReserved) 1 else 0
                            )
                        }.await()
                        activity.setReservedState(if (activity.isReserved) !res.status else res.status)
                        if (res.status) {
                            activity.isReserved = !activity.isReserved
                        }
                    }
                }
            } else {
                val task = DownloadManager.getInstance().findTask(requireItemData().path)
                if (task == null) {
                    // The label is set before addTask so the tap shows at once. addTask returns
                    // null or empty on success, and any other text is shown as a toast. The badge
                    // is refreshed either way.
                    view.text = "暂停 (0%)"
                    val msg = DownloadManager.getInstance().addTask(null, requireItemData().toDownloadData())
                    if (msg.isNullOrEmpty()) {
                        ActivationReporter.reportDownload(requireItemData().id, requireItemData().name)
                        DownloadStartHandler.onDownloadStarted(activity)
                    } else {
                        Toast.makeText(view.context, msg, Toast.LENGTH_LONG).show()
                    }
                    activity.refreshDownloadBadge()
                } else {
                    when {
                        task.downtype == 1 -> {
                            // The button stays disabled until onStart or onFinish, or the next
                            // updateInstallButton, enables it again.
                            view.isEnabled = false
                            DownloadManager.getInstance().pause(task.downurl)
                        }
                        task.downtype == 2 -> {
                            // Shows the progress format at the last known fraction before
                            // resuming, so the paused label disappears right away.
                            view.text = activity.getString(R.string.install_progress_format, task.fdownprogress * 100)
                            DownloadManager.getInstance().start(task.downurl)
                        }
                        task.downtype >= 3 -> {
                            DownloadManager.getInstance().installApp(activity, task)
                            ActivationReporter.reportInstall(task.gameid, task.name)
                        }
                    }
                }
            }
        }
    }
}
