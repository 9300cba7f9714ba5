/*
 * Opens one SQLite database per login id, created lazily as a single shared instance that
 * ModuleDao reaches through getInstance. The id comes from the user session unless useSharedDb has
 * set it first. releaseInstance closes the database and clears the id, so the next getInstance
 * rebuilds it. onCreate creates the two module tables, and an optional DatabaseCallback can add
 * its own work to creation and upgrade.
 */
package com.quaralia.app.module;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.quaralia.core.application.AppContext;
import com.quaralia.core.db.DatabaseCallback;
import com.quaralia.core.util.misc.UserSession;

public class ModuleDbHelper extends SQLiteOpenHelper {
    private static ModuleDbHelper instance = null;
    /**
     * The login id becomes part of the database file name; an empty value makes getInstance read
     * it from the session.
     */
    private static String loginId = "";
    private static DatabaseCallback listener;
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on databases created with a lower
     * one.
     */
    public static int version = 2;

    /**
     * 获取指定用户的数据库
     */
    public static ModuleDbHelper getInstance() {
        // The check is repeated inside the lock so that two threads racing past the outer check
        // build only one instance.
        if (instance == null) {
            synchronized (ModuleDbHelper.class) {
                if (instance == null) {
                    if (TextUtils.isEmpty(loginId)) {
                        loginId = UserSession.getInstance().getUserInfo().optString("loginid");
                    }

                    // Without a login id this logs, returns null and caches nothing, so a later
                    // call tries again.
                    if (TextUtils.isEmpty(loginId)) {
                        Log.e("ModuleDbOpenHelper", "用户名获取失败，私有数据库初始化失败!如果想要共享私有数据库请先调用sharePersonalDb().");
                        return null;
                    }

                    instance = new ModuleDbHelper(AppContext.getContext(), loginId);
                }
            }
        }

        return instance;
    }

    /**
     * share personal database among all sessions
     */
    public static void useSharedDb() {
        // Has an effect only before the instance exists, because the file name is fixed when the
        // helper is constructed.
        loginId = "share";
    }

    /**
     * 释放实例
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance.close();
            // A null id counts as empty, so the next getInstance reads the session again instead
            // of reusing an earlier "share".
            loginId = null;
            instance = null;
        }
    }

    private ModuleDbHelper(Context context, String loginId) {
        // The file name is a fixed prefix plus the login id, giving each user a separate database.
        super(context, "epointworkplatform_" + loginId, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS Frame_Module (ModuleId TEXT NOT NULL PRIMARY KEY,Name TEXT,IconUrl TEXT,Type TEXT,Froward TEXT,OrderNum INTEGER,Tips TEXT,IsFav TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS Frame_ModuleParam (RowId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,ModuleId TEXT,Key TEXT,Value TEXT)");
        if (listener != null) {
            listener.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading only reruns the CREATE TABLE IF NOT EXISTS statements, so existing tables and
        // rows stay as they are before the callback gets its turn.
        onCreate(db);
        if (listener != null) {
            listener.onUpgrade(db, oldVersion, newVersion);
        }
    }

    /**
     * 清空所有表
     */
    public void dropAllTables() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            if (db == null)
                return;

            // Frame_SearchRecord is dropped too, but only the two module tables are recreated by
            // onCreate; any exception here is caught and discarded, so the caller gets no signal.
            db.execSQL("DROP TABLE IF EXISTS Frame_SearchRecord");
            db.execSQL("DROP TABLE IF EXISTS Frame_Module");
            db.execSQL("DROP TABLE IF EXISTS Frame_ModuleParam");

            onCreate(db);
        } catch (Exception e) {

        }
    }

}
