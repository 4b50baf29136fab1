package app.base.core.ui.usercenter.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Where the avatar pictures (camera shot, crop, saved icon) are kept, and the picked image of a gallery answer.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static File getPictureDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    public static void ensureDir() {
        File dir = getPictureDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public static Uri getPickedImageUri(Activity activity, Intent data) {
        return data == null ? null : data.getData();
    }
}
