/*
 * Binds the slides of a banner pager. The pager base asks getLayoutId for each slide's layout and
 * createViewHolder to wrap the inflated view. onBind then passes the slide's data to the holder,
 * which loads the cover, sets the title and wires the tap.
 */
package lib.app.common.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.util.ImageLoadHelper
import com.bumptech.glide.Glide
import com.gardevel.tool.R
import com.jaldevex.install.data.RecommendBannerData
import com.jaldevex.install.widget.CornerImageView
import com.zhpan.bannerview.BaseBannerAdapter
import com.zhpan.bannerview.BaseViewHolder

/**
 * The recommend page's banner slides (image and title); a tap reports the slide's data.
 */
class BannerAdapter : BaseBannerAdapter<RecommendBannerData, BannerAdapter.ViewHolder>() {

    private var onItemClickListener: ((View, RecommendBannerData) -> Unit)? = null

    fun setOnItemClickListener(listener: (View, RecommendBannerData) -> Unit) {
        onItemClickListener = listener
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder<RecommendBannerData>(itemView) {
        override fun bindData(data: RecommendBannerData, position: Int, pageSize: Int) {
            val cover = findView<CornerImageView>(R.id.iv_cover)
            Glide.with(cover).load(data.image)
                .into(ImageLoadHelper.createTarget(cover, R.mipmap.home_horizontal_pic_loading))
            findView<TextView>(R.id.tv_title).text = data.title
            // The listener is read when the tap happens, not when the slide is bound, so a
            // listener set after binding still gets taps on slides that were already bound.
            itemView.setOnClickListener { onItemClickListener?.invoke(it, data) }
        }
    }

    /**
     * Every slide uses the same layout, so viewType is ignored.
     */
    override fun getLayoutId(viewType: Int): Int = R.layout.item_recommend_banner

    override fun createViewHolder(parent: ViewGroup, itemView: View, viewType: Int): ViewHolder = ViewHolder(itemView)

    override fun onBind(holder: ViewHolder, data: RecommendBannerData, position: Int, pageSize: Int) {
        holder.bindData(data, position, pageSize)
    }
}
