/*
 * Hands DownloadData rows that point at local files to the store DownloadManager's installApp and
 * checks the result. A plain apk must start the system installer with a content URI, and an xapk
 * must end with its obb entry written under external storage's Android/obb. setUp initializes
 * DownloadDao and then DownloadManager, allows install requests on the package manager, and builds
 * a FragmentActivity host. Both tests poll while idling the main looper, because the outcome
 * appears only after installApp returns.
 */
package app.install;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.jaldevex.install.data.DownloadData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.download.db.DownloadDao;
import app.store.core.data.download.DownloadManager;

/** Installing a listed file (the install tab's row tap) through the store DownloadManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApkInstallTest {

    /**
     * Host activity passed to installApp. The started intents are read back from its shadow.
     */
    private FragmentActivity activity;
    /**
     * The Download folder on external storage, where both test packages are written.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "Download");

    @Before
    public void setUp() {
        // DownloadDao gets the application before DownloadManager.init runs.
        DownloadDao.init(RuntimeEnvironment.getApplication());
        DownloadManager.init();
        // The package manager reports that this app may request package installs.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        dir.mkdirs();
    }

    @Test
    public void apkGoesToTheSystemInstallerAsContentUri() throws Exception {
        File apk = new File(dir, "star-runner.apk");
        // Three bytes, not a real apk, so the test checks only the intent that is started.
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        DownloadManager.getInstance().installApp(activity, task(apk));

        ShadowActivity.IntentForResult started = waitForStarted();
        // The installer is started for a result with request code 10999.
        assertEquals(10999, started.requestCode);
        Intent intent = started.intent;
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.gardevel.tool.fileProvider", intent.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The read grant lets the installer open the content uri.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void xapkPlacesItsObb() throws Exception {
        File xapk = new File(dir, "deep-sea.xapk");
        byte[] obb = "obb data".getBytes(StandardCharsets.UTF_8);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(xapk))) {
            zip.putNextEntry(new ZipEntry("manifest.json"));
            // A minimal xapk: a manifest naming the package, one apk, and the obb stored under its
            // Android/obb/<package>/ path inside the zip.
            zip.write("{\"package_name\":\"com.demo.deepsea\"}".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("com.demo.deepsea.apk"));
            zip.write(new byte[]{1, 2, 3});
            zip.putNextEntry(new ZipEntry("Android/obb/com.demo.deepsea/main.7.com.demo.deepsea.obb"));
            zip.write(obb);
        }
        DownloadManager.getInstance().installApp(activity, task(xapk));

        // The obb is expected at the same relative path under the external storage root, with its
        // bytes unchanged.
        File placed = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.demo.deepsea/main.7.com.demo.deepsea.obb");
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds, idling the main looper 50 ms of virtual time and then
        // sleeping 50 ms of real time.
        while (!placed.isFile() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(placed.isFile());
        assertArrayEquals(obb, Files.readAllBytes(placed.toPath()));
    }

    /**
     * Builds a task for a file already on disk: name, filepath and downurl all come from that
     * file, and downtype is fixed at 4.
     */
    private static DownloadData task(File file) {
        DownloadData data = new DownloadData();
        data.name = file.getName();
        data.filepath = file.getAbsolutePath();
        data.downurl = file.getAbsolutePath();
        data.downtype = 4;
        return data;
    }

    private ShadowActivity.IntentForResult waitForStarted() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        ShadowActivity.IntentForResult started;
        // getNextStartedActivityForResult removes what it returns, so the loop stops at the first
        // started activity or after 10 seconds.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertNotNull(started);
        return started;
    }
}
