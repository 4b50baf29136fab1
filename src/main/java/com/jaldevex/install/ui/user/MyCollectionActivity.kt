/*
 * Shows the logged-in user's collected games in a list whose items can be opened or deleted, and
 * which can be pulled to refresh. setupViews wires the RecyclerView with a CollectionAdapter, the
 * swipe-refresh layout and the back button, then triggers the first load. loadData fetches the
 * list on the IO dispatcher and either shows the empty-state text or hands the list to the
 * adapter. Deleting an item calls updateCollect and reloads only on success, and returning from a
 * detail page opened with request code 12345 also reloads. loadJob and collectJob each hold their
 * running coroutine, so a second load or delete is dropped while one is active.
 */
package com.jaldevex.install.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.jaldevex.install.data.BoolApiResult
import com.jaldevex.install.data.GameCollectItemData
import com.jaldevex.install.ui.home.DetailPageActivity
import com.gardevel.tool.R

import app.base.ScopedActivity
import app.category.InstallerApi
import app.list.CollectionAdapter
import app.ui.CommentItemDecoration
import app.usercenter.LoginManager
import app.util.DensityUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class MyCollectionActivity : ScopedActivity() {

    /**
     * While this job is active, further loadData calls return at once instead of starting a
     * parallel request.
     */
    private var loadJob: Job? = null
    /**
     * A delete tap made while an earlier updateCollect call is still running is ignored, not
     * queued.
     */
    private var collectJob: Job? = null

    private fun setupViews() {
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener {
            finish()
        }

        val rvCollection = findViewById<RecyclerView>(R.id.rv_collection)
        val adapter = CollectionAdapter()
        // Opens the detail page with request code 12345, which onActivityResult checks so that the
        // list reloads on return.
        adapter.setItemClickListener { item: GameCollectItemData, _ ->
            DetailPageActivity.launch(this, item.toGameItemData(), "我的收藏", 12345)
        }
        adapter.setDeleteListener { item: GameCollectItemData, _ ->
            if (collectJob?.isActive == true) {
                return@setDeleteListener
            } else {
                collectJob = launch {
                    val result: BoolApiResult<*> = async(Dispatchers.IO) {
                        // Only the returned status is used afterwards. A false status leaves the
                        // displayed list unchanged, since no reload happens.
                        InstallerApi.updateCollect(
                            LoginManager.loginInfo.token,
                            1,
                            item.id,
                            1
                        )
                    }.await()
                    if (result.status) {
                        loadData()
                    }
                }
            }
        }
        rvCollection.adapter = adapter
        rvCollection.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Draws a 1dp gap between rows, converted to pixels for the screen density, with any
        // fractional pixel dropped by toInt().
        rvCollection.addItemDecoration(
            CommentItemDecoration(
                space = DensityUtil.dpToPx(rvCollection.context, 1f).toInt(),
                orientation = 0,
                includeEdge = false,
                headerView = true,
                color = rvCollection.resources.getColor(2131034182)
            )
        )

        val srlCollection = findViewById<SwipeRefreshLayout>(R.id.srl_collection)
        srlCollection.setOnRefreshListener {
            loadData()
        }

        // setupViews runs from onCreate, which is already on the main thread, so this performs the
        // initial load straight away.
        runOnUiThread {
            loadData()
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 2130772000)
    }

    private fun loadData() {
        if (loadJob?.isActive == true) {
            return
        }

        loadJob = launch {
            val collectList = async(Dispatchers.IO) {
                InstallerApi.getCollectList(LoginManager.loginInfo.token)
            }.await()

            // Only a null result shows the empty-state text. A non-null list, even an empty one,
            // is passed to the adapter instead.
            if (collectList == null) {
                // 无数据
                val tvNoCollection = findViewById<TextView>(R.id.tv_no_collection)
                tvNoCollection.visibility = View.VISIBLE
            } else {
                val tvNoCollection = findViewById<TextView>(R.id.tv_no_collection)
                tvNoCollection.visibility = View.GONE


                val rvCollection = findViewById<RecyclerView>(R.id.rv_collection)
                val adapter = rvCollection.adapter
                if (adapter != null) {
                    (adapter as CollectionAdapter).setItems(collectList)
                }
            }

            // This runs after either branch, so the pull-to-refresh spinner stops whether or not a
            // list came back.
            val srlCollection = findViewById<SwipeRefreshLayout>(R.id.srl_collection)
            srlCollection.isRefreshing = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 12345 matches the request code passed to DetailPageActivity.launch above, so only returns
        // from a detail page trigger a reload.
        if (requestCode == 12345) {
            // 从详情页返回后刷新
            loadData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131427367)
        setupViews()
    }
}
