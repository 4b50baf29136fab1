/*
 * Opens the about screen with the stub server running. It checks the local version text at once,
 * then waits for the version check's answer to see the newest version and a visible update button.
 */
package com.jaldevex.install.ui.user;

import static com.jaldevex.install.ui.user.UserTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.gardevel.tool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** 关于: this build's version, and the newest one the server offers with the update button. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AboutVersionTest {

    @Test
    public void showsCurrentAndNewestVersion() {
        // The version request is answered by the stub server, so the server is started before the
        // screen is built.
        StubServer.ensureStarted();
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView newest = activity.findViewById(R.id.tv_newest_version);

        // The current version is set during setup, so it needs no wait.
        assertEquals("当前版本：v2.3", ((TextView) activity.findViewById(R.id.tv_current_version)).getText().toString());
        // The newest-version text stays empty until the server's answer fills it.
        waitFor("the version check", () -> newest.getText().length() > 0);
        assertEquals("最新版本：v2.4", newest.getText().toString());
        // A newer version on the server, v2.4 against v2.3, leaves the update button visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_update_button).getVisibility());
    }
}
