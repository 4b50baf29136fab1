/*
 * Drives the rank screen under Robolectric against the stub server, opening it through its deep
 * link and walking down its nested fragments. The activity holds a RankingFragment whose ViewPager
 * vp_main holds RankTabFragment pages, and each of those has a ViewPager vp_detail of
 * RankDetailFragment pages with a podium and a RecyclerView. openRankScreen keeps the activity's
 * controller in a static field so a test can recreate the screen; rankingFragment, tab and
 * detailPage then reach each level in turn. Data arrives from other threads, so checks on loaded
 * content first wait through waitFor, which keeps running the main looper until its condition
 * holds or fifteen seconds pass.
 */
package app.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gardevel.tool.R;
import com.jaldevex.install.data.RankItemData;
import com.jaldevex.install.ui.rank.GameRankActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.list.RankAdapter;
import stubserver.StubServer;

/** The ranking tab and the rank screen against the stub server (issue 8). */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    @Before
    public void setUp() {
        // Runs before every test: the server is started if needed, and only then is its state
        // reset, so each test starts from the same server state.
        StubServer.ensureStarted();
        StubServer.resetState();
    }

    /** Runs the main looper (and the time it waits for) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is real time, while idleFor moves the looper's own clock on by 100 ms per
        // round so delayed posts come due.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // Boolean.TRUE.equals treats a null answer as not yet met; a RuntimeException,
                // such as the IllegalStateException from requireView before a view exists, also
                // counts as not met and the loop tries again.
                if (Boolean.TRUE.equals(condition.call())) return;
            } catch (RuntimeException ignored) {
                // views not there yet
            }
            // The short real sleep gives background threads (network, database) time to post their
            // results between rounds.
            Thread.sleep(20);
        }
        // At the deadline the test fails instead of going on with a condition that never held.
        throw new AssertionError("condition not met in time");
    }

    /**
     * Static so a test can reach the same activity after openRankScreen returns, for example to
     * recreate it; each openRankScreen call replaces it.
     */
    private static ActivityController<GameRankActivity> controller;

    private static GameRankActivity openRankScreen() {
        // The link is resolved through the package manager first, so the test also checks that the
        // manifest maps this link to GameRankActivity; setPackage limits resolution to this app.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xwlink://page/rank"));
        link.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertNotNull("xwlink://page/rank resolves to an activity", info);
        assertEquals(GameRankActivity.class.getName(), info.activityInfo.name);
        // setClassName makes the intent explicit with the resolved component before the activity
        // is built from it.
        link.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        controller = Robolectric.buildActivity(GameRankActivity.class, link);
        // setup moves the activity through create, start, post-create, resume and visible.
        return controller.setup().get();
    }

    /**
     * Waits until the tab's child fragment manager holds more than index detail pages that have
     * views, for example two pages for index 1. The page is then taken from the pager's adapter at
     * that position, so the result is tied to the pager position rather than to the order of the
     * fragment manager's list.
     */
    private static RankDetailFragment detailPage(RankTabFragment tab, int index) throws Exception {
        List<RankDetailFragment> pages = new ArrayList<>();
        waitFor(() -> {
            // Cleared each round so pages found in an earlier round are not counted twice.
            pages.clear();
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f instanceof RankDetailFragment && f.getView() != null) pages.add((RankDetailFragment) f);
            }
            return pages.size() > index;
        });
        ViewPager pager = tab.requireView().findViewById(R.id.vp_detail);
        return (RankDetailFragment) pager.getAdapter().instantiateItem(pager, index);
    }

    /**
     * No wait of its own beyond rankingFragment, so a caller that may get a tab whose view is not
     * created yet waits for it, as softTabAllTimePage does.
     */
    private static RankTabFragment tab(GameRankActivity activity, int index) throws Exception {
        RankingFragment ranking = rankingFragment(activity);
        ViewPager pager = ranking.requireView().findViewById(R.id.vp_main);
        return (RankTabFragment) pager.getAdapter().instantiateItem(pager, index);
    }

    private static RankingFragment rankingFragment(GameRankActivity activity) throws Exception {
        // A one-element array lets the lambda hand back its result, since a lambda may only
        // capture effectively final locals.
        RankingFragment[] found = new RankingFragment[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Fragments without a view are skipped, so one still being created is not
                // returned; if more than one matches, the last in the list wins.
                if (f instanceof RankingFragment && f.getView() != null) found[0] = (RankingFragment) f;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The list's own adapter (XRecyclerView wraps it with its load-more footer). */
    public static RecyclerView.Adapter<?> userAdapter(RecyclerView list) {
        RecyclerView.Adapter<?> a = list.getAdapter();
        // Takes the first child of a ConcatAdapter as the list's own adapter; any other adapter,
        // or null, is returned as it is.
        if (a instanceof ConcatAdapter) return ((ConcatAdapter) a).getAdapters().get(0);
        return a;
    }

    private static String text(Fragment f, int id) {
        // Throws if the fragment has no view, if the id is missing from it, or if the view is not
        // a TextView.
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void recreatedScreenLoadsTheRestoredPage() throws Exception {
        openRankScreen();
        // Waits for the first detail page before recreating, so the rotation happens with the
        // pages already in the saved fragment state.
        detailPage(tab(controller.get(), 0), 0);
        // a rotation: the pages come back from the saved state and the shown one still loads
        controller.recreate();
        // After recreate, controller.get() is the new activity, so the walk starts again from it
        // and not from the old fragments.
        RankDetailFragment month = detailPage(tab(controller.get(), 0), 0);
        RecyclerView list = month.requireView().findViewById(R.id.rv_rank);
        // Four items in the list's own adapter is what the month page shows after its first load
        // (see the next test), so this proves the restored page loaded.
        waitFor(() -> list.getAdapter() != null && userAdapter(list).getItemCount() == 4);
    }

    @Test
    public void monthListShowsServerOrderWithPodiumAndPaging() throws Exception {
        GameRankActivity activity = openRankScreen();
        RankDetailFragment month = detailPage(tab(activity, 0), 0);
        RecyclerView list = month.requireView().findViewById(R.id.rv_rank);
        waitFor(() -> list.getAdapter() != null && userAdapter(list).getItemCount() == 4);

        // Month order of the stub's games: 方块消除 520, 深海探险 410, 星际跑者 320, then 像素王国, 极速赛车, 龙之远征.
        assertEquals("方块消除", text(month, R.id.tv_first));
        // The first three games of the order go to the podium views and the rest fill the list, so
        // six games give three podium entries and three rows.
        assertEquals("深海探险", text(month, R.id.tv_second));
        assertEquals("星际跑者", text(month, R.id.tv_third));
        List<String> rows = new ArrayList<>();
        for (RankItemData d : ((RankAdapter) userAdapter(list)).getItems()) rows.add(d.getTitle());
        assertEquals(List.of("像素王国", "极速赛车", "龙之远征"), rows);
        // Measure and layout with fixed bounds make the RecyclerView create its view holders,
        // since no window lays it out here; without them findViewHolderForAdapterPosition returns
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2400);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        assertNotNull(row);
        // Adapter position 1 holds the first list row, which shows rank 4 after the three podium
        // places; with three rows and an item count of 4, position 0 is not one of the rows.
        assertEquals("4", ((TextView) row.itemView.findViewById(R.id.tv_rank)).getText().toString());

        // Paging is on: reaching the end of the list asks the server for page 2.
        int before = StubServer.hits("api.example", "/installer/roll");
        list.smoothScrollBy(0, 200);
        waitFor(() -> StubServer.hits("api.example", "/installer/roll") > before);
        // A condition that holds at once runs one more looper round, so the page 2 answer is
        // applied before the count is checked; the count staying at 4 shows it added no rows.
        waitFor(() -> true);
        assertEquals(4, userAdapter(list).getItemCount());
    }

    @Test
    public void softTabAllTimePage() throws Exception {
        GameRankActivity activity = openRankScreen();
        RankingFragment ranking = rankingFragment(activity);
        ViewPager tabs = ranking.requireView().findViewById(R.id.vp_main);
        // Moving the main pager to its second page lets it create the soft tab, which tab then
        // returns.
        tabs.setCurrentItem(1);
        RankTabFragment soft = tab(activity, 1);
        // The returned tab's view may not be created yet right after setCurrentItem.
        waitFor(() -> soft.getView() != null);
        TextView all = soft.requireView().findViewById(R.id.tv_all);
        all.performClick();
        // A click on the all-time label moves the detail pager to page 1 and marks the label as
        // picked, in bold and colorPrimary.
        assertEquals(1, ((ViewPager) soft.requireView().findViewById(R.id.vp_detail)).getCurrentItem());
        assertEquals(Typeface.BOLD, all.getTypeface().getStyle());
        assertEquals(activity.getResources().getColor(R.color.colorPrimary), all.getCurrentTextColor());

        RankDetailFragment allTime = detailPage(soft, 1);
        RecyclerView list = allTime.requireView().findViewById(R.id.rv_rank);
        waitFor(() -> list.getAdapter() != null);
        // All-time order of the stub's soft entries: 文件管家 9900, 天气早知道 6100, 极简相机 3800, 随手记账 2500.
        assertEquals("文件管家", text(allTime, R.id.tv_first));
        assertEquals("天气早知道", text(allTime, R.id.tv_second));
        assertEquals("极简相机", text(allTime, R.id.tv_third));
        // The fourth entry of the all-time order is the first list row, since the first three go
        // to the podium.
        assertEquals("随手记账", ((RankAdapter) userAdapter(list)).getItems().get(0).getTitle());
    }

    @Test
    public void rankScreenOpensFromItsLink() throws Exception {
        GameRankActivity activity = openRankScreen();
        // The title is read through the activity's view binding of its title bar.
        assertEquals("排行榜", activity.getBinding().titleBar.tvTitle.getText().toString());
        RankingFragment ranking = rankingFragment(activity);
        // The main pager holds two tab pages.
        assertEquals(2, ((ViewPager) ranking.requireView().findViewById(R.id.vp_main)).getAdapter().getCount());
        // isShown is true only if the navigator and every ancestor are visible.
        assertTrue(activity.findViewById(R.id.mi_navigator).isShown());
    }
}
