/*
 * Stores and reads a locally cached staff directory in SQLite: users, organisation units (OUs),
 * the extra OUs a user also serves in, and each signed-in user's list of recently viewed contacts.
 * All methods fetch the shared connection from DatabaseHelper.getInstance(). The three batch
 * writers, clearAll and the recent-contact methods are synchronized on the class, so they do not
 * run at the same time as each other; the read methods are not synchronized. User rows link to OU
 * rows by OuGuid, and secondary posts live in Frame_SecondOU keyed by UserGuid.
 */
package com.quaralia.contact.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quaralia.contact.bean.OUBean;
import com.quaralia.contact.bean.SecondOUBean;
import com.quaralia.contact.bean.UserBean;
import com.quaralia.contact.bean.UserDetailBean;
import com.quaralia.core.util.misc.DateUtil;
import com.quaralia.core.util.misc.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 操作通讯录表
 * 
 * 
 */
public class ContactDao
{
	/**
	 * Empties the user, OU and secondary-post tables but leaves Frame_CurrentContact, so
	 * recent-contact lists survive a full directory reload.
	 */
	public static synchronized void clearAll()
	{
		SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
		database.delete("Frame_User", null, null);
		database.delete("Frame_OU", null, null);
		database.delete("Frame_SecondOU", null, null);
	}
	
	/**
	 * Applies one sync batch in a single transaction: additions, then updates, then deletions, so
	 * nothing is committed if any step throws. Any of the three lists may be null and is then
	 * skipped.
	 */
	public static synchronized void saveUsers(List<UserDetailBean> addList, List<UserDetailBean> updateList, List<UserDetailBean> deleteList)
	{
		SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
		// 开启事务
		database.beginTransaction();
		try
		{
		if (addList != null)
		{
			for (UserDetailBean user : addList)
			{
				// SQLiteDatabase.insert reports a primary-key clash by returning -1 instead of
				// throwing, so a user already present is skipped here but its secondary posts are
				// still rewritten below.
				database.insert("Frame_User", null, user.getContentValues());
				// 保存兼位
				saveSecondOus(database, user);
			}
		}
		if (updateList != null)
		{
			for (UserDetailBean user : updateList)
			{
				// Rows are matched by UserGuid; an update for a user not yet stored changes no row
				// yet still writes its secondary posts.
				database.update("Frame_User", user.getContentValues(), "UserGuid=?", new String[] {
						user.userguid
				});
				// 保存兼位
				saveSecondOus(database, user);
			}
		}
		if (deleteList != null)
		{
			for (UserDetailBean user : deleteList)
			{
				// Deletes the user row and every secondary-post row for that user, so no orphaned
				// posts remain.
				database.delete("Frame_User", "UserGuid=?", new String[] {
					user.userguid
				});
				database.delete("Frame_SecondOU", "UserGuid=?", new String[] {
					user.userguid
				});
			}
		}
		// 设置事务标志为成功
		database.setTransactionSuccessful();
		}
		finally
		{
		// 结束事务,有两个可能,1.事务的标志为成功则提交事务,2.事务标志为失败,则回滚事务
		database.endTransaction();
		}
	}
	
	/**
	 * Replaces a user's secondary posts with the bean's list. A null list leaves existing rows
	 * untouched, while an empty list deletes them all and inserts none. Runs on the caller's
	 * database so it joins any open transaction.
	 */
	private static void saveSecondOus(SQLiteDatabase database, UserDetailBean user)
	{
		if (user.secondoulist != null)
		{
			database.delete("Frame_SecondOU", "UserGuid=?", new String[] {
				user.userguid
			});
			for (SecondOUBean second : user.secondoulist)
			{
				ContentValues values = second.getContentValues();
				// The bean's own values carry no owner link, so the user key is added before each
				// insert.
				values.put("UserGuid", user.userguid);
				database.insert("Frame_SecondOU", null, values);
			}
		}
	}
	
