/*
 * Checks the search screen against the stub server. A blank keyword is turned away with a toast
 * and no request. A real keyword lists exactly the titles the server returns, in the server's
 * order. The expected array is fetched directly with OkHttp from ApiUrls.searchUrl for page 1, so
 * the assertion follows whatever the stub data holds. Each test first starts the server and
 * reopens the DAO and download manager, because tapping a result's download goes through the
 * manager and the row then tracks that task until state 3.
 */
package com.jaldevex.install.ui.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.tool.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.analytics.ApiUrls;
import app.download.db.DownloadDao;
import app.list.AppListAdapter;
import app.store.core.data.download.DownloadManager;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;

/**
 * The search screen lists the stub server's matches for a keyword and refuses an empty one; a
 * result's row follows its download.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GameSearchActivityTest {

    /**
     * Runs before each test. The DAO singleton is cleared first because statics survive between
     * test classes, so init opens this app's database afresh.
     */
    @Before
    public void startServer() {
        StubServer.ensureStarted();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        DownloadDao.instance = null;
        DownloadDao.init(RuntimeEnvironment.getApplication());
        DownloadManager.init();
    }

    @Test
    public void listsServerMatchesAndRefusesEmptyKeyword() throws Exception {
        // This loop neither sleeps nor fails on timeout. It only idles the main looper until
        // isLoaded turns true or ten seconds pass.
        long loaded = System.currentTimeMillis() + 10000;
        while (!DownloadManager.getInstance().isLoaded() && System.currentTimeMillis() < loaded) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        GameSearchActivity activity = Robolectric.buildActivity(GameSearchActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.et_search_keyword);
        RecyclerView list = activity.findViewById(R.id.xrv_search_result);
        // Hits on the search route are counted before any tap, so the blank case can prove no
        // request was sent.
        int before = StubServer.hits("api3.gameportal.example", "/installer/search");

        // Three spaces count as empty: the screen shows its prompt toast and the hit count stays
        // unchanged.
        input.setText("   ");
        activity.findViewById(R.id.tv_search_button).performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertEquals(before, StubServer.hits("api3.gameportal.example", "/installer/search"));

        String keyword = "跑酷";
        // This is the server's own answer for page 1, a JSON array whose objects carry a title. It
        // must be non-empty for the list comparison to mean anything.
        JSONArray expected = new JSONArray(new OkHttpClient().newCall(new Request.Builder()
                .url(ApiUrls.searchUrl(keyword, 1)).build()).execute().body().string());
        assertTrue(expected.length() > 0);

        input.setText(keyword);
        activity.findViewById(R.id.tv_search_button).performClick();
        long end = System.currentTimeMillis() + 10000;
        // Polls until the adapter holds as many items as the server returned, or until 10 seconds
        // pass. The next assert then reports a short list.
        while (rows(list).size() < expected.length() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        List<String> titles = rows(list);
        assertEquals(expected.length(), titles.size());
        // Order matters: item i must carry the title of the server's element i.
        for (int i = 0; i < expected.length(); i++) {
            assertEquals(expected.getJSONObject(i).getString("title"), titles.get(i));
        }
        assertFalse(activity.findViewById(R.id.tv_search_empty).isShown());

        // 下载 on the first result: the row follows its task until the download ends in 安装
        list.setItemAnimator(null);
        // Tapping the right-hand text of row 0 starts its download. The animator was removed just
        // before, so the holder found by position is the bound one.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_list_item_right_text).performClick();
        // The same item object is re-read in the loop, so the adapter must update its state field
        // in place.
        AppListAdapter.AppItem item = ((AppListAdapter) list.getAdapter()).getItems().get(0);
        long done = System.currentTimeMillis() + 20000;
        while (item.state != 3 && System.currentTimeMillis() < done) {
            // While waiting, state must stay at 1 or below until it reaches 3. Any other value in
            // between fails at once.
            assertTrue(item.state <= 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals(3, item.state);
        assertEquals("安装", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_list_item_right_text)).getText().toString());
    }

    /**
     * Collects the titles of every adapter item, not only the laid-out rows, so the count does not
     * depend on screen size.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (AppListAdapter.AppItem item : ((AppListAdapter) list.getAdapter()).getItems()) {
            titles.add(item.title);
        }
        return titles;
    }
}
