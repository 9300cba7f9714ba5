/*
 * Keeps string settings as key-value pairs in a one-table SQLite database, held as a lazily
 * created singleton built on the application context. key is the primary key, so put replaces any
 * existing row for that key. get returns null when no row matches, and each accessor is
 * synchronized on the instance.
 */
package com.quaralia.core.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quaralia.core.application.AppContext;

/**
 * 配置项数据库（key-value）
 */
public class ConfigDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "config";
    private static ConfigDatabase instance;

    private ConfigDatabase() {
        super(AppContext.getContext(), "frm_config.db", null, 1);
    }

    public static synchronized ConfigDatabase getInstance() {
        if (instance == null) {
            instance = new ConfigDatabase();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key on key is what lets put overwrite through CONFLICT_REPLACE.
        db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized String get(String key) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"value"}, "key=?", new String[]{key}, null, null, null);
        try {
            // Reads the first matching row only, and the cursor is closed in finally.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public synchronized void put(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void remove(String key) {
        getWritableDatabase().delete(TABLE, "key=?", new String[]{key});
    }

    public synchronized void clear() {
        // A null where clause deletes every row.
        getWritableDatabase().delete(TABLE, null, null);
    }
}
