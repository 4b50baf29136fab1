// View binding of res/layout/activity_tool.xml (ToolActivity), written as the generated class would be.
package app.generated.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.tool.R;

/**
 * Holds the views of activity_tool, each looked up once by id under a LinearLayout root, so
 * screens reach them as fields without searching again.
 */
public final class ActivityToolBinding {
    private final LinearLayout rootView;
    public final ImageView backButton;
    public final TextView clearHistoryButton;
    public final LinearLayout historyLayout;
    public final RecyclerView historyList;
    public final EditText searchInput;
    public final RecyclerView toolList;

    private ActivityToolBinding(LinearLayout rootView, ImageView backButton, TextView clearHistoryButton,
            LinearLayout historyLayout, RecyclerView historyList, EditText searchInput, RecyclerView toolList) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.clearHistoryButton = clearHistoryButton;
        this.historyLayout = historyLayout;
        this.historyList = historyList;
        this.searchInput = searchInput;
        this.toolList = toolList;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the layout parameters on the layout's root are not resolved
     * until the view is added somewhere.
     */
    public static ActivityToolBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates detached, adds the view to the parent only when asked, then binds. The parent must
     * be non-null if attachToParent is true.
     */
    public static ActivityToolBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_tool, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityToolBinding bind(View rootView) {
        // The root is cast to LinearLayout and the six child views are found by id within it. The
        // constructor takes them in a fixed order (back button, clear-history button, history
        // layout, history list, search input, tool list), and the arguments here must match that
        // order.
        return new ActivityToolBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.back_button),
                rootView.findViewById(R.id.clear_history_button),
                rootView.findViewById(R.id.history_layout),
                rootView.findViewById(R.id.history_list),
                rootView.findViewById(R.id.search_input),
                rootView.findViewById(R.id.tool_list));
    }
}
