/*
 * Answers whether the device has a network connection by asking the system ConnectivityManager
 * through the application context; nothing is kept between calls.
 */
package com.velbetix.stack.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velbetix.stack.VelbetixApplication;

public class NetworkUtil {

    /**
     * Whether the device has a connected network, asked through the application context.
     */
    public static boolean isNetWorkConnected() {
        ConnectivityManager manager = (ConnectivityManager) VelbetixApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, and that case returns false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
