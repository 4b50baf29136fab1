/*
 * Taps the two binding rows on the account screen and waits for each row's failure toast, which is
 * the expected end when the matching app is absent. The stub server is not started here.
 */
package com.jaldevex.install.ui.user;

import static com.jaldevex.install.ui.user.UserTestSupport.click;
import static com.jaldevex.install.ui.user.UserTestSupport.waitFor;

import android.app.Application;

import com.gardevel.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The account screen's WeChat and Weibo rows start their authorisation; with neither app here, each ends in its failure. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThirdPartyBindingTest {

    @Test
    public void bindingRowsStartTheirAuthorisation() {
        UserInfoActivity screen = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        click(screen, R.id.rl_wx);
        // The WeChat row answers with its install-prompt toast.
        waitFor("WeChat's answer", () -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
        click(screen, R.id.rl_wb);
        // The Weibo row ends in its authorisation-failure toast. Only the latest toast is read, so
        // each wait sees the answer to its own tap.
        waitFor("Weibo's answer", () -> "微博授权失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
