/*
 * Supplies the tab titles for MainFragment's navigator: one grey title view per entry, colored
 * with colorPrimary when selected and bold while it is the entering tab. No indicator is drawn
 * under the titles. Tapping a title moves MainFragment's ViewPager to that index.
 */
package app.category

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.gardevel.tool.R
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

class TabTitleAdapter(
        private val titles: Array<String>,
        private val fragment: MainFragment
) : CommonNavigatorAdapter() {
    override fun getCount(): Int {
        return this.titles.size
    }

    override fun getIndicator(context: Context): IPagerIndicator? {
        // Returning null leaves the navigator without an indicator.
        return null
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        // Converts 12 dp to pixels for the left and right padding.
        val padding = UIUtil.dip2px(context, 12.0)
        val titleView = TabTitleAdapter.BoldTabTextView(context)
        titleView.setNormalColor(Color.rgb(0x66, 0x66, 0x66))
        titleView.setSelectedColor(titleView.getResources().getColor(R.color.colorPrimary))
        titleView.setText(this.titles[index])
        // This float overload takes the size in scaled pixels.
        titleView.setTextSize(18F)
        titleView.setPadding(padding, 0, padding, 0)
        titleView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // Looks up the pager through the fragment on each tap, so MainFragment's view must
                // exist when the title is clicked.
                fragment.requireView().findViewById<ViewPager>(R.id.vp_main).setCurrentItem(index)
            }
        })

        return titleView
    }

    internal class BoldTabTextView
        (context: Context) : ColorTransitionPagerTitleView(context) {


        // Bold text is switched on as a tab enters and off as it leaves, on top of the color
        // transition from the base class.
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
