/*
 * Lets a lambda act as a click listener, given the clicked view.
 */
package app.usercenter

import android.view.View

class ClickCallbackListener(
    val callback: (View) -> Unit
) : View.OnClickListener {
    override fun onClick(v: View) {
        callback(v)
    }
}
