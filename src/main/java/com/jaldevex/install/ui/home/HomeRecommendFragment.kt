/*
 * Shows the home recommendation tab: runInitialization loads the cached home data into mData, and
 * onInitialized then wires the search field, buttons, banner and evaluation paging before
 * bindHomeData fills every section from that data. Pull-to-refresh reruns runInitialization on the
 * IO dispatcher and then calls loadContent, which rebinds the banner and the sections from the new
 * mData. A DownloadManager listener, registered from onCreate to onDestroy, sends each download
 * event to the main executor, where updateItemViews passes it to DownloadStateView children and
 * records in viewsByKey which views still want events for each URL. The two image-strip sections
 * preload their game icons through one ScrollPreloadListener per section; the strip appears only
 * after every load has settled. Clicking a strip opens the detail activity with shared-element
 * transitions, and ScrollSharedElementCallback adds corner radii to the captured snapshots.
 */
package com.jaldevex.install.ui.home

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityOptionsCompat
import androidx.core.app.SharedElementCallback
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.core.view.iterator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaldevex.install.R
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.data.HomeData
import com.jaldevex.install.data.HomeItemData
import com.jaldevex.install.data.RecommendBannerData
import com.jaldevex.install.ui.install.GameInstallActivity
import com.jaldevex.install.ui.install.GameSearchActivity
import com.jaldevex.install.ui.install.StartGameActivity
import com.jaldevex.install.widget.CornerImageView
import com.jaldevex.install.widget.RecommendLine
import com.jaldevex.install.widget.RecommendScrollView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.google.gson.Gson
import com.zhpan.bannerview.constants.IndicatorGravity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.analytics.ActivationReporter
import app.base.BaseHomeLateInitFragment
import app.category.HomeCache
import app.concurrent.TaskExecutors
import app.shared.core.widget.DownloadObserver
import app.store.core.data.download.DownloadManager
import app.util.AppContextHolder
import app.util.DensityUtil
import lib.app.common.adapter.BannerAdapter
import lib.app.common.adapter.EvaluationAdapter
import lib.app.common.adapter.NavigationAdapter
import lib.app.common.service.home.HomeApi
import lib.app.common.service.home.news.NewsNavigator
import lib.app.common.ui.ViewHelper
import lib.app.common.view.DownloadStateView
import com.jaldevex.install.databinding.FragmentHomeRecommendBinding
import com.jaldevex.install.databinding.ItemNavigationBinding
import com.jaldevex.install.databinding.ItemRecommendScrollBinding

import java.lang.ref.WeakReference

// 首页-推荐
class HomeRecommendFragment : BaseHomeLateInitFragment() {

    /**
     * Inflated on first access, and onCreateView returns its root, so a later onCreateView call
     * returns the same view tree rather than a new one.
     */
    private val binding by lazy { FragmentHomeRecommendBinding.inflate(layoutInflater) }

    /**
     * Replaced only when HomeCache reports a successful load, so a failed refresh keeps the
     * previous data. Null means no data has loaded yet.
     */
    private var mData: HomeData? = null

    /**
     * Stored by bindHomeData when it first creates the list adapter. The scroll listener reads it
     * to show the loading row and to append later pages.
     */
    private var evaluationAdapter: EvaluationAdapter? = null

    /**
     * Allows one evaluation page request at a time. onScrolled sets it before a request starts,
     * each finished page sets it again from whether that page was empty, and loadContent clears
     * it.
     */
    private var isLoading = false

    /**
     * Maps a download URL to the views that accepted an event for that URL. It is read and changed
     * only inside updateItemViews, which runs on the main executor.
     */
    private val viewsByKey: HashMap<String, MutableList<DownloadStateView>> = HashMap()

