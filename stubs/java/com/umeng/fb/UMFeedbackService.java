/* Stand-in for the Umeng feedback SDK (com.umeng.fb.UMFeedbackService), a plain stand-in: there is
 * no feedback service, so no replies arrive and the feedback screen is not available; the calls
 * are written to the log. */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class UMFeedbackService {

    private static final String TAG = UMFeedbackService.class.getSimpleName();

    public static void enableNewReplyNotification(Context context, NotificationType type) {
        Log.d(TAG, "reply notification by " + type);
    }

    public static void openUmengFeedbackSDK(Context context) {
        Log.d(TAG, "feedback screen is not available in the stand-in");
    }
}
