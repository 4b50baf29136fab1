/*
 * Shows the logged-in user's subscription list in a pull-to-refresh list. Tapping an item opens
 * its detail page, and deleting one sends an update request and then reloads the list. loadData
 * fetches on the IO dispatcher, then sets the empty-state text, the adapter items and the refresh
 * spinner. It runs at startup, on pull-to-refresh, after a successful delete and on return from a
 * detail page. Two Job fields make sure only one load and one delete run at a time, and any extra
 * trigger that arrives while one is active is dropped.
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

class MySubscribeActivity : ScopedActivity() {

    /**
     * Holds the current list fetch; loadData starts a new one only when this is null or no longer
     * active, so a refresh during a running fetch is ignored rather than queued.
     */
    private var loadJob: Job? = null
    /**
     * Same guard for deletes: a second delete tap while one request is in flight does nothing.
     */
    private var subscribeJob: Job? = null
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.activity_close)
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        val recyclerView = findViewById<RecyclerView>(R.id.rv_subscribe)
        val adapter = CollectionAdapter()
        adapter.hideSize()
        adapter.setItemClickListener { item, _ ->
            DetailPageActivity.launch(this, item.toGameItemData(), "我的预约", 12345)
        }
        // The list reloads only when the returned status is true; on failure it stays as shown,
        // with no message.
        adapter.setDeleteListener { item, _ ->
            if (subscribeJob == null || !subscribeJob!!.isActive) {
                subscribeJob = launch {
                    val apiResult = async(Dispatchers.IO) {
                        InstallerApi.updateCollect(
                            LoginManager.loginInfo.token,
                            2,
                            item.id,
                            1
                        )
                    }.await()
                    if (apiResult.status) {
                        loadData()
                    }
                }
            }
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this,
            LinearLayoutManager.VERTICAL, false)
        // Draws a 1dp divider, converted to pixels for the device density, in the divider colour.
        recyclerView.addItemDecoration(
            CommentItemDecoration(
            DensityUtil.dpToPx(recyclerView.context, 1f).toInt(), 0, false, true,
            recyclerView.resources.getColor(R.color.divider_bg)))
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.srl_subscribe)
        refreshLayout.setOnRefreshListener { loadData() }
        // initViews runs from onCreate on the UI thread, so runOnUiThread runs this first fetch at
        // once rather than posting it.
        runOnUiThread { loadData() }
    }

    private fun loadData(){
        if (loadJob == null || !loadJob!!.isActive) {
            loadJob = launch {
                val data = async(Dispatchers.IO) {
                    InstallerApi.getSubscribeList(LoginManager.loginInfo.token)
                }.await()
                // A null result shows the empty-state text but leaves whatever items the adapter
                // already holds.
                if (data == null) {
                    findViewById<TextView>(R.id.tv_no_subscribe).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.tv_no_subscribe).visibility = View.GONE
                    // The cast relies on the adapter set in initViews still being the
                    // CollectionAdapter.
                    findViewById<RecyclerView>(R.id.rv_subscribe).adapter?.let {
                        (it as CollectionAdapter).setItems(data)
                    }
                }
                // Cleared on both branches, so a pull-to-refresh spinner stops once the fetch
                // returns.
                findViewById<SwipeRefreshLayout>(R.id.srl_subscribe).isRefreshing = false
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 12345 is the request code passed to DetailPageActivity.launch, so returning from a detail
        // page reloads the list.
        if (requestCode == 12345) {
            loadData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_subscribe)
        // initViews looks up views by id, so it has to come after setContentView.
        initViews()
    }
}
