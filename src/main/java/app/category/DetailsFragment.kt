/*
 * Fills a game detail page section: a horizontal screenshot strip, an HTML introduction that can
 * be expanded and whose inline images open a preview, related-tag pages of game cards under a tab
 * indicator, other-version labels and a recommendation row. The fragment is first inflated at a
 * fixed height taken from its arguments. loadContent then runs runInitialization on an IO
 * coroutine, waits for it and calls onInitialized, which switches the view to WRAP_CONTENT and
 * builds the sections. The introduction is parsed off the main thread and posted back twice, first
 * as plain text and then with images and click spans. The tag indicator and the related pager are
 * built from the same tags, filtered the same way, so that title and page indices line up.
 */
package app.category

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import app.analytics.ApiUrls
import app.base.BaseHomeLateInitFragment
import app.list.GameCardAdapter
import app.list.ScreenshotAdapter
import app.ui.CommentItemDecoration
import app.util.DensityUtil
import app.util.ScreenUtil

import com.jaldevex.install.data.GameDetailData
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.ui.home.ShowScreenshotActivity
import com.jaldevex.install.widget.RecommendLine
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.gardevel.tool.R

import kotlinx.coroutines.Dispatchers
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
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

import java.net.URL
import java.util.concurrent.CountDownLatch

class DetailsFragment: BaseHomeLateInitFragment() {

    /**
     * One GameCardAdapter per related-tag page, appended in page order by setupRelatedPager.
     */
    private val cardAdapters = mutableListOf<GameCardAdapter>()
    /**
     * Pixel sizes computed in onInitialized before any grid is set up; they stay zero until then.
     */
    private var screenContentWidth = 0
    private var itemSpacing = 0F
    private var itemWidth = 0F

    /**
     * Both are read once, when the fragment instance is constructed rather than when its view is
     * created, from DetailPageActivity.
     */
    private val gameItem = DetailPageActivity.requireItemData()
    private val detail = DetailPageActivity.requireDetailData()

    /**
     * A single callback shared by every GIF in the introduction; each new GIF frame reaches it
     * through invalidateDrawable.
     */
    private val drawableCallback = IntroDrawableCallback(this)

    /**
     * Redraws the introduction TextView when a GIF asks for a new frame. It holds the fragment
     * rather than a view, so it looks up the current view each time and does nothing once the
     * fragment has none.
     */
    class IntroDrawableCallback(private val fragment: DetailsFragment) : Drawable.Callback {
        override fun invalidateDrawable(who: Drawable) {
            val tvIntro = fragment.view?.findViewById<TextView>(R.id.tv_detailed_introduction) ?: return
            val maxLines = tvIntro.maxLines
            // While the text is collapsed and longer than its line limit, frames are not redrawn:
            // maxLines 3 with lineCount 10 returns here. After expanding, maxLines is
            // Int.MAX_VALUE and every frame invalidates.
            if (tvIntro.lineCount > maxLines && maxLines != Int.MAX_VALUE) return
            tvIntro.invalidate()
        }

        override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {}
        override fun unscheduleDrawable(who: Drawable, what: Runnable) {}
    }

