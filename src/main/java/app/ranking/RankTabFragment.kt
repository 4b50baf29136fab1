/*
 * Hosts two ranking pages for one group in a view pager: index 0 uses the "month" period and index
 * 1 uses "all". Two text tabs switch between the pages and swap their bold and color styling. A
 * page's initialize() is called when that page is selected; the first page is initialized once the
 * pager has had a layout pass. fragmentList is kept in step with the instances the pager really
 * shows, so initialize reaches the live page.
 */
package app.ranking

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import app.base.BaseHomeLateInitFragment
import com.jaldevex.install.widget.InterceptTouchViewPager
import com.gardevel.tool.R

class RankTabFragment: Fragment() {

    companion object FACTORY {
        fun newInstance(group: String): RankTabFragment {
            val args = Bundle()
            args.putString("group", group)
            val fragment = RankTabFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var group: String
    /**
     * The index matches the pager position; entries can be replaced by restored instances in
     * instantiateItem.
     */
    private lateinit var fragmentList: MutableList<BaseHomeLateInitFragment>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_rank_tab, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        group = arguments?.getString("group") ?: ""
        setupTabs()
    }

    private fun setupTabs() {
        fragmentList = mutableListOf(
            RankDetailFragment.newInstance(group, "month"),
            RankDetailFragment.newInstance(group, "all")
        )

        // With this behavior only the current page is resumed; the other page is held at a lower
        // lifecycle state.
        val adapter = object : FragmentStatePagerAdapter(childFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }
            override fun getCount(): Int {
                return fragmentList.size
            }
            // A page the manager restored after recreation takes the new instance's place.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                return super.instantiateItem(container, position).also { fragmentList[position] = it as BaseHomeLateInitFragment }
            }
        }

        requireView().findViewById<InterceptTouchViewPager>(R.id.vp_detail).adapter = adapter
        requireView().findViewById<InterceptTouchViewPager>(R.id.vp_detail).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Selecting a page is what triggers its initialize call, so the "all" page gets none
            // until it is first selected.
            override fun onPageSelected(position: Int) {
                fragmentList[position].initialize()
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })
        // Current item is already 0 on a fresh pager, so this fires no page selection.
        requireView().findViewById<InterceptTouchViewPager>(R.id.vp_detail).setCurrentItem(0)
        // The first page is therefore initialized explicitly; posting defers it until after the
        // pager has laid out and added its pages.
        requireView().findViewById<InterceptTouchViewPager>(R.id.vp_detail).post { fragmentList[0].initialize() }

        // The styling changes only when a context is available, but the page switch always
        // happens. The pager's listener then initializes the chosen page.
        requireView().findViewById<TextView>(R.id.tv_month).setOnClickListener {
            val ctx = context
            if (ctx != null) {
                requireView().findViewById<TextView>(R.id.tv_month).setTextColor(ctx.resources.getColor(2131034187))
                requireView().findViewById<TextView>(R.id.tv_month).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                requireView().findViewById<TextView>(R.id.tv_all).setTextColor(ctx.resources.getColor(2131034195))
                requireView().findViewById<TextView>(R.id.tv_all).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }
            requireView().findViewById<InterceptTouchViewPager>(R.id.vp_detail).setCurrentItem(0)
        }
        // Mirrors the month tab with the styles swapped, selecting page 1.
        requireView().findViewById<TextView>(R.id.tv_all).setOnClickListener {
            val ctx = context
            if (ctx != null) {
                requireView().findViewById<TextView>(R.id.tv_month).setTextColor(ctx.resources.getColor(2131034195))
                requireView().findViewById<TextView>(R.id.tv_month).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                requireView().findViewById<TextView>(R.id.tv_all).setTextColor(ctx.resources.getColor(2131034187))
                requireView().findViewById<TextView>(R.id.tv_all).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }
            requireView().findViewById<InterceptTouchViewPager>(R.id.vp_detail).setCurrentItem(1)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
