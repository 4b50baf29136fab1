// View binding of res/layout/item_emulator_game.xml, written as the generated class would be.
package lib.view.binding.generated;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gardevel.tool.R;
import com.jaldevex.install.view.SwipeMenuLayout;
import com.jaldevex.install.widget.CornerImageView;

public final class ItemEmulatorGameBinding {
    /**
     * GameListAdapter uses this root to switch off swiping and close an open menu on each bind.
     */
    private final SwipeMenuLayout rootView;
    public final CornerImageView ivGameIcon;
    public final TextView tvGameName;
    public final TextView tvGameType;
    public final TextView tvGameSize;
    /**
     * Shows the status label; GameListAdapter starts the game from it when the status is 3.
     */
    public final TextView tvGameDownload;
    /**
     * The delete action in the swipe menu; GameListAdapter removes the game from the store and the
     * list when it is tapped.
     */
    public final Button btnCancel;

    private ItemEmulatorGameBinding(SwipeMenuLayout rootView, CornerImageView ivGameIcon, TextView tvGameName,
            TextView tvGameType, TextView tvGameSize, TextView tvGameDownload, Button btnCancel) {
        this.rootView = rootView;
        this.ivGameIcon = ivGameIcon;
        this.tvGameName = tvGameName;
        this.tvGameType = tvGameType;
        this.tvGameSize = tvGameSize;
        this.tvGameDownload = tvGameDownload;
        this.btnCancel = btnCancel;
    }

    public SwipeMenuLayout getRoot() {
        return rootView;
    }

    public static ItemEmulatorGameBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching and then adding by hand means bind gets the row's own root
        // even when attachToParent is true.
        View root = inflater.inflate(R.layout.item_emulator_game, parent, false);
        // When attachToParent is true, parent must not be null.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemEmulatorGameBinding bind(View rootView) {
        // Each view is looked up once here, so the holder reads fields instead of searching the
        // tree on every bind. A missing id gives a null field.
        return new ItemEmulatorGameBinding((SwipeMenuLayout) rootView,
                rootView.findViewById(R.id.iv_game_icon), rootView.findViewById(R.id.tv_game_name),
                rootView.findViewById(R.id.tv_game_type), rootView.findViewById(R.id.tv_game_size),
                rootView.findViewById(R.id.tv_game_download), rootView.findViewById(R.id.btn_cancel));
    }
}
