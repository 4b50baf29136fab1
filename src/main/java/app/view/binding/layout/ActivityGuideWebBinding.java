// View binding of res/layout/news_detail.xml (news/GuideWebActivity; the menu closed. news_detail_collapse is the same screen with the menu open, for ConstraintSet), written as the generated class would be.
package app.view.binding.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import client.view.layout.binding.LayoutNewsLoadingBinding;
import client.view.layout.binding.NewsContentBinding;
import com.gardevel.tool.R;
import common.app.base.databinding.LayoutTitleBarBinding;

/**
 * Holds the guide screen's views, each found once by id when bind runs; fields are public final so
 * the activity reads them directly.
 */
public final class ActivityGuideWebBinding {
    private final ConstraintLayout rootView;
    /**
     * The four included layouts, title bar, content, loading and menu panel, are kept as their own
     * bindings, each built from its include's root view.
     */
    public final LayoutTitleBarBinding titleBar;
    public final NewsContentBinding content;
    public final LayoutNewsLoadingBinding loading;
    public final TextView btnComment;
    public final TextView btnGift;
    public final TextView btnMenu;
    public final TextView btnPrev;
    public final TextView btnNext;
    public final TextView btnCloseMenu;
    public final View menuAnchor;
    public final LayoutGuideMenuBinding menuPanel;

    private ActivityGuideWebBinding(ConstraintLayout rootView, LayoutTitleBarBinding titleBar, NewsContentBinding content, LayoutNewsLoadingBinding loading, TextView btnComment, TextView btnGift, TextView btnMenu, TextView btnPrev, TextView btnNext, TextView btnCloseMenu, View menuAnchor, LayoutGuideMenuBinding menuPanel) {
        this.rootView = rootView;
        this.titleBar = titleBar;
        this.content = content;
        this.loading = loading;
        this.btnComment = btnComment;
        this.btnGift = btnGift;
        this.btnMenu = btnMenu;
        this.btnPrev = btnPrev;
        this.btnNext = btnNext;
        this.btnCloseMenu = btnCloseMenu;
        this.menuAnchor = menuAnchor;
        this.menuPanel = menuPanel;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ActivityGuideWebBinding inflate(LayoutInflater inflater) {
        // Without a parent, the root's layout_ attributes have no container to resolve against.
        return inflate(inflater, null, false);
    }

    /**
     * The layout is always inflated with attachToParent false and added by hand, so bind receives
     * the layout's own root rather than parent; parent must not be null when attachToParent is
     * true, and when given it supplies the root's layout params.
     */
    public static ActivityGuideWebBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.news_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityGuideWebBinding bind(View rootView) {
        // No id is checked: a view missing from the layout leaves its field null, and a missing
        // include passes null to that binding's bind; a view of another type fails with
        // ClassCastException here, as does a root that is not a ConstraintLayout.
        return new ActivityGuideWebBinding((ConstraintLayout) rootView,
                LayoutTitleBarBinding.bind(rootView.findViewById(R.id.title_bar)),
                NewsContentBinding.bind(rootView.findViewById(R.id.content)),
                LayoutNewsLoadingBinding.bind(rootView.findViewById(R.id.loading)),
                rootView.findViewById(R.id.btn_comment),
                rootView.findViewById(R.id.btn_gift),
                rootView.findViewById(R.id.btn_menu),
                rootView.findViewById(R.id.btn_prev),
                rootView.findViewById(R.id.btn_next),
                rootView.findViewById(R.id.btn_close_menu),
                rootView.findViewById(R.id.menu_anchor),
                LayoutGuideMenuBinding.bind(rootView.findViewById(R.id.menu_panel)));
    }
}
