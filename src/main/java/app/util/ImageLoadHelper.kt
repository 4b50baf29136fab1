package app.util

import android.widget.ImageView
import androidx.annotation.DrawableRes

object ImageLoadHelper {

    /**
     * @param target target view
     * @param defaultResId 默认图resId
     * @param ratio 缩放比例
     * @param maxSize 最大高度或者宽度
     */
    @JvmOverloads
    fun createTarget(target: ImageView,
                     @DrawableRes defaultResId: Int, ratio: Float = 1f, maxSize: Float = -1f): com.bumptech.glide.request.target.DrawableImageViewTarget {
        // A ratio of 1 leaves the view size untouched; a maxSize of zero or below means no cap.
        return DrawableTarget(defaultResId, ratio, maxSize, target)
    }
}
