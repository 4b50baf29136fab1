/*
 * Wraps one item_navigation cell, a FrameLayout holding the TextView nav_item, so its text view is
 * reached without repeated lookups.
 */
package com.jaldevex.install.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.gardevel.tool.R;

/** View binding of layout item_navigation (written as the generated class would be). */
public final class ItemNavigationBinding {
    private final FrameLayout rootView;
    public final TextView navItem;

    private ItemNavigationBinding(FrameLayout rootView, TextView navItem) {
        this.rootView = rootView;
        this.navItem = navItem;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ItemNavigationBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemNavigationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The cell is inflated detached, so the result is its FrameLayout. A given parent supplies
        // layout params only, until addView attaches the cell.
        View root = inflater.inflate(R.layout.item_navigation, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ItemNavigationBinding bind(View root) {
        // A missing nav_item leaves navItem null, and a non-TextView under that id throws
        // ClassCastException.
        return new ItemNavigationBinding((FrameLayout) root, root.findViewById(R.id.nav_item));
    }
}
