/*
 * Drives the game detail screen against the stub server, which setUp starts and resets before each
 * test. open() builds the activity for a game id and polls with waitFor until the late-init
 * progress view is gone and the DetailsFragment reports init done. page() then finds the
 * ViewPager's fragments by type. The tests cover the shown game fields and the shared companion
 * data when a second page is stacked and closed, collecting and uncollecting, and the
 * download-then-install button. They also cover the comment tab (list, login prompt, a like that
 * counts once, reply, new comment) and the screenshot preview. login() writes a stub account
 * straight into LoginManager, skipping the login screen.
 */
package com.jaldevex.install.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.gardevel.tool.R;
import com.google.gson.JsonObject;
import com.jaldevex.install.data.GameCommentData;
import com.jaldevex.install.data.GameItemData;
import com.jaldevex.install.data.LoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.category.CommentFragment;
import app.category.DetailsFragment;
import app.list.CommentAdapter;
import app.usercenter.LoginManager;
import stubserver.Accounts;
import stubserver.CollectionRoutes;
import stubserver.Sign;
import stubserver.StubServer;

/** The game detail page, its comments and the screenshot preview against the stub server (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class DetailPageTest {

    private Context context;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        // Reset so that state left on the server by an earlier test does not change this test's
        // results.
        StubServer.resetState();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Polls for up to 20 seconds of wall time. Each round advances the main looper by 100 ms,
     * running posted and due delayed work, then checks the condition. It then sleeps 20 ms so
     * background network threads can move on. A RuntimeException from the condition, such as a
     * null view or an index past the list's end, counts as not yet met.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                if (Boolean.TRUE.equals(condition.call())) return;
            } catch (RuntimeException ignored) {
                // not there yet
            }
            Thread.sleep(20);
        }
        // Reached only when the deadline passes with the condition never true.
        throw new AssertionError("condition not met in time");
    }

    /** Logs a fresh stub-server user in through the app's LoginManager; returns the token. */
    private String login() {
        // The modulo keeps the suffix between 0 and 99999, so nanoTime 123456789 gives the name
        // tester56789.
        JsonObject u = Accounts.create("tester" + System.nanoTime() % 100000, Sign.md5("secret"), null);
        String token = Accounts.newToken(u);
        // The username is read back from the server's userinfo for this token, so the saved login
        // matches the server's account.
        LoginInfo info = new LoginInfo("", token, new LoginInfo.UserInfo(Accounts.loginInfo(u, token)
                .getAsJsonObject("userinfo").get("username").getAsString(), "tester", u.get("uid").getAsString(),
                "", null, "", 0, true));
        LoginManager.INSTANCE.saveLoginInfo(context, info);
        return token;
    }

    /**
     * Holds the controller of the most recently opened page, so a test can drive that page's
     * lifecycle after open returns.
     */
    private ActivityController<DetailPageActivity> controller;

    private DetailPageActivity open(String id) throws Exception {
        Intent intent = new Intent(context, DetailPageActivity.class);
        intent.putExtra("data", GameItemData.Companion.createEmptyData(id));
        ActivityController<DetailPageActivity> c = Robolectric.buildActivity(DetailPageActivity.class, intent);
        DetailPageActivity a = c.setup().get();
        controller = c;
        // Both conditions are needed: the progress view hides before the details fragment may
        // exist, and details() returns null until it does.
        waitFor(() -> a.findViewById(R.id.fl_late_init_progress_a).getVisibility() == View.GONE
                && details(a) != null && details(a).isInitDone());
        return a;
    }

    /**
     * Returns the first fragment of the type, or null while it has not been created yet, which
     * waitFor treats as not ready.
     */
    private static <T extends Fragment> T page(DetailPageActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static DetailsFragment details(DetailPageActivity a) {
        return page(a, DetailsFragment.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailPageShowsServerGame() throws Exception {
        DetailPageActivity a = open("1001");
        assertEquals("星际跑者", text(a, R.id.tv_name));
        assertEquals("动作跑酷", text(a, R.id.tv_type));
        // The size's number depends on formatting, so only its unit suffix is checked.
        assertTrue(text(a, R.id.tv_size).endsWith("B"));
        assertTrue(((LinearLayout) a.findViewById(R.id.ll_tags)).getChildCount() > 0);
        assertTrue(text(a, R.id.tv_install).startsWith("下载"));
        RecyclerView shots = details(a).requireView().findViewById(R.id.rv_screenshot);
        assertEquals(3, shots.getAdapter().getItemCount());
        assertTrue(((TextView) details(a).requireView().findViewById(R.id.tv_detailed_introduction))
                .getText().toString().contains("星际跑者是一款动作跑酷游戏"));

        // a second detail page on top, then back: the first page's shared data is its own game again
        ActivityController<DetailPageActivity> first = controller;
        // Pausing and stopping the first page puts it in the background, as a second activity on
        // top would.
        first.pause().stop();
        open("1002");
        // The companion's item data follows the newest page; after that page is destroyed and the
        // first is restarted, it must point at 1001 again.
        assertEquals("1002", DetailPageActivity.Companion.requireItemData().getId());
        controller.pause().stop().destroy();
        first.restart().resume();
        assertEquals("1001", DetailPageActivity.Companion.requireItemData().getId());
        assertEquals("1001", DetailPageActivity.Companion.requireDetailData().getGameInfo().getId());
        assertTrue(text(a, R.id.tv_install).startsWith("下载"));
    }

    @Test
    public void collectThenUncollect() throws Exception {
        String token = login();
        DetailPageActivity a = open("1002");
        ImageView star = a.findViewById(R.id.iv_collection);
        // The star's state is read from the resource id its drawable was created from.
        assertEquals(0x7f0c0012, shadowOf(star.getDrawable()).getCreatedFromResId());

        star.performClick();
        // The wait ends only when both the server's stored ids for this token and the star's
        // drawable have changed.
        waitFor(() -> CollectionRoutes.ids(token, 1).contains("1002")
                && shadowOf(star.getDrawable()).getCreatedFromResId() == 0x7f0c0013);

        star.performClick();
        waitFor(() -> !CollectionRoutes.ids(token, 1).contains("1002")
                && shadowOf(star.getDrawable()).getCreatedFromResId() == 0x7f0c0012);
    }

    @Test
    public void installButtonDownloadsThenOffersInstall() throws Exception {
        // a device with free space on its external storage
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 90000, 90000);
        // Game 1004 is the one whose download this test starts.
        DetailPageActivity a = open("1004");
        TextView install = a.findViewById(R.id.tv_install);
        assertTrue(install.getText().toString().startsWith("下载"));
        install.performClick();
        assertEquals("已开始下载", ShadowToast.getTextOfLatestToast());
        // The label changes to the install text only once the download has finished.
        waitFor(() -> "安装".equals(install.getText().toString()));
        install.performClick();
        // A one-element array lets the lambda store the intent it found, since a captured local
        // must be effectively final.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        // the installer is offered (first the unknown-sources permission on Android 8+, else the package view)
        assertTrue(next[0].toString(), Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(next[0].getAction())
                || Intent.ACTION_VIEW.equals(next[0].getAction()));
    }

    @Test
    public void commentsListedLikedOnceReplyAndNewComment() throws Exception {
        // Starting logged out makes the comment bar open the login screen instead of the post
        // screen.
        LoginManager.INSTANCE.logout(context);
        DetailPageActivity a = open("1001");
        ((ViewPager) a.findViewById(R.id.vp_detail)).setCurrentItem(1, false);
        waitFor(() -> page(a, CommentFragment.class) != null && page(a, CommentFragment.class).isInitDone());
        CommentFragment comments = page(a, CommentFragment.class);
        RecyclerView list = comments.requireView().findViewById(R.id.xrv_comment);
        // The comment adapter is reached through RankingTest.userAdapter; three comments from the
        // stub server are awaited.
        waitFor(() -> list.getAdapter() != null && ((CommentAdapter) app.ranking.RankingTest.userAdapter(list)).getData().size() == 3);
        CommentAdapter adapter = (CommentAdapter) app.ranking.RankingTest.userAdapter(list);
        List<String> texts = new ArrayList<>();
        for (GameCommentData c : adapter.getData()) texts.add(c.getUserName());
        // The names are checked in list order, so this also pins the order the server returns.
        assertEquals(List.of("夜猫子", "路人甲", "跑酷达人"), texts);

        // logged out, the comment bar asks for a login; the page keeps its rows after it
        a.findViewById(R.id.rv_comment).performClick();
        Intent loginScreen = shadowOf(a).getNextStartedActivity();
        assertEquals(com.jaldevex.install.ui.user.LoginActivity.class.getName(), loginScreen.getComponent().getClassName());
        login();
        // Delivers RESULT_OK as if the login screen had returned, after the account was saved
        // directly.
        shadowOf(a).receiveResult(loginScreen, Activity.RESULT_OK, null);
        // A height above zero and a holder at position 2 mean all three rows are laid out again.
        waitFor(() -> list.getHeight() > 0 && list.findViewHolderForAdapterPosition(2) != null);

        // like the first comment: once; the page keeps its rows after the list changes
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_like).performClick();
        waitFor(() -> adapter.getData().get(0).isLiked());
        // The liked comment's count is 2 after the like.
        assertEquals(2, adapter.getData().get(0).getLikeCount());
        waitFor(() -> list.getHeight() > 0 && list.findViewHolderForAdapterPosition(1) != null);
        // The server's hit count is taken before the second tap; an equal count afterwards means
        // the second tap sent no like request.
        int likes = StubServer.hits("comment2.gamehub.example", "/api/DingCai");
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_like).performClick();
        // One looper round of 100 ms, so work the second tap posted runs before the count is
        // compared.
        waitFor(() -> true);
        assertEquals(likes, StubServer.hits("comment2.gamehub.example", "/api/DingCai"));

        // reply to the second comment through the input popup
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // the popup is the latest one shown
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Tapping a comment row opens the input popup; a null here means no popup was shown.
        assertNotNull(popup);
        ((EditText) popup.getContentView().findViewById(R.id.et_comment_input)).setText("我也这么觉得");
        popup.getContentView().findViewById(R.id.tv_comment_send).performClick();
        // The reply must be the last entry in the second comment's reply list.
        waitFor(() -> {
            GameCommentData c = adapter.getData().get(1);
            return c.getReplyList() != null && !c.getReplyList().isEmpty()
                    && "我也这么觉得".equals(c.getReplyList().get(c.getReplyList().size() - 1).getComment());
        });

        // a new comment through PostCommentActivity, shown after its result
        a.findViewById(R.id.rv_comment).performClick();
        // Now logged in, the same bar opens PostCommentActivity instead of the login screen.
        Intent post = shadowOf(a).getNextStartedActivity();
        assertEquals(PostCommentActivity.class.getName(), post.getComponent().getClassName());
        // Robolectric does not launch started activities, so the test builds the post screen from
        // the same intent.
        PostCommentActivity p = Robolectric.buildActivity(PostCommentActivity.class, post).setup().get();
        ((EditText) p.findViewById(R.id.et_content)).setText("新评论：很好玩");
        p.findViewById(R.id.tv_post).performClick();
        // The post screen finishes after sending, and its result code is checked next.
        waitFor(p::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        // Handing the result back to the detail page makes the new comment appear first in the
        // list.
        shadowOf(a).receiveResult(post, Activity.RESULT_OK, null);
        waitFor(() -> "新评论：很好玩".equals(adapter.getData().get(0).getComment())
                && list.getHeight() > 0 && list.findViewHolderForAdapterPosition(0) != null);
    }

    @Test
    public void screenshotPreviewOpensAtTappedImage() throws Exception {
        DetailPageActivity a = open("1001");
        RecyclerView shots = details(a).requireView().findViewById(R.id.rv_screenshot);
        // Waits until the second screenshot's row exists before tapping it.
        waitFor(() -> shots.findViewHolderForAdapterPosition(1) != null);
        shots.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_screenshot).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ShowScreenshotActivity.class.getName(), next.getComponent().getClassName());
        ShowScreenshotActivity preview = Robolectric.buildActivity(ShowScreenshotActivity.class, next).setup().get();
        ViewPager pager = preview.findViewById(R.id.vp_screenshot);
        assertEquals(3, pager.getAdapter().getCount());
        // The preview opens on index 1, the screenshot that was tapped.
        assertEquals(1, pager.getCurrentItem());
        // Tapping the shown page closes the preview.
        pager.getChildAt(0).performClick();
        assertTrue(preview.isFinishing());
    }
}