	/**
	 * Same transactional add, update, delete order as saveUsers, applied to OU rows keyed by
	 * OuGuid; there are no child rows to maintain.
	 */
	public static synchronized void saveOus(List<OUBean> addList, List<OUBean> updateList, List<OUBean> deleteList)
	{
		SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
		// 开启事务
		database.beginTransaction();
		try
		{
		if (addList != null)
		{
			for (OUBean user : addList)
			{
				database.insert("Frame_OU", null, user.getContentValues());
			}
		}
		if (updateList != null)
		{
			for (OUBean user : updateList)
			{
				database.update("Frame_OU", user.getContentValues(), "OuGuid=?", new String[] {
						user.ouguid
				});
			}
		}
		if (deleteList != null)
		{
			for (OUBean user : deleteList)
			{
				database.delete("Frame_OU", "OuGuid=?", new String[] {
					user.ouguid
				});
			}
		}
		// 设置事务标志为成功
		database.setTransactionSuccessful();
		}
		finally
		{
		// 结束事务,有两个可能,1.事务的标志为成功则提交事务,2.事务标志为失败,则回滚事务
		database.endTransaction();
		}
	}
	
	/**
	 * Returns the full profile for one user, or null if nothing matches. The id may be either a
	 * UserGuid or a SequenceId; when several rows match, only the first row the cursor returns is
	 * used.
	 */
	public static UserDetailBean getUserDetail(String id)
	{
		SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
		String sql = "select UserGuid,LoginId,DisplayName,OuGuid,OuName,OrderNumber,Title,Telephoneoffice,Telephonehome,Mobile,Email,Sex,Fax,PostalAddress,PostalCode,SequenceId,ShortMobile,PhotoUrl,BaseOuName from " + "Frame_User" + " Where UserGuid = ? OR SequenceId = ?";
		Cursor cursor = database.rawQuery(sql, new String[] {
				id, id
		});
		UserDetailBean user = null;
		// Column indexes below follow the order of the select list above; changing one requires
		// changing the other.
		if (cursor.moveToNext())
		{
			user = new UserDetailBean();
			user.userguid = cursor.getString(0);
			user.loginid = cursor.getString(1);
			user.displayname = cursor.getString(2);
			user.ouguid = cursor.getString(3);
			user.ouname = cursor.getString(4);
			user.ordernumber = cursor.getString(5);
			user.title = cursor.getString(6);
			user.telephoneoffice = cursor.getString(7);
			user.telephonehome = cursor.getString(8);
			user.mobile = cursor.getString(9);
			user.email = cursor.getString(10);
			user.sex = cursor.getString(11);
			user.fax = cursor.getString(12);
			user.postaladdress = cursor.getString(13);
			user.postalcode = cursor.getString(14);
			user.sequenceid = cursor.getString(15);
			user.shortmobile = cursor.getString(16);
			user.photourl = cursor.getString(17);
			user.baseouname = cursor.getString(18);
		}
		cursor.close();
		return user;
	}
	
