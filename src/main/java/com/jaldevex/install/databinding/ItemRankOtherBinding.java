/*
 * Caches the views of one item_rank_other row: a rank text, a corner icon, name, type and size
 * texts, and a DownloadProgressTextView. bind resolves them once by id under the LinearLayout root
 * and hands them to the private constructor in parameter order.
 */
package com.jaldevex.install.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.gardevel.tool.R;
import com.jaldevex.install.widget.CornerImageView;
import com.jaldevex.install.widget.DownloadProgressTextView;

/** View binding of layout item_rank_other (written as the generated class would be). */
public final class ItemRankOtherBinding {
    private final LinearLayout rootView;
    public final TextView tvRank;
    public final CornerImageView ivIcon;
    public final TextView tvName;
    public final TextView tvType;
    public final TextView tvSize;
    /**
     * The field is typed as DownloadProgressTextView, so the view under tv_download must be that
     * class for bind to succeed.
     */
    public final DownloadProgressTextView tvDownload;

    /**
     * tvName, tvType and tvSize share the TextView type with tvRank, so their order against bind's
     * arguments is kept only by position; the compiler does not check it.
     */
    private ItemRankOtherBinding(LinearLayout rootView, TextView tvRank, CornerImageView ivIcon, TextView tvName, TextView tvType, TextView tvSize, DownloadProgressTextView tvDownload) {
        this.rootView = rootView;
        this.tvRank = tvRank;
        this.ivIcon = ivIcon;
        this.tvName = tvName;
        this.tvType = tvType;
        this.tvSize = tvSize;
        this.tvDownload = tvDownload;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemRankOtherBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemRankOtherBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_rank_other, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ItemRankOtherBinding bind(View root) {
        return new ItemRankOtherBinding((LinearLayout) root, root.findViewById(R.id.tv_rank), root.findViewById(R.id.iv_icon), root.findViewById(R.id.tv_name), root.findViewById(R.id.tv_type), root.findViewById(R.id.tv_size), root.findViewById(R.id.tv_download));
    }
}
