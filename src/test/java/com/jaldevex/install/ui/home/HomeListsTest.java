package com.jaldevex.install.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.tool.R;
import com.jaldevex.install.data.GameItemData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import app.base.BaseHomeLateInitFragment;
import app.category.HomeGameFragment;
import app.category.HomeGameListFragment;

/** The 游戏 tab: its lists page through the stub server's androidlist, and its banner opens a game's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HomeListsTest {

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.start();
    }

    /** Shows a page in an activity and sets it up as MainFragment does when its tab is first shown. */
    static FragmentActivity show(BaseHomeLateInitFragment page) {
        // A bare FragmentActivity hosts the page, so only the page's own set-up is tested.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow creates the page's view before initialize runs against it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Called by hand because nothing here shows a tab. Without it the page does not start
        // loading.
        page.initialize();
        return activity;
    }

    /** game/pro has 4 games: the first page shows 3, scrolling to the end loads page 2 with the 4th. */
    @Test
    public void gameListPages() {
        HomeGameListFragment page = HomeGameListFragment.Factory.newInstance("game", "pro", null);
        show(page);
        // The view exists only after the fragment is added, so a null view is checked before
        // requireView.
        HomeTestSupport.waitFor("page 1", () -> page.getView() != null
                && HomeTestSupport.rows(page.requireView().findViewById(R.id.rv_list)) == 3);
        RecyclerView list = page.requireView().findViewById(R.id.rv_list);
        HomeTestSupport.scrollToEnd(list);
        HomeTestSupport.waitFor("page 2", () -> HomeTestSupport.rows(list) == 4);
    }

    /** A tap on a banner slide of the 游戏 tab opens DetailPageActivity with that game. */
    @Test
    public void bannerOpensGameDetail() {
        HomeGameFragment page = new HomeGameFragment();
        FragmentActivity activity = show(page);
        HomeTestSupport.waitFor("the banner", () -> page.getView() != null && page.requireView().findViewById(R.id.banner) != null);
        // The tap is sent to the banner view's parent, the slide.
        View slide = (View) page.requireView().findViewById(R.id.banner).getParent();
        slide.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(DetailPageActivity.class.getName(), started.getComponent().getClassName());
        GameItemData game = started.getParcelableExtra("data");
        assertNotNull(game);
        // The stub server's game ids start with 100, such as 1001. The message shows the actual id
        // on failure.
        assertTrue(game.getId(), game.getId().startsWith("100"));
    }
}
