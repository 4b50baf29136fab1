/*
 * Keeps the emulator game list in a one-table SQLite database through SQLiteOpenHelper, with one
 * instance per process. init builds that instance once from the application context, and
 * getInstance returns null until init has run. saveGame writes or overwrites a row by id,
 * getAllGames reads all rows newest first, and deleteGame removes one row by id.
 */
package lib.app.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaldevex.install.data.EmulatorGameItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's emulator games (SQLite "emulator_games.db", table "emulator_game"), one row per game
 * id with the fields of EmulatorGameItemData, including the path of the downloaded ROM. The
 * application calls init once; getInstance then returns the store.
 */
public class EmulatorGameStore extends SQLiteOpenHelper {

    private static final String TABLE = "emulator_game";
    /**
     * Set once by init and read by getInstance. Because init is synchronized, two threads cannot
     * each build a helper.
     */
    private static EmulatorGameStore instance;

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new EmulatorGameStore(context.getApplicationContext());
        }
    }

    public static EmulatorGameStore getInstance() {
        return instance;
    }

    private EmulatorGameStore(Context context) {
        super(context, "emulator_games.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. The replace in saveGame depends on id
        // being the primary key.
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, icon TEXT, name TEXT, type TEXT,"
                + " size INTEGER, download_url TEXT, content TEXT, file_path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds the game, or replaces the row of the same id. */
    public void saveGame(EmulatorGameItemData game) {
        ContentValues values = new ContentValues();
        values.put("id", game.getId());
        values.put("icon", game.getIcon());
        values.put("name", game.getName());
        values.put("type", game.getType());
        values.put("size", game.getSize());
        values.put("download_url", game.getDownloadUrl());
        values.put("content", game.getContent());
        values.put("file_path", game.getFilePath());
        // CONFLICT_REPLACE deletes the old row with the same id and inserts the new one. The game
        // therefore gets a new rowid and moves to the top of getAllGames.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<EmulatorGameItemData> getAllGames() {
        List<EmulatorGameItemData> games = new ArrayList<>();
        // try-with-resources closes the cursor even when a read throws. Columns are read by
        // position, in the order the SELECT lists them.
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT id, icon, name, type, size, download_url, content, file_path FROM " + TABLE + " ORDER BY rowid DESC",
                null)) {
            while (cursor.moveToNext()) {
                // A null icon or name becomes an empty string; the other text fields may stay
                // null.
                games.add(new EmulatorGameItemData(cursor.getString(0), nonNull(cursor.getString(1)),
                        nonNull(cursor.getString(2)), cursor.getString(3), cursor.getLong(4), cursor.getString(5),
                        cursor.getString(6), cursor.getString(7)));
            }
        }
        // An empty table gives an empty list, never null.
        return games;
    }

    public void deleteGame(String id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{id});
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