    /**
     * Inflates without attaching and forces the root height to the value from newInstance, or 0
     * when no argument was stored. The page keeps that placeholder height until onInitialized
     * switches it to WRAP_CONTENT.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val height = arguments?.getInt("ARGUMENT_NOT_INIT_HEIGHT") ?: 0
        val view = inflater.inflate(R.layout.fragment_details, container, false)
        view.layoutParams = view.layoutParams.apply {
            this@apply.height = height
        }
        return view
    }

    /**
     * Builds the sections once data is loaded; loadContent calls it after runInitialization
     * finishes. It returns at once if the hosting activity is finishing, and the cast expects the
     * host to be a DetailPageActivity.
     */
    override fun onInitialized() {
        val activity = activity as DetailPageActivity
        if (activity.isFinishing) return

        // Content width is the screen width minus 24dp, and four cards plus five gaps fill it. For
        // a 1080px screen at density 3: 1080 - 72 = 1008, spacing 36, item width (1008 - 180) / 4
        // = 207.
        screenContentWidth = ScreenUtil.getScreenWidth(context) - DensityUtil.dpToPx(context, 24f).toInt()
        itemSpacing = DensityUtil.dpToPx(context, 12f)
        itemWidth = (screenContentWidth - itemSpacing * 5) / 4f

        // Replaces the fixed placeholder height set in onCreateView so the page can grow to its
        // content.
        view?.apply {
            layoutParams = layoutParams.apply {
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        // 展示截图部分
        val rvScreenshot = requireView().findViewById<RecyclerView>(R.id.rv_screenshot)
        val cutPics = detail.gameInfo?.cutpics

        // With no screenshot list, the RecyclerView gets no layout manager or adapter. Tapping a
        // shot opens the viewer at that index in the same list.
        if (cutPics != null) {
            rvScreenshot.layoutManager = LinearLayoutManager(rvScreenshot.context, LinearLayoutManager.HORIZONTAL, false)
            rvScreenshot.adapter = ScreenshotAdapter(cutPics) { _, index ->
                // 查看大图
                ShowScreenshotActivity.start(rvScreenshot.context, cutPics, index)
            }
            rvScreenshot.addItemDecoration(
                CommentItemDecoration(
                    DensityUtil.dpToPx(rvScreenshot.context, 4f).toInt(),
                    1,
                    false
                )
            )
        }

        val tvIntro = requireView().findViewById<TextView>(R.id.tv_detailed_introduction)

        // Parsing and image fetching run on an IO thread because the ImageGetter below blocks on
        // network reads and on a latch. Every change to tvIntro is therefore posted back to its UI
        // thread.
        getScope().launch(Dispatchers.IO) {
            // Html.fromHtml calls this once per img tag, passing its src. It returns a drawable
            // with bounds set, or null when loading throws or the GIF yields nothing.
            val getter = Html.ImageGetter {
                try {
                    if (it.contains(".gif")) {
                        // gif: wait for Glide to decode it, then keep it animating through drawableCallback
                        val latch = CountDownLatch(1)
                        var gifDrawable: GifDrawable? = null
                        // Glide reports through this listener while the current thread waits on
                        // the latch; both callbacks count it down, so await returns after either
                        // outcome.
                        Glide.with(tvIntro.context).asGif().load(it).listener(object : RequestListener<GifDrawable> {
                            override fun onLoadFailed(
                                e: GlideException?,
                                model: Any?,
                                target: Target<GifDrawable>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                latch.countDown()
                                // Returning false leaves failure handling to Glide's normal path;
                                // gifDrawable stays null.
                                return false
                            }

                            override fun onResourceReady(
                                resource: GifDrawable?,
                                model: Any?,
                                target: Target<GifDrawable>?,
                                dataSource: DataSource?,
                                isFirstResource: Boolean
                            ): Boolean {
                                if (resource != null) {
                                    resource.bounds = Rect(0, 0, resource.intrinsicWidth, resource.intrinsicHeight)
                                    resource.callback = drawableCallback
                                    // Drawn at intrinsic size; a loop count of -1 repeats the
                                    // animation indefinitely, and the shared callback lets each
                                    // frame trigger a redraw.
                                    resource.setLoopCount(-1)
                                    gifDrawable = resource
                                    resource.start()
                                }
                                latch.countDown()
                                // Returning true marks the resource as handled, so Glide does not
                                // also hand it to the submitted target.
                                return true
                            }
                        }).submit()
                        // Blocks this IO worker until the listener fires; gifDrawable is null if
                        // loading failed.
                        latch.await()
                        gifDrawable
                    } else {
                        // 静态图
                        URL(it).openStream().use { imageStream ->
                            Drawable.createFromResourceStream(tvIntro.resources, null, imageStream, "src").apply {
                                // Scales the image to the TextView's current width and keeps its
                                // aspect ratio: an 800x400 image in a 1000px-wide view gets bounds
                                // 1000x500. If the view has no width yet, the bounds are empty.
                                val ratio = intrinsicWidth.toFloat() / intrinsicHeight.toFloat()
                                val width = tvIntro.width
                                setBounds(0, 0, width, (width / ratio).toInt())
                            }
                        }
                    }
                } catch (e: Exception) {
                    null
                }
            }

            // Missing content becomes empty text, so both parses below still run.
            val contentText = detail.gameInfo?.content ?: ""

            // The image-free parse is shown first so the text appears before any image download
            // completes.
            val textRegular = Html.fromHtml(contentText)
            tvIntro.post {
                tvIntro.text = textRegular
            }

            // This second parse calls the getter for each image, so it returns only after every
            // image has been fetched or has failed.
            val textWithImages = Html.fromHtml(contentText, getter, null)

            // Only a SpannableStringBuilder can take new spans; otherwise the images are shown
            // without click handling.
            if (textWithImages is SpannableStringBuilder) {
                val imgSrcList = arrayListOf<String>()
                // Each image with a non-empty source becomes clickable. Every image adds its
                // source to the same list and opens the preview at its own index in that list.
                textWithImages.getSpans(0, textWithImages.length, ImageSpan::class.java).forEach {
                    val start = textWithImages.getSpanStart(it);
                    val end = textWithImages.getSpanEnd(it)
                    if (start == -1 || end == -1) {
                        return@forEach
                    }
                    if (!it.source.isNullOrEmpty()) {
                        // index is read before add, so it is this image's position in imgSrcList:
                        // with sources a, b, c, the second image opens the preview at 1 of [a, b,
                        // c].
                        val index = imgSrcList.size
                        imgSrcList.add(it.source!!)
                        // The click span covers the same range as the image span, so tapping the
                        // image triggers it.
                        textWithImages.setSpan(object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                // 预览图片
                                ShowScreenshotActivity.start(tvIntro.context, imgSrcList, index)
                            }
                        }, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                }
            }

            // LinkMovementMethod routes taps to ClickableSpans; without it the images would not
            // respond.
            tvIntro.post {
                tvIntro.movementMethod = LinkMovementMethod.getInstance()
                tvIntro.text = textWithImages
            }
        }

        var expand = false

        // The introduction starts collapsed at three lines; expand is captured by the click
        // listener and keeps the state across clicks.
        tvIntro.maxLines = 3

        val downDrawable = tvIntro.resources.getDrawable(R.drawable.ic_arrow_down)
        val upDrawable = tvIntro.resources.getDrawable(R.drawable.ic_arrow_up)

        val tvExpand = requireView().findViewById<TextView>(R.id.tv_detailed_introduction_expand)

        tvExpand.setOnClickListener {
            expand = !expand

            // The current end drawable's bounds are reused because setCompoundDrawablesRelative
            // draws each drawable with the bounds it already has. This keeps the swapped arrow at
            // the same size and position.
            val bounds = tvExpand.compoundDrawablesRelative[2].bounds

            if (expand) {
                tvIntro.maxLines = Int.MAX_VALUE
                tvExpand.text = "折叠"
                upDrawable.bounds = bounds
                tvExpand.setCompoundDrawablesRelative(null, null, upDrawable, null)
            } else {
                tvIntro.maxLines = 3
                tvExpand.text = "展开"
                downDrawable.bounds = bounds
                tvExpand.setCompoundDrawablesRelative(null, null, downDrawable, null)
            }
        }

        // Passes a text holding the game's name and the app page URL built from the current item's
        // id, separated by a line that holds only a tab.
        DetailPageActivity.setPendingGameId(
            "名称：${gameItem.name}\n\t\n\n" +
                    "地址：${ApiUrls.appPageUrl(DetailPageActivity.requireItemData().id)}")

        val tags = detail.tagRelated
        val hasTags = !tags.isNullOrEmpty()
        // The pager is built before the indicator, which then binds to it. With no tags, the
        // divider, indicator and pager are all hidden.
        if (hasTags) {
            setupRelatedPager()
            setupTagIndicator()
        } else {
            requireView().findViewById<ImageView>(R.id.iv_divider).visibility = View.GONE
            requireView().findViewById<FrameLayout>(R.id.mi_related_collections).visibility = View.GONE
            requireView().findViewById<ViewPager>(R.id.vp_related_collections).visibility = View.GONE
        }

        // Only null hides the title; an empty list keeps it visible with no labels below.
        if (detail.otherVersion == null) {
            requireView().findViewById<TextView>(R.id.tv_other_versions_title).visibility = View.GONE
        } else {
            // Each version becomes one label, appended to ll_other_versions in list order.
            detail.otherVersion?.forEach {
                    val linearLayoutOtherVersions = requireView().findViewById<LinearLayout>(R.id.ll_other_versions)
                    linearLayoutOtherVersions.addView(createVersionView(it))
            }
        }

        val recommendedData = detail.recommend
        if (recommendedData == null) {
            requireView().findViewById<RelativeLayout>(R.id.rl_recommend).visibility = View.GONE
        } else {
            // Recommended entries are converted to GameItemData before display. A tap opens that
            // game's detail page unless the activity is finishing at that moment.
            requireView().findViewById<RecommendLine>(R.id.rl_recommend).apply {
                setData(recommendedData.map {
                    it.toGameItemData()
                })
            }.setOnItemClickListener { gameItemData, _, _ ->
                 if (!activity.isFinishing) {
                     DetailPageActivity.launch(activity, gameItemData, "游戏内页")
                 }
            }
        }
    }

    /**
     * Builds a standalone label view showing the version's title; tapping it opens that version's
     * detail page. It uses the fragment's context, so it expects the fragment to still be attached
     * when tapped.
     */
    private fun createVersionView(version: GameDetailData.OtherVersion): View {
        val versionView = View.inflate(context, R.layout.layout_game_label, null)
        val gameName = versionView.findViewById<TextView>(R.id.tv_name)
        gameName.text = version.title

        versionView.setOnClickListener {
            DetailPageActivity.launch(
                context!!,
                version.toGameItemData(),
                "游戏内页"
            )
        }

        return versionView
    }


    private fun setupTagIndicator() {
        // Tags whose games list is null are dropped here, as setupRelatedPager drops them, so
        // title i belongs to page i.
        val tags = detail.tagRelated?.filter { it.games != null }?.map {
            it.name
        } ?: return

        val commonNavigator = CommonNavigator(context)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = tags.size
            override fun getIndicator(context: Context?): IPagerIndicator {
                return LinePagerIndicator(context).apply {
                    // The underline has a fixed 16dp width and 4dp height rather than following
                    // the title width.
                    mode = LinePagerIndicator.MODE_EXACTLY
                    lineWidth = DensityUtil.dpToPx(context, 16f)
                    lineHeight = DensityUtil.dpToPx(context, 4f)
                    roundRadius = 30f
                    setColors(resources.getColor(R.color.main_white_day_night))
                }
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                return object: ColorTransitionPagerTitleView(context) {
                    /**
                     * Titles turn bold while selected and return to normal when left, on top of
                     * the colour transition between the two colours set below.
                     */
                    override fun onEnter(index: Int, totalCount: Int, percent: Float, leftToRight: Boolean) {
                        super.onEnter(index, totalCount, percent, leftToRight)
                        this.paint.isFakeBoldText = true
                    }

                    override fun onLeave(index: Int, totalCount: Int, percent: Float, leftToRight: Boolean) {
                        super.onLeave(index, totalCount, percent, leftToRight)
                        this.paint.isFakeBoldText = false
                    }
                }.apply {
                    normalColor = resources.getColor(R.color.black_questionable)
                    selectedColor = resources.getColor(R.color.black_main)
                    text = tags[index]
                    textSize = 16f
                    // Tapping a title moves the pager to the page with the same index.
                    setOnClickListener {
                        requireView().findViewById<ViewPager>(R.id.vp_related_collections).currentItem = index
                    }
                }
            }
        }


        val magicIndicator = requireView().findViewById<MagicIndicator>(R.id.mi_related_collections)
        magicIndicator.navigator = commonNavigator
        // ViewPagerHelper.bind keeps the indicator in step with swipes on the pager.
        ViewPagerHelper.bind(magicIndicator, requireView().findViewById(R.id.vp_related_collections))

        // 这里给文字之间加距离
        val container = commonNavigator.titleContainer
        val itemCount = container.childCount
        val marginValue = UIUtil.dip2px(context, 8.0)
        // This loop runs after the navigator is assigned to the indicator, because that is when
        // the title container gets its children. Each title here is a
        // ColorTransitionPagerTitleView, a SimplePagerTitleView, so each gets an 8dp right margin.
        for (i in 0 until itemCount) {
            val child = commonNavigator.titleContainer.getChildAt(i)
            if (child is SimplePagerTitleView) {
                val params = child.layoutParams as ViewGroup.MarginLayoutParams
                params.rightMargin = marginValue
                child.layoutParams = params
            }
        }
    }

    /**
     * Builds one grid page per tag that has games, keeps each page's adapter in cardAdapters and
     * installs a pager over these prebuilt views. It is only called when tagRelated is non-empty.
     */
    private fun setupRelatedPager() {
        val views = arrayListOf<View>()
        detail.tagRelated!!.forEach {
            // A tag without games is skipped; setupTagIndicator leaves it out as well, so tag and
            // page indices stay matched.
            val list = (it.games ?: return@forEach).map { game -> game.toGameItemData() }

            val recyclerView = RecyclerView(context!!)
            recyclerView.layoutParams = ViewPager.LayoutParams()

            setupGridLayout(recyclerView)

            cardAdapters.add(GameCardAdapter(
                list,
                DensityUtil.dpToPx(recyclerView.context, 18f).toInt(),
                itemWidth.toInt()
            ).apply {
                setItemClickListener(object : (GameItemData, Int) -> Unit {
                    override fun invoke(gameItemData: GameItemData, pos: Int) {
                            activity?.let {
                                DetailPageActivity.launch(it,
                                    gameItemData,
                                    "游戏内页"
                                )
                            }
                    }
                })
            })

            // cardAdapters.last() is the adapter just added for this tag.
            recyclerView.adapter = cardAdapters.last()
            views.add(recyclerView)
        }

        val pager = requireView().findViewById<ViewPager>(R.id.vp_related_collections)
        // Pages are created once, up front. instantiateItem only attaches the stored view and
        // destroyItem detaches it, and a page is identified by that view object itself.
        pager.adapter = object : PagerAdapter() {
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(views[position])
            }

            override fun getCount(): Int = views.size

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(views[position])
                return views[position]
            }

            override fun isViewFromObject(view: View, `object`: Any): Boolean {
                return view == `object`
            }
        }
        // Only page selection is handled: each selection resizes the pager to the selected page's
        // height.
        pager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                updatePagerHeight(pager, views, position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // Sizes the pager for the first page before any selection event arrives.
        updatePagerHeight(pager, views, 0)
    }


