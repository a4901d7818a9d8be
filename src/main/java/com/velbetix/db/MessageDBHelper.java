/*
 * Creates velbetix_message.db at version 1 with a single message table for chats between two
 * users. Unlike BaseDBHelper, its constructor is public, so getInstance shares one helper only
 * among the callers that use getInstance.
 */
package com.velbetix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Helper for velbetix_message.db, kept separate from the user database.
 */
public class MessageDBHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "velbetix_message.db";
    static final int DATABASE_VERSION = 1;

    private Context context;
    private static MessageDBHelper mInstance = null;

    /**
     * Synchronized lazy creation. The first caller's context builds the helper and later contexts
     * are ignored.
     */
    static synchronized MessageDBHelper getInstance(Context context){
        if (mInstance == null) {
            mInstance = new MessageDBHelper(context);
        }
        return mInstance;
    }

    public MessageDBHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createMessageDB(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    
    private void createMessageDB(SQLiteDatabase db) {
        // Stores sender and receiver addresses, ids, names and picture URLs, plus the text and
        // time, all as TEXT. isRead and msgType are INTEGER, and id is an auto-incrementing
        // primary key.
        String message_table_sql_create = "CREATE TABLE " + MessageTablerColumn.TABLE_NAME +
                " (" +
                MessageTablerColumn.fromAddr + " TEXT," +
                MessageTablerColumn.toAddrt + " TEXT," +
                MessageTablerColumn.fromUserId + " TEXT," +
                MessageTablerColumn.toUserId + " TEXT," +
                MessageTablerColumn.fromUserName + " TEXT," +
                MessageTablerColumn.toUserName + " TEXT," +
                MessageTablerColumn.message + " TEXT," +
                MessageTablerColumn.time + " TEXT," +
                MessageTablerColumn.isRead + " INTEGER," +
                MessageTablerColumn.fromUserPicUrl + " TEXT," +
                MessageTablerColumn.toUserPicUrl + " TEXT," +
                MessageTablerColumn.msgType + " INTEGER," +
                MessageTablerColumn._ID + " INTEGER PRIMARY KEY AUTOINCREMENT " +
                ");";
        db.execSQL(message_table_sql_create);
    }
    
    /**
     * Column names used by the CREATE statement. Each value equals its Java name, except _ID,
     * which names the column "id", and TABLE_NAME, which holds "message".
     */
    class MessageTablerColumn {
        public static final String TABLE_NAME="message";
        public static final String _ID="id";
        
        public static final String fromAddr="fromAddr";
        public static final String toAddrt="toAddrt";
        public static final String fromUserId="fromUserId";
        public static final String toUserId="toUserId";
        public static final String fromUserName="fromUserName";
        public static final String toUserName="toUserName";
        public static final String message="message";
        public static final String time="time";
        public static final String isRead="isRead";
        public static final String fromUserPicUrl="fromUserPicUrl";
        public static final String toUserPicUrl="toUserPicUrl";
        public static final String msgType="msgType";
        
    }

}
