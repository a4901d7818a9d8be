/* Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent), a plain stand-in: there
 * is no update service, so every check answers "no update" (status 1) to the listener on the main
 * thread, after the caller returns (the app sets its listener just after calling update). */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UmengUpdateAgent {

    private static final String TAG = UmengUpdateAgent.class.getSimpleName();
    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener sUpdateListener;

    public static void update(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "no update");
                if (sUpdateListener != null) {
                    sUpdateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
                }
            }
        });
    }

    /** Whether an update is offered in a dialog by itself; with no update there is never one to offer. */
    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sUpdateListener = listener;
    }

    /** Only an update answer (status 0) would lead here, and the stand-in gives none. */
    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
        Log.d(TAG, "no update to show");
    }
}
