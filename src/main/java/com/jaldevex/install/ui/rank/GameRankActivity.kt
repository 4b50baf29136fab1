/*
 * Shows a RankingFragment inside the shared fragment container, with the activity title set to
 * "排行榜" before the base onCreate runs.
 */
package com.jaldevex.install.ui.rank

import android.os.Bundle

import androidx.fragment.app.Fragment

import common.app.base.FragmentContainerActivity
import app.ranking.RankingFragment

class GameRankActivity : FragmentContainerActivity() {

    private val fragment = RankingFragment()

    override fun provideFragment(): Fragment = fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        title = "排行榜"
        super.onCreate(savedInstanceState)
    }

}
