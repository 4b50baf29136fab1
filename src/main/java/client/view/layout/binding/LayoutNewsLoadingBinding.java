// View binding of res/layout/layout_news_loading.xml (the news screens' loading cover), written as the generated class would be.
package client.view.layout.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.gardevel.tool.R;

/**
 * Holds the loading cover's views, found once in bind so callers use fields instead of repeated
 * lookups; getRoot and container return the same FrameLayout.
 */
public final class LayoutNewsLoadingBinding {
    private final FrameLayout rootView;
    public final FrameLayout container;
    public final ProgressBar progress;
    public final TextView retry;

    private LayoutNewsLoadingBinding(FrameLayout rootView, FrameLayout container, ProgressBar progress, TextView retry) {
        this.rootView = rootView;
        this.container = container;
        this.progress = progress;
        this.retry = retry;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static LayoutNewsLoadingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayoutNewsLoadingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToParent false and adds the view by hand afterwards, so parent still
        // supplies the layout params; when attachToParent is true, parent must not be null.
        View root = inflater.inflate(R.layout.layout_news_loading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LayoutNewsLoadingBinding bind(View rootView) {
        // The root is passed twice, as the root and as container; progress and retry are null if
        // the layout lacks those ids.
        return new LayoutNewsLoadingBinding((FrameLayout) rootView,
                (FrameLayout) rootView,
                rootView.findViewById(R.id.loading_progress),
                rootView.findViewById(R.id.loading_retry));
    }
}
