/*
 * Shows a StartGameFragment inside the shared fragment container, passing "hideTitle" so the
 * fragment leaves out its own title. After the container is built, it hides the title bar's bottom
 * layout and gives the central container a 15 dp end margin.
 */
package com.jaldevex.install.ui.install

import android.os.Bundle
import android.view.ViewGroup

import androidx.core.view.isGone
import androidx.fragment.app.Fragment

import common.app.base.FragmentContainerActivity
import common.app.base.ui.game.StartGameFragment
import app.util.DensityUtil

class StartGameActivity : FragmentContainerActivity() {

    private val fragment = StartGameFragment().apply {
        arguments = Bundle().apply { putBoolean("hideTitle", true) }
    }

    override fun provideFragment(): Fragment = fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        title = "启动游戏"
        super.onCreate(savedInstanceState)
        with(getBinding().titleBar) {
            bottomLayout.isGone = true
            val lp = centralContainer.layoutParams as ViewGroup.MarginLayoutParams
            lp.marginEnd = DensityUtil.dpToPx(this@StartGameActivity, 15F).toInt()
            // The changed params are assigned back so the view picks up the new margin on its next
            // layout pass.
            centralContainer.layoutParams = lp
        }
    }


}
