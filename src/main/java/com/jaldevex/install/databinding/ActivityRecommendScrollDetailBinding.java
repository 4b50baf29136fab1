/*
 * Caches the views of activity_recommend_scroll_detail: a corner-clipped background image, title
 * texts, a RecommendScrollView, a nested body scroll with its container and game list, and a back
 * button. inflate builds the tree and defers to bind, which resolves every id under the given root
 * in one pass and passes the results, in constructor order, to the private constructor.
 */
package com.jaldevex.install.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.gardevel.tool.R;
import com.jaldevex.install.widget.CornerImageView;
import com.jaldevex.install.widget.RecommendScrollView;

/** View binding of layout activity_recommend_scroll_detail (written as the generated class would be). */
public final class ActivityRecommendScrollDetailBinding {
    private final ConstraintLayout rootView;
    public final CornerImageView background;
    public final TextView titleText;
    public final RecommendScrollView recommendScroll;
    public final NestedScrollView bodyScroll;
    public final LinearLayout scrollContainer;
    public final RecyclerView gameList;
    public final ImageView backButton;
    public final TextView toolbarTitle;

    /**
     * Arguments are matched by position, and titleText and toolbarTitle are both TextViews, so
     * swapping them in bind would still compile but bind the wrong views.
     */
    private ActivityRecommendScrollDetailBinding(ConstraintLayout rootView, CornerImageView background, TextView titleText, RecommendScrollView recommendScroll, NestedScrollView bodyScroll, LinearLayout scrollContainer, RecyclerView gameList, ImageView backButton, TextView toolbarTitle) {
        this.rootView = rootView;
        this.background = background;
        this.titleText = titleText;
        this.recommendScroll = recommendScroll;
        this.bodyScroll = bodyScroll;
        this.scrollContainer = scrollContainer;
        this.gameList = gameList;
        this.backButton = backButton;
        this.toolbarTitle = toolbarTitle;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityRecommendScrollDetailBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityRecommendScrollDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_recommend_scroll_detail, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ActivityRecommendScrollDetailBinding bind(View root) {
        // Each findViewById result is inferred as the matching constructor parameter type, so a
        // view of another class under an id throws ClassCastException here. An id absent from the
        // layout leaves that field null, with no check. The root itself must be a
        // ConstraintLayout.
        return new ActivityRecommendScrollDetailBinding((ConstraintLayout) root, root.findViewById(R.id.background), root.findViewById(R.id.title_text), root.findViewById(R.id.recommend_scroll), root.findViewById(R.id.body_scroll), root.findViewById(R.id.scroll_container), root.findViewById(R.id.game_list), root.findViewById(R.id.back_button), root.findViewById(R.id.toolbar_title));
    }
}
