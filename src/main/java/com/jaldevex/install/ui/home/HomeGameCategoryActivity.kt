/*
 * Lists the games of one category page by page and keeps each item's download state current.
 * onCreate first resolves the category from the "type" extra or from the launching URI. initViews
 * then builds the list and adapter, and loadData fetches page 1; refresh and load-more call
 * loadData again. After each load, the inner listener is registered with DownloadManager. Its
 * callbacks update the matching items in mData and rebind the rows that are visible.
 */
package com.jaldevex.install.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.jaldevex.install.databinding.HomeGameCategoryBinding
import app.base.ScopedActivity
import app.main.core.adapter.GameCategoryAdapter
import app.download.DownloadStatusListener
import app.main.core.ui.home.HomeRepository
import app.store.core.data.download.DownloadManager
import app.util.DensityUtil
import app.util.AppContextHolder
import app.ui.CommentItemDecoration
import cn.droidlover.xrecyclerview.XRecyclerView
import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.GameCategoryItemData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.Serializable

class HomeGameCategoryActivity : ScopedActivity() {

    /**
     * The class is Serializable so it can travel as the "type" extra; the one subclass holds a
     * title and id read from a URI.
     */
    sealed class CategoryType(val title: String, val id: String) : Serializable {
        class QueryCategoryType(title: String, id: String) : CategoryType(title, id)
    }

    private val mDownloadListener = DownloadListener()

    private lateinit var mBinding: HomeGameCategoryBinding
    private lateinit var mData: MutableList<GameCategoryItemData>
    private lateinit var mAdapter: GameCategoryAdapter
    private lateinit var mType: CategoryType

    private fun onBackClick(v: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = HomeGameCategoryBinding.inflate(layoutInflater)
        setContentView(mBinding.root)

        // Without a "type" extra, the category comes from the "title" and "id" query parameters
        mType = intent.getSerializableExtra("type") as CategoryType? ?: (intent.data?.let {
            val title = it.getQueryParameter("title")
            val id = it.getQueryParameter("id")
            // If either parameter is missing, or if the intent carries no data at all, the
            // activity finishes and onCreate returns early, so no views are set up and nothing is
            // loaded.
            if (title == null || id == null) {
                finish()
                return
            }
            CategoryType.QueryCategoryType(title, id)
        } ?: run {
            finish()
            return
        })
        // The order matters: initViews creates mData and mAdapter, which loadData then writes to.
        initViews()
        loadData(1)
    }

    /**
     * Loads the given page of the category; page 1 replaces the list, later pages are appended.
     */
    private fun loadData(pageNum: Int) = launch {
        // Only the repository call runs on the IO dispatcher; the code below it resumes in the
        // context the coroutine was launched in.
        val result = withContext(Dispatchers.IO) { HomeRepository.loadCategoryGames(mType.id, pageNum) }
        // Success needs both a true status and a non-empty list, so a successful but empty page
        // takes the else branch.
        if (result.status && !result.data.isNullOrEmpty()) {
            if (pageNum == 1) {
                mData.clear()
                mData.addAll(result.data)
                mAdapter.notifyDataSetChanged()
            } else {
                // Example: with 20 items shown and 10 returned, the inserted range starts at
                // position 20 and covers 10 rows, which are 20 through 29.
                val oldItemCount = mData.size
                val newItemCount = result.data.size
                mData.addAll(result.data)
                mAdapter.notifyItemRangeInserted(oldItemCount, newItemCount)
            }
            mBinding.recyclerView.setPage(pageNum, 9999)
        } else {
            AppContextHolder.makeToast(result.msg, Toast.LENGTH_SHORT).show()
            mAdapter.notifyDataSetChanged()
            // An empty result steps the page number back, so an empty page 3 sets page 2; any
            // other failure passes pageNum for both arguments.
            if (result == BoolApiResult.empty<List<GameCategoryItemData>>()) {
                mBinding.recyclerView.setPage(pageNum - 1, 9999)
            } else {
                mBinding.recyclerView.setPage(pageNum, pageNum)
            }
        }
        // The listener is added after every load attempt, once its result has been handled,
        // whether the load succeeded or not.
        DownloadManager.getInstance().addListener(mDownloadListener)
    }

    private fun initViews() {
        mBinding.backView.setOnClickListener { onBackClick(it) }
        mBinding.titleView.text = mType.title

        mData = ArrayList()
        // The adapter receives mType and the same mData list that loadData clears, appends to and
        // then notifies about.
        mAdapter = GameCategoryAdapter(this, mType, mData)
        mBinding.recyclerView.setAdapter(mAdapter)
        // Refresh reloads the first page, loading more requests the given page
        mBinding.recyclerView.setOnRefreshAndLoadMoreListener(object : XRecyclerView.OnRefreshAndLoadMoreListener {
            override fun onRefresh() {
                loadData(1)
            }

            override fun onLoadMore(index: Int) {
                loadData(index)
            }
        })
        mBinding.recyclerView.useDefLoadMoreView()

        // The spacing is 15 dp converted to pixels and truncated to an Int for the item
        // decoration.
        val space = DensityUtil.dpToPx(mBinding.recyclerView.context, 15f).toInt()
        mBinding.recyclerView.addItemDecoration(CommentItemDecoration(space))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is also passed to DownloadManager, along with this activity.
        DownloadManager.getInstance().onActivityResult(this, requestCode, resultCode, data)
    }

    /**
     * Updates the progress and status of the items whose download URL matches.
     */
    private inner class DownloadListener : DownloadStatusListener {

        fun setProgress(downloadUrl: String?, progress: Float, status: Int) =
            launch {
                // Each item whose downUrl equals the given URL is updated, so duplicate URLs all
                // change; a row with no visible view holder yields null and gets only its data
                // updated.
                mData.forEachIndexed { index, itemData ->
                    if (itemData.downUrl != downloadUrl) return@forEachIndexed

                    // A negative progress leaves the stored progress unchanged
                    if (progress >= 0) itemData.progress = progress
                    itemData.status = status
                    val holder = mBinding.recyclerView.findViewHolderForAdapterPosition(index) as GameCategoryAdapter.ViewHolder?
                    holder?.bind(itemData)
                }
            }

        /**
         * The status values used are 1 for start and progress, 2 for pause and failure, 3 for
         * finish with progress 1, and 0 for reset with progress 0.
         */
        fun onFailed(downloadUrl: String?) {
            setProgress(downloadUrl, -1F, 2)
        }

        override fun onStart(downloadUrl: String) {
            setProgress(downloadUrl, -1F, 1)
        }

        override fun onPause(downloadUrl: String) {
            setProgress(downloadUrl, -1F, 2)
        }

        fun onReset(downloadUrl: String?) {
            setProgress(downloadUrl, 0F, 0)
        }

        override fun onProgress(downloadUrl: String, totalProgress: Long, progress: Float) {
            setProgress(downloadUrl, progress, 1)
        }

        override fun onFinish(downloadUrl: String, filePath: String) {
            setProgress(downloadUrl, 1F, 3)
        }

    }

}
