/*
 * A Glide target that shows a placeholder resource as the view's background while loading or after
 * a failure, and removes it once an image arrives or the load is cleared. It can also resize the
 * ImageView to the image scaled by a factor, capped at a maximum edge length.
 */
package app.util

import android.graphics.drawable.Drawable
import android.widget.ImageView

class DrawableTarget(
        private val resId: Int,
        private val scale: Float,
        private val maxSize: Float,
        private val imageView: ImageView
) : com.bumptech.glide.request.target.DrawableImageViewTarget(imageView) {

    override fun onLoadStarted(drawable: Drawable?) {
        super.onLoadStarted(drawable)
        this.view.setBackgroundResource(resId)
    }

    override fun onLoadFailed(drawable: Drawable?) {
        super.onLoadFailed(drawable)
        this.view.setBackgroundResource(resId)
    }

    override fun onLoadCleared(drawable: Drawable?) {
        super.onLoadCleared(drawable)
        this.view.background = null
    }

    override fun setResource(drawable: Drawable?) {
        super.setResource(drawable)
        this.view.background = null
        // 按比例缩放图片尺寸，并保持宽高比限制最大边长
        if (this.scale != 1f && drawable != null) {
            // Runs only when scale is not 1, even if maxSize is set; a maxSize of 0 or less leaves
            // the scaled size uncapped.
            var dw = drawable.intrinsicWidth
            var dh = drawable.intrinsicHeight
            var width = dw * scale
            var height = dh * scale
            if (maxSize > 0) {
                val ratio = dw.toFloat() / dh
                // The longer scaled side is capped and the other side follows the aspect ratio:
                // 200x100 at scale 2 is 400x200, which becomes 300x150 with maxSize 300, while
                // 100x200 becomes 150x300.
                if (height > maxSize && height >= width) {
                    width = maxSize * ratio
                    height = maxSize
                } else if (width > maxSize) {
                    height = maxSize / ratio
                    width = maxSize
                }
            }
            // The float sizes are truncated to whole pixels when they are written to the layout
            // params.
            val lp = imageView.layoutParams
            lp.height = height.toInt()
            lp.width = width.toInt()
            imageView.layoutParams = lp
        }
    }
}
