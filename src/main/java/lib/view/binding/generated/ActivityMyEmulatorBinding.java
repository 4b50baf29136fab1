// View binding of res/layout/activity_my_emulator.xml, written as the generated class would be.
package lib.view.binding.generated;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.tool.R;

public final class ActivityMyEmulatorBinding {
    /**
     * Typed as LinearLayout because bind casts the layout root to it.
     */
    private final LinearLayout rootView;
    public final ImageView backButton;
    public final RecyclerView recyclerView;

    private ActivityMyEmulatorBinding(LinearLayout rootView, ImageView backButton, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.recyclerView = recyclerView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from one.
     */
    public static ActivityMyEmulatorBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMyEmulatorBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated without attaching and added by hand afterwards. This way bind
        // always receives the layout's own root; inflating with attach set to true would return
        // the parent instead.
        View root = inflater.inflate(R.layout.activity_my_emulator, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMyEmulatorBinding bind(View rootView) {
        // The cast throws ClassCastException if the layout root is not a LinearLayout, and a
        // missing id leaves its field null.
        return new ActivityMyEmulatorBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.back_button), rootView.findViewById(R.id.recyclerView));
    }
}
