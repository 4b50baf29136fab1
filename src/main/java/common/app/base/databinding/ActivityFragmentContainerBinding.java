// View binding of res/layout/activity_fragment_container.xml, written as the generated class would be.
package common.app.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gardevel.tool.R;

/**
 * Binds the container screen used by BaseActivity and FragmentContainerActivity. Those activities
 * set the root as content, fill the title bar, and put their fragment into fragmentContainer.
 */
public final class ActivityFragmentContainerBinding {
    private final LinearLayout rootView;
    public final FrameLayout fragmentContainer;
    /**
     * The included title bar is kept as its own binding, so its views are reached as
     * titleBar.tvTitle or titleBar.ivBack.
     */
    public final LayoutTitleBarBinding titleBar;

    private ActivityFragmentContainerBinding(LinearLayout rootView, FrameLayout fragmentContainer,
            LayoutTitleBarBinding titleBar) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
        this.titleBar = titleBar;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityFragmentContainerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The layout is inflated without attaching. addView attaches it afterwards only when asked,
     * and that path needs a non-null parent.
     */
    public static ActivityFragmentContainerBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_fragment_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityFragmentContainerBinding bind(View rootView) {
        // The title bar is found by the id title_bar and bound in turn. If that id were missing,
        // LayoutTitleBarBinding.bind would receive null and throw on its first lookup. The view
        // under that id must also be a RelativeLayout, because that bind casts it.
        return new ActivityFragmentContainerBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.fragment_container),
                LayoutTitleBarBinding.bind(rootView.findViewById(R.id.title_bar)));
    }
}
