/*
 * Logs in through the real form, which leaves a token in the sp0 preferences, then taps logout on
 * the profile screen. The profile must finish with RESULT_OK and the login manager must report
 * logged out. sp0 must be left with no entries at all.
 */
package com.jaldevex.install.ui.user;

import static com.jaldevex.install.ui.user.UserTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import app.usercenter.LoginManager;

import com.gardevel.tool.R;
import com.jaldevex.install.ui.user.alilogon.AppUserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** 退出登录 on the profile screen ends the session and clears what was stored (sp0). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogoutTest {

    @Test
    public void logoutClearsSession() {
        StubServer.ensureStarted();
        StubServer.resetState();
        LoginActivity login = UserLogin.login("tester", "123456");
        assertFalse(LoginManager.INSTANCE.isLoggedOut());
        // Precondition: login stored a token, so the later empty check proves logout removed it.
        assertTrue(login.getSharedPreferences("sp0", Context.MODE_PRIVATE).contains("token"));

        AppUserInfoActivity profile = Robolectric.buildActivity(AppUserInfoActivity.class).setup().get();
        // click idles the main looper, so finishing and the result code are already set when the
        // asserts run.
        click(profile, R.id.user_logout);

        assertTrue(profile.isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(profile).getResultCode());
        assertTrue(LoginManager.INSTANCE.isLoggedOut());
        // getAll().isEmpty covers every key, not only the token.
        assertTrue(profile.getSharedPreferences("sp0", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
