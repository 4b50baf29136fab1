/*
 * Inflates view_recommend_timeline straight into a given parent and binds the parent, exposing the
 * single RecyclerView recycler_view found under it.
 */
package com.jaldevex.install.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.gardevel.tool.R;

/** View binding of layout view_recommend_timeline (written as the generated class would be). */
public final class ViewRecommendTimelineBinding {
    private final ViewGroup rootView;
    public final RecyclerView recyclerView;

    private ViewRecommendTimelineBinding(ViewGroup rootView, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    public ViewGroup getRoot() {
        return rootView;
    }

    public static ViewRecommendTimelineBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // Attaching through the two-argument inflate makes the parent the rootView. The parent
        // must be non-null, since bind(null) throws NullPointerException.
        inflater.inflate(R.layout.view_recommend_timeline, parent);
        return bind(parent);
    }

    public static ViewRecommendTimelineBinding bind(View root) {
        return new ViewRecommendTimelineBinding((ViewGroup) root, root.findViewById(R.id.recycler_view));
    }
}
