package com.velbetix.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtil {
    private static Typeface sPointsFont;

    /**
     * The typeface of score digits: the system's condensed sans serif in bold, made once.
     */
    public static Typeface getPointsFont(Context context) {
        if (sPointsFont == null) {
            sPointsFont = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        }
        return sPointsFont;
    }
}
