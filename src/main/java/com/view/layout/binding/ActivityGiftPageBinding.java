// View binding of res/layout/activity_gift_page.xml, written as the generated class would be.
package com.view.layout.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.tool.R;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.indicator.IndicatorView;

/**
 * Keeps the gift page layout's views after one lookup in bind. These include the banner with its
 * indicator, the gift list, the search row, and the loading and error views that callers toggle.
 */
public final class ActivityGiftPageBinding {
    private final LinearLayout rootView;
    public final ImageView backButton;
    public final BannerViewPager banner;
    public final FrameLayout bannerLayout;
    public final LinearLayout errorLayout;
    public final TextView giftCenterText;
    public final RecyclerView giftRecycler;
    public final IndicatorView indicatorView;
    public final ProgressBar loadingView;
    public final TextView retryButton;
    public final TextView searchButton;
    public final EditText searchInput;
    public final TextView startGameButton;

    /**
     * Positional parameters follow the order of the lookups in bind. Neighbouring TextView slots
     * (retry, search, start game) accept each other's views without a compile error if the order
     * is changed on one side only.
     */
    private ActivityGiftPageBinding(LinearLayout rootView, ImageView backButton, BannerViewPager banner,
            FrameLayout bannerLayout, LinearLayout errorLayout, TextView giftCenterText, RecyclerView giftRecycler,
            IndicatorView indicatorView, ProgressBar loadingView, TextView retryButton, TextView searchButton,
            EditText searchInput, TextView startGameButton) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.banner = banner;
        this.bannerLayout = bannerLayout;
        this.errorLayout = errorLayout;
        this.giftCenterText = giftCenterText;
        this.giftRecycler = giftRecycler;
        this.indicatorView = indicatorView;
        this.loadingView = loadingView;
        this.retryButton = retryButton;
        this.searchButton = searchButton;
        this.searchInput = searchInput;
        this.startGameButton = startGameButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityGiftPageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation always passes attachToRoot false. The parent serves only for layout params, and
     * addView attaches afterwards, which requires a non-null parent when attachToParent is true.
     */
    public static ActivityGiftPageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_gift_page, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The root must be a LinearLayout. The banner and indicator slots take library view types, so
     * the views under those ids must be of those classes or the assignment throws
     * ClassCastException. An id missing from the layout leaves its field null.
     */
    public static ActivityGiftPageBinding bind(View rootView) {
        return new ActivityGiftPageBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.back_button), rootView.findViewById(R.id.banner),
                rootView.findViewById(R.id.banner_layout), rootView.findViewById(R.id.error_layout),
                rootView.findViewById(R.id.gift_center_text), rootView.findViewById(R.id.gift_recycler),
                rootView.findViewById(R.id.indicator_view), rootView.findViewById(R.id.loading_view),
                rootView.findViewById(R.id.retry_button), rootView.findViewById(R.id.search_button),
                rootView.findViewById(R.id.search_input), rootView.findViewById(R.id.start_game_button));
    }
}
