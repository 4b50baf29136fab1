/*
 * Shows a list of images full screen in a swipeable pager, starting at a chosen page, and closes
 * when any image is tapped. startActivity fills the shared companion list and page index before
 * launching. setupPager then builds one image view for each stored URL. The adapter loads a URL
 * into its view with Glide only when the pager creates that page, so the list must still hold the
 * same URLs while the screen is open.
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

import com.bumptech.glide.Glide
import com.gardevel.tool.R

import app.base.AppBaseActivity
import app.shared.core.widget.PreviewImageView

class BigPictureActivity : AppBaseActivity() {

    companion object {
        @JvmField
        var imageUrls = mutableListOf<String>()
        @JvmField
        var pageIndex = 0

        @JvmStatic
        fun getImageUrls(): MutableList<String> {
            return imageUrls
        }

        @JvmStatic
        fun setPageIndex(value: Int) {
            pageIndex = value
        }

        @JvmStatic
        fun onCloseClick(self: BigPictureActivity, view: View) {
            self.finish()
        }

        @JvmStatic
        fun startActivity(context: Context, urls: List<String>, currentIndex: Int) {
            // Clearing before addAll replaces the previous set of URLs instead of appending to it.
            getImageUrls().clear()
            getImageUrls().addAll(urls)
            setPageIndex(currentIndex)
            context.startActivity(Intent(context, BigPictureActivity::class.java))
        }
    }

    /**
     * The view list and the URL list are matched by index, so the view at position n shows URL n,
     * and both lists must have the same length.
     */
    class ScreenshotPagerAdapter(private val images: ArrayList<ImageView>) : PagerAdapter() {
        override fun getCount(): Int {
            return images.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val iv = images[position]
            // The image is loaded each time the page is created, so a page that comes back after
            // destroyItem is loaded again.
            Glide.with(iv).load(getImageUrls()[position]).into(iv)
            container.addView(iv)
            return iv
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Only detaches the view; it stays in the list for reuse if the page comes back.
            container.removeView(images[position])
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // A page's key object is its view itself, so identity comparison is enough.
            return view == obj
        }
    }

    private fun setupPager() {
        val images = ArrayList<ImageView>()
        val clickListener = View.OnClickListener {
            onCloseClick(this, it)
        }

        // Every view shares a single listener, so tapping any image closes the screen.
        for (url in getImageUrls()) {
            val iv = PreviewImageView(this)
            iv.layoutParams = ViewPager.LayoutParams()
            iv.setOnClickListener(clickListener)
            images.add(iv)
        }

        val adapter = ScreenshotPagerAdapter(images)
        val vp = findViewById<ViewPager>(R.id.vp_screenshot)
        vp.adapter = adapter
        // Set after the adapter is attached so that the index refers to an existing page.
        vp.setCurrentItem(pageIndex, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // requestWindowFeature must run before setContentView, which is why both window changes
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(2131427393)
        setupPager()
    }
}
