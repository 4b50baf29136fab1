package app.list

import android.graphics.drawable.Drawable
import android.widget.ImageView
import e.b.a.s.k.c_2

/**
 * The holder argument is not stored; only view reaches the superclass.
 */
class RecommendImageTarget(holder: GameCardAdapter.RecommendViewHolder, view: ImageView) : c_2(view) {
    override fun c(placeholder: Drawable?) {
        super.c(placeholder)
        // placeholder image
        b.setImageResource(2131492897)
    }

    override fun e(errorDrawable: Drawable?) {
        super.e(errorDrawable)
        // placeholder image
        b.setImageResource(2131492897)
    }

    override fun g(drawable: Drawable?) {
        super.g(drawable)
        // Unlike c and e, g sets no image here and only clears the background.
        b.background = null
    }

}
