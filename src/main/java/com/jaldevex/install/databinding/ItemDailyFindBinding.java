/*
 * Caches the views of one item_daily_find entry: a date, an info block with icon, title and text,
 * a score split across integer and decimal text views, a screenshot list, body text and an action
 * text. inflate builds the row, and bind resolves each id once under the root LinearLayout, so the
 * row can be filled with data without repeated lookups.
 */
package com.jaldevex.install.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.gardevel.tool.R;
import com.jaldevex.install.widget.CornerImageView;

/** View binding of layout item_daily_find (written as the generated class would be). */
public final class ItemDailyFindBinding {
    private final LinearLayout rootView;
    public final TextView tvDate;
    public final LinearLayout layoutInfo;
    public final CornerImageView ivIcon;
    public final TextView tvTitle;
    public final TextView tvInfo;
    public final TextView tvScoreInteger;
    public final TextView tvScoreDecimal;
    public final RecyclerView rvScreenshots;
    public final TextView tvContent;
    public final TextView tvAction;

    private ItemDailyFindBinding(LinearLayout rootView, TextView tvDate, LinearLayout layoutInfo, CornerImageView ivIcon, TextView tvTitle, TextView tvInfo, TextView tvScoreInteger, TextView tvScoreDecimal, RecyclerView rvScreenshots, TextView tvContent, TextView tvAction) {
        this.rootView = rootView;
        this.tvDate = tvDate;
        this.layoutInfo = layoutInfo;
        this.ivIcon = ivIcon;
        this.tvTitle = tvTitle;
        this.tvInfo = tvInfo;
        this.tvScoreInteger = tvScoreInteger;
        this.tvScoreDecimal = tvScoreDecimal;
        this.rvScreenshots = rvScreenshots;
        this.tvContent = tvContent;
        this.tvAction = tvAction;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemDailyFindBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemDailyFindBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Detached inflation keeps the row root as the returned view. With a RecyclerView parent,
        // attachToParent must stay false, since the list adds the row itself and a second add of a
        // view that already has a parent throws IllegalStateException.
        View root = inflater.inflate(R.layout.item_daily_find, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ItemDailyFindBinding bind(View root) {
        // Every id is searched across the whole row subtree, including inside layoutInfo, and the
        // first match wins if an id repeats. Missing ids leave null fields.
        return new ItemDailyFindBinding((LinearLayout) root, root.findViewById(R.id.tv_date), root.findViewById(R.id.layout_info), root.findViewById(R.id.iv_icon), root.findViewById(R.id.tv_title), root.findViewById(R.id.tv_info), root.findViewById(R.id.tv_score_integer), root.findViewById(R.id.tv_score_decimal), root.findViewById(R.id.rv_screenshots), root.findViewById(R.id.tv_content), root.findViewById(R.id.tv_action));
    }
}
