/*
 * Searches the media store for package and archive files on a background thread and gives the
 * combined list to a callback on the main thread. doInBackground runs four queries (documents, an
 * extension pattern, MP4 video and MP3/OGG audio) on a three-thread pool. Each query builds items
 * through readDocuments, which keeps only paths ending in one of the listed extensions. Duplicates
 * are removed only within a single query, so a file returned by two queries appears twice in the
 * result.
 */
package app.file.scan;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileScanTask extends AsyncTask<Void, Void, List<DocumentItem>> {

    public final Context context;
    public final ScanCallback<DocumentItem> callback;
    public List<Runnable> queries = new ArrayList<Runnable>();
    public final String[] projection = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.TITLE
    };
    /**
     * Refers to the same array as projection.
     */
    public final String columns[] = projection;

    public static ArrayList queryTypeFor(FileScanTask task, int type) {
        return task.queryByType(type);
    }
    /**
     * matchExtension compares these suffixes case-sensitively, so "GAME.APK" does not match.
     */
    public String[] extensions = {".xapk", ".apk", ".zip",".obb",".apkm" ,".apks", ".apkb"};

    @Override
    public List<DocumentItem> doInBackground(Void... params) {

        // 多个线程同时写入结果列表
        final List<DocumentItem> arrayList = Collections.synchronizedList(new ArrayList<>());
        // Builds one runnable for each query type 0 to 3 handled in queryByType.
        for (int i = 0; i < 4; i++) {
            final int type = i;
            queries.add(new Runnable() {
                @Override
                public void run() {
                    arrayList.addAll(FileScanTask.queryTypeFor(FileScanTask.this, type));
                }
            });
        }

        // Three threads for four queries, so one query waits for a free thread.
        final ExecutorService exec = Executors.newFixedThreadPool(3);
        //你可以在下一行代码上打断点测试
        for (Runnable run : queries) {
            exec.execute(run);
        }
        exec.shutdown();
        // Polls until every query has finished, so the returned list is complete.
        while (true) {
            if (exec.isTerminated()) {
                break;
            }
        }
        return arrayList;
    }

    /**
     * Example: "/sdcard/Download/game.xapk" returns "xapk" without the dot. A path with no listed
     * suffix returns null, which makes readDocuments skip the row.
     */
    public String matchExtension(String[] extensions, String uri) {
        for (String ext : extensions) {
            if (uri.endsWith(ext)) {
                return ext.substring(1);
            }
        }
        return null;
    }

    public final ArrayList<DocumentItem> queryByType(int type) {
        Uri uri = MediaStore.Files.getContentUri("external");
        String selection = null;
        String[] selectionArgs = null;

        switch (type) {
            // Selects by document MIME types, but readDocuments still drops any row whose path
            // lacks a listed extension.
            case 0:
                uri = MediaStore.Files.getContentUri("external");
                selection = MediaStore.Files.FileColumns.MIME_TYPE + " = ? " +
                        "or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? " +
                        "or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? " +
                        "or " + MediaStore.Files.FileColumns.MIME_TYPE + " = ? ";
                selectionArgs = new String[]{"text/html",
                        "application/msword",
                        "application/pdf",
                        "text/plain"};
                break;
            case 1:
                uri = MediaStore.Files.getContentUri("external");
                String storagePath = Environment.getExternalStorageDirectory()+"";
                String androidDir = storagePath + "/Android";
                String qqDir = androidDir + "/data/com.tencent.mobileqq/Tencent/QQfile_recv";

                // Matches the listed file endings on the full path. It excludes everything under
                // <storage>/Android/ except files under the QQ receive folder.
                selection = "((_data LIKE '%.xls' or _data LIKE '%.docx' " +
                        "or _data LIKE '%.apk' or _data LIKE '%.xapk' or _data LIKE '%.apkm' or _data LIKE '%.apkb' or _data LIKE '%.apks' or " +
                        "_data LIKE '%.xlsx' or _data LIKE '%.obb' or " +
                        "_data LIKE '%.zip' or _data LIKE '%.rar') and " +
                        "(" +
                        "_data NOT LIKE '" + androidDir + "/%'" +
                        " or " +
                        "_data LIKE '" + qqDir + "/%'" +
                        ")" +
                        ")";
                break;
            case 2:
                // The video and audio queries use their own content URIs but the same Files column
                // names in the projection.
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                selection = MediaStore.Files.FileColumns.MIME_TYPE + " = ?";
                selectionArgs = new String[]{"video/mp4"};
                break;
            case 3:
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                selection = MediaStore.Files.FileColumns.MIME_TYPE + " = ? or " +
                        MediaStore.Files.FileColumns.MIME_TYPE + " = ?";
                selectionArgs = new String[]{"audio/mpeg", "audio/ogg"};
                break;
        }

        ArrayList<DocumentItem> documents=new ArrayList<>();

        // Newest files come first. A null cursor leaves the list empty instead of failing.
        final Cursor cursor = context.getContentResolver().query(uri, columns, selection, selectionArgs, "date_added DESC");
        if (cursor != null){
            documents = readDocuments(cursor);
            cursor.close();
        }

        return documents;
    }

    public final ArrayList<DocumentItem> readDocuments(Cursor cursor) {
        ArrayList<DocumentItem> documentItems = new ArrayList<>();
        String name;
        String path;
        String extension = null;
        while (cursor.moveToNext()) {
            // getColumnIndexOrThrow throws if a column is missing from the projection.
            int imageId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
            path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
            name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.TITLE));
            // A null path or a path with no matching extension skips the row.
            extension = path == null ? null : matchExtension(extensions, path);
            if (path != null && extension != null) {
                final DocumentItem doc = new DocumentItem(imageId, name, path);
                doc.setExtension(extension);

                String mime = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
                // A null or empty MIME type is stored as "", so kept items never have a null
                // mimeType.
                if (mime != null && !TextUtils.isEmpty(mime)) {
                    doc.setMimeType(mime);
                }else{
                    doc.setMimeType("");
                }

                // "_size" is the same column as SIZE in the projection. It is read as text.
                doc.setSize(cursor.getString(cursor.getColumnIndexOrThrow("_size")));
                // contains uses DocumentItem.equals, which compares paths, so a path repeated
                // within one query is kept once. The check is a linear scan for each row.
                if (!documentItems.contains(doc)) {
                    documentItems.add(doc);
                }
            }
        }
        return documentItems;
    }

    @Override
    public void onPostExecute(List<DocumentItem> arrayList) {
        super.onPostExecute(arrayList);

        // With no callback, the scan result is discarded.
        if (this.callback != null) {
            this.callback.onScanned(arrayList);
        }
    }

    public FileScanTask(Context context, ScanCallback<DocumentItem> scanCallback) {
        this.context = context;
        this.callback = scanCallback;
    }
    public interface ScanCallback<D> {
        void onScanned(List<DocumentItem> data);
    }
}
