/*
 * Returns the current local time as text, formatted in the device's default time zone.
 */
package com.velbetix.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeRender {

    /**
     * The current local time as "yyyy-MM-dd HH:mm:ss", which sorts like the time itself.
     */
    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
