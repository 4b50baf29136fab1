/*
 * Robolectric tests of how the app starts, with the stub server answering: the launcher activity,
 * the privacy dialog, and the intent extras MainActivity acts on (a push payload, deep link
 * download fields and a tab index). Tests that need the main screen without the dialog first save
 * the agreed flag in shared preferences. settle runs the main looper for a span of real time so
 * posted work and background results arrive. waitInit polls a home page fragment until its late
 * init is done, looking it up again each round because the fragments change as pages are created
 * and after recreate.
 */
package com.jaldevex.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.gardevel.tool.R;
import com.jaldevex.install.data.DownloadData;
import com.jaldevex.install.data.GameItemData;
import com.jaldevex.install.ui.MainActivity;
import com.jaldevex.install.ui.home.DetailPageActivity;
import com.jaldevex.install.ui.install.DownloadTasksActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.store.core.data.download.DownloadManager;
import app.util.CollectionUtils;
import stubserver.StubServer;

/** The start chain: splash to MainActivity, the privacy choice, and what MainActivity does with its intent. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {
    private Application app;

    @BeforeClass
    public static void startServer() {
        // Started once for the whole class, before any test.
        StubServer.ensureStarted();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Write access to external storage is granted again before each test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void agreedToPrivacy() {
        // commit writes at once, so the flag is saved before the activity reads it during setup.
        app.getSharedPreferences("SP_PRIVACY_NAME", Context.MODE_PRIVATE).edit().putBoolean("SP_PRIVACY_KEY", true).commit();
    }

    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            // idle runs the tasks due now without moving the looper clock, and the real sleep
            // gives background threads time between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    @Test
    public void launcherReachesMainActivityWithHomeTab() throws Exception {
        agreedToPrivacy();
        // The extra is put on the launch intent to check that the splash passes it on to
        // MainActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("from", "launcher");
        assertEquals(LoadActivity.class.getName(), launch.getComponent().getClassName());
        LoadActivity splash = Robolectric.buildActivity(LoadActivity.class, launch).setup().get();
        settle(200);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("launcher", next.getStringExtra("from"));
        // The splash starts exactly one activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(splash.isFinishing());

        // The controller is kept so the same activity can be recreated below.
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        // Home is tab 0: its label has colorPrimary while the other labels keep nav_text_color.
        assertEquals(0, main.currentTab);
        assertTrue(main.homeFragment.isAdded() && !main.homeFragment.isHidden());
        assertEquals(app.getColor(R.color.colorPrimary), ((TextView) main.findViewById(R.id.nav_tv_home)).getCurrentTextColor());
        assertEquals(app.getColor(R.color.nav_text_color), ((TextView) main.findViewById(R.id.nav_tv_mine)).getCurrentTextColor());

        // the 游戏 tab is opened, so its lists exist too
        ((androidx.viewpager.widget.ViewPager) main.homeFragment.requireView().findViewById(R.id.vp_main)).setCurrentItem(1, false);
        // The lambda is run again each round, since the list fragment exists only after the pager
        // creates the game page.
        waitInit(() -> firstGameList(main));

        // a rotation: the restored home tab is shown again, not a second one beside it
        controller.recreate();
        settle(300);
        MainActivity again = controller.get();
        // Counting MainFragment instances catches a second home fragment added beside the one the
        // fragment manager restored.
        assertEquals(1, again.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof app.category.MainFragment).count());
        assertTrue(again.homeFragment.isAdded() && !again.homeFragment.isHidden());
        // and its pages, restored too, are the ones that load: 推荐, then 游戏 with its first list
        waitInit(() -> (app.base.BaseHomeLateInitFragment) again.homeFragment.getChildFragmentManager().getFragments().get(0));
        androidx.viewpager.widget.ViewPager tabs = again.homeFragment.requireView().findViewById(R.id.vp_main);
        // The pager is set to page 0 and then to page 1, so the game page is again the current one
        // after the restore.
        tabs.setCurrentItem(0, false);
        tabs.setCurrentItem(1, false);
        waitInit(() -> firstGameList(again));
    }

    private static app.base.BaseHomeLateInitFragment firstGameList(MainActivity main) {
        for (androidx.fragment.app.Fragment f : main.homeFragment.getChildFragmentManager().getFragments()) {
            if (f instanceof app.category.HomeGameFragment) {
                // FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" +
                // position, so this finds position 0 of vp_game, or null while that page is not
                // added.
                return (app.base.BaseHomeLateInitFragment) f.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_game + ":0");
            }
        }
        return null;
    }

    private static void waitInit(java.util.function.Supplier<app.base.BaseHomeLateInitFragment> page) throws InterruptedException {
        // Up to 100 rounds, each moving the looper clock on by 100 ms and sleeping 20 ms; the
        // assert after the loop fails if the page is still missing or not initialised.
        for (int i = 0; i < 100 && (page.get() == null || !page.get().isInitDone()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(page.get() != null && page.get().isInitDone());
    }

    @Test
    public void privacyChoice() throws Exception {
        // No agreed flag is saved in this test, so the dialog appears.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String policy = ((TextView) dialog.findViewById(R.id.tv_info)).getText().toString();
        assertTrue(policy.contains("隐私政策"));
        // Declining finishes the activity and leaves the flag false.
        dialog.findViewById(R.id.buttonNegative).performClick();
        assertTrue(first.isFinishing());
        assertFalse(app.getSharedPreferences("SP_PRIVACY_NAME", Context.MODE_PRIVATE).getBoolean("SP_PRIVACY_KEY", false));

        // A second start asks again, with a new dialog instance.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(300);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != dialog && again.isShowing());
        again.findViewById(R.id.buttonPositive).performClick();
        assertFalse(again.isShowing());
        assertFalse(second.isFinishing());
        assertTrue(app.getSharedPreferences("SP_PRIVACY_NAME", Context.MODE_PRIVATE).getBoolean("SP_PRIVACY_KEY", false));
    }

    @Test
    public void pushExtraOpensGameDetail() throws Exception {
        agreedToPrivacy();
        // The extra is a JSON text; type "1" with value "1003" leads to a detail page for the game
        // with id 1003.
        Intent push = new Intent(app, MainActivity.class).putExtra("cn.jpush.android.EXTRA", "{\"type\":\"1\",\"value\":\"1003\"}");
        Robolectric.buildActivity(MainActivity.class, push).setup();

        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailPageActivity.class.getName(), detail.getComponent().getClassName());
        GameItemData item = detail.getParcelableExtra("data");
        assertEquals("1003", item.getId());
    }

    @Test
    public void deepLinkExtrasQueueADownload() throws Exception {
        agreedToPrivacy();
        // 1 << 20 blocks for each count, so storage checks on external storage find space.
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        String url = "https://api3.gamehub.example/files/apk/weather-now.apk";
        Intent link = new Intent(app, MainActivity.class)
                .putExtra("name", "深链游戏").putExtra("img", "https://api3.gamehub.example/files/icons/g1.png")
                .putExtra("downurl", url).putExtra("filesize", "12.5M").putExtra("filetype", "apk")
                .putExtra("id", "1001").putExtra("tags", "动作").putExtra("type", "game").putExtra("android_version", "5.0");
        Robolectric.buildActivity(MainActivity.class, link).setup();
        // Polls up to 100 times, each settling for 50 ms, until the first toast appears.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            settle(50);
        }

        assertEquals("已开始下载", ShadowToast.getTextOfLatestToast());
        assertEquals(DownloadTasksActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The task is in the download database (the list is read back from it).
        List<DownloadData> tasks = new ArrayList<>();
        // loadTasks answers through a callback, so settle gives it time before the list is
        // searched.
        DownloadManager.getInstance().loadTasks(tasks::addAll);
        settle(300);
        DownloadData task = CollectionUtils.find(tasks, t -> url.equals(t.downurl));
        assertNotNull(task);
        assertEquals("深链游戏", task.name);
    }

    @Test
    public void tabPickedByIntentShowFragment() throws Exception {
        agreedToPrivacy();
        // Index 2 picks the discover tab instead of home.
        Intent intent = new Intent(app, MainActivity.class).putExtra("INTENT_SHOW_FRAGMENT", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        assertEquals(2, main.currentTab);
        assertTrue(main.discoverFragment.isAdded() && !main.discoverFragment.isHidden());
        assertTrue(main.homeFragment.isHidden());
        assertEquals(app.getColor(R.color.colorPrimary), ((TextView) main.findViewById(R.id.nav_tv_discover)).getCurrentTextColor());
    }
}
