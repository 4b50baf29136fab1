/*
 * Loads the news screen, checks the first page's six rows with the first news title at position 1,
 * scrolls to the end to fetch a second page, then taps row 1 and checks that the recorded intent
 * targets the article screen with id 3001.
 */
package com.jaldevex.install.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.tool.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/** The news list (HomeNewsActivity / HomeNewsFragment against the stub server's newslist) opening an article. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class NewsListTest {

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.start();
    }

    /** Page 1 = the flash item + 5 news, the end of the list loads page 2; a row opens news/NewsWebActivity with its id. */
    @Test
    public void newsListOpensAnArticle() {
        HomeNewsActivity activity = Robolectric.buildActivity(HomeNewsActivity.class).setup().get();
        assertEquals("资讯", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.rv_news);
        // Position 0 is the flash item, so the first news title sits at position 1 below.
        HomeTestSupport.waitFor("page 1", () -> HomeTestSupport.rows(list) == 6);
        HomeTestSupport.layout(list);
        TextView title = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_news_title);
        assertEquals("新闻标题 1", title.getText().toString());
        HomeTestSupport.scrollToEnd(list);
        // Checked with >= so the wait passes whether page 2 adds exactly five rows or more.
        HomeTestSupport.waitFor("page 2", () -> HomeTestSupport.rows(list) >= 11);

        // Scrolled to the end, row 1 may be off screen; returning to the top and laying the list
        // out 2000 pixels high gives it a view holder again.
        list.scrollToPosition(0);
        HomeTestSupport.layout(list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.jaldevex.install.ui.home.news.NewsWebActivity", started.getComponent().getClassName());
        assertEquals("3001", started.getStringExtra("id"));
    }
}
