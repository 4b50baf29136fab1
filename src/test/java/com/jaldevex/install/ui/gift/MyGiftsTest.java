/*
 * Checks that a gift drawn by a newly registered user shows up in two places. The test draws gift
 * 5003 with a direct HTTP call rather than through the UI. It then expects the gift in
 * MyGiftPackActivity's list and on the second tab of GiftCenterActivity when that screen is opened
 * with the myGift extra. Both lists load asynchronously, so each is awaited through its adapter
 * before it is laid out and its first row is read.
 */
package com.jaldevex.install.ui.gift;

import static com.jaldevex.install.ui.gift.GiftTestSupport.layout;
import static com.jaldevex.install.ui.user.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import app.analytics.HttpClient;

import com.gardevel.tool.R;
import com.jaldevex.install.data.LoginInfo;
import com.jaldevex.install.ui.user.MyGiftPackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import stubserver.StubServer;

/** My gifts: a drawn gift listed by MyGiftPackActivity and by the gift centre's second tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MyGiftsTest {

    @Before
    public void setUp() {
        StubServer.ensureStarted();
    }

    @Test
    public void listsTheDrawnGift() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LoginInfo login = GiftTestSupport.loginNewUser(context);
        // The draw goes through the shared HttpClient straight to the stub server; the response is
        // closed at once, because only the record on the server matters here.
        HttpClient.getInstance().get("https://api.giftbox.example/installer/drawlibao?id=5003&token=" + login.getToken()).close();

        MyGiftPackActivity packs = Robolectric.buildActivity(MyGiftPackActivity.class).setup().get();
        RecyclerView list = packs.findViewById(R.id.rv_gift_pack);
        waitFor("my gift packs", () -> list.getAdapter() != null);
        layout(list);
        // The account is new, so this single draw is the only entry.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("像素王国 开服礼包", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // The receive time depends on when the draw ran, so only a non-empty text is checked.
        assertTrue(((TextView) row.findViewById(R.id.tv_receive_time)).getText().length() > 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_copy).getVisibility());

        Intent intent = new Intent(context, GiftCenterActivity.class).putExtra("myGift", true);
        GiftCenterActivity center = Robolectric.buildActivity(GiftCenterActivity.class, intent).setup().get();
        // The myGift extra makes the centre open on page index 1.
        assertEquals(1, ((ViewPager) center.findViewById(R.id.view_pager)).getCurrentItem());
        // The fragment's view exists only after it is created, and its list adapter only after its
        // data arrives, so both are checked; a null view would otherwise throw here.
        waitFor("the my-gifts tab", () -> center.myGiftFragment.getView() != null
                && ((RecyclerView) center.myGiftFragment.getView().findViewById(R.id.rv_gift_list)).getAdapter() != null);
        RecyclerView mine = center.myGiftFragment.requireView().findViewById(R.id.rv_gift_list);
        layout(mine);
        View tabRow = mine.getLayoutManager().findViewByPosition(0);
        assertEquals("像素王国 开服礼包", ((TextView) tabRow.findViewById(R.id.tv_title)).getText().toString());
    }
}
