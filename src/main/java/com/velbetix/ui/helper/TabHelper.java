/*
 * Marks one tab as selected. Every TextView in tabs is first reset to a black background with pink
 * text, and then the target gets a white background with black text. The colors are read from
 * resources on each call into static fields. Because the target is restyled last, its selected
 * colors apply whether or not it also appears in the array.
 */
package com.velbetix.ui.helper;

import android.app.Activity;
import android.widget.TextView;

import com.bop42.velbetix.R;

public class TabHelper {
    static int colorPink;
    static int colorBlack;
    static int colorWhite;

    public static void selectTab(TextView target, TextView[] tabs, Activity activity) {
        colorPink = activity.getResources().getColor(R.color.PINK);
        colorBlack = activity.getResources().getColor(R.color.BLACK);
        colorWhite = activity.getResources().getColor(R.color.WHITE);
        for (TextView tab : tabs) {
            tab.setBackgroundColor(colorBlack);
            tab.setTextColor(colorPink);
        }
        target.setBackgroundColor(colorWhite);
        target.setTextColor(colorBlack);
    }
}
