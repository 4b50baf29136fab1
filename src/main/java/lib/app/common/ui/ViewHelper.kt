package lib.app.common.ui

import android.view.View
import com.gardevel.tool.R

/**
 * Marks a view "ready" (laid out at the size its screen set for it); the mark is kept in a tag.
 */
object ViewHelper {
    fun setReady(view: View, ready: Boolean) {
        view.setTag(R.id.view_ready, ready)
    }

    /**
     * The tag is compared with == true, so an unset tag (null) reads as not ready.
     */
    fun isReady(view: View): Boolean = view.getTag(R.id.view_ready) == true
}
