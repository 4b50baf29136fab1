/*
 * Inflates activity_game_install and wraps its root, a FrameLayout. That root also serves as
 * gameInstallContainer, so both fields point to the same view.
 */
package app.generated.view.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardevel.tool.R;

/**
 * View binding of res/layout/activity_game_install.xml, written as the generator would write it.
 */
public final class ActivityGameInstallBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout gameInstallContainer;

    private ActivityGameInstallBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout gameInstallContainer) {
        this.rootView = rootView;
        this.gameInstallContainer = gameInstallContainer;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityGameInstallBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityGameInstallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated unattached and added by hand afterwards, so with
        // attachToParent true the parent must not be null.
        View root = inflater.inflate(R.layout.activity_game_install, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityGameInstallBinding bind(@NonNull View rootView) {
        // There is no lookup by id: the root itself is cast to FrameLayout for both fields, so a
        // layout with any other root type fails here with ClassCastException.
        return new ActivityGameInstallBinding((FrameLayout) rootView, (FrameLayout) rootView);
    }
}
