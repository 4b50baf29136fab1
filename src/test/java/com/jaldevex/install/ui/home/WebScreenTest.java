/*
 * Drives the web screen end to end under Robolectric. A plain activity calls WebActivity.open, and
 * the intent it started is replayed into a built WebActivity. The shadow WebView then reports
 * which URL was loaded and how many back steps were taken. History entries are pushed onto the
 * shadow by hand so that canGoBack has entries to work from.
 */
package com.jaldevex.install.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.gardevel.tool.R;
import com.jaldevex.install.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** The web screen: WebActivity.open -> the WebView loads the URL; back goes back in the page history, then closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebScreenTest {

    @Test
    public void loadsTheUrlAndGoesBack() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebActivity.open(caller, "https://app.gameportal.example/tools/a.html");
        // getNextStartedActivity returns the intent that open passed to startActivity on the
        // caller. Nothing is launched by it, so the test builds WebActivity from that intent
        // itself.
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
        WebActivity web = controller.get();
        WebView view = web.findViewById(R.id.wv_content);
        ShadowWebView shadow = Shadows.shadowOf(view);
        // The URL handed to open travels in the intent and is the last one the WebView loaded
        // during setup.
        assertEquals("https://app.gameportal.example/tools/a.html", shadow.getLastLoadedUrl());

        // a second page, then back: the first page again and the screen stays
        view.loadUrl("https://app.gameportal.example/tools/b.html");
        // Two entries, a then b, leave b as the current page with a behind it to return to.
        shadow.pushEntryToHistory("https://app.gameportal.example/tools/a.html");
        shadow.pushEntryToHistory("https://app.gameportal.example/tools/b.html");
        assertTrue(view.canGoBack());
        // Back with history left must step the view back instead of finishing. The goBack count of
        // 1 and isFinishing being false together prove it.
        web.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        // no history left: back closes the screen
        web.onBackPressed();
        // After one step back the shadow reports no earlier entry, so the second press takes the
        // finishing path.
        assertTrue(web.isFinishing());
    }
}
