// View binding of res/layout/activity_gift_center.xml, written as the generated class would be.
package com.view.layout.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.gardevel.tool.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Keeps the gift center layout's views after one lookup in bind. Callers reach the search row, the
 * tab indicator, the pager and the loading bar through these final fields for as long as the
 * layout lives.
 */
public final class ActivityGiftCenterBinding {
    private final LinearLayout rootView;
    public final ImageView backButton;
    public final ProgressBar loadingView;
    public final TextView searchButton;
    public final EditText searchInput;
    public final MagicIndicator tabIndicator;
    public final ViewPager viewPager;

    /**
     * Arguments are positional and must follow the order bind passes them in. The two
     * TextView/EditText slots are easy to mix up when views are added.
     */
    private ActivityGiftCenterBinding(LinearLayout rootView, ImageView backButton, ProgressBar loadingView,
            TextView searchButton, EditText searchInput, MagicIndicator tabIndicator, ViewPager viewPager) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.loadingView = loadingView;
        this.searchButton = searchButton;
        this.searchInput = searchInput;
        this.tabIndicator = tabIndicator;
        this.viewPager = viewPager;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityGiftCenterBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent, if given, only shapes the layout params at inflation. The view joins the parent
     * through addView, so attachToParent true with a null parent throws NullPointerException.
     */
    public static ActivityGiftCenterBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_gift_center, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root must be a LinearLayout. Each findViewById call takes its type from the constructor
     * parameter in the same position, so a view whose class differs from that parameter throws
     * ClassCastException here. An absent id yields null.
     */
    public static ActivityGiftCenterBinding bind(View rootView) {
        return new ActivityGiftCenterBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.back_button), rootView.findViewById(R.id.loading_view),
                rootView.findViewById(R.id.search_button), rootView.findViewById(R.id.search_input),
                rootView.findViewById(R.id.tab_indicator), rootView.findViewById(R.id.view_pager));
    }
}
