/*
 * Builds the game home screen. Initialization fetches banner items and the first page of the first
 * list. onInitialized then turns them into an auto-playing banner, three child list pages in a
 * ViewPager and a tab strip bound to that pager. If either piece of data is missing after loading,
 * a retry button is shown instead of the content. Child pages load lazily: the first through a
 * posted call, the others when selected. Download events sent to this fragment are relayed to each
 * child page through the shared fragments array, which the pager adapter keeps pointed at the
 * instances it actually shows.
 */
package app.category

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import app.analytics.ActivationReporter
import app.base.BaseHomeLateInitFragment
import app.download.DownloadStatusListener
import app.util.DensityUtil
import app.util.ImageLoadHelper
import app.util.ReflectUtils
import com.jaldevex.install.data.HomeItemData
import com.jaldevex.install.data.RankItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.widget.CornerImageView
import com.bumptech.glide.Glide
import com.gardevel.tool.R
import com.zhpan.bannerview.BannerViewPager
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder
import com.zhpan.bannerview.constants.IndicatorGravity
import com.zhpan.indicator.enums.IndicatorSlideMode
import com.zhpan.indicator.enums.IndicatorStyle

open class HomeGameFragment : BaseHomeLateInitFragment() {

    /**
     * The relay listener is set at construction, so events can arrive before onInitialized has
     * built any child page.
     */
    init {
        // Forward download events to every child list fragment
        downloadListener = object : DownloadStatusListener {
            override fun onStart(url: String) {
                // Until createFragments runs, the array is unset and the event is dropped.
                // Children whose own listener is null are skipped. The other three callbacks
                // follow the same pattern.
                if (this@HomeGameFragment::fragments.isInitialized)
                    for (f in fragments) {
                        if (f.downloadListener != null)
                        f.downloadListener!!.onStart(url)
                    }
            }

            override fun onPause(url: String) {
                if (this@HomeGameFragment::fragments.isInitialized)
                for (f in fragments) {
                    if (f.downloadListener != null)
                    f.downloadListener!!.onPause(url)
                }
            }

            override fun onProgress(url: String, downloadBytes: Long, progress: Float) {
                if (this@HomeGameFragment::fragments.isInitialized)
                for (f in fragments) {
                    if (f.downloadListener != null)
                    f.downloadListener!!.onProgress(url, downloadBytes, progress)
                }
            }

            override fun onFinish(url: String, filePath: String) {
                if (this@HomeGameFragment::fragments.isInitialized)
                for (f in fragments) {
                    if (f.downloadListener != null)
                    f.downloadListener!!.onFinish(url, filePath)
                }
            }
        }
    }
    
    /**
     * The fields are assigned only when the call reports success and both flash and list are
     * present, and always as a pair. A failed or partial response therefore leaves them
     * uninitialized, which onInitialized treats as failure.
     */
    private fun loadGameData(){
        val flashResult = InstallerApi.getGamePageList("game", "pro", 1);
        if (flashResult.status && flashResult.data?.flash != null && flashResult.data?.list != null){
            flashData = flashResult.data!!.flash;
            firstPageData = flashResult.data!!.list;
        }
    }

    /**
     * Banner items and the first list page. They are lateinit with no fallback, so isInitialized
     * is the only success signal.
     */
    lateinit var flashData: List<HomeItemData>;
    lateinit var firstPageData: List<RankItemData>;

    /**
     * Index order matches the tab titles. Entries may be replaced by restored instances through
     * the pager adapter.
     */
    lateinit var fragments: Array<HomeGameListFragment>;

    /**
     * A tab title that turns bold while its tab is being entered and drops bold when it is left,
     * on top of the parent's colour fade.
     */
    internal class TabTitleView(context: Context?) :
            ColorTransitionPagerTitleView(context) {
        override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
            super.onEnter(index, totalCount, enterPercent, leftToRight)
            paint!!.isFakeBoldText = true
        }

