package app.install;

import app.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * .apkm 安装包转为 .apks。
 * An .apkm that is a plain zip is copied as it is. An encrypted .apkm needs the publisher's key, which this app does not
 * have: nothing is written, so the install that follows finds no package (PackageFormats.parse gives null).
 */
public class ApkmDecryptor {

    /**
     * @return 是否写出了 dst
     */
    public static boolean decrypt(String src, String dst) {
        // A missing, unreadable or non-zip source gives false and writes no dst.
        if (!isZip(new File(src))) {
            return false;
        }
        return FileUtils.copyFile(src, dst);
    }

    private static boolean isZip(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] head = new byte[4];
            // "PK\3\4" is the zip local file header signature; a file shorter than four bytes
            // fails the check.
            return in.read(head) == 4 && head[0] == 'P' && head[1] == 'K' && head[2] == 3 && head[3] == 4;
        } catch (IOException e) {
            return false;
        }
    }
}
