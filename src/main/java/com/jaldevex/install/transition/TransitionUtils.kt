package com.jaldevex.install.transition

import android.view.View

object TransitionUtils {
    /** Places a view at the given bounds (in its parent) without a layout pass. */
    @JvmStatic
    fun setLeftTopRightBottom(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        // These bounds hold only until the parent's next layout pass sets them again.
        view.left = left
        view.top = top
        view.right = right
        view.bottom = bottom
    }
}
