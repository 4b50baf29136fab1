package com.jaldevex.install.ui.home

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.main.core.FragmentContainerActivity
import app.main.core.ui.home.HomeApplicationFragment
import com.jaldevex.install.R

class HomeApplicationActivity : FragmentContainerActivity() {
    private val fragment = HomeApplicationFragment()

    override fun getContentFragment(): Fragment {
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The title is set before super.onCreate so it is already in place when the container
        // builds its content from this fragment.
        title = getString(R.string.home_application_category_text)
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawableResource(com.bytedance.sdk.openadsdk.R.color.white)
    }
}
