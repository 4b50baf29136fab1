// View binding of res/layout/activity_news_web.xml (news/NewsWebActivity), written as the generated class would be.
package client.view.layout.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.gardevel.tool.R;
import common.app.base.databinding.LayoutTitleBarBinding;

/**
 * Holds the article screen's views, found once by id in bind; content shares the
 * NewsContentBinding type with ActivityGuideWebBinding, so the news base screen's content code
 * works on either layout.
 */
public final class ActivityNewsWebBinding {
    private final FrameLayout rootView;
    public final LayoutTitleBarBinding titleBar;
    public final NewsContentBinding content;
    public final LayoutNewsLoadingBinding loading;
    public final TextView giftPack;
    public final TextView comment;
    /**
     * download is found by the bottom_download id, not by an id named download.
     */
    public final TextView download;

    private ActivityNewsWebBinding(FrameLayout rootView, LayoutTitleBarBinding titleBar, NewsContentBinding content, LayoutNewsLoadingBinding loading, TextView giftPack, TextView comment, TextView download) {
        this.rootView = rootView;
        this.titleBar = titleBar;
        this.content = content;
        this.loading = loading;
        this.giftPack = giftPack;
        this.comment = comment;
        this.download = download;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityNewsWebBinding inflate(LayoutInflater inflater) {
        // No parent means the root's layout params are not resolved against a container.
        return inflate(inflater, null, false);
    }

    public static ActivityNewsWebBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so bind sees the FrameLayout root rather than parent; when
        // attachToParent is true parent must be non-null.
        View root = inflater.inflate(R.layout.activity_news_web, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityNewsWebBinding bind(View rootView) {
        // No id is verified: a missing plain view leaves its field null and a missing include
        // hands null to that binding's bind; a root that is not a FrameLayout throws
        // ClassCastException.
        return new ActivityNewsWebBinding((FrameLayout) rootView,
                LayoutTitleBarBinding.bind(rootView.findViewById(R.id.title_bar)),
                NewsContentBinding.bind(rootView.findViewById(R.id.content)),
                LayoutNewsLoadingBinding.bind(rootView.findViewById(R.id.loading)),
                rootView.findViewById(R.id.gift_pack),
                rootView.findViewById(R.id.comment),
                rootView.findViewById(R.id.bottom_download));
    }
}
