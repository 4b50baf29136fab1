/*
 * Hosts a two-tab ranking screen: a ViewPager of two RankTabFragment pages made with "game" and
 * "soft", tied to a MagicIndicator navigator whose title taps move the pager and whose titles
 * follow it through ViewPagerHelper. Once the view exists, onViewCreated wires the pager,
 * navigator, page reporting and the search and download buttons, then loads the download task
 * count into a badge. The selected tab index is shared between the page listener and
 * onHiddenChanged, which repeats the browse report when the fragment is shown again. The badge
 * also refreshes when an activity started with request code 11000 returns.
 */
package app.ranking

import android.content.Context
import android.content.Intent
import android.graphics.Color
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
import com.jaldevex.install.data.DownloadData
import com.jaldevex.install.ui.install.DownloadTasksActivity
import com.jaldevex.install.ui.install.GameSearchActivity
import com.gardevel.tool.R
import app.analytics.ActivationReporter
import app.analytics.ApiUrls
import app.store.core.data.download.DownloadManager
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class RankingFragment : Fragment() {
    /**
     * Created once per fragment instance and handed to the pager adapter; list order fixes page 0
     * as the game list and page 1 as the software list, matching the tab titles and report labels
     * below.
     */
    private val mFragmentList: MutableList<RankTabFragment> = arrayListOf(
        RankTabFragment.FACTORY.newInstance("game"),
        RankTabFragment.FACTORY.newInstance("soft")
    )
    /**
     * -1 means no tab has been set up yet, so onHiddenChanged skips its report until initViews
     * sets this to 0.
     */
    private var selectedTab = -1

    /**
     * Needs the inflated view because every lookup goes through requireView(), which is why it is
     * called from onViewCreated.
     */
    fun initViews() {
        val adapter: FragmentStatePagerAdapter =
            object : FragmentStatePagerAdapter(childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getCount(): Int = mFragmentList.size
                override fun getItem(position: Int): Fragment = mFragmentList[position]
            }
        val viewPager = requireView().findViewById<ViewPager>(R.id.vp_main)
        viewPager.setAdapter(adapter)

        val commonNavigator = CommonNavigator(getContext())
        // Title order must match mFragmentList so that tab index and page index agree.
        val tabs = arrayOf("游戏排行榜", "软件排行榜")
        commonNavigator.setAdapter(RankingTabAdapter(tabs, this))

        val magicIndicator = requireView().findViewById<MagicIndicator>(R.id.mi_navigator)
        magicIndicator.setNavigator(commonNavigator)
        // Binding makes the navigator follow pager scrolls and selections, which drives the title
        // color and bold transitions.
        ViewPagerHelper.bind(
            requireView().findViewById(R.id.mi_navigator),
            requireView().findViewById(R.id.vp_main)
        )
        requireView().findViewById<ViewPager>(R.id.vp_main).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Records the tab for onHiddenChanged and reports a browse event; any position other
            // than 0 is reported as the software list.
            override fun onPageSelected(position: Int) {
                selectedTab = position
                ActivationReporter.send("浏览", "排行榜", if (position == 0) "游戏排行榜" else "软件排行榜")
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })
        // The first tab is recorded and reported here, so the initial page is counted without
        // waiting for a page change.
        selectedTab = 0
        ActivationReporter.send("浏览", "排行榜", "游戏排行榜")

        // Both buttons use request code 11000, so onActivityResult refreshes the badge after
        // either screen returns.
        requireView().findViewById<ImageView>(R.id.iv_search).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The search screen opens only when a search URL is set; otherwise the tap does
                // nothing.
                if (!TextUtils.isEmpty(ApiUrls.SEARCH_URL)) {
                    startActivityForResult(
                        Intent(getContext()!!, GameSearchActivity::class.java),
                        11000
                    )
                }
            }
        })
        requireView().findViewById<ImageView>(R.id.iv_download).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivityForResult(
                    Intent(getContext(), DownloadTasksActivity::class.java),
                    11000
                )
            }
        })
    }

    /**
     * Loads the download tasks and shows their count on the badge, hiding it when there are none;
     * for example three tasks show "3", while zero tasks hide the view.
     */
    fun refreshDownloadCount() {
        DownloadManager.getInstance().loadTasks(object : DownloadManager.DownloadListCallback {
            override fun onLoaded(data: List<DownloadData>) {
                val count = data.size
                requireView().findViewById<TextView>(R.id.tv_download_number).apply {
                    visibility = if (count > 0) View.VISIBLE else View.GONE
                    text = count.toString()
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        refreshDownloadCount()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(2131427410, container, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Coming back from search or the download list refreshes the download badge
        if (requestCode == 11000) {
            refreshDownloadCount()
        }
    }

    /**
     * Runs when a show or hide transaction toggles this fragment; on becoming visible it refreshes
     * the badge and repeats the browse report for the last selected tab, skipped while selectedTab
     * is still -1.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshDownloadCount()
            val tab = selectedTab
            if (tab >= 0) {
                ActivationReporter.send("浏览", "排行榜", if (tab == 0) "游戏排行榜" else "软件排行榜")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Builds one title view per entry in titles; the fragment reference lets a title tap reach the
     * pager.
     */
    class RankingTabAdapter(
        private val titles: Array<String>,
        private val fragment: RankingFragment
    ) : CommonNavigatorAdapter() {
        override fun getCount(): Int = titles.size

        override fun getTitleView(context: Context, index: Int): IPagerTitleView {
            // 12 dp converted to pixels, used as the left and right padding of each title.
            val padding = UIUtil.dip2px(context, 12.0)
            val titleView = RankingTabTitleView(context)
            titleView.setNormalColor(Color.rgb(102, 102, 102))
            titleView.setSelectedColor(titleView.getResources().getColor(2131034187))
            titleView.setText(titles[index])
            titleView.setTextSize(18f)
            titleView.setPadding(padding, 0, padding, 0)
            titleView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Looks up the pager at tap time, so it uses the fragment's current view.
                    val viewPager = fragment.requireView().findViewById<ViewPager>(R.id.vp_main)
                    viewPager.setCurrentItem(index)
                }
            })
            return titleView
        }

        /**
         * No indicator is drawn under the titles; only title color and bold weight mark the
         * selection.
         */
        override fun getIndicator(context: Context): IPagerIndicator? {
            return null
        }

        /**
         * Adds bold weight to the color transition: the entering title is drawn bold and the
         * leaving one regular, set again on every enter and leave callback.
         */
        class RankingTabTitleView(
            context: Context
        ) : ColorTransitionPagerTitleView(context) {
            override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                super.onEnter(index, totalCount, enterPercent, leftToRight)
                getPaint().setFakeBoldText(true)
            }

            override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                super.onLeave(index, totalCount, leavePercent, leftToRight)
                getPaint().setFakeBoldText(false)
            }
        }
    }
}