        override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
            super.onLeave(index, totalCount, leavePercent, leftToRight)
            paint!!.isFakeBoldText = false
        }
    }

    /**
     * Needs the inflated view and flashData. All banner settings are applied before create builds
     * the pages from flashData.
     */
    fun setupBanner(){
        val bannerAdapter = GameBannerAdapter()
        val space = DensityUtil.dpToPx(context, 9f)
        val pager = requireView().findViewById<BannerViewPager<HomeItemData, BannerViewHolder>>(R.id.bv_top);
        pager.setAdapter(bannerAdapter);
        pager.apply {
            setAutoPlay(true)
            // Ties auto-play to this fragment's lifecycle.
            setLifecycleRegistry(lifecycle)
            setPageMargin(space.toInt())
            setRevealWidth(0)
            setIndicatorStyle(IndicatorStyle.CIRCLE)
            setIndicatorSliderGap(DensityUtil.dpToPx(context, 4f).toInt())
            setIndicatorMargin(0, 0, 0, DensityUtil.dpToPx(context, 8f).toInt())
            setIndicatorSlideMode(IndicatorSlideMode.SMOOTH)
            setIndicatorSliderRadius(
                DensityUtil.dpToPx(context, 4f).toInt(),
                DensityUtil.dpToPx(context, 4f).toInt()
            )
            setIndicatorSliderColor(
                resources.getColor(R.color.gray_v2_80),
                resources.getColor(R.color.red_v2)
            )
            setIndicatorGravity(
                IndicatorGravity.CENTER
            )
            // Auto-advances every 5000 ms.
            setInterval(5000)
            setScrollDuration(0)
        }

        pager.create(flashData)
        // Reads the banner's private indicator field by reflection. When the lookup yields a View,
        // it gets a rounded background and padding four times wider than tall, for example 6 px
        // vertical and 24 px horizontal at density 3.
        val mIndicatorView = ReflectUtils.getFieldValue<Any>(pager, "mIndicatorView");
        if(mIndicatorView != null) {
            val padding = (DensityUtil.dpToPx(pager.context, 2f).toInt())
            if(mIndicatorView is View) {
                mIndicatorView.setPadding(padding*4, padding, padding*4, padding);
                mIndicatorView.setBackgroundResource(R.drawable.shape_ffffff_20_corner60);
            }
        }
        
        // Sets the height to a 345:175 ratio of the screen width minus the side margins and twice
        // the page margin. Example: a 1080 px width, no margins and a space of 27 px give (1080 -
        // 54) / 345 * 175 ≈ 520 px. Skipped when detached from an activity.
        val parentActivity = activity;
        if (parentActivity != null) {
            val outMetrics = DisplayMetrics()
            parentActivity.windowManager.defaultDisplay.getMetrics(outMetrics)
            pager.layoutParams.height = ((outMetrics.widthPixels - (((pager.layoutParams as ViewGroup.MarginLayoutParams).leftMargin +
                    (pager.layoutParams as ViewGroup.MarginLayoutParams).rightMargin) + (space * 2))) /
                    345 * 175).toInt()
        }
    }
    
    /**
     * Open for subclasses. The first page receives the already fetched first page; the others
     * start empty. Keep one entry per tab title in setupTabs, since the tabs and the pager share
     * positions.
     */
    open fun createFragments(){
        fragments = arrayOf(
            HomeGameListFragment.newInstance("game", "pro", firstPageData.toTypedArray()),
            HomeGameListFragment.newInstance("game", "new"),
            HomeGameListFragment.newInstance("game", "hot"),
        )
    }
    
    /**
     * Builds a three-tab strip whose clicks move the vp_game pager, then binds the indicator to
     * that pager so that scrolling updates the selected tab.
     */
    fun setupTabs(){
        val titles = arrayOf("推荐", "最新", "最热");
        val normalColor = resources.getColor(R.color.gray_v2);
        val selectedColor = resources.getColor(R.color.black);
        val commonNavigator = CommonNavigator(context)
        commonNavigator.adapter = object : CommonNavigatorAdapter(){
            override fun getCount(): Int {
                return titles.size;
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                // A fixed-width rounded line under the selected title, 16 by 4 dp.
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.setLineWidth(DensityUtil.dpToPx(context, 16f))
                indicator.setLineHeight(DensityUtil.dpToPx(context, 4f))
                indicator.roundRadius = 30f
                indicator.setColors(indicator.resources.getColor(2131034187))
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val padding = UIUtil.dip2px(context, 12.0)
                val commonPagerTitleView = TabTitleView(context)
                commonPagerTitleView.normalColor = normalColor
                commonPagerTitleView.selectedColor = selectedColor
                commonPagerTitleView.text = titles[index]
                commonPagerTitleView.textSize = 14f
                commonPagerTitleView.setPadding(padding, 0, padding, 0)
                commonPagerTitleView.setOnClickListener {
                    val pager = requireView().findViewById<ViewPager>(R.id.vp_game);
                    pager.setCurrentItem(index);
                }
                return commonPagerTitleView
            }
        }
        val magicIndicator = requireView().findViewById<MagicIndicator>(R.id.mi_game_navigator)
        magicIndicator.navigator = commonNavigator
        ViewPagerHelper.bind(
            requireView().findViewById<MagicIndicator>(R.id.mi_game_navigator),
            requireView().findViewById<ViewPager>(R.id.vp_game)
        );
    }

    override fun loadContent() {}

    /**
     * The data fetch for the initialization hook. It only fills fields; all view work waits for
     * onInitialized.
     */
    override suspend fun runInitialization() {
        loadGameData()
    }

    override fun onInitialized() {
        if (!this::flashData.isInitialized || !this::firstPageData.isInitialized) {
            showRetryButton()
            return;
        }

        setupBanner()
        createFragments()

        // The adapter reads the fragments array, so createFragments must run first.
        requireView().findViewById<ViewPager>(R.id.vp_game).adapter = createPagerAdapter()
        requireView().findViewById<ViewPager>(R.id.vp_game)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Each selection triggers initialize on the page at that position.
                override fun onPageSelected(position: Int) {
                    fragments[position].initialize();
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        // onPageSelected does not fire for the page shown first, so page 0 is initialized
        // separately. The call is posted so it runs after the pager's queued work.
        requireView().findViewById<ViewPager>(R.id.vp_game).post {
            fragments[0].initialize()
        }
        setupTabs()

        refresh()
    }

    fun refresh(){

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_homegame, container, false)
    }

    /**
     * Reports a browse event with fixed labels.
     */
    override fun onInitComplete() {
        ActivationReporter.send("浏览", "游戏", "游戏")
    }

    override fun onUserVisibilityChanged(visible: Boolean) {
        if (visible)
            refresh()
    }

    /**
     * Inflates game_banner for each page and hands binding to BannerViewHolder.
     */
    private class GameBannerAdapter : BaseBannerAdapter<HomeItemData, BannerViewHolder>() {
        override fun getLayoutId(viewType: Int): Int {
            return R.layout.game_banner
        }

        override fun createViewHolder(parent: ViewGroup, itemView: View, viewType: Int): BannerViewHolder {
            return BannerViewHolder(itemView)
        }

        override fun onBind(holder: BannerViewHolder, data: HomeItemData, position: Int, pageSize: Int) {
            holder.bind(data, position, pageSize)
        }
    }

    // 创建一个继承 RecyclerView.ViewHolder 的 ViewHolder
    class BannerViewHolder(itemView: View) :
        BaseViewHolder<HomeItemData>(itemView) {
        /**
         * Loads the item's image with Glide into a target built by ImageLoadHelper. On click,
         * opens the detail page for the item, converted with toGameItemData.
         */
        fun bind(data: HomeItemData, position: Int, pageSize: Int) {
            val rootView = itemView.findViewById<CornerImageView>(R.id.banner)
            Glide.with(rootView)
                .load(data.image)
                .into(ImageLoadHelper.createTarget(rootView, 2131492897));
            itemView.setOnClickListener {
                DetailPageActivity.launch(
                    itemView.context,
                    data.toGameItemData(),
                    "游戏",
                    11000,
                )
            }
        }
    }

    fun createPagerAdapter(): androidx.fragment.app.FragmentPagerAdapter {
        // Only the current page is resumed; the other pages stay at most started. getItem runs
        // only for positions with no existing fragment in childFragmentManager.
        return (object : androidx.fragment.app.FragmentPagerAdapter(childFragmentManager, androidx.fragment.app.FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return fragments.size
            }

            override fun getItem(position: Int): androidx.fragment.app.Fragment {
                return fragments[position]
            }

            // A page the manager restored after recreation takes the new instance's place, so
            // loads and download events reach the page that is shown.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                return super.instantiateItem(container, position).also { fragments[position] = it as HomeGameListFragment }
            }
        })
    }
}