    /**
     * Receives every download event from DownloadManager. A few states also update the badge, and
     * every event is then forwarded for the per-item views.
     */
    private val dataChangeListener = object : DownloadObserver.Listener() {
        override fun onDownloadChanged(event: DownloadObserver.Event) {
            // Only states 2, 3, 4 and 5 recount the tasks for the badge. Any other state skips the
            // recount but still reaches postItemUpdate.
            when (event.getState()) {
                5,
                2,
                3,
                4 -> {
                    refreshDownloadBadge()
                }
                else -> {}
            }
            // The event is handed to the main executor so that views are only touched there,
            // whatever thread delivered the event.
            postItemUpdate(event)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate, so download events arrive even before onInitialized has run.
        DownloadManager.getInstance().addListener(dataChangeListener)
    }

    override fun onDestroy() {
        // Removes the listener added in onCreate, so later download events no longer call into
        // this fragment.
        DownloadManager.getInstance().removeListener(dataChangeListener)
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = binding.root

    /**
     * Restarts both image strips, which showRecommendScrollDetail pauses before it opens the
     * detail activity.
     */
    override fun onResume() {
        super.onResume()
        setBannersRunning(true)
    }

    /**
     * Sends the view report only when the tab becomes visible. Hiding the tab reports nothing.
     */
    override fun onUserVisibilityChanged(isVisibleToUser: Boolean) {
        if (isVisibleToUser) ActivationReporter.send("浏览", "导航-首页", "")
    }

    /**
     * Suspends for the cache load. refreshHomeData runs it on Dispatchers.IO and waits for it to
     * finish before loadContent reads mData.
     */
    override suspend fun runInitialization() {
        if (HomeCache.loadPage(HomeCache.PageType.RECOMMEND)) {
            // Assumes the cache is non-null whenever load reports success; otherwise this throws.
            mData = HomeCache.cachedHome!!
        }
    }

    /**
     * Returns early when the fragment has no context. With a null activity, isFinishing is null,
     * and null != true holds, so setup still continues in that case.
     */
    override fun onInitialized() {
        val context = context ?: return
        val activity = activity
        if (activity?.isFinishing != true) {

            /**
             * 说明 ：首页数据为空，显示错误页
             */
            if (mData == null) {
                // With no home data, only the retry view is shown. The refresh, search, button and
                // paging listeners below are not set up.
                showRetryButton()
                return
            }
            // Runs after the null check above, because setupBanner dereferences mData with !!.
            setupBanner()

            binding.refreshLayout.setOnRefreshListener {
                refreshHomeData()
            }
            binding.searchEdit.apply {
                // A missing search block gives an empty hint, and the search activity then
                // receives an empty "search" extra.
                val searchData = mData!!.search
                val hintText = searchData?.title ?: ""
                hint = hintText
                // Gaining focus opens the search activity instead of allowing typing here. Losing
                // focus does nothing.
                setOnFocusChangeListener { _, hasFocus ->
                    if (!hasFocus) {
                        return@setOnFocusChangeListener
                    }
                    val intent = Intent(context, GameSearchActivity::class.java)
                    intent.putExtra("search", hintText)
                    // Focus is moved to focusHolder afterwards, so the field can gain focus again
                    // and the next tap opens the search page again.
                    startActivity(intent)

                    // 使焦点落在其他控件上
                    binding.focusHolder.requestFocus()
                }
            }

            binding.startGameButton.setOnClickListener {
                startActivityForResult(
                    Intent(it.context, StartGameActivity::class.java),
                    11000
                )
            }

            binding.installButton.setOnClickListener {
                startActivityForResult(
                    Intent(it.context, GameInstallActivity::class.java),
                    11000
                )
            }

            // The rank deep link is limited to this app's package by setPackage, so only this
            // app's activities can resolve it.
            binding.downloadRank.setOnMoreClickListener {
                ActivationReporter.send("浏览", "热门下载排行榜", "更多")
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("xwlink://page/rank"))
                intent.setPackage(context.packageName)
                startActivity(intent)
            }

            // The header space keeps the sections below the search bar that lies over them.
            val topInset = binding.searchBar.height

            // 调整占位视图高度
            (binding.headerSpace.layoutParams as LinearLayout.LayoutParams).let {
                // Assigning layoutParams back is what makes the view request a new layout with the
                // changed height.
                it.height = topInset
                binding.headerSpace.layoutParams = it
            }

            // The header is marked ready only once a layout pass gives it exactly topInset pixels
            // of height.
            binding.headerSpace.applyHeightOnLayout(topInset)

            binding.evaluationList.apply {
                // Twelve dp are converted to pixels and used as the left, right and bottom gap of
                // every evaluation card.
                val margin = DensityUtil.dpToPx(context, 12f).toInt()
                addItemDecoration(EvaluationSpacingDecoration(margin))
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    // Requests the page that follows the given time on the IO dispatcher. A
                    // failure message is shown as a toast, but whatever data the result holds is
                    // appended even when its status is false.
                    fun loadMoreEvaluation(time: Long) {
                        getScope().launch {
                            val result = withContext(Dispatchers.IO) {
                                HomeApi.loadEvaluations(time)
                            }
                            if (!result.status) {
                                val msg = result.msg
                                if (!msg.isNullOrBlank()) {
                                    AppContextHolder.makeToast(result.msg, Toast.LENGTH_SHORT).show()
                                }
                            }
                            evaluationAdapter?.appendItems(result.data)
                            // An empty or missing page sets isLoading to true and keeps it there,
                            // so paging stops until loadContent resets the flag.
                            isLoading = result.data.isNullOrEmpty()
                        }
                    }

                    // Paging starts when the last visible position equals the last item's index.
                    // For example, with 10 items a visible position of 9 triggers a load.
                    // isLoading is set even when the last item's time is null, and in that case no
                    // request runs and paging waits for loadContent.
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        if (isLoading) return
                        val listAdapter = evaluationAdapter ?: return
                        val manager = recyclerView.layoutManager as LinearLayoutManager
                        val lastVisiblePosition = manager.findLastVisibleItemPosition()
                        if (lastVisiblePosition == listAdapter.getItems().size - 1) {
                            // The loading row is shown before the request, so the user gets
                            // feedback while the IO call runs.
                            listAdapter.showLoading()
                            listAdapter.getItems().last().time?.let {
                                loadMoreEvaluation(it.toLong())
                            }
                            isLoading = true
                        }
                    }
                })
            }

