/*
 * Binds home_game_category, a screen with a back image, a title and an XRecyclerView list. inflate
 * creates the tree and passes it to bind, which looks up the three children by id under the
 * LinearLayout root.
 */
package com.jaldevex.install.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.droidlover.xrecyclerview.XRecyclerView;
import com.gardevel.tool.R;

/** View binding of layout home_game_category (written as the generated class would be). */
public final class HomeGameCategoryBinding {
    private final LinearLayout rootView;
    public final ImageView backView;
    public final XRecyclerView recyclerView;
    public final TextView titleView;

    private HomeGameCategoryBinding(LinearLayout rootView, ImageView backView, XRecyclerView recyclerView, TextView titleView) {
        this.rootView = rootView;
        this.backView = backView;
        this.recyclerView = recyclerView;
        this.titleView = titleView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static HomeGameCategoryBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static HomeGameCategoryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only lends layout params here. Attaching happens through addView, so the
        // layout root, not the parent, is what gets bound.
        View root = inflater.inflate(R.layout.home_game_category, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static HomeGameCategoryBinding bind(View root) {
        // The XRecyclerView field takes whatever view carries recycler_view: a view of another
        // class there fails with ClassCastException, and a missing id leaves the field null.
        return new HomeGameCategoryBinding((LinearLayout) root,
                root.findViewById(R.id.back_view),
                root.findViewById(R.id.recycler_view),
                root.findViewById(R.id.title_view));
    }
}
