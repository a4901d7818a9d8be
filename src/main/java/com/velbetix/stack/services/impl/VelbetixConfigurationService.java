/*
 * Reads and writes string settings in a private SharedPreferences file, looked up through the
 * application context on every call.
 */
package com.velbetix.stack.services.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.velbetix.stack.VelbetixApplication;

/**
 * The engine's settings, kept in the shared preferences file "velbetix_configuration".
 */
public class VelbetixConfigurationService {
    private static final String PREFS_NAME = "velbetix_configuration";

    /**
     * Looked up each time rather than stored, so the service can be constructed before the
     * application context exists, as long as it is used after onCreate.
     */
    private SharedPreferences getPreferences() {
        return VelbetixApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return getPreferences().getString(key, def);
    }

    /**
     * With commit the value is written before this returns; otherwise it is written in the
     * background.
     */
    public void putString(String key, String value, boolean commit) {
        SharedPreferences.Editor editor = getPreferences().edit().putString(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }
}
