/*
 * Binds layout_recommend_rank into an existing parent: a title, a 'more' text, three
 * ItemRankTopBinding entries and a LinearLayout for the remaining rows. Unlike the detached
 * bindings, inflate attaches the layout to the parent and binds the parent itself, so getRoot
 * returns that parent.
 */
package com.jaldevex.install.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.gardevel.tool.R;

/** View binding of layout layout_recommend_rank (written as the generated class would be). */
public final class LayoutRecommendRankBinding {
    private final ViewGroup rootView;
    public final TextView tvTitle;
    public final TextView tvMore;
    public final ItemRankTopBinding itemFirst;
    public final ItemRankTopBinding itemSecond;
    public final ItemRankTopBinding itemThird;
    public final LinearLayout layoutOthers;

    private LayoutRecommendRankBinding(ViewGroup rootView, TextView tvTitle, TextView tvMore, ItemRankTopBinding itemFirst, ItemRankTopBinding itemSecond, ItemRankTopBinding itemThird, LinearLayout layoutOthers) {
        this.rootView = rootView;
        this.tvTitle = tvTitle;
        this.tvMore = tvMore;
        this.itemFirst = itemFirst;
        this.itemSecond = itemSecond;
        this.itemThird = itemThird;
        this.layoutOthers = layoutOthers;
    }

    public ViewGroup getRoot() {
        return rootView;
    }

    public static LayoutRecommendRankBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // The two-argument inflate attaches to a non-null parent and returns the parent, which is
        // why bind is given parent. A null parent reaches bind as null and throws
        // NullPointerException.
        inflater.inflate(R.layout.layout_recommend_rank, parent);
        return bind(parent);
    }

    public static LayoutRecommendRankBinding bind(View root) {
        // Lookups cover the whole parent, so a view the parent already holds with a matching id
        // could be found first. Each item include is then bound within its own subtree.
        return new LayoutRecommendRankBinding((ViewGroup) root, root.findViewById(R.id.tv_title), root.findViewById(R.id.tv_more), ItemRankTopBinding.bind(root.findViewById(R.id.item_first)), ItemRankTopBinding.bind(root.findViewById(R.id.item_second)), ItemRankTopBinding.bind(root.findViewById(R.id.item_third)), root.findViewById(R.id.layout_others));
    }
}
