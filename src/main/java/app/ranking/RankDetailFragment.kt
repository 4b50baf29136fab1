/*
 * Shows one ranking list for a group and period. The first page is fetched in the suspend
 * runInitialization step. onInitialized then binds the first three entries into three header cards
 * and puts the rest into a paged list. If runInitialization left firstPageData null, onInitialized
 * shows a retry button instead. Later pages come from the list's load-more callback, each fetched
 * in a single coroutine job that is cancelled when the fragment is destroyed. Touches reported by
 * the adapter are routed to the header card under the touch's screen x, so the cards still react
 * under the list.
 */
package app.ranking

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.base.BaseHomeLateInitFragment
import app.list.RankAdapter
import app.ui.CommentItemDecoration
import app.util.DensityUtil
import app.util.ImageLoadHelper
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.RankItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.jaldevex.install.widget.CornerImageView
import com.gardevel.tool.R
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class RankDetailFragment: BaseHomeLateInitFragment() {

    companion object {
        fun newInstance(group: String, period: String): RankDetailFragment {
            val args = Bundle()
            args.putString("group", group)
            args.putString("period", period)
            val fragment = RankDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Stays null when the first fetch fails or returns no items; onInitialized treats null as a
     * load failure.
     */
    private var firstPageData: List<RankItemData>? = null
    /**
     * Holds the load-more coroutine; loadMore starts no new one while this is still active.
     */
    private var loadJob: Job? = null
    private lateinit var group: String
    private lateinit var period: String
    private lateinit var adapter: RankAdapter

    /**
     * Reads the arguments only while a field is uninitialized, so calling it from both
     * onCreateView and runInitialization is harmless in either order. A missing argument becomes
     * an empty string.
     */
    fun initArguments() {
        if (!this::group.isInitialized || !this::period.isInitialized) {
            group = arguments?.getString("group") ?: ""
            period = arguments?.getString("period") ?: ""
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initArguments()
        return inflater.inflate(R.layout.fragment_rank_detail, container, false)
    }

    /**
     * Only a successful, non-empty page 1 is kept; any other result leaves firstPageData null.
     */
    override suspend fun runInitialization() {
        initArguments()
        val rankResult = RankRepository.fetchRankList(group, period, 1)
        if (rankResult.status && !rankResult.data.isNullOrEmpty()) {
            firstPageData = rankResult.data
        }
    }

    /**
     * Returns before binding anything if the fragment is detached. The click opens the same detail
     * page as a list item click.
     */
    private fun bindTopItem(card: ViewGroup, iconView: ImageView, titleView: TextView, data: RankItemData) {
        val ctx = context ?: return
        Glide.with(iconView).load(data.icon).into(
            ImageLoadHelper.createTarget(iconView, 2131492897)
        )
        titleView.text = data.title
        card.setOnClickListener {
            DetailPageActivity.launch(ctx, data.toGameItemData(), "排行榜")
        }
    }

    /**
     * Dropping calls while a job is active means rapid load-more callbacks fetch a page only once.
     */
    private fun loadMore(page: Int) {
        if (loadJob != null && loadJob!!.isActive) return
        loadJob = getScope().launch {
            // The fetch runs on the IO dispatcher, and the result is handled back in the
            // fragment's scope, where the views are updated.
            val rankResult = async(Dispatchers.IO) {
                RankRepository.fetchRankList(group, period, page)
            }.await()

            if (rankResult.status && !rankResult.data.isNullOrEmpty()) {
                adapter.appendData(rankResult.data!!)
                // On success the list's page counter moves to the page just loaded.
                requireView().findViewById<XRecyclerView>(R.id.rv_rank).setPage(page, 999)
            } else if (!rankResult.msg.isNullOrEmpty()) {
                requireView().findViewById<XRecyclerView>(R.id.rv_rank).setPage(page - 1, 999)
                val ctx = context ?: return@launch
                Toast.makeText(ctx, rankResult.msg, Toast.LENGTH_LONG).show()
            } else {
                requireView().findViewById<XRecyclerView>(R.id.rv_rank).setPage(page - 1, 999)
                val ctx = context ?: return@launch
                Toast.makeText(ctx, "网络连接错误", Toast.LENGTH_LONG).show()
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onInitialized() {
        if (firstPageData == null) {
            showRetryButton()
            return
        }
        val ctx = context ?: return
        // Height of the header area: the first card's bottom, less the root's top padding, handed
        // to the adapter.
        val headerHeight = requireView().findViewById<ConstraintLayout>(R.id.cl_first).bottom - requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.root).paddingTop
        adapter = RankAdapter(ctx, headerHeight)
        adapter.setItemClickListener { data, _ ->
            DetailPageActivity.launch(ctx, data.toGameItemData(), "排行榜")
        }
        adapter.setClickListener { position ->
            DetailPageActivity.launch(ctx, adapter.items[position].toGameItemData(), "排行榜")
        }
        // Forward touches to the top-three card lying under the touch point
        adapter.setTouchListener { ev ->
            val firstX = IntArray(2).also { requireView().findViewById<ConstraintLayout>(R.id.cl_first).getLocationOnScreen(it) }[0]
            // Left to right, the cards are the second, the first, then the third. For a first card
            // at x=300 with width 200, a raw x of 250 goes to the second card, 450 to the first,
            // and 520 to the third.
            if (ev.getRawX() < firstX) {
                dispatchToCard(requireView().findViewById<ConstraintLayout>(R.id.cl_second), ev)
            } else if (ev.getRawX() <= firstX + requireView().findViewById<ConstraintLayout>(R.id.cl_first).getWidth()) {
                dispatchToCard(requireView().findViewById<ConstraintLayout>(R.id.cl_first), ev)
            } else {
                dispatchToCard(requireView().findViewById<ConstraintLayout>(R.id.cl_third), ev)
            }
        }
        requireView().findViewById<XRecyclerView>(R.id.rv_rank).setAdapter(adapter)
        requireView().findViewById<XRecyclerView>(R.id.rv_rank).addItemDecoration(
            CommentItemDecoration(DensityUtil.dpToPx(ctx, 16.0f).toInt(), 0, false, color = -1)
        )
        requireView().findViewById<XRecyclerView>(R.id.rv_rank).setOnRefreshAndLoadMoreListener(object : XRecyclerView.OnRefreshAndLoadMoreListener {
            // Pull-to-refresh does nothing; only load-more is handled.
            override fun onRefresh() {}
            override fun onLoadMore(page: Int) {
                this@RankDetailFragment.loadMore(page)
            }
        })
        requireView().findViewById<XRecyclerView>(R.id.rv_rank).verticalLayoutManager(ctx)
        requireView().findViewById<XRecyclerView>(R.id.rv_rank).useDefLoadMoreView()

        // Each header card is bound only if its entry exists, so with one or two entries the
        // remaining cards stay unbound.
        if (firstPageData!!.isNotEmpty()) {
            bindTopItem(requireView().findViewById<ConstraintLayout>(R.id.cl_first), requireView().findViewById<CornerImageView>(R.id.iv_first), requireView().findViewById<TextView>(R.id.tv_first), firstPageData!![0])
        }
        if (firstPageData!!.size >= 2) {
            bindTopItem(requireView().findViewById<ConstraintLayout>(R.id.cl_second), requireView().findViewById<CornerImageView>(R.id.iv_second), requireView().findViewById<TextView>(R.id.tv_second), firstPageData!![1])
        }
        if (firstPageData!!.size >= 3) {
            bindTopItem(requireView().findViewById<ConstraintLayout>(R.id.cl_third), requireView().findViewById<CornerImageView>(R.id.iv_third), requireView().findViewById<TextView>(R.id.tv_third), firstPageData!![2])
        }
        // The list gets only entries from index 3 on, and page 1 is marked as loaded. With three
        // or fewer entries the adapter receives nothing here.
        if (firstPageData!!.size > 3) {
            adapter.setData(firstPageData!!.subList(3, firstPageData!!.size))
            requireView().findViewById<XRecyclerView>(R.id.rv_rank).setPage(1, 999)
        }
    }

    /**
     * Passes a header touch on to a podium card, moved into the card's own coordinates.
     */
    private fun dispatchToCard(card: View, ev: MotionEvent) {
        val loc = IntArray(2)
        card.getLocationOnScreen(loc)
        // The event is copied so the caller's event keeps its coordinates. The copy's location is
        // the raw screen point minus the card's screen origin, and it goes back to the pool after
        // dispatch.
        val local = MotionEvent.obtain(ev)
        local.setLocation(ev.getRawX() - loc[0], ev.getRawY() - loc[1])
        card.dispatchTouchEvent(local)
        local.recycle()
    }

    override fun loadContent() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels an unfinished load-more request once the fragment itself is destroyed.
        if (loadJob != null && loadJob!!.isActive) {
            loadJob!!.cancel()
        }
    }
}
