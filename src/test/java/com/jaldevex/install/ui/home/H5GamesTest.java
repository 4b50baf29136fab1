/*
 * Walks the H5 game flow end to end: the list screen loads five games, tapping the first records
 * an intent for the detail screen, that intent builds the detail activity, and its start button
 * records an intent for WebActivity, which is built to check the URL it loaded. Each step takes
 * the intent from the previous activity's shadow rather than a real launch, so the screens are
 * linked only by the extras they pass. Native graphics mode lets the test draw the score stars
 * into bitmaps and compare their pixels with the star images.
 */
package com.jaldevex.install.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.tool.R;
import com.jaldevex.install.ui.WebActivity;
import com.jaldevex.install.ui.home.h5game.GameH5Activity;
import com.jaldevex.install.ui.home.h5game.H5DetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/** The H5 games: the list (GameH5Activity / GameFragment, h5list), a game's detail (H5DetailActivity, h5detail) and playing it in WebActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class H5GamesTest {

    @Before
    public void setUp() throws Exception {
        HomeTestSupport.start();
    }

    /**
     * Samples only the middle pixel, which is enough to tell the full star image from the empty
     * one without comparing whole bitmaps.
     */
    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Renders the view at its laid-out size into an ARGB_8888 bitmap and samples its centre; the
     * view must already have a non-zero width and height, or createBitmap throws.
     */
    private static int drawnCentre(View star) {
        Bitmap bitmap = Bitmap.createBitmap(star.getWidth(), star.getHeight(), Bitmap.Config.ARGB_8888);
        star.draw(new Canvas(bitmap));
        return centre(bitmap);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listOpensDetailWhichStartsTheGame() {
        GameH5Activity listScreen = Robolectric.buildActivity(GameH5Activity.class).setup().get();
        assertEquals("在线玩", ((TextView) listScreen.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = listScreen.findViewById(R.id.rv_news);
        // rows counts the list's own adapter, so a load-more footer in a ConcatAdapter does not
        // push the count past five.
        HomeTestSupport.waitFor("the H5 list", () -> HomeTestSupport.rows(list) == 5);
        // Lays the list out so position 0 has a view holder; without it
        // findViewHolderForAdapterPosition returns null.
        HomeTestSupport.layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records started activities instead of launching them, so the next one is
        // taken from the list screen's shadow and used to build the detail.
        Intent detailIntent = Shadows.shadowOf(listScreen).getNextStartedActivity();
        assertEquals(H5DetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        assertEquals("5001", detailIntent.getStringExtra("id"));

        H5DetailActivity detail = Robolectric.buildActivity(H5DetailActivity.class, detailIntent).setup().get();
        HomeTestSupport.waitFor("the H5 detail", () ->
                "H5小游戏 1".contentEquals(((TextView) detail.findViewById(R.id.tv_name)).getText()));
        assertEquals("休闲", ((TextView) detail.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("7.6分", ((TextView) detail.findViewById(R.id.tv_score)).getText().toString());
        // 7.6 points are 3.8 stars: the first star is filled with the full star, the fifth shows the empty one
        LinearLayout stars = detail.findViewById(R.id.ll_score_stars);
        // Comparing centre pixels with the decoded mipmaps checks which image each star shows
        // without depending on the child's view type; stars 2 to 4 are not checked.
        assertEquals(centre(BitmapFactory.decodeResource(detail.getResources(), R.mipmap.score_star_full)), drawnCentre(stars.getChildAt(0)));
        assertEquals(centre(BitmapFactory.decodeResource(detail.getResources(), R.mipmap.score_star_empty)), drawnCentre(stars.getChildAt(4)));
        RecyclerView shots = detail.findViewById(R.id.rv_picture);
        // The screenshot list holds exactly two pictures from the server data.
        assertEquals(2, shots.getAdapter().getItemCount());

        detail.findViewById(R.id.tv_start).performClick();
        Intent web = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity player = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        // The shadow records the last URL passed to the web view, so the game page is checked
        // without any page being fetched.
        ShadowWebView webView = Shadows.shadowOf((android.webkit.WebView) player.findViewById(R.id.wv_content));
        assertNotNull(webView.getLastLoadedUrl());
        // The address ends with the id 5001 that the list passed to the detail.
        assertEquals("https://api3.gamehub.example/h5/play/5001.html", webView.getLastLoadedUrl());
    }
}
