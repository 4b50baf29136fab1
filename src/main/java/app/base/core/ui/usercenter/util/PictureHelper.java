package app.base.core.ui.usercenter.util;

import android.app.Activity;

/**
 * The avatar screen's picture-mode holder: the mode it was made with and whom to tell of a change.
 */
public class PictureHelper {

    public interface Callback {
        void onPictureCallback(int mode);
    }

    private final Activity activity;
    private int mode;
    private Callback callback;

    public PictureHelper(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    /**
     * Only one callback is held: a later call replaces it, and null clears it.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
