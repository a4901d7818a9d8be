/*
 * Converts the zero-based Calendar month in the default time zone to 1-12, so March gives 2 + 1 =
 * 3.
 */
package com.velbetix.stack.utils;

import java.util.Calendar;

public class DateUtil {

    /**
     * The current month, 1 (January) to 12.
     */
    public static int getCurrentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }
}
