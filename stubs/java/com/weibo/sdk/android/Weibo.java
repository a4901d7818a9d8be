/* Stand-in for the Weibo Android SDK (sign-in service): sign-in without the web dialog. authorize
 * reports, on the main thread, a sign-in of this device's Weibo account: its uid (made once on the
 * device and kept) and an access token that stays the same until logout. */
package com.weibo.sdk.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Random;
import java.util.UUID;

public class Weibo {

    private static final String TAG = Weibo.class.getSimpleName();
    private static final String PREFS_NAME = "com.weibo.sdk.stub";
    private static final String PREF_UID = "uid";
    /** Lifetime of a token in seconds, as "expires_in" gives it. */
    private static final long EXPIRES_IN = 30L * 24 * 60 * 60;

    private static Weibo sInstance;

    private String mAccessToken;

    /**
     * Takes no app key or redirect address, unlike the SDK's getInstance(appKey, redirectUrl).
     */
    public static synchronized Weibo getInstance() {
        if (sInstance == null) {
            sInstance = new Weibo();
        }
        return sInstance;
    }

    /**
     * The listener always gets onComplete. The SDK's dialog could instead end in onCancel, onError
     * or onWeiboException, and none of these is ever called here.
     */
    public void authorize(Context context, final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        synchronized (this) {
            if (mAccessToken == null) {
                mAccessToken = "2.00" + UUID.randomUUID().toString().replace("-", "");
            }
            values.putString("access_token", mAccessToken);
        }
        values.putString("expires_in", String.valueOf(EXPIRES_IN));
        values.putString("uid", getUid(context));
        Log.d(TAG, "authorized uid " + values.getString("uid"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /** Ends the signed-in session: the next authorize hands out a new token. */
    public synchronized void logout(Context context) {
        mAccessToken = null;
    }

    private static String getUid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uid = preferences.getString(PREF_UID, null);
        if (uid == null) {
            uid = String.valueOf(1000000000L + new Random().nextInt(900000000));
            preferences.edit().putString(PREF_UID, uid).commit();
        }
        return uid;
    }
}