            // Binds all sections first. The badge is then set from the current task count, because
            // download events only update it when a state changes.
            bindHomeData()
            refreshDownloadBadge()
        }
    }

    private fun refreshHomeData() {
        // join() holds this coroutine until runInitialization has finished on IO, so loadContent
        // sees the refreshed mData and not the old one.
        getScope().launch {
            launch(Dispatchers.IO) {
                runInitialization()
            }.join()
            val activity = activity
            // The spinner is stopped and the content rebound when there is no activity or the
            // activity is not finishing.
            if (activity == null || !activity.isFinishing) {
                binding.refreshLayout.isRefreshing = false
                loadContent()
            }
        }
    }

    private fun postItemUpdate(event: DownloadObserver.Event) {
        // All view work for download events goes through this main executor, which keeps
        // viewsByKey to a single thread.
        TaskExecutors.getInstance().getMainExecutor().execute { updateItemViews(event) }
    }

    // 更新与下载任务对应的列表视图，并记录仍需关注该任务的视图
    private fun updateItemViews(event: DownloadObserver.Event) {
        val views = viewsByKey[event.getUrl()]
        if (views != null) {
            val each = views.iterator()
            while (each.hasNext()) {
                if (!each.next().onDownloadEvent(event)) {
                    each.remove()
                }
            }
            if (views.isEmpty()) {
                viewsByKey.remove(event.getUrl())
            }
        }
        val children = binding.contentLayout.iterator()
        while (children.hasNext()) {
            val view = children.next()
            // Views that accept the event are added once per key.
            if (view is DownloadStateView && view.onDownloadEvent(event)) {
                var list = viewsByKey[event.getUrl()]
                if (list == null) {
                    list = ArrayList()
                    // The key is forced non-null here, so a null URL on an accepted event would
                    // throw at this line.
                    viewsByKey[event.getUrl()!!] = list
                }
                if (!list.contains(view)) list.add(view)
            }
        }
    }


    /**
     * 说明 ：隐藏键盘
     */
    private fun hideKeyboard(searchView: EditText) {
        // Hides the soft keyboard using the field's window token. The focus is then cleared so
        // that the field loses its cursor.
        val inputMethodManager =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(searchView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        searchView.clearFocus()
    }

    /**
     * Builds the banner adapter and its click behaviour, then configures the banner and creates it
     * from the custom and recommended flash lists. Its height is derived from the screen width.
     * Links with the xwlink: scheme open inside this app, and any other banner opens the game
     * detail page.
     */
    private fun setupBanner() {
        val bannerAdapter = BannerAdapter()
        bannerAdapter.setOnItemClickListener { view: View, data: RecommendBannerData ->
            ActivationReporter.send("浏览", "幻灯", data.title)
            // A null URL fails the startsWith check and therefore falls through to the detail
            // page.
            if (data.url?.startsWith("xwlink:") == true) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(data.url))
                intent.setPackage(view.context.packageName)
                startActivity(intent)
            } else {
                DetailPageActivity
                    .launch(view.context, data.toGameItemData(), "", 11000)
            }
        }
        binding.banner.apply {
            setAdapter(bannerAdapter)
            setInterval(5000)
            setScrollDuration(500)
            // The fragment's lifecycle is passed to the banner so that its autoplay can follow the
            // fragment's lifecycle.
            setLifecycleRegistry(lifecycle)
            setIndicatorGravity(IndicatorGravity.CENTER)
            setAutoPlay(true)
            setPageMargin(0)
            setRevealWidth(0)
            setIndicatorView(binding.bannerIndicator)
            // Custom flash items come first, then recommended flash items; a null list counts as
            // empty. loadContent builds the list in the same order.
            val bannerData = ArrayList<RecommendBannerData>()
            bannerData.addAll(mData!!.diyFlash ?: emptyList())
            bannerData.addAll(mData!!.recommendFlash ?: emptyList())
            create(bannerData)
            val metrics = DisplayMetrics()
            // getRealMetrics uses the full display width, including any system bar areas.
            display.getRealMetrics(metrics)
            // Height = (display width − left margin − right margin) / 375 × 197, truncated to an
            // integer. For example, a width of 1080 with margins of 24 and 24 gives 1032 / 375 ×
            // 197 ≈ 542.1, so the height is 542.
            val bannerHeight = (layoutParams as ViewGroup.MarginLayoutParams).let { it.leftMargin + it.rightMargin }
                .let { metrics.widthPixels - it }
                .let { it / 375f * 197 }
                .let { it.toInt() }
            layoutParams.let {
                it.height = bannerHeight
                layoutParams = it
            }
            // Marks the banner ready once a layout pass gives it the computed height.
            applyHeightOnLayout(bannerHeight)
        }
    }


    /**
     * The badge is hidden when the count is zero or less. Otherwise it shows the number of tasks.
     */
    private fun refreshDownloadBadge() {
        val taskCount = DownloadManager.getInstance()
            .getTaskCount()
        binding.downloadBadge.apply {
            visibility = if (taskCount > 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
            text = taskCount.toString()
        }
    }

    /**
     * Replaces the host activity's exit shared-element callback. bindHomeData calls this on every
     * bind, so each call installs a new instance.
     */
    private fun setupSharedElementCallback() {
        requireActivity().setExitSharedElementCallback(ScrollSharedElementCallback())
    }

    /**
     * Gives the four views in the section the same transition names that are passed as pairs to
     * the scene transition. The bitmaps go to RecommendScrollDetailActivity through its setImages
     * method, not through the intent. The strip's startTimestamp is sent as the "progress" extra.
     * Both strips are paused before the launch, and onResume starts them again.
     */
    private fun showRecommendScrollDetail(
        view: ItemRecommendScrollBinding,
        bitmaps: List<Bitmap>,
        data: HomeData.HomeRecommendData
    ) {
        ViewCompat.setTransitionName(view.title, "recommendScrollDetailActivity:title")
        ViewCompat.setTransitionName(view.recommendScroll, "recommendScrollDetailActivity:recommend_scroll")
        ViewCompat.setTransitionName(view.background, "recommendScrollDetailActivity:background")
        ViewCompat.setTransitionName(view.bodyScroll, "recommendScrollDetailActivity:body_scroll")
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            requireActivity(),
            Pair.create<View, String>(view.title, "recommendScrollDetailActivity:title"),
            Pair.create<View, String>(view.recommendScroll, "recommendScrollDetailActivity:recommend_scroll"),
            Pair.create<View, String>(view.background, "recommendScrollDetailActivity:background"),
            Pair.create<View, String>(view.bodyScroll, "recommendScrollDetailActivity:body_scroll")
        )
            .toBundle()
        // Runs before startActivityForResult, so the images are already set when the activity is
        // launched.
        RecommendScrollDetailActivity.setImages(bitmaps)
        val intent = Intent(context, RecommendScrollDetailActivity::class.java)
            .putExtra("progress", view.recommendScroll.startTimestamp)
            .putExtra("data", data)
        setBannersRunning(false)
        startActivityForResult(intent, 11000, options)
    }

    /**
     * Controls both strips together. No other image strips are started or paused here.
     */
    private fun setBannersRunning(running: Boolean) {
        if (running) {
            binding.editorRecommend.recommendScroll.start()
            binding.overseas.recommendScroll.start()
        } else {
            binding.editorRecommend.recommendScroll.pause()
            binding.overseas.recommendScroll.pause()
        }
    }

    // 视图高度达到目标值后执行一次处理
    private fun ViewGroup.applyHeightOnLayout(targetHeight: Int) {
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                if (bottom - top != targetHeight) return
                ViewHelper.setReady(
                    this@applyHeightOnLayout,
                    true
                )
                removeOnLayoutChangeListener(this)
            }
        })
    }

    /**
     * Adds the snapshot's corner radii to what is captured for the shared elements, keyed by
     * strings that include "scroll" or "bg". A RecommendScrollView snapshot is cast to a Bitmap
     * and wrapped in a new Bundle. For a CornerImageView, the corners are added to the Bundle
     * returned by the default capture, or the returned Bitmap is wrapped in a new Bundle. Any
     * other view uses the default capture.
     */
    class ScrollSharedElementCallback : SharedElementCallback() {
        override fun onCaptureSharedElementSnapshot(view: View, matrix: Matrix, bounds: RectF): Parcelable? {
            return when (view) {
                is RecommendScrollView -> {
                    val bitmap = super.onCaptureSharedElementSnapshot(view, matrix, bounds) as Bitmap
                    Bundle().apply {
                        putParcelable(
                            "recommendScrollDetailActivity:sharedElement:snapshot:scroll:bitmap",
                            bitmap
                        )
                        putFloatArray(
                            "recommendScrollDetailActivity:sharedElement:snapshot:scroll:corner",
                            view.getCornerRadius()
                        )
                    }
                }
                is CornerImageView -> {
                    val bundleOrBitmap = super.onCaptureSharedElementSnapshot(view, matrix, bounds)
                    // The default capture may return either a Bundle or a Bitmap, so both cases
                    // end as a Bundle that carries the corners.
                    when (bundleOrBitmap) {
                        is Bundle -> {
                            bundleOrBitmap.putFloatArray(
                                "recommendScrollDetailActivity:sharedElement:snapshot:bg:corner",
                                view.corners
                            )
                            bundleOrBitmap
                        }
                        else -> Bundle().apply {
                            putParcelable(
                                "recommendScrollDetailActivity:sharedElement:snapshot:bg:bitmap",
                                bundleOrBitmap as Bitmap
                            )
                            putFloatArray(
                                "recommendScrollDetailActivity:sharedElement:snapshot:bg:corner",
                                view.corners
                            )
                        }
                    }
                }
                else -> super.onCaptureSharedElementSnapshot(view, matrix, bounds)
            }
        }
    }

    /**
     * One instance is shared by all icon loads of a section. Successes and failures both count
     * toward totalCount, and the collected bitmaps are installed only after every load has
     * settled. The fragment and the binding are held through weak references, so pending loads do
     * not keep them reachable through this listener.
     */
    private class ScrollPreloadListener(
        private val recommendData: HomeData.HomeRecommendData,
        view: ItemRecommendScrollBinding,
        fragment: HomeRecommendFragment
    ) :
        RequestListener<Bitmap> {

        private val totalCount: Int

        private var loadedCount: Int = 0

        private val bitmaps = mutableListOf<Bitmap>()

        private val fragmentRef = WeakReference(fragment)

        private val viewWeak = WeakReference(view)

        init {
            // games is non-empty here, because bindRecommendSection creates this listener only
            // after checking that.
            totalCount = recommendData.games!!.size
        }

        override fun onResourceReady(
            resource: Bitmap,
            model: Any?,
            target: Target<Bitmap>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            loadedCount++
            bitmaps += resource
            checkAllLoaded()
            // Returning true tells Glide that the listener has handled the result, so the preload
            // target does not receive it.
            return true
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>?,
            isFirstResource: Boolean
        ): Boolean {
            loadedCount++
            checkAllLoaded()
            return true
        }

        private fun checkAllLoaded() {
            // For example, 10 games with 4 bitmaps need max(5, 3) = 5 and show nothing, while 4
            // games with 3 bitmaps need max(2, 3) = 3 and show the strip. A section with fewer
            // than 3 games can never show a strip.
            if (totalCount != loadedCount) return
            // Shows the strip only if at least half the images arrived, using integer division.
            // RecommendScrollView shows no fewer than 3 icons, so fewer do not make a strip either.
            if (bitmaps.size < maxOf(totalCount / 2, 3)) return
            // If the binding or the fragment has already been collected, the loaded bitmaps are
            // dropped without being shown.
            val view = viewWeak.get() ?: return
            val fragment = fragmentRef.get() ?: return
            with(view) {
                recommendScroll.setData(bitmaps)
                // The click passes the same bitmap list to the detail activity and sends a view
                // report with the section title.
                recommendScroll.setOnClickListener {
                    fragment.showRecommendScrollDetail(view, bitmaps, recommendData)
                    ActivationReporter.send(
                        "浏览",
                        recommendData.title ?: "", ""
                    )
                }
            }
        }

    }

    /**
     * Hides the keyboard when the search field has focus. It returns false, so the event is never
     * marked as consumed here.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        binding.searchEdit.let {
            if (it.hasFocus()) {
                hideKeyboard(it)
            }
        }
        return false
    }

    /**
     * Rebinds after a refresh. It clears isLoading so evaluation paging can start again, and it
     * rebuilds the banner list in the same order as setupBanner.
     */
    override fun loadContent() {
        // 首页data为空，直接返回
        if (mData.also { it ?: return } == null) return

        isLoading = false
        val bannerData = ArrayList<RecommendBannerData>()
        bannerData.addAll(mData!!.diyFlash ?: emptyList())
        bannerData.addAll(mData!!.recommendFlash ?: emptyList())
        binding.banner.refreshData(bannerData)
        bindHomeData()
        refreshDownloadBadge()
    }

    /**
     * 说明 ：绑定首页数据
     **/
    private fun bindHomeData() {
        // Navigation icons are loaded at 37 dp square, and img_end is shown until each one
        // arrives.
        val size = DensityUtil.dpToPx(context, 37f).toInt()
        val requestOption = RequestOptions().placeholder(R.drawable.img_end).override(size)

        // 绑定小导航栏
        binding.navigationLayout.run {
            // The old items are removed first, so repeated binds do not add duplicate navigation
            // entries. nav is dereferenced without a null check.
            removeAllViews()
            mData!!.nav.forEach { navData ->
                ItemNavigationBinding.inflate(LayoutInflater.from(this@HomeRecommendFragment.context), binding.navigationLayout, true)
                    .navItem
                    .run {
                        Glide.with(this@HomeRecommendFragment)
                            .load(navData.image)
                            .apply(requestOption)
                            .into(NavigationIconTarget(size, this))
                        text = navData.title
                        // Each navigation entry opens its URL as a view intent limited to this
                        // app's package, and then sends a click report with the entry title.
                        setOnClickListener {
                            startActivityForResult(
                                Intent(
                                    Intent.ACTION_VIEW, Uri.parse(
                                        navData.url
                                    )
                                )
                                    .setPackage(context.packageName),
                                11000
                            )
                            ActivationReporter.send(
                                "浏览",
                                "小导航栏",
                                navData.title ?: ""
                            )
                        }
                    }
            }
        }

        // 绑定大导航栏
        binding.navigationGrid.layoutManager = GridLayoutManager(activity, 4)
        // The grid adapter shows the same nav list in four columns.
        binding.navigationGrid.adapter = NavigationAdapter(activity, mData!!.nav)

        // 绑定每日发现
        val todayFind = mData!!.dailyFind
            .run { this ?: emptyList() }
            .firstOrNull()
        if (todayFind != null) {
            Glide.with(binding.dailyFindImage)
                .load(todayFind.image)
                .into(binding.dailyFindImage)
            binding.dailyFindImage.setOnClickListener {
                ActivationReporter.send("浏览", "每日发现", "")
                startActivityForResult(
                    Intent(it.context, DailyFindActivity::class.java),
                    11000
                )
            }
        }

        // 绑定原创资讯
        with(mData!!.news) {
            // At most the first two news entries are bound, and the method stops at once if the
            // list is null or empty.
            if (isNullOrEmpty()) return@with

            val first = get(0)
            Glide.with(binding.newsFirstImage)
                .load(first.image)
                .into(binding.newsFirstImage)
            // Titles are cut to their first 6 characters and subtitles to their first 8. For
            // example, "ABCDEFGHIJ" becomes "ABCDEF". A null title stays null, and a null subtitle
            // becomes an empty string.
            val title1 = first.title.run {
                when {
                    this == null -> this
                    this.length > 6 -> substring(0, 6)
                    else -> this
                }
            }
            val subTitle1 = (first.subtitle ?: "").run {
                when {
                    length > 8 -> substring(0, 8)
                    else -> this
                }
            }
            binding.newsFirstTitle.text = title1
            binding.newsFirstSubtitle.text = subTitle1
            binding.newsFirst.setOnClickListener {
                ActivationReporter.send("浏览", "首页原创推荐", first.title ?: "")
                // The entry's id is converted to a string and passed with its type to
                // NewsNavigator.
                NewsNavigator.open(first.id.toString(), first.type, it.context)
            }
            // The second slot is bound only when there are at least two entries.
            if (size > 1) {
                val second = get(1)
                Glide.with(binding.newsSecondImage)
                    .load(second.image)
                    .into(binding.newsSecondImage)
                val title2 = second.title.run {
                    when {
                        this == null -> this
                        this.length > 6 -> substring(0, 6)
                        else -> this
                    }
                }
                val subTitle2 = (second.subtitle ?: "").run {
                    when {
                        length > 8 -> substring(0, 8)
                        else -> this
                    }
                }
                binding.newsSecondTitle.text = title2
                binding.newsSecondSubtitle.text = subTitle2
                binding.newsSecond.setOnClickListener {
                    ActivationReporter.send("浏览", "首页原创推荐", second.title ?: "")
                    NewsNavigator.open(second.id.toString(), second.type, it.context)
                }
            }

        }

        // 绑定 steam 推荐
        binding.steamLine.apply {
            // With no steam data, the title and the "more" listener keep whatever the earlier bind
            // set.
            val steam = mData!!.steam ?: return@apply
            this.setTitle(steam.title)
            this.setOnMoreClickListener {
                val intent = Intent(context, HomeGameCategoryActivity::class.java)
                // The category id is the url's "id" query parameter, falling back to the whole
                // url. A url whose id parameter is 42 passes "42".
                intent.putExtra("type", HomeGameCategoryActivity.CategoryType.QueryCategoryType(steam.title, Uri.parse(steam.url).getQueryParameter("id") ?: steam.url))
                startActivityForResult(intent, 11000)
                ActivationReporter.send(
                    "浏览",
                    steam.title, ""
                )
            }
        }

        // 绑定 steam 新游
        binding.steamNew.apply {
            // The list is replaced only when steamnew is non-null. Otherwise the earlier list
            // stays.
            if (mData!!.steamnew != null) {
                this.setRecommendDataList(mData!!.steamnew)
            }
        }

        // 绑定热门下载排行榜
        binding.downloadRank.apply {
            // Passes the rank list with its own label. bindRecommendLine hides the line when the
            // list is null.
            bindRecommendLine(this, mData!!.downTop, "热门下载排行榜")
        }

        // 绑定最近热门
        binding.hotRecent.apply {
            bindRecommendLine(this, mData!!.hotPro, "近期热门")
        }

        // 绑定时间线
        mData!!.timeline?.let {
            binding.timeline.setData(it)
        }

        // 绑定评测
        mData!!.evaluation?.let { evaluation ->
            binding.evaluationList.apply {
                // The first bind creates the adapter and stores it for paging. Later binds only
                // replace its items, so the scroll listener keeps working with the same adapter.
                val currentAdapter = adapter as EvaluationAdapter?
                if (currentAdapter == null) {
                    val evaluationList = evaluation as MutableList<HomeData.EvaluationData>
                    val newAdapter = EvaluationAdapter(evaluationList)
                    this@HomeRecommendFragment.evaluationAdapter = newAdapter
                    adapter = newAdapter
                } else {
                    currentAdapter.setItems(evaluation)
                }
            }
        }

        // 每次更新绑定、删除之前动态绑定的数据
        binding.contentLayout.let { layout ->
            val each = layout.iterator()
            // Only views tagged true under rv_item_layout, which are the lines added below, are
            // removed. The static sections in contentLayout stay in place.
            while (each.hasNext()) {
                val view = each.next()
                if (view.getTag(R.id.rv_item_layout) as? Boolean != true)
                    continue
                each.remove()
            }
        }

        // 动态绑定数据
        val margin = DensityUtil.dpToPx(context, 4f).toInt()
        // Builds one tagged line per bottom category that has a non-null list. Each line gets a
        // top margin of four times the 4 dp margin, which is 16 dp.
        mData!!.bottomByType?.forEach { bottomTypeData ->
            if (bottomTypeData.list == null) {
                return@forEach
            }
            // requireContext throws if the fragment is detached while the lines are being built.
            val context = requireContext()
            val line = RecommendLine(context)
                .also {
                    it.setTitle(bottomTypeData.bannerName)
                    bindRecommendLine(it, bottomTypeData.list, bottomTypeData.bannerName)
                    val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    params.topMargin = margin * 4
                    it.layoutParams = params
                    it.setTag(R.id.rv_item_layout, true)
                }
            // Each line is inserted before the last child, so that child stays at the bottom. For
            // example, with 12 children the line goes in at index 11.
            binding.contentLayout.addView(line, binding.contentLayout.childCount - 1)
        }
        // The exit callback is installed before the strip sections are bound, so it is in place
        // before any strip can be clicked.
        setupSharedElementCallback()

        // 绑定海外
        bindRecommendSection(binding.overseas, mData!!.overseas)
        // 绑定编辑推荐
        bindRecommendSection(binding.editorRecommend, mData!!.editorRecommend)
    }

    /**
     * Maps each HomeItemData to a GameItemData and then copies any existing download status onto
     * it before handing the list to the view. A null list only hides the view. The click handlers
     * are set in both cases, and each bind replaces the previous handlers.
     */
    private fun bindRecommendLine(
        view: DownloadStateView,
        gameList: List<HomeItemData>?,
        tag: String?
    ) {
        view.visibility =
            if (gameList == null) View.GONE else View.VISIBLE
        if (gameList != null) {
            view.setData(
                gameList.asSequence()
                    .map(ToGameItemMapper)
                    .map(DownloadStatusMapper)
                    .toList()
            )
        }
        view.setOnItemClickListener(ItemClickHandler(tag, view, this@HomeRecommendFragment))
        view.setOnItemButtonClickListener(ItemButtonHandler(view, this@HomeRecommendFragment))
    }

    /**
     * A null section returns without changes, and a section with no games gets only its title.
     * Otherwise all icons are preloaded at 72 dp with a center crop, 16 dp rounded corners and the
     * RGB_565 format, which uses two bytes per pixel instead of four. No animation is applied.
     */
    private fun bindRecommendSection(
        view: ItemRecommendScrollBinding,
        data: HomeData.HomeRecommendData?
    ) {
        data ?: return
        view.title.text = data.title
        with(data.games) {
            if (isNullOrEmpty()) return@with
            val size = DensityUtil.dpToPx(context, 72f).toInt()
            val radius = DensityUtil.dpToPx(context, 16f).toInt()
            val requestOption = RequestOptions()
                .override(size)
                .centerCrop()
                .transform(RoundedCorners(radius))
                .format(DecodeFormat.PREFER_RGB_565)
                .dontAnimate()
            // A single listener is shared by every load in this section, so it can count them all
            // against the number of games.
            val listener = ScrollPreloadListener(data, view, this@HomeRecommendFragment)
            this.forEach { game ->
                Glide.with(this@HomeRecommendFragment).asBitmap()
                    .load(game.image)
                    .apply(requestOption)
                    .listener(listener)
                    .preload()
            }
        }
    }

    /**
     * Sets the drawable's bounds to size × size before attaching it, because setCompoundDrawables
     * draws with the bounds the drawable already has.
     */
    private class NavigationIconTarget(
        private val size: Int,
        private val textView: TextView
    ) : SimpleTarget<Drawable>() {

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            resource.apply { setBounds(0, 0, size, size) }
            textView.setCompoundDrawables(null, resource, null, null)
        }
    }

    /**
     * Handles the item's button. Without a download URL, it opens the detail page. Otherwise it
     * acts on status: 0 either adds a download task or opens the URL in a view intent, 1 pauses
     * the task, 2 starts it, and 3 or 5 install the task found for the URL. Any other status does
     * nothing.
     */
    private class ItemButtonHandler(
        private val view: DownloadStateView,
        private val recommendFragment: HomeRecommendFragment
    ) : (GameItemData, Int) -> Unit {
        override fun invoke(data: GameItemData, index: Int) {
            if (TextUtils.isEmpty(data.downloadUrl)) {
                DetailPageActivity.launch(
                    view.context,
                    data,
                    "游戏",
                    11000
                )
                return
            }
            when (data.status) {
                0 -> {
                    if (data.isDown) {
                        val resultMsg = DownloadManager.getInstance()
                            .addTask(null, data.toDownloadData())
                        // A non-empty message from addTask is shown as a long toast. An empty
                        // message shows nothing.
                        if (!TextUtils.isEmpty(resultMsg)) {
                            Toast.makeText(view.context, resultMsg, Toast.LENGTH_LONG).show()
                        }
                    } else {
                        if (!data.downloadUrl.isNullOrBlank()) {
                            recommendFragment.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(data.downloadUrl)
                                )
                            )
                        }
                    }
                }
                1 -> {
                    DownloadManager.getInstance().pause(data.downloadUrl)
                }
                2 -> DownloadManager.getInstance().start(data.downloadUrl)
                3,
                5 -> {
                    val downloadData = DownloadManager.getInstance()
                        .findTask(data.downloadUrl)
                    DownloadManager.getInstance()
                        .installApp(recommendFragment.requireActivity(), downloadData)
                }
                else -> {}
            }
        }
    }

    /**
     * An id that is empty or "0" means the item has no detail page. Then a downloadable item is
     * queued, with a report and a toast on an empty result message, or the failure message on a
     * non-empty one. Otherwise a non-blank URL is opened. Any other id logs the item as JSON and
     * opens the detail page with the tag.
     */
    private class ItemClickHandler(
        private val tag: String?,
        private val view: DownloadStateView,
        private val recommendFragment: HomeRecommendFragment
    ) : (GameItemData, Int) -> Unit {
        override fun invoke(data: GameItemData, index: Int) {
            when {
                data.id.isEmpty() || data.id == 0.toString() -> {
                    when {
                        data.isDown -> {
                            val resultMsg = DownloadManager.getInstance()
                                .addTask(null, data.toDownloadData())
                            if (TextUtils.isEmpty(resultMsg)) {
                                ActivationReporter.send("广告", tag ?: "", data.name)
                                Toast.makeText(view.context, "已开始下载", Toast.LENGTH_LONG).show()
                            } else {
                                Toast.makeText(view.context, resultMsg, Toast.LENGTH_LONG).show()
                            }
                        }
                        data.downloadUrl.isNullOrBlank() -> {}
                        else -> {
                            recommendFragment.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(data.downloadUrl)
                                )
                            )
                        }
                    }
                }
                else -> {
                    Log.e("msg", "点击的 ${Gson().toJson(data)}")
                    DetailPageActivity.launch(view.context, data, tag ?: "", 11000)
                }
            }
        }
    }

    /**
     * Changes the item in place and returns the same object. When a task exists for the URL, its
     * downtype becomes the status, and any downtype of 3 or more also sets progress to 1f. For
     * example, a downtype of 3 gives status 3 and progress 1f, while a downtype of 1 gives status
     * 1 and leaves progress unchanged.
     */
    private object DownloadStatusMapper : (GameItemData) -> GameItemData {
        override fun invoke(data: GameItemData): GameItemData {
            val downloadData = DownloadManager.getInstance()
                .findTask(data.downloadUrl)
            if (downloadData != null) {
                if (downloadData.downtype >= 3) {
                    data.progress = 1f
                }
                data.status = downloadData.downtype
            }
            return data
        }
    }

    private object ToGameItemMapper : (HomeItemData) -> GameItemData {
        override fun invoke(data: HomeItemData): GameItemData {
            return data.toGameItemData()
        }
    }

    private class EvaluationSpacingDecoration(
        private val space: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Gaps go on the left, right and bottom of each item, with none on top, so adjacent
            // cards are separated by one bottom gap.
            outRect.set(space, 0, space, space)
        }
    }
}
