/*
 * Registers a new phone through the form using the code the stub server records, logs out, and
 * logs in with the new account. It then mounts the user-centre fragment in an empty host activity
 * to read the name it shows. A seeded phone is tried first to exercise the refusal path: the
 * server's message is toasted and the code button stays usable. The new account's name, both in
 * the fragment and in the stored login, equals its phone number.
 */
package com.jaldevex.install.ui.user;

import static com.jaldevex.install.ui.user.UserTestSupport.click;
import static com.jaldevex.install.ui.user.UserTestSupport.type;
import static com.jaldevex.install.ui.user.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.usercenter.LoginManager;
import app.usercenter.UserCenterFragment;

import com.gardevel.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;
import stubserver.StubServer;

/** 注册 with the server's SMS code, then 登录 with the new account: the user tab shows its nickname. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RegisterLoginTest {

    @Test
    public void registerThenLoginShowsNickname() {
        StubServer.ensureStarted();
        // The state reset makes the new phone unregistered again on every run.
        StubServer.resetState();
        String phone = "13912345678";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // a phone already registered gets the server's answer, and a code can be asked for again
        type(register, R.id.et_phone, "13800000001");
        click(register, R.id.tv_get_verification_code);
        waitFor("the refusal", () -> "该手机号已注册".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The code button is enabled again after the refusal, so the same form can ask again for
        // another number.
        assertTrue(register.findViewById(R.id.tv_get_verification_code).isEnabled());
        type(register, R.id.et_phone, phone);
        click(register, R.id.tv_get_verification_code);
        waitFor("the SMS code", () -> Accounts.lastCode(phone) != null);
        type(register, R.id.et_verification_code, Accounts.lastCode(phone));
        type(register, R.id.et_password, "secret12");
        click(register, R.id.tv_next_button);
        // Finishing marks success, and the toast is read after it.
        waitFor("the register answer", register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        // Logging out means the following login starts with no session.
        LoginManager.INSTANCE.logout(register);
        LoginActivity login = UserLogin.login(phone, "secret12");
        assertTrue(login.isFinishing());
        assertFalse(LoginManager.INSTANCE.isLoggedOut());

        // commitNow adds the fragment synchronously, so its view and the name text exist before
        // the next line reads them.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new UserCenterFragment()).commitNow();
        TextView name = host.findViewById(R.id.tv_username);
        assertEquals(phone, name.getText().toString());
        // The nickname held for the account equals the phone number.
        assertEquals(phone, LoginManager.INSTANCE.getLoginInfo().getUserInfo().getNickname());
    }
}
