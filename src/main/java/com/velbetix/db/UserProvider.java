/*
 * Keeps one user profile in a local SQLite table named "user", reached through a database helper
 * held in a static field. The constructor must run before any other method, because it sets that
 * helper. isUserExits and getUser read the table, insertUser always adds a row, updateUser
 * rewrites the first row or inserts when the table is empty, and deleteUser clears it. On writes,
 * a null text field or a long id of -1 counts as unset and is left out, so the column keeps its
 * current or default value.
 */
package com.velbetix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velbetix.ui.model.User;

public class UserProvider {
	private Context context;
	/**
	 * Static, so every instance shares it. Each constructor call sets it again from
	 * BaseDBHelper.getInstance.
	 */
	private static BaseDBHelper databaseHelper;

	public UserProvider(Context context) {
		this.context = context;
		databaseHelper = BaseDBHelper.getInstance(context);
	}

	/**
	 * Returns true when the table holds at least one row. Any exception, such as the table not
	 * existing, is caught and gives false. The finally block closes the cursor even on the early
	 * return true.
	 */
	public boolean isUserExits() {
		try {
			SQLiteDatabase db = databaseHelper.getReadableDatabase();
			String sql = "select * from user";
			Cursor cursor = db.rawQuery(sql, null);
			try {
				if (cursor != null && cursor.getCount() > 0)
					return true;
			} finally {
				if (cursor != null)
					cursor.close();
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Maps only the first row to a User and returns null when the table is empty. A column that is
	 * null or only whitespace leaves the matching User field at its default instead of copying an
	 * empty value.
	 */
	public User getUser() {
		User info = null;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		String sql = "select * from user";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				{
					info = new User();
					info.id  = getInt(cursor,"id");
					String str = getString(cursor,"objectId");
					if (str != null && !str.trim().equals(""))
					info.objectId = str;
					str = getString(cursor,"username");
					if (str != null && !str.trim().equals(""))
					info.username = str;
					str = getString(cursor,"password");
					if (str != null && !str.trim().equals(""))
					info.password = str;
					str = getString(cursor,"authData");
					if (str != null && !str.trim().equals(""))
					info.authData = str;
					str = getString(cursor,"CreditsId");
					if (str != null && !str.trim().equals(""))
					info.CreditsId = str;
					str = getString(cursor,"twitterId");
					// The id columns are stored as numbers but read here as text, so they are
					// converted with Long.parseLong. For example, "12345" becomes 12345L.
					if (str != null && !str.trim().equals(""))
					info.twitterId = Long.parseLong(str);
					str = getString(cursor,"facebookId");
					if (str != null && !str.trim().equals(""))
					info.facebookId =Long.parseLong(str);
					str = getString(cursor,"facebook");
					if (str != null && !str.trim().equals(""))
					info.facebook = str;
					str = getString(cursor,"facebookToken");
					if (str != null && !str.trim().equals(""))
					info.facebookToken = str;
					str = getString(cursor,"qqId");
					if (str != null && !str.trim().equals(""))
					info.qqId = str;
					str = getString(cursor,"weiboId");
					if (str != null && !str.trim().equals(""))
					info.weiboId = Long.parseLong(str);
					str = getString(cursor,"weiboToken");
					if (str != null && !str.trim().equals(""))
					info.weiboToken = str;
					str = getString(cursor,"PowerLevel");
					if (str != null && !str.trim().equals(""))
					info.PowerLevel = str;
					str = getString(cursor,"channel");
					if (str != null && !str.trim().equals(""))
					info.channel = str;
					str = getString(cursor,"newsChannel");
					if (str != null && !str.trim().equals(""))
					info.newsChannel = str;
					str = getString(cursor,"displayName");
					if (str != null && !str.trim().equals(""))
					info.displayName = str;
					str = getString(cursor,"profilePicture");
					if (str != null && !str.trim().equals(""))
					info.profilePicture = str;
					str = getString(cursor,"email");
					if (str != null && !str.trim().equals(""))
					info.email = str;
					str = getString(cursor,"gender");
					if (str != null && !str.trim().equals(""))
					info.gender = str;
					str = getString(cursor,"createdAt");
					if (str != null && !str.trim().equals(""))
					info.createdAt = str;
					str = getString(cursor,"updatedAt");
					if (str != null && !str.trim().equals(""))
					info.updatedAt = str;
					str = getString(cursor,"phone");
					if (str != null && !str.trim().equals(""))
					info.phone = str;
					str = getString(cursor,"weiboExpireIn");
					if (str != null && !str.trim().equals(""))
					info.weiboExpireIn = str;
					str = getString(cursor,"weiboTokenCreateTime");
					if (str != null && !str.trim().equals(""))
					info.weiboTokenCreateTime = str;
					str = getString(cursor,"token");
					if (str != null && !str.trim().equals(""))
					info.token = str;
					
					str = getString(cursor,"loacalProfilePicPath");
					if (str != null && !str.trim().equals(""))
					info.loacalProfilePicPath = str;
				}
			}
		}
		cursor.close();
		return info;
	}

	/**
	 * Returns the new row id, cast to int. It returns -1 for a null user, and
	 * SQLiteDatabase.insert also returns -1 when the insert fails. Each field that is null or -1
	 * is not put into the ContentValues, so its column takes the table default.
	 */
	public int insertUser(User user) {
		if (user == null)
			return -1;

		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();

		if (user.username != null)
			cv.put("username", user.username);
		if (user.password != null)
			cv.put("password", user.password);
		if (user.objectId != null)
			cv.put("objectId", user.objectId);
		if (user.authData != null)
			cv.put("authData", user.authData);
		if (user.CreditsId != null)
			cv.put("CreditsId", user.CreditsId);
		// -1L is the marker for an unset id. A twitterId of 0 is written, but a twitterId of -1 is
		// skipped.
		if (-1L != user.twitterId)
			cv.put("twitterId", user.twitterId);
		if (-1L != user.facebookId)
			cv.put("facebookId", user.facebookId);
		if (user.facebook != null)
			cv.put("facebook", user.facebook);
		if (user.facebookToken != null)
			cv.put("facebookToken", user.facebookToken);
		if (user.qqId != null)
			cv.put("qqId", user.qqId);
		if (-1L != user.weiboId)
			cv.put("weiboId", user.weiboId);
		if (user.weiboToken != null)
			cv.put("weiboToken", user.weiboToken);
		if (user.PowerLevel != null)
			cv.put("PowerLevel", user.PowerLevel);
		if (user.channel != null)
			cv.put("channel", user.channel);
		if (user.newsChannel != null)
			cv.put("newsChannel", user.newsChannel);
		if (user.displayName != null)
			cv.put("displayName", user.displayName);
		if (user.profilePicture != null)
			cv.put("profilePicture", user.profilePicture);
		if (user.email != null)
			cv.put("email", user.email);
		if (user.gender != null)
			cv.put("gender", user.gender);
		if (user.createdAt != null)
			cv.put("createdAt", user.createdAt);
		if (user.updatedAt != null)
			cv.put("updatedAt", user.updatedAt);
		if (user.phone != null)
			cv.put("phone", user.phone);
		if (user.loacalProfilePicPath != null)
			cv.put("loacalProfilePicPath", user.loacalProfilePicPath);
		
		if (user.token != null)
			cv.put("token", user.token);
		
		if (user.weiboExpireIn != null)
			cv.put("weiboExpireIn", user.weiboExpireIn);
		
		if (user.weiboTokenCreateTime != null)
			cv.put("weiboTokenCreateTime", user.weiboTokenCreateTime);
		// The boolean is stored as the text "1" or "0". Unlike the other fields it is written on
		// every call, so inserting or updating always resets it from the User object.
		if (user.emailVerified) {
			cv.put("emailVerified", "1");
		} else {
			cv.put("emailVerified", "0");
		}

		return (int) db
				.insert("user", null, cv);
	}

	/**
	 * Works as an upsert on the single profile row. The values are built the same way as in
	 * insertUser. Because only fields that are set are put into cv, an update leaves the columns
	 * of unset fields unchanged.
	 */
	public int updateUser(User user) {
		if (user == null)
			return -1;

		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		// The cursor is opened before the values are built because it is used later to decide
		// between update and insert and to find the id of the row to update.
		String sql = "select * from user";
		Cursor cursor = db.rawQuery(sql, null);
		ContentValues cv = new ContentValues();

		if (user.username != null)
			cv.put("username", user.username);
		if (user.password != null)
			cv.put("password", user.password);
		if (user.objectId != null)
			cv.put("objectId", user.objectId);
		if (user.authData != null)
			cv.put("authData", user.authData);
		if (user.CreditsId != null)
			cv.put("CreditsId", user.CreditsId);
		if (-1L != user.twitterId)
			cv.put("twitterId", user.twitterId);
		if (-1L != user.facebookId)
			cv.put("facebookId", user.facebookId);
		if (user.facebook != null)
			cv.put("facebook", user.facebook);
		if (user.facebookToken != null)
			cv.put("facebookToken", user.facebookToken);
		if (user.qqId != null)
			cv.put("qqId", user.qqId);
		if (-1L != user.weiboId)
			cv.put("weiboId", user.weiboId);
		if (user.weiboToken != null)
			cv.put("weiboToken", user.weiboToken);
		if (user.PowerLevel != null)
			cv.put("PowerLevel", user.PowerLevel);
		if (user.channel != null)
			cv.put("channel", user.channel);
		if (user.newsChannel != null)
			cv.put("newsChannel", user.newsChannel);
		if (user.displayName != null)
			cv.put("displayName", user.displayName);
		if (user.profilePicture != null)
			cv.put("profilePicture", user.profilePicture);
		if (user.email != null)
			cv.put("email", user.email);
		if (user.gender != null)
			cv.put("gender", user.gender);
		if (user.createdAt != null)
			cv.put("createdAt", user.createdAt);
		if (user.updatedAt != null)
			cv.put("updatedAt", user.updatedAt);
		if (user.phone != null)
			cv.put("phone", user.phone);
		if (user.loacalProfilePicPath != null)
			cv.put("loacalProfilePicPath", user.loacalProfilePicPath);
		
		if (user.weiboExpireIn != null)
			cv.put("weiboExpireIn", user.weiboExpireIn);
		
		if (user.weiboTokenCreateTime != null)
			cv.put("weiboTokenCreateTime", user.weiboTokenCreateTime);
		
		if (user.token != null)
			cv.put("token", user.token);
		
		if (user.emailVerified) {
			cv.put("emailVerified", "1");
		} else {
			cv.put("emailVerified", "0");
		}
		
		int rowId = -1;
		// If rows exist, only the first row's id is targeted, and that id is returned rather than
		// the count of changed rows. If the table is empty, a new row is inserted and its id is
		// returned, or -1 if the insert fails.
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				rowId = cursor.getInt(cursor
						.getColumnIndex("id"));
				// The selection argument must be a string, so an id of 3 becomes "3" and is bound
				// to the ? in "id =?".
				String _id = rowId+"";
				db.update("user", cv, "id =?",
						new String[] { _id });

			}
		} else {
			rowId = (int) db.insert("user", null, cv);
		}

		if (cursor != null)
			cursor.close();
		return rowId;
	}

	/**
	 * Deletes every row. Afterwards isUserExits returns false, getUser returns null, and the next
	 * updateUser falls back to an insert.
	 */
	public void deleteUser() {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		String sql = "delete from user";
		db.execSQL(sql);
	}

	/**
	 * Finds the column by name rather than by position, so the reads in getUser do not depend on
	 * the order of the table's columns.
	 */
	private String getString(Cursor cursor, String columnName) {
		return cursor.getString(cursor.getColumnIndex(columnName));
	}
	
	/**
	 * Same lookup by name as getString. getUser uses it only for the integer id column.
	 */
	private int getInt(Cursor cursor, String columnName) {
		return cursor.getInt(cursor.getColumnIndex(columnName));
	}
}
