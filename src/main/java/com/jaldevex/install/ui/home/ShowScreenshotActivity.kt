/*
 * Shows a full-screen, swipeable gallery of screenshot URLs, one page per URL, opened at a chosen
 * position. Callers go through start, which copies the URLs and start index into companion fields
 * before launching the activity. onCreate then builds one PreviewImageView per URL and hands the
 * views to ScreenshotPagerAdapter, which reads the same shared list to load each image with Glide
 * when its page is created. Tapping any image closes the screen.
 */
package com.jaldevex.install.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.base.AppBaseActivity
import app.shared.core.widget.PreviewImageView
import com.bumptech.glide.Glide
import com.gardevel.tool.R

class ShowScreenshotActivity : AppBaseActivity() {
    companion object {
        /**
         * Companion fields are shared by every instance and set only in start, so each start call
         * replaces the index and URL list that the next opened screen reads.
         */
        private var currentIndex = 0

        private var screenshotUrls: MutableList<String> = ArrayList()

        fun start(context: Context, imageUrlList: List<String>, startIndex: Int) {
            screenshotUrls.clear()
            screenshotUrls.addAll(imageUrlList)
            currentIndex = startIndex
            context.startActivity(Intent(context, ShowScreenshotActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window feature is requested before setContentView, which Android requires for it to
        // take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_show_screenshot)
        setupViewPager()
    }

    private fun setupViewPager() {
        val imageViewList = ArrayList<View>()
        val clickListener = View.OnClickListener { finish() }
        // View i pairs with URL i, because the adapter indexes both lists by the same position; an
        // empty URL list gives a pager with no pages.
        for (i in screenshotUrls.indices) {
            val imageView = PreviewImageView(this)
            imageView.layoutParams = ViewPager.LayoutParams()
            imageView.setOnClickListener(clickListener)
            imageViewList.add(imageView)
        }
        val screenshotPagerAdapter = ScreenshotPagerAdapter(imageViewList)
        val viewPager: ViewPager = findViewById(R.id.vp_screenshot)
        viewPager.adapter = screenshotPagerAdapter
        viewPager.setCurrentItem(currentIndex, true)
    }

    class ScreenshotPagerAdapter(private val imageViewList: ArrayList<View>) : PagerAdapter() {
        override fun getCount(): Int = imageViewList.size

        /**
         * Each page's key object is its view, so an equality check between the two is enough.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The image is loaded each time a page is instantiated, so a page that is destroyed
            // while swiping and later rebuilt asks Glide for its URL again.
            val imageView = imageViewList[position] as ImageView
            Glide.with(imageView).load(screenshotUrls[position]).into(imageView)
            container.addView(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Only detaches the view; it stays in imageViewList for reuse if the page comes back.
            container.removeView(imageViewList[position])
        }
    }
}
