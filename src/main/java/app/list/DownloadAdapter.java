/*
 * Binds download entries to swipeable rows with icon, title, downloaded and total size, percent
 * and a progress bar, and picks the action icon or label from a numeric state. Progress is a
 * fraction scaled to percent, while states 3 to 5 force a full bar and the total size. Taps go to
 * AdapterBase's item listener with a code: 0 for the action, 1 for cancel and 2 for the icon area.
 * Each tap handled by a listener rebinds the whole list.
 */
package app.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldevex.install.R;
import com.jaldevex.install.view.SwipeMenuLayout;
import com.jaldevex.install.widget.CornerImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import app.analytics.ApiUrls;
import app.util.DensityUtil;
import lib.base.adapter.AdapterBase;

public class DownloadAdapter extends AdapterBase<DownloadAdapter.DownloadItem, DownloadAdapter.DownloadViewHolder> {

    /**
     * One download's data. Progress is a fraction, so 0.42 shows as 42%, and downloadedSize is a
     * raw amount that formatSize turns into text.
     */
    public static class DownloadItem {
        public String title;//标题
        public String iconUrl;//图标地址
        public String sizeText;//大小文字
        public int state;//状态
        public float progress = 0;//进度
        public float downloadedSize = 0;//已下载大小

        public DownloadItem(String title, String iconUrl, String sizeText, String downloadedText, String actionUrl,
                            int state, boolean folded, float progress, float downloadedSize) {
            this.title = title;
            this.iconUrl = iconUrl;
            this.sizeText = sizeText;
            this.state = state;
            this.progress = progress;
            this.downloadedSize = downloadedSize;
        }

        public static String getIconUrl(DownloadItem item) {
            return item.iconUrl;
        }

        public static String getTitle(DownloadItem item) {
            return item.title;
        }

        public static float getDownloadedSize(DownloadItem item) {
            return item.downloadedSize;
        }

        public static float getProgress(DownloadItem item) {
            return item.progress;
        }

        public static String getSizeText(DownloadItem item) {
            return item.sizeText;
        }

        public static int getState(DownloadItem item) {
            return item.state;
        }

        public static int setState(DownloadItem item, int newState) {
            item.state = newState;
            return item.state;
        }
    }

