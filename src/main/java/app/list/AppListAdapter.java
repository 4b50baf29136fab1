/*
 * Binds app entries to list rows showing icon, title, subtitle, size, speed and an action label
 * picked by a numeric state. Taps go to AdapterBase's item listener with a code: 0 for the action
 * text, 1 for the menu a swipe uncovers, 2 for the icon area. A row in a GameSearchActivity
 * reports icon taps, and a row in a MainActivity gets a hand-built horizontal swipe that slides
 * its card left to expose the menu. Tapping the action flips state between 1 and 2 and rebinds the
 * whole list.
 */
package app.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaldevex.install.R;
import com.jaldevex.install.ui.MainActivity;
import com.jaldevex.install.ui.install.GameSearchActivity;
import com.jaldevex.install.widget.CornerImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import app.util.DensityUtil;
import lib.base.adapter.AdapterBase;

public class AppListAdapter extends AdapterBase<AppListAdapter.AppItem, AppListAdapter.AppViewHolder> {

    /**
     * One row's data. The state picks the action label: 1 gives pause, 2 continue, 3 and 4
     * install, 5 installed, and any other value sets no text. The binder reads fields through the
     * static accessors, which match the instance ones.
     */
    public static class AppItem {
        public String title;
        public String iconUrl;
        public Bitmap icon;
        public String subtitle;
        public String actionUrl;
        public String size;
        public String speedText;
        public int state;

        public int getState() {
            return state;
        }

        public String getActionUrl() {
            return actionUrl;
        }

        public AppItem(String title,
                       String iconUrl,
                       Bitmap icon,
                       String subtitle,
                       String actionUrl,
                       String size,
                       int state,
                       boolean showSpeed,
                       String speedText) {
            this.title = title;
            this.iconUrl = iconUrl;
            this.icon = icon;
            this.subtitle = subtitle;
            this.actionUrl = actionUrl;
            this.size = size;
            this.state = state;
            this.speedText = speedText;
        }

        public static Bitmap getIcon(AppItem item) {
            return item.icon;
        }

        public static String getIconUrl(AppItem item) {
            return item.iconUrl;
        }

        public static String getTitle(AppItem item) {
            return item.title;
        }

        public static String getSubtitle(AppItem item) {
            return item.subtitle;
        }

        public static String getSize(AppItem item) {
            return item.size;
        }

        public static String getSpeedText(AppItem item) {
            return item.speedText;
        }

        public static int getState(AppItem item) {
            return item.state;
        }

        public static int setState(AppItem item, int newState) {
            item.state = newState;
            return item.state;
        }
        public void setState(int state) {
            this.state = state;
        }

        public static String getActionUrl(AppItem item) {
            return item.actionUrl;
        }
    }

    /**
     * Finds every child view by id once. The container is the card the swipe moves, swipeActions
     * is the menu it uncovers, and contentArea joins icon as a tap target.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout container;
        public CornerImageView icon;
        public LinearLayout contentArea;
        public TextView title;
        public TextView sizeText;
        public TextView actionText;
        public TextView speedText;
        public TextView percentText;
        public LinearLayout swipeActions;

        public AppViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.title);
            percentText = itemView.findViewById(R.id.tv_list_item_right_num);
            sizeText = itemView.findViewById(R.id.tv_file_size);
            actionText = itemView.findViewById(R.id.tv_list_item_right_text);
            speedText = itemView.findViewById(R.id.tvUpSpeed);
            swipeActions = itemView.findViewById(R.id.ll_item_slide_menu);
            contentArea=itemView.findViewById(R.id.ll_icon_container);
        }
    }

    /**
     * Pixel values fixed at construction from 10 dp and 8 dp; at density 2.0 that is 20 px and 16
     * px.
     */
    public final int cornerRadius;
    public final int verticalMargin;
    public final RequestOptions mRequestOptions;

    public AppListAdapter(Context context) {
        super(context);
        cornerRadius = (int) DensityUtil.dpToPixels(mContext, 10);
        verticalMargin = (int) DensityUtil.dpToPixels(mContext, 8);
        // Placeholder and error share one drawable, so a failed load looks the same as one still
        // in progress.
        mRequestOptions = new RequestOptions()
                .placeholder(2131492892)
                .error(2131492892);

    }

