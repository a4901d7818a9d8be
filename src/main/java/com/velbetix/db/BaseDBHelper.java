/*
 * Opens and versions the app's user database through one shared SQLiteOpenHelper. The first open
 * of velbetix.db creates one user table from the names in TableUserColumn. Opening an older
 * version drops that table and builds it again. getInstance is the only way to get the helper,
 * because the constructor is private.
 */
package com.velbetix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Process-wide helper for velbetix.db, which holds a single user table.
 */
public class BaseDBHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "velbetix.db";
    /**
     * Raising this number makes the next open of an existing database run onUpgrade, which erases
     * every stored user row.
     */
    static final int DATABASE_VERSION = 2;

    private Context context;
    private static BaseDBHelper mInstance = null;

    /**
     * Synchronized, so threads racing on the first call still share one helper. The first call's
     * context is kept and later contexts are ignored.
     */
    static synchronized BaseDBHelper getInstance(Context context){
        if (mInstance == null) {
            mInstance = new BaseDBHelper(context);
        }
        return mInstance;
    }

    private BaseDBHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        context = ctx;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createUserTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades replace the table rather than migrate it. A version-1 file opened at version 2
        // loses all its users and gets an empty table with the current columns.
        if (newVersion > oldVersion) {
            dropTable(db);
            createUserTable(db);
        }
    }

    private void dropTable(SQLiteDatabase db) {
        // Requires the user table to exist. SQLite raises an error for a missing table, which
        // stops the upgrade before the table is recreated.
        db.execSQL("drop table " + TableUserColumn.TABLE_NAME);
    }

    private void createUserTable(SQLiteDatabase db) {
        // Every column is TEXT except two: emailVerified is INTEGER, and id is an
        // auto-incrementing integer primary key. The column order here sets the table's order, not
        // the order of the constants.
        String user_table_sql_create = "CREATE TABLE " + TableUserColumn.TABLE_NAME +
                " (" +
                TableUserColumn.objectId +" TEXT," +
                TableUserColumn.username + " TEXT," +
                TableUserColumn.password + " TEXT," +
                TableUserColumn.authData + " TEXT," +
                TableUserColumn.CreditsId + " TEXT," +
                TableUserColumn.twitterId + " TEXT," +
                TableUserColumn.facebookId + " TEXT," +
                TableUserColumn.facebook + " TEXT," +
                TableUserColumn.facebookToken + " TEXT," +
                TableUserColumn.qqId + " TEXT," +
                TableUserColumn.weiboId + " TEXT," +
                TableUserColumn.weiboToken + " TEXT," +
                TableUserColumn.PowerLevel + " TEXT," +
                TableUserColumn.channel + " TEXT," +
                TableUserColumn.newsChannel + " TEXT," +
                TableUserColumn.displayName + " TEXT," +
                TableUserColumn.profilePicture + " TEXT," +
                TableUserColumn.email + " TEXT," +
                TableUserColumn.gender + " TEXT," +
                TableUserColumn.createdAt + " TEXT," +
                TableUserColumn.updatedAt + " TEXT," +
                TableUserColumn.phone + " TEXT," +
                TableUserColumn.emailVerified + " INTEGER," +
                TableUserColumn.loacalProfilePicPath + " TEXT," +
                TableUserColumn.weiboExpireIn + " TEXT," +
                TableUserColumn.weiboTokenCreateTime + " TEXT," +
                TableUserColumn.token + " TEXT," +
                TableUserColumn._ID + " INTEGER PRIMARY KEY AUTOINCREMENT " +
                ");";
        db.execSQL(user_table_sql_create);
    }

    /**
     * Each constant's value equals its Java name, except _ID, which names the column "id", and
     * TABLE_NAME, which holds "user".
     */
    class TableUserColumn {
        public static final String objectId="objectId";
        public static final String username="username";
        public static final String password="password";
        public static final String authData="authData";
        public static final String CreditsId="CreditsId";
        public static final String twitterId="twitterId";
        public static final String facebookId="facebookId";
        public static final String facebook="facebook";
        public static final String facebookToken="facebookToken";
        public static final String qqId="qqId";
        public static final String weiboId="weiboId";
        public static final String weiboToken="weiboToken";
        public static final String PowerLevel="PowerLevel";
        public static final String channel="channel";
        public static final String newsChannel="newsChannel";
        public static final String displayName="displayName";
        public static final String profilePicture="profilePicture";
        public static final String email="email";
        public static final String phone="phone";
        public static final String gender="gender";
        public static final String createdAt="createdAt";
        public static final String updatedAt="updatedAt";
        public static final String emailVerified="emailVerified";
        public static final String loacalProfilePicPath="loacalProfilePicPath";
        public static final String token="token";
        public static final String weiboExpireIn="weiboExpireIn";
        public static final String weiboTokenCreateTime="weiboTokenCreateTime";

        public static final String TABLE_NAME="user";
        public static final String _ID="id";
    }

}
