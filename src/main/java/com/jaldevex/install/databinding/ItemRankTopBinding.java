/*
 * Caches the views of one item_rank_top entry: a rank image, a corner icon, name, type and score
 * texts, and a DownloadProgressTextView. LayoutRecommendRankBinding binds three of these from
 * included layouts, so bind here runs on each include's root and searches only that subtree.
 */
package com.jaldevex.install.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.gardevel.tool.R;
import com.jaldevex.install.widget.CornerImageView;
import com.jaldevex.install.widget.DownloadProgressTextView;

/** View binding of layout item_rank_top (written as the generated class would be). */
public final class ItemRankTopBinding {
    /**
     * The root must be a LinearLayout, and that rule also applies to the root of each include
     * bound through this class.
     */
    private final LinearLayout rootView;
    public final ImageView ivRank;
    public final CornerImageView ivIcon;
    public final TextView tvName;
    public final TextView tvType;
    public final TextView tvScore;
    public final DownloadProgressTextView tvDownload;

    private ItemRankTopBinding(LinearLayout rootView, ImageView ivRank, CornerImageView ivIcon, TextView tvName, TextView tvType, TextView tvScore, DownloadProgressTextView tvDownload) {
        this.rootView = rootView;
        this.ivRank = ivRank;
        this.ivIcon = ivIcon;
        this.tvName = tvName;
        this.tvType = tvType;
        this.tvScore = tvScore;
        this.tvDownload = tvDownload;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemRankTopBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemRankTopBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_rank_top, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ItemRankTopBinding bind(View root) {
        // A null root, as when an include id is missing from the rank layout, throws
        // NullPointerException at the first findViewById.
        return new ItemRankTopBinding((LinearLayout) root, root.findViewById(R.id.iv_rank), root.findViewById(R.id.iv_icon), root.findViewById(R.id.tv_name), root.findViewById(R.id.tv_type), root.findViewById(R.id.tv_score), root.findViewById(R.id.tv_download));
    }
}