    public static float dpToPixelsFor(AppListAdapter adapter, Context context, float dp) {
        return adapter.dpToPixels(context, dp);
    }

    /**
     * Scales dp by the context's display metrics; 31 dp at density 3.0 gives 93 px.
     */
    public final float dpToPixels(Context context, float dp) {
        Resources appResources = context.getResources();
        DisplayMetrics appDisplayMetrics = appResources.getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, appDisplayMetrics);
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        AppItem item = mItems.get(position);

        // Every icon gets verticalMargin above and below. The first row doubles its top and the
        // last row doubles its bottom, so with 8 dp both list ends get 16 dp. A one-row list only
        // takes the first branch, which leaves its bottom single.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.icon.getLayoutParams();
        params.topMargin = verticalMargin;
        params.bottomMargin = verticalMargin;
        if (position == 0) {
            params.topMargin = verticalMargin * 2;
        } else if (position == getItemCount() - 1) {
            params.bottomMargin = verticalMargin * 2;
        }
        holder.icon.setLayoutParams(params);

        // A ready bitmap is shown directly; only when it is null is the URL loaded through Glide
        // with the shared placeholder.
        if (AppItem.getIcon(item) == null) {
            RequestBuilder<Drawable> builder = Glide.with(mContext)
                    .load(AppItem.getIconUrl(item));
            builder.apply(mRequestOptions);
            builder.into(holder.icon);
        } else {
            holder.icon.setImageBitmap(AppItem.getIcon(item));
        }
        holder.icon.setCorners(cornerRadius);
        holder.title.setText(AppItem.getTitle(item));
        holder.sizeText.setText(AppItem.getSubtitle(item));
        holder.percentText.setText(AppItem.getSize(item));
        holder.speedText.setText(AppItem.getSpeedText(item));
        // Marks the holder non-recyclable; the handlers set below close over this position and
        // item.
        holder.setIsRecyclable(false);
        if (AppItem.getState(item) == 1) {
            holder.actionText.setText("暂停");
        } else if (AppItem.getState(item) == 2) {
            holder.actionText.setText("继续");
        } else if (AppItem.getState(item) == 3) {
            holder.actionText.setText("安装");
        } else if (AppItem.getState(item) == 4) {
            holder.actionText.setText("安装");
        } else if (AppItem.getState(item) == 5) {
            holder.actionText.setText("已安装");
        }
        // Rows without an action URL hide the label with INVISIBLE, which keeps its space so the
        // row does not shift; null and empty are treated alike.
        if (TextUtils.isEmpty(AppItem.getActionUrl(item))) {
            holder.actionText.setVisibility(View.INVISIBLE);
        } else {
            holder.actionText.setVisibility(View.VISIBLE);
        }
        holder.actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItemListener() != null) {
                    // The listener sees the state from before the toggle. Afterwards 2 becomes 1
                    // and 1 becomes 2, other states stay, and the full rebind redraws the label.
                    // With no listener set, the tap changes nothing.
                    getItemListener().onItemClick(position, item, 0, holder);
                    if (AppItem.getState(item) == 2) {
                        AppItem.setState(item, 1);
                    } else if (AppItem.getState(item) == 1) {
                        AppItem.setState(item, 2);
                    }
                    notifyDataSetChanged();
                }
            }
        });
       // Only rows whose context is GameSearchActivity report taps on the icon or content area,
       // with code 2.
       if (holder.itemView.getContext() instanceof GameSearchActivity) {
            View.OnClickListener onIconClickListener = v -> {
                if (getItemListener() != null) {
                    getItemListener().onItemClick(position, item, 2, holder);
                }
            };
            holder.icon.setOnClickListener(onIconClickListener);
            holder.contentArea.setOnClickListener(onIconClickListener);
        }
        // Rows in MainActivity get a swipe gesture; its state lives in this listener, which each
        // bind creates anew.
        if (holder.itemView.getContext() instanceof MainActivity) {
            holder.itemView.setOnTouchListener(new View.OnTouchListener() {
                // maxSwipe and touchSlop are recomputed on each press. Top and bottom hold the
                // card's vertical bounds from that press so layoutCard can reuse them.
                float maxSwipe;
                float touchSlop;
                int top, bottom;
                PointF startPoint, lastPoint;

                private void translateCard(int dx) {
                    //水平方向移动
                    int left = holder.container.getLeft();
                    int top = holder.container.getTop();
                    int right = holder.container.getRight();
                    int bottom = holder.container.getBottom();
                    holder.container.layout(left + dx, top, right + dx, bottom);
                }

                // Places the card at an absolute left edge, as wide as the row, between the top
                // and bottom saved on press.
                private void layoutCard(int left) {
                    holder.container.layout(left, top, left + holder.itemView.getWidth(), bottom);
                }

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // A slop of 10 dp separates a tap from a drag; 31 dp is the drag
                            // needed to open the menu.
                            touchSlop = dpToPixelsFor(AppListAdapter.this, v.getContext(), 10);
                            maxSwipe = dpToPixelsFor(AppListAdapter.this, v.getContext(), 31);
                            top = holder.container.getTop();
                            bottom = holder.container.getBottom();
                            startPoint = new PointF(event.getX(), event.getY());
                            lastPoint = new PointF(startPoint.x, startPoint.y);
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            // 处理卡片水平移动操作

                            if (Math.abs(event.getX() - startPoint.x) > touchSlop) {
                                // Past the slop, the parent stops intercepting and the
                                // SwipeRefreshLayout two levels up is disabled, so a scroll or
                                // refresh can't take over the drag. The cast needs that
                                // grandparent to be a SwipeRefreshLayout.
                                holder.itemView
                                        .getParent()
                                        .requestDisallowInterceptTouchEvent(true);
                                ((SwipeRefreshLayout) (holder.itemView.getParent().getParent())).setEnabled(false);
                                // Moves by the distance since the previous event, not since the
                                // press, so the card follows the finger step by step.
                                translateCard((int) (event.getX() - lastPoint.x));
                            }
                            // Updated even inside the slop, so the first real move is only the
                            // last step. With a 20 px slop and a start at x 100, moves to 115 and
                            // then 125 shift the card 10 px, not 25.
                            lastPoint.set(event.getX(), event.getY());
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            // 当手指松开时，检查滑过的距离判断是否打开或关闭菜单
                            float distanceX = event.getX() - startPoint.x;
                            float distanceY = event.getY() - startPoint.y;
                            // A leftward drag beyond maxSwipe opens the menu by parking the card
                            // at twice that offset. At density 2.0 the threshold is 62 px and the
                            // card sits at -124 px. Only then does the menu answer taps, with code
                            // 1.
                            if (distanceX < -maxSwipe) {
                                layoutCard((int) (-2 * maxSwipe));
                                holder.swipeActions.setOnClickListener((view) -> {
                                    if (getItemListener() != null) {
                                        getItemListener().onItemClick(position, item, 1, holder);
                                        notifyDataSetChanged();
                                    }
                                });
                            } else {
                                // Any shorter or rightward drag snaps the card home and detaches
                                // the menu's click handler, so a hidden menu can't fire.
                                layoutCard(0);
                                holder.swipeActions.setOnClickListener(null);
                            }
                            // Movement under the slop on both axes counts as a tap, routed through
                            // performClick since this listener swallows the events.
                            if (Math.max(Math.abs(distanceX), Math.abs(distanceY)) < touchSlop) {
                                v.performClick();
                            }
                            holder.itemView
                                    .getParent()
                                    .requestDisallowInterceptTouchEvent(false);
                            ((SwipeRefreshLayout) (holder.itemView.getParent().getParent())).setEnabled(true);
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            // A cancelled drag snaps back and gives the parents their touches again.
                            layoutCard(0);
                            holder.swipeActions.setOnClickListener(null);
                            holder.itemView.getParent().requestDisallowInterceptTouchEvent(false);
                            ((SwipeRefreshLayout) (holder.itemView.getParent().getParent())).setEnabled(true);
                            break;
                        }
                    }
                    // Consuming every action, including the press, is what makes the later move
                    // and release events arrive here.
                    return true; // 表示事件已消费
                }
            });
        }
    }


    @Override
    @NonNull
    public AppListAdapter.AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppListAdapter.AppViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(2131427380, parent, false));
    }
}
