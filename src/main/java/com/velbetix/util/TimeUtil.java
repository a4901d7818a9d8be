/*
 * Converts UTC match times to the device's zone, gives the current time as text, and checks a
 * Weibo token's expiry using epoch-millisecond strings.
 */
package com.velbetix.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {
    private static final String TAG = TimeUtil.class.getSimpleName();

    /**
     * Converts a UTC date ("2014-05-01") and time ("19:00" or "19:00:00") to local time as
     * "yyyy-MM-dd HH:mm". Returns null when they cannot be read.
     */
    public static String convertUTCtime(String date_utc, String time_utc) {
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // For example, "2014-05-01" and "19:00" in a UTC+8 zone give "2014-05-02 03:00".
            // Trailing seconds are ignored because parsing stops after the minutes, and a null
            // argument becomes the text "null", which fails the parse and returns null.
            Date date = utcFormat.parse(date_utc + " " + time_utc);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
        } catch (ParseException e) {
            Log.e(TAG, "convertUTCtime " + date_utc + " " + time_utc + ": " + e);
            return null;
        }
    }

    /**
     * The current local time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTimeStamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * A Weibo token received at createMillis (ms) and valid for expiresInSec seconds is still valid
     * at nowMillis. Values that are not numbers give false.
     */
    public static boolean isWeiboTokenValid(String createMillis, String expiresInSec, String nowMillis) {
        try {
            // For example, create 1000 and expires 3600 give 3601000, so now 3600999 is valid and
            // now 3601000 is not.
            long expiresAt = Long.parseLong(createMillis) + Long.parseLong(expiresInSec) * 1000;
            return Long.parseLong(nowMillis) < expiresAt;
        } catch (NumberFormatException e) {
            // Long.parseLong also throws this for null, so missing values report the token as
            // invalid.
            return false;
        }
    }
}
