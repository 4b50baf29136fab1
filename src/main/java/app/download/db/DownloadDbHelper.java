/*
 * Opens gamelist.db at schema version 4. On a fresh install it creates both tables with the full
 * current columns. An existing database at an older version is brought up to date step by step in
 * onUpgrade.
 */
package app.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDbHelper extends SQLiteOpenHelper {

    public DownloadDbHelper(Context context) {
        // Raising this version makes onUpgrade run for existing databases, so each new version
        // needs its own case there.
        super(context, "gamelist.db", null, 4);
    }

    //第一次使用数据库时调用该方法
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        //在这个方法里面， 去创建我们数据库中的表结构
        String sql = "CREATE TABLE IF NOT EXISTS gamelist (" +
                "`id` integer PRIMARY KEY AUTOINCREMENT, " +
                "`name` TEXT, " +
                "`img` TEXT, " +
                "`url` TEXT, " +
                "`filesize` TEXT, " +
                "`filetype` TEXT, " +
                "`downtype` INTEGER, " +
                "`progress` REAL, " +
                "`gameid` TEXT, " +
                "`type` TEXT, " +
                "`tags` TEXT, " +
                "`introduction` TEXT, " +
                "`android_version` TEXT, " +
                "`path` TEXT" +
                ");";
        // onCreate already builds the version-4 schema, so none of the upgrade steps run on a new
        // install.
        sqLiteDatabase.execSQL(sql);
        sql = "CREATE TABLE IF NOT EXISTS commentLike(" +
                "`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "`gameId` TEXT NOT NULL, " +
                "`commentId` TEXT NOT NULL" +
                ")";
        sqLiteDatabase.execSQL(sql);
    }

    //数据库版本更新
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        String sql;
        // The cases deliberately fall through with no break. A version-1 database therefore adds
        // progress, then the version-2 columns, then path and commentLike. A version-3 database
        // runs only the last step.
        switch (oldVersion) {
            case 1:
                sqLiteDatabase.execSQL("ALTER TABLE gamelist ADD COLUMN `progress` REAL");
            case 2:
                sqLiteDatabase.execSQL("ALTER TABLE gamelist ADD COLUMN `gameid` TEXT");
                sqLiteDatabase.execSQL("ALTER TABLE gamelist ADD COLUMN `type` TEXT");
                sqLiteDatabase.execSQL("ALTER TABLE gamelist ADD COLUMN `tags` TEXT");
                sqLiteDatabase.execSQL("ALTER TABLE gamelist ADD COLUMN `introduction` TEXT");
                sqLiteDatabase.execSQL("ALTER TABLE gamelist ADD COLUMN `android_version` TEXT");
            case 3:
                sqLiteDatabase.execSQL("ALTER TABLE gamelist ADD COLUMN `path` TEXT");
                // Same definition as in onCreate, and IF NOT EXISTS makes it harmless if the table
                // is already there; the two definitions must be kept in sync.
                sql = "CREATE TABLE IF NOT EXISTS commentLike(" +
                        "`id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "`gameId` TEXT NOT NULL, " +
                        "`commentId` TEXT NOT NULL" +
                        ")";
                sqLiteDatabase.execSQL(sql);
                break;
        }
    }
}
