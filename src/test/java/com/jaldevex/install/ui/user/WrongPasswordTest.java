/*
 * Drives a login with a wrong password against the local StubServer under Robolectric, then reads
 * the outcome from the latest toast, the activity's finishing flag, the login button's enabled
 * state and LoginManager.
 */
package com.jaldevex.install.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.usercenter.LoginManager;

import com.gardevel.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A wrong password is refused: the server's message shows, no session is kept, the form can be used again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WrongPasswordTest {

    @Test
    public void wrongPasswordIsRefused() {
        StubServer.ensureStarted();
        // Starting the server, clearing its state and logging out first means the closing
        // isLoggedOut check can pass only if this attempt leaves no session behind.
        StubServer.resetState();
        LoginManager.INSTANCE.logout(RuntimeEnvironment.getApplication());
        LoginActivity login = UserLogin.login("tester", "not-the-password");

        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.tv_login_button).isEnabled());
        assertTrue(LoginManager.INSTANCE.isLoggedOut());
    }
}
