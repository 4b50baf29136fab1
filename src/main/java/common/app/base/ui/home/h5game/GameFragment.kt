/*
 * Shows a paged list of H5 games in a pull-to-refresh RecyclerView. loadPage is the single entry
 * point: the first view, a refresh and reaching the bottom all go through it. The fragment state
 * (games, page, loading, ended) is read and changed only on the main thread, after the fetch runs
 * on IO. Page 1 replaces the list and clears ended, while any later page appends, and an empty
 * page stops further paging until the next refresh.
 */
package common.app.base.ui.home.h5game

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
import com.bumptech.glide.Glide
import com.gardevel.tool.R
import com.jaldevex.install.data.H5GameSimpleData
import com.jaldevex.install.ui.home.h5game.H5DetailActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The H5 game list of GameH5Activity (H5PageData pages of H5GameSimpleData): pull to refresh, the next page
 * when the end is reached; a game opens H5DetailActivity.
 */
class GameFragment : ScopedFragment() {
    override fun clearViews() {}

    private val games = ArrayList<H5GameSimpleData>()
    private val adapter = Adapter()
    /**
     * The number of the last page that loaded successfully, 0 before any has loaded. The next page
     * asked for is this plus one.
     */
    private var page = 0
    /**
     * Set before a fetch and cleared when its result arrives, so repeated scroll callbacks and
     * refreshes during a load are ignored.
     */
    private var loading = false
    /**
     * Set by an empty page. It blocks every page above 1 but not page 1, so a refresh still works.
     */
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
                // When canScrollVertically(1) is false the list is at its bottom. This fires on
                // every scroll step there, and the loading and ended checks absorb the repeats.
                if (!recyclerView.canScrollVertically(1)) loadPage(page + 1)
            }
        })
        refresh.setOnRefreshListener { loadPage(1) }
        loadPage(1)
    }

    private fun loadPage(pageNumber: Int) {
        // For example, with ended true a call for page 3 returns here, while a call for page 1
        // passes.
        if (loading || (pageNumber > 1 && ended)) return
        loading = true
        getScope().launch {
            val result = withContext(Dispatchers.IO) { GameRepository.fetchH5List(pageNumber) }
            loading = false
            // The refresh spinner is cleared on every result, failed ones included.
            refresh.isRefreshing = false
            val items = result.data?.list
            // On failure the list and page stay as they were, so the next bottom scroll asks for
            // the same page again.
            if (!result.status || items == null) return@launch
            if (pageNumber == 1) {
                games.clear()
                ended = false
            }
            // An empty page still advances page. For example, after page 2 an empty page 3 sets
            // page to 3 and ended to true, and later requests for page 4 stop at the guard.
            if (items.isEmpty()) ended = true
            games.addAll(items)
            page = pageNumber
            adapter.notifyDataSetChanged()
        }
    }

    private inner class Adapter : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_news, parent, false))

        override fun getItemCount() = games.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = games[position]
            holder.title.text = item.title
            holder.info.text = item.brief ?: ""
            Glide.with(holder.pic).load(item.cover).into(holder.pic)
            holder.itemView.setOnClickListener {
                H5DetailActivity.startActivity(it.context, 0, item.id)
            }
        }
    }

    private class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val pic: ImageView = view.findViewById(R.id.iv_news_pic)
        val title: TextView = view.findViewById(R.id.tv_news_title)
        val info: TextView = view.findViewById(R.id.tv_news_time)
    }
}
