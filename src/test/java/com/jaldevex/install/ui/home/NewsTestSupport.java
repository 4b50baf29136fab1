package com.jaldevex.install.ui.home;

import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.download.db.DownloadDao;
import app.store.core.data.download.DownloadManager;
import app.util.AppContextHolder;
import stubserver.StubServer;

/** What the news / H5 / tool tests share: the stub server, the app context and download store, waiting while the main looper runs. */
final class NewsTestSupport {

    private NewsTestSupport() {
    }

    static void start() throws Exception {
        StubServer.ensureStarted();
        StubServer.resetState();
        Application application = RuntimeEnvironment.getApplication();
        Field context = AppContextHolder.class.getDeclaredField("mApplicationContext");
        context.setAccessible(true);
        context.set(AppContextHolder.INSTANCE, application);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        DownloadDao.instance = null;
        DownloadDao.init(application);
        DownloadManager.instance = null;
        app.download.DownloadManager.instance = null;
        DownloadManager.init();
        waitFor("the download store", () -> DownloadManager.getInstance().isLoaded());
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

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

    static int rows(RecyclerView list) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Scrolls a list (made short so that it can scroll) to its end, as a user would to load the next page. */
    static void scrollToEnd(RecyclerView list) {
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 120);
        list.scrollBy(0, 100000);
        ShadowLooper.idleMainLooper();
    }

    /** Lays a list out so its first rows have view holders. */
    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        ShadowLooper.idleMainLooper();
    }
}
