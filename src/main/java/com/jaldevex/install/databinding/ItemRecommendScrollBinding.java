/*
 * Holds the views of item_recommend_scroll: a corner-clipped background, a title, a
 * RecommendScrollView and a body view. FragmentHomeRecommendBinding binds it twice, over the
 * overseas and editor_recommend includes, and each bind searches only the subtree it is given.
 */
package com.jaldevex.install.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.gardevel.tool.R;
import com.jaldevex.install.widget.CornerImageView;
import com.jaldevex.install.widget.RecommendScrollView;

/** View binding of layout item_recommend_scroll (written as the generated class would be). */
public final class ItemRecommendScrollBinding {
    private final FrameLayout rootView;
    public final CornerImageView background;
    public final TextView title;
    public final RecommendScrollView recommendScroll;
    /**
     * The body view is kept as a plain View, so callers get no scroll-specific methods without a
     * cast, and a view of any class under body_scroll binds.
     */
    public final View bodyScroll;

    private ItemRecommendScrollBinding(FrameLayout rootView, CornerImageView background, TextView title, RecommendScrollView recommendScroll, View bodyScroll) {
        this.rootView = rootView;
        this.background = background;
        this.title = title;
        this.recommendScroll = recommendScroll;
        this.bodyScroll = bodyScroll;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ItemRecommendScrollBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemRecommendScrollBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_recommend_scroll, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ItemRecommendScrollBinding bind(View root) {
        // The root must be a FrameLayout. The other lookups tolerate missing ids by leaving those
        // fields null.
        return new ItemRecommendScrollBinding((FrameLayout) root, root.findViewById(R.id.background), root.findViewById(R.id.title), root.findViewById(R.id.recommend_scroll), root.findViewById(R.id.body_scroll));
    }
}
