package com.jaldevex.install.ui.home

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.main.core.FragmentContainerActivity
import app.main.core.ui.home.HomeGameFragment
import com.jaldevex.install.R

class HomeGameActivity : FragmentContainerActivity() {
    private val fragment = HomeGameFragment()

    override fun getContentFragment(): Fragment {
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The title is set before super.onCreate so the container already has it when it lays out
        // the game fragment.
        title = getString(R.string.home_game_category_text)
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawableResource(com.bytedance.sdk.openadsdk.R.color.white)
    }
}