    /**
     * Measures the chosen page without limits and sets the pager's height to the result, so the
     * pager grows or shrinks with the selected page instead of keeping one height for all pages.
     */
    private fun updatePagerHeight(
        pager: ViewPager,
        views: List<View>,
        position: Int
    ) {
        // UNSPECIFIED for both dimensions lets the RecyclerView report the full height of all its
        // rows.
        views[position].measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        val curHeight = views[position].measuredHeight
        pager.layoutParams = pager.layoutParams.apply {
            height = curHeight
        }
    }


    /**
     * Four columns. The horizontal padding works out to 3 × itemSpacing / 6, half a spacing on
     * each side; with the numbers above, (207 × 4 + 36 × 8 - 1008) / 6 = 108 / 6 = 18.
     */
    private fun setupGridLayout(recyclerView: RecyclerView) {
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 4, RecyclerView.VERTICAL, false)

        recyclerView.setPadding(
            ((itemWidth * 4 + itemSpacing * 8 - screenContentWidth) / 6).toInt(), 0,
            ((itemWidth * 4 + itemSpacing * 8 - screenContentWidth) / 6).toInt(), 0)
    }

    override fun onUserVisibilityChanged(isVisibleToUser: Boolean) {
        // The details page holds no banner, so showing or hiding it starts nothing.
    }

    /**
     * runInitialization runs on IO, and join waits for it, so onInitialized is called back in the
     * outer coroutine only after initialization has completed.
     */
    override fun loadContent() {
        getScope().launch {
            val job = launch(Dispatchers.IO) {
                runInitialization()
            }
            job.join()
            onInitialized()
        }
    }

    companion object Factory {
        /**
         * Stores the placeholder height under the key that onCreateView reads.
         */
        fun newInstance(height: Int) = DetailsFragment().apply {
            arguments = Bundle().apply {
                putInt("ARGUMENT_NOT_INIT_HEIGHT", height)
            }
        }
    }

}
