/*
 * Shows a HomeGameFragment under the game category title on a white window, and calls initialize
 * on that same fragment every time the activity's fragments resume.
 */
package com.jaldevex.install.ui.home

import android.os.Bundle
import androidx.fragment.app.Fragment
import common.app.base.FragmentContainerActivity
import app.category.HomeGameFragment
import com.jaldevex.install.R

class HomeGameActivity : FragmentContainerActivity() {
    /**
     * This one instance is both handed to the container by provideFragment and initialized in
     * onResumeFragments.
     */
    private val fragment = HomeGameFragment()

    override fun provideFragment(): Fragment {
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        title = getString(R.string.home_game_category_text)
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawableResource(R.color.white)
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        // the page sets itself up late (as MainFragment's tabs do when first selected)
        fragment.initialize()
    }
}
