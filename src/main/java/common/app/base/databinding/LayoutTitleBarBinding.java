// View binding of res/layout/layout_title_bar.xml, written as the generated class would be.
package common.app.base.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardevel.tool.R;

/**
 * Binds the title bar layout, either inflated alone or reached through the container binding's
 * titleBar. Its root is a RelativeLayout, not the LinearLayout the other bindings use.
 */
public final class LayoutTitleBarBinding {
    private final RelativeLayout rootView;
    /**
     * Typed as plain View, so only View methods such as visibility are available without a cast.
     */
    public final View bottomLayout;
    public final LinearLayout centralContainer;
    public final ImageView ivBack;
    public final TextView tvTitle;

    private LayoutTitleBarBinding(RelativeLayout rootView, View bottomLayout, LinearLayout centralContainer,
            ImageView ivBack, TextView tvTitle) {
        this.rootView = rootView;
        this.bottomLayout = bottomLayout;
        this.centralContainer = centralContainer;
        this.ivBack = ivBack;
        this.tvTitle = tvTitle;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static LayoutTitleBarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent only provides layout params during inflation. addView attaches the bar when
     * attachToParent is true, and parent must then be non-null.
     */
    public static LayoutTitleBarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_title_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LayoutTitleBarBinding bind(View rootView) {
        // The root cast requires a RelativeLayout, so this bind fails with ClassCastException on a
        // view of any other class. Each lookup returns null for an id the layout does not contain.
        return new LayoutTitleBarBinding((RelativeLayout) rootView,
                rootView.findViewById(R.id.bottom_layout),
                rootView.findViewById(R.id.central_container),
                rootView.findViewById(R.id.iv_back),
                rootView.findViewById(R.id.tv_title));
    }
}