    public static class DownloadViewHolder extends RecyclerView.ViewHolder {
        public CornerImageView icon;
        public LinearLayout iconContainer;
        public TextView title;
        public TextView percentText;
        public TextView sizeText;
        public TextView actionText;
        public ImageView actionIcon;
        public ImageView badge;
        public ProgressBar progressBar;
        public Button cancelButton;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            iconContainer = itemView.findViewById(R.id.ll_icon_container);
            title = itemView.findViewById(R.id.title);
            percentText = itemView.findViewById(R.id.tv_list_item_right_num);
            sizeText = itemView.findViewById(R.id.tv_file_size);
            actionText = itemView.findViewById(R.id.tv_list_item_right_text);
            actionIcon = itemView.findViewById(R.id.iv_list_item_right_ic);
            badge = itemView.findViewById(R.id.iv_other_badge);
            progressBar = itemView.findViewById(R.id.pb_speed_progressbar);
            cancelButton = itemView.findViewById(R.id.btn_cancel);
        }
    }

    /**
     * Set once per adapter. The radius is 10 dp in pixels, and placeholder and error share one
     * drawable.
     */
    public RequestOptions mRequestOptions;
    public int cornerRadius;

    public DownloadAdapter(Context context) {
        super(context);
        cornerRadius = (int) DensityUtil.dpToPixels(mContext, 10);
        mRequestOptions = new RequestOptions()
                .placeholder(2131492892)
                .error(2131492892);

    }

    @Override
    public void onBindViewHolder(DownloadViewHolder holder, int position) {
        // The cast needs the inflated row's root to be a SwipeMenuLayout; swiping is switched on
        // again at every bind.
        SwipeMenuLayout view=(SwipeMenuLayout) holder.itemView;
        view.setExclusive(false);
        view.setSwipeEnabled(true);
        DownloadItem item = mItems.get(position);
        // The icon always comes from its URL through Glide.
        RequestBuilder<Drawable> builder = Glide.with(mContext)
                .load(DownloadItem.getIconUrl(item));
       builder.apply(mRequestOptions);
        builder.into(holder.icon);

        holder.icon.setCorners(cornerRadius);
        holder.title.setText(DownloadItem.getTitle(item));
        // When no downloaded amount is recorded but progress is, the amount is estimated as
        // progress times the parsed total. For example, progress 0.25 with total text "100MB"
        // shows formatSize of a quarter of that parse, then "/100MB". Otherwise downloadedSize is
        // formatted as is, so a new item with both values zero shows formatSize(0) over the total.
        String sizeText = DownloadItem.getDownloadedSize(item) == 0 && DownloadItem.getProgress(item) > 0 ? ApiUrls.formatSize(DownloadItem.getProgress(item) * ApiUrls.parseSize(DownloadItem.getSizeText(item))) + "/" + DownloadItem.getSizeText(item) : ApiUrls.formatSize(DownloadItem.getDownloadedSize(item)) + "/" + DownloadItem.getSizeText(item);
        // The cast truncates, so 0.999 shows 99% and sets the bar to 99, not 100.
        String percentText = (int) (DownloadItem.getProgress(item) * 100) + "%";
        holder.sizeText.setText(sizeText);
        holder.percentText.setText(percentText);
        holder.progressBar.setProgress((int) (DownloadItem.getProgress(item) * 100));
        // Non-recyclable because the click handlers below close over this position and item.
        holder.setIsRecyclable(false);
        // States 0 and 1 share one icon and state 2 shows another, with the label hidden but
        // keeping its space. These states keep the computed size and percent.
        if (DownloadItem.getState(item) == 0 || DownloadItem.getState(item) == 1) {
            holder.actionText.setVisibility(View.INVISIBLE);
            holder.actionIcon.setVisibility(View.VISIBLE);
            holder.actionIcon.setImageResource(2131492919);
        } else if (DownloadItem.getState(item) == 2) {
            holder.actionText.setVisibility(View.INVISIBLE);
            holder.actionIcon.setVisibility(View.VISIBLE);
            holder.actionIcon.setImageResource(2131492885);
        } else if (DownloadItem.getState(item) == 3) {
            // States 3, 4 and 5 swap the icon for a text label and overwrite size, percent and bar
            // with the total and 100%, whatever progress says.
            holder.actionText.setVisibility(View.VISIBLE);
            holder.actionIcon.setVisibility(View.GONE);
            holder.actionText.setText("安装");
            sizeText = DownloadItem.getSizeText(item);
            percentText = "100%";
            holder.sizeText.setText(sizeText);
            holder.progressBar.setProgress(100);
            holder.percentText.setText(percentText);


        }else if (DownloadItem.getState(item) == 4) {
            holder.actionText.setVisibility(View.VISIBLE);
            holder.actionIcon.setVisibility(View.GONE);
            holder.actionText.setText("安装中");
            sizeText = DownloadItem.getSizeText(item);
            percentText = "100%";
            holder.sizeText.setText(sizeText);
            holder.progressBar.setProgress(100);
            holder.percentText.setText(percentText);


        }else if (DownloadItem.getState(item) == 5) {
            holder.actionText.setVisibility(View.VISIBLE);
            holder.actionIcon.setVisibility(View.GONE);
            holder.actionText.setText("已安装");
            sizeText = DownloadItem.getSizeText(item);
            percentText = "100%";
            holder.sizeText.setText(sizeText);
            holder.progressBar.setProgress(100);
            holder.percentText.setText(percentText);


        }
        // Here the state flips before the listener runs, so the listener sees the new value: 1
        // becomes 2, 2 becomes 1, and any other state, such as 3, becomes 1. With no listener set,
        // nothing changes.
        View.OnClickListener onActionClickListener = v -> {
            if (getItemListener() != null) {
                if (DownloadItem.getState(item) == 1) {
                    DownloadItem.setState(item, 2);

                } else if (DownloadItem.getState(item) == 2) {
                    DownloadItem.setState(item, 1);
                } else {
                    DownloadItem.setState(item, 1);
                }
                getItemListener().onItemClick(position, item, 0, holder);
                notifyDataSetChanged();
            }
        };
        // Label and icon share the handler, since states 0 to 5 each show only one of them.
        holder.actionText.setOnClickListener(onActionClickListener);
        holder.actionIcon.setOnClickListener(onActionClickListener);

        // The icon and its container both report code 2, so a tap on either is the same event.
        View.OnClickListener onIconClickListener = v -> {
            if (getItemListener() != null) {
                getItemListener().onItemClick(position, item, 2, holder);
                notifyDataSetChanged();
            }
        };
        holder.icon.setOnClickListener(onIconClickListener);

        holder.iconContainer.setOnClickListener(onIconClickListener);
        // Cancel reports code 1 and leaves the item's state to the listener.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        if (getItemListener() != null) {

            getItemListener().onItemClick(position, item, 1, holder);
            notifyDataSetChanged();
        }
            }
        });
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the row layout without attaching it, leaving that to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(2131427379, parent, false);
        return new DownloadViewHolder(view);
    }
}
