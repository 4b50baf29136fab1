/*
 * Holds the views of the activity_daily_find layout so callers reach the back image, the thumbnail
 * list and the item pager without looking them up again. Either inflate overload builds the view
 * tree and hands it to bind, which finds each child by id once and passes the results to the
 * private constructor, the only place the final fields are set.
 */
package com.jaldevex.install.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.gardevel.tool.R;

/** View binding of layout activity_daily_find (written as the generated class would be). */
public final class ActivityDailyFindBinding {
    private final LinearLayout rootView;
    public final ImageView ivBack;
    public final RecyclerView rvThumbnails;
    public final ViewPager2 vpItems;

    private ActivityDailyFindBinding(LinearLayout rootView, ImageView ivBack, RecyclerView rvThumbnails, ViewPager2 vpItems) {
        this.rootView = rootView;
        this.ivBack = ivBack;
        this.rvThumbnails = rvThumbnails;
        this.vpItems = vpItems;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityDailyFindBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityDailyFindBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false even when attaching, so the returned view is the layout root
        // rather than the parent, while a non-null parent still supplies layout params;
        // attachToParent true with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.activity_daily_find, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ActivityDailyFindBinding bind(View root) {
        return new ActivityDailyFindBinding((LinearLayout) root, root.findViewById(R.id.iv_back), root.findViewById(R.id.rv_thumbnails), root.findViewById(R.id.vp_items));
    }
}
