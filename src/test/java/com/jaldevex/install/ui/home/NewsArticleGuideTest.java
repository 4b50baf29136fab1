/*
 * Follows an article into a guide. The article screen for id 3001 loads its title, passes its HTML
 * to the web view through loadDataWithBaseURL and lists two related items. Tapping the second
 * yields an intent for the guide screen, which is then built from that intent. The guide shows
 * page 1 of 2 in its menu button and moves to page 2 with the next button, each page replacing the
 * HTML the web view last received. The checks read the HTML from the WebView shadow, so no page is
 * rendered.
 */
package com.jaldevex.install.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.tool.R;
import com.jaldevex.install.ui.home.news.GuideWebActivity;
import com.jaldevex.install.ui.home.news.NewsWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import android.webkit.WebView;
import android.widget.TextView;

/** An article and a guide filled from the stub server (newspage, guide) into News.html / Gl.html, with their related news. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsArticleGuideTest {

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.start();
    }

    @Test
    public void articleThenGuideFromItsRelatedNews() {
        Intent article = new Intent(RuntimeEnvironment.getApplication(), NewsWebActivity.class).putExtra("id", "3001");
        NewsWebActivity news = Robolectric.buildActivity(NewsWebActivity.class, article).setup().get();
        TextView title = news.findViewById(R.id.title);
        // waitFor keeps running the main looper until the title matches, which is when the article
        // data has been applied to the screen.
        HomeTestSupport.waitFor("the article", () -> "新闻标题 1".contentEquals(title.getText()));
        WebView page = news.findViewById(R.id.web_view);
        ShadowWebView.LoadDataWithBaseURL html = Shadows.shadowOf(page).getLastLoadDataWithBaseURL();
        assertTrue(html.data.contains("正文 1 的第一段"));
        // The article's image is inlined as a base64 JPEG data URI inside the HTML.
        assertTrue(html.data.contains("data:image/jpeg;base64,"));
        RecyclerView related = news.findViewById(R.id.related_list);
        assertEquals(2, related.getAdapter().getItemCount());

        // the second related item is a guide (cid 2): the router opens GuideWebActivity
        HomeTestSupport.layout(related);
        // layout gives the related list's rows view holders; position 1 needs one before it can be
        // clicked.
        related.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The router's start is recorded on the article screen's shadow and carries the guide id
        // 4001 from the related item.
        Intent guideIntent = Shadows.shadowOf(news).getNextStartedActivity();
        assertEquals(GuideWebActivity.class.getName(), guideIntent.getComponent().getClassName());
        assertEquals("4001", guideIntent.getStringExtra("id"));

        GuideWebActivity guide = Robolectric.buildActivity(GuideWebActivity.class, guideIntent).setup().get();
        TextView guideTitle = guide.findViewById(R.id.title);
        HomeTestSupport.waitFor("the guide", () -> "攻略 一：入门".contentEquals(guideTitle.getText()));
        // The menu button shows the current page over the guide's page count, here 1 of 2.
        assertEquals("目录 (1/2)", ((TextView) guide.findViewById(R.id.btn_menu)).getText().toString());
        assertEquals(1, ((RecyclerView) guide.findViewById(R.id.related_list)).getAdapter().getItemCount());
        WebView guidePage = guide.findViewById(R.id.web_view);
        assertTrue(Shadows.shadowOf(guidePage).getLastLoadDataWithBaseURL().data.contains("攻略第一页正文"));

        // Next loads page 2; the wait ends when the web view's last HTML is that page's body,
        // after which the menu reads 2/2.
        guide.findViewById(R.id.btn_next).performClick();
        HomeTestSupport.waitFor("page 2", () ->
                Shadows.shadowOf(guidePage).getLastLoadDataWithBaseURL().data.contains("攻略第二页正文"));
        assertEquals("目录 (2/2)", ((TextView) guide.findViewById(R.id.btn_menu)).getText().toString());
    }
}
