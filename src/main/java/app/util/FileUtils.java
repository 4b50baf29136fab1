/*
 * Reads, copies and deletes files and finds the public Pictures directory; the I/O methods report
 * failure as a null or false return instead of throwing, and try-with-resources closes each stream
 * on both the normal and the error path.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * @return 文件内容；文件不存在或读取失败时为 null
     */
    public static byte[] readBytes(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The array is sized from the file's length up front; a single read may return fewer
            // bytes than asked, so the loop keeps reading at the advancing offset until the array
            // is full or read returns nothing more.
            byte[] bytes = new byte[(int) file.length()];
            int offset = 0;
            int len;
            while (offset < bytes.length && (len = in.read(bytes, offset, bytes.length - offset)) > 0) {
                offset += len;
            }
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 复制文件，目标目录不存在时先创建
     */
    public static boolean copyFile(String src, String dst) {
        File dstFile = new File(dst);
        File parent = dstFile.getParentFile();
        // getParentFile is null for a bare name such as "out.bin", which then goes straight to the
        // copy.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dstFile)) {
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Children go first because File.delete fails on a non-empty directory; the returned flag
     * reflects only the deletion of file itself, not of its children.
     */
    public static boolean deleteRecursively(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * 头像等图片所在目录：外部存储的 Pictures
     */
    public static File getPictureDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    public static void ensureDir() {
        File dir = getPictureDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 相册选择返回的图片 Uri
     */
    public static Uri getPickedImageUri(Activity activity, Intent data) {
        return data == null ? null : data.getData();
    }
}
