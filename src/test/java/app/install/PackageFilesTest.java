/*
 * Exercises the package helpers directly on small zips built in a TemporaryFolder. ApkmDecryptor
 * runs on a plain zip and on a short non-zip file. PackageFormats.parse and extractIcon run on an
 * xapk. getExtractPath, ZipUtils.unzip and the ApkInstaller obb helpers run on an apkb. The zip
 * helper writes each entry's own name as its content, except manifest.json, which gets a package
 * name, so every extracted file can be checked byte for byte.
 */
package app.install;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import xapk.InstallablePackage;
import xapk.PackageFormats;
import xapk.ZipUtils;

/** Package files: .apkm (plain zip or encrypted), .xapk contents and icon, .apkb unpacking, OBB placement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PackageFilesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates the named file in the temp folder and adds the entries in the order given.
     */
    private File zip(String name, String... entries) throws Exception {
        File file = folder.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                // Each entry's content is its own name's bytes: icon.png holds "icon.png".
                // manifest.json is the one exception and holds a JSON package name.
                out.write(entry.equals("manifest.json") ? "{\"package_name\":\"com.example.game\"}".getBytes() : entry.getBytes());
                out.closeEntry();
            }
        }
        return file;
    }

    @Test
    public void apkmPlainZipIsUsedAndEncryptedOneFails() throws Exception {
        File plain = zip("plain.apkm", "base.apk", "split_config.arm64_v8a.apk", "icon.png");
        File apks = new File(folder.getRoot(), "plain_decrypt.apks");
        // A plain zip with the .apkm name decrypts to a parseable package. apkEntries keeps zip
        // order and leaves icon.png out.
        assertTrue(ApkmDecryptor.decrypt(plain.getPath(), apks.getPath()));
        InstallablePackage pkg = PackageFormats.parse(apks.getPath());
        assertNotNull(pkg);
        assertEquals(Arrays.asList("base.apk", "split_config.arm64_v8a.apk"), pkg.apkEntries);

        File encrypted = folder.newFile("sealed.apkm");
        // A short file that is not a zip.
        Files.write(encrypted.toPath(), new byte[]{0x41, 0x50, 0x4b, 0x4d, 9, 8, 7, 6, 5});
        File out = new File(folder.getRoot(), "sealed_decrypt.apks");
        assertFalse(ApkmDecryptor.decrypt(encrypted.getPath(), out.getPath()));
        // A failed decrypt leaves no output file behind. parse then returns null both for the
        // missing output (isFile is false) and for the non-zip input.
        assertFalse(out.exists());
        assertNull(PackageFormats.parse(out.getPath()));
        assertNull(PackageFormats.parse(encrypted.getPath()));
    }

    @Test
    public void xapkGivesItsApksObbsPackageAndIcon() throws Exception {
        File xapk = zip("game.xapk", "manifest.json", "icon.png", "com.example.game.apk",
                "Android/obb/com.example.game/main.3.com.example.game.obb");
        InstallablePackage pkg = PackageFormats.parse(xapk.getPath());
        // The package name comes from manifest.json. The obb entry keeps its full path inside the
        // archive.
        assertEquals("com.example.game", pkg.packageName);
        assertEquals(Arrays.asList("com.example.game.apk"), pkg.apkEntries);
        assertEquals(Arrays.asList("Android/obb/com.example.game/main.3.com.example.game.obb"), pkg.obbEntries);
        File icon = PackageFormats.extractIcon(xapk.getPath());
        // The extracted icon holds the bytes of the icon.png entry.
        assertArrayEquals("icon.png".getBytes(), Files.readAllBytes(icon.toPath()));
        // With no png anywhere in the zip, extractIcon returns null.
        assertNull(PackageFormats.extractIcon(zip("noicon.zip", "a.apk").getPath()));
    }

    @Test
    public void apkbUnpacksAndObbsGoToAndroidObb() throws Exception {
        File apkb = zip("bundle.apkb", "game.apk", "main.12.com.example.game.obb");
        // The path is built from the name without its extension, bundle.apkb giving bundle_unzip,
        // and the directory is created on the way.
        String dir = PackageFormats.getExtractPath(apkb);
        assertTrue(dir.endsWith("bundle_unzip"));
        ZipUtils.unzip(apkb, dir);
        File obb = new File(dir, "main.12.com.example.game.obb");
        assertTrue(new File(dir, "game.apk").isFile());

        // For main.12.com.example.game.obb, group 1 is the version number 12. A name without that
        // pattern, like game.obb, gives null.
        assertEquals("12", ApkInstaller.matchObbName(obb.getName()).group(1));
        assertNull(ApkInstaller.matchObbName("game.obb"));
        // Version 13 counts as newer than 12 for the same package.
        assertTrue(ApkInstaller.isNewerObb("main.13.p.obb", "main.12.p.obb"));
        // The obb is copied to Android/obb/<package>/ under external storage, with the package
        // taken from the file name, and its bytes are unchanged.
        assertTrue(ApkInstaller.copyObbFiles(obb.getPath()));
        File copied = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.example.game/main.12.com.example.game.obb");
        assertArrayEquals("main.12.com.example.game.obb".getBytes(), Files.readAllBytes(copied.toPath()));
    }
}
