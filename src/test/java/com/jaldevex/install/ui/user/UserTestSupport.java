/*
 * Helpers shared by the user tests: a polling wait that runs the main looper, and typing and
 * clicking by view id.
 */
package com.jaldevex.install.ui.user;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** What the user- and gift-screen tests share: waiting for a screen's network answer while the main looper runs. */
public final class UserTestSupport {

    private UserTestSupport() {
    }

    /**
     * Polls for up to 15 seconds, idling the main looper and sleeping 20 ms each round. On timeout
     * it fails with the given description.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes an assertion failure, so callers need no checked exception.
                throw new AssertionError(e);
            }
        }
        // A last idle after the condition holds runs work posted alongside the answer, such as a
        // toast or a finish.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sets the text directly without key events. The id must belong to a TextView or a subclass of
     * it.
     */
    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Idling here means work posted by the click has run by the time click returns.
        ShadowLooper.idleMainLooper();
    }
}
