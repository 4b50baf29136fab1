/*
 * Walks the password-reset form. The phone asks the stub server for a code, which the server
 * records per phone. The code and a repeated new password are typed, and submitting finishes the
 * screen with a toast. The stub's stored account must then match the new password.
 */
package com.jaldevex.install.ui.user;

import static com.jaldevex.install.ui.user.UserTestSupport.click;
import static com.jaldevex.install.ui.user.UserTestSupport.type;
import static com.jaldevex.install.ui.user.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.gardevel.tool.R;
import com.jaldevex.install.ui.user.alilogon.AppNoPassActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.Accounts;
import stubserver.StubServer;

/** 忘记密码: the SMS code sent to the account's phone resets the password, and the new one logs in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ForgotPasswordTest {

    @Test
    public void codeFromSmsResetsPassword() {
        StubServer.ensureStarted();
        StubServer.resetState();
        String phone = "13800000001"; // the seeded account "tester"
        AppNoPassActivity activity = Robolectric.buildActivity(AppNoPassActivity.class).setup().get();

        type(activity, R.id.siginmobileinput, phone);
        click(activity, R.id.login_get_code);
        // Accounts.lastCode reads the code the stub recorded for this phone. It stays null until
        // the send request has been handled.
        waitFor("the SMS code", () -> Accounts.lastCode(phone) != null);
        // The get-code button is disabled after a successful send.
        assertTrue(!activity.findViewById(R.id.login_get_code).isEnabled());

        type(activity, R.id.codeinput, Accounts.lastCode(phone));
        type(activity, R.id.pswinput, "newpass1");
        type(activity, R.id.pswagainsiginput, "newpass1");
        click(activity, R.id.siginhit);
        // Finishing is the success signal. A refused reset leaves the screen open, and the wait
        // fails after 15 seconds.
        waitFor("the reset answer", activity::isFinishing);

        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
        // Checked against the stored account directly, not by logging in again.
        assertTrue(Accounts.passwordMatches(Accounts.find("tester"), "newpass1"));
    }
}
