/*
 * Holds process-wide values in statics: the application context captured in onCreate, and a
 * language code derived from the default locale.
 */
package com.velbetix.stack;

import android.app.Application;
import android.content.Context;

import java.util.Locale;

/**
 * Base application: keeps the application context for code that has none at hand, and the
 * language code ("zh" or "en") that the web services take as their last field.
 */
public class VelbetixApplication extends Application {
    public static String LANGUAGE = isChinese() ? "zh" : "en";

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        // Set again because the field initializer ran at class load. Later locale changes are not
        // followed here.
        LANGUAGE = isChinese() ? "zh" : "en";
    }

    public static Context getContext() {
        // Null until onCreate has run, so static initializers that use it must run after that.
        return sContext;
    }

    public static boolean isChinese() {
        return Locale.getDefault().getLanguage().equals("zh");
    }
}
