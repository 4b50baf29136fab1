/*
 * Gathers package details from two sources: the installed package list, queried by name, and an
 * APK file on disk, parsed by the PackageManager. For a file, getArchivePackageInfo parses it,
 * withSourceDir points the resulting ApplicationInfo at the file, and loadAppLabel or loadIcon
 * then read resources through that info; drawableToBitmap turns such an icon into a Bitmap.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.List;

/**
 * 安装包工具：已安装的包、安装包文件的信息和图标
 */
public class PackageUtils {

    /**
     * @return 已安装的包，没有安装（或 pkg 为空）时为 null
     */
    public static PackageInfo findInstalledPackage(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static PackageInfo getArchivePackageInfo(Context context, String archivePath) {
        // Returns null when the file cannot be parsed as a package; GET_ACTIVITIES also fills in
        // the activity list.
        return context.getPackageManager().getPackageArchiveInfo(archivePath, PackageManager.GET_ACTIVITIES);
    }

    /**
     * 让安装包文件的 ApplicationInfo 指向文件本身，才能读出它的名称和图标
     */
    public static ApplicationInfo withSourceDir(PackageInfo packageInfo, String archivePath) {
        if (packageInfo == null || packageInfo.applicationInfo == null) {
            return null;
        }
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        // The object inside packageInfo is changed in place and returned, not copied, so
        // packageInfo sees the new paths too.
        applicationInfo.sourceDir = archivePath;
        applicationInfo.publicSourceDir = archivePath;
        return applicationInfo;
    }

    /**
     * @return 安装包文件里的应用名称，读不出时为 null
     */
    public static String loadAppLabel(Context context, String archivePath) {
        ApplicationInfo applicationInfo = withSourceDir(getArchivePackageInfo(context, archivePath), archivePath);
        if (applicationInfo == null) {
            return null;
        }
        CharSequence label = applicationInfo.loadLabel(context.getPackageManager());
        return label == null ? null : label.toString();
    }

    public static Drawable loadIcon(Context context, ApplicationInfo applicationInfo) {
        if (applicationInfo == null) {
            return null;
        }
        return applicationInfo.loadIcon(context.getPackageManager());
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned without copying, so the result is shared with
        // the drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as a plain colour, report -1; clamping to 1
        // gives a 1x1 bitmap instead of a createBitmap failure on a zero or negative size.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * @return 已安装应用的启动 Activity 类名，没有时为 null
     */
    public static String getLauncherActivityName(Context context, PackageInfo packageInfo) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageInfo.packageName);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        if (list == null || list.isEmpty()) {
            return null;
        }
        // When several launcher activities match, the first one in the query result is taken.
        return list.get(0).activityInfo.name;
    }
}
