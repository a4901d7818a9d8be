package com.velbetix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velbetix.ui.msg.MessageStatistics;
import com.velbetix.ui.msg.VelbetixMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Data access for the message table, through the MessageDBHelper instance. The helper field is
 * static, so every new MessageProvider replaces the one all instances share.
 */
public class MessageProvider {
	private Context context;
	private static MessageDBHelper databaseHelper;

	public MessageProvider(Context context) {
		this.context = context;
		databaseHelper = MessageDBHelper.getInstance(context);
	}

	public void clearMsg() {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		String sql = "delete from message";
		db.execSQL(sql);
	}


	
	
	/**
	 * 获取所有未读消息的数量
	 */
	public int getUnReadMsgCount() {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// count(*) always yields exactly one row, so moveToFirst cannot fail here. Only type-0
		// messages are counted.
		Cursor cursor= db.rawQuery("select count(*) from message where msgType = 0 and isRead = 0",null);
		cursor.moveToFirst(); 
		int count= cursor.getInt(0);
		Log.e("getUnReadMsgCount","getUnReadMsgCount:"+count);
		cursor.close();
		return count;
	}
	
	
	public void insertMessage(VelbetixMessage msg) {
		if (msg == null)
			return;
		// Any exception while inserting is swallowed, so the caller cannot tell a failed insert
		// from a successful one. db.insert returns -1 on failure, and a result above 0 only
		// produces a log line.
		try {
			SQLiteDatabase db = databaseHelper
					.getWritableDatabase();
			ContentValues cv = new ContentValues();
			if (msg.fromAddr != null) {
				cv.put("fromAddr", msg.fromAddr);
			}
			if (msg.toAddr != null) {
				// The column is spelled "toAddrt". getMessageByFriendId reads the same name, so
				// both must change together.
				cv.put("toAddrt", msg.toAddr);
			}
			if (msg.fromUserId != null) {
				// User ids are stored lowercased. getMessageByFriendId and deleteMessageByFriendId
				// compare with a case-sensitive "=", so callers must pass ids in lowercase.
				cv.put("fromUserId", msg.fromUserId.toLowerCase());
			}
			if (msg.toUserId != null) {
				cv.put("toUserId",msg.toUserId.toLowerCase());
			}
			if (msg.fromUserName != null) {
				cv.put("fromUserName", msg.fromUserName);
			}
			if (msg.toUserName != null) {
				cv.put("toUserName", msg.toUserName);
			}
			if (msg.message != null) {
				cv.put("message", msg.message);
			}
			cv.put("isRead", msg.isRead);
			if (msg.time != null) {
				cv.put("time", msg.time);
			}
			if (msg.fromUserPicUrl != null) {
				cv.put("fromUserPicUrl", msg.fromUserPicUrl);
			}
			if (msg.toUserPicUrl != null) {
				cv.put("toUserPicUrl", msg.toUserPicUrl);
			}
			
			cv.put("msgType", msg.msgType);
		
			
			long rowId = db.insert(
					"message", null, cv);

			if (rowId > 0) {
				 Log.e("insertMessage", "保存数据成功");
			}
		} catch (Exception e) {

		}
	}
	
	
	
