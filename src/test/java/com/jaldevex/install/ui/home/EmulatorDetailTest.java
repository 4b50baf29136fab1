/*
 * Checks that the emulator game detail screen, opened with an item made by createEmptyData for id
 * 1001, shows the game's name and that its download button starts a task through the store's
 * DownloadManager. HomeTestSupport.start runs before each test, so the download store is rebuilt
 * and loaded first. The test counts listeners before the screen exists and again after destroying
 * it, so a screen that leaves its listener registered fails the test.
 */
package com.jaldevex.install.ui.home;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.gardevel.tool.R;
import com.jaldevex.install.data.EmulatorGameItemData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.store.core.data.download.DownloadManager;

/** An emulator game's detail (emudetail) and its download through the store's download manager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmulatorDetailTest {

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.start();
    }

    @Test
    public void detailAndDownload() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmulatorDetailPageActivity.class)
                .putExtra("data", EmulatorGameItemData.Companion.createEmptyData("1001"))
                .putExtra("channel", "测试");
        // Counted before the activity is built, so the final equality shows the screen's listener
        // was removed and not merely that some listener exists.
        int listeners = DownloadManager.getInstance().listeners.size();
        org.robolectric.android.controller.ActivityController<EmulatorDetailPageActivity> controller =
                Robolectric.buildActivity(EmulatorDetailPageActivity.class, intent).setup();
        EmulatorDetailPageActivity page = controller.get();
        TextView name = page.findViewById(R.id.tv_name);
        // waitFor keeps running the main looper until the name matches, and fails after 20
        // seconds.
        HomeTestSupport.waitFor("the detail", () -> "星际跑者".contentEquals(name.getText()));
        TextView download = page.findViewById(R.id.tv_download);
        assertTrue(download.getText().toString().startsWith("下载"));
        download.performClick();
        // Either text passes: 暂停 while the task runs, or 安装 if it has already finished by the time
        // the looper is next run.
        HomeTestSupport.waitFor("the download", () -> {
            String t = download.getText().toString();
            return t.startsWith("暂停") || t.equals("安装");
        });
        // At least one task must be in the store after the click.
        assertTrue(DownloadManager.getInstance().getTaskCount() >= 1);
        // closed, the page no longer hears downloads
        controller.pause().stop().destroy();
        org.junit.Assert.assertEquals(listeners, DownloadManager.getInstance().listeners.size());
    }
}
