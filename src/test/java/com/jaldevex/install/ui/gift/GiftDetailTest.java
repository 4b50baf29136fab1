/*
 * Checks the gift detail screen against the stub server for a newly registered user who opens gift
 * 5005. The test waits for the asynchronous load and checks the shown fields. It then draws the
 * code, which should appear on screen, in a success dialog and on the clipboard. A second direct
 * draw must end in the activity's failDialog showing the server's refusal. setUp and tearDown swap
 * the default time zone, so the formatted end date does not depend on the host machine.
 */
package com.jaldevex.install.ui.gift;

import static com.jaldevex.install.ui.user.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.gardevel.tool.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import stubserver.StubServer;

/** A gift drawn once by a logged-in user (GiftDetailActivity): its code shown and copied; a second draw refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GiftDetailTest {

    /**
     * Captured when the test object is built, before setUp changes the default, so tearDown can
     * restore the host's zone; otherwise later tests in the same JVM would keep the changed zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        // Every request the activity makes goes to the stub server, so it has to be running before
        // the activity is built.
        StubServer.ensureStarted();
        // a phone in China, as the server's times mean
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void drawsOnceShowsAndCopiesTheCodeAndRefusesASecondDraw() {
        Context context = RuntimeEnvironment.getApplication();
        // A new account per run means the server holds no earlier draw for it, so the first draw
        // succeeds and only the second is refused.
        GiftTestSupport.loginNewUser(context);
        Intent intent = new Intent(context, GiftDetailActivity.class).putExtra("libaoId", "5005");
        // setup() takes the activity through create, start and resume; the fields stay empty until
        // the gift response is handled, which is why the title is awaited.
        GiftDetailActivity activity = Robolectric.buildActivity(GiftDetailActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.title_text);
        waitFor("the gift", () -> title.getText().length() > 0);

        assertEquals("过关道具礼包", title.getText().toString());
        assertEquals("方块消除礼包", text(activity, R.id.game_name_text));
        // endtime 1798732800 is in seconds: 2027-01-01 00:00 in China
        assertEquals("截止日期：2027年01月01日", text(activity, R.id.end_time_text));
        assertEquals("100%", text(activity, R.id.percent_text));
        assertEquals("立即领取", text(activity, R.id.receive_button));

        // The draw answers asynchronously, so the code view's visibility is polled instead of
        // being read right after the click.
        activity.findViewById(R.id.receive_button).performClick();
        TextView code = activity.findViewById(R.id.code_text);
        waitFor("the drawn code", () -> code.getVisibility() == View.VISIBLE);
        String drawn = code.getText().toString();
        // Only the prefix is fixed, so the drawn value is kept and compared with the dialog and
        // the clipboard below.
        assertTrue(drawn, drawn.startsWith("GB5005-"));
        assertEquals(View.GONE, activity.findViewById(R.id.receive_button).getVisibility());
        // getLatestDialog gives the most recently shown dialog; closing this one before copying
        // makes the copy dialog the latest one afterwards.
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success.isShowing());
        assertEquals("领取成功", ((TextView) success.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals(drawn, ((TextView) success.findViewById(R.id.tv_dialog_code)).getText().toString());
        success.findViewById(R.id.tv_dialog_close).performClick();

        activity.findViewById(R.id.copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(drawn, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        assertEquals("礼包码：" + drawn, ((TextView) codeDialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        codeDialog.findViewById(R.id.tv_dialog_close).performClick();

        // receiveGift is called directly because the receive button is gone after the draw; the
        // same user already holds a code for this gift.
        activity.receiveGift();
        waitFor("the refusal", () -> activity.failDialog != null);
        assertNotNull(activity.failDialog);
        assertTrue(activity.failDialog.isShowing());
        assertEquals("您已经领取过该礼包",
                ((TextView) activity.failDialog.findViewById(R.id.tv_dialog_message)).getText().toString());
    }

    private static String text(GiftDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
