package com.jaldevex.install.ui.user

import android.view.View

/**
 * Shared click handler for both the QQ icon and label.
 */
object QqClickHandler : ((View) -> Unit) {
    override fun invoke(view: View) {
        onQqClick(view)
    }

    // QQ login has no action attached
    fun onQqClick(view: View){
    }

}
