/*
 * Sets up the recommend tab of the home screen from the home data held in HomeCache: a banner of
 * flash items, three fixed recommendation lines, and extra lines built from bottomByType.
 * runInitialization copies the cached data into mData, and onInitialized shows a retry button
 * unless mData is set. Otherwise it builds the banner, wires pull-to-refresh and fills the lines.
 * A refresh reruns runInitialization on a background dispatcher, waits for it, then calls
 * loadContent, which reads the cache again and rebinds the banner and lines. Tapping an item
 * either queues a download or opens the detail page.
 */
package app.category

import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.view.iterator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.analytics.ActivationReporter
import app.base.BaseHomeLateInitFragment
import app.store.core.data.download.DownloadManager
import app.util.DensityUtil
import app.util.ImageLoadHelper
import app.util.ReflectUtils
import com.jaldevex.install.data.HomeData
import com.jaldevex.install.data.HomeItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.widget.CornerImageView
import com.jaldevex.install.widget.RecommendLine
import com.gardevel.tool.R
import com.zhpan.bannerview.BannerViewPager
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder
import com.zhpan.bannerview.constants.IndicatorGravity
import com.zhpan.indicator.enums.IndicatorSlideMode
import com.zhpan.indicator.enums.IndicatorStyle
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RecommendFragment : BaseHomeLateInitFragment() {

	/**
	 * Set only from HomeCache. It stays uninitialized until the recommend page is cached, so
	 * onInitialized checks isInitialized before anything reads it.
	 */
	private lateinit var mData: HomeData

	/**
	 * Loads the item image with Glide into a target that shows a loading placeholder. A tap opens
	 * the detail page with the item converted by toGameItemData.
	 */
	class BannerViewHolder(itemView: View) : BaseViewHolder<HomeItemData>(itemView) {
		override fun bindData(data: HomeItemData, position: Int, pageSize: Int) {
			val imageViewCover = findView<CornerImageView>(R.id.iv_cover)
			Glide.with(imageViewCover).load(data.image)
				.into(ImageLoadHelper.createTarget(imageViewCover, R.mipmap.home_horizontal_pic_loading))
			itemView.setOnClickListener {
				DetailPageActivity.launch(itemView.context, data.toGameItemData(), "游戏", 11000)
			}
		}
	}

	/**
	 * Only creates holders over item_home_banner and forwards each bind to
	 * BannerViewHolder.bindData.
	 */
	class BannerAdapter() : BaseBannerAdapter<HomeItemData, BannerViewHolder>() {
		override fun createViewHolder(parent: ViewGroup, itemView: View, viewType: Int): BannerViewHolder {
			return BannerViewHolder(itemView)
		}

		override fun onBind(holder: BannerViewHolder, data: HomeItemData, position: Int, pageSize: Int) {
			holder.bindData(data, position, pageSize)
		}

		override fun getLayoutId(i: Int): Int = R.layout.item_home_banner
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.fragment_home_recommend, container, false)
	}

	/**
	 * Assigns mData only when the recommend page is cached; otherwise any earlier value is kept.
	 */
	override suspend fun runInitialization() {
		if (HomeCache.isCached(HomeCache.PageType.RECOMMEND)) {
			mData = HomeCache.cachedHome!!
		}
	}

	override fun onInitialized() {
		// Stops when the fragment has no context or its activity is finishing, because the steps
		// below need live views.
		val ctx = context ?: return
		if (activity?.isFinishing == true) return

		if (!::mData.isInitialized) {
			showRetryButton()
			return
		}

		val fl = FrameLayout(ctx)
		val params = LinearLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.MATCH_PARENT
		)
		params.topMargin = DensityUtil.dpToPx(ctx, 12f).toInt()
		fl.layoutParams = params

		// Runs after the isInitialized check because initBanner passes mData.flash to create.
		initBanner()

		requireView().findViewById<SwipeRefreshLayout>(R.id.srl_body).setOnRefreshListener {
			// The background job is joined before any view is touched. The finishing check is
			// repeated because the activity may have closed while waiting.
			getScope().launch {
				val job = launch(Dispatchers.Default) { runInitialization() }
				job.join()
				if (activity?.isFinishing == true) return@launch
				val srl = requireView().findViewById<SwipeRefreshLayout>(R.id.srl_body)
				srl.isRefreshing = false
				loadContent()
			}
		}

		loadRecommendLines()
	}

	override fun loadContent() {
		// Reads HomeCache.cachedHome directly rather than going through the isCached check.
		mData = HomeCache.cachedHome!!
		val bannerView = requireView().findViewById<BannerViewPager<HomeItemData, BannerViewHolder>>(R.id.bv_top)
		// Replaces the banner pages; initBanner already called create once.
		bannerView.refreshData(mData.flash)
		loadRecommendLines()
	}

	override fun onInitComplete() {
		ActivationReporter.send("浏览", "游戏", "推荐")
	}

	private fun loadRecommendLines() {
		// HOT 热门推荐
		bindLines(requireView().findViewById<RecommendLine>(R.id.recommend_hotPro), mData.hotPro)
		// Daily 推荐
		bindLines(getView()!!.findViewById<RecommendLine>(R.id.recommend_dailyPro), mData.dailyPro)
		// 海外推荐
		bindLines(getView()!!.findViewById<RecommendLine>(R.id.recommend_overseas), mData.overseas?.games)
		// 移除之前动态添加的分割线和推荐行
		val llBody = requireView().findViewById<LinearLayout>(R.id.ll_body)
		// Rows added further down carry the tag value true, so this loop drops only rows from an
		// earlier pass and keeps the static lines. Without it, each refresh would append duplicate
		// rows.
		val iterator = llBody.iterator()
		while (iterator.hasNext()) {
			if (iterator.next().getTag(R.id.tag) == true) {
				iterator.remove()
			}
		}
		// 4dp in pixels gives an 8dp divider with a 4dp top margin, and a 16dp top margin for each
		// row.
		val spacing4 = DensityUtil.dpToPx(context, 4f).toInt()
		mData.bottomByType?.forEach {
			// Entries whose list is null add neither a divider nor a row.
			if(it.list != null) {
				// 分割线
				llBody.addView(ImageView(context!!).apply {
					setImageResource(R.color.line_btv)
					layoutParams = LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, spacing4 * 2
					).apply { topMargin = spacing4 }
					setTag(R.id.tag, true)
				})
				// 推荐行
				llBody.addView(RecommendLine(context!!).apply {
					setTitle(it.bannerName)
					bindLines(this, it.list)
					layoutParams = LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
					).apply { topMargin = spacing4 * 4 }
					setTag(R.id.tag, true)
				})
			}
		}
	}

	/**
	 * A null list hides the line and leaves its old data in place; an empty list still shows it.
	 * The click listener is set in both cases.
	 */
	private fun bindLines(line: RecommendLine, list: List<HomeItemData>?) {
		line.visibility = if (list == null) {
			View.GONE
		} else {
			line.setData(list.map { it.toGameItemData() })
			View.VISIBLE
		}
		line.setOnItemClickListener { gameItemData, _, _ ->
			if (gameItemData.id.isEmpty() or (gameItemData.id == "0")) {
				val errorMsg =
					DownloadManager.getInstance().addTask(null, gameItemData.toDownloadData())
				if (TextUtils.isEmpty(errorMsg)) {
					ActivationReporter.send("广告", "游戏", gameItemData.name)
					Toast.makeText(line.context, "已开始下载", Toast.LENGTH_LONG).show()
				} else {
					Toast.makeText(line.context, errorMsg, Toast.LENGTH_LONG).show()
				}
			} else {
				DetailPageActivity.launch(line.context, gameItemData, "游戏", 11000)
			}
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	private fun initBanner() {
		val bannerAdapter = BannerAdapter()
		// Pixel value kept as a float. It is used for the page margin and, doubled, in the height
		// calculation below.
		val margin = DensityUtil.dpToPx(context, 9f)
		val bannerView = requireView().findViewById<BannerViewPager<HomeItemData, BannerViewHolder>>(R.id.bv_top)
		bannerView.setAdapter(bannerAdapter)
		bannerView.setAutoPlay(true)
		bannerView.setLifecycleRegistry(lifecycle)
		bannerView.setPageMargin(margin.toInt())
		bannerView.setRevealWidth(0)
		bannerView.setIndicatorStyle(IndicatorStyle.CIRCLE)
		bannerView.setIndicatorSliderGap(DensityUtil.dpToPx(bannerView.context, 4f).toInt())
		bannerView.setIndicatorMargin(
			0,
			0,
			0,
			DensityUtil.dpToPx(bannerView.context, 8f).toInt()
		) // 边距，上下左右
		bannerView.setIndicatorSlideMode(IndicatorSlideMode.SMOOTH)
		bannerView.setIndicatorSliderRadius(
			DensityUtil.dpToPx(bannerView.context, 4f).toInt(),
			DensityUtil.dpToPx(bannerView.context, 4f).toInt()
		)
		bannerView.setIndicatorSliderColor(
			bannerView.resources.getColor(R.color.indicator_slider_normal_color),
			bannerView.resources.getColor(R.color.indicator_slider_selected_color)
		)
		bannerView.setIndicatorGravity(IndicatorGravity.CENTER)
		bannerView.setInterval(5000)
		bannerView.setScrollDuration(0)
		bannerView.create(mData.flash)

		// 间隔
		val mIndicatorView = ReflectUtils.getFieldValue<Any>(bannerView, "mIndicatorView")
		if (mIndicatorView != null) {
			val padding = DensityUtil.dpToPx(bannerView.context, 2f).toInt()
			val sidePadding = padding * 4
			if (mIndicatorView is View) {
				mIndicatorView.setPadding(sidePadding, padding, sidePadding, padding)
				mIndicatorView.setBackgroundResource(R.drawable.shape_indicator)
			}
		}

		// 调整banner高度
		activity?.let { parentActivity ->
			val metrics = DisplayMetrics()
			@Suppress("DEPRECATION")
			parentActivity.windowManager.defaultDisplay.getMetrics(metrics)
			// The cast requires the banner's layout params to be MarginLayoutParams, so its own
			// side margins can be subtracted from the screen width.
			val lp = bannerView.layoutParams as ViewGroup.MarginLayoutParams
			val width = metrics.widthPixels - lp.leftMargin - lp.rightMargin
			// Height keeps a 345:175 width-to-height ratio on the screen width minus the side
			// margins and twice the 9dp page margin. For example, 1080px wide with no margins at
			// density 3: (1080 - 54) / 345 * 175 ≈ 520px.
			bannerView.layoutParams.height = ((width - margin * 2) / 345 * 175).toInt()
		}
	}
}
