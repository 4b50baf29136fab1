/*
 * Checks the gift home screen: setUp builds GiftPageActivity, waits until its list has an adapter
 * and lays the list out so rows exist as views. One test reads the grouped list, the banner and
 * the loading view. It follows a tap on a gift to the intent for the detail screen. The other
 * tries an empty search, which should only show a toast, then a keyword that narrows the list to
 * one game. While waiting, setUp presses the page's retry button whenever it shows, so a failed
 * first request does not run the wait out.
 */
package com.jaldevex.install.ui.gift;

import static com.jaldevex.install.ui.gift.GiftTestSupport.layout;
import static com.jaldevex.install.ui.user.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.gardevel.tool.R;

import stubserver.StubServer;

/** The gift home (GiftPageActivity): the server's featured and hot gifts, and a search. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GiftPageTest {

    /**
     * Set in setUp before each test and read by both tests.
     */
    private GiftPageActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        activity = Robolectric.buildActivity(GiftPageActivity.class).setup().get();
        list = activity.findViewById(R.id.gift_recycler);
        View retry = activity.findViewById(R.id.retry_button);
        waitFor("the gift home", () -> {
            if (retry.getVisibility() == View.VISIBLE) {
                // the page's own retry, should the first call have failed
                retry.performClick();
            }
            // The adapter is only attached once the data has arrived, so its presence marks the
            // end of loading.
            return list.getAdapter() != null;
        });
        // Without a measure and layout pass the list has no child views and findViewByPosition
        // returns null.
        layout(list);
    }

    @Test
    public void listsTheServersGifts() {
        // data/gifts.json: 5 gifts of 4 games, 2 featured.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_view).getVisibility());
        // Position 0 is the first game group; its ll_gifts holds one child view per gift of that
        // game.
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("星际跑者", ((TextView) first.findViewById(R.id.tv_game_title)).getText().toString());
        assertEquals(2, ((android.view.ViewGroup) first.findViewById(R.id.ll_gifts)).getChildCount());

        // a gift opens its detail
        ((android.view.ViewGroup) first.findViewById(R.id.ll_gifts)).getChildAt(1).performClick();
        // getNextStartedActivity returns the intent the activity asked to start without launching
        // it; the second gift of the first game carries id 5002.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(GiftDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5002", next.getStringExtra("libaoId"));
    }

    @Test
    public void searchShowsTheMatchingGifts() {
        activity.findViewById(R.id.search_button).performClick();
        // With an empty input the search only shows this toast; the list keeps its four groups.
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.search_input)).setText("像素");
        activity.findViewById(R.id.search_button).performClick();
        // The count drops from four to one once the filtered result replaces the list.
        waitFor("the search result", () -> list.getAdapter().getItemCount() == 1);
        // Runs updates posted after the adapter change, so the layout below sees the new rows.
        ShadowLooper.idleMainLooper();
        layout(list);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("像素王国", ((TextView) row.findViewById(R.id.tv_game_title)).getText().toString());
        TextView gift = ((android.view.ViewGroup) row.findViewById(R.id.ll_gifts)).getChildAt(0).findViewById(R.id.tv_gift_title);
        assertTrue(gift.getText().toString().contains("开服礼包"));
    }
}
