/*
 * Caches one item_recommend_timeline row: a date, a node icon, a type label, a game icon and a
 * title. bind resolves each id once under the LinearLayout root, so rows can be filled without
 * repeated lookups.
 */
package com.jaldevex.install.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.gardevel.tool.R;

/** View binding of layout item_recommend_timeline (written as the generated class would be). */
public final class ItemRecommendTimelineBinding {
    private final LinearLayout rootView;
    public final TextView dateText;
    public final ImageView nodeIcon;
    public final TextView typeText;
    public final ImageView gameIcon;
    public final TextView titleText;

    /**
     * dateText, typeText and titleText are all TextViews, and nodeIcon and gameIcon are both
     * ImageViews, so only argument position keeps them from being swapped.
     */
    private ItemRecommendTimelineBinding(LinearLayout rootView, TextView dateText, ImageView nodeIcon, TextView typeText, ImageView gameIcon, TextView titleText) {
        this.rootView = rootView;
        this.dateText = dateText;
        this.nodeIcon = nodeIcon;
        this.typeText = typeText;
        this.gameIcon = gameIcon;
        this.titleText = titleText;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemRecommendTimelineBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemRecommendTimelineBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent true with a RecyclerView parent would attach the row here and again when
        // the list adds it, which throws IllegalStateException.
        View root = inflater.inflate(R.layout.item_recommend_timeline, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ItemRecommendTimelineBinding bind(View root) {
        return new ItemRecommendTimelineBinding((LinearLayout) root, root.findViewById(R.id.date_text), root.findViewById(R.id.node_icon), root.findViewById(R.id.type_text), root.findViewById(R.id.game_icon), root.findViewById(R.id.title_text));
    }
}
