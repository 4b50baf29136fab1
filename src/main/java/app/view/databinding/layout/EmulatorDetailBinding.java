// View binding of res/layout/emulator_detail.xml (EmulatorDetailPageActivity), written as the generated class would be.
package app.view.databinding.layout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.gardevel.tool.R;
import com.jaldevex.install.widget.CornerImageView;

/**
 * Holds the views of the emulator detail screen, each found once by id in bind and kept in public
 * final fields for the activity to read.
 */
public final class EmulatorDetailBinding {
    /**
     * The root stays private and is reached through getRoot, typed as the layout's FrameLayout.
     */
    private final FrameLayout rootView;
    public final LinearLayout layoutTitleBar;
    public final ImageView ivBack;
    public final ImageView ivSearch;
    public final TextView tvDownloadCount;
    public final LinearLayout layoutInfo;
    /**
     * Typed as CornerImageView, so the iv_icon view must be that class or bind throws
     * ClassCastException.
     */
    public final CornerImageView ivIcon;
    public final TextView tvName;
    public final TextView tvType;
    public final TextView tvSize;
    public final FrameLayout flContainer;
    public final TextView btnStartGame;
    public final TextView tvDownload;
    public final FrameLayout layoutState;
    public final ProgressBar pbLoading;
    public final TextView tvRetry;

    private EmulatorDetailBinding(FrameLayout rootView, LinearLayout layoutTitleBar, ImageView ivBack, ImageView ivSearch, TextView tvDownloadCount, LinearLayout layoutInfo, CornerImageView ivIcon, TextView tvName, TextView tvType, TextView tvSize, FrameLayout flContainer, TextView btnStartGame, TextView tvDownload, FrameLayout layoutState, ProgressBar pbLoading, TextView tvRetry) {
        this.rootView = rootView;
        this.layoutTitleBar = layoutTitleBar;
        this.ivBack = ivBack;
        this.ivSearch = ivSearch;
        this.tvDownloadCount = tvDownloadCount;
        this.layoutInfo = layoutInfo;
        this.ivIcon = ivIcon;
        this.tvName = tvName;
        this.tvType = tvType;
        this.tvSize = tvSize;
        this.flContainer = flContainer;
        this.btnStartGame = btnStartGame;
        this.tvDownload = tvDownload;
        this.layoutState = layoutState;
        this.pbLoading = pbLoading;
        this.tvRetry = tvRetry;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static EmulatorDetailBinding inflate(LayoutInflater inflater) {
        // Passes no parent, so the root's layout_ attributes are not resolved against any
        // container.
        return inflate(inflater, null, false);
    }

    /**
     * parent must be non-null when attachToParent is true; when given without attaching it only
     * supplies layout params.
     */
    public static EmulatorDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflated unattached: with attachToParent true LayoutInflater would return the
        // parent instead of the layout root, so the root is added here by hand and bind still sees
        // the FrameLayout.
        View root = inflater.inflate(R.layout.emulator_detail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static EmulatorDetailBinding bind(View rootView) {
        // findViewById searches the whole tree below the root, so nested views are found without
        // walking their containers; a missing id leaves that field null rather than failing here.
        return new EmulatorDetailBinding((FrameLayout) rootView,
                rootView.findViewById(R.id.layout_title_bar),
                rootView.findViewById(R.id.iv_back),
                rootView.findViewById(R.id.iv_search),
                rootView.findViewById(R.id.tv_download_count),
                rootView.findViewById(R.id.layout_info),
                rootView.findViewById(R.id.iv_icon),
                rootView.findViewById(R.id.tv_name),
                rootView.findViewById(R.id.tv_type),
                rootView.findViewById(R.id.tv_size),
                rootView.findViewById(R.id.fl_container),
                rootView.findViewById(R.id.btn_start_game),
                rootView.findViewById(R.id.tv_download),
                rootView.findViewById(R.id.layout_state),
                rootView.findViewById(R.id.pb_loading),
                rootView.findViewById(R.id.tv_retry));
    }
}
