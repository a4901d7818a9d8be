/*
 * Sends debug messages to Log.d under the given tag, with no filtering by build type.
 */
package com.velbetix.stack.utils;

import android.util.Log;

public class DebugLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
