/*
 * Shows a HomeNewsFragment under the news category title on a white window; unlike the other home
 * activities, it never calls initialize on the fragment.
 */
package com.jaldevex.install.ui.home

import android.os.Bundle
import androidx.fragment.app.Fragment
import common.app.base.FragmentContainerActivity
import app.main.core.ui.home.HomeNewsFragment
import com.jaldevex.install.R

class HomeNewsActivity : FragmentContainerActivity() {
    private val fragment = HomeNewsFragment()

    override fun provideFragment(): Fragment {
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The title is assigned before super.onCreate, so it is already set while the base class
        // runs.
        title = getString(R.string.home_news_category_text)
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawableResource(R.color.white)
    }
}
