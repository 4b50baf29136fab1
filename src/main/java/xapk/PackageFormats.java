/*
 * Reads split-package archives with ZipFile in three ways. extractIcon copies one icon entry out
 * to disk. getExtractPath picks and creates a directory for a full unpack. parse lists the
 * archive's apk and obb entries and takes the package name from manifest.json. Every output path
 * hangs off baseDir, the xapkinstall folder on external storage, and each failure comes back as
 * null or an empty string instead of an exception.
 */
package xapk;

import android.os.Environment;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 分包安装包（.xapk / .apks / .zip / .apkb）：图标、解压目录和可安装的包
 */
public class PackageFormats {

    /**
     * 安装包中的图标（icon.png，或根目录下的第一张 png），解压到 xapkinstall/icons 后返回；没有时为 null
     */
    public static File extractIcon(String path) {
        // Any exception, including a path that is not a zip at all, ends in the catch below and
        // returns null.
        try (ZipFile zipFile = new ZipFile(path)) {
            ZipEntry icon = zipFile.getEntry("icon.png");
            // The fallback takes only root-level entries (no '/' in the name) whose name ends in
            // .png in any case, and stops at the first one in zip order.
            if (icon == null) {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements() && icon == null) {
                    ZipEntry entry = entries.nextElement();
                    if (!entry.isDirectory() && !entry.getName().contains("/") && entry.getName().toLowerCase().endsWith(".png")) {
                        icon = entry;
                    }
                }
            }
            if (icon == null) {
                return null;
            }
            // The icon is named after the whole archive file name, so game.xapk gives
            // icons/game.xapk.png. Extracting the same name again overwrites it, and ZipUtils.copy
            // creates the icons folder when it is missing.
            File target = new File(baseDir(), "icons" + File.separator + new File(path).getName() + ".png");
            try (InputStream in = zipFile.getInputStream(icon)) {
                ZipUtils.copy(in, target);
            }
            return target;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解压目录 xapkinstall/&lt;文件名&gt;_unzip；无法创建时为空字符串
     */
    public static String getExtractPath(File file) {
        String name = file.getName();
        // Only the last extension is cut, and dot > 0 keeps a name that starts with a dot whole:
        // bundle.apkb gives bundle_unzip, and a.b.xapk gives a.b_unzip.
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        File dir = new File(baseDir(), name + "_unzip");
        // An existing directory is reused as it is, with nothing emptied. An empty string means it
        // was missing and mkdirs failed.
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        return dir.getAbsolutePath();
    }

    /**
     * 读出分包安装包中的 apk 和 obb；不是 zip 或没有 apk 时为 null
     */
    public static InstallablePackage parse(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (ZipFile zipFile = new ZipFile(file)) {
            List<String> apks = new ArrayList<>();
            List<String> obbs = new ArrayList<>();
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                // Matching is by name suffix at any depth, ignoring case, in zip order. Other
                // entries such as icon.png or manifest.json go into neither list.
                if (name.toLowerCase().endsWith(".apk")) {
                    apks.add(name);
                } else if (name.toLowerCase().endsWith(".obb")) {
                    obbs.add(name);
                }
            }
            // A zip that holds obbs but no apk is not an installable package.
            if (apks.isEmpty()) {
                return null;
            }
            String packageName = null;
            ZipEntry manifest = zipFile.getEntry("manifest.json");
            if (manifest != null) {
                // Any manifest failure is swallowed, so a missing, empty or malformed manifest
                // only leaves packageName null and never rejects the package.
                try (InputStream in = zipFile.getInputStream(manifest); Scanner scanner = new Scanner(in, "UTF-8")) {
                    // The \A delimiter makes next() return the whole stream as one token. An empty
                    // entry yields "", which JSONObject rejects and the catch absorbs.
                    String json = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
                    packageName = new JSONObject(json).optString("package_name", null);
                } catch (Exception ignore) {
                }
            }
            return new InstallablePackage(file, apks, obbs, packageName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Resolved on every call, so it follows whatever Environment reports as external storage at
     * that moment.
     */
    static File baseDir() {
        return new File(Environment.getExternalStorageDirectory(), "xapkinstall");
    }
}
