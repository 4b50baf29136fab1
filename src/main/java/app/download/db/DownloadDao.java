/*
 * Stores download records in the gamelist table and comment likes in the commentLike table, both
 * through DownloadDbHelper. init must run once with a Context before getInstance returns anything
 * but null. Inserts, updates, deletes and queryDownloads are queued and return at once.
 * queryDownloads hands its list to a ResultCallback on the main executor, while queryCommentLikes
 * reads on the caller's thread. Every operation writes its database handle into the one shared
 * database field.
 */
package app.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.concurrent.TaskExecutors;

import com.jaldevex.install.data.CommentLikeData;
import com.jaldevex.install.data.DownloadData;

import java.util.ArrayList;
import java.util.List;

/**
 * Every operation except queryCommentLikes runs on the IO pool. Each one takes a reference to the
 * helper's database and closes only that reference, so the connection stays open for the others.
 */
public class DownloadDao {
    /**
     * Reassigned at the start of every operation, including ones running at the same time on the
     * IO pool, so it holds whichever handle was fetched last.
     */
    public SQLiteDatabase database;
    public final DownloadDbHelper helper;
    public static DownloadDao instance;

    public DownloadDao(Context context) {
        helper = new DownloadDbHelper(context);
    }

    public static DownloadDao getInstance() {
        // Returns null until init has been called.
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            synchronized (DownloadDao.class) {
                if (instance == null) {
                    instance = new DownloadDao(context);
                }
            }
        }
    }

    /**
     * Runs asynchronously. The row's id comes from AUTOINCREMENT and is written back to record.id.
     */
    public void insertDownload(DownloadData record) {
        // 插入数据
        TaskExecutors.getInstance().getIoPool().execute(() -> {
            database = helper.getWritableDatabase();
            database.acquireReference();
            ContentValues values = new ContentValues();
            // Java fields map to differently named columns: downurl goes to url, fdownprogress to
            // progress and filepath to path. The introduction column is never set here, so it
            // stays NULL.
            values.put("name", record.name);
            values.put("img", record.img);
            values.put("url", record.downurl);
            values.put("filesize", record.filesize);
            values.put("filetype", record.filetype);
            values.put("downtype", record.downtype);
            values.put("progress", record.fdownprogress);
            values.put("gameid", record.gameid);
            values.put("type", record.type);
            values.put("tags", record.tags);
            values.put("android_version", record.android_version);
            values.put("path", record.filepath);
            // insert returns -1 on failure, so record.id becomes -1. Because this runs on the
            // pool, record.id still holds its old value when insertDownload returns.
            record.id = (int) database.insert("gamelist", null, values); // 插入行
            // 执行完毕后关闭数据库
            if (database.isOpen()) {
                database.close();
            }
        });
    }

    public void deleteDownload(Integer id) {
        TaskExecutors.getInstance().getIoPool().execute(() -> {
            database = helper.getWritableDatabase();
            database.acquireReference();
            // Matches by row id; an id with no row deletes nothing.
            database.delete("gamelist", "id= ? ", new String[]{String.valueOf(id)});
            // 执行完毕后关闭数据库
            if (database.isOpen()) {
                database.close();
            }
        });
    }

    public void queryDownloads(ResultCallback<List<DownloadData>> callback) {
        TaskExecutors.getInstance().getIoPool().execute(() -> {
            database = helper.getWritableDatabase();
            database.acquireReference();
            // Results come back in ascending id order, which is insertion order because id is
            // AUTOINCREMENT. Cursor indexes follow this projection array, so a column added here
            // must also be read at the matching index below.
            Cursor dbCursor = database.query(
                    "gamelist",
                    new String[]{"id", "name", "img", "url", "filesize", "filetype", "downtype", "progress", "gameid", "type", "tags", "android_version", "path"},
                    null,
                    null,
                    null,
                    null,
                    "id asc"
            );

            List<DownloadData> records = new ArrayList<>();

            while (dbCursor.moveToNext()) {
                DownloadData record = new DownloadData();
                record.id = dbCursor.getInt(0);
                record.name = dbCursor.getString(1);
                record.img = dbCursor.getString(2);
                record.downurl = dbCursor.getString(3);
                record.filesize = dbCursor.getString(4);
                record.filetype = dbCursor.getString(5);
                record.downtype = dbCursor.getInt(6);
                record.fdownprogress = dbCursor.getFloat(7);
                record.gameid = dbCursor.getString(8);
                record.type = dbCursor.getString(9);
                record.tags = dbCursor.getString(10);
                record.android_version = dbCursor.getString(11);
                record.filepath = dbCursor.getString(12);

                records.add(record);
            }
            if (!dbCursor.isClosed()) {
                dbCursor.close();
            }
            if (database.isOpen()) {
                database.close();
            }
            // Runs after the cursor and the database reference are closed. An empty table gives an
            // empty list, never null.
            TaskExecutors.getInstance().getMainExecutor().execute(() -> callback.onResult(records));
        });
    }

    public interface ResultCallback<T> {
        void onResult(T result);
    }

    public void insertCommentLike(CommentLikeData commentLikeData) {
        TaskExecutors.getInstance().getIoPool().execute(() -> {
            database = helper.getWritableDatabase();
            database.acquireReference();
            ContentValues values = new ContentValues();
            values.put("gameId", commentLikeData.getGameId());
            values.put("commentId", commentLikeData.getCommentId());
            database.insert("commentLike", null, values);
            if (database.isOpen()) {
                database.close();
            }
        });
    }

    /**
     * Blocks the calling thread while reading. It returns an empty list when no likes are stored.
     */
    public List<CommentLikeData> queryCommentLikes() {
        database = helper.getWritableDatabase();
        database.acquireReference();
        Cursor dbCursor = database.query(
                "commentLike",
                new String[]{"id", "gameId", "commentId"},
                null, null, null, null, null
        );
        List<CommentLikeData> commentLikeDataList = new ArrayList<>();
        while (dbCursor.moveToNext()) {
            // Constructor arguments follow the projection order: id, gameId, commentId.
            CommentLikeData data = new CommentLikeData(
                    dbCursor.getInt(0),
                    dbCursor.getString(1),
                    dbCursor.getString(2)
            );
            commentLikeDataList.add(data);
        }
        if (!dbCursor.isClosed()) {
            dbCursor.close();
        }
        if (database.isOpen()) {
            database.close();
        }
        return commentLikeDataList;
    }

    /**
     * Overwrites every mapped column of the row whose id is the separate id argument; record.id is
     * not used to find the row.
     */
    public void updateDownload(DownloadData record, Integer id) {
        // 修改数据
        TaskExecutors.getInstance().getIoPool().execute(() -> {
            database = helper.getWritableDatabase();
            database.acquireReference();
            ContentValues values = new ContentValues(); //实际上这个对象存放的是键值对的映射 Map<String, Object> value
            values.put("name", record.name);
            values.put("img", record.img);
            values.put("url", record.downurl);
            values.put("filesize", record.filesize);
            values.put("filetype", record.filetype);
            values.put("downtype", record.downtype);
            values.put("progress", record.fdownprogress);
            values.put("gameid", record.gameid);
            values.put("type", record.type);
            values.put("tags", record.tags);
            values.put("android_version", record.android_version);
            values.put("path", record.filepath);
            // If no row has that id, nothing is updated and no row is inserted.
            database.update("gamelist", values, "id=?", new String[]{String.valueOf(id)});
            if (database.isOpen()) {
                database.close();
            }
        });
    }
}
