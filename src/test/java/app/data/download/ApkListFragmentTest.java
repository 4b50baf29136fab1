/*
 * A Robolectric test that stands up an in-memory SQLite provider under the "media" authority,
 * writes five 2 KiB files into Download with one row each, and then drives GameInstallActivity's
 * list. It checks that the default view shows only the .apk rows in name order and that the
 * name-sort control reverses that order. It checks that the type panel switches the list to the
 * xapk and apks rows, and that a recreate leaves exactly one ApkListFragment. waitForTitles polls
 * the adapter because the list may not be filled yet when a click returns.
 */
package app.data.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.gardevel.tool.R;
import com.jaldevex.install.ui.install.GameInstallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.list.AppListAdapter;

/** The install tab lists the packages the media scan found, of the type chosen in its type panel, sorted by name. */
@RunWith(RobolectricTestRunner.class)
public class ApkListFragmentTest {

    /** MediaStore's files table in SQLite; every query runs with the caller's own selection. */
    public static class MediaFiles extends ContentProvider {
        /**
         * An in-memory database created in onCreate and shared by query and insert. It lives only
         * as long as this provider instance.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Columns carry MediaStore's names. _size is TEXT here, and the test stores "2048" as
            // a string.
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT, _size TEXT, title TEXT, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored, so every query hits the one files table with the caller's
            // projection, selection, args and sort order passed straight through.
            return db.query("files", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any uri.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is deleted, and the count is always 0.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Nothing is updated, and the count is always 0.
            return 0;
        }
    }

    @Test
    public void scannedFilesAreListedAndFilteredByType() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        MediaFiles media = Robolectric.buildContentProvider(MediaFiles.class).create(info).get();
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        // Two .apk files, one .apks, one .xapk and one .obb. Each title differs from its file
        // name, and the assertions compare titles, so the list is checked on the title column.
        String[][] files = {{"delta.apk", "Delta"}, {"alpha.apk", "Alpha"}, {"beta.apks", "Beta"}, {"gamma.xapk", "Gamma"},
                {"main.3.com.demo.game.obb", "main.3.com.demo.game"}};
        for (String[] f : files) {
            File file = new File(dir, f[0]);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // 2048 zero bytes, matching the _size value stored in the row.
                out.write(new byte[2048]);
            }
            ContentValues row = new ContentValues();
            row.put("_data", file.getAbsolutePath());
            row.put("mime_type", "application/octet-stream");
            row.put("_size", "2048");
            row.put("title", f[1]);
            row.put("date_added", 1);
            media.insert(Uri.parse("content://media/external/file"), row);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so the permission is already in place when setup
        // runs.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        org.robolectric.android.controller.ActivityController<GameInstallActivity> controller =
                Robolectric.buildActivity(GameInstallActivity.class).setup();
        GameInstallActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.xrv_game_list);
        // The default view shows only the two .apk rows, ascending: Alpha comes before Delta even
        // though Delta was inserted first.
        assertEquals(Arrays.asList("Alpha", "Delta"), waitForTitles(list, 2));
        activity.findViewById(R.id.ll_sort_by_name).performClick();
        // One click on the name-sort control reverses the order to descending.
        assertEquals(Arrays.asList("Delta", "Alpha"), waitForTitles(list, 2));

        activity.findViewById(R.id.ll_select_type).performClick();
        // The type panel is opened first, then a radio button picks the type, and the list is
        // replaced by the matching rows only.
        activity.findViewById(R.id.rb_xapk).performClick();
        assertEquals(Arrays.asList("Gamma"), waitForTitles(list, 1));

        activity.findViewById(R.id.ll_select_type).performClick();
        activity.findViewById(R.id.rb_apks).performClick();
        assertEquals(Arrays.asList("Beta"), waitForTitles(list, 1));

        // a rotation keeps the one restored list
        controller.recreate();
        // After recreate, exactly one ApkListFragment instance is attached, not a restored one
        // plus a new one.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ApkListFragment).count());
    }

    private static List<String> waitForTitles(RecyclerView list, int count) throws InterruptedException {
        // A 10-second real-time deadline for the list to reach the expected size.
        long end = System.currentTimeMillis() + 10000;
        List<String> titles = new ArrayList<>();
        do {
            // idleFor runs posted main-thread work over 50 ms of virtual time. The Thread.sleep
            // below gives other threads real time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            titles.clear();
            for (AppListAdapter.AppItem item : ((AppListAdapter) list.getAdapter()).getItems()) {
                titles.add(item.title);
            }
            // Returns as soon as the size matches. On timeout it returns the last list it saw, so
            // the caller's assertEquals shows what the list actually held.
            if (titles.size() == count) break;
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        return titles;
    }
}
