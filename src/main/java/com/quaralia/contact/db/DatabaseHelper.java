/*
 * Opens the directory's SQLite database through a lazily created, process-wide instance built from
 * the application context. It creates the user, OU, secondary-post and recent-contact tables, and
 * on a version change it re-runs creation and then adds the columns introduced in later versions.
 * An optional schemaHook, when set, runs after the built-in create and upgrade steps.
 */
package com.quaralia.contact.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quaralia.core.db.DatabaseCallback;
import com.quaralia.core.application.AppContext;

/**
 * 通讯录数据库
 * 
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper
{
	private static DatabaseHelper instance;
	
	public static int DATABASE_VERSION = 3;
	
	private static String DATABASE_NAME = "epointV7contact";
	
	/**
	 * Optional callback for extra schema work; null means only the built-in tables are handled.
	 */
	private static DatabaseCallback schemaHook;
	
	/**
	 * 获得单例
	 */
	public static DatabaseHelper getInstance()
	{
		// Double-checked locking: the outer check avoids taking the lock on every call, and the
		// inner check stops two threads from each building an instance.
		if (instance == null)
		{
			// 防止多线程同时初始化
			synchronized (DatabaseHelper.class)
			{
				if (instance == null)
				{
					instance = new DatabaseHelper(AppContext.getContext());
				}
			}
		}
		return instance;
	}
	
	private DatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// 创建用户表
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "Frame_User (" + "UserGuid TEXT NOT NULL PRIMARY KEY," + "LoginId TEXT," + "DisplayName TEXT," + "OuGuid TEXT," + "BaseOuName TEXT," + "OuName TEXT," + "OrderNumber INTEGER," + "Title TEXT,"
				+ "Telephoneoffice TEXT," + "Telephonehome TEXT," + "Mobile TEXT," + "Email TEXT," + "Sex TEXT," + "Fax TEXT," + "PostalAddress TEXT," + "PostalCode TEXT," + "SequenceId TEXT," + "ShortMobile TEXT," + "PinYinInitials TEXT,"
				+ "PhotoUrl TEXT)");
		// 创建组织表
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "Frame_OU (" + "OuGuid TEXT NOT NULL PRIMARY KEY," + "FullOuName TEXT," + "OuName TEXT," + "ParentOuGuid TEXT," + "HasChildUser TEXT," + "HasChildOu TEXT," + "OrderNum TEXT," + "UserCount TEXT)");
		// 创建用户兼任组织表
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "Frame_SecondOU (" + "RowId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," + "UserGuid TEXT," + "OuGuid TEXT," + "Title TEXT," + "OrderNumber INTEGER," + "Mark TEXT" + ")");
		// 创建当前通讯录用户表
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "Frame_CurrentContact (" + "UserGuid TEXT NOT NULL PRIMARY KEY," + "PhotoUrl TEXT," + "DisplayName TEXT," + "Title TEXT," + "DateTime TEXT," + "OwnerId TEXT,"
				+ "SequenceId TEXT)");
		if (schemaHook != null)
		{
			schemaHook.onCreate(db);
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Every CREATE uses IF NOT EXISTS, so this call only adds tables missing in the older
		// version and leaves existing data intact.
		onCreate(db);
		if (oldVersion < 2)
		{
			// Databases older than version 2 lack this column because their user table already
			// existed before it was added.
			db.execSQL("ALTER TABLE Frame_User ADD COLUMN BaseOuName Text");
		}
		if (newVersion == DATABASE_VERSION)
		{
			db.execSQL("ALTER TABLE Frame_CurrentContact ADD COLUMN SequenceId Text");
		}
		if (schemaHook != null)
		{
			schemaHook.onUpgrade(db, oldVersion, newVersion);
		}
	}
}
