/*
 * Shows a paged news list that fills from the network as the user scrolls and starts over on
 * pull-to-refresh. loadPage is the single entry: it fetches a page on the IO dispatcher, then on
 * the fragment's scope rewrites rows and redraws them through the inner Adapter. rows, page,
 * loading and ended are shared by the scroll listener, the refresh listener and the loading
 * coroutine. loading keeps one request in flight, and ended stops further pages until page 1 is
 * loaded again.
 */
package app.main.core.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.base.ScopedFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.analytics.HttpClient
import com.bumptech.glide.Glide
import com.gardevel.tool.R
import com.google.gson.Gson
import com.jaldevex.install.data.NewsListData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.app.common.service.home.news.NewsNavigator

/**
 * The news list of HomeNewsActivity: NewsListData pages (the flash items, then the list), pull to refresh,
 * the next page at the end; an item opens through NewsNavigator (article or guide by its type).
 */
class HomeNewsFragment : ScopedFragment() {
    override fun clearViews() {}

    /** One row: id, type for the router, picture, title, second line. */
    private class Row(val id: String, val type: String?, val pic: String?, val title: String?, val info: String?)

    /**
     * Backing list of the adapter; page 1 replaces its contents and later pages append to it.
     */
    private val rows = ArrayList<Row>()
    private val adapter = Adapter()
    /**
     * The last page that loaded with status 1. It stays put when a call fails, so the next scroll
     * asks for the same page again.
     */
    private var page = 0
    private var loading = false
    private var ended = false
    private lateinit var refresh: SwipeRefreshLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        refresh = view.findViewById(R.id.srl_news)
        val list = view.findViewById<RecyclerView>(R.id.rv_news)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Runs on every scroll event while the list sits at its bottom, so it can fire
                // many times; the loading and ended checks in loadPage drop the repeats.
                if (!recyclerView.canScrollVertically(1)) loadPage(page + 1)
            }
        })
        refresh.setOnRefreshListener { loadPage(1) }
        loadPage(1)
    }

    private fun loadPage(pageNo: Int) {
        // Refresh (page 1) ignores ended but not loading. A pull during a pending load therefore
        // only stops the spinner when that load ends.
        if (loading || (pageNo > 1 && ended)) return
        loading = true
        getScope().launch {
            val data = withContext(Dispatchers.IO) { fetch(pageNo) }
            // loading and the spinner are reset before the status check, so a failed call still
            // allows a retry.
            loading = false
            refresh.isRefreshing = false
            if (data.status != 1) return@launch
            if (pageNo == 1) {
                rows.clear()
                ended = false
                // Flash items go first and only on page 1. They show their name as the second
                // line, while list items show their time.
                data.flash?.forEach { rows.add(Row(it.id, it.type, it.pic, it.title, it.name)) }
            }
            val items = data.list.orEmpty()
            // An empty page ends paging. For example, an empty page 4 sets ended and sets page to
            // 4, and further scrolls do nothing until a refresh.
            if (items.isEmpty()) ended = true
            items.forEach { rows.add(Row(it.id, it.modelId, it.pic, it.title, it.time)) }
            page = pageNo
            adapter.notifyDataSetChanged()
        }
    }

    /** The news list call: one page of NewsListData, or NewsListData.EMPTY when the call fails. */
    private fun fetch(pageNo: Int): NewsListData {
        try {
            // A null or empty body and any exception both fall through to NewsListData.EMPTY.
            val json = HttpClient.getInstance().get("https://api3.gamehub.example/installer/newslist?page=$pageNo").body()?.string()
            if (!json.isNullOrEmpty()) return Gson().fromJson(json, NewsListData::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return NewsListData.EMPTY
    }

    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_news, parent, false))

        override fun getItemCount() = rows.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val row = rows[position]
            holder.title.text = row.title
            holder.info.text = row.info
            Glide.with(holder.pic).load(row.pic).into(holder.pic)
            // The listener captures this row, so a bound item keeps opening the same entry until
            // it is rebound.
            holder.itemView.setOnClickListener { NewsNavigator.open(row.id, row.type, it.context) }
        }
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val pic: ImageView = view.findViewById(R.id.iv_news_pic)
        val title: TextView = view.findViewById(R.id.tv_news_title)
        val info: TextView = view.findViewById(R.id.tv_news_time)
    }
}
