package common.app.base.util

import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import java.io.File

/**
 * Installed-package helpers: the package's info (null when it is not installed), its launcher
 * activity and the storage it takes.
 */
object AppUtils {

    @JvmStatic
    fun getPackageInfo(context: Context, packageName: String?): PackageInfo? {
        // A null or empty name gives null without asking the package manager.
        if (packageName.isNullOrEmpty()) return null
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /** The class name of the package's launcher activity, or "" when it has none. */
    @JvmStatic
    fun getLauncherActivity(context: Context, packageInfo: PackageInfo?): String {
        // The package filter limits the query to this app's launcher entries. A null packageInfo
        // returns "" before the query runs; without a package, the query would list every app's
        // launcher.
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(packageInfo?.packageName ?: return "")
        // When the package has several launcher activities, only the first match is used.
        return context.packageManager.queryIntentActivities(intent, 0)
            .firstOrNull()?.activityInfo?.name ?: ""
    }

    /**
     * Code, data and cache bytes from the storage statistics (O on, needs usage access); where
     * those can't be read, the size of the package's APK.
     */
    @JvmStatic
    fun getAppSize(context: Context, info: ApplicationInfo): Long {
        // StorageStatsManager exists from API 26. Below that, or when the query throws (no usage
        // access, unknown volume or package), the code falls through to the APK size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val manager = context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
                val stats = manager.queryStatsForPackage(info.storageUuid, info.packageName, Process.myUserHandle())
                return stats.appBytes + stats.dataBytes + stats.cacheBytes
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        // This counts only the APK, not data or cache. It is 0 when sourceDir is null or the file
        // is missing.
        return info.sourceDir?.let { File(it).length() } ?: 0L
    }
}
