package lib.app.core.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/** Puts text on the system clipboard. */
public final class ClipboardUtils {

    private ClipboardUtils() {
    }

    /** Copies text under the given label; false when the clipboard service is not there. */
    public static boolean copy(Context context, String label, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null) {
            return false;
        }
        // This replaces whatever the clipboard held. The label describes the clip to the user and
        // is not part of the pasted text.
        manager.setPrimaryClip(ClipData.newPlainText(label, text));
        return true;
    }
}
