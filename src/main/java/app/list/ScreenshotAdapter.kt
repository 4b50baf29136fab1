/*
 * Shows a list of screenshot URLs as images and reports taps with the URL and its index. On each
 * bind the image is reset to wrap-content size. Glide then loads the URL into a target built by
 * ImageLoadHelper from a placeholder resource, 1.25f and a minimum width. That width is computed
 * from 300dp in the first onCreateViewHolder, which RecyclerView runs before any bind, so binds
 * see the computed value.
 */
package app.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.util.DensityUtil
import app.util.ImageLoadHelper
import com.gardevel.tool.R
import com.bumptech.glide.Glide

class ScreenshotAdapter(
    private val mData: List<String>,
    private val listener: ((url: String, index: Int) -> Unit)?
) : RecyclerView.Adapter<ScreenshotAdapter.ScreenshotViewHolder>() {
    /**
     * -1 means not yet computed; it stays at -1 only until the first holder is created.
     */
    private var screenshotMinWidth = -1f

    class ScreenshotViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val screenshot = itemView.findViewById<ImageView>(R.id.iv_screenshot)!!
    }

    override fun onBindViewHolder(holder: ScreenshotViewHolder, position: Int) {
        // Each load starts from wrap-content dimensions, whatever size the recycled view had
        // before.
        val imgLayoutParams = holder.screenshot.layoutParams.apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        holder.screenshot.layoutParams = imgLayoutParams
        Glide.with(holder.screenshot)
                .load(mData[position])
                .into(
                ImageLoadHelper.createTarget(
                    holder.screenshot,
                    2131492897,
                    1.25f,
                    screenshotMinWidth
                )
            )
        holder.screenshot.setOnClickListener {
            listener?.invoke(mData[position], position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScreenshotViewHolder {
        // The conversion runs only once; at density 3.0, 300dp gives a minimum width of 900px.
        if (screenshotMinWidth <= 0)
            screenshotMinWidth = DensityUtil.dpToPx(parent.context, 300f)
        return ScreenshotViewHolder(
            LayoutInflater.from(parent.context).inflate(
                2131427423,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return mData.size
    }
}
