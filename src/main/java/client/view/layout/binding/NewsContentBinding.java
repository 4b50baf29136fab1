// View binding of res/layout/news_content.xml (the article / guide body), written as the generated class would be.
package client.view.layout.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.gardevel.tool.R;

/**
 * Binding of the article body: a NestedScrollView root holding a header with title and time, a
 * WebView for the body, a game block with icon, name, info and download, and a related label and
 * list.
 */
public final class NewsContentBinding {
    private final NestedScrollView rootView;
    public final LinearLayout header;
    public final TextView title;
    public final TextView time;
    public final WebView webView;
    public final LinearLayout gameBlock;
    public final ImageView gameIcon;
    public final TextView gameName;
    public final TextView gameInfo;
    public final TextView download;
    public final TextView relatedLabel;
    public final RecyclerView relatedList;

    /**
     * Private, so instances come only from bind, which both inflate methods also call.
     */
    private NewsContentBinding(NestedScrollView rootView, LinearLayout header, TextView title, TextView time, WebView webView, LinearLayout gameBlock, ImageView gameIcon, TextView gameName, TextView gameInfo, TextView download, TextView relatedLabel, RecyclerView relatedList) {
        this.rootView = rootView;
        this.header = header;
        this.title = title;
        this.time = time;
        this.webView = webView;
        this.gameBlock = gameBlock;
        this.gameIcon = gameIcon;
        this.gameName = gameName;
        this.gameInfo = gameInfo;
        this.download = download;
        this.relatedLabel = relatedLabel;
        this.relatedList = relatedList;
    }

    public NestedScrollView getRoot() {
        return rootView;
    }

    public static NewsContentBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching so that parent supplies the layout params, then adds the view
     * only when attachToParent is true, which needs a non-null parent.
     */
    public static NewsContentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.news_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Casts the root to NestedScrollView, so a layout with any other root type throws
     * ClassCastException here. Every other field is looked up by id under the root, and the
     * arguments must follow the constructor's parameter order, since several share the type
     * TextView and a swap would still compile.
     */
    public static NewsContentBinding bind(View rootView) {
        return new NewsContentBinding((NestedScrollView) rootView,
                rootView.findViewById(R.id.header),
                rootView.findViewById(R.id.title),
                rootView.findViewById(R.id.time),
                rootView.findViewById(R.id.web_view),
                rootView.findViewById(R.id.game_block),
                rootView.findViewById(R.id.game_icon),
                rootView.findViewById(R.id.game_name),
                rootView.findViewById(R.id.game_info),
                rootView.findViewById(R.id.download),
                rootView.findViewById(R.id.related_label),
                rootView.findViewById(R.id.related_list));
    }
}
