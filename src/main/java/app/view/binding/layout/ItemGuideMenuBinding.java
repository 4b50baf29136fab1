// View binding of res/layout/item_guide_menu.xml (a page title of the guide's menu), written as the generated class would be.
package app.view.binding.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.gardevel.tool.R;

/**
 * The whole item layout is a single TextView, so the binding holds only its root and looks up no
 * child ids.
 */
public final class ItemGuideMenuBinding {
    private final TextView rootView;

    private ItemGuideMenuBinding(TextView rootView) {
        this.rootView = rootView;
    }

    public TextView getRoot() {
        return rootView;
    }

    public static ItemGuideMenuBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ItemGuideMenuBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so that bind gets the TextView itself; parent must be non-null when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.item_guide_menu, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemGuideMenuBinding bind(View rootView) {
        // Fails with ClassCastException if the layout's root is not a TextView.
        return new ItemGuideMenuBinding((TextView) rootView);
    }
}
