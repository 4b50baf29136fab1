// View binding of res/layout/activity_news_detail_web.xml (ui/home/NewsWebActivity), written as the generated class would be.
package com.ui.layout.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gardevel.tool.R;

/**
 * Holds the views of the news web page layout after a single lookup in bind, so callers read them
 * as fields instead of searching the tree again.
 */
public final class ActivityNewsWebBinding {
    private final LinearLayout rootView;
    public final ImageView back;
    public final WebView webView;

    private ActivityNewsWebBinding(LinearLayout rootView, ImageView back, WebView webView) {
        this.rootView = rootView;
        this.back = back;
        this.webView = webView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityNewsWebBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is always inflated with attachToRoot false, so the parent only supplies layout
     * params. Attaching is left to addView, which needs a non-null parent whenever attachToParent
     * is true.
     */
    public static ActivityNewsWebBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_news_detail_web, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityNewsWebBinding bind(View rootView) {
        // The root must be a LinearLayout or the cast throws ClassCastException. Each other field
        // holds what findViewById returns for its id inside rootView, which is null if the layout
        // has no such id.
        return new ActivityNewsWebBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.back),
                rootView.findViewById(R.id.web_view));
    }
}
