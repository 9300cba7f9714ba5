/*
 * Hooks for extra work when a database is created or upgraded.
 */
package com.quaralia.core.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库建表、升级时的附加操作
 */
public interface DatabaseCallback {

    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
