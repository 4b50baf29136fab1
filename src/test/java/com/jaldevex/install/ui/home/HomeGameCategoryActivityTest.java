/*
 * Checks the game category screen in two ways. Reached from a deep link that carries the title and
 * id in its query, it shows the title and pages from three rows to four as the list is scrolled to
 * its end. Opened directly through open with a QueryCategoryType, a row's download button starts a
 * download and changes its text. Both tests rely on HomeTestSupport.start resetting the stub
 * server and the download store before each run.
 */
package com.jaldevex.install.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.tool.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/** A category's games (HomeGameCategoryActivity against the stub server's categorygames). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HomeGameCategoryActivityTest {

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.start();
    }

    /**
     * Passes the category as a QueryCategoryType extra under the key type and runs the activity
     * through setup, so it is created, started and resumed before the caller reads its views.
     */
    private static HomeGameCategoryActivity open(String title, String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeGameCategoryActivity.class)
                .putExtra("type", new HomeGameCategoryActivity.CategoryType.QueryCategoryType(title, id));
        return Robolectric.buildActivity(HomeGameCategoryActivity.class, intent).setup().get();
    }

    /**
     * The 新游 link of the recommend page's navigation opens this screen; the "new" category has 4 games: page 1
     * shows 3, scrolling to the end appends the 4th.
     */
    @Test
    public void categoryPagesThroughItsGames() {
        // setPackage keeps resolution inside this app, so the manifest's filter alone decides
        // which activity receives the link.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xwlink://page/category?title=新游&id=new"))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Asserts the link resolves to this activity before building it, so a missing intent
        // filter fails here rather than later.
        assertEquals(HomeGameCategoryActivity.class.getName(),
                link.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
        // The title shown next can only come from the link's query, since no extras are set on
        // this intent.
        HomeGameCategoryActivity activity = Robolectric.buildActivity(HomeGameCategoryActivity.class, link).setup().get();
        assertEquals("新游", ((TextView) activity.findViewById(R.id.title_view)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        HomeTestSupport.waitFor("page 1", () -> HomeTestSupport.rows(list) == 3);
        // scrollToEnd shrinks the list to 120 pixels high so three rows overflow it and the scroll
        // actually moves to the end.
        HomeTestSupport.scrollToEnd(list);
        HomeTestSupport.waitFor("page 2", () -> HomeTestSupport.rows(list) == 4);
        // Runs the looper another 300 ms and counts again, so a second load firing after page 2
        // would show up as more than four rows.
        HomeTestSupport.idle(300);
        assertEquals(4, HomeTestSupport.rows(list));
    }

    /** The download button of a row starts the game's download and then shows its progress (n%) or 安装. */
    @Test
    public void downloadButtonShowsProgress() {
        HomeGameCategoryActivity activity = open("新游", "new");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        HomeTestSupport.waitFor("page 1", () -> HomeTestSupport.rows(list) == 3);
        TextView button = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_game_download);
        assertEquals("下载", button.getText().toString());
        button.performClick();
        HomeTestSupport.waitFor("the download's progress on the button", () -> {
            // Row 0's button is looked up again on every poll, because the adapter may rebind the
            // row and replace its views.
            TextView b = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_game_download);
            String text = b.getText().toString();
            // Accepts a percentage such as 35% while downloading, or 安装 if the download finished
            // before the check.
            return text.matches("\\d+%") || text.equals("安装");
        });
        assertTrue(app.store.core.data.download.DownloadManager.getInstance().getTaskCount() >= 1);
    }
}
