package lib.app.core.util;

import android.widget.ImageView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;

/** Glide targets for the app's image views. */
public final class ImageTargets {

    private ImageTargets() {
    }

    /** The plain target that shows the loaded drawable in the view. */
    public static DrawableImageViewTarget forView(ImageView view) {
        // Each call makes a new target. Glide keeps the request on the view, so a new load into
        // the same view cancels the earlier one.
        return new DrawableImageViewTarget(view);
    }
}
