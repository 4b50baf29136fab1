package com.jaldevex.install;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardevel.tool.R;
import com.jaldevex.install.ui.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The app's start command (README "Start the app"): Robolectric, as the app's host, starts the activity that the
 * manifest names as launcher, with the stub server answering the app's hosts. The splash hands over to
 * MainActivity; the first-run privacy dialog is agreed to; then each of the four tabs is picked through the
 * bottom navigation, a screenshot of it is written to target/start/tab-N.png and the texts it shows are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * In bottom-navigation order, so index N is tab N in the screenshot names.
     */
    private static final int[] TAB_TEXTS = {R.id.nav_tv_home, R.id.nav_tv_install, R.id.nav_tv_discover, R.id.nav_tv_mine};

    @BeforeClass
    public static void startServer() {
        StubServer.ensureStarted();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Output goes under the working directory's target/start, so the files remain after the
        // run.
        File out = new File(System.getProperty("user.dir"), "target/start");
        out.mkdirs();

        // The host starts the launcher activity of the manifest.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: " + launch.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(launcher, launch).setup();
        settle(500);
        // Robolectric records the splash's handover instead of starting it, so MainActivity is
        // built below from that intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("splash handed over to: " + (next == null ? null : next.getComponent().getClassName()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Polls up to 40 × 100 ms and stops as soon as any dialog exists. If none appears, the
        // agree step is skipped.
        for (int i = 0; i < 40 && ShadowDialog.getLatestDialog() == null; i++) {
            settle(100);
        }
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            View dialogView = privacy.getWindow().getDecorView();
            System.out.println("== privacy dialog ==");
            printTexts(dialogView);
            screenshot(dialogView, new File(out, "privacy.png"));
            // Agreeing closes the dialog, so it does not cover the tabs in the screenshots.
            dialogView.findViewById(R.id.buttonPositive).performClick();
            System.out.println("-> 同意");
        }

        for (int tab = 0; tab < 4; tab++) {
            main.findViewById(TAB_TEXTS[tab]).performClick();
            // The first tab gets 4 s and the others 2.5 s, for network, database and images to
            // come back.
            settle(tab == 0 ? 4000 : 2500);
            View decor = main.getWindow().getDecorView();
            File png = new File(out, "tab-" + tab + ".png");
            screenshot(decor, png);
            System.out.println("== tab " + tab + " " + ((TextView) main.findViewById(TAB_TEXTS[tab])).getText()
                    + " (" + png.getPath() + ") ==");
            printTexts(main.findViewById(R.id.main_container));
        }
    }

    /** Runs the main looper while the app's background work (network, database, images) comes back. */
    private static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // A do-while, so the looper runs at least once even for 0 ms. The final idle() runs
        // whatever is due at the end.
        do {
            // The main looper's clock goes on with the real time, so the app's delayed work runs too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void screenshot(View view, File file) throws Exception {
        int w = view.getRootView().getResources().getDisplayMetrics().widthPixels;
        int h = view.getRootView().getResources().getDisplayMetrics().heightPixels;
        // The activity's window is laid out again at the screen's size, so content that arrived late is placed.
        if (view.getWidth() == 0 || view.getHeight() == 0 || view.getWidth() == w) {
            view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, w, h);
        }
        // The sizes are non-zero here, as createBitmap requires.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
    }

    private static void printTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        for (String t : texts) {
            System.out.println("  " + t);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view's subtree is skipped, so only texts on screen are printed.
        if (view == null || !view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                // Blank texts are dropped, and newlines are flattened so each text prints on one
                // line.
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
