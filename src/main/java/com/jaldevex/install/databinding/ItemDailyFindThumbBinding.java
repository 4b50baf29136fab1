/*
 * Wraps one item_daily_find_thumb cell: a FrameLayout root holding a single CornerImageView icon,
 * found once by bind so it can be reused without another lookup.
 */
package com.jaldevex.install.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import com.gardevel.tool.R;
import com.jaldevex.install.widget.CornerImageView;

/** View binding of layout item_daily_find_thumb (written as the generated class would be). */
public final class ItemDailyFindThumbBinding {
    private final FrameLayout rootView;
    public final CornerImageView ivIcon;

    private ItemDailyFindThumbBinding(FrameLayout rootView, CornerImageView ivIcon) {
        this.rootView = rootView;
        this.ivIcon = ivIcon;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ItemDailyFindThumbBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemDailyFindThumbBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The returned view is the cell root, never the parent, because attachToRoot is false.
        View root = inflater.inflate(R.layout.item_daily_find_thumb, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ItemDailyFindThumbBinding bind(View root) {
        // The root must be a FrameLayout and iv_icon a CornerImageView, or the cast throws
        // ClassCastException. Without iv_icon the field is null.
        return new ItemDailyFindThumbBinding((FrameLayout) root, root.findViewById(R.id.iv_icon));
    }
}
