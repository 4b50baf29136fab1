/*
 * Runs a real download from the stub server through the download manager and watches it in the
 * downloads screen's list. Setup reopens the DAO singleton, initialises the manager and waits for
 * it to load before a task is added. Then the screen is built and its first row's right icon is
 * clicked twice, to pause and to resume. The adapter item's state and the task's downtype are read
 * side by side, with 1 running, 2 paused and 3 finished as the assertions use them. waitFor
 * alternates main-looper idling with real sleeps, so both posted UI work and time-driven progress
 * can advance.
 */
package com.jaldevex.install.ui.install;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.tool.R;
import com.jaldevex.install.data.DownloadData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import app.download.db.DownloadDao;
import app.list.DownloadAdapter;
import app.store.core.data.download.DownloadManager;
import stubserver.StubServer;

/**
 * A download from the stub server (over its slow route) shown in the downloads screen: running,
 * paused from its row, resumed from its row, finished with the server's bytes and "安装".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadTasksActivityTest {

    /**
     * The slow route keeps the task running long enough for the first row click to pause it before
     * it finishes.
     */
    private static final String URL = "https://api3.gamehub.example/slow/files/apk/star-runner.apk";

    @Test
    public void downloadIsPausedResumedAndCompleted() throws Exception {
        StubServer.ensureStarted();
        // Registers 1 << 20 (1,048,576) blocks as total, free and available on external storage,
        // so storage shows room for the roughly 24 KB file.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        DownloadDao.instance = null; // the sandbox keeps statics across test classes: open this app's own database
        DownloadDao.init(RuntimeEnvironment.getApplication());
        DownloadManager.init();
        DownloadManager manager = DownloadManager.getInstance();
        // Order here is DAO, then manager, then waiting for isLoaded. The task is added only after
        // loading is done.
        waitFor(manager::isLoaded);

        DownloadData data = new DownloadData();
        data.name = "星际跑者";
        data.downurl = URL;
        data.filesize = "24.31KB";
        data.downtype = 1;
        // A null return from addTask is what this test takes as the task being accepted.
        assertNull(manager.addTask(null, data));

        DownloadTasksActivity activity = Robolectric.buildActivity(DownloadTasksActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_download_tasks);
        // Without an item animator a changed row is rebound in place, so position 0 yields the
        // current holder and not one still animating.
        list.setItemAnimator(null);
        DownloadAdapter adapter = (DownloadAdapter) list.getAdapter();
        // The holder lookup is null until the row has been laid out, so both conditions are
        // awaited together.
        waitFor(() -> adapter.getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("星际跑者", ((TextView) row(list).findViewById(R.id.title)).getText().toString());
        assertEquals(1, adapter.getItems().get(0).state);

        // pause from the row: the task stops and nothing completes while it waits
        row(list).findViewById(R.id.iv_list_item_right_ic).performClick();
        // The click changes the adapter item and the manager's task at once, before any looper
        // idling.
        assertEquals(2, adapter.getItems().get(0).state);
        assertEquals(2, manager.findTask(URL).downtype);
        // Three seconds of real time pass with no looper work, and the task must still read 2
        // afterwards. A transfer that kept going would break both checks below.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(2, manager.findTask(URL).downtype);
        assertEquals(2, adapter.getItems().get(0).state);

        // resume from the row, then the task finishes
        row(list).findViewById(R.id.iv_list_item_right_ic).performClick();
        assertEquals(1, manager.findTask(URL).downtype);
        // Completion is awaited on both sides: downtype 3 on the task, and the row's right label
        // switched to 安装.
        waitFor(() -> manager.findTask(URL).downtype == 3 && "安装".equals(
                ((TextView) row(list).findViewById(R.id.tv_list_item_right_text)).getText().toString()));
        View row = row(list);
        assertEquals(3, adapter.getItems().get(0).state);
        // The finished row's progress text must read 100%.
        assertEquals("100%", ((TextView) row.findViewById(R.id.tv_list_item_right_num)).getText().toString());
        File file = new File(manager.findTask(URL).filepath);
        assertTrue(file.exists());
        // The file is compared byte for byte with the one the stub server serves, found under the
        // directory named by the stub.data system property.
        assertArrayEquals(Files.readAllBytes(Paths.get(System.getProperty("stub.data"), "files/apk/star-runner.apk")),
                Files.readAllBytes(file.toPath()));
        // The empty-list placeholder stays hidden while a task is listed.
        assertFalse(activity.findViewById(R.id.tv_no_download_task).isShown());
    }

    private static View row(RecyclerView list) {
        // Returns the first row's holder view. This is null when that row is not laid out, so
        // callers wait for it first.
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 seconds of wall-clock time. The condition is checked before any wait,
        // so one that already holds returns at once.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                throw new AssertionError("timed out");
            }
            // Each pass runs 50 ms of main-looper time, then sleeps 50 ms of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
