package com.jaldevex.install.ui.home;

import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.download.db.DownloadDao;
import app.store.core.data.download.DownloadManager;
import app.util.AppContextHolder;
import stubserver.StubServer;

/** What the home-tab tests share: the stub server, the app context and download store, and waiting while the main looper runs. */
final class HomeTestSupport {

    private HomeTestSupport() {
    }

    /** Starts the stub server and sets up what the app's start would: the app context and the download store. */
    static void start() throws Exception {
        // The server runs once per JVM. Its state is reset for every test, so paging starts again
        // at page 1.
        StubServer.ensureStarted();
        StubServer.resetState();
        Application application = RuntimeEnvironment.getApplication();
        // The holder's field is private. It is set by reflection to this test's application so app
        // code reaches the current context.
        Field context = AppContextHolder.class.getDeclaredField("mApplicationContext");
        context.setAccessible(true);
        context.set(AppContextHolder.INSTANCE, application);
        // Gives external storage a size of 100000 blocks, all free and available, so storage
        // queries do not report zero.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Clearing the singletons makes init build them again on this test's application and
        // database. Both download managers are cleared.
        DownloadDao.instance = null;
        DownloadDao.init(application);
        DownloadManager.instance = null;
        app.download.DownloadManager.instance = null;
        DownloadManager.init();
        // Tests read task and listener counts, so they wait until the stored downloads have
        // loaded.
        waitFor("the download store", () -> DownloadManager.getInstance().isLoaded());
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Wall-clock limit of 20 s. After that the test fails and names what it was waiting for.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // the main looper's clock moves on too, so delayed work (the pages' late set-up) runs
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                // The real sleep gives background threads, such as network calls to the stub
                // server, time to make progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last run, so work posted when the condition became true has finished before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper for a while (delayed work such as the pages' late set-up). */
    static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The number of rows of the list's own adapter (without the load-more footer the list adds). */
    static int rows(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        if (adapter == null) return 0;
        // When the list adds a footer, its own adapter is the first one in the ConcatAdapter.
        if (adapter instanceof ConcatAdapter) return ((ConcatAdapter) adapter).getAdapters().get(0).getItemCount();
        return adapter.getItemCount();
    }

    /** Every TextView text under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) out.add(String.valueOf(((TextView) view).getText()));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Scrolls a list (made short so that it can scroll) to its end, as a user would to load the next page. */
    static void scrollToEnd(RecyclerView list) {
        ShadowLooper.idleMainLooper();
        // 120 px tall, so a few rows already overflow it. Scrolling by 100000 px reaches the end
        // of any of these lists.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 120);
        list.scrollBy(0, 100000);
        ShadowLooper.idleMainLooper();
    }

    /** Lays a list out so its first rows have view holders. */
    static void layout(RecyclerView list) {
        // 2000 px tall, so all first rows of these short lists are bound and have view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        ShadowLooper.idleMainLooper();
    }
}
