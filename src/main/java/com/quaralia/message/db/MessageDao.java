/*
 * Static, synchronized access to the Frame_Message table in the per-user database from
 * MessageDbHelper. Reads map columns by position into MessageBean and parse the PushInfo JSON with
 * Gson. saveAll replaces the whole table in one transaction, while the update and delete methods
 * act on every row sharing a TypeId. The methods are all synchronized static and so share the
 * class lock, which means calls from different threads run one at a time.
 */
package com.quaralia.message.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quaralia.message.bean.MessageBean;
import com.quaralia.message.bean.PushInfoBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知Dao.
 */
public class MessageDao {

    /**
     * Returns every row with pinned ones first, then newest first; both sort columns are TEXT, so
     * the ordering is by string comparison.
     */
    public synchronized static List<MessageBean> queryAll() {
        MessageDbHelper dbHelper = MessageDbHelper.getInstance();

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "select MessageId,TypeId,TypeName,ModuleId,PushInfo,Sendtime,FromUsername,IsTop,Tips,IsNotify FROM Frame_Message Order By IsTop Desc, Sendtime Desc";
        // The indices below follow the order of this select list, so changing the list means
        // changing every index.
        Cursor cursor = db.rawQuery(sql, null);

        List<MessageBean> list = new ArrayList<MessageBean>();
        while (cursor.moveToNext()) {
            MessageBean info = new MessageBean();
            info.messageguid = cursor.getString(0);
            // A null TypeId becomes an empty string.
            info.typeid = cursor.getString(1) == null ? "" : cursor.getString(1);
            info.typename = cursor.getString(2);
            info.moduleguid = cursor.getString(3);

            String pushInfoStr = cursor.getString(4);
            // An empty or null PushInfo leaves pushinfo unset, while malformed JSON makes Gson
            // throw and aborts the whole query.
            if (!TextUtils.isEmpty(pushInfoStr)) {
                Gson gson = new Gson();
                PushInfoBean pushInfoBean = gson.fromJson(pushInfoStr, PushInfoBean.class);
                info.pushinfo = pushInfoBean;
            }

            info.sendtime = cursor.getString(5);
            info.fromusername = cursor.getString(6);
            info.istop = cursor.getInt(7);
            if (!TextUtils.isEmpty(cursor.getString(7))) {
                info.istop = cursor.getInt(7);
            }
            // Tips and IsNotify are set only when the column text is non-empty, so null columns
            // keep the bean's defaults.
            if (!TextUtils.isEmpty(cursor.getString(8))) {
                info.tips = cursor.getInt(8);
            }
            if (!TextUtils.isEmpty(cursor.getString(9))) {
                info.isenable = cursor.getInt(9);
            }
            list.add(info);
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the number of rows inserted; a null list returns 0 without touching the table, and
     * an empty list clears the table and returns 0.
     */
    public synchronized static int saveAll(List<MessageBean> list) {
        int result = 0;
        if (list == null) {
            return result;
        }
        // 获取数据库连接
        MessageDbHelper dbHelper = MessageDbHelper.getInstance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The delete and the inserts commit together; if anything throws, endTransaction runs
        // without success and the old rows are kept.
        db.beginTransaction();
        try {
        db.delete("Frame_Message", null, null);
        for (MessageBean info : list) {
            long rowId = db.insert("Frame_Message", null, info.toContentValues());
            // insert returns -1 on failure instead of throwing, so failed rows are only left out
            // of the count while the rest still commit.
            if (rowId > -1) {
                result++;
            }
        }

        db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    public synchronized static int deleteByType(String typeId) {
        int result;
        // 获取数据库连接
        MessageDbHelper dbHelper = MessageDbHelper.getInstance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Returns the number of rows removed; typeId must be non-null, because SQLiteDatabase
        // rejects null bind arguments.
        result = db.delete("Frame_Message", "TypeId=?", new String[]{typeId});
        return result;
    }

    public synchronized static int updateTop(String typeId, String istop) {
        int result;
        // 获取数据库连接
        MessageDbHelper dbHelper = MessageDbHelper.getInstance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("IsTop", istop);
        // The string is stored as given; the query methods read IsTop with getInt, so a
        // non-numeric value reads back as 0.
        result = db.update("Frame_Message", values, "TypeId=?", new String[]{typeId});
        return result;
    }

    public synchronized static int updateNotify(String typeId, String isenable) {
        int result;
        // 获取数据库连接
        MessageDbHelper dbHelper = MessageDbHelper.getInstance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("IsNotify", isenable);
        result = db.update("Frame_Message", values, "TypeId=?", new String[]{typeId});
        return result;
    }

    public synchronized static int updateTopAndNotify(String typeId, int istop, int isenable) {
        int result;
        // 获取数据库连接
        MessageDbHelper dbHelper = MessageDbHelper.getInstance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("IsNotify", isenable);
        values.put("IsTop", istop);
        // The ints go into TEXT columns and are stored as text, e.g. 1 becomes "1", the same form
        // the string-based updates write.
        result = db.update("Frame_Message", values, "TypeId=?", new String[]{typeId});
        return result;
    }

    /**
     * Returns the first matching row, or null when none matches; there is no ORDER BY, so which of
     * several matching rows is returned is not defined.
     */
    public synchronized static MessageBean queryByType(String typeId) {
        MessageDbHelper dbHelper = MessageDbHelper.getInstance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String sql = "select MessageId,TypeId,TypeName,ModuleId,PushInfo,Sendtime,FromUsername,IsTop,Tips,IsNotify FROM Frame_Message Where TypeId=?";
        Cursor cursor = db.rawQuery(sql, new String[]{typeId});

        MessageBean info = null;
        if (cursor.moveToNext()) {
            info = new MessageBean();
            info.messageguid = cursor.getString(0);
            info.typeid = cursor.getString(1) == null ? "" : cursor.getString(1);
            info.typename = cursor.getString(2);
            info.moduleguid = cursor.getString(3);

            String pushInfoStr = cursor.getString(4);
            if (!TextUtils.isEmpty(pushInfoStr)) {
                Gson gson = new Gson();
                PushInfoBean pushInfoBean = gson.fromJson(pushInfoStr, PushInfoBean.class);
                info.pushinfo = pushInfoBean;
            }

            info.sendtime = cursor.getString(5);
            info.fromusername = cursor.getString(6);
            info.istop = cursor.getInt(7);
            if (!TextUtils.isEmpty(cursor.getString(7))) {
                info.istop = cursor.getInt(7);
            }
            if (!TextUtils.isEmpty(cursor.getString(8))) {
                info.tips = cursor.getInt(8);
            }
            if (!TextUtils.isEmpty(cursor.getString(9))) {
                info.isenable = cursor.getInt(9);
            }
        }
        cursor.close();
        return info;
    }
}
