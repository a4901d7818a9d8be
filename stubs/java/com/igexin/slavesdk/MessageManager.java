/* Stand-in for the Getui push SDK (com.igexin.slavesdk.MessageManager), a plain stand-in: no push
 * connection is made and no messages arrive. initialize gives the app its client id (made once on
 * the device and kept) by a broadcast to the app's own package, action ACTION_GET_CLIENTID with
 * the id in the extra EXTRA_CLIENT_ID, which the app's push receiver stores. */
package com.igexin.slavesdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class MessageManager {

    private static final String TAG = MessageManager.class.getSimpleName();
    private static final String PREFS_NAME = "com.igexin.sdk.stub";
    private static final String PREF_CLIENT_ID = "clientid";

    public static final String ACTION_GET_CLIENTID = "com.igexin.sdk.action.GET_CLIENTID";
    public static final String EXTRA_CLIENT_ID = "clientid";

    private static MessageManager sInstance;

    public static synchronized MessageManager getInstance() {
        if (sInstance == null) {
            sInstance = new MessageManager();
        }
        return sInstance;
    }

    public void initialize(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String clientId = preferences.getString(PREF_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(PREF_CLIENT_ID, clientId).commit();
        }
        Log.d(TAG, "client id " + clientId);
        Intent intent = new Intent(ACTION_GET_CLIENTID);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_CLIENT_ID, clientId);
        context.sendBroadcast(intent);
    }
}
