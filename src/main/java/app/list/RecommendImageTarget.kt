package app.list

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.DrawableImageViewTarget

/**
 * The holder argument is not stored; only view reaches the superclass.
 */
class RecommendImageTarget(holder: GameCardAdapter.RecommendViewHolder, view: ImageView) : DrawableImageViewTarget(view) {
    override fun onLoadStarted(placeholder: Drawable?) {
        super.onLoadStarted(placeholder)
        // placeholder image
        view.setImageResource(2131492897)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        // placeholder image
        view.setImageResource(2131492897)
    }

    override fun onLoadCleared(drawable: Drawable?) {
        super.onLoadCleared(drawable)
        // Unlike onLoadStarted and onLoadFailed, this sets no image and only clears the background.
        view.background = null
    }

}
