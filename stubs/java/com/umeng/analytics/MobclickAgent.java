/* Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), a plain stand-in:
 * nothing is collected or sent; the calls the app makes are written to the log. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = MobclickAgent.class.getSimpleName();

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }

    /** Crash reports are not collected. */
    public static void onError(Context context) {
        Log.d(TAG, "onError " + context.getClass().getSimpleName());
    }

    /** There is no online configuration to fetch. */
    public static void updateOnlineConfig(Context context) {
        Log.d(TAG, "updateOnlineConfig");
    }
}
