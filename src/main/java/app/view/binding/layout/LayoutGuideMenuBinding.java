// View binding of res/layout/layout_guide_menu.xml (the guide's page menu), written as the generated class would be.
package app.view.binding.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.gardevel.tool.R;

/**
 * Binds the guide's menu panel, a LinearLayout root holding the page list; ActivityGuideWebBinding
 * builds one from its menu_panel include.
 */
public final class LayoutGuideMenuBinding {
    private final LinearLayout rootView;
    public final RecyclerView rvPages;

    private LayoutGuideMenuBinding(LinearLayout rootView, RecyclerView rvPages) {
        this.rootView = rootView;
        this.rvPages = rvPages;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static LayoutGuideMenuBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayoutGuideMenuBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating unattached and adding by hand keeps the returned root the LinearLayout; with
        // attachToParent true the parent must not be null.
        View root = inflater.inflate(R.layout.layout_guide_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LayoutGuideMenuBinding bind(View rootView) {
        // rvPages stays null when no rv_pages view is in the layout; a root that is not a
        // LinearLayout throws ClassCastException.
        return new LayoutGuideMenuBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.rv_pages));
    }
}
