/*
 * Checks the 推荐 page and two screens it leads to, all built from the same home data. The first
 * test hosts the page in a plain FragmentActivity through HomeListsTest.show and waits for each
 * section to fill. It then detaches and re-attaches the page to check that the evaluations survive
 * the view being rebuilt, and removes it to check that its download listener is gone. The other
 * two tests fill HomeCache with the recommend page first; the scroll detail test takes its strip
 * from that cache and passes it in the intent.
 */
package com.jaldevex.install.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.gardevel.tool.R;
import com.jaldevex.install.data.HomeData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

import app.category.HomeCache;

/** The 推荐 page and the screens it opens with the home data of the stub server (installer/hotpro). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RecommendPageTest {

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.start();
    }

    @Test
    public void recommendPageShowsItsSections() {
        // Counted before the page exists, so the last check shows that removing the page took its
        // listener away.
        int listeners = app.store.core.data.download.DownloadManager.getInstance().listeners.size();
        HomeRecommendFragment page = new HomeRecommendFragment();
        FragmentActivity activity = HomeListsTest.show(page);
        // The hint is the first sign the home data has arrived; appending an empty string turns a
        // null hint into text, so contentEquals never gets null.
        HomeTestSupport.waitFor("the search hint", () -> page.getView() != null
                && "星际跑者".contentEquals(((EditText) page.requireView().findViewById(R.id.search_edit)).getHint() + ""));
        View root = page.requireView();
        // the sections start right below the search bar that lies over them
        View searchBar = root.findViewById(R.id.search_bar);
        // The bar must have a measured height first, since an unmeasured bar of height 0 would
        // equal an unsized header space and pass falsely.
        HomeTestSupport.waitFor("the header space", () -> searchBar.getHeight() > 0
                && root.findViewById(R.id.header_space).getHeight() == searchBar.getHeight());
        // navigation row: the 4 entries of the data
        assertEquals(4, ((LinearLayout) root.findViewById(R.id.navigation_layout)).getChildCount());
        // news cards: titles cut to 6 characters
        assertEquals("深海探险评测", ((TextView) root.findViewById(R.id.news_first_title)).getText().toString());
        assertEquals("方块消除攻略", ((TextView) root.findViewById(R.id.news_second_title)).getText().toString());
        // the download ranking's top three and the rows from rank 4 on
        List<String> rank = HomeTestSupport.texts(root.findViewById(R.id.download_rank));
        // The texts are passed as the failure message, so a failing run prints everything the rank
        // section showed.
        assertTrue(rank.toString(), rank.contains("热门下载排行榜"));
        assertTrue(rank.toString(), rank.contains("4"));
        // the timeline's nodes, the first evaluation page (2 rows), the line by type
        HomeTestSupport.waitFor("the timeline", () -> ((RecyclerView) root.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 6);
        // the evaluations: 2 come with the home data, the other 3 are paged in (HomeApi.loadEvaluations) as the list's end shows
        HomeTestSupport.waitFor("the evaluation pages", () -> HomeTestSupport.rows(root.findViewById(R.id.evaluation_list)) == 5);
        // Section titles are searched anywhere in the content layout's texts, so their order is
        // not checked.
        assertTrue(HomeTestSupport.texts(root.findViewById(R.id.content_layout)).contains("装机必备"));
        assertTrue(HomeTestSupport.texts(root.findViewById(R.id.content_layout)).contains("海外精选"));

        // back to 推荐 from another tab: the page's view is made again and keeps the evaluations
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        // Detach and attach on the same fragment instance make its view again, so the evaluations
        // must come from what the instance kept.
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        HomeTestSupport.waitFor("the evaluations again",
                () -> HomeTestSupport.rows(page.requireView().findViewById(R.id.evaluation_list)) == 5);
        // removed, the page no longer hears downloads
        activity.getSupportFragmentManager().beginTransaction().remove(page).commitNow();
        // Equal counts mean the page's listener went with the fragment; a leftover listener would
        // leave one extra.
        assertEquals(listeners, app.store.core.data.download.DownloadManager.getInstance().listeners.size());
    }

    @Test
    public void dailyFindShowsTheDaysGames() {
        // loadPage reports success as a boolean; asserting it keeps a failed load from showing up
        // later as an empty pager.
        assertTrue(HomeCache.INSTANCE.loadPage(HomeCache.PageType.RECOMMEND));
        int listeners = app.store.core.data.download.DownloadManager.getInstance().listeners.size();
        org.robolectric.android.controller.ActivityController<DailyFindActivity> controller =
                Robolectric.buildActivity(DailyFindActivity.class).setup();
        DailyFindActivity activity = controller.get();
        ViewPager2 pager = activity.findViewById(R.id.vp_items);
        // Checked straight after setup and before any idling, so the three items are present once
        // the screen is created.
        assertEquals(3, pager.getAdapter().getItemCount());
        // Idling 200 ms lets the pager bind its pages so their texts can be read.
        HomeTestSupport.idle(200);
        assertTrue(HomeTestSupport.texts(pager).toString(), HomeTestSupport.texts(pager).contains("星际跑者"));
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rv_thumbnails)).getAdapter().getItemCount());
        // closed, the screen no longer hears downloads
        controller.pause().stop().destroy();
        assertEquals(listeners, app.store.core.data.download.DownloadManager.getInstance().listeners.size());
    }

    @Test
    public void scrollDetailShowsTheStripsGames() {
        assertTrue(HomeCache.INSTANCE.loadPage(HomeCache.PageType.RECOMMEND));
        // The overseas strip from the cached home data is passed in the intent, and its game count
        // is what the list must match.
        HomeData.HomeRecommendData strip = HomeCache.INSTANCE.getCachedHome().getOverseas();
        List<Bitmap> bitmaps = new ArrayList<>();
        // Six 8 by 8 bitmaps are handed to the activity's companion before the activity is built.
        for (int i = 0; i < 6; i++) bitmaps.add(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        RecommendScrollDetailActivity.Companion.setImages(bitmaps);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendScrollDetailActivity.class)
                .putExtra("data", strip).putExtra("progress", 0L);
        RecommendScrollDetailActivity activity = Robolectric.buildActivity(RecommendScrollDetailActivity.class, intent).setup().get();
        assertEquals("海外精选", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertEquals(strip.getGames().size(), ((RecyclerView) activity.findViewById(R.id.game_list)).getAdapter().getItemCount());
    }
}
