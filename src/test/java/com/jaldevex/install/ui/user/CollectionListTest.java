/*
 * Seeds one collected game through the API using a logged-in token, then opens the collection
 * screen. The entry is removed by swiping its row and tapping the delete view. Removal is
 * confirmed both in the adapter and in the stub server's stored collection for that token and type
 * 1.
 */
package com.jaldevex.install.ui.user;

import static com.jaldevex.install.ui.user.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.category.InstallerApi;
import app.usercenter.LoginManager;

import com.gardevel.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.CollectionRoutes;
import stubserver.Games;
import stubserver.StubServer;

/** 我的收藏: the collected game is listed; swiping its row and tapping 删除 removes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollectionListTest {

    @Test
    public void collectionListedAndRemoved() {
        StubServer.ensureStarted();
        // Clearing server state leaves the account with no earlier collections, so a count of
        // exactly one is expected.
        StubServer.resetState();
        UserLogin.login("tester", "123456");
        String token = LoginManager.INSTANCE.getLoginInfo().getToken();
        String gameId = Games.s(Games.all().get(0), "id");
        // Adds the first stub game to collection type 1. It must report success before the screen
        // opens, otherwise the list would start empty.
        assertTrue(InstallerApi.INSTANCE.updateCollect(token, 1, gameId, 0).getStatus());

        MyCollectionActivity activity = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_collection);
        waitFor("the collection list", () -> list.getAdapter().getItemCount() == 1);
        // Measuring and laying out at a fixed 1080 by 1920 gives row 0 real bounds, so the touch
        // coordinates below fall inside it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(Games.s(Games.byId(gameId), "title"), ((TextView) row.findViewById(R.id.tv_game_name)).getText().toString());

        // A leftward drag at y 40, from x 600 through 400 to 200 over 100 ms, sent as down, move
        // and up straight to the row.
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 40, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400, 40, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 40, 0));
        // The delete view is clicked directly once the swipe events have run.
        row.findViewById(R.id.ll_delete).performClick();

        waitFor("the removal", () -> list.getAdapter().getItemCount() == 0);
        // The server side must hold no ids for this token in collection type 1.
        assertTrue(CollectionRoutes.ids(token, 1).isEmpty());
    }
}
