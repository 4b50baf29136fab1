/*
 * Hosts three home pages in a ViewPager with a tab strip, a search button and a download-count
 * badge. setupViewPager wires the adapter, tabs and listeners once the view exists. The selected
 * index it tracks decides which browse event goes to ActivationReporter whenever the fragment is
 * shown again. Visibility changes from hide/show, pause/resume and returning activities are passed
 * to every page through onUserVisibilityChanged. Download events from DownloadManager are
 * forwarded to each page's listener.
 */
package app.category

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import app.analytics.ActivationReporter
import app.analytics.ApiUrls
import app.base.BaseHomeLateInitFragment
import app.store.core.data.download.DownloadManager
import app.download.DownloadStatusListener
import com.jaldevex.install.data.DownloadData
import com.jaldevex.install.ui.home.HomeRecommendFragment
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.install.GameSearchActivity
import com.gardevel.tool.R
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class MainFragment : Fragment() {

    /**
     * Page order fixes the tab order: indexes 0, 1 and 2 match the titles in setupViewPager and
     * the cases in onHiddenChanged. Entries are replaced by restored instances in instantiateItem.
     */
    private val fragments = arrayListOf<BaseHomeLateInitFragment>(HomeRecommendFragment(), HomeGameFragment(), BrowseFragment())

    /**
     * Stays -1 until the posted task in setupViewPager runs, so a show event before then sends no
     * browse report.
     */
    private var selectedPosition = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only on becoming visible are the badge reloaded and the current tab reported; for
        // example, position 2 sends 浏览, 游戏, 应用.
        if (!hidden){
            refreshDownloadCount()
            when (selectedPosition) {
                0 -> ActivationReporter.send("浏览", "游戏", "推荐")
                1 -> ActivationReporter.send("浏览", "游戏", "游戏")
                2 -> ActivationReporter.send("浏览", "游戏", "应用")
            }
        }
        // Runs whether the fragment is being shown or hidden, so pages are also told when they are
        // hidden.
        dispatchUserVisible(!hidden)
    }

    override fun onPause() {
        super.onPause()
        // Every page is told it is invisible, not only the one on screen.
        dispatchUserVisible(false)
    }

    override fun onResume() {
        super.onResume()
        // A hidden fragment can still be resumed along with its activity, and this check keeps its
        // pages marked invisible in that case.
        if (!isHidden) dispatchUserVisible(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager()
        refreshDownloadCount()
    }

    /**
     * Reaches all three pages whichever one is on screen; each page decides how to react.
     */
    private fun dispatchUserVisible(visible: Boolean) {
        fragments.forEach { it.onUserVisibilityChanged(visible) }
    }

    private fun setupViewPager() {
        // With this behavior only the current page reaches the resumed state, and pages come from
        // the list rather than being created on demand.
        val adapter = object : FragmentStatePagerAdapter(childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return fragments.size
            }

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            // A page the manager restored after recreation takes the new instance's place, so
            // initialize and visibility reach the page that is shown.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                return super.instantiateItem(container, position).also { fragments[position] = it as BaseHomeLateInitFragment }
            }
        }
        requireView().findViewById<ViewPager>(R.id.vp_main).setAdapter(adapter)

        val commonNavigator = CommonNavigator(context)
        val titles = arrayOf("推荐", "游戏", "应用")
        commonNavigator.setAdapter(TabTitleAdapter(titles, this))
        requireView().findViewById<MagicIndicator>(R.id.mi_navigator).setNavigator(commonNavigator)
        ViewPagerHelper.bind(requireView().findViewById(R.id.mi_navigator), requireView().findViewById(R.id.vp_main))

        requireView().findViewById<ViewPager>(R.id.vp_main).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Every selection, including a return to an earlier tab, calls initialize on that page
            // and records the index for later browse reports.
            override fun onPageSelected(position: Int) {
                fragments[position].initialize()
                selectedPosition = position
            }
        })
        // Posted so it runs after the pager setup; it covers the first page, which is shown
        // without the user selecting it.
        requireView().findViewById<ViewPager>(R.id.vp_main).post { selectedPosition = 0; fragments[0].initialize() }
        requireView().findViewById<ImageView>(R.id.iv_search).setOnClickListener {
            // The search screen opens only when a search URL is configured; otherwise the tap does
            // nothing.
            if (!TextUtils.isEmpty(ApiUrls.SEARCH_URL)) {
                val intent = Intent(context!!, GameSearchActivity::class.java)
                // Both buttons use request code 11000, which onActivityResult handles.
                startActivityForResult(intent, 11000)
            }

        }
        requireView().findViewById<ImageView>(R.id.iv_download).setOnClickListener {
            val intent = Intent(context, DownloadTasksActivity::class.java)
            startActivityForResult(intent, 11000)
        }
        registerDownloadListener()
    }

    fun refreshDownloadCount(){
        // Tasks load through a callback; the list size becomes the badge text, and a count of zero
        // hides the badge.
        DownloadManager.getInstance().loadTasks(object : DownloadManager.DownloadListCallback {
            override fun onLoaded(data: List<DownloadData>) {
                val downloadNumber = data.size
                requireView().findViewById<TextView>(R.id.tv_download_number).visibility = if (downloadNumber > 0) View.VISIBLE else View.GONE
                requireView().findViewById<TextView>(R.id.tv_download_number).text = downloadNumber.toString()
            }
        })
        // Registers the forwarding listener again on every refresh, including each time the
        // fragment is shown.
        registerDownloadListener()
    }

    private fun registerDownloadListener() {
        // Forwards download events to every page that has a download listener; pages whose
        // listener is null are skipped.
        DownloadManager.getInstance().setCallbacks(null, object : DownloadStatusListener {
            // Each page's downloadListener is read when the event arrives, so a page that sets its
            // listener late still gets the events after that.
            override fun onStart(url: String) {
                fragments.forEach {
                    it.downloadListener?.onStart(url)
                }
            }

            override fun onPause(url: String) {
                fragments.forEach {
                    it.downloadListener?.onPause(url)
                }
            }

            override fun onProgress(url: String, current: Long, progress: Float) {
                fragments.forEach {
                    it.downloadListener?.onProgress(url, current, progress)
                }
            }

            override fun onFinish(url: String, path: String) {
                fragments.forEach {
                    it.downloadListener?.onFinish(url, path)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Result code and data are ignored; returning from either screen refreshes the badge
            // and marks all pages visible again.
            11000-> {
                refreshDownloadCount()
                dispatchUserVisible(true)
            }
        }
    }

}
