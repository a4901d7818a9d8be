/*
 * Background service tied to the Engine singleton. onCreate prepares a screen wake lock but does
 * not acquire it. onDestroy unregisters any receiver, releases the lock if it is held and stops
 * the engine if it is started, and only then calls the base onDestroy.
 */
package com.velbetix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.velbetix.stack.VelbetixNativeService;
import com.velbetix.stack.utils.DebugLog;

public class NativeService extends VelbetixNativeService {
    private static final String TAG = NativeService.class.getSimpleName();

    public static final String ACTION_STATE_EVENT = TAG + ".ACTION_STATE_EVENT";

    private Engine mEngine;
    private BroadcastReceiver mBroadcastReceiver;

    private PowerManager.WakeLock mWakeLock;

    public NativeService() {
        // The cast holds because Engine.getInstance creates an Engine whenever no instance exists
        // yet.
        mEngine = (Engine) Engine.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.d(TAG, "onCreate()");

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if(powerManager != null && mWakeLock == null) {
            // These flags keep the screen bright, turn it on when the lock is acquired, and leave
            // it on briefly after release.
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE, TAG);
        }
    }

    @Override
    public void onDestroy() {
        DebugLog.d(TAG, "onDestroy()");

        if(mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }

        // Releasing only a held lock avoids the exception that a reference-counted wake lock
        // throws on an extra release.
        if(mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }

        if (mEngine.isStarted()) {
            mEngine.stop();
        }

        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        DebugLog.d(TAG, "onStart()");
    }
}