	/**
	 * Builds one summary per sender from type-0 messages that are either all unread (isRead false)
	 * or all read (isRead true). Rows come newest first by id, and the LinkedHashMap keeps
	 * first-insertion order. So the list is ordered by each sender's newest message. Example: rows
	 * id 9 from a, 8 from b, 7 from a give [a with msgCount 2 and lastMsg from id 9, b with
	 * msgCount 1]. Returns null, not an empty list, when no row matches.
	 */
	public List<MessageStatistics> countMessage(boolean isRead) {
		List<MessageStatistics> listMessageStatistics = new ArrayList<MessageStatistics>();
		SQLiteDatabase db = databaseHelper
				.getReadableDatabase();
		LinkedHashMap<String, MessageStatistics> map = new LinkedHashMap<String, MessageStatistics>();
		String sql = "";
		if(!isRead) {
			sql = "select id,fromUserId,fromUserName,time,isRead,message,fromUserPicUrl,msgType from message where msgType == 0 and isRead == 0 order by id desc";
		} else {
			sql = "select id,fromUserId,fromUserName,time,isRead,message,fromUserPicUrl,msgType from message where msgType == 0 and isRead == 1 order by id desc";
		}
		
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				String key;
				do {
					key = cursor.getString(cursor
							.getColumnIndex("fromUserId"));
					// Only the first row seen for a sender, which is its newest, sets name,
					// picture, last message and time. A null fromUserId is grouped under a single
					// null key.
					if (!map.containsKey(key)) {
						MessageStatistics item = new MessageStatistics();
						item.friendObjId = key;
						item.friendName = cursor.getString(cursor
								.getColumnIndex("fromUserName"));
						item.friendPicUrl = cursor.getString(cursor
								.getColumnIndex("fromUserPicUrl"));
						item.lastMsg = cursor.getString(cursor
								.getColumnIndex("message"));
						item.lastMsgTime = cursor.getString(cursor
								.getColumnIndex("time"));
						map.put(item.friendObjId, item);
					}
					MessageStatistics item =  map.get(key);
					item.msgCount ++;
					int  idRead = cursor.getInt(cursor
							.getColumnIndex("isRead"));
					// With the unread query every row adds to msgUnreadCount. With the read query
					// none do, so msgUnreadCount stays 0.
					if(idRead == 0) {
						item.msgUnreadCount ++;
					}
				} while (cursor.moveToNext());

				if (map != null && map.size() > 0) {

					Iterator i = map.keySet().iterator();
					while (i.hasNext()) {
						listMessageStatistics.add(map.get(i.next()));
					}
				}
			}
			cursor.close();
		} else {
			listMessageStatistics = null;
		}
		return listMessageStatistics;
	}
	
	/**
	 * Same grouping as countMessage, but over every read state; the user's own sent messages
	 * (msgType 1) are left out. msgUnreadCount
	 * here counts only the rows with isRead 0. Returns null when the table is empty.
	 */
	public List<MessageStatistics> countTotalMessage() {
		List<MessageStatistics> listMessageStatistics = new ArrayList<MessageStatistics>();
		SQLiteDatabase db = databaseHelper
				.getReadableDatabase();
		LinkedHashMap<String, MessageStatistics> map = new LinkedHashMap<String, MessageStatistics>();
		String sql = "select id,fromUserId,fromUserName,time,isRead,message,fromUserPicUrl,msgType from message order by id desc";
		
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				String key;
				do {
					if (cursor.getInt(cursor.getColumnIndex("msgType")) == 1) {
						continue;
					}
					key = cursor.getString(cursor
							.getColumnIndex("fromUserId"));
					if (!map.containsKey(key)) {
						MessageStatistics item = new MessageStatistics();
						item.friendObjId = key;
						item.friendName = cursor.getString(cursor
								.getColumnIndex("fromUserName"));
						item.friendPicUrl = cursor.getString(cursor
								.getColumnIndex("fromUserPicUrl"));
						item.lastMsg = cursor.getString(cursor
								.getColumnIndex("message"));
						item.lastMsgTime = cursor.getString(cursor
								.getColumnIndex("time"));
						map.put(item.friendObjId, item);
					}
					MessageStatistics item =  map.get(key);
					item.msgCount ++;
					int  idRead = cursor.getInt(cursor
							.getColumnIndex("isRead"));
					if(idRead == 0) {
						item.msgUnreadCount ++;
					}
				} while (cursor.moveToNext());

				if (map != null && map.size() > 0) {

					Iterator i = map.keySet().iterator();
					while (i.hasNext()) {
						listMessageStatistics.add(map.get(i.next()));
					}
				}
			}
			cursor.close();
		} else {
			listMessageStatistics = null;
		}
		return listMessageStatistics;
	}
	
	/**
	 * Matches messages in either direction with the friend, in no specified order. Returns null
	 * when nothing matches.
	 */
	public List<VelbetixMessage> getMessageByFriendId(String friendId) {
		List<VelbetixMessage> list = new ArrayList<VelbetixMessage>();
		SQLiteDatabase db = databaseHelper
				.getReadableDatabase();
		String sql = "select * from message where fromUserId = ? or toUserId = ?";
		// String.valueOf turns a null friendId into the text "null", which is then matched
		// literally.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(friendId), String.valueOf(friendId) });
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				do {
					VelbetixMessage item = new VelbetixMessage();
					item.id = cursor.getInt(cursor
							.getColumnIndex("id"));
					String str = getString(cursor,
							"fromAddr");
					// Null or whitespace-only columns leave the field at its default instead of
					// copying the blank text.
					if (str != null && !str.trim().equals(""))
						item.fromAddr = str;
					str = getString(cursor,
							"toAddrt");
					if (str != null && !str.trim().equals(""))
						item.toAddr = str;
					str = getString(cursor, "fromUserId");
					if (str != null && !str.trim().equals(""))
						item.fromUserId = str;
					str = getString(cursor, "toUserId");
					if (str != null && !str.trim().equals(""))
						item.toUserId = str;
					str = getString(cursor, "fromUserName");
					if (str != null && !str.trim().equals(""))
						item.fromUserName = str;
					str = getString(cursor, "toUserName");
					if (str != null && !str.trim().equals(""))
						item.toUserName = str;
					str = getString(cursor, "message");
					if (str != null && !str.trim().equals(""))
						item.message = str;
					
					item.isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
					item.msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
					str = getString(cursor, "time");
					if (str != null && !str.trim().equals(""))
						item.time = str;
					str = getString(cursor,
							"fromUserPicUrl");
					if (str != null && !str.trim().equals(""))
						item.fromUserPicUrl = str;
					str = getString(cursor,
							"toUserPicUrl");
					if (str != null && !str.trim().equals(""))
						item.toUserPicUrl = str;
					list.add(item);
				} while (cursor.moveToNext());
				cursor.close();
			}
		} else {
			list = null;
		}
		return list;
	}

	private String getString(Cursor cursor, String columnName) {
		return cursor
				.getString(cursor.getColumnIndex(columnName));
	}
	
	public void deleteMessageByFriendId(String friendId) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		String sql = "delete from message where fromUserId = ? or toUserId = ?";
		db.execSQL(sql, new Object[] { String.valueOf(friendId), String.valueOf(friendId) });
	}
	
	public void deleteMessageById(int id) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		String sql = "delete from message where _ID = "+id;
		db.execSQL(sql);
	}
	public void setMsgRead(int msgId) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("isRead", 1);
		// Matches on the "id" column, with msgId sent as a string argument.
		db.update("message", cv, "id =?", new String[] { msgId+"" });
	}
}
