/*
 * Shows a BrowseFragment under the application category title on a white window, and asks that
 * same fragment to initialize every time the activity's fragments resume.
 */
package com.jaldevex.install.ui.home

import android.os.Bundle
import androidx.fragment.app.Fragment
import common.app.base.FragmentContainerActivity
import app.category.BrowseFragment
import com.jaldevex.install.R

class HomeApplicationActivity : FragmentContainerActivity() {
    private val fragment = BrowseFragment()

    override fun provideFragment(): Fragment {
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The title is assigned before super.onCreate, so it is already set while the base class
        // runs its own onCreate.
        title = getString(R.string.home_application_category_text)
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawableResource(R.color.white)
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // the page sets itself up late (as MainFragment's tabs do when first selected)
        fragment.initialize()
    }
}
