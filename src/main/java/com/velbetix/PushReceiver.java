/*
 * Listens for the push SDK's client-id broadcast and stores the id through the engine's file
 * cache, so it survives restarts and can be read back with load("cid").
 */
package com.velbetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.igexin.slavesdk.MessageManager;

/**
 * Receives the Getui client id and keeps it in the engine's file cache under "cid", where the push
 * settings (ui/menu/PushPresenter) read it as the device token.
 */
public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = PushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every other action delivered to this receiver is ignored.
        if (MessageManager.ACTION_GET_CLIENTID.equals(intent.getAction())) {
            String cid = intent.getStringExtra(MessageManager.EXTRA_CLIENT_ID);
            Log.d(TAG, "cid:" + cid);
            Engine.getInstance().getFileBasedCacheService().save("cid", cid);
        }
    }
}
