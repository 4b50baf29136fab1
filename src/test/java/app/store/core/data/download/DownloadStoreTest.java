/*
 * Robolectric tests of the download database layer and of the store DownloadManager reloading from
 * it, with a real file served by RangedDownloadTest.SlowServer. setUp clears the static singletons
 * of the DAO and both managers so each test builds them again over its own database, and registers
 * disk stats for external storage, where downloads are written. DAO writes run on the shared IO
 * pool, so tests call flushIo before they read; reads answer through a callback, which query turns
 * into a blocking call.
 */
package app.store.core.data.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.concurrent.TaskExecutors;
import app.download.RangedDownloadTest;
import app.download.db.DownloadDao;

import com.jaldevex.install.data.DownloadData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The rows DownloadDao keeps in gamelist.db, and what the store DownloadManager makes of them after a restart:
 * an unfinished download is queued again, runs (1) and finishes, one waiting to install (4) is saved back as
 * finished (3); the screen's listener hears it on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadStoreTest {

    private RangedDownloadTest.SlowServer server;

    @Before
    public void setUp() throws Exception {
        // 8 KB of bytes from a seeded Random, the same on every run, is what the server sends; the
        // restart test checks the saved file has exactly this length.
        byte[] content = new byte[8 * 1024];
        new Random(3).nextBytes(content);
        server = new RangedDownloadTest.SlowServer(content);
        // Registers 100000 blocks each for total, free and available space on external storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Static instances outlive a single test in the same JVM, so they are nulled for the next
        // init to build new ones.
        DownloadDao.instance = null;
        DownloadManager.instance = null;
        app.download.DownloadManager.instance = null;
    }

    @After
    public void tearDown() {
        // Stops the server at once, with no delay.
        server.server.stop(0);
    }

    /** Waits until the IO pool (one queue) has run everything given to it so far, then for the main thread. */
    private static void flushIo() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        TaskExecutors.getInstance().getIoPool().execute(latch::countDown);
        // By the time this task counts down, the writes queued before it have run; the five-second
        // bound fails the test instead of hanging.
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        RangedDownloadTest.waitFor(() -> true, 1000);
    }

    private static List<DownloadData> query() throws InterruptedException {
        // queryDownloads answers through a callback, so the rows are held in an AtomicReference
        // that is visible across threads; null means no answer yet, and the wait below gives it up
        // to five seconds.
        AtomicReference<List<DownloadData>> rows = new AtomicReference<>();
        DownloadDao.getInstance().queryDownloads(rows::set);
        RangedDownloadTest.waitFor(() -> rows.get() != null, 5000);
        return rows.get();
    }

    /**
     * Builds a row with fixed size, type and tags; gameid comes from the name, so "a" gives g-a.
     */
    private static DownloadData record(String name, String url, int downtype) {
        DownloadData data = new DownloadData();
        data.name = name;
        data.downurl = url;
        data.downtype = downtype;
        data.filesize = "8.00KB";
        data.filetype = "类型：apk";
        data.gameid = "g-" + name;
        data.tags = "tag";
        return data;
    }

    @Test
    public void daoKeepsRowsWithTheirIds() throws Exception {
        DownloadDao.init(RuntimeEnvironment.getApplication());
        DownloadDao dao = DownloadDao.getInstance();
        DownloadData a = record("a", "http://127.0.0.1:1/a.apk", 1);
        DownloadData b = record("b", "http://127.0.0.1:1/b.apk", 1);
        dao.insertDownload(a);
        dao.insertDownload(b);
        // Ids are set on the passed objects when the pool runs the inserts, starting at 1 in a new
        // table, so reading them before flushIo would race the pool.
        flushIo();
        assertEquals(1, a.id);
        assertEquals(2, b.id);

        a.downtype = 2;
        a.fdownprogress = 0.5f;
        // The row id is passed apart from the data it updates.
        dao.updateDownload(a, a.id);
        dao.deleteDownload(b.id);
        flushIo();

        // Only a is left after b's delete, with its new state and progress and its other fields
        // kept.
        List<DownloadData> rows = query();
        assertEquals(1, rows.size());
        DownloadData row = rows.get(0);
        assertEquals(1, row.id);
        assertEquals("a", row.name);
        assertEquals("http://127.0.0.1:1/a.apk", row.downurl);
        assertEquals(2, row.downtype);
        assertEquals(0.5f, row.fdownprogress, 0.0001f);
        assertEquals("g-a", row.gameid);
        assertEquals("类型：apk", row.filetype);
    }

    @Test
    public void commentLikesReadWhileThePoolWrites() throws Exception {
        DownloadDao.init(RuntimeEnvironment.getApplication());
        DownloadDao dao = DownloadDao.getInstance();
        // Each round queues a write on the pool and then reads at once on the test thread, so
        // reads and writes overlap 200 times; the test needs every read to succeed and all 200
        // likes to be there at the end.
        for (int i = 0; i < 200; i++) {
            dao.insertCommentLike(new com.jaldevex.install.data.CommentLikeData(0, "g", "c" + i));
            // the comment list reads the likes on its own thread while the pool writes them
            dao.queryCommentLikes();
        }
        flushIo();
        assertEquals(200, dao.queryCommentLikes().size());
    }

    @Test
    public void upgradeFromVersionThreeAddsThePathColumn() throws Exception {
        File file = RuntimeEnvironment.getApplication().getDatabasePath("gamelist.db");
        file.getParentFile().mkdirs();
        // A version 3 database is built by hand with the old gamelist columns, none of them a file
        // path, so init has to upgrade it.
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE gamelist (`id` integer PRIMARY KEY AUTOINCREMENT, `name` TEXT, `img` TEXT, `url` TEXT, "
                + "`filesize` TEXT, `filetype` TEXT, `downtype` INTEGER, `progress` REAL, `gameid` TEXT, `type` TEXT, "
                + "`tags` TEXT, `introduction` TEXT, `android_version` TEXT)");
        old.setVersion(3);
        old.close();

        DownloadDao.init(RuntimeEnvironment.getApplication());
        DownloadData a = record("a", "http://127.0.0.1:1/a.apk", 3);
        a.filepath = "/sdcard/xapkinstall/a.apk";
        DownloadDao.getInstance().insertDownload(a);
        flushIo();
        // Saving filepath and reading it back works only if the upgrade added a column for it.
        assertEquals("/sdcard/xapkinstall/a.apk", query().get(0).filepath);
    }

    @Test
    public void storeManagerRestoresTasksAfterRestart() throws Exception {
        // The paused record points at the slow server, so the restored task can really download.
        String url = server.url("/files/restored.apk?id=42");
        DownloadDao.init(RuntimeEnvironment.getApplication());
        // The three records are saved with states 2, 4 and 3, in this order, so their ids are 1, 2
        // and 3.
        DownloadDao.getInstance().insertDownload(record("paused", url, 2));
        DownloadDao.getInstance().insertDownload(record("installing", "http://127.0.0.1:1/i.apk", 4));
        DownloadDao.getInstance().insertDownload(record("done", "http://127.0.0.1:1/d.apk", 3));
        flushIo();

        // A restart: new DAO and managers over the same database.
        DownloadDao.instance = null;
        // The store DownloadManager needs no clearing here: setUp nulled it and this test has not
        // built it yet.
        app.download.DownloadManager.instance = null;
        DownloadDao.init(RuntimeEnvironment.getApplication());
        // init loads the saved rows on its own; isLoaded is polled below until that is done.
        DownloadManager.init();
        DownloadManager manager = DownloadManager.getInstance();
        List<String> finished = new ArrayList<>();
        List<Boolean> startedRunning = new ArrayList<>();
        List<Boolean> finishedOnMain = new ArrayList<>();
        // The first argument is null and only the status listener is set.
        manager.setCallbacks(null, new app.download.DownloadStatusListener() {
            // Records whether the task already has downtype 1 at the moment onStart is heard.
            @Override public void onStart(String taskId) { startedRunning.add(manager.findTask(taskId).downtype == 1); }
            @Override public void onProgress(String taskId, long finishedBytes, float progress) { }
            @Override public void onFinish(String taskId, String filePath) {
                finished.add(filePath);
                // myLooper is the looper of the calling thread, so this records whether onFinish
                // came on the main thread.
                finishedOnMain.add(Looper.myLooper() == Looper.getMainLooper());
            }
            @Override public void onPause(String taskId) { }
        });
        RangedDownloadTest.waitFor(manager::isLoaded, 5000);
        // All three saved rows come back as tasks, finished ones included.
        assertEquals(3, manager.downloads.size());
        // The other manager also reports a task for the restored URL.
        assertTrue(app.download.DownloadManager.getInstance().hasTask(url));
        // addTask returns a message string when it refuses a task: one for a task already in the
        // list and one for an address that is not a URL.
        assertEquals("重复添加任务", manager.addTask(null, manager.findTask(url)));
        assertEquals("下载地址错误", manager.addTask(null, record("bad", "not a url", 1)));

        // Up to fifteen seconds for the slow server to send the whole file.
        RangedDownloadTest.waitFor(() -> !finished.isEmpty(), 15000);
        // the screen's listener hears the task start, marked running, and finish, on the main thread
        assertTrue(!startedRunning.isEmpty() && !startedRunning.contains(false));
        assertFalse(finishedOnMain.contains(false));
        // Lets the DAO save the finished state before the rows are read back.
        flushIo();
        File file = new File(finished.get(0));
        assertEquals(8 * 1024, file.length());
        // The file is written to xapkinstall under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "xapkinstall").getAbsolutePath(), file.getParent());

        List<DownloadData> rows = query();
        assertEquals(3, rows.size());
        // Rows come back by id, so row 0 is the restored download, now with state 3, its file path
        // and full progress.
        assertEquals("paused", rows.get(0).name);
        assertEquals(3, rows.get(0).downtype);
        assertEquals(file.getAbsolutePath(), rows.get(0).filepath);
        assertEquals(1.0f, rows.get(0).fdownprogress, 0.0001f);
        assertEquals(3, rows.get(1).downtype);
        assertEquals(3, rows.get(2).downtype);
        // An unknown URL gives null instead of throwing.
        assertNull(manager.findTask("http://127.0.0.1:1/none.apk"));
    }
}
