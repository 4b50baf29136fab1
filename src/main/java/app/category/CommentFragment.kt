/*
 * Shows the comment list for the game item taken from DetailPageActivity. loadContent runs
 * runInitialization on the IO dispatcher to fetch the like list and the first page. onInitialized
 * then attaches an adapter, click and like handlers and paging listeners to the XRecyclerView.
 * Later pages come from onLoadMore, and refresh reruns runInitialization. The root view starts at
 * the not-initialized height and takes containerHeight once data exists, while reply popups,
 * activity results and the swipe gesture all end in refreshData on the list.
 */
package app.category

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.BaseHomeLateInitFragment
import app.list.CommentAdapter
import app.ui.CommentInputPopup
import app.ui.CommentItemDecoration
import app.usercenter.LoginManager
import app.util.DensityUtil
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.GameCommentData
import com.jaldevex.install.data.GameItemData
import com.jaldevex.install.ui.home.CommentDetailActivity
import com.jaldevex.install.ui.home.DetailPageActivity
import com.gardevel.tool.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class CommentFragment : BaseHomeLateInitFragment() {
    /**
     * Read once when the fragment object is built, so the detail page's item must be available at
     * construction; every comment request uses its id.
     */
    private val gameItem: GameItemData = DetailPageActivity.requireItemData()
    /**
     * Set only by runInitialization and only for a non-empty first page, which is what the
     * isInitialized checks in loadContent and onInitialized test.
     */
    private lateinit var mFirstPageData: List<GameCommentData>

    companion object {
        fun newInstance(notInitHeight: Int, height: Int): CommentFragment {
            val bundle = Bundle()
            bundle.putInt("ARGUMENT_NOT_INIT_HEIGHT", notInitHeight)
            bundle.putInt("ARGUMENT_HEIGHT", height)
            return CommentFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Height given to the root view once a first page exists; onCreateView reads it from
     * ARGUMENT_HEIGHT, falling back to 0.
     */
    var containerHeight = 0

    /**
     * When replyName is null the popup also gets null data, so it opens without a target comment;
     * after a submit the list reloads through refreshData.
     */
    fun showReplyPopup(data: GameCommentData?, replyName: String?) {
        val popup = CommentInputPopup(
            activity!!,
            if (replyName == null) null else data,
            replyName,
            getScope()
        )
        popup.showAtLocation(view!!, Gravity.BOTTOM, 0, 0)
        popup.setOnSubmitListener {
            requireView().findViewById<XRecyclerView>(R.id.xrv_comment).refreshData()
        }
    }

    override fun onInitialized() {
        // Without a first page there is nothing to show; the empty-comment text stays visible, the
        // refresh indicator stops and no adapter or listeners are attached, so refresh and loading
        // do nothing until this runs again.
        if (!::mFirstPageData.isInitialized) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.srl_comment).isRefreshing = false
            return
        }
        requireView().findViewById<TextView>(R.id.tv_no_comment).visibility = View.GONE
        // Resizes the root from the not-initialized height set in onCreateView to containerHeight.
        this.view?.let {
            val params = it.layoutParams
            params.height = containerHeight
            it.layoutParams = params
        }

        val xrvComment = requireView().findViewById<XRecyclerView>(R.id.xrv_comment)
        val ctx = xrvComment.context
        val commentAdapter = CommentAdapter(ctx)
        commentAdapter.setHasStableIds(true)

        // Tapping a comment replies to its author; when requireLoginFragment returns false no
        // popup opens.
        commentAdapter.setOnItemClickListener { data, _ ->
            if (LoginManager.instance.requireLoginFragment(this)) {
                showReplyPopup(data, data.userName)
            }
        }

        // Request code 12000 is answered in onActivityResult by reloading or redrawing the list.
        commentAdapter.setOnReplyClickListener { data, _ ->
            CommentDetailActivity.start(this, data, 12000)
        }

        // A sub-reply tap keeps the parent comment as the target but addresses the sub-reply's
        // author.
        commentAdapter.setOnSubReplyClickListener { data, replyData ->
            if (LoginManager.instance.requireLoginFragment(this)) {
                showReplyPopup(data, replyData.userName)
            }
        }

        // Only comments not yet liked send a request; the count and stored liked flag change on
        // IO, and image and adapter updates switch to Main.
        commentAdapter.setOnLikeClickListener { data, ivLike ->
            if (!data.isLiked) {
                getScope().launch(Dispatchers.IO) {
                    val likeResult = InstallerApi.likeComment(data.id)
                    // Success needs code 0 and data equal to true; any other result goes to the
                    // message branch.
                    if ((likeResult.code == 0) and (likeResult.data == true)) {
                        data.likeCount++
                        data.insertIsLiked(DetailPageActivity.requireItemData().id)
                        launch(Dispatchers.Main) {
                            ivLike.setImageResource(if (data.isLiked) R.drawable.closedthumbsup else R.drawable.openedthumbsup)
                            commentAdapter.notifyDataSetChanged()
                        }
                    } else {
                        // Any non-empty message is shown as a toast; the liked flag is stored only
                        // when the message contains the marker text.
                        if (!likeResult.msg.isNullOrEmpty()) {
                            if (likeResult.msg!!.contains("已顶踩")) {
                                // 仅此种情况为写入已顶标志
                                data.insertIsLiked(DetailPageActivity.requireItemData().id)
                                launch(Dispatchers.Main) {
                                    ivLike.setImageResource(if (data.isLiked) R.drawable.closedthumbsup else R.drawable.openedthumbsup)
                                }
                            }
                            launch(Dispatchers.Main) {
                                Toast.makeText(xrvComment.context, likeResult.msg, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
            }
        }

        xrvComment.adapter = commentAdapter
        xrvComment.setOnRefreshAndLoadMoreListener(object : XRecyclerView.OnRefreshAndLoadMoreListener {
            override fun onLoadMore(page: Int) {
                getScope().launch {
                    val data =
                        getScope().async(Dispatchers.IO) { InstallerApi.getComments(gameItem.id, page) }
                            .await().data
                    val list = data?.list
                    // A missing or empty page rolls the counter back to the previous page, so an
                    // empty page 4 gives setPage(3, 3) and paging stops there.
                    if (list.isNullOrEmpty()) {
                        xrvComment.setPage(page - 1, page - 1)
                    } else {
                        commentAdapter.addData(list)
                        // A page shorter than 10 items is treated as the last one; otherwise 999
                        // is passed as the total so that more pages stay loadable. For example, 7
                        // items on page 3 gives setPage(3, 3).
                        xrvComment.setPage(page, if (list.size < 10) page else 999)
                    }
                    commentAdapter.notifyDataSetChanged()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.srl_comment).isRefreshing =
                        false
                }
            }

            override fun onRefresh() {
                getScope().launch {
                    // join makes the code below wait until page 1 and the like list have been
                    // fetched again on IO.
                    launch(Dispatchers.IO) { runInitialization() }.join()
                    if (mFirstPageData.isEmpty()) {
                        xrvComment.setPage(1, 1)
                    } else {
                        commentAdapter.replaceData(mFirstPageData)
                        xrvComment.setPage(1, if (mFirstPageData.size < 10) 1 else 999)
                    }
                    commentAdapter.notifyDataSetChanged()
                    requireView().findViewById<SwipeRefreshLayout>(R.id.srl_comment).isRefreshing =
                        false
                }
            }
        })
        // The 3dp spacing is converted to pixels for the current screen density.
        xrvComment.addItemDecoration(
            CommentItemDecoration(
                DensityUtil.dpToPx(xrvComment.context, 3f).toInt(),
                0,
                false,
                false,
                xrvComment.resources.getColor(2131034182)
            )
        )
        xrvComment.verticalLayoutManager(ctx)
        xrvComment.useDefLoadMoreView()
        // 延迟填充首页数据
        xrvComment.postDelayed({
            commentAdapter.replaceData(mFirstPageData)
            xrvComment.setPage(1, if (mFirstPageData.size < 10) 1 else 999)
        }, 100)

        // The swipe gesture only calls refreshData, which leads to onRefresh above.
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_comment).setOnRefreshListener {
            requireView().findViewById<XRecyclerView>(R.id.xrv_comment).refreshData()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request codes 12000 and 33333 are handled alike: RESULT_OK reloads the list, and any
        // other result only redraws the rows already held.
        when (requestCode) {
            12000,
            33333 -> {
                if (resultCode == Activity.RESULT_OK) {
                    requireView().findViewById<XRecyclerView>(R.id.xrv_comment).refreshData()
                } else {
                    requireView().findViewById<XRecyclerView>(R.id.xrv_comment)
                        .adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Missing arguments fall back to height 0 for both values.
        containerHeight = arguments?.getInt("ARGUMENT_HEIGHT")?:0
        val notInitHeight = arguments?.getInt("ARGUMENT_NOT_INIT_HEIGHT")?:0
        return inflater.inflate(R.layout.fragment_comment, container, false).also {
            val params = it.layoutParams
            // The view starts at notInitHeight until onInitialized applies containerHeight.
            params.height = notInitHeight
            it.layoutParams = params
        }
    }

    /**
     * Callers run this on Dispatchers.IO. It calls GameCommentData.queryLikeList before fetching
     * page 1, and leaves mFirstPageData untouched when the response has no data or an empty list.
     */
    override suspend fun runInitialization() {
        GameCommentData.queryLikeList()
        InstallerApi.getComments(gameItem.id, 1).data?.let {
            if (!it.list.isNullOrEmpty()) {
                mFirstPageData = it.list!!
            }
        }
    }

    override fun loadContent() {
        // The refresh indicator is switched on here and switched off by onInitialized or by the
        // list's refresh and load-more handlers.
        requireView().findViewById<SwipeRefreshLayout>(R.id.srl_comment).isRefreshing = true
        if (!::mFirstPageData.isInitialized) {
            // The first call fetches data, runs onInitialized after join and then posts
            // refreshData on Main; once a first page is stored, later calls go straight to
            // refreshData.
            getScope().launch {
                val job = launch(Dispatchers.IO) { runInitialization() }
                job.join()
                onInitialized()
                launch(Dispatchers.Main) {
                    requireView().findViewById<XRecyclerView>(R.id.xrv_comment).refreshData()
                }
            }
        } else {
            requireView().findViewById<XRecyclerView>(R.id.xrv_comment).refreshData()
        }
    }
}
