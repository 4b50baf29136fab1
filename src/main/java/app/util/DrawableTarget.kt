package app.util

import android.graphics.drawable.Drawable
import android.widget.ImageView

class DrawableTarget(
        private val resId: Int,
        private val scale: Float,
        private val maxSize: Float,
        private val imageView: ImageView
) : e.b.a.s.k.c_2(imageView) {

    override fun c(drawable: Drawable?) {
        super.c(drawable)
        // While loading or on failure the placeholder drawable is shown as the view background.
        this.b.setBackgroundResource(resId)
    }

    override fun e(drawable: Drawable?) {
        super.e(drawable)
        this.b.setBackgroundResource(resId)
    }

    override fun g(drawable: Drawable?) {
        super.g(drawable)
        (this.b as ImageView).background = null
    }

    override fun o(drawable: Drawable?) {
        super.o(drawable)
        (this.b as ImageView).background = null
        // 按比例缩放图片尺寸，并保持宽高比限制最大边长
        if (this.scale != 1f && drawable != null) {
            var dw = drawable.intrinsicWidth
            var dh = drawable.intrinsicHeight
            var width = dw * scale
            var height = dh * scale
            // Caps the longer side while keeping the aspect ratio: 200x100 at scale 2 with maxSize
            // 300 gives 400x200, capped to 300x150.
            if (maxSize > 0) {
                val ratio = dw.toFloat() / dh
                if (height > maxSize) {
                    width = maxSize * ratio
                    height = maxSize
                } else if (width > maxSize) {
                    height = maxSize / ratio
                    width = maxSize
                }
            }
            val lp = imageView.layoutParams
            lp.height = height.toInt()
            lp.width = width.toInt()
            imageView.layoutParams = lp
        }
    }
}
