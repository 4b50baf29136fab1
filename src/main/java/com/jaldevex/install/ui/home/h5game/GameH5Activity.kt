/*
 * Hosts GameFragment in a BaseActivity screen with the menu and search hidden, a back button shown
 * and the title set before super.onCreate runs. createFragment returns the one instance created
 * with the activity.
 */
package com.jaldevex.install.ui.home.h5game

import android.os.Bundle
import androidx.fragment.app.Fragment
import common.app.base.BaseActivity
import common.app.base.ui.home.h5game.GameFragment

class GameH5Activity : BaseActivity() {
    private val gameFragment = GameFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        setShowMenu(false)
        setShowSearch(false)
        setShowBack(true)
        title = "在线玩"
        super.onCreate(savedInstanceState)
    }

    override fun createFragment(): Fragment {
        return gameFragment
    }
}
