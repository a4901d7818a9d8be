/*
 * Parses numbers without throwing: anything Long.parseLong rejects, including null and values
 * outside the long range, gives the caller's default.
 */
package com.velbetix.stack.utils;

public class StringUtils {

    /**
     * Parses a decimal long; null or text that is not a number gives def.
     */
    public static long parseLong(String value, long def) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