	/**
	 * Lists the OUs where the user holds a secondary post, found through Frame_SecondOU; the
	 * user's primary OU is included only if it also appears there.
	 */
	public static List<OUBean> getOusByUser(String userGuid)
	{
		SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
		String sql = "select OuGuid,FullOuName,OuName,ParentOuGuid,HasChildUser,HasChildOu,OrderNum,UserCount from " + "Frame_OU" + " Where OuGuid in (Select OuGuid From " + "Frame_SecondOU" + " Where UserGuid=?)";
		Cursor cursor = database.rawQuery(sql, new String[] {
			userGuid
		});
		List<OUBean> list = new ArrayList<OUBean>();
		while (cursor.moveToNext())
		{
			OUBean ou = new OUBean();
			ou.ouguid = cursor.getString(0);
			ou.fullouname = cursor.getString(1);
			ou.ouname = cursor.getString(2);
			ou.parentouguid = cursor.getString(3);
			ou.haschilduser = cursor.getString(4);
			ou.haschildou = cursor.getString(5);
			ou.ordernum = cursor.getString(6);
			ou.usercount = cursor.getString(7);
			list.add(ou);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Builds the ancestor chain of an OU, root first, without the OU itself. For C whose parent is
	 * B whose parent is A, the result is [A, B]. Empty input or an unknown OU gives an empty list,
	 * and the walk stops early at a parent that is not stored.
	 */
	public static List<OUBean> getOuPath(String ouguid)
	{
		List<OUBean> ouPath = new ArrayList<OUBean>();
		if (TextUtils.isEmpty(ouguid))
		{
			return ouPath;
		}
		OUBean curOu = getOu(ouguid);
		if (curOu != null)
		{
			while (curOu != null && !TextUtils.isEmpty(curOu.parentouguid))
			{
				curOu = getOu(curOu.parentouguid);
				if (curOu != null)
				{
					// Inserting at index 0 reverses the upward walk, so the topmost ancestor ends
					// up first.
					ouPath.add(0, curOu);
				}
			}
		}
		return ouPath;
	}
	
	/**
	 * Returns the direct children of an OU, ordered by OrderNum descending. OrderNum is a TEXT
	 * column, so this ordering compares strings.
	 */
	public static List<OUBean> getChildOus(String parentouguid)
	{
		List<OUBean> ous = new ArrayList<OUBean>();
		SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
		Cursor cursor = database.query("Frame_OU", new String[] {
				"OuGuid", "FullOuName", "OuName", "ParentOuGuid", "HasChildUser", "HasChildOu", "OrderNum", "UserCount"
		}, "ParentOuGuid=?", new String[] {
			parentouguid
		}, null, null, "OrderNum desc");
		while (cursor.moveToNext())
		{
			OUBean ou = new OUBean();
			ou.ouguid = cursor.getString(0);
			ou.fullouname = cursor.getString(1);
			ou.ouname = cursor.getString(2);
			ou.parentouguid = cursor.getString(3);
			ou.haschilduser = cursor.getString(4);
			ou.haschildou = cursor.getString(5);
			ou.ordernum = cursor.getString(6);
			ou.usercount = cursor.getString(7);
			ous.add(ou);
		}
		cursor.close();
		return ous;
	}
	
	/**
	 * Gathers users whose primary OU is the given one, then users holding a secondary post there,
	 * and sorts the combined list with UserBean's own ordering, which replaces the SQL ordering.
	 */
	public static List<UserBean> getUsersByOu(String ouguid)
	{
		List<UserBean> users = new ArrayList<UserBean>();
		SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
		Cursor cursor = database.query("Frame_User", new String[] {
				"UserGuid", "LoginId", "DisplayName", "OrderNumber", "Title", "PhotoUrl", "PinYinInitials", "SequenceId", "OuName", "BaseOuName"
		}, "OuGuid=? ", new String[] {
			ouguid
		}, null, null, "OrderNumber desc");
		while (cursor.moveToNext())
		{
			UserBean user = new UserBean();
			user.userguid = cursor.getString(0);
			user.loginid = cursor.getString(1);
			user.displayname = cursor.getString(2);
			user.ordernumber = cursor.getString(3);
			user.title = cursor.getString(4);
			user.photourl = cursor.getString(5);
			user.pinyininitials = cursor.getString(6);
			user.sequenceid = cursor.getString(7);
			user.ouname = cursor.getString(8);
			user.baseouname = cursor.getString(9);
			// Each bean is tagged with the requested OU, so callers see the OU they asked for.
			user.ouguid = ouguid;
			users.add(user);
		}
		cursor.close();
		// 兼任该部门的用户
		String sql = "Select a.UserGuid,a.LoginId,a.DisplayName,a.PinYinInitials,b.OrderNumber,b.Title,a.PhotoUrl,a.SequenceId,a.OuName,a.BaseOuName From " + "Frame_User" + " a Join (Select * From " + "Frame_SecondOU" + " Where OuGuid=?) b On a.UserGuid=b.UserGuid";
		cursor = database.rawQuery(sql, new String[] {
			ouguid
		});
		while (cursor.moveToNext())
		{
			UserBean user = new UserBean();
			user.userguid = cursor.getString(0);
			user.loginid = cursor.getString(1);
			user.displayname = cursor.getString(2);
			user.pinyininitials = cursor.getString(3);
			user.ordernumber = cursor.getString(4);
			user.title = cursor.getString(5);
			user.photourl = cursor.getString(6);
			user.sequenceid = cursor.getString(7);
			user.ouname = cursor.getString(8);
			user.baseouname = cursor.getString(9);
			user.ouguid = ouguid;
			users.add(user);
		}
		cursor.close();
		Collections.sort(users);
		return users;
	}
	
	/**
	 * Searches users by name, pinyin initials and phone fields, with optional paging; query must
	 * not be null. The select list does not match getUsersByOu's, so cursor indexes differ between
	 * the two methods.
	 */
	public static List<UserBean> searchUsersPaged(String query, int pageNumber, int pageSize)
	{
		// Keeps the raw text so short phone searches can use it without wildcards.
		String phoneQuery = query;
		query = "%" + query + "%";
		// 查询内容少于4位时，电话号码按精确匹配，否则进行like操作
		if (phoneQuery.length() >= 4)
		{
			// With four or more characters, the phone fields also get substring matching. For
			// "138" they must equal "138" exactly, while "1381" matches any number containing it.
			phoneQuery = query;
		}
		List<UserBean> users = new ArrayList<UserBean>();
		SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
		String limit = null;
		// A page number below 1 or a size of 0 or less disables paging and returns every match.
		if (pageNumber - 1 >= 0 && pageSize > 0)
		{
			// SQLite reads "offset,count", so page 3 with size 20 gives "40,20": skip 40 rows and
			// return the next 20.
			limit = (pageNumber - 1) * pageSize + "," + pageSize;
		}
		Cursor cursor = database.query("Frame_User", new String[] {
				"UserGuid", "LoginId", "DisplayName", "OrderNumber", "Title", "PhotoUrl", "OuGuid", "SequenceId", "OuName", "BaseOuName"
		}, "DisplayName like ? or PinYinInitials like ? or Mobile like ? or Telephoneoffice like ? or Telephonehome like ? or ShortMobile like ?", new String[] {
				query, query, phoneQuery, phoneQuery, phoneQuery, phoneQuery
		}, null, null, null, limit);
		
		while (cursor.moveToNext())
		{
			UserBean user = new UserBean();
			user.userguid = cursor.getString(0);
			user.loginid = cursor.getString(1);
			user.displayname = cursor.getString(2);
			user.ordernumber = cursor.getString(3);
			user.title = cursor.getString(4);
			user.photourl = cursor.getString(5);
			user.ouguid = cursor.getString(6);
			user.sequenceid = cursor.getString(7);
			user.ouname = cursor.getString(8);
			user.baseouname = cursor.getString(9);
			users.add(user);
		}
		cursor.close();
		return users;
	}
	
	public static List<UserBean> searchUsers(String query)
	{
		// Page number 0 fails the paging check, so this returns all matches.
		return searchUsersPaged(query, 0, 0);
	}
	
	/**
	 * Loads one OU by key; returns null for empty input or when no row exists.
	 */
	public static OUBean getOu(String ouguid)
	{
		if (TextUtils.isEmpty(ouguid))
		{
			return null;
		}
		SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
		Cursor cursor = database.query("Frame_OU", new String[] {
				"OuGuid", "FullOuName", "OuName", "ParentOuGuid", "HasChildUser", "HasChildOu", "OrderNum", "UserCount"
		}, "OuGuid=?", new String[] {
			ouguid
		}, null, null, null);
		OUBean ou = null;
		if (cursor.moveToNext())
		{
			ou = new OUBean();
			ou.ouguid = cursor.getString(0);
			ou.fullouname = cursor.getString(1);
			ou.ouname = cursor.getString(2);
			ou.parentouguid = cursor.getString(3);
			ou.haschilduser = cursor.getString(4);
			ou.haschildou = cursor.getString(5);
			ou.ordernum = cursor.getString(6);
			ou.usercount = cursor.getString(7);
		}
		cursor.close();
		return ou;
	}
	
	/**
	 * Returns the user's primary OuGuid. Empty input gives null, while an unknown user gives an
	 * empty string, so callers must handle both values.
	 */
	public static String getUserOuGuid(String userguid)
	{
		if (TextUtils.isEmpty(userguid))
		{
			return null;
		}
		SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
		Cursor cursor = database.query("Frame_User", new String[] {
			"OuGuid"
		}, "UserGuid=?", new String[] {
			userguid
		}, null, null, null);
		String ouguid = "";
		if (cursor.moveToNext())
		{
			ouguid = cursor.getString(0);
		}
		cursor.close();
		return ouguid;
	}
	
	/**
	 * Records a contact in the signed-in user's recent list; does nothing when no user is signed
	 * in.
	 */
	public static synchronized void addCurrentContact(UserBean user)
	{
		String userguid = UserSession.getInstance().getUserInfo().optString("userguid");
		if (TextUtils.isEmpty(userguid))
			return;
		SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("UserGuid", user.userguid);
		values.put("PhotoUrl", user.photourl);
		values.put("DisplayName", user.displayname);
		values.put("Title", user.title);
		values.put("DateTime", DateUtil.formatNow());
		values.put("OwnerId", userguid);
		values.put("SequenceId", user.sequenceid);
		// replace deletes any row with the same UserGuid before inserting, which refreshes
		// DateTime so a repeat contact moves to the top of the list. Because UserGuid alone is the
		// key, one contact is held by at most one owner at a time.
		long ins = database.replace("Frame_CurrentContact", null, values);
		// 敲定最大值为20
		if (ins > -1)
		{
			// Trims the list after a successful write. The delete fires only when the owner has
			// more than 20 rows, and it removes rows that fall past the newest 20 by DateTime in
			// the table.
			database.execSQL("delete from Frame_CurrentContact where (select count(UserGuid) from Frame_CurrentContact where OwnerId = ?)>20 " + "and UserGuid in (select UserGuid from Frame_CurrentContact order by DateTime desc limit " + "(select count(UserGuid) from Frame_CurrentContact where OwnerId = ?) offset 20)", new String[] {
					userguid, userguid
			});
		}
		
	}
	
	/**
	 * Writes changed profile data to the user table and to the current owner's matching
	 * recent-contact row; returns -1 only for a null user and 1 otherwise.
	 */
	public static synchronized long updateUser(UserDetailBean user)
	{
		if (user == null)
		{
			return -1;
		}
		SQLiteDatabase database = DatabaseHelper.getInstance().getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("PhotoUrl", user.photourl);
		values.put("DisplayName", user.displayname);
		// The displayed title combines OU and job title: "Sales" and "Manager" give
		// "Sales-Manager", "Sales" with no title gives "Sales", and an empty OU gives just the
		// title.
		String title = TextUtils.isEmpty(user.ouname) ? user.title : (TextUtils.isEmpty(user.title) ? user.ouname : user.ouname + "-" + user.title);
		values.put("Title", title);
		// Only a recent-contact row whose UserGuid, owner and SequenceId all match is updated;
		// otherwise no row changes.
		database.update("Frame_CurrentContact", values, "UserGuid=? and OwnerId=? and SequenceId=?", new String[] {
				user.userguid, UserSession.getInstance().getUserInfo().optString("userguid"), user.sequenceid
		});
		int update = database.update("Frame_User", user.getContentValues(), "UserGuid=?", new String[] {user.userguid});
		if (update > -1)
		{
			saveSecondOus(database, user);
		}
		return 1;
	}
	
	/**
	 * Returns the signed-in user's recent contacts, newest first by DateTime text.
	 */
	public static synchronized List<UserBean> getCurrentContacts()
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT UserGuid,DisplayName,Title,PhotoUrl,SequenceId FROM Frame_CurrentContact WHERE OwnerId=? Order by DateTime desc", new String[] {
			UserSession.getInstance().getUserInfo().optString("userguid")
		});
		List<UserBean> users = new ArrayList<>();
		while (cursor.moveToNext())
		{
			UserBean user = new UserBean();
			user.userguid = cursor.getString(0);
			user.displayname = cursor.getString(1);
			user.title = cursor.getString(2);
			user.photourl = cursor.getString(3);
			user.sequenceid = cursor.getString(4);
			users.add(user);
		}
		cursor.close();
		return users;
	}
	
	/**
	 * Returns how many rows were deleted: 0 if the contact was not in the current owner's list.
	 */
	public static synchronized long removeCurrentContact(String userguid)
	{
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
		return db.delete("Frame_CurrentContact", "UserGuid=? and OwnerId=?", new String[] {
				userguid, UserSession.getInstance().getUserInfo().optString("userguid")
		});
	}
	
}
