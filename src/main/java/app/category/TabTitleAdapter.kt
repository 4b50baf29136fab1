package app.category

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.gardevel.tool.R

class TabTitleAdapter(
        private val titles: Array<String>,
        private val fragment: MainFragment
) : h.b.a.a.e.c.b.a() {
    override fun a(): Int {
        return this.titles.size
    }

    /**
     * No indicator line is drawn under the tabs.
     */
    override fun b(context: Context): h.b.a.a.e.c.b.c_2? {
        return null
    }

    override fun c(context: Context, index: Int): h.b.a.a.e.c.b.d_2 {
        // 12 dp converted to pixels for horizontal padding on each side.
        val padding = h.b.a.a.e.b.a(context, 12.0)
        val titleView = TabTitleAdapter.BoldTabTextView(context)
        titleView.setNormalColor(Color.rgb(0x66, 0x66, 0x66))
        titleView.setSelectedColor(titleView.getResources().getColor(R.color.colorPrimary))
        titleView.setText(this.titles[index])
        titleView.setTextSize(18F)
        titleView.setPadding(padding, 0, padding, 0)
        titleView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // Tapping a title switches the pager in the owning fragment to the same index.
                fragment.requireView().findViewById<ViewPager>(R.id.vp_main).setCurrentItem(index)
            }
        })

        return titleView
    }

    /**
     * Makes the selected tab title bold and the other titles normal weight.
     */
    internal class BoldTabTextView
        (context: Context) : h.b.a.a.e.c.e.a(context) {


        override fun b(i: Int, i1: Int, f1: Float, z: Boolean) {
            super.b(i, i1, f1, z)
            // Selected state: fake bold because the typeface itself is not changed.
            getPaint().setFakeBoldText(true)
        }

        override fun d(i: Int, i1: Int, f1: Float, z: Boolean) {
            super.d(i, i1, f1, z)
            getPaint().setFakeBoldText(false)
        }
    }

}
