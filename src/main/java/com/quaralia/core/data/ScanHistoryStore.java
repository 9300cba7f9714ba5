/*
 * Stores history strings per type in one SQLite table, held as a lazily created singleton.
 * addRecord first deletes any row with the same type and content and then inserts a new one. The
 * id is autoincrement, so the new row has the highest id. getRecords orders by id descending,
 * which puts the newest first with no duplicates. All static methods are synchronized on the
 * class, so they do not interleave.
 */
package com.quaralia.core.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quaralia.core.application.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地历史记录（扫码结果、各类搜索关键词），按类型分开保存，最新的在前，同类型内不重复
 */
public class ScanHistoryStore extends SQLiteOpenHelper {

    private static final String TABLE = "history";
    private static ScanHistoryStore instance;

    private ScanHistoryStore() {
        super(AppContext.getContext(), "frm_history.db", null, 1);
    }

    private static synchronized ScanHistoryStore getInstance() {
        if (instance == null) {
            instance = new ScanHistoryStore();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The time column is filled on insert, but ordering relies on id.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, content TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 保存一条记录，已有相同内容时移到最前
     */
    public static synchronized void addRecord(String text, String type) {
        SQLiteDatabase db = getInstance().getWritableDatabase();
        // For example, adding "a", "b", then "a" again for one type leaves two rows, and
        // getRecords returns "a", "b".
        db.delete(TABLE, "type=? AND content=?", new String[]{type, text});
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("content", text);
        values.put("time", System.currentTimeMillis());
        db.insert(TABLE, null, values);
    }

    /**
     * @return 该类型的记录，最新的在前
     */
    public static synchronized List<String> getRecords(String type) {
        List<String> records = new ArrayList<>();
        Cursor cursor = getInstance().getReadableDatabase().query(TABLE, new String[]{"content"}, "type=?",
                new String[]{type}, null, null, "id DESC");
        try {
            while (cursor.moveToNext()) {
                // The cursor is closed in finally even if reading throws.
                records.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    /**
     * 删除一条记录
     */
    public static synchronized long deleteRecord(String text, String type) {
        // Returns the number of rows deleted, 0 when there is no such record. Since addRecord is
        // the only insert and removes duplicates first, at most one row matches.
        return getInstance().getWritableDatabase().delete(TABLE, "type=? AND content=?", new String[]{type, text});
    }

    /**
     * 清空该类型的记录
     *
     * @return 删除的条数
     */
    public static synchronized long deleteRecords(String type) {
        return getInstance().getWritableDatabase().delete(TABLE, "type=?", new String[]{type});
    }
}
