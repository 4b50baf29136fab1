/*
 * Feeds the banner view's pages of featured gifts. The banner library asks getLayoutId for each
 * page's layout and builds a ViewHolder on the inflated view. onBind then hands each FlashDTO to
 * that holder, which loads the picture with Glide and sets the two title lines. The context given
 * at construction is the one used for the Glide request.
 */
package com.app.core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardevel.tool.R;
import com.jaldevex.install.data.GiftInstallData;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

/** The gift home's banner of featured gifts: picture and two title lines a page. */
public class GiftBannerAdapter extends BaseBannerAdapter<GiftInstallData.DataDTO.FlashDTO, GiftBannerAdapter.ViewHolder> {
    private final Context context;

    public GiftBannerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Every page uses the same layout, whatever the viewType.
     */
    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_gift_banner;
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent, View itemView, int viewType) {
        return new ViewHolder(itemView);
    }

    @Override
    public void onBind(ViewHolder holder, GiftInstallData.DataDTO.FlashDTO data, int position, int pageSize) {
        holder.bindData(data, position, pageSize);
    }

    /**
     * An inner, non-static class so that bindData can reach the adapter's context for Glide.
     */
    public class ViewHolder extends BaseViewHolder<GiftInstallData.DataDTO.FlashDTO> {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(GiftInstallData.DataDTO.FlashDTO data, int position, int pageSize) {
            ImageView image = findView(R.id.iv_banner);
            Glide.with(context).load(data.getImg1()).into(image);
            ((TextView) findView(R.id.tv_banner_title1)).setText(data.getTitle1());
            ((TextView) findView(R.id.tv_banner_title2)).setText(data.getTitle2());
        }
    }
}
