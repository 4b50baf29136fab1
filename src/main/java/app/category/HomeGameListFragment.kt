/*
 * Shows a paged list of game items for one group and type taken from fragment arguments.
 * newInstance packs the group, the type and optional first-page items into a Bundle, and
 * parseArguments unpacks it. runInitialization fetches page 1 only when no items came in the
 * arguments, and onInitialized then builds the adapter and list or shows a retry button. loadData
 * serves both refresh and load-more, while the download listener flags finished items in the
 * adapter.
 */
package app.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.BaseHomeLateInitFragment
import app.download.DownloadStatusListener
import app.list.GameListAdapter
import app.ui.CommentItemDecoration
import app.util.DensityUtil
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.RankItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.gardevel.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class HomeGameListFragment : BaseHomeLateInitFragment() {

    /**
     * Builds the list only when first-page data exists, from the arguments or from
     * runInitialization. It returns silently when the fragment has no context.
     */
    override fun onInitialized() {
        if (this::mFirstPageData.isInitialized) {
            val ctx = context ?: return
            mAdapter = GameListAdapter(ctx)
            val rv = requireView().findViewById<XRecyclerView>(R.id.rv_list)
            rv.setAdapter(mAdapter)
            rv.verticalLayoutManager(ctx)
            rv.useDefLoadMoreView()
            rv.addItemDecoration(
                CommentItemDecoration(
                    DensityUtil.dpToPx(ctx, 16f).toInt(),
                    0
                )
            )
            // Refresh always reloads page 1, while load-more passes the page number the list asks
            // for straight to loadData.
            rv.setOnRefreshAndLoadMoreListener(object : XRecyclerView.OnRefreshAndLoadMoreListener {
                override fun onLoadMore(page: Int) {
                    loadData(page)
                }

                override fun onRefresh() {
                    loadData(1)
                }
            })
            // The swipe gesture delegates to the list's own refreshData instead of calling
            // loadData directly.
            requireView().findViewById<SwipeRefreshLayout>(R.id.srl_list)
                .setOnRefreshListener {
                    view?.findViewById<XRecyclerView>(R.id.rv_list)?.refreshData()
                }
            mAdapter.setPositionListener(onPageLoaded)
            mAdapter.setItemClickListener { item, _ ->
                DetailPageActivity.launch(ctx, item, "游戏", 11000)
            }
            // The first page is shown from data already in hand without a request, and the list
            // records page 1 as its current page.
            mAdapter.setData(mFirstPageData.map { it.toGameItemData() })
            requireView().findViewById<XRecyclerView>(R.id.rv_list).setPage(1, 999)
        } else showRetryButton()
    }

    override fun loadContent() {

    }

    /**
     * Skips the request when the arguments already supplied items. An empty or failed response
     * leaves mFirstPageData uninitialized, so onInitialized shows the retry button.
     */
    override suspend fun runInitialization() {
        if (this::mFirstPageData.isInitialized) return
        parseArguments()
        val request = InstallerApi.getGamePageList(mGroup, mType, 1)
        if (request.status) {
            request.data?.list?.let { data ->
                if (data.isNotEmpty()) mFirstPageData = data
            }
        }
    }

    private lateinit var mGroup: String
    private lateinit var mType: String
    private lateinit var mFirstPageData: List<RankItemData>

    fun parseArguments() {
        // Runs at most once per instance after both fields are set. Missing keys default to an
        // empty string.
        if (this::mGroup.isInitialized && this::mType.isInitialized) return
        val bundle = arguments
        if (bundle != null) {
            mGroup = bundle.getString("group", "")
            mType = bundle.getString("type", "")
            val array = bundle.getParcelableArray("init")
            if (array != null) {
                // Each element is cast to RankItemData, so a Parcelable of another type throws
                // ClassCastException here.
                mFirstPageData = array.map { it as RankItemData }
            }
        }
    }

    private lateinit var mAdapter: GameListAdapter
    private var loadJob: Job? = null
    private val onPageLoaded: ((Int) -> Unit) = {}

    fun loadData(page: Int) {
        // A call made while an earlier load is still active is ignored, which prevents duplicate
        // pages when load-more fires repeatedly.
        if (loadJob?.isActive == true) return
        loadJob = getScope().launch {
            // The request runs on the IO dispatcher, and its result is applied to the adapter back
            // on the scope's dispatcher.
            val request = async(Dispatchers.IO) {
                InstallerApi.getGamePageList(mGroup, mType, page)
            }
            val result = request.await()
            val list = result.data?.list
            if (result.status && !list.isNullOrEmpty()) {
                val items = list.map { it.toGameItemData() }
                // Page 1 replaces the list contents, and any later page is appended.
                if (page == 1) mAdapter.setData(items)
                else mAdapter.addData(items)
                requireView().findViewById<XRecyclerView>(R.id.rv_list).setPage(page, 999)
            } else {
                // On failure the page counter steps back by one so the same page is asked for next
                // time; for example, a failed page 3 leaves page 2 current. The toast shows the
                // server message when there is one, otherwise fixed text.
                if (result.msg.isNullOrEmpty()) {
                    requireView().findViewById<XRecyclerView>(R.id.rv_list).setPage(page - 1, 999)
                    Toast.makeText(context, "网络连接错误", Toast.LENGTH_LONG).show()
                } else {
                    requireView().findViewById<XRecyclerView>(R.id.rv_list).setPage(page - 1, 999)
                    Toast.makeText(context, result.msg, Toast.LENGTH_LONG).show()
                }
            }
            // The refresh spinner stops after both outcomes. The safe call skips this when the
            // view is gone.
            view?.findViewById<SwipeRefreshLayout>(R.id.srl_list)?.isRefreshing = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        parseArguments()
        return inflater.inflate(R.layout.fragment_game_list, container, false)
    }

    /**
     * Keys "group", "type" and "init" must match those read in parseArguments, and "init" is
     * stored only when items are given.
     */
    companion object Factory {
        fun newInstance(
            group: String,
            type: String,
            datas: Array<RankItemData>? = null
        ): HomeGameListFragment {
            val bundle = Bundle()
            bundle.putString("group", group)
            bundle.putString("type", type)
            if (datas != null) {
                bundle.putParcelableArray("init", datas)
            }
            val fragment = HomeGameListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels an unfinished load so it does not touch the destroyed view.
        if (loadJob?.isActive == true) loadJob?.cancel()
    }

    init {
        // Assigned at construction. onFinish ignores events until both the data and the adapter
        // exist, then sets status 3 on the item whose path equals the URL and redraws only that
        // row.
        downloadListener = object : DownloadStatusListener {
            override fun onProgress(url: String, finished: Long, progress: Float) {

            }

            override fun onFinish(url: String, filePath: String) {
                if (!this@HomeGameListFragment::mFirstPageData.isInitialized ||
                    !this@HomeGameListFragment::mAdapter.isInitialized
                ) return
                val items = mAdapter.items
                val data = items.find { it.path == url } ?: return
                data.status = 3
                mAdapter.notifyItemChanged(items.indexOf(data))
            }

            override fun onPause(url: String) {

            }

            override fun onStart(url: String) {

            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Calls the inherited retry on every resume.
        retry()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
