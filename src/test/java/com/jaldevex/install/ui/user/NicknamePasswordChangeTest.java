/*
 * Logs in, then changes the nickname. The password is changed twice, first with a wrong old
 * password and then with the right one. Finally the test logs in again with the new password and
 * reads the nickname from that fresh login. The success toasts are the wait signals for both
 * changes, and finishing is checked after each.
 */
package com.jaldevex.install.ui.user;

import static com.jaldevex.install.ui.user.UserTestSupport.click;
import static com.jaldevex.install.ui.user.UserTestSupport.type;
import static com.jaldevex.install.ui.user.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.usercenter.LoginManager;

import com.gardevel.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** 修改昵称 and 修改密码: the next login carries the new nickname and takes the new password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NicknamePasswordChangeTest {

    @Test
    public void nicknameAndPasswordChange() {
        StubServer.ensureStarted();
        StubServer.resetState();
        UserLogin.login("tester", "123456");

        ChangeNicknameActivity nickname = Robolectric.buildActivity(ChangeNicknameActivity.class).setup().get();
        type(nickname, R.id.et_change_username, "新昵称abc");
        click(nickname, R.id.tv_confirm_button);
        // The wait ends only on the nickname success toast. The screen must be finishing once it
        // has shown.
        waitFor("the nickname answer", () -> "修改成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        assertTrue(nickname.isFinishing());

        // a wrong old password is refused and the button can be tapped again
        ChangePasswordActivity password = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(password, R.id.et_old_password, "000000");
        type(password, R.id.et_new_password, "654321");
        click(password, R.id.tv_confirm_button);
        // A refused change re-enables the confirm button, which signals that the server's answer
        // arrived.
        waitFor("the refusal", () -> password.findViewById(R.id.tv_confirm_button).isEnabled());
        // The screen stays open after the refusal, so the same instance takes the corrected input.
        assertFalse(password.isFinishing());
        type(password, R.id.et_old_password, "123456");
        type(password, R.id.et_new_password, "654321");
        click(password, R.id.tv_confirm_button);
        waitFor("the password answer", () -> "密码修改成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(password.isFinishing());

        // Logging out first means the nickname checked below comes from the new login, not the
        // earlier session.
        LoginManager.INSTANCE.logout(password);
        // The login screen finishes only on success, so this proves the new password is accepted.
        assertTrue(UserLogin.login("tester", "654321").isFinishing());
        assertEquals("新昵称abc", LoginManager.INSTANCE.getLoginInfo().getUserInfo().getNickname());
    }
}
