/*
 * Unpacks zip archives to disk. unzip walks every entry, creates directory entries and streams
 * file entries through copy. copy is package-visible, so PackageFormats reuses it to write a
 * single entry.
 */
package xapk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压工具
 */
public class ZipUtils {

    /**
     * 把 zip 中的全部文件解压到 outDir（保持目录结构）
     */
    public static void unzip(File zip, String outDir) throws IOException {
        File dir = new File(outDir);
        // The trailing separator makes the prefix check accept only paths inside dir, so a sibling
        // such as out_unzip2 does not pass as out_unzip.
        String dirPath = dir.getCanonicalPath() + File.separator;
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dir, entry.getName());
                // An entry whose canonical path resolves outside outDir, for example through
                // "../", aborts the whole unzip with an IOException. Files written before that
                // entry stay on disk.
                if (!target.getCanonicalPath().startsWith(dirPath)) {
                    throw new IOException("非法的压缩包条目: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    // The mkdirs result is not checked here, because copy creates any missing
                    // parent directories itself.
                    target.mkdirs();
                    continue;
                }
                try (InputStream in = zipFile.getInputStream(entry)) {
                    copy(in, target);
                }
            }
        }
    }

    /**
     * 把流写入文件，先创建上级目录
     */
    static void copy(InputStream in, File target) throws IOException {
        File parent = target.getParentFile();
        // The parent is created only when it is absent, so an existing folder is never an error.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("无法创建目录: " + parent);
        }
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            int len;
            // The loop ends when read returns -1 at end of stream. Each write pushes only the len
            // bytes that were read, not the whole 64 KiB buffer.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }
    }
}
