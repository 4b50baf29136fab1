/*
 * Gathers the views of fragment_home_recommend_page: a pull-to-refresh container, a banner with a
 * figure indicator, a navigation grid, a daily-find image, two news rows, several recommend
 * strips, rank and timeline widgets, two nested scroll sections, an evaluation list and a search
 * bar with its buttons and download badge. inflate creates the tree and delegates to bind, which
 * resolves every id once. Two of the fields are themselves bindings built from included layouts,
 * so their children are reached through them rather than directly. All fields are final and set
 * only by the private constructor.
 */
package com.jaldevex.install.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.gardevel.tool.R;
import com.jaldevex.install.widget.FigureIndicatorView;
import com.jaldevex.install.widget.RecommendLine;
import com.jaldevex.install.widget.RecommendRank;
import com.jaldevex.install.widget.RecommendTimeline;
import com.zhpan.bannerview.BannerViewPager;

/** View binding of layout fragment_home_recommend_page (written as the generated class would be). */
public final class FragmentHomeRecommendBinding {
    private final FrameLayout rootView;
    public final SwipeRefreshLayout refreshLayout;
    public final LinearLayout contentLayout;
    public final FrameLayout headerSpace;
    public final BannerViewPager banner;
    public final FigureIndicatorView bannerIndicator;
    public final LinearLayout navigationLayout;
    public final RecyclerView navigationGrid;
    public final ImageView dailyFindImage;
    public final LinearLayout newsFirst;
    public final ImageView newsFirstImage;
    public final TextView newsFirstTitle;
    public final TextView newsFirstSubtitle;
    public final LinearLayout newsSecond;
    public final ImageView newsSecondImage;
    public final TextView newsSecondTitle;
    public final TextView newsSecondSubtitle;
    public final RecommendLine steamLine;
    public final RecommendLine steamNew;
    public final RecommendRank downloadRank;
    public final RecommendLine hotRecent;
    public final RecommendTimeline timeline;
    /**
     * These are two separate ItemRecommendScrollBinding instances over two includes of the same
     * layout. Their inner views share ids, so the two sections can only be told apart through
     * these bindings.
     */
    public final ItemRecommendScrollBinding overseas;
    public final ItemRecommendScrollBinding editorRecommend;
    public final RecyclerView evaluationList;
    public final View focusHolder;
    public final EditText searchEdit;
    public final ImageView startGameButton;
    public final ImageView installButton;
    public final TextView downloadBadge;
    public final LinearLayout searchBar;

    /**
     * The constructor takes thirty-one parameters matched by position, and many share a type
     * (three RecommendLine, several TextView and ImageView). Reordering either this list or the
     * arguments in bind would still compile but would bind the wrong views.
     */
    private FragmentHomeRecommendBinding(FrameLayout rootView, SwipeRefreshLayout refreshLayout, LinearLayout contentLayout, FrameLayout headerSpace, BannerViewPager banner, FigureIndicatorView bannerIndicator, LinearLayout navigationLayout, RecyclerView navigationGrid, ImageView dailyFindImage, LinearLayout newsFirst, ImageView newsFirstImage, TextView newsFirstTitle, TextView newsFirstSubtitle, LinearLayout newsSecond, ImageView newsSecondImage, TextView newsSecondTitle, TextView newsSecondSubtitle, RecommendLine steamLine, RecommendLine steamNew, RecommendRank downloadRank, RecommendLine hotRecent, RecommendTimeline timeline, ItemRecommendScrollBinding overseas, ItemRecommendScrollBinding editorRecommend, RecyclerView evaluationList, View focusHolder, EditText searchEdit, ImageView startGameButton, ImageView installButton, TextView downloadBadge, LinearLayout searchBar) {
        this.rootView = rootView;
        this.refreshLayout = refreshLayout;
        this.contentLayout = contentLayout;
        this.headerSpace = headerSpace;
        this.banner = banner;
        this.bannerIndicator = bannerIndicator;
        this.navigationLayout = navigationLayout;
        this.navigationGrid = navigationGrid;
        this.dailyFindImage = dailyFindImage;
        this.newsFirst = newsFirst;
        this.newsFirstImage = newsFirstImage;
        this.newsFirstTitle = newsFirstTitle;
        this.newsFirstSubtitle = newsFirstSubtitle;
        this.newsSecond = newsSecond;
        this.newsSecondImage = newsSecondImage;
        this.newsSecondTitle = newsSecondTitle;
        this.newsSecondSubtitle = newsSecondSubtitle;
        this.steamLine = steamLine;
        this.steamNew = steamNew;
        this.downloadRank = downloadRank;
        this.hotRecent = hotRecent;
        this.timeline = timeline;
        this.overseas = overseas;
        this.editorRecommend = editorRecommend;
        this.evaluationList = evaluationList;
        this.focusHolder = focusHolder;
        this.searchEdit = searchEdit;
        this.startGameButton = startGameButton;
        this.installButton = installButton;
        this.downloadBadge = downloadBadge;
        this.searchBar = searchBar;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentHomeRecommendBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentHomeRecommendBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The page is inflated detached, so the result is the page root. A given parent only
        // supplies layout params, and attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.fragment_home_recommend_page, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static FragmentHomeRecommendBinding bind(View root) {
        // The arguments follow the constructor's order. For overseas and editor_recommend, the
        // include roots are found first and then bound on their own, so each nested lookup
        // searches only its own subtree and the repeated inner ids do not collide. A missing
        // include id passes null to ItemRecommendScrollBinding.bind, which then throws
        // NullPointerException. Other missing ids just leave null fields, and a view of the wrong
        // class throws ClassCastException.
        return new FragmentHomeRecommendBinding((FrameLayout) root, root.findViewById(R.id.refresh_layout), root.findViewById(R.id.content_layout), root.findViewById(R.id.header_space), root.findViewById(R.id.banner), root.findViewById(R.id.banner_indicator), root.findViewById(R.id.navigation_layout), root.findViewById(R.id.navigation_grid), root.findViewById(R.id.daily_find_image), root.findViewById(R.id.news_first), root.findViewById(R.id.news_first_image), root.findViewById(R.id.news_first_title), root.findViewById(R.id.news_first_subtitle), root.findViewById(R.id.news_second), root.findViewById(R.id.news_second_image), root.findViewById(R.id.news_second_title), root.findViewById(R.id.news_second_subtitle), root.findViewById(R.id.steam_line), root.findViewById(R.id.steam_new), root.findViewById(R.id.download_rank), root.findViewById(R.id.hot_recent), root.findViewById(R.id.timeline), ItemRecommendScrollBinding.bind(root.findViewById(R.id.overseas)), ItemRecommendScrollBinding.bind(root.findViewById(R.id.editor_recommend)), root.findViewById(R.id.evaluation_list), root.findViewById(R.id.focus_holder), root.findViewById(R.id.search_edit), root.findViewById(R.id.start_game_button), root.findViewById(R.id.install_button), root.findViewById(R.id.download_badge), root.findViewById(R.id.search_bar));
    }
}
