/*
 * Per-user singleton SQLiteOpenHelper: the database file name contains the login id, so each user
 * gets a separate message database. closeInstance closes the helper and clears the cached id, so
 * the next getInstance opens the database of whoever is logged in then.
 */
package com.quaralia.message.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.util.misc.UserSession;

public class MessageDbHelper extends SQLiteOpenHelper {
    private static MessageDbHelper instance;
    /**
     * closeInstance resets this to null, which TextUtils.isEmpty treats as empty, so the id is
     * read again from the session.
     */
    private static String loginId = "";

    public static MessageDbHelper getInstance() {
        if (instance == null) {
            synchronized (MessageDbHelper.class) {
                // Checked again inside the lock so that threads racing past the first check still
                // create only one helper.
                if (instance == null) {
                    if (TextUtils.isEmpty(loginId)) {
                        loginId = UserSession.getInstance().getUserInfo().optString("loginid");
                    }
                    if (TextUtils.isEmpty(loginId)) {
                        Log.e("MessageDbOpenHelper", "用户名获取失败，私有数据库初始化失败!如果想要共享私有数据库请先调用sharePersonalDb().");
                        // Returns null without caching anything, so a later call retries once a
                        // login id is available.
                        return null;
                    }
                    instance = new MessageDbHelper(AppContext.getContext(), loginId);
                }
            }
        }
        return instance;
    }

    /**
     * 关闭实例.
     */
    public static void closeInstance() {
        if (instance != null) {
            instance.close();
            loginId = null;
            instance = null;
        }
    }

    private MessageDbHelper(Context context, String username) {
        // Version 1; the file name is the fixed prefix followed by the login id, e.g. login id u01
        // gives the prefix plus u01.
        super(context, "epointV7message_" + username, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IsTop, Tips and IsNotify are declared TEXT even though MessageDao reads them with
        // getInt.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS Frame_Message (RowId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,MessageId TEXT,TypeId TEXT,TypeName TEXT,ModuleId TEXT,PushInfo TEXT,Sendtime TEXT,FromUsername TEXT,IsTop TEXT,Tips TEXT,IsShow TEXT,IsNotify TEXT,TopTime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because the create statement uses IF NOT EXISTS, an upgrade leaves an existing table and
        // its rows unchanged.
        onCreate(db);
    }
}
