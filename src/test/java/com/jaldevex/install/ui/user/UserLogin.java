/*
 * Shared login helper for the user tests: it builds the login screen, fills in username and
 * password, taps login and waits for an answer.
 */
package com.jaldevex.install.ui.user;

import static com.jaldevex.install.ui.user.UserTestSupport.click;
import static com.jaldevex.install.ui.user.UserTestSupport.type;
import static com.jaldevex.install.ui.user.UserTestSupport.waitFor;

import com.gardevel.tool.R;

import org.robolectric.Robolectric;

/** Logs in through the login screen's password form, as a user does. */
final class UserLogin {

    private UserLogin() {
    }

    /**
     * Returns the screen so callers can tell success, a finishing activity, from refusal, an
     * enabled login button.
     */
    static LoginActivity login(String username, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.et_username, username);
        type(activity, R.id.et_password, password);
        click(activity, R.id.tv_login_button);
        // Either outcome ends the wait, so a wrong password returns instead of timing out. The
        // wait relies on the button being disabled while the request runs; if it were not, the
        // wait would end at once.
        waitFor("the login answer", () -> activity.isFinishing() || activity.findViewById(R.id.tv_login_button).isEnabled());
        return activity;
    }
}
