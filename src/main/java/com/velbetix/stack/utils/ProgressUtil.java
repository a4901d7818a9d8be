/*
 * Keeps at most one progress dialog in a static field. Showing a dialog dismisses the previous one
 * first, and dismissing clears the field so that a later show starts fresh.
 */
package com.velbetix.stack.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One modal progress dialog for the whole app. Showing a new one closes the previous one.
 */
public class ProgressUtil {
    /**
     * Holds a reference to the dialog, and through it to its Activity, until dismissProgressBar
     * runs.
     */
    private static ProgressDialog mProgressDialog;

    /**
     * Shows a dialog that the back key does not close; it stays until dismissProgressBar().
     * The context must be an Activity.
     */
    public static void showProgressBar(Context context, String title, String message) {
        dismissProgressBar();
        mProgressDialog = ProgressDialog.show(context, title, message);
    }

    /**
     * Closes the dialog if one is showing; does nothing otherwise.
     */
    public static void dismissProgressBar() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }
}
