/*
 * Reads and writes small values in SharedPreferences. Push switches live in whichever preferences
 * file the caller names, so the same key in two files holds two separate values. The first-run
 * flag and the celebrity sentence live in the fixed settings file. Writes use commit, which writes
 * to disk on the calling thread before returning.
 */
package com.velbetix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velbetix.ui.model.CelebritySentence;

/**
 * Small settings kept in shared preferences: the push switches (in the file the caller names) and
 * the first-run flag and celebrity sentence (in "velbetix_settings").
 */
public class SharePreferencesUtil {
    private static final String PREFS_SETTINGS = "velbetix_settings";
    private static final String KEY_IS_FIRST_RUN = "IS_FIRST_RUN";
    private static final String KEY_SENTENCE_MSG = "CELEBRITY_SENTENCE_MSG";
    private static final String KEY_SENTENCE_AUTOR = "CELEBRITY_SENTENCE_AUTOR";
    private static final String KEY_SENTENCE_UPDATE_TIME = "CELEBRITY_SENTENCE_UPDATE_TIME";

    private static SharedPreferences getPreferences(Context context, String prefsName) {
        // MODE_PRIVATE keeps each file readable only by this app.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * The stored switch, false when never set.
     */
    public static boolean getBooleanByParam(Context context, String key, String prefsName) {
        return getPreferences(context, prefsName).getBoolean(key, false);
    }

    /**
     * The stored switch, true when never set.
     */
    public static boolean getBooleanByParamDefaultTrue(Context context, String key, String prefsName) {
        // Use this reader for switches that should be on before the user ever touches them; the
        // plain reader treats a missing value as off.
        return getPreferences(context, prefsName).getBoolean(key, true);
    }

    public static void setPushParamValue(Context context, String key, String prefsName, boolean value) {
        // The boolean that commit returns is ignored, so a failed write is not reported to the
        // caller.
        getPreferences(context, prefsName).edit().putBoolean(key, value).commit();
    }

    /**
     * True until putIsFirstRunFalse() was called.
     */
    public static boolean getIsFirstRun(Context context) {
        // A missing key counts as a first run, so a fresh install or cleared data reads true.
        return getPreferences(context, PREFS_SETTINGS).getBoolean(KEY_IS_FIRST_RUN, true);
    }

    public static void putIsFirstRunFalse(Context context) {
        getPreferences(context, PREFS_SETTINGS).edit().putBoolean(KEY_IS_FIRST_RUN, false).commit();
    }

    /**
     * The stored celebrity sentence, or null when none was stored.
     */
    public static CelebritySentence getCelebritySentence(Context context) {
        SharedPreferences preferences = getPreferences(context, PREFS_SETTINGS);
        String msg = preferences.getString(KEY_SENTENCE_MSG, null);
        // The message decides whether a sentence exists; without it the author and update time are
        // not read.
        if (msg == null) {
            return null;
        }
        CelebritySentence sentence = new CelebritySentence();
        sentence.msg = msg;
        // Author and update time may each be null on their own even when a message is stored.
        sentence.autor = preferences.getString(KEY_SENTENCE_AUTOR, null);
        sentence.updateTime = preferences.getString(KEY_SENTENCE_UPDATE_TIME, null);
        return sentence;
    }
}
